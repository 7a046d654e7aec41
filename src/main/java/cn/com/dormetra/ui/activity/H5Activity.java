/*
 * Creates a BridgeWebView in code as the content view, enables JavaScript and DOM storage, and
 * attaches a JsBridge with this activity pushed onto its activity stack. Back steps through the
 * page history before leaving the activity. The web view is destroyed along with the activity.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.com.dormetra.js.JsBridge;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.tencent.smtt.sdk.WebSettings;

/**
 * A web page of the app's H5 services (extra "url"), with the same JS bridge as the justice portal.
 * "title" sets the title; without a title the action bar shows only when "withTitle" is true.
 * The page closes itself through the bridge's closeWebView.
 */
public class H5Activity extends BaseActivity {

    BridgeWebView webView;
    JsBridge jsBridge;

    @Override
    public int getResID() {
        return 0;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else if (!intent.getBooleanExtra("withTitle", false)) {
            setActionBarVisible(false);
        }

        webView = new BridgeWebView(this);
        setContentView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        jsBridge = new JsBridge(this, webView);
        jsBridge.activityStack.push(this);
        webView.setDefaultHandler(new DefaultHandler());
        // The url check comes after the web view and bridge exist, so a missing url still creates
        // them before finishing, and onDestroy then destroys the view.
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // webView is null only if initLayout never reached its creation, and this check covers
        // that case.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
