/*
 * Declares the per-conference state a conference screen works from: layout and poll types, the
 * participant list, pinned, selected, locked and candidate ids, the focus participant, speaker,
 * polling and full-screen flags, and paging. It also holds the event classes passed over EventBus
 * between conference components. MHConferenceControlModel reads layout, participants, mute-all,
 * poll type and candidate ids from it when syncing a layout.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;

import java.util.List;
import java.util.Set;

public interface IMHConferenceInfoModel {

    void setLayoutType(IMHConference.LayoutType type);

    IMHConference.LayoutType getLayoutType();

    void setPollType(IMHConference.PollType pollType);

    long[] getCandidateIds();

    IMHConference.PollType getPollType();

    void setStreams(Set<MHStreamDescription> descriptions);

    void pinParticipant(IMHParticipant participant);

    /**
     * May return null, so callers must check before use.
     */
    @Nullable
    long[] getPinnedIds();

    void setFocusParticipant(IMHParticipant focus);

    IMHParticipant getFocusParticipant();

    void setParticipants(List<IMHParticipant> participants);

    List<IMHParticipant> getParticipants();

    IMHConference getConference();

    void removeParticipant(IMHParticipant participant);

    boolean isParticipantInList(IMHParticipant participant);

    List<IMHParticipant> getSelectedParticipants();

    long[] getSelectedIds();

    boolean isParticipantLocked(IMHParticipant participant);

    /**
     * Returns whether the change took effect. MHConferenceControlModel treats a false result when
     * locking as having no free lock slot.
     */
    boolean lockParticipant(IMHParticipant participant, boolean lock);

    void setSpeakerMode(boolean isSpeakerMode);

    void setCandidateIds(@NonNull long[] candidateIds);

    void setPollEnabled(boolean pollEnabled);

    boolean isPollingActive();

    void setParticipantTimestamp(IMHParticipant participant, long timeStamp);

    void clearParticipantTimestamp(IMHParticipant participant, long earliestTime);

    boolean isParticipantSelected(IMHParticipant participant);

    boolean isFullScreen();

    void clearState();

    boolean isMuteAll();

    void refreshLayout();

    int getPageCount();
    int getPageIndex();

    /**
     * Carries no data; when one is posted, MHConferenceControlModel re-syncs its layout on the
     * main thread.
     */
    class MessageEventShowPipSmalls {
    }

    class MessageEventLockStatus {
        private final IMHParticipant participant;

        /**
         * The constructor is package-private, so only this package can create the event.
         */
        MessageEventLockStatus(IMHParticipant participant) {
            this.participant = participant;
        }

        public IMHParticipant getParticipant() {
            return participant;
        }
    }

    class MessageEventFullScreenClick {
    }

    class MessageEventFilterInConfOfCountChanged {
    }

    class MessageEventScreenClick {
        private final boolean pressed;

        public MessageEventScreenClick(boolean pressed) {
            this.pressed = pressed;
        }

        public boolean isPressed() {
            return pressed;
        }
    }

    class MessageEventFragmentHide {

    }

    class MessageEventLocalControl {
        private final boolean enabled;
        private final String userName;

        public MessageEventLocalControl(boolean enabled, String userName) {
            this.enabled = enabled;
            this.userName = userName;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getUserName() {
            return userName;
        }
    }
}
