/*
 * Shows the first login screen, brands it from a stored AppInfo, and sends the user either to
 * server selection or on to LoginActivity.goStep1(false). initViews must run before
 * setupListeners, because the listeners use the locate layout and province button that initViews
 * looks up. For the Sifa or common-education runtime, initViews picks a splash image from a saved
 * locale tag, and pushes the stored app key into MHConstants and the IM app id into OpenIMAdapter.
 * Two hidden views record tap times. Eight taps within two seconds open a dialog to switch the
 * server environment or the upgrade route, and the shared dialogShowing flag keeps a second dialog
 * from opening while one is up.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.ui.layout.InputServerAddressDialog;
import cn.com.dormetra.ui.layout.LocationView;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ObjectSerializableUtil;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;

public class LoginStep0Fragment extends BaseFragment
{
    private View rootView;
    private ImageView splashImage;
    private LocationView locateLayout;
    private Button selectProvinceBtn;
    /**
     * Installed only in the Sifa runtime. It opens server selection with request code 1111, the
     * same code the login button uses in that runtime, so the activity gets the same code from
     * either entry.
     */
    private LocationView.OnClickLocateLayoutListener locateListener = new LocationView.OnClickLocateLayoutListener()
    {
        @Override
        public void onClickLocate(String unit)
        {
            // getActivity() is null while the fragment is detached, so the launch is skipped
            // rather than crashing.
            LoginActivity acty = (LoginActivity)getActivity();
            if (acty != null)
            {
                Intent i = new Intent(acty, SelectServerActivity.class);
                acty.startActivityForResult(i, 1111);
            }
        }
    };

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_first;
    }

    @Override
    public void initViews(View rootView)
    {
        this.rootView = rootView;

        // These views are cached in fields because the branding methods and setupListeners read
        // them later.
        locateLayout = (LocationView) this.rootView.findViewById(R.id.locate_layout);
        selectProvinceBtn = (Button)this.rootView.findViewById(R.id.select_province_btn);
        splashImage = (ImageView)this.rootView.findViewById(R.id.imageView1);

        // Only one branch runs. When neither runtime flag holds, the layout's default splash stays
        // and no app key or IM id is set here.
        if(MHAppRuntimeInfo.isSifa()){
            closeView();
        }else if(MHAppRuntimeInfo.isCommonEducation()){
            applyEducationInfo();
        }
    }

    /**
     * Despite its name, this hides nothing; it applies Sifa branding. With no AppInfo serialized
     * under "app_info", nothing changes. One of three known locale tags picks a splash drawable.
     * Any other tag, including null (equals on a literal returns false for null), keeps the
     * current image but still applies the key and IM id.
     */
    public void closeView(){
        String sifaForLocale = MHAppPreference.getInstance().sifaForLocale.getValue();
        AppInfo appInfo = ObjectSerializableUtil.loadObject("app_info",AppInfo.class);
        MxLog.debug("sifaForLocale==="+sifaForLocale+" appInfo="+appInfo+" mrootView="+rootView);
        if(appInfo != null){
            if("mrk".equals(sifaForLocale)){
                //登陆界面更换
                if(splashImage!=null){
                    splashImage.setImageResource(R.drawable.mrk_splash);
                }

            }else if("kw".equals(sifaForLocale)){
                if(splashImage!=null){
                    splashImage.setImageResource(R.drawable.kw_splash);
                }

            }else if("yn".equals(sifaForLocale)){
                if(splashImage!=null){
                    splashImage.setImageResource(R.drawable.yn_splash);
                }
            }
            // Set whenever AppInfo exists, whatever the locale tag was.
            MHConstants.setVersion(appInfo.getAppKey());
            OpenIMAdapter.appKey = appInfo.getImAppID();
        }
    }

    /**
     * Needs both AppInfo and a non-null locale tag. The image and button text change only when
     * both views exist. The sichuan and gansu tags share the generic splash. An unknown tag keeps
     * the image, but the button still shows the AppInfo province.
     */
    public void applyEducationInfo(){
        String commonEducationForLocale = MHAppPreference.getInstance().commonEducationForLocale.getValue();
        AppInfo appInfo = ObjectSerializableUtil.loadObject("app_info",AppInfo.class);
        MxLog.debug("commonEducationForLocale==="+ commonEducationForLocale+" appInfo="+appInfo+" mrootView="+rootView);
        if(appInfo != null && commonEducationForLocale != null){
            if(splashImage != null && selectProvinceBtn != null){
                if("jiangxi_province_education".equals(commonEducationForLocale)){
                    splashImage.setImageResource(R.drawable.jiangxi_splash);
                }else if("sichuan_province_education".equals(commonEducationForLocale)){
                    splashImage.setImageResource(R.drawable.splash);
                }else if("gansu_province_education".equals(commonEducationForLocale)){
                    splashImage.setImageResource(R.drawable.splash);
                }else if("mingxin_province_education".equals(commonEducationForLocale)){
                    splashImage.setImageResource(R.drawable.common_splash);
                }
                selectProvinceBtn.setText(appInfo.getProvince());
            }
            // Runs even when the views were missing, so the key and IM id never depend on the
            // layout.
            MHConstants.setVersion(appInfo.getAppKey());
            OpenIMAdapter.appKey = appInfo.getImAppID();
        }
    }

    @Override
    public void setupListeners(Activity activity, View rootView)
    {
        Button loginButton = (Button) rootView.findViewById(R.id.button_log_in);
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginActivity acty = (LoginActivity)getActivity();
                // AppInfo is reloaded on every click, so a selection made after the screen opened
                // is seen here.
                AppInfo appInfo = ObjectSerializableUtil.loadObject("app_info",AppInfo.class);
                if (MHAppRuntimeInfo.isSifa()){
                    // Sifa needs AppInfo plus a non-empty select code and locale. If any is
                    // missing, server selection opens with code 1111 and login stops.
                    if(appInfo == null || TextUtils.isEmpty(MHAppPreference.getInstance().sifaForSelectCode.getValue()) || TextUtils.isEmpty(MHAppPreference.getInstance().sifaForLocale.getValue())){
                        if (acty != null){
                            Intent i = new Intent(acty, SelectServerActivity.class);
                            acty.startActivityForResult(i, 1111);
                        }
                        return;
                    }
                }else if(MHAppRuntimeInfo.isCommonEducation()){
                    // Common education needs only AppInfo, and uses request code 1112 instead.
                    if(appInfo == null){
                        if(acty != null){
                            Intent i = new Intent(acty,SelectServerActivity.class);
                            acty.startActivityForResult(i, 1112);
                        }
                        return;
                    }
                }
                // Reached in any other runtime without checks, or once the runtime's selection is
                // complete.
                acty.goStep1(false);
            }
        });

        // Only the control for the current runtime is made visible and wired. The other keeps the
        // visibility set in the layout.
        if (MHAppRuntimeInfo.isSifa()){
            locateLayout.setVisibility(View.VISIBLE);
            locateLayout.setOnClickLocateLayoutListener(locateListener);
        }else if(MHAppRuntimeInfo.isCommonEducation()){
            selectProvinceBtn.setVisibility(View.VISIBLE);
            selectProvinceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity acty = (LoginActivity)getActivity();
                    if (acty != null) {
                        Intent i = new Intent(acty, SelectServerActivity.class);
                        acty.startActivityForResult(i, 1112);
                    }
                }
            });
        }

        // These invisible tap targets are the only entry points to the two hidden dialogs.
        rootView.findViewById(R.id.view_hidden_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleLeftTap();
            }
        });

        rootView.findViewById(R.id.view_hidden_right).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleRightTap();
            }
        });
    }

    public LocationView getLocateLayout(){
        return locateLayout;
    }

    /**
     * Every tap appends its time. A handler only ever reads the eighth-newest entry and compares
     * it with the current time.
     */
    private ArrayList<Long> leftTapTimes = new ArrayList<>();
    private ArrayList<Long> rightTapTimes = new ArrayList<>();

    // 2秒内连续点击8次时弹出切换环境对话框
    private void handleLeftTap()
    {
        // Example: taps at 0, 250, …, 1750 ms. On the eighth tap, first is 0 and newest is about
        // 1750, which is under 2000, so the dialog opens. If the oldest of the last eight was 2100
        // ms ago, nothing happens, and the next tap checks a window shifted by one.
        leftTapTimes.add(System.currentTimeMillis());
        int count = leftTapTimes.size();
        if(count >= 8) {
            // The dialog is not cancelable, so it closes only through a button, and every button
            // resets this flag. That keeps the flag in step with what is on screen.
            if(!dialogShowing) {
                long first = leftTapTimes.get(count - 8);
                long newest = System.currentTimeMillis();
                if(newest - first < 2000) {
                    // The current and the other environment come from MHServerHosts. The dialog
                    // shows the current one's display name, and the neutral button offers the
                    // other.
                    String currEnv = MHServerHosts.getCurrentEnv();
                    String otherEnv = MHServerHosts.getOtherEnv();
                    String currName = MHServerHosts.displayNameOf(currEnv);
                    new AlertDialog.Builder(getActivity())
                            .setTitle("切换环境")
                            .setMessage(String.format("当前为%s环境，您想切换为其他环境吗？", currName))
                            .setCancelable(false)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogShowing = false;
                                }
                            })
                            .setNeutralButton("切为" + MHServerHosts.displayNameOf(otherEnv) + "环境", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogShowing = false;
                                    // The switch is applied in memory and also persisted through
                                    // SharePreferenceUtil.
                                    MHServerHosts.setCurrentEnv(otherEnv);
                                    SharePreferenceUtil.setServerHostType(otherEnv);
                                }
                            })
                            .setPositiveButton("手动设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogShowing = false;
                                    // The positive button leaves the environment untouched and
                                    // opens free-form address entry instead.
                                    new InputServerAddressDialog(getActivity()).show();
                                }
                            })
                            .show();
                    // Set after show(), while the three button handlers clear it.
                    dialogShowing = true;
                }
            }
        }
    }

    // 2秒内连续点击8次时弹出切换升级路线对话框
    private void handleRightTap()
    {
        // Uses the same eight-taps-in-two-seconds window as the left target, but with its own
        // timestamp list.
        rightTapTimes.add(System.currentTimeMillis());
        int count = rightTapTimes.size();
        if(count >= 8) {
            if(!dialogShowing) {
                long first = rightTapTimes.get(count - 8);
                long newest = System.currentTimeMillis();
                if(newest - first < 2000) {
                    // Reads the internal-upgrade preference and builds labels for the current and
                    // the opposite route.
                    boolean internalUpgrade = MHAppPreference.getInstance().internalUpgrade.getValue();
                    final String currEnv = internalUpgrade ? "【内部】" : "【发布】";
                    final String otherEnv = internalUpgrade ? "【发布】" : "【内部】";
                    new AlertDialog.Builder(getActivity())
                            .setTitle("切换升级路线")
                            .setMessage(String.format("当前为%s版本升级路线，您想切换为%s版本升级路线吗？", currEnv, otherEnv))
                            .setCancelable(false)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogShowing = false;
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogShowing = false;
                                    // OK flips the stored flag, and cancel leaves it as it was.
                                    MHAppPreference.getInstance().internalUpgrade.setValue(!internalUpgrade);
                                }
                            })
                            .show();
                    dialogShowing = true;
                }
            }
        }
    }

    /**
     * Shared by both tap handlers, so an open dialog from one side also blocks the other gesture.
     */
    boolean dialogShowing = false;


    /**
     * Calls release on the locate layout when it was found, once the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(locateLayout != null){
            locateLayout.release();
        }
    }
}
