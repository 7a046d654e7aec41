// Stand-in for the umeng SDK (share): FrameImageView, the view of FrameAnimationDialog. It shows
// the first frame, at most maxWidth wide; the dialog's timer task changes the frame.
package com.umeng.socialize.view.frame.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.List;

public class FrameImageView extends ImageView {

    public FrameImageView(Context context, int maxWidth, List<Bitmap> frames) {
        super(context);
        setAdjustViewBounds(true);
        setMaxWidth(maxWidth);
        if (frames != null && !frames.isEmpty()) {
            setImageBitmap(frames.get(0));
        }
    }
}
