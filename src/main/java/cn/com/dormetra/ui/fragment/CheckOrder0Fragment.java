/*
 * First order-check step: shows a single order-number field with the soft keyboard raised, and on
 * submit hands the entered text to the hosting CheckOrderActivity's submitOrder.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.CheckOrderActivity;
import cn.com.dormetra.util.WidgetUtil;

public class CheckOrder0Fragment extends BaseFragment {
  
  @Override
  public int getLayoutId() {
    return R.layout.fragment_check_order_0;
  }

  
  @Override
  public void initViews(View view) {
    WidgetUtil.showSoftInput2(getActivity(), view.findViewById(R.id.et_order));
  }

  
  @Override
  public void setupListeners(Activity activity, final View view) {
    view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The field is looked up again from the root view at click time, and its text is passed as
        // it is, even when empty.
        EditText et_order = (EditText) view.findViewById(R.id.et_order);
        ((CheckOrderActivity)getActivity()).submitOrder(et_order.getText().toString());
      }
    });
  }
}
