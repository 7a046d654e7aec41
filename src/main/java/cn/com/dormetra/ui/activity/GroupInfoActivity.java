/*
 * Shows and edits one chat group's details: a grid of at most 20 member cells including add and
 * remove cells, the group name, the user's nickname or remark, switches for favourite,
 * do-not-disturb, showing names and saving to the list, and rows that open share, manage, poll and
 * member screens. initLayout resolves the group from the "group" extra, registers two watchers,
 * binds views and listeners, and builds a MemberAdapter. onResume then recomputes the owner-only
 * share and manage rows. Watcher callbacks post codes 20101 to 20105 through progressHandler, and
 * postHandle turns them into UI updates. Server actions go through the group service with
 * callbacks that dismiss progress and either refresh the grid or post a failure message, and
 * onDestroy removes both watchers.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.ObjectSerializableUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupFactory;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.group.MHWatch4GroupFactory;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import junit.framework.Assert;

public class GroupInfoActivity extends BaseActivity{

	/**
	 * Request code that onActivityResult routes to handleTransferOwnerResult; the add-member
	 * picker uses request code 0 instead.
	 */
	public static final int ACTIVITY_REQUEST_CODE_PICK_NEW_OWNER = 1;
	public static final int ACTIVITY_REQUEST_CODE_SET_MAIN_CLASS = 2;
	public static final int ACTIVITY_REQUEST_CODE_SET_MAIN_LECTURE = 3;

	private View allMembersLayout;
	private View realnameIndicatorLayout;
	private View groupNameLayout;
	private View groupMapLayout;
	private View myNicknameLayout;
	private View myRemarkLayout;
	private View clearLogLayout;
	private View groupShareLayout;
	private View groupManageLayout;
	private View groupPollLayout;
	private View dndLayout;

	/**
	 * The group this screen shows, resolved once in initLayout; the factory watcher matches
	 * removals against it by identity.
	 */
	MHIGroup group;

	private GridView membersGrid = null;

	private TextView nameText = null;
	private TextView myNicknameText = null;
	private TextView myRemarkText = null;

	private CheckBox favoriteSwitch = null; // 是否收藏群组
	private CheckBox dndSwitch = null;
	private CheckBox showNameSwitch = null;

	private View addToListLayout = null;  // 添加至通讯录
	private CheckBox addToListSwitch = null; // 添加至通讯录开关

	private Button quitButton = null;

	@Override
	public void postHandle(Message msg) {
		// Codes arrive from the watchers through progressHandler.postWhat, so each update runs
		// here rather than inside the watcher callback.
		switch (msg.what) {
			case 20101: { // members added or updated
				// The member count label is updated 200 ms later on the main thread, not
				// immediately.
				scheduleRefresh();
				// A member change leaves edit mode so stale remove marks disappear;
				// notifyDataSetChanged below re-reads and re-sorts the members.
				if (memberAdapter.editMode) {
					memberAdapter.editMode = false;
				}
				if (nameText != null) {
					nameText.setText(group.getDisplayName());
				}
				memberAdapter.notifyDataSetChanged();
			}
			break;
			case 20102: { // group removed
				progressHandler.showToast("群组已删除");
				finish();
			}
			break;
			case 20103: { // group name changed
				if (nameText != null) {
					nameText.setText(group.getDisplayName());
				}
			}
			break;
			case 20104: { // group owner changed
				memberAdapter.notifyDataSetChanged();
				// This case only ever shows the share row and never hides it. It needs a group
				// that is neither an open group nor a realname group, owned by the current user,
				// with a non-empty share id.
				if(!group.isOpenGroup() && !group.isRealnameGroup() && (group.getOwner() != null && group.getOwner().equals(ContactUtil.currentContact())) && !StringUtil.isEmpty(group.getShareId())){
					groupShareLayout.setVisibility(View.VISIBLE);
					groupShareLayout.setOnClickListener(shareClickListener);
				}
				// Unlike the share row above, the manage row is both shown and hidden here, using
				// equals on the owner.
				if (group.getOwner() != null && group.getOwner().equals(ContactUtil.currentContact())) {
					groupManageLayout.setVisibility(View.VISIBLE);
				} else {
					groupManageLayout.setVisibility(View.GONE);
				}
				// Ownership may have moved to or from the current user, so the quit label is
				// chosen again from isCreator.
				quitButton.setText(group.isCreator() ? R.string.group_info_btn_quit_owner : R.string.group_info_btn_quit);
			}
			break;
			case 20105: { // members removed
				// A fresh adapter re-reads members from getMembersLimit(20) and also drops edit
				// mode, because a new MemberAdapter starts with editMode false.
				memberAdapter = new MemberAdapter();
				membersGrid.setAdapter(memberAdapter);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * One shared runnable is posted for every scheduleRefresh call.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			updateAllMembersCount();
		}
	};

	/**
	 * Called on member changes, after an owner transfer and at the end of initLayout; the count is
	 * read from the group when the runnable fires.
	 */
	private void scheduleRefresh() {
		ThreadUtil.runOnThreadDelayed(200, Types.ThreadMode.MAIN_THREAD,
				refreshRunnable);
	}

	/**
	 * The label is looked up on each call. With 12 members it shows the prefix followed by (12)
	 * and the row stays visible; with 0 the whole row is hidden.
	 */
	private void updateAllMembersCount() {
		TextView allMemberText = (TextView) findViewById(R.id.tv_all_member);
		allMemberText.setText(String.format("全体成员（%d）",
				group.getMemberCount()));

		allMembersLayout.setVisibility(group.getMemberCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Positions below getMemberCount() are members. Position getMemberCount() is the add cell and
	 * getMemberCount()+1 the remove cell, and both return null from getItem.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
			// Cancels the pending exit from edit mode that the gesture detector posts on a tap, so
			// a tap that turns into an item click keeps edit mode.
			progressHandler.removeCallbacks(clearSelectionRunnable);
			MHIContact contact = (MHIContact) memberAdapter.getItem(position);
			if (contact == null) {
				if (position == memberAdapter.getMemberCount()) { // the "+" button clicked
					Intent intent = new Intent(GroupInfoActivity.this, GroupAddingMemberActivity.class);
					intent.putExtra("cn.com.dormetra.groupid", group.getId());
					// Request code 0 makes onActivityResult hand the picker's result to
					// handleAddMembersResult.
					startActivityForResult(intent, 0);
				}else if(position == memberAdapter.getMemberCount() + 1 && ContactUtil.currentContact() == group.getOwner()) { // the "-"
					// button clicked
					memberAdapter.editMode = !memberAdapter.editMode;
					// The remove cell toggles edit mode only when the current user is the owner by
					// identity. Redrawing hides the add and remove cells and shows remove marks on
					// non-owner members.
					memberAdapter.notifyDataSetChanged();
				}
			} else { // member selected
				// In edit mode a tap removes the member at once, with no confirmation. It does so
				// only when the tapped member is not the owner and the current user is; other taps
				// do nothing.
				if (memberAdapter.editMode) { // remove it
					if(contact != group.getOwner() && ContactUtil.currentContact() == group.getOwner()){
						removeMember(progressHandler, group, contact, null);
					}
				} else { // view it
					// Outside edit mode a member tap opens that contact's detail screen by id.
					Intent intent = new Intent(GroupInfoActivity.this, ContactDetailActivity.class);
					intent.putExtra("contact_id", contact.getId());
					startActivity(intent);
				}
			}
		}
	};

	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// cmi.position is the grid position, which getItem turns into a member the same way
			// item clicks do.
			if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
				AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
				MHIContact contact = (MHIContact) memberAdapter.getItem(cmi.position);
				// Only the owner, matched by identity, gets a menu. Realname groups offer the
				// remark action, others the nickname action.
				if(ContactUtil.currentContact() == group.getOwner()){
					menu.setHeaderTitle(group.getMemberDisplayName(contact));
					// The menu item ids reuse the string resource ids, and onContextItemSelected
					// switches on them.
					menu.add(0, R.string.group_info_action_view_member, 0,
							R.string.group_info_action_view_member);
					if (group.isRealnameGroup()) {
						menu.add(0, R.string.group_info_action_set_remark, 0,
								R.string.group_info_action_set_remark);
					}else{
						menu.add(0, R.string.group_info_action_set_nickname, 0,
								R.string.group_info_action_set_nickname);
					}
				}
			}
		}
	};

	/**
	 * Replaced on member removal (code 20105); code that reads this field therefore gets the
	 * newest adapter.
	 */
	MemberAdapter memberAdapter;
	/**
	 * Backs the member grid. items is filled from getMembersLimit(20) and sorted, and the add and
	 * remove cells come after the members, not before them.
	 */
	private class MemberAdapter extends BaseAdapter {

		/**
		 * Cached per recycled cell. contact records which member the cell shows now, so a photo
		 * that loads late for an earlier member can be dropped.
		 */
		public class ViewHolder {
			MHIContact contact;
			RelativeLayout holderLayout;
			RoundImageView photoView;
			TextView nameView;
			ImageView removeIndicator;
			ImageView attacherIndicator;
		}

		LayoutInflater inflater = getLayoutInflater();
		/**
		 * While true, member cells show a remove mark, taps remove members, and the add and remove
		 * cells are hidden. The back key or a tap that is not an item click turns it off.
		 */
		boolean editMode = false;

		ArrayList<MHIContact> items;

		MemberAdapter() {
			reloadMembers();
		}

		/**
		 * Runs from the constructor and from every notifyDataSetChanged, so each refresh re-reads
		 * and re-sorts the members.
		 */
		void reloadMembers() {
			items = new ArrayList<MHIContact>(group.getMembersLimit(20));

			// owner first, then other members by title, current user last
			Collections.sort(items, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareContacts((MHIContact) o1, (MHIContact) o2);
				}

				public int compareContacts(MHIContact o1, MHIContact o2) {
					// The owner and current-user checks compare by identity (==). Example: owner
					// A, members C and B and current user D sort as A, B, C, D, with B before C by
					// member display name.
					if (o1 == group.getOwner()) return -1;
					else if (o2 == group.getOwner()) return 1;
					else if (o1 == ContactUtil.currentContact()) return 1;
					else if (o2 == ContactUtil.currentContact()) return -1;
					else{
						return group.getMemberDisplayName(o1).compareTo(
								group.getMemberDisplayName(o2));
					}
				}
			});
		}

		@Override
		public int getCount() {
			// Caps the grid at 20 cells including the add and remove cells. Example: a creator
			// with 5 items gets 7 cells; with 20 items the result is 20, so only 18 members show.
			return Math.min(items.size() + getHeaderCount(), 20);
		}

		/**
		 * The creator gets 2 header cells ("+" and "-"). Otherwise there is 1 cell ("+" only) when
		 * not isSelfOpenGroupAttacher, and none when it is. The group matched by isRecordedGroup
		 * gets none.
		 */
		public int getHeaderCount(){
			if (group == null || !isRecordedGroup(group)) {
				if (group.isCreator()) {
					return 2;
				}
				else if(!group.isSelfOpenGroupAttacher()) {
					return 1;
				}
				return 0;
			}else{
				return 0;
			}
		}

		/**
		 * The cap in getCount can cut members but never the header cells. With 7 cells and 2
		 * header cells this returns 5, so position 5 is the add cell and 6 the remove cell.
		 */
		public int getMemberCount(){
			return getCount()-getHeaderCount();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the member count are header cells and return null; callers test
			// for that null to recognise the add and remove cells.
			if(position < getMemberCount()){
				return items.get(position);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// View-holder recycling: a new cell inflates grid_item_contact and keeps its holder in
			// the tag, and a recycled cell reuses that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_contact,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.holderLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_holder);
				viewHolder.photoView = (RoundImageView) convertView
						.findViewById(R.id.iv_photo);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.removeIndicator = (ImageView) convertView.findViewById(R.id.iv_remove_indicator);
				viewHolder.attacherIndicator = (ImageView) convertView.findViewById(R.id.iv_attacher_indicator);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final MHIContact contact = (MHIContact) getItem(position);
			viewHolder.contact = contact;
			// Header cell: no name and no remove mark, square corners, and the add or remove image
			// chosen by position. In edit mode the whole holder layout is made invisible.
			if (contact == null) {
				viewHolder.nameView.setText("");
				viewHolder.removeIndicator.setVisibility(View.INVISIBLE);
				viewHolder.photoView.setRectRadius(0);
				if(position == getMemberCount()){
					viewHolder.photoView.setImageResource(R.drawable.group_info_add_member_selector);
				}else if(position == getMemberCount()+1){
					viewHolder.photoView.setImageResource(R.drawable.group_info_del_member_selector);
				}
				viewHolder.holderLayout.setVisibility(editMode ? View.INVISIBLE
						: View.VISIBLE);
			} else {

				viewHolder.nameView.setText(group.getMemberDisplayName(contact));
				// The owner never gets a remove mark, which matches the owner check in
				// itemClickListener.
				viewHolder.removeIndicator.setVisibility(editMode && contact != group.getOwner() ? View.VISIBLE: View.INVISIBLE);

				final ViewHolder photoHolder = viewHolder;
				// Photos load asynchronously. The holder is captured so the callback can check
				// that the cell still shows this contact before setting the image.
				ContactPhotoHelper.getInstance(contact).loadPhoto(false, GroupInfoActivity.this, new AsyncImageLoader.ImageCallback() {
					@Override
					public boolean onLoaded(BitmapDrawable bitmap, String imageUrl, boolean startedRemote) {
						// the view may have been recycled for another contact
						if(photoHolder.contact == contact){
							photoHolder.photoView.setImageDrawable(bitmap);
						}
						return false;
					}

					@Override
					public void onError(int error) {
						// On a load error the default avatar for the contact's type is shown.
						int resId = ContactUtil.defaultAvatarSize(contact.getContactType(),false);
						photoHolder.photoView.setImageResource(resId);
					}
				});
				// Member photos get a corner radius of 4, header cells 0.
				viewHolder.photoView.setRectRadius(4);
			}

			// The attacher mark is set or cleared on every bind, so a recycled cell does not keep
			// the mark of its earlier member.
			if(contact != null && group.isOpenGroupAttacher(contact)) {
				viewHolder.attacherIndicator.setVisibility(View.VISIBLE);
			}else{
				viewHolder.attacherIndicator.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			reloadMembers();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MemberAdapter.super.notifyDataSetChanged();
					// The grid sits inside R.id.scrollview, which is invalidated so it redraws
					// after the grid content changes.
					findViewById(R.id.scrollview).postInvalidate();
				}
			});
		}
	}

	// actions
	Runnable clearSelectionRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted 300 ms after a single tap on the grid. It leaves edit mode and redraws, and
			// does nothing outside edit mode.
			if (memberAdapter.editMode) {
				memberAdapter.editMode = false;
				memberAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Attached to the share row from initLayout and postHandle; it opens the share-id screen for
	 * this group.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String groupId = group.getId();
			// The title is the display name plus the member count: "Team" with 5 members gives
			// "Team(5)". Without a group id nothing opens.
			String actionBarTitle = group.getDisplayName()+"("+String.valueOf(group.getMemberCount())+")";
			if(groupId != null){
				Intent intent = new Intent(GroupInfoActivity.this,GroupShareIdActivity.class);
				intent.putExtra("groupid",groupId);
				intent.putExtra("actionBarTitle",actionBarTitle);
				startActivity(intent);

			}

		}
	};

	private View.OnClickListener mapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GroupInfoActivity.this, FenceMapActivity.class);
			// Passes the group id as gid and type 1. The map row that carries this listener is
			// hidden in initLayout.
			intent.putExtra("gid", group.getId());
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	};

	private View.OnClickListener allMembersClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Requests a fresh group detail with true and no callback, so the result is not
			// awaited before the full member list opens.
			MHCore.getInstance().getGroupService().refreshGroupDetail(group, true, null);
			Intent intent = new Intent(GroupInfoActivity.this, GroupContactsActivity.class);
			intent.putExtra("groupid", group.getId());
			startActivity(intent);
		}
	};

	private View.OnClickListener nameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Realname groups allow renaming only by the creator. Open groups block it unless
			// isSelfOpenGroupNormalMember is true.
			if(group.isRealnameGroup() && !group.isCreator()){ // 实名制群组并且不是群所有者
				WidgetUtil.showToast("此群为实名团队，只有群主可以修改群聊名称");
			}else if(group.isOpenGroup() && !group.isSelfOpenGroupNormalMember()){ // 公开群并且不是群所有者
				WidgetUtil.showToast("公开群只有群主可以修改名称");
			}
			else{
				final String oldName = group.getName();
				final EditText nameEdit = new EditText(GroupInfoActivity.this);
				nameEdit.setText(oldName);
				// The cursor goes after the current name, so typing appends to it.
				placeCursorAtEnd(nameEdit, oldName);
				new AlertDialog.Builder(GroupInfoActivity.this)
					.setTitle(R.string.group_info_edit_groupname_title)
					.setView(nameEdit)
					.setOnCancelListener(null)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									// Trimmed input is checked in order: unchanged input does
									// nothing, while empty or over-long input shows a toast.
									// AlertDialog closes on its button either way, so the user
									// must reopen it to retry.
									final String newName = nameEdit
											.getText().toString().trim();
									if (ObjectUtil.objectsEqual(newName,
											oldName)) {
										return;
									}

									if (TextUtils.isEmpty(newName)) {
										WidgetUtil.showToast("输入不能为空");
										return;
									}else if (getCharacterNum(newName)> 32){
										WidgetUtil.showToast("您输入的群名过长");
										return;
									}

									// Progress stays up until a rename callback dismisses it. On
									// success the label is set to the new name directly, without
									// waiting for the name-changed watcher.
									progressHandler
											.showProgress(R.string.group_info_updating_to_server);
									MHCore.getInstance().getGroupService()
											.renameGroup(group,
												newName,
												new MHOperationCallback.SimpleCallback() {
													@Override
													public void onDone() {
														nameText.setText(newName);
														progressHandler.dismissProgress();
													}

													@Override
													public void onError(int errorCode) {
														progressHandler.postMessage(
																10004,
																R.string.group_info_edit_groupname_failed);
														progressHandler.dismissProgress();
													}
												});
								} // onClick
							}).show();
			}
		}
	};

    private View.OnClickListener nicknameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The nickname row exists only for groups that are not realname groups; see initLayout.
            Assert.assertTrue(!group.isRealnameGroup());
            // Edits the current user's own nickname. On success the row shows the nickname read
            // back from the group, and the grid reloads so the member cell shows the new name too.
            alertToModifyMemberNickname(GroupInfoActivity.this, progressHandler, group, ContactUtil.currentContact(), new SundryUtil.GenericCallback() {
                @Override
                public void onResult(Object arg) {
                    myNicknameText.setText(group.getMemberNickname(ContactUtil.currentContact()));
                    memberAdapter.notifyDataSetChanged();
                }
            });
        }
    };

	private View.OnClickListener manageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GroupInfoActivity.this, GroupManageActivity.class);
			intent.putExtra("groupid", group.getId());
			startActivity(intent);
		}
	};

	private View.OnClickListener pollClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GroupInfoActivity.this, GroupPollActivity.class);
			intent.putExtra("groupid", group.getId());
			startActivity(intent);
		}
	};

	private View.OnClickListener remarkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The remark row exists only for realname groups; see initLayout.
			Assert.assertTrue(group.isRealnameGroup());
            // updateMemberAlias passes the new text as arg, so the String cast holds on this path.
            alertToModifyMemberRemark(GroupInfoActivity.this, progressHandler, group, ContactUtil.currentContact(), new SundryUtil.GenericCallback() {
                @Override
                public void onResult(Object arg) {
                    String remark = (String)arg;
                    myRemarkText.setText(remark);
                    memberAdapter.notifyDataSetChanged();
                }
            });
		}
	};

	private View.OnClickListener clearLogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing needs confirmation. The session is looked up only after OK, and nothing
			// happens if the group has no session.
			new AlertDialog.Builder(GroupInfoActivity.this)
					.setTitle(R.string.group_info_clear_log_alert_title)
					.setMessage(R.string.group_info_clear_log_alert_message)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MHISession session = SessionUtil.getSessionByGroup(group);
                                    if(session!=null) {
                                        session.clearLogsOrDelete(true);
                                    }
								}
							}).show();
		}
	};

	private View.OnClickListener quitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(GroupInfoActivity.this)
				.setTitle(R.string.group_info_quit_alert_title)
				.setMessage(group.isCreator() ? R.string.group_info_quit_alert_message_owner : R.string.group_info_quit_alert_message)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								quitGroup();
							}
						}).show();
		}
	};

	private void quitGroup() {
		progressHandler.showProgress(R.string.group_info_updating_to_server);
		// Owner status is tested by identity against the current contact before dismissGroup is
		// called.
		if(group.getOwner() == ContactUtil.currentContact()){
			MHCore.getInstance().getGroupService().dismissGroup(group, new MHOperationCallback.SimpleCallback() {
				@Override
				public void onDone() {
					finish();
					progressHandler.dismissProgress();
				}

				@Override
				public void onError(int errorCode) {
					// Error 404 closes the screen just like success; any other error keeps it open
					// and posts the quit-failed message.
					if(errorCode==404){
						finish();
					}else {
						progressHandler.postMessage(10004, R.string.group_info_quit_group_failed);
					}
					progressHandler.dismissProgress();
				}
			});
		}else {
			MHCore.getInstance().getGroupService().dismissGroup(group, new MHOperationCallback.SimpleCallback() {
                @Override
                public void onDone() {
                    finish();
                    progressHandler.dismissProgress();

                }

                @Override
                public void onError(int errorCode) {
                    if(errorCode==404){
                        finish();
                    }else {
                        progressHandler.postMessage(10004, R.string.group_info_quit_group_failed);
                    }
                    progressHandler.dismissProgress();
                }
			});
		}
	}

	/**
	 * 监听群组对象
	 */
	MHWatch4GroupFactory.GroupFactoryWatcher groupFactoryWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
		@Override
		public void onGroupRemoved(MHIGroupFactory o, MHWatch4GroupFactory.CachedGroups.Removed type) {
			// Only the removal of this screen's own group closes it. An open group also sends
			// the quitopengroup broadcast.
			if(type.item == group){
				// Code 20102 makes postHandle show a toast and finish, so the screen closes on the
				// handler rather than inside this callback.
				progressHandler.postWhat(20102);
				if(group.isOpenGroup()){
					Intent intent = new Intent();
					intent.setAction("cn.com.dormetra.quitopengroup");
					sendBroadcast(intent);
				}
			}
		}
	};

	/**
	 * Each group event becomes a code for postHandle: name change 20103, owner change 20104,
	 * members added or updated 20101, members removed 20105.
	 */
	MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher(){
		@Override
		public void onNameChanged(MHIGroup o, MHWatch4Group.NAME type) {
			progressHandler.postWhat(20103);
		}

		@Override
		public void onOwnerChanged(MHIGroup o, MHWatch4Group.OWNER type) {
			progressHandler.postWhat(20104);
		}

		@Override
		public void onMembersAdded(MHIGroup o, MHWatch4Group.CachedMembers.Added type) {
			progressHandler.postWhat(20101);
		}

		@Override
		public void onMembersRemoved(MHIGroup o, MHWatch4Group.CachedMembers.Removed type) {
			progressHandler.postWhat(20105);
		}

		@Override
		public void onMembersUpdated(MHIGroup o, MHWatch4Group.CachedMembers.Updated type) {
			progressHandler.postWhat(20101);
		}
	};

	@Override
	public int getResID() {
		return R.layout.activity_group_info;
	}

	@Override
	public void initLayout() {
		super.initLayout();

		// The group id comes from the "group" string extra. An unknown id finishes the screen
		// before any watcher is registered, which is why onDestroy checks group for null.
		group = GroupUtil.getGroupById(getIntent().getStringExtra("group"));
		if (group == null) {
			finish();
			return;
		}

		// Both watchers registered here are removed in onDestroy.
		MHCore.getInstance().getGroupService().addWatcher(groupFactoryWatcher);
		group.watch(groupWatcher);
		// Requests fresh group details with false and no callback; the rest of this method works
		// from the cached group.
		MHCore.getInstance().getGroupService().refreshGroupDetail(group,false,null);

		// When the app info is missing or its name is empty, names keeps two null slots and the
		// fallback literal is used. Otherwise the part before the first separator plus the
		// separator is shown: a name without the separator gets it appended, and a name starting
		// with it yields the separator alone.
		if(MHAppRuntimeInfo.isSifa()){
			AppInfo appInfo = ObjectSerializableUtil.loadObject("app_info", AppInfo.class);
			String name = "";
			if(appInfo != null){
				name = appInfo.getAppName();
			}
			String[] names = new String[2];
			if (!TextUtils.isEmpty(name)){
				names = name.split("司法");
			}
			String strTemp = getResources().getString(R.string.fragment_justice_name, names != null && names[0] != null ? names[0] + "司法" : "司法通");
			((TextView)findViewById(R.id.realname_group_text_tv)).setText(strTemp);
		}

		membersGrid = (GridView) findViewById(R.id.gv_members);
		nameText = (TextView)findViewById(R.id.tv_name);
		myNicknameText = (TextView)findViewById(R.id.tv_my_nickname);
		myRemarkText = (TextView)findViewById(R.id.tv_my_remark);
		favoriteSwitch = (CheckBox)findViewById(R.id.switch_favorite);
		dndSwitch = (CheckBox)findViewById(R.id.switch_dnd);
		showNameSwitch = (CheckBox)findViewById(R.id.switch_show_name);
		addToListLayout = findViewById(R.id.layout_add_to_list);
		addToListSwitch = (CheckBox)findViewById(R.id.switch_add_to_list);
		quitButton = (Button) findViewById(R.id.btn_quit);

		allMembersLayout = findViewById(R.id.layout_all_members);
		realnameIndicatorLayout = findViewById(R.id.layout_realname_indicator);
		groupNameLayout = findViewById(R.id.layout_group_name);
		groupMapLayout = findViewById(R.id.layout_group_map);
		myNicknameLayout = findViewById(R.id.layout_my_nickname);
		myRemarkLayout = findViewById(R.id.layout_my_remark);
		clearLogLayout = findViewById(R.id.layout_clear_log);
		groupShareLayout = findViewById(R.id.layout_group_share);
		groupManageLayout = findViewById(R.id.layout_group_manage);
		groupPollLayout = findViewById(R.id.layout_group_poll);
		dndLayout = findViewById(R.id.dnd_RelativeLayout);
		nameText.setText(group.getDisplayName());
		// Switches take their initial state before their listeners are attached below, so these
		// setChecked calls send nothing to the server.
		favoriteSwitch.setChecked(group.isFavourite());
		dndSwitch.setChecked(group.isDnd());
		showNameSwitch.setChecked(group.isShowNameInSession());
		addToListSwitch.setChecked(group.isSaved());
		quitButton.setText(group.isCreator() ? R.string.group_info_btn_quit_owner : R.string.group_info_btn_quit);

		realnameIndicatorLayout.setVisibility(group.isRealnameGroup() ? View.VISIBLE : View.GONE);
		// The nickname row starts from the member display name; nicknameClickListener later sets
		// it from getMemberNickname.
		myNicknameText.setText(group.getMemberDisplayName(ContactUtil.currentContact()));
		myRemarkText.setText(group.getMemberRemark(ContactUtil.currentContact()));

		// Here the manage row depends on the owner's isCurrentContact. onResume recomputes it from
		// ownership.
		if (group.getOwner()!= null && group.getOwner().isCurrentContact()) {
			groupManageLayout.setVisibility(View.VISIBLE);
		} else {
			groupManageLayout.setVisibility(View.GONE);
		}

		// 如果是实名制群组则不显示我的群内昵称
		if(group.isRealnameGroup()){
			myNicknameLayout.setVisibility(View.GONE);
			addToListLayout.setVisibility(View.GONE);
		}else{
			// The nickname and remark rows are exclusive: realname groups keep only the remark row,
			// others only the nickname row. The asserts in their click listeners rely on this.
			myRemarkLayout.setVisibility(View.GONE);
		}

		// Open groups of which the current user is not a normal member also lose the add-to-list
		// row.
		if(group.isOpenGroup() && !group.isSelfOpenGroupNormalMember()){
			addToListLayout.setVisibility(View.GONE);
		}

		// Here any non-empty share id shows the share row; onResume then limits it to the owner.
		if (!StringUtil.isEmpty(group.getShareId())) {
			groupShareLayout.setVisibility(View.VISIBLE);
			groupShareLayout.setOnClickListener(shareClickListener);
		}

		// The map row is hidden, though it still gets a click listener below.
		WidgetUtil.setVisible(groupMapLayout, false);

		allMembersLayout.setOnClickListener(allMembersClickListener);
		groupNameLayout.setOnClickListener(nameClickListener);
        groupMapLayout.setOnClickListener(mapClickListener);
        myNicknameLayout.setOnClickListener(nicknameClickListener);
        myRemarkLayout.setOnClickListener(remarkClickListener);
        clearLogLayout.setOnClickListener(clearLogClickListener);
        groupManageLayout.setOnClickListener(manageClickListener);
        groupPollLayout.setOnClickListener(pollClickListener);
        quitButton.setOnClickListener(quitClickListener);
		favoriteSwitch.setOnCheckedChangeListener(favoriteCheckListener);
		dndSwitch.setOnCheckedChangeListener(dndCheckListener);
		showNameSwitch.setOnCheckedChangeListener(showNameCheckListener);
		addToListSwitch.setOnCheckedChangeListener(addToListCheckListener);
		// The share listener is set again even when the share row stayed hidden.
		groupShareLayout.setOnClickListener(shareClickListener);

		// For the group matched by isRecordedGroup, the do-not-disturb row and quit button are
		// hidden, and getHeaderCount gives it no add or remove cells.
		WidgetUtil.setVisible(dndLayout, !isRecordedGroup(group));
		WidgetUtil.setVisible(quitButton, !isRecordedGroup(group));

		// Built only after group is set, because the adapter's constructor reads members from it.
		memberAdapter = new MemberAdapter();
		membersGrid.setAdapter(memberAdapter);
		membersGrid.setOnItemClickListener(itemClickListener);
		membersGrid.setOnCreateContextMenuListener(contextMenuListener);
		// touchListener forwards to gestureDetector, which navigateUp creates just below.
		membersGrid.setOnTouchListener(touchListener);

		navigateUp();
		scheduleRefresh();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// This is recomputed on every resume. The owner sees the manage row and, only with a
		// non-empty share id, the share row; everyone else sees neither.
		if (group.getOwner() != null && group.getOwner().equals(ContactUtil.currentContact())) {
			if (!StringUtil.isEmpty(group.getShareId())) {
				groupShareLayout.setVisibility(View.VISIBLE);
			}else{
				groupShareLayout.setVisibility(View.GONE);
			}
			groupManageLayout.setVisibility(View.VISIBLE);
		} else {
			groupManageLayout.setVisibility(View.GONE);
			groupShareLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		// The factory watcher is removed even when initLayout finished early; the group watcher is
		// removed only when a group was loaded.
		MHCore.getInstance().getGroupService().removeWatcher(groupFactoryWatcher);
		if (group != null) {
			group.removeWatcher(groupWatcher);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first leaves edit mode and is consumed; only outside edit mode does it reach the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && memberAdapter.editMode) {
			memberAdapter.editMode = false;
			memberAdapter.notifyDataSetChanged();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	GestureDetector gestureDetector = null;
	@SuppressLint("ClickableViewAccessibility")
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns the detector's answer. Every callback of this detector returns false, so the
			// grid still handles the touch and item clicks still fire.
			return gestureDetector.onTouchEvent(event);
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids are the string resource ids added in contextMenuListener.
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			MHIContact contact = (MHIContact) memberAdapter
					.getItem(cmi.position);
			switch (item.getItemId()) {
			case R.string.group_info_action_view_member: {
				Intent intent = new Intent(GroupInfoActivity.this, ContactDetailActivity.class);
				intent.putExtra("contact_id", contact.getId());
				startActivity(intent);
				break;
			}
			case R.string.group_info_action_set_nickname: {
				// Here the selected member is edited, not the current user, and the grid reloads
				// on success.
				GroupInfoActivity.alertToModifyMemberNickname(this, progressHandler, group, contact, new SundryUtil.GenericCallback() {
                    @Override
                    public void onResult(Object arg) {
                        memberAdapter.notifyDataSetChanged();
                    }
                });
				break;
			}
			case R.string.group_info_action_set_remark: {
				GroupInfoActivity.alertToModifyMemberRemark(this, progressHandler, group, contact, new SundryUtil.GenericCallback() {
                    @Override
                    public void onResult(Object arg) {
                        memberAdapter.notifyDataSetChanged();
                    }
                });
				break;
			}
			default:
				break;
			}
		}
		// Returns true for every item, so the selection always counts as handled.
		return true;
	}

	private void placeCursorAtEnd(EditText editText, String text) {
		// For null or empty text the cursor is left where the EditText puts it.
		if (!TextUtils.isEmpty(text)) {
			editText.setSelection(text.length());
		}
	}

	CompoundButton.OnCheckedChangeListener favoriteCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Sends the new state with no callback, and nothing here reverts the switch if the
			// request fails.
			MHCore.getInstance().getGroupService().setFavourite(group, isChecked, null);
		}
	};

	CompoundButton.OnCheckedChangeListener dndCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			MHCore.getInstance().getGroupService().setDnd(group, isChecked, null);
		}
	};

	CompoundButton.OnCheckedChangeListener showNameCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			MHCore.getInstance().getGroupService().setShowNameInSession(group, isChecked, null);
		}
	};

	CompoundButton.OnCheckedChangeListener addToListCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Unlike the other switches, this one shows progress and reverts itself on failure;
			// see addGroupToMyList.
			addGroupToMyList(progressHandler, group, isChecked, null);
		}
	};

	CompoundButton.OnCheckedChangeListener failingCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			Assert.assertTrue(false);
		}
	};

	/**
	 * Creates the detector used by touchListener. Only onSingleTapUp acts, posting
	 * clearSelectionRunnable after 300 ms, and every callback returns false.
	 */
	void navigateUp() {

		gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						progressHandler.postDelayed(clearSelectionRunnable,
								300);
						return false;
					}
					@Override
					public void onShowPress(MotionEvent e) {
					}
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}
					@Override
					public void onLongPress(MotionEvent e) {
					}
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK results are handled; a cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				handleAddMembersResult(intent);
				break;
			}
			case ACTIVITY_REQUEST_CODE_PICK_NEW_OWNER:
				handleTransferOwnerResult(intent);
				break;
			default:
				break;
			}
		}
	}

	private void handleAddMembersResult(Intent data) {
		long[] contactIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
		// The picker's ids come in the selected_contact_ids extra, and an empty array does
		// nothing.
		if (contactIds.length > 0) {
			// The HashSet drops duplicate contacts before they are added.
			final HashSet<MHIContact> contacts = new HashSet<MHIContact>(ContactUtil.contactsFromIds(contactIds));
			if (group.isRealnameGroup()) {
				boolean allVerified = true;
				for (MHIContact contact : contacts) {
					// In a realname group, a single contact failing
					// isSelfAdminOrMemberOfBox(true,false) is enough to ask for confirmation before
					// the whole set is invited.
					if (!contact.isSelfAdminOrMemberOfBox(true,false)) {
						allVerified = false;
						break;
					}
				}
				if (allVerified) {
					addMembers(contacts);
				} else {
					// The wording differs for the creator and for other members, but OK leads to
					// the same addMembers call in both cases.
					String msg = !group.isCreator() ?
							"实名团队需要群主和被邀请人都同意后才能进入。现在邀请？"
							:
							"实名团队需要对方同意后才能进入。现在邀请？"
					;
					new AlertDialog.Builder(this)
							.setTitle("邀请入群")
							.setMessage(msg)
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton("邀请",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											addMembers(contacts);
										}
									}).show();
				}
			} else { // no confirmation needed
				addMembers(contacts);
			}
		}
	}

	private void handleTransferOwnerResult(Intent data) {
		long[] contactIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
		// Exactly one id is needed; zero or several picks are ignored, as is an id with no
		// matching contact.
		if (contactIds.length == 1) {
			final MHIContact newOwner = ContactUtil.contactById(contactIds[0]);
			if (newOwner != null) {
				// The confirmation names the new owner by sort key, and only the positive button
				// starts the transfer.
				DialogUtil.showTwoButtonDialogAsync(this, "群主管理权转让", "确定将群主管理权转让给" + newOwner.getSortKey()
						+ "？转让后您将无法管理本群。", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						transferOwner(newOwner);
					}
				});
			}
		}
	}

	/**
	 * Called from the confirmation dialog in handleTransferOwnerResult; the progress indicator
	 * stays up until a callback dismisses it.
	 */
	protected void transferOwner(MHIContact newOwner) {
		progressHandler.showProgress("正在转让群主管理权...");
		MHCore.getInstance().getGroupService().transferOwner(group, newOwner, new MHOperationCallback.SimpleCallback() {
			@Override
			protected void onDone() {
				// The quit label and grid are updated on the main thread, because isCreator may
				// now give a different answer.
				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						quitButton.setText(group.isCreator() ? R.string.group_info_btn_quit_owner
								: R.string.group_info_btn_quit);
						memberAdapter.notifyDataSetChanged();
					}
				});
				scheduleRefresh();
				// The success text is passed to dismissProgress; the error branch passes a retry
				// message instead.
				progressHandler.dismissProgress("转让成功");
			}
			@Override
			protected void onError(int errorCode) {
				progressHandler.dismissProgress("操作失败，请重试");
			}
		});
	}

	private void addMembers(HashSet<MHIContact> contacts) {
		// Called either directly or from the realname confirmation dialog. Success reloads the
		// grid, and failure shows the add-failed toast.
		progressHandler.showProgress("正在添加群成员...");
		MHCore.getInstance().getGroupService().addMembers(group, contacts,
			new MHOperationCallback.SimpleCallback() {
				@Override
				public void onDone() {
					memberAdapter.notifyDataSetChanged();
					progressHandler.dismissProgress();
				}
				@Override
				public void onError(int errorCode) {
					progressHandler.showToast(R.string.group_info_add_member_failed);
					progressHandler.dismissProgress();
				}
			});
	}

	/**
	 * Weighted length: each char counts 1 and each non-ASCII char 1 more. Example: "ab" plus two
	 * CJK characters gives 4 + 2 = 6, while null and empty give 0.
	 */
	public int getCharacterNum(String str) {
		if(str == null || "".equals(str)){
			return 0;
		}else{
			return str.length() + getChineseNum(str);
		}
	}

	public int getChineseNum(String str){
		int chineseNum = 0;
		char[] oldChar = str.toCharArray();

		for(int i=0; i<oldChar.length; i++){
			// Casting to byte keeps the low 8 bits and casting back sign-extends, so only chars 0
			// to 127 round-trip unchanged. 'a' (97) round-trips, while 'é' (233) becomes 0xFFE9
			// and is counted.
			if((char)(byte)oldChar[i] != oldChar[i]){
				chineseNum += 1; // 是中文，不能直接转换
			}
		}

		return chineseNum;
	}

	private boolean isRecordedGroup(MHIGroup group){
		// True when this group's id equals the defaultPptGroup preference value.
		return ObjectUtil.objectsEqual(group.getId(), (String) AppPreference.getInstance().defaultPptGroup.getValue());
	}

	//添加至通讯录或从通讯录移除
	public void addGroupToMyList(final ProgressHandler progressHandler, final MHIGroup group, final boolean addToList, final MHOperationCallback.SimpleCallback callback) {
		// Progress is shown before the request, and both callback branches dismiss it.
		progressHandler.showProgress(R.string.group_info_updating_to_server);
		MHOperationCallback.SimpleCallback localCallback = new MHOperationCallback.SimpleCallback() {
			@Override
			public void onDone() {
				progressHandler.dismissProgress();
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onError(int errorCode) {
				progressHandler.postMessage(10004,addToList?R.string.group_info_add_to_list_failed:R.string.group_info_remove_from_list_failed);
				progressHandler.dismissProgress();
				// restore the switch without triggering the listener again
				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// The listener is detached while the switch goes back to its old state, so
						// the revert does not send a second request.
						addToListSwitch.setOnCheckedChangeListener(null);
						addToListSwitch.setChecked(!addToList);
						addToListSwitch.setOnCheckedChangeListener(addToListCheckListener);
					}
				});
				if (callback != null) {
					callback.onFailure(errorCode,null);
				}
			}
		};
		// addToList chooses between adding to and removing from the saved list, and both requests
		// share localCallback.
		if (addToList) {
			MHCore.getInstance().getGroupService().addToSavedList(group, localCallback);
		} else {
			MHCore.getInstance().getGroupService().removeFromSavedList(group, localCallback);
		}
	}

	/**
	 * Static, so it uses only the handler, group and contact passed in. On error it posts the
	 * remove-failed message but does not call callback.
	 */
	public static void removeMember(final ProgressHandler progressHandler, final MHIGroup group, final MHIContact contact, final SundryUtil.GenericCallback callback) {

		progressHandler.showProgress(R.string.group_info_updating_to_server);

		MHOperationCallback.SimpleCallback localCallback = new MHOperationCallback.SimpleCallback() {
			@Override
			public void onDone() {
				progressHandler.dismissProgress();
				if (callback != null) {
					callback.onResult(null);
				}
			}

			@Override
			public void onError(int errorCode) {
				progressHandler
						.postMessage(
								10004,
								R.string.group_info_remove_member_failed);
				progressHandler.dismissProgress();
			}
		};
		MHCore.getInstance().getGroupService().removeMember(group, contact, localCallback);
	}

	public static void alertToModifyMemberNickname(final Activity activity, final ProgressHandler progressHandler, final MHIGroup group, final MHIContact contact, final SundryUtil.GenericCallback callback) {
		// The dialog starts with the current nickname. Unchanged input does nothing; anything else
		// is saved through updateMemberAlias.
		final String nickname = group.getMemberNickname(contact);
		DialogUtil.showInputDialogAsync(activity,
				activity.getString(R.string.group_info_edit_nickname_title), null, nickname,
				new DialogUtil.InputDialogOKClickListener() {
					@Override
					public boolean onInputConfirmed(final AlertDialog dialog,
													final EditText editText, String newNickname) {
						if (!ObjectUtil.objectsEqual(newNickname, nickname)) {
							updateMemberAlias(activity, progressHandler, group, contact, newNickname, new SundryUtil.GenericCallback() {
								@Override
								public void onResult(Object arg0) {
									if (callback != null) {
										callback.onResult(arg0);
									}
								}
							});
						}
						// Returns true whether or not anything was saved.
						return true;
					}
				});
	}

	public static void alertToModifyMemberRemark(final Activity activity, final ProgressHandler progressHandler, final MHIGroup group, final MHIContact contact, final SundryUtil.GenericCallback callback) {
		final String remark = group.getMemberRemark(contact);
		// Realname groups get a different dialog title for the remark.
		DialogUtil.showInputDialogAsync(activity,
				!group.isRealnameGroup()? activity.getString(R.string.group_info_edit_remark_title) : "设置部门信息", null, remark,
				new DialogUtil.InputDialogOKClickListener() {
					@Override
					public boolean onInputConfirmed(final AlertDialog dialog,
													final EditText editText, String newRemark) {
						// Uses the same updateMemberAlias path as nicknames, but passes callback
						// through directly, so it receives the new remark string.
						if (!ObjectUtil.objectsEqual(newRemark, remark)) {
							updateMemberAlias(activity, progressHandler, group, contact, newRemark, callback);
						}
						return true;
					}
				});
	}

	/**
	 * Shared by nickname and remark edits, which are both stored with setMemberNote. Progress is
	 * shown before the call, success hands newAlias to callback, and both branches dismiss
	 * progress. Either kind of edit reports failure with the nickname-failed string.
	 */
	private static void updateMemberAlias(final Activity activity, final ProgressHandler progressHandler, final MHIGroup group, final MHIContact contact, final String newAlias, final SundryUtil.GenericCallback callback) {
		MHOperationCallback.SimpleCallback localCallback = new MHOperationCallback.SimpleCallback() {
			@Override
			public void onDone() {
				if (callback != null) {
					callback.onResult(newAlias);
				}
				progressHandler.dismissProgress();
			}

			@Override
			public void onError(int errorCode) {
				progressHandler.postMessage(
						10004,
						R.string.group_info_edit_nickname_failed);
				progressHandler.dismissProgress();
			}
		};
		progressHandler.showProgress(R.string.group_info_updating_to_server);
		MHCore.getInstance().getGroupService().setMemberNote(group, contact, newAlias, localCallback);
	}

}
