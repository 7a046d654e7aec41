/*
 * Lazily created singleton that wraps the arguments in a RequestQueryAreaServer and hands it to
 * MHRequestExecutor, which reports the result to the given ICallback.
 */
package cn.com.dormetra.util;

import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;

public class SelectAreaServerManager {

	private static SelectAreaServerManager instance;

	private SelectAreaServerManager() {

	}

	public static synchronized SelectAreaServerManager getInstance() {
		if (instance == null) {
			instance = new SelectAreaServerManager();
		}
		return instance;
	}

	/**
	 * Keeps no state of its own; each call builds and submits a new request.
	 */
	public void queryAreaServer(ICallback callback, String urlSuffix,
			String areaNo, String[] serverTypes, RequestQueryAreaServer.Condition condition) {
		MHRequestExecutor.execute(new RequestQueryAreaServer(callback, urlSuffix,
				areaNo, serverTypes, condition));
	}

}
