/*
 * Turns each enterprise member row into a selectable entry with a check box the user can't click.
 * The box's checked and enabled state come from the listener. For a row that holds an
 * EnterpriseMemberBean with a uid, the uid is parsed as a long and looked up with
 * ContactUtil.contactById, and the result is passed to the listener. Rows with no bean or no uid,
 * and any row when the listener is null, come out unchecked and enabled.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;

import java.util.List;

import junit.framework.Assert;

public class EnterpriseAddressAdapterForSelect extends EnterpriseAddressAdapter {

    IGetInfoEnterpriseAddressInterface listener;

    public EnterpriseAddressAdapterForSelect(Activity activity,
                                             List<EnterpriseMemberBean> objects,
                                             IGetInfoEnterpriseAddressInterface listener) {
        super(activity, objects);
        this.listener = listener;
    }

    private boolean isPositionChecked(int position) {
        boolean ret = false;
        Object data = getItem(position);
        if (!(data instanceof EnterpriseMemberBean)) {
            return ret;
        }
        EnterpriseMemberBean address = (EnterpriseMemberBean) data;
        if (!TextUtils.isEmpty(address.getUid())) {
            // The uid must be a decimal long; any other text makes Long.valueOf throw
            // NumberFormatException while the row is bound.
            long accountId = Long.valueOf(address.getUid()).longValue();
            MHIContact contact = ContactUtil.contactById(accountId);
            if (listener != null) {
                ret = listener.isAddressChecked(contact);
            }
        }
        return ret;
    }


    @Override
    public boolean isEnabled(int position) {
        // Rows that aren't member beans, or have no uid, stay enabled.
        boolean ret = true;
        Object data = getItem(position);
        if (!(data instanceof EnterpriseMemberBean)) {
            return ret;
        }
        EnterpriseMemberBean address = (EnterpriseMemberBean) data;
        if (!TextUtils.isEmpty(address.getUid())) {
            long accountId = Long.valueOf(address.getUid()).longValue();
            MHIContact contact = ContactUtil.contactById(accountId);
            if (listener != null) {
                ret = listener.isAddressEnabled(contact);
            }
        }
        return ret;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = super.getItemView(position, convertView, parent);
        // The parent row view must carry its ViewHolder tag, because the cast and field access
        // below depend on it.
        Assert.assertNotNull(view);
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.checkBox.setVisibility(View.VISIBLE);
        // The box doesn't take clicks itself, so it changes only when the row is rebound from the
        // listener.
        holder.checkBox.setClickable(false);
        holder.checkBox.setChecked(isPositionChecked(position));
        holder.checkBox.setEnabled(isEnabled(position));
        // The box is hidden only when it is both unchecked and disabled. INVISIBLE keeps its
        // space, so row layouts stay aligned. A checked but disabled box stays visible to show a
        // fixed selection.
        if (!holder.checkBox.isChecked() && !holder.checkBox.isEnabled()) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * The callback decides, per contact, whether a row shows as selected and whether it can be
     * selected.
     */
    public interface IGetInfoEnterpriseAddressInterface {
        boolean isAddressChecked(MHIContact address);

        boolean isAddressEnabled(MHIContact address);
    }
}
