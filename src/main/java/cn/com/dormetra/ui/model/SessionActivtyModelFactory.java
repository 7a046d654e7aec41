/*
 * Keeps the live models in a static map keyed by session id. Both methods are synchronized on the
 * class, so a lookup and its insert or removal happen as one step.
 */
package cn.com.dormetra.ui.model;

import android.app.Activity;

import com.telvilix.mhsdk.session.MHISession;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one SessionActivityModel per session, so the session screen and its fragments share the
 * model (and its watchers and receiver are registered once). releaseModel destroys it again.
 */
public class SessionActivtyModelFactory {

    private static final Map<Integer, SessionActivityModel> models = new HashMap<>();

    public static synchronized SessionActivityModel getModel(MHISession session, Activity activity) {
        // The activity is used only when the model is first built; later calls for the same
        // session get that model back, whichever activity they pass.
        SessionActivityModel model = models.get(session.getId());
        if (model == null) {
            model = new SessionActivityModelImpl(session, activity);
            models.put(session.getId(), model);
        }
        return model;
    }

    public static synchronized void releaseModel(MHISession session) {
        // Removing before destroy means the next getModel builds a fresh model. Releasing an
        // unknown or already released session does nothing.
        SessionActivityModel model = models.remove(session.getId());
        if (model != null) {
            model.destroy();
        }
    }
}
