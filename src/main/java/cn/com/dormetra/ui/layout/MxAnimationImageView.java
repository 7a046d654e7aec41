/*
 * An ImageView that plays a frame animation from parallel arrays of durations and drawable
 * resources. setIntervalsAndResources starts at frame 0. showFrame posts the frame's image to the
 * main thread, then schedules a new Timer that advances frameIndex and calls showFrame again,
 * wrapping to 0 after the last frame. Detaching cancels the timer but keeps the reference, so
 * reattaching resumes at the current frame.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import com.telvilix.mhsdk.util.ThreadUtil;

public class MxAnimationImageView extends ImageView {

  private Timer timer;

  private int[] intervals;
  private int[] resources;
  private int frameIndex;

  public MxAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public MxAnimationImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MxAnimationImageView(Context context) {
    super(context);
  }

  public void setIntervalsAndResources(final int[] intervals, final int[] resources) {

    // Either array being null stops the animation and hides the view.
    if (intervals == null || resources == null) {
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
      setVisibility(View.INVISIBLE);
      return;
    }

    setVisibility(View.VISIBLE);

    Assert.assertTrue(intervals.length == resources.length);

    this.intervals = intervals;
    this.resources = resources;

    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    // Empty arrays leave the view visible, with no timer running and no frame set here.
    if (intervals.length == 0) {
      return;
    }

    frameIndex = 0;
    showFrame();

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (timer != null) {
      timer.cancel();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (timer != null) {
      showFrame();
    }
  }

  private void showFrame() {
    if (frameIndex >= intervals.length) {
      frameIndex = 0;
    }

    // The resource is read before posting, so later frameIndex changes on the timer thread do not
    // alter which image this call shows.
    final int resource = resources[frameIndex];
    ThreadUtil.runOnMainThread(new Runnable() {

      @Override
      public void run() {
        setImageResource(resource);
      }
    });

    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer(getClass().getSimpleName());
    // Each frame waits its own interval: intervals {100, 200} show frame 0 for 100 ms, then frame
    // 1 for 200 ms, then wrap back to frame 0.
    timer.schedule(new TimerTask() {

      @Override
      public void run() {
        frameIndex++;
        showFrame();
      }
    }, intervals[frameIndex]);
  }

}
