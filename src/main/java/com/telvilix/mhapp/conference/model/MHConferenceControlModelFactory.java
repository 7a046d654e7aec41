/*
 * Keeps one MHConferenceControlModel per conference id in a static map guarded by the class lock.
 * A model is created on first request, even when its conference is not found, and is unregistered
 * from EventBus when removed.
 */
package com.telvilix.mhapp.conference.model;

import java.util.HashMap;

public class MHConferenceControlModelFactory {
    private final static HashMap<String, MHConferenceControlModel>
            models = new HashMap<>();

    private MHConferenceControlModelFactory() {
    }

    synchronized public static MHConferenceControlModel getModel(String confId) {
        MHConferenceControlModel model = models.get(confId);
        if (model == null) {
            model = new MHConferenceControlModel(confId);
            models.put(confId, model);
        }
        return model;
    }

    synchronized public static void removeModel(String confId) {
        MHConferenceControlModel model = models.get(confId);
        if (model != null) {
            model.unregisterEvents();
            models.remove(confId);
        }
    }

}
