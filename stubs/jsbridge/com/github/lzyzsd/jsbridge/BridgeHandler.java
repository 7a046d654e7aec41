// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): BridgeHandler.
package com.github.lzyzsd.jsbridge;

/** Native side of one named bridge call: gets the page's data and answers through the function. */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
