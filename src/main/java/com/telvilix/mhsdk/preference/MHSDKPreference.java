/*
 * Singleton preference store named "mhsdk" that declares each stored key as a typed item with its
 * default. It keeps login credentials and status, country code, location timestamps, stream
 * settings and a map of file locations. The constructor marks the login items to be read only from
 * and written to the deputy side, and lanStreamMode to be read from the main side and written to
 * the deputy side. getCountryCode reads the stored code and can prefix it.
 */
package com.telvilix.mhsdk.preference;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHPreference;

public class MHSDKPreference extends MHPreference {

    public static MHSDKPreference getInstance() {
        return instance;
    }

    /**
     * The instance field initializers run before the constructor body, so the items are built when
     * the policy loops run.
     */
    private static MHSDKPreference instance = new MHSDKPreference();

    public final MHStringItem loginUser = new MHStringItem("LOGIN_USER");
    public final MHStringItem loginToken = new MHStringItem("LOGIN_TOKEN");
    public final MHStringItem loginTgt = new MHStringItem("LOGIN_TGT");
    public final MHStringItem loginAp = new MHStringItem("LOGIN_AP");
    public final MHStringItem loginRefreshToken = new MHStringItem("LOGIN_REFRESH_TOKEN");
    public final MHStringItem loginAccount = new MHStringItem("LOGIN_ACCOUNT");
    public final MHStringItem loginCode = new MHStringItem("LOGIN_CODE");
    public final MHStringItem loginRealm = new MHStringItem("LOGIN_REALM");
    public final MHStringItem loginNonce = new MHStringItem("LOGIN_NONCE");
    public final MHIntItem loginStatus = new MHIntItem("LOGIN_STATUS");
    public final MHStringItem countryCode = new MHStringItem("COUNTRY_CODE");
    public final MHIntItem logTypeMaxId = new MHIntItem("LOG_TYPE_MAX_ID", 10000);
    public final MHStringItem currentLocationDate = new MHStringItem("current_location_date");  //上次定位时间
    public final MHStringItem photoOrRecordLocationDate = new MHStringItem("photo_or_record_location_date");//上次拍摄视频/拍照定位时间
    /**
     * The default is computed once, when the class loads.
     */
    public final MHBooleanItem allowAddFriend = new MHBooleanItem("ALLOW_ADD_FRIEND", "allow_Add_Friend",!MHAppRuntimeInfo.isXinjiang());

    /**
     * The default is 3 on a TV build and 0 otherwise.
     */
    public final MHIntItem lanStreamMode = new MHIntItem("LAN_STREAM_MODE", "LAN_STREAM_MODE",MHConstants.isTv()?3:0);
    //局域网视频流最大加载时间默认 3 秒
    public final MHIntItem videoStreamMaxLoadingSecond = new MHIntItem("VIDEO_STREAM_MAX_LOADING_SECOND", "VIDEO_STREAM_MAX_LOADING_SECOND",3);
    /**
     * Multi-stream selection mode: 0 off, 1 contacts with a cached string, 2 contacts in the id
     * filter, 3 both.
     */
    public final MHIntItem multiStreamMode = new MHIntItem("MULTI_STREAM_MODE", "MULTI_STREAM_MODE", 0);
    /**
     * JSON map from a recorded file's name to the point where it was recorded.
     */
    public final MHStringItem fileLatLonMap = new MHStringItem("FILE_LAT_LON_MAP");

    private MHSDKPreference() {
        super("mhsdk");

        // Items left out of this loop and the next keep the default policies from MHPreference.
        for (MHItem item : new MHItem[]{loginUser, loginToken, loginTgt, loginAp, loginRefreshToken, loginAccount, loginCode, loginRealm, loginNonce, loginStatus}) {
            item.setPolicies(MHPreference.DeputyPolicyRead.DEPUTY_ONLY, MHPreference.DeputyPolicyWrite.DEPUTY);
        }
        for (MHItem item : new MHItem[]{lanStreamMode}) {
            item.setPolicies(MHPreference.DeputyPolicyRead.MAIN_ONLY, MHPreference.DeputyPolicyWrite.DEPUTY);
        }
    }

    /**
     * Falls back to defaultCode when nothing is stored; for example, a stored "1" with addPrefix
     * true gives "001", and with false gives "1".
     */
    public String getCountryCode(String defaultCode,boolean addPrefix) {
        String result=countryCode.getValueOr(defaultCode);
        return (addPrefix?"00":"")+result;
    }
}
