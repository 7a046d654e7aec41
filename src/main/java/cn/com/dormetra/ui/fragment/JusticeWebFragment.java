/*
 * Hosts the web portal in a BridgeWebView, picking its start URL from several sources and creating
 * a JS bridge before loading it. When a page asks for files, a system image chooser opens, and
 * onActivityResult passes the picked URIs back through the pending ValueCallback. The back key
 * walks the page history before falling back to the default handling. The URL field and its button
 * are hidden.
 */
package cn.com.dormetra.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.js.JsBridge;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ObjectSerializableUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class JusticeWebFragment extends BaseFragment {
    BridgeWebView webView;
    EditText urlEditText;
    Button okButton;
    /**
     * Fallback start URL, used when no other source supplies one.
     */
    private String webUrl="https://sifa.vendor.example/h5/";
    @Override
    public int getLayoutId() {
        return R.layout.fragment_justiceweb;
    }
    @Override
    @RequiresApi
    public void initViews(View root) {
        webView=(BridgeWebView)root.findViewById(R.id.webView_first);
        urlEditText=(EditText)root.findViewById(R.id.webView_url);
        // The manual URL entry and its button are hidden, so the click handler below only runs if
        // they are made visible.
        urlEditText.setVisibility(View.GONE);
        okButton=(Button)root.findViewById(R.id.button_ok);
        okButton.setVisibility(View.GONE);
        initWebView();

        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                if(!TextUtils.isEmpty(urlEditText.getText().toString())){
                    webView.loadUrl(urlEditText.getText().toString());
                }else{
                    WidgetUtil.showToast("url为空");
                }
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.menu.main_activity, false);
    }
    @Override
    public void setupListeners(Activity activity, View root) {

    }


    /**
     * Each chooser request uses one of these. The single-URI callback comes from the
     * openFileChooser overloads and the array callback from onShowFileChooser. Each is cleared
     * once it has been answered.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;


    @RequiresApi
    private void initWebView() {
        // URL precedence, lowest to highest: the field default, the server web URL from the saved
        // AppInfo, a fixed address for the active runtime configuration, and finally a non-empty
        // webUrl preference.
        AppInfo appInfo = ObjectSerializableUtil.loadObject("app_info", AppInfo.class);

        if(null!=appInfo && null!=appInfo.getServerInfo() && !TextUtils.isEmpty(appInfo.getServerInfo().getWebUrl())){
            webUrl=appInfo.getServerInfo().getWebUrl();
        }

        // Only the first matching configuration applies, and it replaces any AppInfo value.
        if (MHAppRuntimeInfo.isGansu())
            webUrl = "http://203.0.113.10/eduh5/";
        else if (MHAppRuntimeInfo.isChengdu())
            webUrl="http://edu.vendor.example/eduh5/";
        else if (MHAppRuntimeInfo.isZigong())
            webUrl = "http://203.0.113.11:9999/eduh5/";
        else if (MHAppRuntimeInfo.isJiangxi())
            webUrl = "http://edu.cloud.example/eduh5/";
        else if (MHAppRuntimeInfo.isAkesuCloud())
            webUrl = "http://203.0.113.12:9999/eduh5/";
        else if (MHAppRuntimeInfo.isAkesuLocal())
            webUrl = "http://203.0.113.13:9999/eduh5/";
        else if (MHAppRuntimeInfo.isCommonDangjian())
            webUrl = "http://edu.vendor.example/djh5/";


        if (!StringUtil.isEmpty(MHAppPreference.getInstance().webUrl.getValue())) {
            webUrl = (String) MHAppPreference.getInstance().webUrl.getValue();
        }

        MxLog.debug("JusticeWebFragment WebUrl", webUrl);

        // Stored in the shared static field before the bridge is built. When getActivity() is null
        // no bridge is created, but the URL still loads.
        JsBridge.webViewUrl=webUrl;

        if(getActivity()!=null) new JsBridge(getActivity(),webView);
        webView.setDefaultHandler(new DefaultHandler());

        webView.loadUrl(webUrl);

        // Every chooser entry point stores its callback and then opens the same image chooser.
        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                filePathCallback = uploadMsg;
                System.err.println("in open file chooser2.1");
                launchFileChooser();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                filePathCallback = uploadMsg;
                System.err.println("in open file chooser3.1");
                launchFileChooser();
            }

            @SuppressWarnings("unused")
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                filePathCallback = uploadMsg;
                System.err.println("in open file chooser4.1");
                launchFileChooser();
            }

            @TargetApi(21)
            @SuppressWarnings("unused")
            @Override
            public boolean onShowFileChooser(
                    WebView mWebView, ValueCallback<Uri[]> uploadPathCallback,
                    FileChooserParams fileChooserParams) {
                filePathsCallback = uploadPathCallback;
                System.err.println("in open file chooser5.1");
                launchFileChooser();
                // Returning true tells the WebView that the callback will be answered later, in
                // onActivityResult.
                return true;
            }

        });

    }
    /**
     * Limits the choice to openable image content. 10000 is the request code that onActivityResult
     * matches.
     */
    private void launchFileChooser() {
        final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick or missing data gives null, which is still delivered so the page's
        // pending request is closed. When both callbacks are set, the array callback takes
        // priority.
        if(requestCode == 10000 && (filePathsCallback!= null || filePathCallback!=null)){
            Uri result = (intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData());
            if(filePathsCallback != null) {
                handleFilePathsResult(requestCode, resultCode, intent);
            }else if(filePathCallback !=null){
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }

    }

    @TargetApi(21)
    private void handleFilePathsResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 10000 && filePathsCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            filePathsCallback.onReceiveValue(results);
            filePathsCallback = null;
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the page has history to return to; otherwise the base
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()) { //表示按返回键
            webView.goBack(); //后退

            return true;
        }
        return super.handleKeyDown(keyCode,event);
    }
}
