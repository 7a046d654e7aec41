/*
 * Renames a box by sending the typed name to the box over the push service and reporting its
 * reply. The extras boxname, boxid and uuid are read in initLayout. Confirm sends the name and
 * uuid as an MX_BOX_FROM_PHONE_INPUT_TEXT message. Replies named MX_BOX_MODIFY_STATUS reach
 * pushMessageHandler, which is added in setListener and onResume and removed in onPause.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.util.GsonUtil;

import java.util.HashMap;

public class BoxReNameActivity extends BaseActivity {

	EditText nameEdit;
	Button confirmButton;
	TextView cancelView; // 取消按钮
	
	long boxId;
	String boxName;
	String uuid;
	@Override
	public int getResID() {
		return R.layout.activity_boxrename;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 禁止锁屏
		nameEdit = (EditText) findViewById(R.id.rename_editext);
		confirmButton = (Button) findViewById(R.id.rename_confirm_button);
		cancelView = (TextView) findViewById(R.id.rename_cancel);
		Intent intent = getIntent();
		boxName = intent.getStringExtra("boxname");
		String boxId11 = intent.getStringExtra("boxid");
		// The box id arrives as a string; a missing or non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		boxId = Long.valueOf(boxId11);
		uuid = intent.getStringExtra("uuid");
		nameEdit.setText(boxName);
		// Input is capped at 16 characters.
		nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		if (!TextUtils.isEmpty(boxName)) {
			// Puts the cursor after the prefilled name.
			nameEdit.setSelection(boxName.length());
		}
	}

	// 确定
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, String> parms = new HashMap<String, String>();
			String boxName = nameEdit.getText().toString();
			parms.put("boxname", boxName);
			parms.put("uuid", uuid);
			// An empty name sends nothing and only shows a toast.
			if(!TextUtils.isEmpty(boxName)){
				MHCore.getInstance().getPushService().sendParams(IMHPushService.P2PMessage.MX_BOX_FROM_PHONE_INPUT_TEXT, boxId, parms);
			}else{
				WidgetUtil.showToast("名字不能为空，请重新输入");
			}
	}
	};

	/**
	 * The cancel view clears the field and does not close the screen.
	 */
	private View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nameEdit.setText("");
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The reply handler is removed on pause and added again in onResume.
		MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_BOX_MODIFY_STATUS.name, pushMessageHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing before adding keeps a single registration even though setListener has already
		// added the same handler.
		MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_BOX_MODIFY_STATUS.name, pushMessageHandler);
		MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_BOX_MODIFY_STATUS.name, pushMessageHandler);
	}

	@Override
	public void setListener(Activity context) {
		confirmButton.setOnClickListener(confirmClickListener);
		// 取消按钮
		cancelView.setOnClickListener(clearClickListener);
		MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_BOX_MODIFY_STATUS.name, pushMessageHandler);
	}
	
	private MHIPushMessageHandler pushMessageHandler = new MHIPushMessageHandler() {
		@Override
		public void onMessage(String pushName, JsonObject content, String pushId) {
			if (pushName.equals(IMHPushService.P2PMessage.MX_BOX_MODIFY_STATUS.name)) {
				// A reply without a status defaults to the empty string and is reported as a
				// failure, like any value other than "ok".
				String status = GsonUtil.optString(content, "status", "");
				if(TextUtils.equals("ok", status)){
					WidgetUtil.showToast("为盒子改名成功");
					WidgetUtil.hideSoftInputFromView(BoxReNameActivity.this, nameEdit);
				}else{
					WidgetUtil.showToast("二维码已失效，请重新扫描");
				}
			}
		};
	};
}
