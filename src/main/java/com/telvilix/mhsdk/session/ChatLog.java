/*
 * Models one chat message: a fixed id, session, sender and timestamp, plus content, type, status
 * and four long extras that can change. DbColumn fields are what ChatLogPersistence writes. The
 * accessors used here, such as getContent, setStatus and getEx0, come from the watchable
 * superclass. The constructor attaches contentWatcher, and setContent registers the log as a
 * dependent of its content's watch info. Together these let a change inside the content surface as
 * a CONTENT event on the log. The content type id also decides which ChatContent subclass is
 * rebuilt from stored bytes.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

class ChatLog extends MHWatch4ChatLog.WatchableChatLog implements MHIChatLog, Serializable {

    private static final long serialVersionUID = 1L;

    @DbColumn
    private final int id;
    @DbColumn
    private final MHISession session;
    @DbColumn
    private final MHIContact sender;

    @DbColumn
    @NotifiableField
    private ChatContent content;

    @DbColumn
    @NotifiableField
    private int type;

    /**
     * Starts at -1 but is always overwritten by the constructor's setStatus call.
     */
    @DbColumn
    @NotifiableField
    private int status = -1;

    @NonNull
    @DbColumn
    private final Calendar timestamp;


    ChatLog(int id, MHISession session, Calendar timestamp, MHIContact sender, int type, int status) {
        this.id = id;

        this.session = session;
        this.sender = sender;
        // Type and status go through the inherited setters rather than plain field assignment.
        this.setType(type);
        this.setStatus(status);


        // A null timestamp means the current time.
        this.timestamp = (timestamp == null) ? Calendar.getInstance() : timestamp;


        // contentWatcher is a field initializer, so it is already non-null when the constructor
        // body runs here.
        addCombinedWatcher(contentWatcher, MHThreadModeEnum.POSTING, 0L);
    }

    @Override
    public int hashCode() {
        // The hash is the id, while equality is left to the superclass.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "ChatLog@%d", getId());
    }

    // Helpers

    private static MHIContact currentUser() {
        return MHCore.getInstance().getContactService().getCurrentContact();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    @NonNull
    public Calendar getTimestamp() {
        return timestamp;
    }

    @Override
    public MHISession getSession() {
        return session;
    }

    @Override
    public MHIContact getSender() {
        return sender;
    }

    @Override
    public long getSenderId() {
        return (sender == null) ? -1L : sender.getId();
    }


    @Override
    public boolean isSentByMe() {
        // This compares by identity with the current contact, and isReceived is its exact
        // negation.
        return (sender == currentUser());
    }

    @Override
    public boolean isReceived() {
        return (sender != currentUser());
    }

    @Override
    public ChatContentType getContentType() {
        return ChatContentType.findById(getType());
    }

    // Status 11: revoked and not yet handled; 12: revoked and handled
    @Override
    public boolean isRevoked() {
        return getStatus() == 11;
    }

    /**
     * Only status 11 moves to 12; any other status is left as it is.
     */
    void markRecallHandled() {
        if (getStatus() == 11)
            setStatus(12);
    }

    /**
     * Builds a fresh array on each call; an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private long[] getExtras() {
        return new long[]{getEx0(), getEx1(), getEx2(), getEx3()};
    }

    private void setExtras(long[] exs) {
        setEx0(exs[0]);
        setEx1(exs[1]);
        setEx2(exs[2]);
        setEx3(exs[3]);
    }

    @DbColumn
    @NotifiableField
    private long ex0 = -1L;

    @Override
    public long getExtra(int index) {
        return getExtras()[index];
    }

    /**
     * All four extras are written back, so each setter runs even for the three unchanged values.
     */
    void setExtra(int index, long value) {
        long[] exs = getExtras();
        exs[index] = value;
        setExtras(exs);
    }

    @DbColumn
    @NotifiableField
    private long ex1 = -1L;
    @DbColumn
    @NotifiableField
    private long ex2 = -1L;
    @DbColumn
    @NotifiableField
    private long ex3 = -1L;

    byte[] serializeContent() {
        ChatContent content = getContent();
        // Null content gives null, not an empty array.
        return (content == null) ? null : content.serializeToBytes();
    }

    private MHWatch4ChatContent.ChatContentWatcherCombined contentWatcher =
        new MHWatch4ChatContent.ChatContentWatcherCombined() {
            @Override
            public void onContentChanged(@NonNull ChatContent o, MHChangedInfo info) {
                // Re-raises a content change as the log's own CONTENT event, with the content
                // passed as both arguments.
                notifyEvent(new MHWatch4ChatLog.CONTENT(o, o));
            }
        };

    @Override
    public String getDisplayText(boolean allowHtml) {

        ChatContent content = getContent();
        if (null == content)
            return "";

        // The group prefix below needs allowHtml, a non-null sender and a group session; otherwise
        // only the content text is returned.
        String result = content.getDisplayText(this);
        // In groups the sender's member display name is prefixed, for example "Tom：hello".
        if (allowHtml && (sender != null) && session.isGroup()) {
            result = session.getGroup().getMemberDisplayName(sender) + "：" + result;
        }
        return result;
    }

    @Override
    public String getDisplayDetail() {
        ChatContent content = getContent();
        String result =  (content == null) ? "" : content.getDisplayDetail(this);
        return result;
    }

    @Override
    public void setContent(ChatContent content) {
        super.setContent(content);
        if (null != content) {
            MxLog.debug(new Object[]{content.getDisplayDetail(this)});
            // Links the new content's watch info to this log; setContentBytes undoes this link
            // before replacing the content.
            content.getWatchInfo().addDependent(getWatchInfo());
        }
    }

    public void setContentBytes(byte[] data) {
        // The old content is detached first so it no longer carries this log as a dependent.
        if (null != content) {
            content.getWatchInfo().removeDependent(getWatchInfo());
        }
        // The current type picks the subclass to deserialize, so the type must be set before the
        // bytes arrive.
        setContent(ChatContent.fromBytes(getType(), data));
    }
}
