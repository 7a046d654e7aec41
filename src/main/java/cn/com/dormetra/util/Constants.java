/*
 * Holds a mutable debug switch and the QR app URL, read from resources at class load, which
 * requires PhoneCallApplication's instance to exist first.
 */
package cn.com.dormetra.util;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;

public class Constants {

    // 网络类型
	interface NetType {
	}

	// 移动运营商
	interface NetOperator {
	}

	public static boolean debugMode = false;
    public static final String qrAppUrl = PhoneCallApplication.getInstance().getResources().getString(R.string.QR_APP_URL);
}
