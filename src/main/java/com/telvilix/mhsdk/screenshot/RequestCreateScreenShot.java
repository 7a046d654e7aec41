/*
 * Builds a POST request asking the server to create screenshots of a conference at given points in
 * time and store them on an FTP server. The conference id goes into the URL path. The remaining
 * fields, including the nested FtpBean, carry SerializedName keys for the JSON body. validate
 * checks the required ones.
 */
package com.telvilix.mhsdk.screenshot;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestCreateScreenShot extends RequestByJson {


    /**
     * confID has its own JSON key and also forms part of the URL path.
     */
    @SerializedName("confID")
    private final String confID;

    /**
     * 名称
     */
    @SerializedName("floderName")
    private final String floderName;

    /**
     * 时间点
     */
    @SerializedName("pointsInTime")
    private final List<String> pointsInTime;

    /**
     * ftp服务器路径
     */
    @SerializedName("ftpPath")
    private final String ftpPath;
    /**
     * 备注
     */
    @SerializedName("remark")
    private final String remark;

    /**
     * 关联人id
     */
    @SerializedName("receivers")
    private final List<String> receivers;

    /**
     * ftp 服务器信息
     */
    @SerializedName("ftpServer")
    private final FtpBean ftpBean;

    /**
     * The lists and the FtpBean are stored by reference, so later changes the caller makes to them
     * alter what this request holds.
     */
    RequestCreateScreenShot(String confID, String floderName, List<String> pointsInTime, String ftpPath, String remark, List<String> receivers, FtpBean bean, ICallback callback) {
        super(callback);
        this.confID = confID;
        this.floderName = floderName;
        this.ftpPath = ftpPath;
        this.remark = remark;
        this.pointsInTime = pointsInTime;
        this.receivers = receivers;
        this.ftpBean = bean;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getName() {
        return "screenshot.create";
    }

    @Override
    public String getUrlPath() {
        // For confID c1 the path becomes /conftask/c1/screenshot/create.
        return "/conftask/" + confID + "/screenshot/create";
    }

    @Override
    protected boolean validate() {
        // Required are confID, ftpPath, floderName and at least one point in time. remark,
        // receivers and the FTP server bean are not checked.
        return !StringUtil.isEmpty(confID) && !StringUtil.isEmpty(ftpPath) && !StringUtil.isEmpty(floderName)&&pointsInTime.size()>0;
    }
}
