/*
 * Static, process-wide settings that are read and written without synchronization: two encryption
 * switches behind getters and setters, activity classes, raw resource IDs and a call-info parser.
 * Resource fields set to 0 hold no resource, since Android never assigns 0 as a resource ID.
 */
package org.linphone;

import android.app.Activity;

import com.telvilix.mhlinphone.R;

public class Config {
	/**
	 * SIP encryption starts on and media encryption starts off until the setters change them.
	 */
	private static boolean ENCRYT_SIP = true;
	private static boolean ENCRYT_MEDIA = false;
	
	public static boolean isEncrytSip() {
		return ENCRYT_SIP;
	}

	public static void setEncrytSip(boolean isEncrytSip) {
		Config.ENCRYT_SIP = isEncrytSip;
	}
	
	public static boolean isEncrytMedia() {
		return ENCRYT_MEDIA;
	}

	public static void setEncrytMedia(boolean isEncrytMedia) {
		Config.ENCRYT_MEDIA = isEncrytMedia;
	}
	
	
	// ******************* Activity ***********************
    public static Class<? extends Activity> defaultActivityClass;
    /**
     * This field and the other activity class fields, along with callInfoParser, stay null until
     * other code assigns them.
     */
    public static Class<? extends Activity> callIncomingActivityClass;
    public static Class<? extends Activity> sessionActivityClass;

    // ////////////////// raw ///////////////////////////

    public static int R_raw_oldphone_mono = R.raw.oldphone_mono;
    public static int R_raw_ringback = R.raw.ringback;
    public static int R_raw_incoming_chat = R.raw.incoming_chat;
    public static int R_raw_lpconfig = R.raw.lpconfig;

    public static int R_raw_rootca = R.raw.rootca;
    public static int R_raw_toy_mono = R.raw.toy_mono;
    public static int R_raw_mxsound = 0;
    public static int R_raw_linphonerc_default = R.raw.linphonerc_default;
    public static int R_raw_auto_answer_file = 0;
    public static int R_raw_audiolinktest = 0;
    public static int R_raw_audioechotest = 0;
    public static int R_raw_tcpdump = 0;
    public static int R_raw_linphonerc2_default = 0;

    public static CallInfoParser callInfoParser;
}
