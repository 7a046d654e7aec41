/*
 * Shows shipping and order details for the box named by the boxid extra. Details come from the
 * cached BoxOrderInfo.devicesByContact map; when the box has no entry, the orders are fetched
 * first and the views are filled afterwards on the UI thread.
 */
package cn.com.dormetra.ui.activity;

import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;

public class BoxExpressActivity extends BaseActivity {

	private MHIContact boxContact;

	@Override
	public int getResID() {
		return R.layout.activity_box_express;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		long boxid = getIntent().getLongExtra("boxid", -1);
		boxContact = ContactUtil.contactById(boxid);
		// An unknown box leaves the views as laid out.
		if (boxContact != null) {
			BoxOrderInfo info = BoxOrderInfo.devicesByContact.get(boxContact);
			if (info == null) {
				BoxOrderInfo.fetchBoxOrders(new MHOperationCallback.JsonCallback() {
					@Override
					public void onSuccess(JsonObject content) {
						// The fetch callback may arrive off the UI thread, so filling the views is
						// posted to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								navigateUp();
							}
						});
					}
					@Override
					public void onFailure(int errorcode, JsonObject json) {
					}
				});
			} else
				navigateUp();
		}
	}

	/**
	 * Fills the six order fields from the cache; if the box still has no entry after a fetch,
	 * nothing is set.
	 */
	private void navigateUp() {
		BoxOrderInfo orderinfo = BoxOrderInfo.devicesByContact.get(boxContact);
		if (orderinfo != null) {
			((TextView) findViewById(R.id.tv_order_id))
					.setText(orderinfo.orderId);
			((TextView) findViewById(R.id.tv_express_company))
					.setText(orderinfo.expressName);
			((TextView) findViewById(R.id.tv_express_sn))
					.setText(orderinfo.expressId);
			((TextView) findViewById(R.id.tv_receiver_name))
					.setText(orderinfo.receiver);
			((TextView) findViewById(R.id.tv_receiver_tel))
					.setText(orderinfo.receiverPhone);
			((TextView) findViewById(R.id.tv_receiver_address))
					.setText(orderinfo.address);
		}
	}
}
