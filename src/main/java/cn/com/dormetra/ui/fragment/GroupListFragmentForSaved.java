/*
 * Variant of the group list that puts an extra row above the groups. Tapping that row opens
 * GroupCreatingActivity, and the list uses GroupAdapterForSaved.
 */
package cn.com.dormetra.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;
import cn.com.dormetra.ui.adapter.GroupAdapter;
import cn.com.dormetra.ui.adapter.GroupAdapterForSaved;

public class GroupListFragmentForSaved extends GroupListFragment {

    @Override
    void setupAdapter() {
        // The header is added before super.setupAdapter sets the adapter, because older ListView
        // versions reject headers added after an adapter.
        View createNewItemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_group_create_new, listView, false);

        listView.addHeaderView(createNewItemView);
        super.setupAdapter();
    }

    @Override
    public GroupAdapter createAdapter() {
        return new GroupAdapterForSaved(getActivity());
    }

    @Override
    public void onGroupItemClick(View view, int position) {
        // Position 0 is always the header added in setupAdapter. Other positions still count the
        // header, and getItemAtPosition in the base class accounts for that.
        if(position ==0) {
            Intent intent =new Intent(getActivity(), GroupCreatingActivity.class);
            startActivity(intent);
        }else{
            super.onGroupItemClick(view,position);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
}
