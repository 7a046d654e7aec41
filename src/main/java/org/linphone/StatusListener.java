/*
 * Callbacks for mute-state changes and for decode errors tagged with a source index.
 */
package org.linphone;

public interface StatusListener {
	/**
	 * 静音状态变化
	 * @param status
	 */
	 public void muteChange(boolean status);
	 
	 public void onDecodeError(int fromPhone, String error);
}
