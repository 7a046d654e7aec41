/*
 * Lists the devices the user manages and the ones they use, in two sections, and drives the
 * handover of device management to another contact. On each onResume it fetches box orders and, on
 * success, rebuilds the list on the UI thread from BoxOrderInfo's maps. A transfer runs as a
 * chain: the popup menu opens a device picker (request 1), whose result fills selectedContacts and
 * opens a contact picker (request 0). A single chosen contact is then confirmed in a dialog before
 * transferAdmin is called, and after success the orders are fetched again and the list rebuilt.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.SectionAdapter;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "我的设备"页面
 */
public class MyDevicesActivity extends BaseActivity {

    /**
     * Cleared on each device pick, so only the devices from the latest pick are in the set passed
     * to transferBoxOwner.
     */
    private final Set<MHIContact> selectedContacts = new HashSet<>();//选择设备列表
    /**
     * Appended to with each managed device whenever the list is built.
     */
    private ArrayList<MHIContact> managedContacts = new ArrayList<>();//管理设备列表

    private ListView deviceList;//设备显示界面
    /**
     * Replaced by a new adapter on each rebuild instead of being updated in place.
     */
    private MyBoxAdapter boxAdapter;

    @Override
    public int getResID() {
        return R.layout.activity_my_devices;
    }

    @Override
    public void initLayout() {
        super.initLayout();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("我的设备");
        }
        deviceList = (ListView) findViewById(R.id.list_devices);
        View emptyView = findViewById(R.id.tv_empty_view);
        // The ListView shows this view while its adapter is null or empty.
        deviceList.setEmptyView(emptyView);

        // Builds the list from whatever BoxOrderInfo already holds, and onResume refreshes it
        // afterwards.
        navigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_more:
                showMoreMenu();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showMoreMenu() {
        // The popup hangs from a dedicated anchor view, not from the action-bar item.
        View anchor = findViewById(R.id.popmenu_anchor);
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.device_more_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menu) {
                switch (menu.getItemId()) {
                    case R.id.action_join_group://添加到讨论组
                        Intent intent = new Intent(MyDevicesActivity.this, PickGroupSelectActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_device_control:
                        intent = new Intent();
                        intent.setClass(MyDevicesActivity.this, DeviceControlActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_transfer_owner://转让管理权
                        intent = new Intent(MyDevicesActivity.this, DevicesSelectActivity.class);
                        intent.putExtra("cn.com.dormetra.selected_contact_ids", "");
                        intent.putExtra("cn.com.dormetra.selected_contact_ids_fixed", "");
                        // Request code 1 routes the picked devices into the first branch of
                        // onActivityResult.
                        startActivityForResult(intent, 1);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers stop here, so the branches below can read data.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1://选择设备进行转让管理者
                long[] longArrayExtra =
                        data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");

                selectedContacts.clear();
                // The picker returns ids as a long array, and each one is resolved to a contact.
                for (long aLongArrayExtra : longArrayExtra) {
                    selectedContacts.add(ContactUtil.contactById(aLongArrayExtra));
                }

                // An empty pick ends the flow with a toast, before any contact picker opens.
                if (selectedContacts.size() == 0) {
                    showToast("未选择管理的会议终端");
                    return;
                }

                // The current user and every box contact are disabled in the contact picker, so
                // only other people can be chosen as the new admin.
                List<Long> disabledIdList = new ArrayList<>();
                disabledIdList.add(ContactUtil.currentUserId());

                for (MHIContact mhiContact : MHCore.getInstance().getContactService().getBoxContacts()) {
                    disabledIdList.add(mhiContact.getId());
                }

                Intent intent = new Intent(this, PickContactActivity.class);
                intent.putExtra("title", "选择新管理员");
                intent.putExtra("disabledIdList", (ArrayList<Long>) disabledIdList);
                // Request code 0 sends the chosen contact to the second branch.
                startActivityForResult(intent, 0);
                break;
            case 0://选择通讯录成员进行转让管理者
                long[] selectedIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                // Continues only when exactly one contact was picked and it is not the current
                // user; any other result ends without a message.
                if (selectedIds.length == 1 && selectedIds[0] != ContactUtil.currentContact().getId()) {
                    MHIContact transferee = ContactUtil.contactById(selectedIds[0]);

                    transferOwner(transferee);
                }
                break;
        }
    }

    private void transferOwner(final MHIContact transferee) {
        // The dialog names the transferee by sort key; cancel only dismisses it.
        new AlertDialog.Builder(this)
                .setTitle("转让管理员")
                .setMessage(String.format("确认转让给%s？", transferee.getSortKey()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressHandler.showProgress("正在转让管理员...");
                        // Transfers every device in selectedContacts, as filled by the latest
                        // device pick, to the single transferee.
                        MHCore.getInstance().getContactService().transferAdmin(selectedContacts, transferee,
                                new MHOperationCallback.
                                        SimpleCallback() {

                                    @Override
                                    public void onDone() {

                                        progressHandler.dismissProgress("转让成功");

                                        // Ownership has changed, so the box orders are fetched
                                        // again; the rebuild is posted to the UI thread because it
                                        // touches the ListView.
                                        BoxOrderInfo.fetchBoxOrders(new MHOperationCallback.JsonCallback() {
                                            @Override
                                            public void onSuccess(JsonObject data) {
                                                MyDevicesActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        navigateUp();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(int errorCode, JsonObject data) {
                                                // A failed refresh leaves the old list on screen.
                                                WidgetUtil.showToast("网络异常，请重试");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(int errCode) {
                                        progressHandler.dismissProgress("转让失败，请重试");
                                    }
                                });
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume, so coming back from the detail or order screens shows current
        // data.
        BoxOrderInfo.fetchBoxOrders(new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                MyDevicesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateUp();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, JsonObject data) {
                WidgetUtil.showToast("获取异常，请重试");
            }
        });
    }

    @Override
    public void setListener(Activity activity) {
        super.setListener(activity);

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items that are an MHIContact open the detail screen; taps on any other item
                // are ignored.
                if (deviceList.getItemAtPosition(position) instanceof MHIContact) {
                    MHIContact contact = (MHIContact) deviceList.getItemAtPosition(position);

                    Intent intent = new Intent(MyDevicesActivity.this, ContactDetailActivity.class);
                    intent.putExtra("contact_id", contact.getId());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_add_devices).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDevicesActivity.this, CheckOrderActivity.class));
            }
        });
    }

    protected void navigateUp() {
        // Null until a box-order fetch has filled it, and until then the list is left as it is.
        if (BoxOrderInfo.devicesByContact == null) {
            return;
        }
        boxAdapter = new MyBoxAdapter();
         /*
         * 我管理设备
         */
        if (BoxOrderInfo.devicesByContact.size() > 0) {
            // appendSection returns the index used to add items to that section, and a section is
            // added only when its map has entries.
            int section = boxAdapter.appendSection("我管理的会议终端");

            for (MHIContact mhiContact : BoxOrderInfo.devicesByContact.keySet()) {
                boxAdapter.addItem(section, mhiContact);
                managedContacts.add(mhiContact);
            }
        }
        /*
         * 我用设备
         */
        if (BoxOrderInfo.useDevicesByContact.size() > 0) {
            int section = boxAdapter.appendSection("我使用的会议终端");

            for (MHIContact mhiContact : BoxOrderInfo.useDevicesByContact.keySet()) {
                boxAdapter.addItem(section, mhiContact);
            }
        }

        // Setting a fresh adapter redraws the whole list.
        deviceList.setAdapter(boxAdapter);
    }

    class MyBoxAdapter extends SectionAdapter<MHIContact> {

        /**
         * Rows are recycled through ViewHolder, so each field is reset or overwritten on every
         * call; otherwise a row could keep the previous contact's text.
         */
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final MHIContact contact = (MHIContact) getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyDevicesActivity.this)
                        .inflate(R.layout.list_item_my_box, parent, false);
                holder.contactNameView = ((TextView) convertView.findViewById(R.id.contact_name));
                holder.contactSnView = (TextView) convertView.findViewById(R.id.contact_sn);
                holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.lastRegisterView =
                        (TextView) convertView.findViewById(R.id.contact_last_register);
                holder.iconView = (ImageView) convertView.findViewById(R.id.contact_icon);
                holder.typeIndicatorView =
                        (ImageView) convertView.findViewById(R.id.iv_type_box_indicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (contact.isBox()) {
                holder.typeIndicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.typeIndicatorView.setVisibility(View.GONE);
            }
            String contactName = contact.getSortKey();
            // A name made only of spaces counts as empty and gets the placeholder.
            if (TextUtils.isEmpty(contactName.trim())) {
                contactName = "<未命名>";
            }
            holder.contactNameView.setText(contactName);
            holder.contactSnView.setText("序  列  号：" + ContactUtil.deviceAdminId(contact));
            holder.remarkView.setText("");
            holder.lastRegisterView.setText("");
            String deviceRegister = ContactUtil.deviceLastRegisterTime(contact);
            if (deviceRegister != null && !"".equals(deviceRegister)) {
                String sj = "yyyy-MM-dd HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(sj);
                // The stored time is in seconds and is turned into milliseconds before formatting
                // as yyyy-MM-dd HH:mm; for example, "90" becomes 90000.
                long sec = Long.parseLong(deviceRegister) * 1000;
                Date date = new Date(sec);
                sj = sdf.format(date);
                holder.lastRegisterView.setText("上次使用：" + sj);
            }
            MxLog.info2("getBoxAdministratorId():" + ContactUtil.deviceAdminId(contact));

            // The last used row is never hidden (the layout shows it), so only its text needs the
            // reset above.
            if (ContactUtil.deviceAdminId(contact) == ContactUtil.currentUserId()) {
                holder.lastRegisterView.setVisibility(View.VISIBLE);
            } else if (BoxOrderInfo.devicesByContact.size() > 0 && BoxOrderInfo.devicesByContact.keySet().contains(contact)) {
                holder.lastRegisterView.setVisibility(View.VISIBLE);
            }

            ContactPhotoHelper.getInstance(contact).showPhoto(false, holder.iconView);

            return convertView;
        }
    }

    /**
     * Keeps a row's subviews in the row's tag, so findViewById runs only when the row is first
     * inflated.
     */
    public static final class ViewHolder {
        public ImageView iconView;
        public TextView contactNameView;
        public TextView contactSnView;
        public TextView remarkView;
        public TextView lastRegisterView;
        public ImageView typeIndicatorView;
    }
}
