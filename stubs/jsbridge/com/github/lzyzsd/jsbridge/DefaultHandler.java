// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): DefaultHandler.
package com.github.lzyzsd.jsbridge;

/** Answers page calls that name no registered handler, with null, so the page's callback still runs. */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // Answers null here, unlike JsBridge's DefaultHandler, which answers with a fixed
            // response text.
            function.onCallBack(null);
        }
    }
}
