/*
 * Declares the model behind a session: its conference state, proximity audio mode, attaching to
 * and leaving group conferences, and uploads of record details whose outcome comes back through
 * AddRecordResult. It also defines the EventBus message classes that the implementation posts, so
 * subscribers can react to watcher callbacks without touching the watchers. Several of these
 * classes have package-private constructors, so only code in this package can create them.
 */
package cn.com.dormetra.ui.model;

import cn.com.dormetra.ui.fragment.SessionImFragment;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.util.MHOperationCallback;

public interface SessionActivityModel {

    void pushSessionUpdate();
    boolean isSessionInConference();
    SessionImFragment.SessionImListener.InConfStatus getInConfStatus();
    void attachToConference(MHOperationCallback.SimpleCallback done);

    void queryConferenceId();
    void startProximityMode();
    void stopProximityMode();

    void destroy();

    void refreshConference();

    void joinConference();
    IMHConference getCurrentConference();

    void leaveGroupConference();

    /**
     * The second onResult argument is not always a type: addRecordWithDetails passes the upload
     * URL there, and the other two uploads pass "lawcounseling". onNoResult covers both failures
     * and JSON-null responses.
     */
    interface AddRecordResult {
        void onResult(String opNumber, String type);
        void onNoResult();
    }

    void addRecordWithDetails(String fileName, String opName, String keyword, String startTime, String endTime, String filePath, String uploadFileUrl, AddRecordResult result);
    void addCounselingRecord(String opName, String opNumber, String uploadFileUrl, AddRecordResult result);

    void updateLawRecord(String fileName, String contentData, String filePath, AddRecordResult result);

    public static class MessageEventRefreshInviteAppBar {
    }
    /**
     * Posted when a watched conference disconnects, carrying that conference so it can be compared
     * with the current one.
     */
    public static class MessageEventConferenceEnd {
        IMHConference conference;

        public MessageEventConferenceEnd(IMHConference conference) {
            this.conference = conference;
        }

        public IMHConference getConference() {
            return conference;
        }
    }

    /**
     * message is null when built with the no-arg constructor, and otherwise holds the reason text.
     */
    public static class MessageEventFinishActivity {
        private String message;

        MessageEventFinishActivity() {
        }

        MessageEventFinishActivity(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
    /**
     * Posted on a conference SESSION event with both the model and the conference, so a subscriber
     * can refresh from them.
     */
    public static class MessageEventRefreshSession {
        public final SessionActivityModel model;
        public final IMHConference conference;

        MessageEventRefreshSession(SessionActivityModel model, IMHConference conference) {
            this.model = model;
            this.conference = conference;
        }
    }

    /**
     * conferenceId is set when the group's conference starts and null when it ends.
     */
    public static class MessageEventGroupConferenceStatus {
        public final String groupId;
        public final String conferenceId;

        MessageEventGroupConferenceStatus(String groupId, String conferenceId) {
            this.groupId = groupId;
            this.conferenceId = conferenceId;
        }
    }

    public static class MessageEventMySelfInConfChanged {
    }
}
