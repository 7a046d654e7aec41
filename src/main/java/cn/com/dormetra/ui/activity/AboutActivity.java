/*
 * Shows the About screen: app version, server host, SDK version and branding chosen by variant and
 * runtime mode, plus hidden tap gestures for maintainers. initLayout binds the views, applies the
 * branding and calls refreshInfo, which rebuilds the text from stored flags; setListener then
 * wires the taps. Repeated logo taps toggle the internal-version flag, which unlocks the
 * version-tap log viewer and the SDK log switch. Eight fast taps on a hidden view offer to switch
 * the upgrade line. Every toggle calls refreshInfo so the displayed text follows the new flags.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.APKUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ObjectSerializableUtil;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.TvAppMixUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.linphone.Config;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;

/**
 * 关于界面
 * <p/>
 * 查看关于信息
 */
public class AboutActivity extends BaseActivity {
  private ImageView logoView;
  private TextView versionText;
  private TextView hostText;
  private TextView sdkVersionText;
  private Button sdkLogButton;
  private WebView logWebView;
  private TextView descriptionText;
  private TextView copyrightText;
  private TextView  appNameText;

  @Override public int getResID() {
    return R.layout.activity_about;
  }

  /**
   * Counts logo taps for the lifetime of this activity instance; see navigateUp.
   */
  private int logoClickCount = 0;

  private int versionClickCount = 0;

  private ArrayList<Long> unusedClickTimes = new ArrayList<>();
  /**
   * Timestamps of taps on the hidden right-hand view, appended on each tap and read by
   * onHiddenRightClick.
   */
  private ArrayList<Long> hiddenClickTimes = new ArrayList<>();

  @Override public void initLayout() {
    super.initLayout();
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setTitle("关于");
    }
    logoView = (ImageView) findViewById(R.id.iv_logo);
    versionText = (TextView) findViewById(R.id.tv_version);
    hostText = (TextView) findViewById(R.id.tv_host);
    sdkVersionText = (TextView) findViewById(R.id.tv_sdk_version);
    sdkLogButton = (Button) findViewById(R.id.open_sdklog_btn);
    logWebView = (WebView) findViewById(R.id.wv_log_content);
    logWebView.getSettings().setDefaultTextEncodingName("utf-8");
    descriptionText = (TextView) findViewById(R.id.tv_description);
    copyrightText=(TextView)findViewById(R.id.copyright_notice);
    appNameText=(TextView)findViewById(R.id.tv_name);
    if(MHConstants.getVariantType() == MHConstants.VariantType.donghu){
      descriptionText.setVisibility(View.GONE);
    }
     if(MHAppRuntimeInfo.isSifa()){
      logoView.setImageResource(R.drawable.fragment_justice_logo);
    }else if (MHAppRuntimeInfo.isCommonEducation()){
       if("jiangxi_province_education".equals(MHAppPreference.getInstance().commonEducationForLocale.getValue())) {
         logoView.setImageResource(R.drawable.jiangxi_about_logo);
       }
      // In common-education mode a missing saved app_info returns early, so refreshInfo is not
      // called on that path and the version, host and SDK fields keep their layout defaults.
      AppInfo info = ObjectSerializableUtil.loadObject("app_info",AppInfo.class);
      if(info==null){
        return;
      }
      copyrightText.setText(info.getCopyRight());
      appNameText.setText( info.getAppName());
    }else if(MHAppRuntimeInfo.isCommonDangjian()){
      logoView.setImageResource(R.drawable.dangjian_about);
    }
    refreshInfo();
  }

  @Override protected void onResume() {
    // Re-reads SDK_LOG on each resume so the button label matches the preference even if it
    // changed elsewhere.
    super.onResume();
    String btnName = ((Boolean) MHLinphonePreference.getInstance().SDK_LOG.getValue())
            ? "关闭sdk详细日志" : "打开sdk详细日志";
    sdkLogButton.setText(btnName);
  }

  @Override public void setListener(Activity activity) {
    super.setListener(activity);
    logoView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        navigateUp();
      }
    });
    versionText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onVersionClick();
      }
    });
    sdkLogButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onSdkLogClick();
      }
    });
    findViewById(R.id.view_hidden_right).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onHiddenRightClick();
      }


    });
  }

  protected void navigateUp() {
    // Every fifth tap flips the internal-version flag, so taps 5, 10 and 15 each toggle it and
    // refresh the text. Tap 15 alone also copies the database file from the app's database path to
    // the files directory under the same name.
    logoClickCount++;
    if (logoClickCount % 5 == 0) {
      SharePreferenceUtil.setInternalVersion(!SharePreferenceUtil.isInternalVersion());
      refreshInfo();
    }
    if (logoClickCount == 15) {
      String dbName = MHCore.getInstance().getPersistencePath();
      String src = getDatabasePath(dbName).getAbsolutePath();
      String dst = SundryUtil.getFilesDirPath(true) + dbName;
      FileUtil.copyFile(src, dst);
    }
  }

  protected void onVersionClick() {
    // Version taps count only while the internal flag is set, and exactly the tenth such tap
    // reveals the WebView and loads the result of MxLog.readLog(20480) as plain text.
    if (SharePreferenceUtil.isInternalVersion()) {
      versionClickCount++;
      if (versionClickCount == 10) {
        logWebView.setVisibility(View.VISIBLE);
        logWebView.loadData(MxLog.readLog(1024 * 20), "text/plain", "UTF-8");
      }
    }
  }

  protected void onSdkLogClick() {
    String message;
    if (((Boolean) MHLinphonePreference.getInstance().SDK_LOG.getValue())) {
      message = "是否关闭sdk日志详细打印";
    } else {
      message = "打开sdk日志后，日志文件会大量增加，是否确认打开";
    }
    // The confirmation can't be cancelled: only OK flips SDK_LOG and relabels the button, and
    // Cancel leaves both unchanged.
    new AlertDialog.Builder(this).setTitle("sdk日志").setMessage(message)
        .setCancelable(false)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
          }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        MHLinphonePreference.getInstance().SDK_LOG.setValue(
            !((Boolean) MHLinphonePreference.getInstance().SDK_LOG.getValue()).booleanValue());
        String btnName = ((Boolean) MHLinphonePreference.getInstance().SDK_LOG.getValue())
                ? "关闭sdk详细日志" : "打开sdk详细日志";
        sdkLogButton.setText(btnName);
      }
    }).show();
  }

  private void refreshInfo() {
    APKUtil apkUtil = new APKUtil(this);
    String versionStr = apkUtil.getVersionName();
    String versionCode = String.valueOf(apkUtil.getPackageInfo2().versionCode);
    versionStr = versionStr.replace("." + versionCode, "");
    if (SharePreferenceUtil.isInternalVersion()) {
      versionStr = versionStr + "." + versionCode;
    }

    // Dev or test servers append the environment's display name and the internal upgrade line
    // appends its marker, so both can appear together.
    if (TvAppMixUtil.isDevOrTestServer()) {
      String env = MHServerHosts.getCurrentEnv();
      versionStr += String.format(Locale.getDefault(), "（%s环境）", MHServerHosts.displayNameOf(env));
    }
    {
      String tmpStr = (Boolean)MHAppPreference.getInstance().internalUpgrade.getValue()?"-（内部升级线）":"";
      versionStr += tmpStr;
    }

    versionText.setText(versionStr);

    String host = "";
    // The API host with its scheme and the SIP TLS state is shown only in internal, dev/test or
    // internal-upgrade modes; otherwise the field is set to an empty string.
    if (SharePreferenceUtil.isInternalVersion() || TvAppMixUtil.isDevOrTestServer()
                 || (Boolean)MHAppPreference.getInstance().internalUpgrade.getValue()
        ) {
      host = MHConstants.isHttps() ? "https://" : "http://";
      host += MHServerHosts.getCurrentHost().getApiHost(); 
      host += " tls:" + Config.isEncrytSip();
    }
    hostText.setText(host);

    if(SharePreferenceUtil.isInternalVersion()) {
      if (LinphoneManager.getLc2() != null) {
        String sdkVersionStr = LinphoneManager.getLc2().getVersion();
        sdkVersionText.setText(TextUtils.isEmpty(sdkVersionStr) ? "" : "sdk版本：" + sdkVersionStr);
      }
    }
    // The button is hidden by default, so each refresh hides it again once the internal flag has
    // been turned off.
    sdkLogButton.setVisibility(View.GONE);
    if (SharePreferenceUtil.isInternalVersion()) {
      sdkLogButton.setVisibility(View.VISIBLE);
    }
  }

  // 2秒内连续点击8次，弹出切换升级路线的对话框
  private void onHiddenRightClick(){
    final int clickCountLimit = 8;
    final long timeLimit = 2000;

    hiddenClickTimes.add(System.currentTimeMillis());

    int dataSize = hiddenClickTimes.size();
    // Compares now with the tap seven before the current one. With taps at 0, 200, …, 1400 ms, the
    // eighth tap reads index 0: 1400 < 2000, so the dialog opens.
    if (dataSize < clickCountLimit) return;

    // dialogShown keeps further fast taps from stacking dialogs; the dialog can't be cancelled, so
    // one of its buttons always runs and clears the flag.
    if (dialogShown) return;

    long prevTime = hiddenClickTimes.get(dataSize - clickCountLimit);

    long now = System.currentTimeMillis();
    if (now - prevTime < timeLimit) {
      // internal is captured before the dialog shows, so OK sets the opposite of the value seen
      // when the dialog opened.
      final boolean internal = (Boolean)MHAppPreference.getInstance().internalUpgrade.getValue();
      String current = internal ? "【内部】" : "【发布】";
      String target = internal ? "【发布】" : "【内部】";
      new AlertDialog.Builder(this)
              .setTitle("切换升级路线")
              .setMessage(String.format("当前为%s版本升级路线，您想切换为%s版本升级路线吗？", current, target))
              .setCancelable(false)
              .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialogShown = false;
                }
              })
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialogShown = false;
                  MHAppPreference.getInstance().internalUpgrade.setValue(!internal);
                  refreshInfo();
                }
              })
              .show();
      dialogShown = true;
    }
  }

  /**
   * True while the upgrade-line dialog is open; it is written only by click handlers, which run on
   * the main thread.
   */
  boolean dialogShown = false;
}
