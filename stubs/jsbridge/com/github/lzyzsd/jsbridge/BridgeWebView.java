// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): BridgeWebView, on the X5 WebView.
//
// Page -> native: when a page has loaded, the view puts a small script into it that defines
// window.WebViewJavascriptBridge. The page's WebViewJavascriptBridge.callHandler(name, data, cb)
// calls the Java object added as window.BridgeNative (call(name, data, callbackId)). The call is
// moved to the main thread and given to the handler registered under that name, or to the default
// handler. The handler's answer goes back to the page by evaluating
// WebViewJavascriptBridge._reply(callbackId, answer), which runs cb(answer).
//
// Native -> page: callHandler(name, data, callback) evaluates
// WebViewJavascriptBridge._call(name, data, callbackId) in the page, which runs the handler the page
// registered with WebViewJavascriptBridge.registerHandler(name, fn). The page's answer comes back
// through BridgeNative.reply(callbackId, answer) to the callback. Calls made before the page's
// script is in place wait and are sent once it is.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JsBridge library's BridgeWebView extends android.webkit.WebView, while this stub builds on
 * the X5 WebView.
 */
public class BridgeWebView extends WebView {

    private static final String NATIVE_NAME = "BridgeNative";

    private static final String PAGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var n=window." + NATIVE_NAME + ",handlers={},callbacks={},seq=0;"
            + "function str(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){"
            + "if(typeof data==='function'){cb=data;data=null;}"
            + "var id='';if(cb){id='p'+(++seq);callbacks[id]=cb;}"
            + "n.call(name==null?'':String(name),str(data),id);},"
            + "_reply:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}},"
            + "_call:function(name,data,id){"
            + "var answer=function(r){if(id){n.reply(id,str(r));}};"
            + "var h=handlers[name];if(h){h(data,answer);}else{answer(null);}}"
            + "};"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(ev);"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> pageAnswers = new HashMap<String, CallBackFunction>();
    private final List<String> waitingScripts = new ArrayList<String>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private boolean pageReady;
    private int lastCallId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // In this stub the page reaches native code through an object added with
        // addJavascriptInterface. The JsBridge library instead injects its script from an asset
        // file and passes page messages through its own URL scheme, which its WebViewClient
        // intercepts.
        addJavascriptInterface(new PageSide(), NATIVE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageReady = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                runScript(PAGE_SCRIPT);
                pageReady = true;
                for (String script : waitingScripts) {
                    runScript(script);
                }
                waitingScripts.clear();
            }
        });
    }

    /** Keeps the handler that answers the page's calls to this name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** The handler for page calls to names that no handler is registered under. */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** Calls the handler the page registered under this name; its answer goes to the callback. */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                String callId = "";
                if (callback != null) {
                    callId = "n" + (++lastCallId);
                    pageAnswers.put(callId, callback);
                }
                String script = "WebViewJavascriptBridge._call(" + quote(handlerName) + "," + quote(data)
                        + "," + quote(callId) + ");";
                if (pageReady) {
                    runScript(script);
                } else {
                    waitingScripts.add(script);
                }
            }
        });
    }

    /** A call from the page, on the main thread. */
    private void onPageCall(String handlerName, String data, final String callId) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        CallBackFunction answer = new CallBackFunction() {
            @Override
            public void onCallBack(final String answerData) {
                if (callId == null || callId.isEmpty()) {
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        runScript("WebViewJavascriptBridge._reply(" + quote(callId) + "," + quote(answerData) + ");");
                    }
                });
            }
        };
        if (handler == null) {
            answer.onCallBack(null);
        } else {
            handler.handler(data, answer);
        }
    }

    /** The page's answer to a callHandler call, on the main thread. */
    private void onPageReply(String callId, String data) {
        CallBackFunction callback = pageAnswers.remove(callId);
        if (callback != null) {
            callback.onCallBack(data);
        }
    }

    private void runScript(String script) {
        evaluateJavascript(script, null);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** The value as a JavaScript string literal, or null. */
    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** The object the page script calls as window.BridgeNative; its methods run on a WebView thread. */
    private class PageSide {

        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPageCall(handlerName, data, callId);
                }
            });
        }

        @JavascriptInterface
        public void reply(final String callId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPageReply(callId, data);
                }
            });
        }
    }
}
