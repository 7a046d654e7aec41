/*
 * Sectioned list of RemoteBeen entries built on SectionAdapter. loadSections clears the adapter
 * and appends up to three sections in order. First come the recently used devices, only when there
 * is no filter key. Next are the valid remotes from RemoteManager. Last are the contacts that are
 * keys of BoxOrderInfo.useDevicesByContact, each turned into a RemoteBeen. A section is appended
 * only when it has at least one entry after filtering. filter rebuilds the sections for a new key,
 * and each row shows a name over a default icon.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.PinyinUtils;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.DevicesLastManager;
import cn.com.dormetra.util.RemoteManager;

import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RemoteAdapter extends SectionAdapter<RemoteBeen> {
    Activity activity;
    boolean expanded = false;
    public RemoteAdapter(Activity context,String filterKey){
        activity = context;
        // Section headers are shown for this list.
        titleVisible = true;
        loadSections(filterKey);
    }

    private void loadSections(String filterKey){
        // clear drops every earlier section, so calling loadSections again replaces the list
        // rather than adding to it.
        clear();
        if (TextUtils.isEmpty(filterKey)){
            // Recently used devices are listed without filtering, and only when the key is empty.
            List<RemoteBeen>  lastUseDevices = DevicesLastManager.getInstance().loadList();
            if(lastUseDevices != null && lastUseDevices.size()>0){
                int section = appendSection("最近使用的会议终端");
                for(RemoteBeen model:lastUseDevices){
                    addItem(section, model);
                }
            }
        }


        // appendSection returns the new last section index, which addItem then fills.
        List<RemoteBeen>  tempModels = RemoteManager.getInstance().getValidRemotes();
        tempModels = filterBeens(tempModels, filterKey);
        if(tempModels != null && tempModels.size()>0){
            int section = appendSection("可临时遥控的会议终端" + "       24小时");
            for(RemoteBeen model:tempModels){

                addItem(section, model);
            }
        }
        List<MHIContact> models = new ArrayList<>();
        // Only the keys of useDevicesByContact are used; they are copied into a list so
        // filterContacts can work on it.
        if (BoxOrderInfo.useDevicesByContact.size()>0){
            BoxOrderInfo.useDevicesByContact.keySet();
            for (MHIContact contact:BoxOrderInfo.useDevicesByContact.keySet()){
                models.add(contact);
            }
            models = filterContacts(models,filterKey);
            if ( models!= null && models.size() > 0 ){
                int section = appendSection("我是固定使用人的会议终端");
                for(MHIContact model:models){
                    // Each contact becomes a RemoteBeen holding its id as a string and its sort
                    // key as the name, so getContactView can look it up again by id.
                    RemoteBeen been = new RemoteBeen();
                    been.setId(String.valueOf(model.getId()));
                    been.setName(model.getSortKey());
                    addItem(section, been);
                }
            }
        }
    }

    private List<MHIContact> filterContacts(List<MHIContact> models ,String filterKey){
        // With an empty key the input list itself is returned. Otherwise the key is upper-cased,
        // and a contact is kept when its sort key contains the key. Failing that, it is kept when
        // the pinyin initials of the sort key start with the key, or else when the full pinyin
        // contains it. For example, the key "ab" becomes "AB" and is tested in that order,
        // stopping at the first match.
        List<MHIContact> remoteModels = models;
        if (!TextUtils.isEmpty(filterKey)) {
            remoteModels = new ArrayList<MHIContact>();
            filterKey = filterKey.toUpperCase(Locale.getDefault());

            for (MHIContact remoteBeen : models) {
                String name = remoteBeen.getSortKey();
                if (name.indexOf(filterKey) != -1) {
                    remoteModels.add(remoteBeen);
                } else {
                    String p = PinyinUtils.toPinyinInitials(name);
                    if (p.startsWith(filterKey)) {
                        remoteModels.add(remoteBeen);
                    } else {
                        p = PinyinUtils.toPinyin(name);
                        if (p.contains(filterKey)) {
                            remoteModels.add(remoteBeen);
                        }
                    }
                }
            }
        }
        return remoteModels;

    }

    private List<RemoteBeen> filterBeens(List<RemoteBeen> beens, String filterKey){
        // Uses the same matching as filterContacts, but the name comes from the contact looked up
        // by each RemoteBeen's id, not from the RemoteBeen's own name.
        List<RemoteBeen> remoteModels = beens;
        if (!TextUtils.isEmpty(filterKey)) {
            remoteModels = new ArrayList<RemoteBeen>();
            filterKey = filterKey.toUpperCase(Locale.getDefault());

            for (RemoteBeen remoteBeen : beens) {
                MHIContact contact = ContactUtil.contactByIdString(remoteBeen.getId());
                String name = contact.getSortKey();
                if (name.indexOf(filterKey) != -1) {
                    remoteModels.add(remoteBeen);
                } else {
                    String p = PinyinUtils.toPinyinInitials(name);
                    if (p.startsWith(filterKey)) {
                        remoteModels.add(remoteBeen);
                    } else {
                        p = PinyinUtils.toPinyin(name);
                        if (p.contains(filterKey)) {
                            remoteModels.add(remoteBeen);
                        }
                    }
                }
            }
        }
        return remoteModels;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        return getContactView(position, convertView, parent, R.layout.item_contact);
    }

    public View getContactView(int position, View convertView, ViewGroup parent, int layoutId) {
        RemoteBeen model = (RemoteBeen) getItem(position);
        ViewHolder h = null;
        if(convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            h.selectBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            h.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            h.telView = (TextView) convertView.findViewById(R.id.contact_tel);
            h.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
            h.iconView = (RoundImageView) convertView.findViewById(R.id.contact_icon);
            h.typeIndicator = (ImageView) convertView.findViewById(R.id.iv_type_box_indicator);
            convertView.setTag(h);
        }else {
            h = (ViewHolder) convertView.getTag();
        }
        // The contact is looked up by the stored id. Its sort key is preferred, and the
        // RemoteBeen's name is used when the sort key is null or empty.
        MHIContact contact = ContactUtil.contactByIdString(model.getId());
        // Recycled rows are reset on every call: the type indicator and select box are hidden and
        // the badge radius is set to 0. The icon is always the default head image.
        h.typeIndicator.setVisibility(View.GONE);
        h.iconView.setBadgeRadius(0);
        h.typeIndicator.setVisibility(View.GONE);
        h.selectBox.setVisibility(View.GONE);
        String name = null;
        name = contact.getSortKey();
        if (name == null || name.length() == 0) {
            name = model.getName();
        }
        h.nameView.setText(name);
        h.remarkView.setText("");

        int defImage = R.drawable.default_contact_head_tv;
        h.iconView.setImageResource(defImage);
        return convertView;
    }


    /**
     * Rebuilds every section for the new key, then redraws. The rebuild already notifies after
     * each change, and this final call follows the finished list.
     */
    public void filter(String filterKey) {
        loadSections(filterKey);
        notifyDataSetChanged();
    }

    public static final class ViewHolder {
        public CheckBox selectBox;
        public TextView nameView;
        public TextView telView;
        public TextView remarkView;
        public RoundImageView iconView;
        public ImageView typeIndicator;
    }
}
