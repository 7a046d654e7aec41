/*
 * Lists groups through a GroupAdapter and opens a group's chat session when its row is tapped. A
 * group watcher is registered in onCreate and removed in onDestroy. It reacts to saved-state
 * changes by posting a delayed adapter refresh on the main thread. Subclasses change the list
 * through setupAdapter, createAdapter and onGroupItemClick.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.GroupAdapter;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

public class GroupListFragment extends BaseFragment {

    GroupAdapter adapter;

    ListView listView;

    public ListView getListView() {
        return listView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the removal in onDestroy, so the watcher stays active for
        // the whole lifetime of the fragment instance, not just while its views exist.
        MHCore.getInstance().getGroupService().watch(groupWatcher);
    }

    @Override
    public void initViews(View root) {
        listView = (ListView) root.findViewById(R.id.lv_group);
        setupAdapter();
    }

    @Override
    public void setupListeners(Activity activity, View root) {

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onGroupItemClick(view,position);
                    }
                }
        );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MHCore.getInstance().getGroupService()
                .removeWatcher(groupWatcher);
    }


    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher(){
        @Override
        public void onSavedChanged(MHIGroup group, MHWatch4Group.FLAG_SAVED type) {
            // Any saved-state change, whatever its type flag, leads to a full adapter refresh.
            scheduleRefresh();
        }
    };

    void setupAdapter()
    {

        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    public GroupAdapter createAdapter() {
        return new GroupAdapter(getActivity());
    }

    public void onGroupItemClick(View view, int position){
        // ListView positions include header views, so a header row or a non-group item fails the
        // instanceof check and the tap is ignored.
        if (listView.getItemAtPosition(position) instanceof MHIGroup) {
            MHIGroup group = (MHIGroup) listView.getItemAtPosition(position);
            MHISession ssn = MHCore.getInstance().getSessionService().findSessionByGroup(group);
            // If no session is found for the group, nothing opens.
            if (null != ssn) {
                Intent intent = new Intent(getActivity(), SessionActivity.class);
                intent.putExtra("id", ssn.getId());
                startActivity(intent);
            }
        }
    }

    private Runnable refreshRunnable =  new Runnable(){

        @Override
        public void run() {
            adapter.refresh();
        }
    };

    /**
     * Refreshes after 200 ms on the main thread, so the adapter is touched only from the UI
     * thread. The same Runnable instance is reused for every request.
     */
    private void scheduleRefresh(){
        MxLog.trace();
        ThreadUtil.runOnThreadDelayed(200L, Types.ThreadMode.MAIN_THREAD, refreshRunnable);
    }

}
