/*
 * Lists the local conference control commands and defines a Gson-mapped notice that carries one of
 * them: the conference id under the JSON key "cid", a version under "v", a name, and extra
 * parameters kept as a raw JsonObject.
 */
package cn.com.dormetra.phonecall;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ConfControlLocal {
    /**
     * Gson reads and writes these constants by their names, so renaming a constant changes its
     * wire value, and a name Gson does not recognise is read as a null command.
     */
    public enum Command{
        /**
         * 请求会议权限
         */
        REQUEST_PERSSION,
        /**
         * 请求静音(禁言或取消禁言)
         */
        MUTE_MIC,

        /**
         * 显示该会议的单方地图
         */
        SHOW_MAP,
        /**
         * 申请主讲
         */
        APPLY_FLOOR,
        /**
         * 开启关闭视频
         */
        ENABLE_VIDEO,

        /**
         * 网络状态通知
         */
         NETWORK_STATUS,
        /**
         * Camera设置通知
         */
         CAMERA_SETTING,

        /**
         * 处理授权码
         */
         AUTH_QRCODE,
        /**
         * 显示会议号
         */
        SHOW_CONF_ID,
        CONF_RECORD,
        CONF_LIVE,
        /**过滤equalScreens相同推同一路流**/
        FILTER_EQUAL_SCREEN_SYNC
    }
    /**
     * Fields that are missing from the incoming JSON keep their defaults, so each field can be
     * null and must be checked before use.
     */
    public static class ControlNotify{
        @SerializedName("cid")
        public String confid = null;

        /**
         * 指令
         */
        @SerializedName("command")
        public ConfControlLocal.Command command = null;

        /**
         * 指令名称
         */
        @SerializedName("name")
        public String name;

        /**
         * 通知版本
         */
        @SerializedName("v")
        public Long version = null;

        /**
         * 指令附带的信息
         */
        @SerializedName("extraParams")
        public JsonObject extraParams;
    }
}
