/*
 * Lists enterprise members in one untitled section, using the contact row layout. On each bind,
 * the member's uid is looked up as a contact. A found contact supplies the box indicator, a
 * fallback name and, for a mobile contact, a photo loaded asynchronously into the row's icon.
 * Other rows show the default mobile avatar.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.RoundImageView;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.util.AsyncImageLoader;

import java.util.List;

public class EnterpriseAddressAdapter extends SectionAdapter<EnterpriseMemberBean> {
    Activity activity;
    /**
     * Kept by reference; sections are built from it once, in the constructor.
     */
    List<EnterpriseMemberBean> members = null;

    boolean showHeader = false;
    boolean showCheckBox = false;

    public EnterpriseAddressAdapter(Activity activity, List<EnterpriseMemberBean> members) {
        this.activity = activity;
        this.members = members;
        if (members != null && members.size() > 0) {
            // A single section with an empty title holds every member in list order. A null or
            // empty list adds no section.
            int sectionNumber = appendSection("");


            for (EnterpriseMemberBean member : members) {
                addItem(sectionNumber, member);
            }
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.item_contact);
    }

    public View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        EnterpriseMemberBean entity = (EnterpriseMemberBean) getItem(position);
        MHIContact mineOnceContacts = null;
        // An empty or null uid skips the lookup, so the row has no linked contact.
        if (!TextUtils.isEmpty(entity.getUid())) {
            mineOnceContacts = ContactUtil.contactByIdString(entity.getUid());
        }

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.telView = (TextView) convertView.findViewById(R.id.contact_tel);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.iconView = (RoundImageView) convertView.findViewById(R.id.contact_icon);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_type_box_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each field is reset on every bind, because a recycled row still shows the previous
        // member.
        holder.indicatorView.setVisibility(View.GONE);
        holder.indicatorView.setVisibility((mineOnceContacts != null && mineOnceContacts.isBox()) ? View.VISIBLE : View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.remarkView.setText("");

        // A member with an empty name falls back to the linked contact's name, if a contact was
        // found.
        holder.nameView.setText((TextUtils.isEmpty(entity.getCn()) && mineOnceContacts != null) ? mineOnceContacts.getRealName() : entity.getCn());
        //不显示蓝点
        holder.iconView.setBadgeRadius(0);
        // A photo is only loaded for a mobile contact. Other rows show the default avatar.
        if ((mineOnceContacts != null) && mineOnceContacts.isMobile()) {
            // holder is assigned exactly once on each branch above, which lets the anonymous
            // callback capture it. A loaded drawable replaces the icon; on error the default
            // mobile avatar is shown instead.
            ContactPhotoHelper.getInstance(mineOnceContacts).loadPhoto(false, activity, new AsyncImageLoader.ImageCallback() {
                @Override
                public boolean onLoaded(BitmapDrawable bitmapDrawable, String str, boolean z) {
                    holder.iconView.setImageDrawable(bitmapDrawable);
                    return false;
                }

                @Override
                public void onError(int i) {
                    int defaultRes = ContactUtil.defaultAvatarSize(MHIContact.ContactType.MOBILE, false);
                    holder.iconView.setImageResource(defaultRes);
                }
            });
        } else {
            // Uses the same default resource as the error path, so rows with no contact, a
            // non-mobile contact or a failed load all look the same.
            holder.iconView.setImageResource(ContactUtil.defaultAvatarSize(MHIContact.ContactType.MOBILE, false));
        }

        return convertView;
    }

    /**
     * Has the same fields as ContactAdapter.ViewHolder but is a separate type, so a tag set by one
     * adapter cannot be cast to the other's holder.
     */
    public static final class ViewHolder {
        public CheckBox checkBox;
        public TextView nameView;
        public TextView remarkView;
        public TextView telView;
        public RoundImageView iconView;
        public ImageView indicatorView;
    }
}
