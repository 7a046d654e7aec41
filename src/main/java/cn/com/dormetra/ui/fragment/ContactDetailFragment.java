/*
 * Shows one contact's details, found by the id in the fragment arguments, and lets the user act on
 * that contact. initViews reads the arguments, looks up the contact, finds the views, builds the
 * phone-number popup and then calls closeView, which fills every view from the contact.
 * setupListeners wires the row clicks. While the fragment is resumed, a contact watcher calls
 * closeView again on every event, so the screen follows changes to the contact. Favorite and
 * rename changes go through the MHCore contact service, and progressHandler shows progress until
 * each callback finishes.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AvatarImageActivity;
import cn.com.dormetra.ui.activity.BaseFragmentActivity;
import cn.com.dormetra.ui.activity.BoxAdminActivity;
import cn.com.dormetra.ui.activity.BoxUsersActivity;
import cn.com.dormetra.ui.activity.FeedbackActivity;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.RemoteManager;
import cn.com.dormetra.util.ViewUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHIDeviceInfo;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;

/**
 * The view fields are found once in initViews2. closeView can rewrite all of them from the contact
 * at any time, and it does nothing while contact is null.
 */
public class ContactDetailFragment extends BaseFragment {
    private View boxRemoteLayout;
    private View setNameLayout;
    private View boxSnLayout;

    /**
     * Both section rows are hidden for contacts that are not boxes.
     */
    private View section1Layout;
    private View section2Layout;

    /**
     * The popup asks the user to confirm a number before dialing. It is built once in initViews2
     * and shown by showTelephonePopup.
     */
    private PopupWindow telphonePopup;
    private View popupView;
    private RelativeLayout popupRelativeLayout;
    private TextView popupTelphoneText;
    private Button popupOkButton;
    private Button popupCancelButton;

    /**
     * showTelephonePopup sets this number and the OK button reads it, so the dial uses the number
     * that was on screen when the popup opened.
     */
    private String telephone;
    private MHIContact contact;
    private RoundImageView iconView;
    private TextView nameView1;
    private TextView nameView2;
    private TextView nameView3;
    private ImageView genderView;
    private TextView boxAdminView;
    private TextView boxUsersView;
    private TextView boxNameView;
    private TextView boxSnView;
    private TextView phoneView;
    private TextView emailView;
    private TextView areaView;
    private TextView signView;
    private CheckBox favoriteCheckBox;
    private ImageView naviCallView;
    private View phoneLayout;
    private View emailLayout;
    private View areaLayout;
    private View feedbackLayout;
    private View boxAdminLayout;
    private View boxUsersLayout;

    /**
     * closeView sets this from the contact's friendship on each refresh, and it is read only
     * inside closeView.
     */
    private boolean isFriend = false;
    /**
     * This comes from the "scaned_box" argument. It lets closeView offer remote control for a box
     * the user reached by scanning.
     */
    private boolean fromScannedBox = false;

    /**
     * initViews sets this. The favorite and rename callbacks use it to show and dismiss progress.
     */
    ProgressHandler progressHandler = null;

    /**
     * The keys "contactid" and "scaned_box" must match the ones initViews reads back, so a
     * fragment made without this factory has no arguments to read.
     */
    public static final ContactDetailFragment newInstance(long contactId,
                                                          boolean scanedBox) {
        ContactDetailFragment f = new ContactDetailFragment();
        Bundle b = new Bundle();
        b.putLong("contactid", contactId);
        b.putBoolean("scaned_box", scanedBox);
        f.setArguments(b);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_detail;
    }

    @Override
    public void initViews(View view) {
        Bundle args = getArguments();
        // getLong returns 0 when the key is absent, and that id is then looked up like any other.
        long contactId = args.getLong("contactid");
        fromScannedBox = args.getBoolean("scaned_box", false);

        // contact can be null if no contact has this id. closeView and onResume/onPause guard
        // against that, but the click handlers dereference it directly.
        contact = ContactUtil.contactById(contactId);

        // The views must be found before closeView, which runs at the end of initViews2, writes
        // into them.
        initViews2(view);

        // A BaseFragmentActivity host lends its own handler, so progress shows through that
        // activity. Any other host gets a new ProgressHandler built with a null second argument.
        if (getActivity() instanceof BaseFragmentActivity) {
            progressHandler = ((BaseFragmentActivity) getActivity())
                    .getHandler();
        } else {
            progressHandler = new ProgressHandler(getActivity(), null);
        }
    }

    /**
     * Finds every view and sets the avatar click. Then it builds the telephone popup and ends with
     * closeView, so the screen is filled as soon as the views exist.
     */
    private void initViews2(View rootView) {
        iconView = (RoundImageView) rootView.findViewById(R.id.contact_icon);
        nameView1 = (TextView) rootView.findViewById(R.id.contact_name_1);
        nameView2 = (TextView) rootView.findViewById(R.id.contact_name_2);
        nameView3 = (TextView) rootView.findViewById(R.id.contact_name_3);
        genderView = (ImageView) rootView.findViewById(R.id.iv_gender);
        boxAdminView = (TextView) rootView.findViewById(R.id.tv_box_admin);
        boxUsersView = (TextView) rootView.findViewById(R.id.tv_box_users);
        boxNameView = (TextView) rootView.findViewById(R.id.tv_box_name);
        boxSnView = (TextView) rootView.findViewById(R.id.tv_box_sn);
        phoneView = (TextView) rootView.findViewById(R.id.tv_detail_phone);
        emailView = (TextView) rootView.findViewById(R.id.tv_detail_email);
        areaView = (TextView) rootView.findViewById(R.id.tv_detail_area);
        signView = (TextView) rootView.findViewById(R.id.tv_detail_sign);

        favoriteCheckBox = (CheckBox) rootView.findViewById(R.id.cb_favorite);
        naviCallView = (ImageView) rootView.findViewById(R.id.iv_navite_call);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),
                        AvatarImageActivity.class);
                // The avatar screen gets only the contact id, under the key "contact".
                intent.putExtra("contact", contact.getId());
                startActivity(intent);
            }
        });

        phoneLayout = rootView.findViewById(R.id.layout_phone);
        emailLayout = rootView.findViewById(R.id.layout_email);
        areaLayout = rootView.findViewById(R.id.layout_area);
        feedbackLayout = rootView.findViewById(R.id.layout_feedback);
        boxAdminLayout = rootView.findViewById(R.id.layout_box_admin);
        boxUsersLayout = rootView.findViewById(R.id.layout_box_users);
        boxRemoteLayout = rootView.findViewById(R.id.layout_box_remote);
        setNameLayout = rootView.findViewById(R.id.layout_box_set_name);
        boxSnLayout = rootView.findViewById(R.id.layout_box_sn);
        section1Layout = rootView.findViewById(R.id.layout_box_section1);
        section2Layout = rootView.findViewById(R.id.layout_box_section2);

        // 电话
        popupView = getActivity().getLayoutInflater().inflate(
                R.layout.activity_contact_telphone_popupwindow, null);
        popupTelphoneText = (TextView) popupView
                .findViewById(R.id.popupwindow_telphone_TextView);
        popupRelativeLayout = (RelativeLayout) popupView
                .findViewById(R.id.popupwindow_telphone_RelativeLayout);
        popupOkButton = (Button) popupView.findViewById(R.id.popupwindow_ok_Button);
        popupCancelButton = (Button) popupView.findViewById(R.id.popupwindow_cancle_Button);

        telphonePopup = new PopupWindow(getActivity());
        // A MATCH_PARENT width and height make the popup cover the whole window, so the layout's
        // own content has to place the buttons.
        telphonePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        telphonePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Together with setOutsideTouchable and setFocusable, a non-null background lets the popup
        // close on an outside touch or the back key, which older Android versions require.
        telphonePopup.setBackgroundDrawable(new BitmapDrawable());
        telphonePopup.setFocusable(true);
        telphonePopup.setOutsideTouchable(true);
        telphonePopup.setContentView(popupView);

        // Later refreshes come from contactWatcher once onResume has registered it.
        closeView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with the removal in onPause, so contact events refresh the views
        // only while the fragment is in the foreground.
        if (contact != null) {
            contact.addWatcher(contactWatcher);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (contact != null) {
            contact.removeWatcher(contactWatcher);
        }
    }

    /**
     * Whatever the event, it re-reads the whole contact through closeView rather than applying the
     * single change, and it returns true every time.
     */
    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {

        @Override
        public boolean interceptEvent(
                MHIContact contact, WatchEvent watchEvent) {
            closeView();

            return true;
        }
    };

    /**
     * The method name aside, it rebuilds the whole screen from the contact: avatar, names, gender,
     * box or person rows, favorite state, call icon and the remote-control row.
     */
    public void closeView() {
        if (contact != null) {
            ContactPhotoHelper.getInstance(contact).showPhotoWithOptions(true,
                    iconView, null, false);

            String displayName = ContactUtil.contactDisplayName(contact);
            String remarkName = contact.getRemarkName();
            String name = contact.getNickname();
            String phone = ContactUtil.contactPhoneNumber(contact, true);
            String sign = contact.getSign();
            String email = contact.getEmail();
            String area = contact.getArea();
            isFriend = contact.getFriendship() == MHIContact.MHFriendship.FRIEND;

            // The nickname is always added. The display name and then the remark are each inserted
            // at the front when not empty, giving the order remark, display name, nickname. With
            // remark "A", display name "B" and nickname "C", the three views show "A", "姓名：B" and
            // "昵称：C". With only a nickname, it appears alone and the other two views are gone.
            ArrayList<Pair<String, String>> nameHierarchy = new ArrayList<Pair<String, String>>();
            nameHierarchy.add(new Pair<>(name, "昵称："));
            if (displayName.length() > 0) {
                nameHierarchy.add(0, new Pair<>(displayName, "姓名："));
            }
            if (remarkName.length() > 0) {
                nameHierarchy.add(0, new Pair<>(remarkName, "备注："));
            }

            // The top entry is shown without its label, and the lower entries carry theirs.
            nameView1.setText(nameHierarchy.get(0).first);
            nameView2.setVisibility(View.GONE);
            nameView3.setVisibility(View.GONE);

            if (nameHierarchy.size() > 1) {
                nameView2.setText(
                        nameHierarchy.get(1).second + nameHierarchy.get(1).first);
                nameView2.setVisibility(View.VISIBLE);

                if (nameHierarchy.size() > 2) {
                    nameView3.setText(nameHierarchy.get(2).second + nameHierarchy.get(2).first);
                    nameView3.setVisibility(View.VISIBLE);
                }
            }

            // 设置性别
            if (contact.isMale()) {
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.contact_male);
            } else if (contact.isFemale()) {
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.contact_female);
            } else {
                genderView.setVisibility(View.INVISIBLE);
            }

            // 用户，盒子
            if (contact.isBox()) {
                ViewUtil.hide(phoneLayout);
                ViewUtil.hide(emailLayout);

                MHIDeviceInfo deviceInfo = contact.getDeviceInfo();
                if (deviceInfo != null) {
                    boxAdminView.setText(deviceInfo.getAdminName());
                    boxUsersView.setText(deviceInfo.getUserNames());
                    boxNameView.setText(contact.getNickname());
                    boxSnView.setText(deviceInfo.getSn());
                }
            } else {
                // closeView has no branch that shows these sections again, so they stay hidden for
                // this contact.
                ViewUtil.hide(section1Layout);
                ViewUtil.hide(section2Layout);
            }

            // The area and remote rows are hidden on every refresh. The remote row is shown again
            // below only when the box conditions hold. The texts are still set even when their
            // rows are hidden.
            ViewUtil.hide(areaLayout);
            ViewUtil.hide(boxRemoteLayout);
            phoneView.setText(phone);
            signView.setText(sign);
            emailView.setText(email);
            areaView.setText(area);

            if (isFriend) {
                if (!contact.isBox()) {
                    emailView.setText(email);
                    areaView.setText(area);
                }

            }

            // The listener is detached while the state is copied from contact.isFavorite(), so a
            // refresh does not look like a user tick and send setFavorite to the server.
            if (contact != null && contact.isFriendOf(true)) {
                favoriteCheckBox.setVisibility(View.VISIBLE);
                favoriteCheckBox.setOnCheckedChangeListener(null);
                favoriteCheckBox.setChecked(contact.isFavorite());
                favoriteCheckBox.setOnCheckedChangeListener(favoriteListener);
            } else {
                favoriteCheckBox.setVisibility(View.INVISIBLE);
            }

            // 改名，修改SN
            setNameLayout
                    .setVisibility(contact.isSelfAdminOrMemberOfBox(true, true) ? View.VISIBLE
                            : View.GONE);

            boxSnLayout
                    .setVisibility(contact.isSelfAdminOrMemberOfBox(true, true) ? View.VISIBLE
                            : View.GONE);

            // A null or empty phone number hides the call icon, keeping its space, so there is
            // nothing to dial from.
            if(phone != null && phone.length() >0){
                naviCallView.setVisibility(View.VISIBLE);
            } else {
                naviCallView.setVisibility(View.INVISIBLE);
            }

            // 远控
            if (contact.isBox()) {
                // The remote row is offered for a box when it was opened from a scan or when the
                // isSelfAdminOrMemberOfBox(false, true) check passes.
                if (fromScannedBox
                        || contact.isSelfAdminOrMemberOfBox(false, true)) {

                    // A box reached only by scanning, and not used by the current user, is saved to
                    // RemoteManager keyed by its id. A box the current user uses is not saved
                    // again.
                    if (!contact.isSelfAdminOrMemberOfBox(false, true)) {
                        RemoteBeen been = new RemoteBeen(
                                String.valueOf(contact.getId()));
                        been.setName(contact.getSortKey());

                        RemoteManager.getInstance().saveRemote(been);
                    }

                    ViewUtil.show(boxRemoteLayout);
                }
            }
        }
    }

    /**
     * Ticking the box first goes through CallUtil.checkFriendship with a prompt to send a friend
     * request, while unticking skips that check. Then the new state is sent through setFavorite,
     * with progress shown until the callback ends.
     */
    public CompoundButton.OnCheckedChangeListener favoriteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     final boolean isChecked) {
            if (isChecked
                    && !CallUtil.checkFriendship(getActivity(), contact,
                    "您还不是TA的好友，无法设置关注。是否现在发送好友验证？")) {
                // closeView re-reads the contact and sets the checkbox back from
                // contact.isFavorite() with the listener detached. This undoes the user's tick
                // without another server call when ensureFriend refuses.
                closeView();
                return;
            }

            progressHandler
                    .showProgress(R.string.contact_detail_updating_to_server);

            MHCore.getInstance().getContactService().setFavorite(contact, isChecked,
                    new MHOperationCallback.SimpleCallback() {

                        @Override
                        protected void onDone() {
                            progressHandler.dismissProgress();
                        }

                        @Override
                        protected void onError(int errCode) {
                            // When unfavoriting, error 404 only closes the progress, with no
                            // failure message. Any other error, or any error while favoriting,
                            // shows contact_detail_update_failed.
                            if (isChecked == false && errCode == 404) {
                                progressHandler.dismissProgress();
                            } else {
                                progressHandler
                                        .dismissProgress(R.string.contact_detail_update_failed);
                            }
                        }
                    });
        }
    };

    /**
     * Every click handler here reads contact directly when it fires.
     */
    @Override
    public void setupListeners(Activity activity, View rootView) {
        favoriteCheckBox.setOnCheckedChangeListener(favoriteListener);

        boxAdminLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BoxAdminActivity.class);

                MHIDeviceInfo deviceInfo = contact.getDeviceInfo();
                if (deviceInfo != null) {
                    // The admin id is added only when device info exists, so BoxAdminActivity may
                    // receive "box_id" alone.
                    intent.putExtra("contact_id", deviceInfo.getAdminId());
                }
                intent.putExtra("box_id", contact.getId());


                startActivity(intent);
            }
        });

        boxUsersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BoxUsersActivity.class);
                intent.putExtra("box_id", contact.getId());
                // This flag comes from the host activity's intent, not from this fragment's
                // "scaned_box" argument.
                intent.putExtra("scaned_box",
                        getActivity().getIntent().getBooleanExtra("scaned_box", false));
                startActivity(intent);
            }
        });

        boxRemoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MxRemoteActivity.class);
                // The remote screen always receives false for "scaned_box", together with the
                // contact's id.
                intent.putExtra("scaned_box", false);
                intent.putExtra("contact_id", contact.getId());
                startActivity(intent);
            }
        });


        setNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();

            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), FeedbackActivity.class);
                // The feedback screen reads the id under the key "boxid", which differs from the
                // "box_id" the box screens use.
                it.putExtra("boxid", contact.getId());
                startActivity(it);
            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTelephonePopup();
            }
        });

        // Resets the window alpha that showTelephonePopup dims to 0.7. It runs on every dismissal:
        // OK, cancel, an outside touch or back.
        telphonePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);

            }
        });

        popupOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
                startActivity(intent);

                // Dismissing fires the dismiss listener, which restores the window alpha behind
                // the dialer.
                telphonePopup.dismiss();
            }
        });

        popupCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                telphonePopup.dismiss();
            }
        });
    }

    /**
     * The dialog cannot be closed by back or an outside touch, only by its buttons. The field is
     * one line, limited to 16 characters and filled with the current nickname.
     */
    void showRenameDialog() {
        final String oldName = contact.getNickname();
        final EditText nameEdit = new EditText(getActivity());
        nameEdit.setSingleLine();
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                16)});
        nameEdit.setText(oldName);

        new AlertDialog.Builder(getActivity())
                .setTitle("设置名称")
                .setView(nameEdit)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The entry is trimmed before it is compared, so with old name
                                // "Box", an entry of " Box " becomes "Box" and sends nothing. An
                                // all-blank entry trims to "" and is sent whenever the old name
                                // differs from it.
                                String newName = nameEdit
                                        .getText()
                                        .toString()
                                        .trim();

                                if (!ObjectUtil.objectsEqual(newName, oldName)) {
                                    progressHandler.showProgress("设置中...");
                                    // A successful rename only closes the progress here. The new
                                    // name reaches the screen when a contact event makes the
                                    // watcher call closeView.
                                    MHCore.getInstance().getContactService().setName(contact, newName,
                                            new MHOperationCallback.SimpleCallback() {
                                                @Override
                                                protected void onDone() {
                                                    progressHandler.dismissProgress();
                                                }

                                                @Override
                                                protected void onError(int errCode) {
                                                    progressHandler.dismissProgress("设置名称失败，请重试");
                                                }
                                            });
                                }
                            }
                        }).show();
    }

    /**
     * The number is read again each time rather than taken from the one shown in phoneView. When
     * it is null or empty, the method does nothing: no dimming and no popup.
     */
    void showTelephonePopup() {
        telephone = ContactUtil.contactPhoneNumber(contact, true);
        if (telephone != null && telephone.length() != 0) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            // Dims the activity window behind the popup. The dismiss listener sets the alpha back
            // to 1.
            params.alpha = 0.7f;
            getActivity().getWindow().setAttributes(params);

            popupTelphoneText.setText(telephone);
            telphonePopup.showAtLocation(popupTelphoneText, Gravity.BOTTOM, 0, 0);
        }
    }
}
