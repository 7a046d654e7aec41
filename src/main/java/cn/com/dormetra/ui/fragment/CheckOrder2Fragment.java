/*
 * Third order-check step: lists the order's boxes grouped by model and decides whether the fetch
 * button may be used. initViews turns mOrderInfo.boxes into sections of DeviceAdapter.
 * updateFetchButton then checks the first box's contact for an administrator, and may refresh that
 * contact through the contact service before it settles the button state. When the activity
 * reports a successful fetch, the button is disabled and MyDevicesActivity opens.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.OrderInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.CheckOrderActivity;
import cn.com.dormetra.ui.activity.MyDevicesActivity;
import cn.com.dormetra.ui.adapter.SectionAdapter;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CheckOrder2Fragment extends BaseFragment {
  CheckOrderActivity activity;
  ListView listView;
  /**
   * Sectioned adapter built once in initViews, with one section per model key.
   */
  DeviceAdapter deviceAdapter;
  Button fetchButton;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_check_order_2;
  }

  @Override
  public void initViews(View view) {
    activity = (CheckOrderActivity) getActivity();
    listView = (ListView) view.findViewById(R.id.lv_list);
    fetchButton = (Button) view.findViewById(R.id.btn_fetch);

    deviceAdapter = new DeviceAdapter();
    if (activity.mOrderInfo != null && activity.mOrderInfo.boxes != null) {
      LinkedHashMap<String, ArrayList<OrderInfo.BoxInfo>> boxes = activity.mOrderInfo.boxes;
      // LinkedHashMap keeps insertion order, so for {A: [b1, b2], B: [b3]} the list gets section
      // 型号：A with two rows, then 型号：B with one.
      for (String key : boxes.keySet()) {
        String group = "型号：" + key;

        int sectionPosition = deviceAdapter.appendSection(group);
        for (OrderInfo.BoxInfo child : boxes.get(key)) {
          deviceAdapter.addItem(sectionPosition, child);
        }
      }
    }

    // fetchButton 是否应该enable
    updateFetchButton();

    listView.setAdapter(deviceAdapter);
    TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
    // With no boxes the adapter stays empty and the list shows this text view instead.
    listView.setEmptyView(emptyView);
    emptyView.setText("未查询到会议终端");
  }

  @Override
  public void setupListeners(Activity activity, View view) {
    fetchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The activity performs the fetch and reports the outcome through the callback. Only true
        // disables the button and moves on to MyDevicesActivity; false leaves the screen as it is.
        CheckOrder2Fragment.this.activity.onClickFetch(new SundryUtil.IGenericCallback1<Boolean>() {
          @Override
          public void onResult(Boolean aBoolean) {
            if (aBoolean) {
              fetchButton.setEnabled(false);
              Intent intent = new Intent(getActivity(), MyDevicesActivity.class);
              startActivity(intent);
            }
          }
        });
      }
    });
  }

  class DeviceAdapter extends SectionAdapter<OrderInfo.BoxInfo> {

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // Rows are recycled: a new row is inflated, and its TextViews cached in a ViewHolder tag,
      // only when there is no view to reuse.
      if (convertView == null) {
        convertView = LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(
            R.layout.list_item_check_order_device, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.snView = (TextView) convertView.findViewById(R.id.tv_sn);
        viewHolder.expressNameView = (TextView) convertView.findViewById(R.id.tv_express_name);
        viewHolder.expressIdView = (TextView) convertView.findViewById(R.id.tv_express_id);
        viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
        viewHolder.rootView = convertView;
        convertView.setTag(viewHolder);
      }
      else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      viewHolder.position = position;
      // getItemInfo maps the flat list position to a section index and an item index, which
      // together select the BoxInfo to show; each box must carry postInfo.
      SectionAdapter.ItemInfo info = getItemInfo(position);
      OrderInfo.BoxInfo boxInfo = (OrderInfo.BoxInfo) getChildItem(info.sectionIndex, info.itemIndex);

      viewHolder.snView.setText("SN: " + boxInfo.sn);
      viewHolder.expressNameView.setText(boxInfo.postInfo.expressName);
      viewHolder.expressIdView.setText(boxInfo.postInfo.expressId);
      viewHolder.addressView.setText(boxInfo.postInfo.address);
      viewHolder.nameView.setText(boxInfo.postInfo.name);
      viewHolder.phoneView.setText(boxInfo.postInfo.phone);
      return convertView;
    }

    private class ViewHolder {
      View rootView;
      TextView snView;
      TextView expressNameView;
      TextView expressIdView;
      TextView addressView;
      TextView nameView;
      TextView phoneView;

      int position;
    }
  }

  /**
   * Only the first box of the first model group decides the state; with no order, no groups or an
   * empty first group the button is disabled.
   */
  private void updateFetchButton() {
    if (activity.mOrderInfo == null || activity.mOrderInfo.boxes == null || activity.mOrderInfo.boxes.size() == 0) {
      fetchButton.setEnabled(false);
      return;
    }

    Iterator<ArrayList<OrderInfo.BoxInfo>> it = activity.mOrderInfo.boxes.values().iterator();
    if (!it.hasNext()) {
      fetchButton.setEnabled(false);
      return;
    }

    ArrayList<OrderInfo.BoxInfo> children = it.next();
    if (children.size() == 0) {
      fetchButton.setEnabled(false);
      return;
    }

    OrderInfo.BoxInfo boxInfo = children.get(0);
    MHIContact loadedContact = ContactUtil.contactById(boxInfo.contactId);
    if (loadedContact != null) {
      long adminId = ContactUtil.deviceAdminId(loadedContact);
      // An administrator id above 0 means the box is bound.
      if (adminId > 0) { // 已绑定设备
        fetchButton.setEnabled(false);
        return;
      }
    }

    // A box with no known contact leaves the button enabled, without a refresh.
    final MHIContact contact = ContactUtil.contactById(boxInfo.contactId);
    if (contact == null) {
      fetchButton.setEnabled(true);
      return;
    }

    // 还没绑定设备，更新后再判断
    MHCore.getInstance().getContactService().refreshContact(contact, new MHOperationCallback.SimpleCallback() {
      @Override
      protected void onDone() {
        // The button is updated through the activity's UI thread, because views must be touched on
        // the main thread.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            fetchButton.setEnabled(ContactUtil.deviceAdminId(contact) <= 0);
          }
        });
      }

      @Override
      protected void onError(int i) {
        // A failed refresh enables the button rather than keeping it disabled.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            fetchButton.setEnabled(true);
          }
        });
      }
    });
  }
}
