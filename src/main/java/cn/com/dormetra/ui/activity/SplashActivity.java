/*
 * Shows a splash screen, picks its image and app keys from the app variant and stored locale, then
 * starts the Linphone service and routes the user onward once the service is ready. onCreate sets
 * the window style and layout. It then loads the variant's locale and cached AppInfo on a new
 * thread, and switches to the main thread to set the image and write the keys into MHConstants and
 * OpenIMAdapter. Each onResume waits 300 ms on a new thread before starting the service. The
 * service's ready callback calls navigateAfterSplash, which opens the server selection, login or
 * main screen.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ObjectSerializableUtil;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import org.linphone.LinphoneUtils;

public class SplashActivity extends Activity {
    /**
     * Assigned in onCreate before the loader thread starts, so the main-thread runnables posted by
     * the load methods can use it.
     */
    private ImageView splashImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent flag is applied only from KitKat on, matching the API 19 target of
        // setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {     //使状态栏透明
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // The status bar tint is enabled and fully transparent; with the status bar
        // made translucent on KitKat and later, the layout extends beneath it.
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarAlpha(0.0f);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);
        splashImage = (ImageView) findViewById(R.id.imageView1);
        // Preferences and the serialized AppInfo are read off the main thread. A variant that is
        // neither sifa nor common education keeps the layout's default image and sets no app key
        // here.
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                if (MHAppRuntimeInfo.isSifa()) {//司法启动图显示
                    loadSifaSplash();
                }else if (MHAppRuntimeInfo.isCommonEducation()){
                    loadCommonEducationSplash();
                }
            }
        });
    }

    /**
     * Runs on the loader thread. If no "app_info" object was saved, nothing is posted: the image
     * and keys are left as they are.
     */
    private void loadSifaSplash(){
        final String locale = (String) MHAppPreference.getInstance().sifaForLocale.getValue();
        final AppInfo appInfo = (AppInfo) ObjectSerializableUtil.loadObject("app_info", AppInfo.class);
        MxLog.info2("sifaForLocale===" + locale+" appInfo="+appInfo);
        if (appInfo != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The literal is compared first, so a null or unknown locale matches no
                    // branch. The image then stays as the layout default, but the keys below are
                    // still applied.
                    if ("mrk".equals(locale)) {
                        splashImage.setImageResource(R.drawable.mrk_splash);
                    } else if ("kw".equals(locale)) {
                        splashImage.setImageResource(R.drawable.kw_splash);
                    } else if ("yn".equals(locale)) {
                        splashImage.setImageResource(R.drawable.yn_splash);
                    }
                    // Copies the cached AppInfo's app key and IM app ID into static fields of
                    // MHConstants and OpenIMAdapter, replacing any earlier values.
                    MHConstants.setVersion(appInfo.getAppKey());
                    OpenIMAdapter.appKey = appInfo.getImAppID();
                }
            });
        }
    }

    /**
     * Same flow as loadSifaSplash, except that a null locale also skips the update. A locale
     * outside the four cases still sets the keys but keeps the default image.
     */
    private void loadCommonEducationSplash(){
        final String locale = (String) MHAppPreference.getInstance().commonEducationForLocale.getValue();
        final AppInfo appInfo = (AppInfo) ObjectSerializableUtil.loadObject("app_info", AppInfo.class);
        MxLog.info2("commonEducationForLocale===" + locale+" appInfo="+appInfo);
        if (appInfo != null && locale != null){
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if ("jiangxi_province_education".equals(locale)){
                        splashImage.setImageResource(R.drawable.jiangxi_splash);
                    }else if ("sichuan_province_education".equals(locale)){
                        // Sichuan and Gansu share the generic splash drawable, while Jiangxi and
                        // Mingxin each have their own.
                        splashImage.setImageResource(R.drawable.splash);
                    }else if ("gansu_province_education".equals(locale)){
                        splashImage.setImageResource(R.drawable.splash);
                    }else if ("mingxin_province_education".equals(locale)){
                        splashImage.setImageResource(R.drawable.common_splash);
                    }
                    MHConstants.setVersion(appInfo.getAppKey());
                    OpenIMAdapter.appKey = appInfo.getImAppID();
                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking runs only in the public server environment. onPause checks the
        // same condition, so the resume and pause calls stay paired.
        if (MHServerHosts.isPublicEnv()) {
            MobclickAgent.onResume(this);
        }
        // The 300 ms wait runs on a worker thread, so it delays the service start without blocking
        // the UI. Because this runs on every resume, coming back to this activity starts the
        // service and the navigation again.
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.sleep(300);
                startLinphoneService();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MHServerHosts.isPublicEnv()) {
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Called only from the service-ready callback. It opens SelectServerActivity for sifa builds
     * that lack setup, and otherwise opens LoginActivity when logged out or MainActivity when
     * logged in.
     */
    private void navigateAfterSplash() {
        // 司法版本有个平台地区选择
        if (MHAppRuntimeInfo.isSifa()) {
            AppInfo appInfo = (AppInfo) ObjectSerializableUtil.loadObject("app_info", AppInfo.class);
            // A missing AppInfo or an empty selected region code sends the user to pick a server
            // region. On this path the splash is not finished, unlike the login and main paths.
            if (appInfo == null || TextUtils.isEmpty(MHAppPreference.getInstance().sifaForSelectCode.getValue())) {
                MxLog.debug("appInfo==" + appInfo,",code==", MHAppPreference.getInstance().sifaForSelectCode.getValue());
                WidgetUtil.showToast("选择服务地区");
                Intent intent = new Intent(this, SelectServerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        }
        MxLog.warn("finishSplash() MHCore.getInstance().getLoginService().isLoggedOut()=" + MHCore.getInstance().getLoginService().isLoggedOut());
        MxLog.warn("finishSplash() MHSDKPreference.getInstance().loginToken.getValue()=" + (String) MHSDKPreference.getInstance().loginToken.getValue());
        Intent intent = new Intent();
        // When logged out, the "step" extra is 0 if there is no last login user or no stored login
        // token, and 1 only when both exist. For example, a saved last user with a null token
        // gives step 0.
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            if (SharePreferenceUtil.getLastLoginUser((String) null, (Boolean) null) == null) {
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("step", 0);
                this.startActivity(intent);
            }
            else if (MHSDKPreference.getInstance().loginToken.getValue() == null) {
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("step", 0);
                this.startActivity(intent);
            }
            else {
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("step", 1);
                this.startActivity(intent);
            }
            this.finish();
        }
        else {
            intent.setClass(this, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * Navigation happens only through this callback, so the splash stays on screen until the
     * service reports that it is ready.
     */
    private void startLinphoneService() {
        LinphoneUtils.startServiceAndWaitUntilReady(new LinphoneUtils.ServiceReadyCallback() {
            @Override
            public void call() {
                MxLog.info2("start linphone service ok");
                navigateAfterSplash();
            }
        });
    }

    /**
     * 设置状态栏为透明
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean enable) {
        // Reads the window's layout params, changes only the translucent-status bit, and passes
        // the params back through setAttributes so the window applies the change.
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (enable) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            // Clearing ANDs with the complement, so the window's other flag bits are kept.
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(winParams);
    }
}
