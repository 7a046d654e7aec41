/*
 * Declares answering, declining and exiting a conference and stopping watching it, plus two empty
 * classes that the implementation posts as conference start and end events.
 */
package cn.com.dormetra.ui.model;

import com.telvilix.mhsdk.conf.IMHConference;

public interface CallIncomingModel {

    void answer();
    void decline();

    IMHConference getConference();

    void exitConference();
    void stopWatching();

    public class MessageEventConferenceStart {
    }
    public class MessageEventConferenceEnd {
    }

}
