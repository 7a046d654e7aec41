/*
 * Lists only the contacts already chosen in a ContactSelectActivity, without the search box,
 * divider or alphabet bar. The adapter is built from a copy of the host's selection, and taps go
 * through the inherited selection handling.
 */
package cn.com.dormetra.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.ui.adapter.ContactAdapter;
import cn.com.dormetra.ui.adapter.ContactAdapterForSelect;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 选聊界面的联系人列表片段。
 */
public class ContactListFragmentForViewSelection extends ContactListFragmentForSelect {
    /**
     * An empty Bundle still counts as arguments, so the inherited initViews applies its defaults:
     * no group, and the address header shown.
     */
    public static ContactListFragmentForViewSelection addRealnameGroupHeaders() {
        ContactListFragmentForViewSelection fragment = new ContactListFragmentForViewSelection();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // 隐藏搜索框、分隔线和字母表
        filterEdit.setVisibility(View.GONE);
        view.findViewById(R.id.filter_divider).setVisibility(View.GONE);
        alphabeticBar.setVisibility(View.GONE);
    }


    @Override
    View createContactHeader() {
        View headerView = super.createContactHeader();
        headerView.findViewById(R.id.layout_group).setVisibility(View.GONE);
        return headerView;
    }

    @Override
    ContactAdapter createContactAdapter() {
        if (getActivity() instanceof ContactSelectActivity) {
            ContactSelectActivity host = (ContactSelectActivity) getActivity();
            // The list is a copy, so later changes to the host's set do not alter it. A host of
            // any other type gets a null adapter.
            List<MHIContact> selected = new ArrayList<>(host.getSelectedContacts());
            return new ContactAdapterForSelect(listView, host, selected, null, host);
        } else {
            return null;
        }
    }

}
