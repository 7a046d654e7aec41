/*
 * Wraps one conference, looked up by id from the SDK conference service, and relays its lifecycle
 * to EventBus subscribers. The constructor attaches a watcher to the conference. The watcher posts
 * MessageEventConferenceStart on connect, and MessageEventConferenceEnd on disconnect or on a
 * status change that finds the conference ended. Answer, decline and exit are forwarded to the
 * service. stopWatching detaches the watcher, and it must be called for the events to stop.
 */
package cn.com.dormetra.ui.model;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.MHWatch4Conf;

import org.greenrobot.eventbus.EventBus;

class CallIncomingModelImpl implements CallIncomingModel {

    private IMHConferenceService service = MHCore.getInstance().getConferenceService();
    private IMHConference conference;

    private MHWatch4Conf.ConfWatcher watcher = new MHWatch4Conf.SimpleConfWatcher(){
        @Override
        public void onEvent(@NonNull IMHConference conference,
                            @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {
            EventBus.getDefault().post(new MessageEventConferenceStart());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference,
                            @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED event) {
            EventBus.getDefault().post(new MessageEventConferenceEnd());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference,
                            @NonNull MHWatch4Conf.STATUS event) {
            // A STATUS event becomes an end event only when the conference reports it has ended;
            // other status changes post nothing.
            if (conference.isEnded()){
                EventBus.getDefault().post(new MessageEventConferenceEnd());
            }
        }
    };

    CallIncomingModelImpl(String conferenceId){
        loadConference(conferenceId);
    }

    private void loadConference(String conferenceId) {
        // When the service returns null, no watcher is attached and getConference() then returns
        // null.
        conference = service.getConference(conferenceId);
        if (conference != null) {
            conference.addConfWatcher(watcher);
        }
    }

    @Override
    public IMHConference getConference() {
        return conference;
    }

    @Override
    public void decline() {
        service.decline(conference,false);
    }

    @Override
    public void answer() {
        // The service's answer() takes no conference, so the one loaded here is not passed to it.
        service.answer();
    }

    @Override
    public void exitConference() {
        if(conference!=null && service !=null){
            service.exitConf(conference);
        }
    }

    @Override
    public void stopWatching(){
        // exitConference does not remove the watcher, so events keep arriving until this runs.
        if(conference!=null){
            conference.removeWatcher(watcher);
        }
    }
}
