/*
 * Turns the contact list into a picker. Rows are built by ContactAdapter, then each row shows a
 * check box whose checked and enabled state come from the IGetInfoInterface callback given at
 * construction. isEnabled also tells the ListView which rows accept selection. With no callback,
 * every contact row is unchecked and enabled.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.List;

import junit.framework.Assert;

public class ContactAdapterForSelect extends ContactAdapter {
    /**
     * May be null, in which case both state queries fall back to their defaults.
     */
    IGetInfoInterface infoCallback;

    public ContactAdapterForSelect(ListView contactListView, Activity activity, List<MHIContact> mineOnceContacts, List<MHIContact> commonContacts,
                                   IGetInfoInterface infoCallback) {
        super(contactListView, activity, mineOnceContacts, commonContacts);
        this.infoCallback = infoCallback;
    }

    public ContactAdapterForSelect(ListView contactListView, Activity activity, List<MHIContact> mineOnceContacts, List<MHIContact> commonContacts,
                                   boolean showCheckBox, IGetInfoInterface infoCallback) {
        super(contactListView, activity, mineOnceContacts, commonContacts, true, false, showCheckBox);
        this.infoCallback = infoCallback;
    }

    public ContactAdapterForSelect(ListView contactListView, Activity activity,
                                   List<MHIContact> mineOnceContacts,
                                   List<MHIContact> commonContacts,
                                   IGetInfoInterface infoCallback,
                                   boolean showContactGroup,
                                   boolean showMeterials) {
        super(contactListView, activity, mineOnceContacts, commonContacts, showContactGroup, showMeterials);
        this.infoCallback = infoCallback;
    }

    /**
     * 返回列表项是否Checked
     */
    private boolean isItemChecked(int position) {
        // Any item that is not an MHIContact, including null, is reported as unchecked.
        Object object = getItem(position);
        boolean isChecked = false;
        if (object instanceof MHIContact) {
            MHIContact contact = (MHIContact) object;
            if (infoCallback != null) {
                isChecked = infoCallback.isChecked(contact);
            }
        }
        return isChecked;
    }

    /**
     * 返回是否可以选择
     */
    @Override
    public boolean isEnabled(int position) {
        // Items that are not an MHIContact are reported as enabled. Contacts are enabled unless
        // the callback says otherwise.
        Object object = getItem(position);
        boolean isEnable = true;
        if (object instanceof MHIContact) {
            MHIContact contact = (MHIContact) object;
            if (infoCallback != null) {
                isEnable = infoCallback.isEnabled(contact);
            }
        }
        return isEnable;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = super.getItemView(position, convertView, parent);

        Assert.assertNotNull(view);

        // The cast holds because ContactAdapter.bindView stores this holder type in the tag of
        // every row it creates or reuses.
        ContactAdapter.ViewHolder viewHolder = (ContactAdapter.ViewHolder) view.getTag();
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        // The box is made non-clickable so it takes no touches itself. Its state only changes when
        // the row is bound again from the callback.
        viewHolder.checkBox.setClickable(false);
        viewHolder.checkBox.setChecked(isItemChecked(position));
        viewHolder.checkBox.setEnabled(isEnabled(position));

        //本条目不可选中且未选中则赋不可见，保证整体布局性
        if (!viewHolder.checkBox.isChecked() && !viewHolder.checkBox.isEnabled()) {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * 提供列表项的选中与可选状态
     */
    public interface IGetInfoInterface {
        boolean isChecked(MHIContact contact);

        boolean isEnabled(MHIContact contact);
    }
}
