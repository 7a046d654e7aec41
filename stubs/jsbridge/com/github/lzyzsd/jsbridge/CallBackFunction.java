// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): CallBackFunction.
package com.github.lzyzsd.jsbridge;

/** Takes the answer of a bridge call (to the page, or from the page). */
public interface CallBackFunction {

    void onCallBack(String data);
}
