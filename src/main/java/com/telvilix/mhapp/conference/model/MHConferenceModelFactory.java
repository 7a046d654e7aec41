/*
 * Keeps one info model per SDK conference in a static map. It creates the model on first request
 * and watches that conference so the entry is dropped when the conference disconnects. Both
 * lookups, by id or by conference object, share the map, so they return the same instance for the
 * same conference.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHWatch4Conf;

import java.util.HashMap;

public class MHConferenceModelFactory {
    private static MHConferenceModelFactory instance;

    /**
     * Keyed by the conference object itself, so lookups rely on the SDK conference's equals and
     * hashCode.
     */
    private static HashMap<IMHConference, IMHConferenceInfoModel> infoModels = new HashMap<>();
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference from, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED classify) {
            infoModels.remove(from);
        }
    };

    private MHConferenceModelFactory() {

    }

    public static synchronized MHConferenceModelFactory getInstance() {
        if (instance == null) instance = new MHConferenceModelFactory();
        return instance;
    }

    public IMHConferenceInfoModel getConferenceInfoModelById(String conferenceId) {
        IMHConference conference = MHCore.getInstance().getConferenceService().getConference(conferenceId);
        // An unknown id returns null and creates nothing.
        if (conference == null) return null;
        // The watcher is added only when the entry is new. After a disconnect removes the entry, a
        // later request creates a fresh model and watches the conference again.
        if (!infoModels.containsKey(conference)) {
            conference.addConfWatcher(confWatcher);
            infoModels.put(conference, new MHConferenceInfoModelImpl(conferenceId));
        }
        return infoModels.get(conference);
    }

    public IMHConferenceInfoModel getConferenceInfoModel(@NonNull IMHConference conference) {
        if (!infoModels.containsKey(conference)) {
            conference.addConfWatcher(confWatcher);
            infoModels.put(conference, new MHConferenceInfoModelImpl(conference.getId()));
        }
        return infoModels.get(conference);
    }
}
