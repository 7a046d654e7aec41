/*
 * Hosts an in-app web page that loads a fixed portal address when the view is built, exposes a
 * JsModel bridge to page scripts, and acts as that bridge's callback for opening and closing pages
 * in H5Activity. File inputs on the page go through a system image picker. The WebChromeClient
 * stores whichever upload callback the engine supplies, and openImageChooser launches the picker
 * with request code 10000. onActivityResult then hands the chosen URIs back to the stored callback
 * and clears it. The back key walks the web history before falling back to the base fragment's
 * handling.
 */
package cn.com.dormetra.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.js.JsModel;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.H5Activity;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class JusticeWebFragmentNew extends BaseFragment implements JsModel.JsCallBack {

    /**
     * The URL box and OK button are looked up but set GONE in initViews, though their click
     * handler is still wired up.
     */
    Button okButton;
    WebView webView;
    EditText urlEditText;

    /**
     * Upload callback from the older openFileChooser variants, which take a single Uri; it is null
     * when no single-file request is pending.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Upload callback from onShowFileChooser, which takes an array of Uris; onActivityResult
     * checks it first, and it is reset to null after each reply.
     */
    private ValueCallback<Uri[]> fileCallbackArray;

    /**
     * Bridge object exposed to page scripts under the name JsModel; closeView also reads its
     * activityStack.
     */
    private JsModel jsModel;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_justiceweb;
    }

    @Override
    @RequiresApi
    public void initViews(View view) {
        webView = view.findViewById(R.id.webView_first);
        urlEditText = view.findViewById(R.id.webView_url);
        urlEditText.setVisibility(View.GONE);
        okButton = view.findViewById(R.id.button_ok);
        okButton.setVisibility(View.GONE);
        initWebView();
        // Loads whatever is typed in the URL box, or shows a toast instead of loading when the box
        // is empty.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(urlEditText.getText().toString())) {
                    webView.loadUrl(urlEditText.getText().toString());
                } else {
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
    public void setupListeners(Activity activity, View view) {
    }


    /**
     * Applies the settings, starts loading the portal page at a 100% initial scale, registers this
     * fragment with JsModel and exposes it to scripts, then installs the navigation and
     * file-chooser clients.
     */
    @RequiresApi
    private void initWebView() {
        MxLog.error("webview init data");
        configureWebSettings(webView.getSettings());
        webView.loadUrl("http://portal.example");
        webView.setInitialScale(100);
        jsModel = JsModel.getInstance(getActivity(), this);
        webView.addJavascriptInterface(jsModel, "JsModel");
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL into the same view keeps every link navigation
            // inside this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Load errors are only logged, and the page is left as the engine renders it.
            @Override
            public void onReceivedError(WebView arg0, int arg1, String arg2, String arg3) {
                MxLog.error("网页加载失败");
            }
        });

        // Every variant stores its callback in a field and opens the same image picker; the reply
        // arrives later through onActivityResult.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;
                System.err.println("in open file chooser2.1");
                openImageChooser();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                fileCallback = uploadMsg;
                System.err.println("in open file chooser3.1");
                openImageChooser();
            }


            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                System.err.println("in open file chooser4.1");
                openImageChooser();
            }


            // Returning true tells the engine the callback will be answered;
            // handleFileChooserResult always calls it, with null on cancel.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                fileCallbackArray = filePathCallback;
                System.err.println("in open file chooser5.1");
                openImageChooser();
                return true;
            }

        });
    }


    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the picker to images that can be opened as
     * streams, and 10000 is the request code that onActivityResult and handleFileChooserResult
     * match on.
     */
    private void openImageChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i,
                "Image Chooser"), 10000);
    }


    /**
     * The array callback takes precedence when both are set. For the single callback, a cancelled
     * picker or a null intent yields null, so the page learns the upload was aborted. The field is
     * then cleared so a reply is never delivered twice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10000) {
            if (null == fileCallback && null == fileCallbackArray) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();

            if (fileCallbackArray != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    /**
     * Builds the Uri array for the array callback. With two clip items and no data string, the
     * result is those two Uris; when the intent also carries a data string, that single parsed Uri
     * replaces the clip list. A cancel or a missing intent passes null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 10000 || fileCallbackArray == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        fileCallbackArray.onReceiveValue(results);
        fileCallbackArray = null;
    }


    /**
     * JavaScript and DOM and database storage serve the bridge and page scripts. Plain file and
     * content access stay on, while file-URL and universal access from file URLs are off.
     * Script-opened windows, multiple windows and zoom with built-in controls are enabled.
     */
    @RequiresApi
    private void configureWebSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
    }


    /**
     * The activity is launched from the application context, so FLAG_ACTIVITY_NEW_TASK is required
     * for startActivity outside an activity; H5Activity receives the url and withTitle extras.
     */
    @Override
    public void openPage(String url, boolean withTitle) {
        MxLog.error("openWebView");
        Context context = PhoneCallApplication.getInstance();
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("withTitle", withTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Pops the top entry of the bridge's activity stack and finishes it only when it is an
     * H5Activity. An entry of another type is removed from the stack but left running, and an
     * empty stack or a null entry does nothing.
     */
    @Override
    public void closeView() {
        MxLog.error("justice: closeWebView");
        if (jsModel.activityStack.isEmpty()) {
            return;
        }
        Activity lastActivity = jsModel.activityStack.pop();
        if (lastActivity == null) {
            return;
        }
        if (lastActivity.getClass().equals(H5Activity.class)) {
            lastActivity.finish();
        }
    }

    /**
     * Back first steps through the WebView's own history; only when there is nothing to go back to
     * does the base fragment decide whether the key is consumed.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()) {
            webView.goBack();
            consumed = true;
        } else {
            consumed = super.handleKeyDown(keyCode, event);
        }

        return consumed;
    }
}
