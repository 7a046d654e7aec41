/*
 * Shows the admin contact of a box and lets the current user hand the admin role to another
 * contact. initLayout reads the box_id and contact_id extras, finishes on missing or unknown
 * contacts, and embeds a ContactDetailFragment for the admin. The transfer button opens
 * PickContactActivity with request code 0, and onActivityResult confirms the picked contact in a
 * dialog before calling transferAdmin. On success it opens MyDevicesActivity and finishes; on
 * error only a message is shown.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.ContactDetailFragment;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class BoxAdminActivity extends BaseActivity {
	private Button transferButton;
	private TextView transferDescView;
	ContactDetailFragment detailFragment;

	MHIContact adminContact;
	MHIContact boxContact;
	boolean isScannedBox = false;

	@Override
	public int getResID() {
		return R.layout.activity_box_admin;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		transferButton = (Button) findViewById(R.id.btn_transfer);
		transferDescView = (TextView) findViewById(R.id.tv_transfer_desc);
		Intent intent = getIntent();
		// The checks differ: box_id 0 passes while contact_id 0 is rejected, and both default to
		// -1 when absent.
		long box_id = intent.getLongExtra("box_id", -1);
		if (box_id < 0) {
			finish();
			return;
		}
		long contact_id = intent.getLongExtra("contact_id", -1);
		// The scanned flag is only forwarded to the detail fragment.
		isScannedBox = intent.getBooleanExtra("scaned_box", false);
		if (contact_id <= 0) {
			finish();
			return;
		}
		// adminContact is null-checked before getId below.
		adminContact = ContactUtil.contactById(contact_id);
		boxContact = ContactUtil.contactById(box_id);
		if (boxContact == null || adminContact == null) {
			finish();
			return;
		}
		// The title is built from the box's sort key.
		getActionBar().setTitle(
				String.format("[%s]管理员", boxContact.getSortKey()));
		detailFragment = ContactDetailFragment.newInstance(adminContact.getId(), isScannedBox);
		addFragment(R.id.layout_detail_fragment_container, detailFragment,
				false, "ContactDetailFragment");
		// Transfer controls stay visible only when the current user is the box's admin.
		if (!boxContact.isSelfAdminOrMemberOfBox(true, false)) {
			transferButton.setVisibility(View.GONE);
			transferDescView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setListener(Activity context) {
		super.setListener(context);
		transferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Excluded from picking: the box itself, the current user and every box contact,
				// so only ordinary other contacts can be chosen.
				ArrayList<Long> disabledIds = new ArrayList<>();
				disabledIds.add(boxContact.getId());
				disabledIds.add(ContactUtil.currentUserId());
				for (MHIContact contact : MHCore.getInstance()
						.getContactService().getBoxContacts())
					disabledIds.add(contact.getId());
				Intent pickIntent = new Intent(BoxAdminActivity.this,
						PickContactActivity.class);
				pickIntent.putExtra("title", "选择新管理员");
				pickIntent.putExtra("disabledIdList", disabledIds);
				// Request code 0 is the only case handled in onActivityResult.
				startActivityForResult(pickIntent, 0);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves everything unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 0: {
			long[] contactRawId = data
					.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
			// Exactly one selected id is required, and choosing the current contact is ignored;
			// for example a result of two ids does nothing.
			if (contactRawId.length != 1
					|| contactRawId[0] == ContactUtil.currentContact().getId())
				break;
			// The id is resolved again, and an unknown contact stops here without a dialog.
			final MHIContact targetContact = ContactUtil
					.contactById(contactRawId[0]);
			if (targetContact == null)
				break;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("转让管理员")
					.setMessage(
							String.format("确认将%s转让给%s？", boxContact.getSortKey(),
									targetContact.getSortKey()))
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Progress is shown before the asynchronous call and dismissed
									// in both callbacks with a success or failure message.
									progressHandler.showProgress("正在转让管理员...");
									// transferAdmin takes a set of boxes; here it holds only this
									// box.
									Set<MHIContact> primaryContact = Collections
											.singleton(boxContact);
									MHCore.getInstance().getContactService()
											.transferAdmin(primaryContact, targetContact, new MHOperationCallback.SimpleCallback() {
												@Override
												public void onDone() {
													progressHandler
															.dismissProgress("转让成功");
													// After a successful transfer the device list is
													// opened and this screen is closed.
													Intent intent = new Intent(
															BoxAdminActivity.this,
															MyDevicesActivity.class);
													startActivity(intent);
													finish();
												}

												@Override
												public void onError(
														int code) {
													progressHandler
															.dismissProgress("转让失败，请重试");
												};
											});
								}
							}).show();
		}
		}
	}
}
