/*
 * Shared state passed along the login handler chain. The constructors record the credentials the
 * user supplied, and each handler fills in later fields (result code, authorization header, token,
 * profile, server list) for the steps after it. Subclasses supply the chain result callback.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;

import java.util.List;

abstract class LoginContext implements MHChainOfResponsibilityHandler.ResultCallback {
    /**
     * 用户脱列名
     */
    String account;
    /**
     * 国家代码
     */
    String countryCode;
    /**
     * 手机验证码
     */
    String verifyCode;
    /**
     * 密码
     */
    String password;

    /**
     * Holds the HTTP status of the latest response, an error code from a failed request, or -3
     * when account info listed no FS server.
     */
    int resultCode;

    TokenInfo tokenInfo;

    MyInfo myInfo;


    /**
     * 账号密码登录，没有验证码
     */
    LoginContext(String account, String password) {
        this.account = account;
        this.password = password;
    }


    /**
     * 手机验证码登录，没有密码
     */
    LoginContext(String account, String countryCode, String verifyCode) {
        this.account = account;
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
    }

    /**
     * 手机验证码 + 密码登录
     */
    LoginContext(String account, String countryCode, String verifyCode, String password) {
        this.account = account;
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
        this.password = password;
    }

    /**
     * Digest Authorization header that the token step builds just before its request and then adds
     * to that request.
     */
    String authorization;
    // 缓存一个FS的列表，用户后期分配
    List<MHILoginService.FsServerInfo> serverList;
}
