/*
 * Second order-check step: fills read-only text views from the hosting CheckOrderActivity's
 * mOrderInfo once the view is inflated, and forwards a tap on the devices row back to that
 * activity.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.OrderInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.CheckOrderActivity;

import com.telvilix.mhsdk.util.TimeUtil;

public class CheckOrder1Fragment extends BaseFragment {
  CheckOrderActivity activity;
  TextView orderNumView;
  TextView userView;
  TextView mobileView;
  TextView amountView;
  TextView timeView;
  TextView postAddressView;
  TextView postNameView;
  TextView postPhoneView;
  TextView devicesInfoView;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_check_order_1;
  }

  @Override
  public void initViews(View view) {
    // Requires a CheckOrderActivity host whose mOrderInfo, including orderTime, is already set
    // before the view is created.
    activity = (CheckOrderActivity) getActivity();
    orderNumView = (TextView) view.findViewById(R.id.tv_order_num);
    userView = (TextView) view.findViewById(R.id.tv_user);
    mobileView = (TextView) view.findViewById(R.id.tv_mobile);
    amountView = (TextView) view.findViewById(R.id.tv_amount);
    timeView = (TextView) view.findViewById(R.id.tv_otime);
    postAddressView = (TextView) view.findViewById(R.id.tv_post_address);
    postNameView = (TextView) view.findViewById(R.id.tv_post_name);
    postPhoneView = (TextView) view.findViewById(R.id.tv_post_phone);
    devicesInfoView = (TextView) view.findViewById(R.id.tv_devices_info);

    OrderInfo mOrderInfo = activity.mOrderInfo;
    orderNumView.setText(mOrderInfo.orderNum);
    userView.setText(mOrderInfo.user);
    mobileView.setText(mOrderInfo.mobile);
    amountView.setText(mOrderInfo.amount);
    // Converts the order time to epoch milliseconds for TimeUtil's full date-time format.
    long timeMillis = mOrderInfo.orderTime.getTimeInMillis();
    timeView.setText(TimeUtil.formatFullDateTime(timeMillis));
    postAddressView.setText(mOrderInfo.postAddress);
    postNameView.setText(mOrderInfo.postName);
    postPhoneView.setText(mOrderInfo.postPhone);
    // deviceCount fills the %d of the summary line, so a count of 3 shows 共3台 followed by the
    // prompt to tap for details.
    devicesInfoView.setText(String.format("共%d台，点击查看详情", mOrderInfo.deviceCount));
  }

  @Override
  public void setupListeners(Activity activity, View view) {
    // Tapping anywhere on the devices row, not only its text, hands control to the activity's
    // onClickDevicesInfo.
    view.findViewById(R.id.layout_devices_info).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((CheckOrderActivity)getActivity()).onClickDevicesInfo();
      }
    });

  }
}
