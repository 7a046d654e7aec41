/*
 * Forwards login, logout and outgoing text, image and audio sends to OpenIMAdapter, and turns
 * incoming chat logs into notifications. notifyChat drops logs until OpenIMAdapter sets loggedIn
 * after a successful login, then hands the rest to throttleNotify. throttleNotify shows a
 * notification at once unless one was shown within the last 1.5 s; later logs are kept per session
 * and shown together by a one-shot timer. sLastNotifyTime, sPendingLogs and sNotifyTimer are
 * shared between callers and the timer thread under the sPendingLogs lock.
 */
package cn.com.dormetra.phonecall.im;

import cn.com.dormetra.MxNotification;

import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends chat messages through OpenIMAdapter and throttles the notifications of incoming chat logs.
 */
public class IMInterface {

	/**
	 * OpenIMAdapter sets this true on login success and false on login error; logout clears it. It
	 * gates notifyChat and OpenIMAdapter's incoming-message and history-loading paths.
	 */
	public static boolean loggedIn = false;

	public static void prepare() {
		OpenIMAdapter.warmUp();
	}

	public static void login() {
		OpenIMAdapter.login();
	}

	public static void logout() {
		OpenIMAdapter.logout2();

		loggedIn = false;
	}

	public static void sendText(String text, MHISession toConversation, MHOperationCallback.MHProgressCallback<Object, Object> callback) {
		OpenIMAdapter.sendText(toConversation, text, callback);
	}

	public static void sendFile(String path, MHISession toConversation, MHOperationCallback.MHProgressCallback<Object, Object> callback) {
		// The name is the text after the last slash, e.g. "/sdcard/a.jpg" gives "a.jpg"; with no
		// slash lastIndexOf returns -1, so the whole path is used.
		int slashPos = path.lastIndexOf("/");
		String name = path.substring(slashPos + 1);
		OpenIMAdapter.sendImage(name, path, toConversation, callback);
	}

	public static void sendAudio(String path, int duration, MHISession toConversation, MHOperationCallback.MHProgressCallback<Object, Object> callback) {
		int slashPos = path.lastIndexOf("/");
		String name = path.substring(slashPos + 1);
		OpenIMAdapter.sendAudio(name, path, duration, toConversation, callback);
	}

	public static void notifyChat(MHIChatLog chatLog) {
		if (! loggedIn)  return;

		// Logs without a sender and logs sent by the current contact never notify.
		if (chatLog.getSender() == null || chatLog.getSender().isCurrentContact())  return;

		throttleNotify(chatLog);
	}

	/**
	 * Starting at 0 makes the first log notify immediately.
	 */
	private static long sLastNotifyTime = 0;
	/**
	 * Keeps only the newest pending log per session, so several logs in one session collapse into
	 * one notification; the map is also the lock for all three fields.
	 */
	private static HashMap<MHISession, MHIChatLog> sPendingLogs = new HashMap<>();
	private static Timer sNotifyTimer = null;

	// Logs arriving within 1.5 s of the last notification are collected per session and shown together
	public static void throttleNotify(MHIChatLog chatLog) {
		synchronized (sPendingLogs) {
			long now = System.currentTimeMillis();
			// Also notifies when the clock has moved backwards. Example: last 10000, now 11000
			// gives 1000, which is not over 1500, so the log is queued.
			if (sLastNotifyTime > now || now - sLastNotifyTime > 1500) {
				MxNotification.show(chatLog.getSession(), chatLog.getSender(), chatLog.getDisplayText(false), true, true, true);
				sLastNotifyTime = now;
			} else {
				sPendingLogs.put(chatLog.getSession(), chatLog);
				// At most one timer is pending; logs arriving while it waits join the same batch.
				if (sNotifyTimer == null) {
					sNotifyTimer = new Timer("IMInterface sNotifyTimer");
					sNotifyTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							boolean vibrate = true;
							synchronized (sPendingLogs) {
								sNotifyTimer.cancel();
								sNotifyTimer = null;
								for (Map.Entry<MHISession, MHIChatLog> entry: sPendingLogs.entrySet()) {
									MHISession session = entry.getKey();
									MHIChatLog log = entry.getValue();
									// The last two flags are true only for the first entry of a
									// batch, then false for the rest.
									MxNotification.show(session, log.getSender(), log.getDisplayText(false), true, vibrate, vibrate);

									if (vibrate)  vibrate = false;
								}

								// Restarting the window here makes a log arriving within 1.5 s of
								// the flush queue again.
								sLastNotifyTime = System.currentTimeMillis();
								sPendingLogs.clear();
							}
						}
					}, 1500);
				}
			}
		}
	}

}
