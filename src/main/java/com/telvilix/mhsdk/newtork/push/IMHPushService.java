/*
 * Declares the push service: availability and heartbeat-health checks, plus three ways to send a
 * P2PMessage with a timeout in milliseconds, as a JSON object or as string key/value params, each
 * returning a boolean. The nested enum binds each message constant to the dotted event name used
 * on the connection, and MHPushDispatcher.addHandler(P2PMessage, ...) registers handlers under
 * that same string.
 */
package com.telvilix.mhsdk.newtork.push;

import com.google.gson.JsonObject;

import java.util.HashMap;

public interface IMHPushService {

    boolean isAvailable();

    /**
     * Whether the default push connection answers its heartbeats.
     */
    boolean isHeartbeatHealthy();
    boolean sendJson(P2PMessage p2PMessage, long timeOutMs, JsonObject message);
    boolean sendParams(P2PMessage p2PMessage, long timeOutMs, HashMap<String, String> params);
    boolean postParams(P2PMessage p2PMessage, long timeOutMs, HashMap<String, String> params);


    /**
     * Each constant carries its event string in the public field name. The constants cover box
     * control, login status, remote shell, conference layout and control, comments, camera and
     * live/record events.
     */
    enum P2PMessage{
        MX_BOX_MODIFY_STATUS("mx.box.modify_status"),
        MX_BOX_FROM_PHONE_INPUT_TEXT("mx.box.from_phone_input_text"),
        MX_LOGIN_LOGIN_REQ("mx.login.login_req"),
        MX_USERDEFINED_PCLOGOUT_STATUS_REQ("mx.userdefined.pclogout_status_req"),
        MX_USERDEFINED_PCLOGIN_STATUS_RSP("mx.userdefined.pclogin_status_rsp"),
        MX_USERDEFINED_PCLOGIN_STATUS_REQ("mx.userdefined.pclogin_status_req"),
        MX_BOX_PHONE_REMOTE("mx.box.phone_remote"),
        MX_FEED_FINISH_PROBLEM("mx.feed.finish_problem"),
        MX_SESSION_UPDATE("mx.session.update"),
        MX_REMOTE_REQUEST("mx.remoteshell.request"),
        MX_REMOTE_RESPONSE("mx.remoteshell.response"),
        MX_CONF_UI_LAYOUT("mx.p2p.conf.ui.layout"),
        MX_CONF_CONTROL_LOCAL("mx.p2p.conf.control.local"),
        MX_CONF_CONTROL_POLL_LIST("mx.p2p.conf.control.poll_list"),
        MX_LEGAL_CREATE_LEGAL_CALLBACK("mx.legal.create_legal_callback"),
        MX_REMOTE_RECORD_RESPONSE("mx.remote.record.response"),
        MX_REMOTE_LIVEQRINFO_RESPONSE("mx.remote.LiveQRInfo.response"),
        MX_REMOTE_BROADCASE_SRSPONSE("mx.remote.broadcast.response"),
        MX_REMOTE_ALLOW_TO_LOACL_CONTROL("mx.remote.allow_to_local_control"),


        //弹幕
        MX_BOX_NOTIFICATION_BARRAGE("mx.box.notification.barrage"),

        //机位列表
        MX_BOX_RESPONSE_ADDRESS("mx.box.responseAddress"),
        MX_BOX_RESPONSE_SAVE_CAMERA("mx.box.response.save.camera"),

        MX_BOX_RESPONSE_COMMENT("mx.box.responseComment"),
        MX_BOX_ADD_COMMENT("mx.box.addComment"),

        /** 直录播 主播/学生端 添加到直播/录播/录播风格中(手机) */
        MX_BOX_NOTIFY_MAINCLASS_LIVE_And_RECORD_And_RECORDSTYLE("mx.box.notify.mainclass.liveAndrecordAndRecordStyle"),
        /** 直录播 主播/学生端 控制直播(录播)的开始 暂停(继续直播)  结束 (手机) */
        MX_BOX_NOTIFY_MAINCLASS_LIVE_OR_RECORD_CONTROL("mx.box.notify.mainclass.liveOrRecord.control"),
        /** 进入直录播后手机向盒子请求当前的状态 */
        MX_BOX_NOTIFY_MAINCLASS_STATE_SYNC("mx.box.notify.mainclass.state.sync"),
        /** 录制状态信息(开始 暂停 结束) */
        MX_BOX_RECORD_STATE_TO_INSTRUCT("mx.box.record.state.to.instruct"),
        MX_CONF_SWITCH_CAMERA("mx.conf.switch_camera");


        /**
         * The dotted event string, for example mx.box.modify_status for MX_BOX_MODIFY_STATUS. This
         * is not Enum.name(), which returns the identifier, so code that matches incoming
         * notifications must read this field rather than call name().
         */
        public final String name;
        P2PMessage(String name)
        {
            this.name = name;
        }
    }
}
