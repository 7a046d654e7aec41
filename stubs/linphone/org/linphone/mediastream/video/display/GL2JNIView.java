// Stand-in for the SIP SDK (mediastreamer2 Java API, no media): GL2JNIView.
package org.linphone.mediastream.video.display;

import android.content.Context;
import android.view.SurfaceView;

/** The surface that remote video is drawn on; here a plain SurfaceView that nothing draws on. */
public class GL2JNIView extends SurfaceView {

    /**
     * The SDK's view is a GLSurfaceView.
     */
    public GL2JNIView(Context context) {
        super(context);
    }
}
