/*
 * Bridges the app's sessions and chat logs to the Alibaba OpenIM SDK. login takes stored
 * credentials, or fetches and saves them from the contact service, decrypts the password, creates
 * the shared imCore once and signs in, with an 18 s timer that restarts login if no login callback
 * arrives. Outgoing text, image and audio messages are mapped to a P2P or tribe conversation and
 * sent with a 121 s timeout. Incoming pushes flow through onMessageReceived, resolveSession and
 * handleIncoming, which turn supported, non-duplicate messages into chat logs for
 * IMInterface.notifyChat. Static state (imCore, initialized, userPrefix, the login flags) is
 * shared by all these paths.
 */
package cn.com.dormetra.phonecall.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.AESUtil;
import cn.com.dormetra.util.PttImQueueUtil;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.RequestMyImAccount;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.im.ImChatLog;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for the Alibaba OpenIM SDK.
 *
 * YWMessage => MHIChatLog
 */
public class OpenIMAdapter {

	/**
	 * Read from resources when the class loads, so the application instance must already exist.
	 */
	public static String appKey = PhoneCallApplication.getInstance().getResources().getString(R.string.im_key);

	/**
	 * Letter prefix of the own user id, set in decryptAccount; getContactName prepends it for
	 * contacts that have no stored IM user id.
	 */
	private static String userPrefix = "";

	private static YWIMCore imCore;

	public static boolean loggedIn = false;

	/**
	 * Makes initImCore run its setup once; logout2 clears it so the next login sets up a fresh
	 * imCore.
	 */
	private static boolean initialized = false;

	static void warmUp() {
		// NOOP
	}

	private static void initImCore(final String userId) {
		// userId is used only on the first call; later logins reuse the imCore created for it
		// until logout2 resets the flag.
		if (! initialized) {
			initialized = true;

			YWAPI.init(PhoneCallApplication.getInstance(), appKey);
			imCore = YWAPI.createIMCore(userId, appKey);

			IYWConnectionListener connectionListener = new IYWConnectionListener() {

				@Override
				public void onDisconnect(int code, String info) {
					MxLog.trace();
				}

				@Override
				public void onReConnecting() {
					MxLog.trace();
				}

				@Override
				public void onReConnected() {
					MxLog.trace();
				}
			};
			imCore.addConnectionListener(connectionListener);

			// P2P and tribe pushes both feed each message, in list order, into onMessageReceived.
			imCore.getConversationService().addP2PPushListener(new IYWP2PPushListener() {
				@Override
				public void onPushMessage(IYWContact iywContact, List<YWMessage> list) {
					for (YWMessage message: list) {
						MxLog.trace(message.getMsgId());
						onMessageReceived(message);
					}
				}
			});

			imCore.getConversationService().addTribePushListener(new IYWTribePushListener() {
				@Override
				public void onPushMessage(YWTribe ywTribe, List<YWMessage> list) {
					for (YWMessage message: list) {
						MxLog.trace(message.getMsgId());
						onMessageReceived(message);
					}
				}
			});
		}
	}

	/**
	 * Any login callback cancels it; firing restarts the whole login, credential fetch included.
	 */
	private static Timer loginTimer = null ;// retries the login when it makes no progress within 18 s


	public static void login() {
		// A failed credential fetch ends the attempt with nothing retried.
		OpenIMAdapter.fetchAccountInfo(new MHOperationCallback<AccountInfo, Types.Ignored>() {
			@Override
			public void onSuccess(@Nullable final AccountInfo accountInfo) {
				// Exceptions from setup or login are logged here instead of reaching the fetch
				// callback's caller.
				try {
					assert accountInfo != null;
					OpenIMAdapter.initImCore(accountInfo.userId);
					OpenIMAdapter.doLogin(accountInfo.userId, accountInfo.password);
				} catch (Throwable t) {
					MxLog.debug(null, t);
				}
			}

			@Override
			public void onFailure(int i, @Nullable Types.Ignored ignored) {

			}
		});
	}

	private static void doLogin(String userId, String password){
		// Cancelling the previous timer keeps at most one retry pending.
		if(loginTimer !=null) loginTimer.cancel();
		loginTimer = new Timer("loginTimer");
		loginTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				MxLog.debug(new Object[]{"IpenIMAdapter","loginTimer----------login"});
				login();
			}
		}, 18000);

		// The retry timer is already scheduled, so a null imCore still leads to another login
		// after 18 s.
		if(imCore==null){
            MxLog.info2(new Object[]{"imCore 初始化异常，无法登陆IM"});
            return ;
        }
		IYWLoginService loginService = imCore.getLoginService();
		MxLog.info2("%s",userId);
		loginService.login(YWLoginParam.createLoginParam(userId, password), new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				MxLog.trace();
				MxLog.debug(new Object[]{"IpenIMAdapter","login----------onSuccess"});
				loggedIn = true;
				if(loginTimer !=null) loginTimer.cancel();
				IMInterface.loggedIn = true;
			}

			@Override
			public void onProgress(int arg0) {
				MxLog.trace();
				MxLog.debug(new Object[]{"IpenIMAdapter","login----------onProgress"});
				if(loginTimer !=null) loginTimer.cancel();
			}

			@Override
			public void onError(int errCode, String description) {
				MxLog.warn("%d, %s", errCode, description);
				MxLog.debug(new Object[]{"IpenIMAdapter","login----------onError------errCode="+errCode+" description="+description});
				if(loginTimer !=null) loginTimer.cancel();
				IMInterface.loggedIn = false;
				// -2 retries at once; 2 clears the stored credentials after 3 s on the main thread
				// so the next login fetches a fresh account; other codes only stop.
				switch(errCode){
					case -2:
						login();
						break;
					case 2:
						// clear the stored account and log in again after 3 s
						ThreadUtil.runOnMainThreadDelayed(3 * 1000, new Runnable() {
							@Override
							public void run() {
								MHCore.getInstance().getImService().saveCredentials(null, null);
								login();
							}
						});

						break;
					default:break;
				}
			}
		});
	}

	private static void fetchAccountInfo(@NonNull final MHOperationCallback<AccountInfo, Types.Ignored> callback) {
		// Index 0 holds the user id and index 1 the stored, still encrypted password.
		String[] creds = MHCore.getInstance().getImService().loadCredentials();
		final AccountInfo accountInfo = new AccountInfo();
		accountInfo.userId = creds[0];
		accountInfo.password = creds[1];

		// If either value is empty, both are fetched from the contact service instead.
		if (StringUtil.isEmpty(accountInfo.userId) || StringUtil.isEmpty(accountInfo.password)) {
			MHCore.getInstance().getContactService().fetchMyAccount(new MHOperationCallback<RequestMyImAccount.SuccessRsp, Types.Ignored>() {
				@Override
				public void onSuccess(RequestMyImAccount.SuccessRsp accountRsp) {
					accountInfo.userId = accountRsp.tp_info.tp_userid;
					accountInfo.password = accountRsp.tp_info.tp_pass;

					if (StringUtil.isEmpty(accountInfo.userId) || StringUtil.isEmpty(accountInfo.password)) {
						MxLog.info2(new Object[]{"invalid userid/password:", accountInfo.userId});
						// Calls this callback's own onFailure, which forwards -3 to the caller.
						onFailure(-3, null);
					} else {
						// The encrypted password is what gets saved; both paths decrypt it
						// afterwards in decryptAccount.
						MHCore.getInstance().getImService().saveCredentials(accountInfo.userId, accountInfo.password);
						decryptAccount(accountInfo, callback);
					}
				}

				@Override
				public void onFailure(int reasonCode, Types.Ignored reason) {
					MxLog.info2(new Object[]{"requestContact_imAccount failed"});
					callback.onFailure(reasonCode, reason);
				}
			});
		} else {
			decryptAccount(accountInfo, callback);
		}
	}

	// The stored password is AES-encrypted with a key derived from the user id
	private static void decryptAccount(final AccountInfo accountInfo, @NonNull final MHOperationCallback<AccountInfo, Types.Ignored> callback) {
		// Keeps the leading letters and drops the digits after them, e.g. "abc123" gives "abc".
		userPrefix = accountInfo.userId.replaceFirst("([a-zA-Z]*)[0-9]*", "$1");

        String secret = "AES_IV_PLACEHOLDER";
        try {
            // The key is the user id with a fixed suffix appended; a decryption failure is
            // reported as -3, the same code as invalid fetched credentials.
            accountInfo.password = new AESUtil(accountInfo.userId + "KEY_SALT_PLACEHOLDER", secret).decrypt(accountInfo.password);
        } catch (Exception e) {
            MxLog.error(null, e);
            callback.onFailure(-3, null);
            return;
        }

		callback.onSuccess(accountInfo);
	}

	/**
	 * Clearing stored credentials and the initialized flag first makes the next login fetch the
	 * account and rebuild imCore; an SDK logout is sent only when the login state is success.
	 */
	static void logout2() {
		MxLog.trace(new Object[]{""});
        MHCore.getInstance().getImService().saveCredentials(null, null);
        initialized = false;

		if (imCore != null && imCore.getLoginState() == YWLoginState.success) {
			IYWLoginService loginService = imCore.getLoginService();
			loginService.logout(new IWxCallback() {
				@Override
				public void onSuccess(Object... objects) {
					MxLog.trace();
				}

				@Override
				public void onProgress(int i) {
					MxLog.trace();
				}

				@Override
				public void onError(int errCode, String description) {
					MxLog.warn("%d, %s", errCode, description);
				}
			});
		}
	}

	/**
	 * Turns an IM user id into an app user id from its trailing digits, taking as many as the own
	 * id has. Example: own id 10010001234 (11 digits) and "abc10010005678" give 10010005678.
	 * Returns -1 for empty input, no digits, or a negative or failed parse (with -1 as the
	 * fallback).
	 */
	private static long parseUserId(String uid) {
        long uidLong = -1;

		if (TextUtils.isEmpty(uid))  return uidLong;

		Long myUserId = MHCore.getInstance().getContactService().getMyId();
		int uidLen = String.valueOf(myUserId).length();
        String digitsPart;
        if (uid.length() >= uidLen) {
            digitsPart = uid.substring(uid.length() - uidLen);
        } else {
            // An id shorter than the own id keeps only the digits after its leading letters, e.g.
            // "ab42" gives "42".
            digitsPart = uid.replaceFirst("([a-zA-Z]*)([0-9]*)", "$2");
        }

		if (digitsPart == null || digitsPart.length() == 0)  return uidLong;

		uidLong = SundryUtil.parseLong(digitsPart, -1);
		if (uidLong < 0)  return -1;

		// E.g. 42 becomes 10010000042, and 1234 becomes 10010001234.
		uidLong = uidLong < 10000 ? uidLong + 10010000000L : uidLong;  // small user ids get a fixed offset

		return uidLong;
	}

    /**
     * Maps an app user id to an IM account name: the contact's stored IM user id if present, else
     * the prefix plus the id, e.g. "abc" and 42 give "abc42".
     */
    private static String getContactName(long userId) {
        MHIContact contact = MHCore.getInstance().getContactService().findContact(userId);
        String strUserId;
        if (contact != null && !TextUtils.isEmpty(contact.getTpUserid())) {
            strUserId = contact.getTpUserid();
        } else {
            strUserId = OpenIMAdapter.userPrefix + userId;
        }

        return strUserId;
    }

	/**
	 * Creates the conversation when needed; returns null when imCore or its conversation service
	 * is missing, or when the session is neither P2P nor a group.
	 */
	private static YWConversation getConversation(MHISession conversation) {
		YWConversation ywConversation = null;

		if (imCore == null || imCore.getConversationService() == null)  return ywConversation;

		YWConversationCreater conversationCreater = imCore.getConversationService().getConversationCreater();
		// Contact sessions go to a P2P conversation; group sessions use the group's chat id as
		// the tribe id.
		if (conversation.isP2p()) {
            ywConversation = conversationCreater.createConversationIfNotExist(
                    YWContactFactory.createAPPContactImpl(getContactName(conversation.getContactId()), appKey));
		} else if (conversation.isGroup()) {
            ywConversation = conversationCreater.createTribeConversation(SundryUtil.parseLong(conversation.getGroup().getChatid(), -1));
		}

		return ywConversation;
	}

	/**
	 * Without a conversation it returns without calling the callback.
	 */
	public static void sendMessage2(final MHISession conversation, final YWMessage msg, final MHOperationCallback.MHProgressCallback<Object, Object> callback) {
		final YWConversation ywConversation = getConversation(conversation);

		if (ywConversation == null) {
		    MxLog.info2(new Object[]{"conversation == null"});
		    return;
        }

		// Fallback timer one second longer than the 120 passed to the SDK; it fires only if
		// neither success nor error has cancelled it first.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MxLog.info2(new Object[]{"sendMessage timeout"});
                timer.cancel();
                if (callback != null) callback.onFailure(-1, "timeout");
            }
        }, 121000);

		ywConversation.getMessageSender().sendMessage(msg, 120, new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				MxLog.trace();
				timer.cancel();
				if (callback != null) callback.onSuccess(arg0);
			}

			@Override
			public void onProgress(int arg0) {
				MxLog.trace(arg0);
				// Progress does not cancel the timeout.
				if (callback != null) callback.onProgress(arg0);
			}

			@Override
			public void onError(int errCode, String description) {
				MxLog.warn("%d, %s", errCode, description);
				timer.cancel();
                if (callback != null) callback.onFailure(errCode, description);
			}
		});
	}

	public static void sendText(final MHISession conversation, String text, final MHOperationCallback.MHProgressCallback<Object, Object> callback) {
        YWMessage ywMessage = YWMessageChannel.createTextMessage(text);
        sendMessage2(conversation, ywMessage, callback);
	}

	public static void sendImage(String name, final String path, final MHISession conversation, final MHOperationCallback.MHProgressCallback<Object, Object> callback) {
		// Scale the image down and make a thumbnail before sending
		String newPath = null;
		Bitmap newBitmap = null;
		try {
			// The resized copy is bounded to 1024x1024 in a temp file; a temp-file failure ends
			// the send without calling the callback.
			newPath = File.createTempFile("image_temp", ".jpg").getAbsolutePath();
			newBitmap = ImageUtil.resizeImage(path, newPath, 1024, 1024);
		} catch (IOException e) {
			MxLog.debug(null, e, "createTempFile failed");
			return;
		}

		// The resized file's size is what the message reports as width and height.
		BitmapFactory.Options options = ImageUtil.decodeBounds(newPath);
		int width = options.outWidth;
		int height = options.outHeight;

		// Images within 480x480 reuse the resized file as thumbnail; larger ones get a separate
		// thumbnail bounded to 480x480, scaled from the in-memory bitmap when resizeImage returned
		// one, else re-read from the file.
		String thumbPath = newPath;
		if (width > 480 || height > 480) {
			try {
				thumbPath = File.createTempFile(name, ".jpg").getAbsolutePath();
			} catch (IOException e) {
				MxLog.debug(null, e, "createTempFile failed");
				return;
			}

			if (newBitmap != null) {
				Bitmap thumbBitmap = ImageUtil.scaleToFit(newBitmap, 480, 480);
				ImageUtil.saveBitmapAsJpeg(thumbBitmap, thumbPath);
			} else {
				ImageUtil.resizeImage(newPath, thumbPath, 480, 480);
			}
		}

		// The file length is cast to int for the SDK call.
		int len = (int)new File(newPath).length();

		YWMessage ywMessage = YWMessageChannel.createImageMessage(newPath, thumbPath, width, height, len, "jpg", YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
		sendMessage2(conversation, ywMessage, callback);
	}

    public static void sendAudio(String name, String path, int duration, final MHISession conversation, final MHOperationCallback.MHProgressCallback<Object, Object> callback) {
        int len = (int) new File(path).length();

        // Converts the duration from milliseconds to rounded seconds, e.g. 2600 gives 3; the
        // format is always "amr".
        YWMessage ywMessage = YWMessageChannel.createAudioMessage(path, Math.round(duration / 1000.0f), len, "amr");
        sendMessage2(conversation, ywMessage, callback);
    }

    /**
     * Accepts subtypes 0, 1, 2, 4, 6 and 8; handleIncoming builds logs only for 0, 1, 2 and 6 and
     * drops 4 and 8.
     */
    private static boolean isSupportedMessage(YWMessage message) {
		boolean supported = true;

        switch (message.getSubType()) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 6:
            case 8:
                supported = true;
                break;

            default:
                supported = false;
                break;
        }

        return supported;
    }

	private static void resolveSession(final YWMessage message, @NonNull final MHOperationCallback<MHISession, Types.Ignored> callback) {
		// Unsupported messages are reported as success with a null session, which
		// onMessageReceived ignores.
		if (! isSupportedMessage(message)) {
			callback.onSuccess(null);
			return;
		}

		String authorId = message.getAuthorUserId();
		String conversationId = message.getConversationId();
		long userId = parseUserId(authorId);
		MHIContact from = MHCore.getInstance().getContactService().findContact(userId);

		MxLog.debug("msg authorId:%s conversationId:%s", authorId, conversationId);

		MHISession session = null;

		// Looks the conversation up by its id; the result is used without a null check.
		YWConversation ywConversation = OpenIMAdapter.imCore.getConversationService().getConversationByConversationId(conversationId);
		if (ywConversation.getConversationType() == YWConversationType.Tribe) {
			YWTribeConversationBody tribeBody = ((YWTribeConversationBody) ywConversation.getConversationBody());
			long groupId = tribeBody.getTribe().getTribeId();

			// The tribe id, as a string, is matched against group chat ids; the result arrives
			// asynchronously.
			MHCore.getInstance().getGroupService().findGroupByChatId(String.valueOf(groupId), new MHOperationCallback<MHIGroup, Types.Ignored>() {
				@Override
				public void onSuccess(MHIGroup mhiGroup) {
					MHISession session = MHCore.getInstance().getSessionService().getSession(mhiGroup);
					callback.onSuccess(session);
				}

				@Override
				public void onFailure(int i, @Nullable Types.Ignored ignored) {
					callback.onFailure(i, ignored);
				}
			});
		} else if (ywConversation.getConversationType() == YWConversationType.P2P) {
			// When the author is the current contact the session is taken from the conversation's
			// peer
			if (from != null && from.isCurrentContact()) {
				// The peer's IM user id is mapped with parseUserId, the same way as the author's.
				YWP2PConversationBody body = (YWP2PConversationBody) ywConversation.getConversationBody();
				String uid = body.getContact().getUserId();
				long userId2 = parseUserId(uid);
				MHIContact from2 = MHCore.getInstance().getContactService().findContact(userId2);
				session = MHCore.getInstance().getSessionService().getSession(from2);
			} else {
				session = MHCore.getInstance().getSessionService().getSession(from);
			}

			callback.onSuccess(session);
		} else {
			// Conversation types other than tribe and P2P fail with -4.
			callback.onFailure(-4, null);
		}
	}

	private static void onMessageReceived(final YWMessage message) {
		if (message == null)  return;
		// Messages pushed before login or after logout are dropped.
		if (! IMInterface.loggedIn)  return;

		resolveSession(message, new MHOperationCallback<MHISession, Types.Ignored>() {
			@Override
			public void onSuccess(@Nullable MHISession session) {
				if (session == null)  return;

				handleIncoming(message, session);
			}

			@Override
			public void onFailure(int i, @Nullable Types.Ignored ignored) {
				MxLog.warn(new Object[]{"internal error"});
			}
		});
	}

	private static void handleIncoming(YWMessage message, MHISession session) {
		String authorId = message.getAuthorUserId();
		long userId = parseUserId(authorId);
		MHIContact from = MHCore.getInstance().getContactService().findContact(userId);
		// The SDK time is in milliseconds; chat logs take seconds.
		long time = message.getTimeInMillisecond() / 1000;

		// 12 only when the session is open in the foreground, else 11
		int chatType = 12;
		if (MHAppRuntimeInfo.isDsj() || !SessionActivity.isCurrentSession(session)) {
			chatType = 11;
		}

        long msgIdLong = message.getMsgId();
        int type = message.getSubType();
		String msgContent = message.getContent();
        MxLog.debug("id=%d", msgIdLong);
        MxLog.debug("type=%s", type);
        MxLog.debug("msgContent=%s", msgContent);

        YWMessageBody body = message.getMessageBody();
        String bodyContent = body.getContent();
        String bodySummary = body.getSummary();
        Object bodyExtra = body.getExtraData();

        MxLog.debug("bodyContent=%s", bodyContent);
        MxLog.debug("bodySummary=%s", bodySummary);
		MxLog.debug("bodyExtra=%s", bodyExtra);

		// A message id already stored as a log is neither logged nor notified again.
		boolean duplicated = MHCore.getInstance().getImService().hasLogs(msgIdLong);
		if (duplicated) {
			MxLog.info2(new Object[]{"duplicated msg"});
			return;
		}

		switch (type) {
			case 0:
				if (session != null) {
					MHIChatLog chatLog = ImChatLog.newTextLog(session, time, from, msgContent, chatType, msgIdLong);
					IMInterface.notifyChat(chatLog);
				}
				break;

			case 1:
			case 6:
				// The image URL comes from the body content, falling back to the message content
				// when that is null or empty.
				String url = bodyContent;
				if (url == null || url.equals("")) {
					url = msgContent;
				}

				if (session != null) {
					MHIChatLog chatLog = ImChatLog.newImageLog(session, time, from, null, msgContent, url, chatType, msgIdLong);
					IMInterface.notifyChat(chatLog);

					final ChatContentImImage content = (ChatContentImImage) chatLog.getContent();
					// The thumbnail download starts right after the notification.
					content.downloadThumbnail(1, null);
				}
				break;

			case 2:
				if (session != null) {
					// Audio content is read as URL query parameters, e.g. filename=a.amr with
					// duration=3 gives suffix ".amr" (dot included) and 3000 ms.
					HashMap<String, String> params = SundryUtil.UrlParser.parseQueryParams(msgContent);
					String fileName = params.get("filename");
					String suffix = params.get("suffix");
					String duration = params.get("duration");
					String fileSize = params.get("mediaSize");

					// without a suffix, take the file name's extension
					if ((suffix == null || suffix.length() == 0) && fileName != null) {
						int dotPos = fileName.lastIndexOf(".");
						if (dotPos >= 0) {
							suffix = fileName.substring(dotPos, fileName.length());
						}
					}

					// Without a suffix or a duration, no log is created for the audio.
					if (suffix != null && duration != null) {
                        int durationInMilli;
                        int fileSizeInternal;
                        try {
                            durationInMilli = Integer.valueOf(duration) * 1000;
                            fileSizeInternal = fileSize == null ? 0 : Integer.valueOf(fileSize);
                        } catch (NumberFormatException e) {
                            MxLog.warn("invalid audio params: %s", msgContent);
                            // Leaves the switch, so malformed audio produces no log.
                            break;
                        }

						final MHIChatLog chatLog = ImChatLog.newRemoteAudioLog(session, time, from, msgContent, suffix, durationInMilli, fileSizeInternal, chatType, msgIdLong);
						IMInterface.notifyChat(chatLog);

						ChatContentImAudio content = (ChatContentImAudio) chatLog.getContent();
						content.download(new MHOperationCallback.SimpleCallback() {
							@Override
							public void onDone() {
								// queue downloaded audio of the last 30 minutes for playback
								if (MHAppRuntimeInfo.isDsj() && chatLog != null && System.currentTimeMillis() - chatLog.getTimestamp().getTimeInMillis() < 30 * 60 * 1000) {
									PttImQueueUtil.getPendingQueue().offer(chatLog);
								}
							}
						});
					}
				}
				break;

			case 4:
			case 8:
				break;

			default:
				MxLog.warn("unknown message type: %d", type);
				break;
		}
	}

	private static YWConversation findConversation(MHISession session) {

		YWConversation conversation = null;
		// Unlike getConversation, this only looks up existing conversations and creates none.
		if (! IMInterface.loggedIn)  return conversation;

		if (session.isP2p()) {
			String account = getContactName(session.getContactId());
			conversation = imCore.getConversationService().getConversationByUserId(account);

		} else if (session.isGroup()) {
			String gid = session.getGroup().getChatid();
			// Removes letters and the other listed characters; Long.valueOf throws if nothing
			// numeric is left.
			gid = gid.replaceAll("[a-zA-Z-_]", "");
			long gidLong = Long.valueOf(gid);
			conversation = imCore.getConversationService().getTribeConversation(gidLong);
		}

		return conversation;
	}

	/**
	 * Loads the latest messages of the session's conversation.
	 *
	 * @param pageCount number of messages to load
	 * @param callback  receives the result of the asynchronous load
	 * @return the loaded messages, or null when there is no conversation
	 */
	public static List<YWMessage> loadMessages(int pageCount, MHISession conversation, IWxCallback callback) {
		YWConversation ywConversation = findConversation(conversation);
		if (ywConversation == null)  return null;

		// The SDK's immediate list is returned, while the callback receives the asynchronous
		// result.
		List<YWMessage> results = ywConversation.getMessageLoader().loadMessage(pageCount, callback);
		return results;
	}

	/**
	 * Loads older messages of the session's conversation.
	 *
	 * @param callback receives the result of the asynchronous load
	 */
	public static void loadMoreMessages(MHISession conversation, IWxCallback callback) {
		YWConversation ywConversation = findConversation(conversation);
		if (ywConversation == null)  return;

		ywConversation.getMessageLoader().loadMoreMessage(callback);
	}

	/**
	 * Mutable holder passed through the login chain; password holds the encrypted value until
	 * decryptAccount replaces it.
	 */
	private static class AccountInfo {
		String userId;
		String password;
	}

}
