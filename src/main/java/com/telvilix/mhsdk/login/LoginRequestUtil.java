/*
 * Static wrappers that each build one PC-login request and hand it to the request executor with
 * the caller's callback. They return at once, and results arrive only through that callback; no
 * state is kept between calls.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;

public class LoginRequestUtil {


    public static void bindAccept(String code, final HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestPcLoginBindAccept(code, callback));
    }

    /**
     * 同意登录
     */
    public static void acceptLogin(String code, final HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestPcLoginAccept(code, callback));
    }

    /**
     * 取消登录
     */
    public static void rejectLogin(String code, final HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestPcLoginReject(code, callback));
    }

    /**
     * 踢PC登录
     */
    public static void kickPcLogin(final HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestPcLoginKick(callback));
    }

    /**
     * 上传终端信息
     */
    public static void reportTerminalInfo(String code, final HttpCallback0 callback) {
        // Here code is parsed as JSON by GsonUtil, and the resulting object is sent as terminal
        // info, whereas the other methods pass code through as a string.
        MHRequestExecutor.execute(new RequestPcLoginTerminalInfo(GsonUtil.parseObject(code), callback));
    }
}
