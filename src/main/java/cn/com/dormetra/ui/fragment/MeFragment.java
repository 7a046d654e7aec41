/*
 * "Me" tab that shows the current contact's nickname and avatar, an upgrade badge and rows that
 * open other screens. setupListeners registers contactWatcher on the current contact so that
 * nickname changes reach nameView, and onDestroy removes it from whichever contact is current at
 * that time. Each onResume redraws the photo and name and resets the badge from
 * PhoneCallApplication.newVersion. A badge radius of 6 marks a pending version and a radius of 0
 * hides it.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.UpgradeCheck;
import cn.com.dormetra.ui.activity.AboutActivity;
import cn.com.dormetra.ui.activity.FeedbackActivity;
import cn.com.dormetra.ui.activity.HistoryRecordActivity;
import cn.com.dormetra.ui.activity.MyDevicesActivity;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.activity.SettingActivity;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;

/**
 * 我
 */
public class MeFragment extends BaseFragment {

    //显示昵称
    TextView nameView;

    //更新气泡
    RoundImageView upgradeBadge;

    //显示头像
    RoundImageView avatarView;

    //历史记录
    LinearLayout historyLayout;

    //我的反馈
    LinearLayout feedbackLayout;

    /**
     * Only nickname changes are handled; every other event keeps the simple watcher's default
     * behaviour.
     */
    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {

        @Override
        public void onNicknameChanged(MHIContact contact, MHWatch4Contact.NICKNAME nickname) {
            nameView.setText(contact.getNickname());
        }

    };

    //获取布局
    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    //控件初始化
    @Override
    public void initViews(View view) {
        nameView = (TextView) view.findViewById(R.id.tv_name);
        upgradeBadge = (RoundImageView) view.findViewById(R.id.iv_upgrade);
        MHIContact contact = ContactUtil.currentContact();
        // There may be no current contact, in which case the name view keeps its layout text.
        if (null != contact){
            nameView.setText(contact.getNickname());
        }
        avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
        historyLayout = (LinearLayout) view.findViewById(R.id.layout_my_hostory_record);
        // The history row is made visible only when isSifa returns true; otherwise it keeps the
        // visibility set in the layout.
        if (MHAppRuntimeInfo.isSifa()) {
            historyLayout.setVisibility(View.VISIBLE);
        }
        feedbackLayout = (LinearLayout) view.findViewById(R.id.layout_continue_feedback_section);

    }

    //设置监听器
    @Override
    public void setupListeners(Activity activity,View view) {
        view.findViewById(R.id.layout_avatar).setOnClickListener(myInfoClickListener);
        view.findViewById(R.id.layout_about).setOnClickListener(aboutClickListener);
        view.findViewById(R.id.layout_upgrade).setOnClickListener(upgradeClickListener);
        view.findViewById(R.id.layout_setting).setOnClickListener(settingClickListener);
        view.findViewById(R.id.layout_feedback).setOnClickListener(feedbackClickListener);
        // The devices row gets a click listener only when the preference value is true; otherwise
        // tapping it does nothing.
        if ((Boolean) MHAppPreference.getInstance().myDevicesTap.getValue()){
            view.findViewById(R.id.layout_my_devices).setOnClickListener(devicesClickListener);
        }

        // The history listener is attached even when the row stays hidden.
        view.findViewById(R.id.layout_my_hostory_record).setOnClickListener(historyClickListener);
        MHIContact contact = ContactUtil.currentContact();
        if(null != contact){
            // This registration is paired with the removal in onDestroy.
            contact.addWatcher(contactWatcher);
        }
    }

    //恢复
    @Override
    public void onResume() {
        super.onResume();
        // Same rule as updateBadge: radius 6 when a new version is recorded, 0 when newVersion is
        // null.
        upgradeBadge.setBadgeRadius(PhoneCallApplication.newVersion == null ? 0.0F : 6.0F);
        MHIContact contact = ContactUtil.currentContact();
        if (null != contact){
            // Photo and name are reloaded on every resume, so edits made in MyInfoActivity show
            // when the user returns.
            ContactPhotoHelper.getInstance(contact).showPhoto(true,avatarView);
            nameView.setText(contact.getNickname());
        }
    }

    //销毁
    @Override
    public void onDestroy() {
        MHIContact contact = ContactUtil.currentContact();
        if(null != contact){
            contact.removeWatcher(contactWatcher);
        }
        super.onDestroy();
    }

    //点击我的信息
    View.OnClickListener myInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyInfoActivity.class);
            startActivity(intent);
        }
    };

    //点击关于
    View.OnClickListener aboutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        }

    };

    //点击更新
    View.OnClickListener upgradeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only one check runs at a time; a second tap during a check shows a toast instead of
            // starting another.
            if (UpgradeCheck.isChecking()) {
                WidgetUtil.showToast("上次检测尚未完成，请稍等");
            } else {
                UpgradeCheck.start(getActivity(), true);
            }
        }
    };

    //点击设置
    View.OnClickListener settingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);

        }
    };

    //点击反馈
    View.OnClickListener feedbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        }
    };

    //点击我的设备
    View.OnClickListener devicesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyDevicesActivity.class);
            startActivity(intent);
        }
    };

    //点击历史记录
    View.OnClickListener historyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), HistoryRecordActivity.class);
            startActivity(intent);
        }
    };

    //设置是否可更新，version为空时不可更新
    public void updateBadge(String version){
        // The guard covers calls made before initViews has found the badge view.
        if(upgradeBadge != null){
            upgradeBadge.setBadgeRadius(version == null ? 0.0F : 6.0F);
        }
    }

}
