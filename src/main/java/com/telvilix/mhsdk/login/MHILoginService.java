/*
 * Declares the login API that LoginService implements, together with the events it posts on the
 * event bus and the login status enum. MessageEventLoginStatus marks a change of the stored
 * status. MessageEventOnTokenExpired and MessageEventLoggedOnOtherDevice carry the
 * AuthorizationInfo of the result that caused them. MessageEventRefreshToken follows three failed
 * timed refreshes.
 */
package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.List;

/**
 * 管理登录相关接口
 **/
public interface MHILoginService {

    /**
     * 登录成功事件
     */
    class MessageEventLoginSucced {
    }

    class MessageEventLoginStatus {
    }

    class MessageEventOnTokenExpired {
        /**
         * The constructor is package-private, so only this package can create the event;
         * subscribers read the public final field.
         */
        MessageEventOnTokenExpired(AuthorizationInfo authInfo) {
            this.authInfo = authInfo;
        }

        public final AuthorizationInfo authInfo;
    }

    class MessageEventLoggedOnOtherDevice {
        MessageEventLoggedOnOtherDevice(AuthorizationInfo authInfo) {
            this.authInfo = authInfo;
        }

        public final AuthorizationInfo authInfo;
    }

    class MessageEventRefreshToken {
    }

    /**
     * 获取登录状态
     */
    LoginStatus getLoginStatus();

    /**
     * 获取我的信息
     */
    MyInfo getMyInfo();

    /**
     * 获取文件服务器的信息
     */
    List<FsServerInfo> getFsServerList();

    /**
     * 登录状态
     */
    enum LoginStatus {
        // 未登录
        LOGGED_OUT(0),

        // 已登陆
        LOGGED_IN(200),

        // 登录过期
        LOGGED_EXPIRED(502),

        /**
         * 其他设备登陆
         */
        LOGGED_ON_OTHER_DEVICE(412),
        ;

        /**
         * Each constant registers its code with EnumMapUtil as it is built, and getCode and
         * fromCode look it up in both directions. The code is what LoginService stores in
         * preferences, e.g. fromCode(502) returns LOGGED_EXPIRED.
         */
        LoginStatus(int code) {
            EnumMapUtil.register(this, code);
        }

        public int getCode() {
            return EnumMapUtil.getValue(this);
        }

        public static LoginStatus fromCode(int code) {
            return EnumMapUtil.lookupEnum(LoginStatus.class, code);
        }
    }

    ;

    class FsServerInfo {
        public String address;
        public int port;
        public int serverType;
    }

    /**
     * 获取登录状态
     */
    boolean isLoggedIn();

    /**
     * 是否未登陆（手动退出或未登录）
     */
    boolean isLoggedOut();

    /**
     * 登录（摘要登录>>>获取token>>>获取账户信息>>>获取个人信息）
     */
    void login(String account, String password, String loginType, MHOperationCallback.SimpleCallback callback);

    /**
     * 摘要登录
     */
    void loginForJson(String account, String password, MHOperationCallback.JsonCallback callback);

    /**
     * 退出登录
     */
    void logout(MHOperationCallback.SimpleCallback callback);

    /**
     * 刷新token 获取用户账户信息
     */
    void refreshToken(MHOperationCallback.JsonCallback callback);

    /**
     * 是否正在刷新token
     */
    boolean isRefreshingToken();

    /**
     * In LoginService this runs unlocked and leaves the stored profile unchanged, unlike
     * fetchPersonInfo.
     */
    void getPersonInfo(MHOperationCallback.JsonCallback callback);

    /**
     * 获取用户的账户信息，获取用户的个人信息
     */
    void fetchPersonInfo(MHOperationCallback.SimpleCallback callback);

    void requestSignUpCode(String mailUrl, MHOperationCallback.SimpleCallback callback);

    void requestSignInCode(String verificationCode, MHOperationCallback.SimpleCallback callback);

    void requestCode(MHOperationCallback.SimpleCallback callback);

    void requestUseCode(String codeUrl, MHOperationCallback.SimpleCallback callback);

    void requestVerificationCode(String boxId, MHOperationCallback.SimpleCallback callback);

    /**
     * 签到码的种类
     */
    enum VerificationCodeType {
        SIGN_UP,
        SIGN_IN,
        USE
    }
}
