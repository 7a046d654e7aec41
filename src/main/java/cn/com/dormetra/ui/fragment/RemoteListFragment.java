/*
 * Searchable list of remotes. initViews builds the adapter with the current filter text, and
 * onResume applies the filter at once and again on the UI thread after the box orders are fetched.
 * Each text change refilters the list, and the back key clears the filter while it has focus.
 * Tapping an item opens MxRemoteActivity, except that an expired entry that is not a known box is
 * removed and the list is refiltered.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.adapter.RemoteAdapter;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.util.DevicesLastManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Set;

/**
 * Function: 遥控列表
 */
public class RemoteListFragment extends BaseFragment {

    //遥控列表
    private ListView listView;

    //遥控适配器
    private RemoteAdapter adapter;

    //筛选
    private ClearEditText filterEdit;

    @Override
    public int getLayoutId() {
        return R.layout.layout_remote_list;
    }

    //初始化视图
    @Override
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_remote);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        // The list shows emptyView itself whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        closeView();
    }

    /**
     * Each call replaces the adapter with a fresh one; the listeners read the adapter field, so
     * they use the new one.
     */
    void closeView() {
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyword is captured as final, so the async callback reapplies the same text even if
        // the filter changes in the meantime.
        final String keyword = filterEdit.getText().toString();
        adapter.filter(keyword);

        // 同步遥控设备后刷新列表
        BoxOrderInfo.fetchBoxOrders(new MHOperationCallback.JsonCallback() {

            @Override
            public void onSuccess(JsonObject response) {
                // getActivity is null when the fragment has been detached by the time the fetch
                // returns, and then the refresh is skipped.
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.filter(keyword);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, JsonObject response) {
                //同步遥控设备报错时，提示：网络异常
                WidgetUtil.showToast("网络异常，请重试");
            }
        });

        // Focus moves to the list only when the filter is empty, so text the user is typing keeps
        // its focus.
        if (filterEdit != null && TextUtils.isEmpty(filterEdit.getText().toString())) {
            listView.requestFocus();
        }
    }

    /**
     * 处理返回键事件
     *
     * @return 是否已处理按键事件
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the filter has focus. Clearing the text fires the
        // TextWatcher, which refilters with "".
        if (keyCode == KeyEvent.KEYCODE_BACK && filterEdit != null && filterEdit.hasFocus()) {
            System.out.println("不居中");
            filterEdit.setText("");
            listView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        WidgetUtil.hideSoftInputFromView(getActivity(), filterEdit);
    }

    /**
     * 遥控 适配器
     */
    public RemoteAdapter createAdapter() {
        // Falls back to an empty keyword when filterEdit has not been found yet.
        String keyword = filterEdit == null ? "" : filterEdit.getText().toString();
        return new RemoteAdapter(getActivity(), keyword);
    }

    //设置遥控项监听器
    @Override
    public void setupListeners(Activity activity,View view) {
        //遥控列表条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The keyboard is hidden only when no filter text is entered; with a search in
                // progress it stays open.
                if (TextUtils.isEmpty(filterEdit.getText().toString())) {
                    hideKeyboard();
                    listView.requestFocus();
                }
                openRemote(itemView, position);
            }
        });

        //设置搜索输入改变事件
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, so each typed or deleted character updates the list.
                adapter.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //打开遥控
    public void openRemote(View view, int position) {
        // The item is read back from the list at the tapped position, which reflects the current
        // filter.
        RemoteBeen remoteBeen = (RemoteBeen) listView.getItemAtPosition(position);
        final String idString = remoteBeen.getId();
        MHIContact contactStatus = ContactUtil.contactByIdString(idString);
        Set<MHIContact> set = BoxOrderInfo.useDevicesByContact.keySet();
        // A contact counts as a known box only when it is a box that the current user uses or
        // that is present in the device map; such entries skip the expiry check and open directly.
        boolean isKnownBox = contactStatus.isBox() && (contactStatus.isSelfAdminOrMemberOfBox(false, true) || set.contains(contactStatus));
        // Known boxes fall through to the launch below without any expiry check.
        if (isKnownBox) {
            // 什么都不做
        } else {
            // 还未过期则进入遥控跳出否则自动删除
            long expiryTime = remoteBeen.getExpiryTime();
            long nowTime = System.currentTimeMillis();
            MxLog.debug(expiryTime, nowTime);

            // Both values are in milliseconds; for example, an expiry of 1000 against a current
            // time of 2000 counts as expired.
            if (expiryTime < nowTime) {
                //已过期.请重新扫描
                WidgetUtil.showToast("已过期.请重新扫描");
                //删除过期遥控设备
                DevicesLastManager.getInstance().removeRecord(idString);
                // Refiltering with the current text refreshes the list so that the removed record
                // disappears.
                adapter.filter(filterEdit.getText().toString());
                return;
            }
        }

        Intent intent = new Intent(getActivity(), MxRemoteActivity.class);
        // The id string is parsed to a long here, and a non-numeric id would throw
        // NumberFormatException.
        intent.putExtra("contact_id", Long.valueOf(idString));
        intent.putExtra("scaned_box", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

}
