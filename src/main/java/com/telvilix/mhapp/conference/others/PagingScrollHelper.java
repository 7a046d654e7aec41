/*
 * Turns a vertically scrolling RecyclerView into page-by-page scrolling. A touch listener records
 * the offset at finger-down. A scroll listener sums the pixel offset and, when scrolling stops,
 * feeds onFling a synthetic velocity. The fling listener consumes real or synthetic flings by
 * animating scrollBy calls to a page boundary. After each animation or scrollToPosition, the page
 * is recomputed from the offset, and the listener hears only of changes. setUpRecycleView must run
 * first, since the sizing and scrolling methods read recyclerView.
 */
package com.telvilix.mhapp.conference.others;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.telvilix.mhsdk.util.MxLog;

/**
 * 纵向滚动，不支持横向滚动
 */
public class PagingScrollHelper {

    private RecyclerView recyclerView = null;
    private MyOnFlingListener flingListener;
    private MyOnScrollListener scrollListener;
    private MyOnTouchListener touchListener;
    /**
     * Vertical scroll position in pixels, built by summing each dy from onScrolled and set
     * directly by snapToPage and scrollToPosition; all page math reads it.
     */
    private int scrollOffset = 0;
    /**
     * Offset at the last finger-down or finished directional fling; the idle handler compares it
     * with scrollOffset to decide whether a drag moved far enough to turn the page.
     */
    private int touchDownOffset = 0;
    private ORIENTATION orientation;
    /**
     * Created on the first fling and reused afterwards, with its start and end values replaced on
     * each later fling.
     */
    private ValueAnimator animator = null;
    /**
     * Velocity passed to the latest onFling call; the animation-end handler uses non-zero to stop
     * leftover scrolling and reset touchDownOffset.
     */
    private int flingVelocityY = 0;
    /**
     * Last non-zero RecyclerView height; snapToPage scales the offset by the ratio of the current
     * height to this one.
     */
    private int lastHeight;
    private onPageChangeListener pageChangeListener;
    private int currentPage = 0;
    private final int rowCount;
    private final int columnCount;

    public PagingScrollHelper(int rowCount, int columnCount) {
        scrollListener = new MyOnScrollListener();
        flingListener = new MyOnFlingListener();
        orientation = ORIENTATION.VERTICAL;
        touchListener = new MyOnTouchListener();
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * 更新滚动的方向
     */
    public void updateOrientation() {

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Any layout manager that cannot scroll vertically disables paging by setting orientation to
            // NULL.
            if (layoutManager.canScrollVertically()) {
                orientation = ORIENTATION.VERTICAL;
            } else {
                orientation = ORIENTATION.NULL;
            }
            // Cancels a running page animation so it stops scrolling once the orientation has been
            // re-evaluated.
            if (animator != null) {
                animator.cancel();
            }
        }
        // A zero height means the view is not measured yet, so the previous value is kept and
        // snapToPage never divides by zero from this source.
        if (recyclerView.getHeight() != 0) {
            lastHeight = recyclerView.getHeight();
        }
    }

    //setup to pageView
    public void setUpRecycleView(RecyclerView recycleView) {

        if (recycleView == null) {
            throw new IllegalArgumentException("recycleView must be not null");
        }
        recyclerView = recycleView;
        //processor fling
        recycleView.setOnFlingListener(flingListener);
        // Removes every scroll listener already on the view, including ones added elsewhere, so
        // only this helper's listener remains.
        recyclerView.clearOnScrollListeners();
        // Register the scroll listener.
        recycleView.addOnScrollListener(scrollListener);
        //install an OnTouchListener
        recyclerView.setOnTouchListener(touchListener);
        // Runs last because it reads recyclerView and its layout manager, which are assigned
        // above.
        updateOrientation();
    }

    /**
     * Rescales the offset to the view's current height and rounds it to the nearest page edge.
     * Example: offset 1200, lastHeight 1000, new height 800, columnCount 3. The offset scales to
     * 960 and the page height is 798. The remainder 162 is not above 399, so the view scrolls by
     * -162 to 798. Needs lastHeight from an earlier measured call.
     */
    public void snapToPage() {
        int lastScreenHeight = (int) (scrollOffset * ((float) recyclerView.getHeight() / lastHeight));
        // Page height is the view height rounded down to a multiple of columnCount, e.g. 1000 with
        // 3 gives 999; computeCurrentPage and onFling use the same rule.
        int targetHeight = recyclerView.getHeight() / columnCount * columnCount;
        int currentPage = lastScreenHeight / targetHeight;
        int remain = lastScreenHeight - currentPage * targetHeight;
        int finalOffset;
        if (remain > targetHeight / 2) {
            finalOffset = lastScreenHeight + (targetHeight - remain);
        } else {
            finalOffset = lastScreenHeight - remain;
        }
        // Set to the scaled value first so the dy that onScrolled receives from the following
        // scrollBy lands scrollOffset exactly on finalOffset.
        scrollOffset = lastScreenHeight;
        recyclerView.scrollBy(0, finalOffset - lastScreenHeight);
        if (recyclerView.getHeight() != 0) {
            lastHeight = recyclerView.getHeight();
        }
    }

    /**
     * Returns the page cached by the last computeCurrentPage call without recomputing it.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Recomputes the page from scrollOffset and caches it. A non-vertical orientation or a zero
     * page height yields page 0. Offset 1998 with page height 999 gives 2.
     */
    private int computeCurrentPage() {
        int currentPage = 0;
        if (orientation.equals(ORIENTATION.VERTICAL)) {
            int targetHeight = recyclerView.getHeight() / columnCount * columnCount;
            if (targetHeight > 0) {
                currentPage = scrollOffset / targetHeight;
            }
        }
        MxLog.verbose(currentPage);
        this.currentPage = currentPage;
        return currentPage;
    }

    /**
     * Jumps the layout manager to the item. After 50 ms it sets scrollOffset to the start of that
     * item's page instead of relying on summed dy, then notifies on a page change. A page holds
     * columnCount squared items here: position 20 with columnCount 3 is page 2, offset 1998 for
     * height 1000. The calling thread needs a Looper for new Handler().
     */
    public void scrollToPosition(final int position) {
        this.recyclerView.getLayoutManager().scrollToPosition(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int targetPage = position / (columnCount * columnCount);
                int targetHeight = recyclerView.getHeight() /columnCount * columnCount;
                scrollOffset = targetPage * targetHeight;
                // getCurrentPage is evaluated before computeCurrentPage, so the old cached page is
                // compared with the new one, and the listener then receives the updated value.
                if (getCurrentPage() != computeCurrentPage() && pageChangeListener != null) {
                    pageChangeListener.onPageChanged(getCurrentPage());
                }
            }
        }, 50);
    }

    private class MyOnFlingListener extends RecyclerView.OnFlingListener {

        /**
         * Snaps to a page edge by direction: negative velocity goes to the start of the current
         * page, positive to the start of the next, zero to the nearest. With page 999 and offset
         * 1500, these give 999, 1998 and 1998; an already aligned offset still advances a full
         * page on positive. Returning true consumes the fling so RecyclerView runs none of its
         * own; NULL orientation returns false.
         */
        @Override
        public boolean onFling(int velocityX, final int velocityY) {

            MxLog.debug("Scroll onFling,velocityY=", velocityY);

            boolean isScroll = false;
            if (orientation != ORIENTATION.NULL) {

                int targetHeight = recyclerView.getHeight() / columnCount;
                int targetPage = targetHeight * columnCount;

                int finalOffset = 0;
                int itemViewOldOffset = 0;
                //根据速度调节所在的位置，加速大的，就向上或者向下增加一个item的高度或者宽度来让正在显示的item移出屏幕
                if (orientation == ORIENTATION.VERTICAL) {
                    itemViewOldOffset = scrollOffset;
                    if (velocityY < 0) {
                        finalOffset = scrollOffset - (scrollOffset) % targetPage;//产生一个假设目标的y值
                    } else if (velocityY > 0) {//向下滑动，让正在显示的item向上移动一段距离
                        //向下滑动，以顶部的item的y值为基础，移动一段距离使它移出屏幕，
                        finalOffset = (targetPage - ((scrollOffset) % targetPage) + scrollOffset);//产生一个假设目标的y值
                    } else {
                        finalOffset = (scrollOffset + targetPage / 2) / targetPage * targetPage;//产生一个假设目标的y值
                    }
                }

                if (finalOffset < 0) {
                    finalOffset = 0;
                }

                //处理自己的动画，然后消费点这个时间,不交给父类滚动
                if (animator == null) {
                    animator = ValueAnimator.ofInt(itemViewOldOffset, finalOffset);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int current = (Integer) animation.getAnimatedValue();
                            if (orientation == ORIENTATION.VERTICAL) {
                                int dy = current - scrollOffset;//注意这里，不是自增，因为是和scroll的偏移量同步，同一判断从ontouch之后返回的0（没滚动前）开始
                                recyclerView.scrollBy(0, dy);
                            }
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (pageChangeListener != null) {
                                // Posted to a later message-loop pass. If the fling had a
                                // direction, it stops leftover scrolling and makes the new offset
                                // the drag baseline before checking the page.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (flingVelocityY != 0) {
                                            touchDownOffset = scrollOffset;
                                            recyclerView.stopScroll();
                                            MxLog.debug("stopScroll");
                                        }
                                        if (getCurrentPage() != computeCurrentPage() && pageChangeListener != null) {
                                            pageChangeListener.onPageChanged(getCurrentPage());
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Stops the running animation before its range is replaced, so the new fling
                    // animates from the current offset.
                    animator.cancel();
                    animator.setIntValues(itemViewOldOffset, finalOffset);
                }
                flingVelocityY = velocityY;
                animator.start();
                isScroll = true;
            }
            return isScroll;
        }
    }


    private class MyOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            MxLog.debug("Scroll", "onScrollStateChanged=", newState);
            // When scrolling settles, a drag longer than a third of the view height becomes a
            // velocity of ±1000 so onFling turns the page that way. A shorter drag passes 0 and
            // snaps to the nearest page. For height 900, a drag from 0 to 400 gives +1000 and the
            // next page.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && orientation != ORIENTATION.NULL) {
                int velocityY = 0;
                boolean isVertical = orientation == ORIENTATION.VERTICAL;

                boolean flag = isVertical && Math.abs(scrollOffset - touchDownOffset) > recyclerView.getHeight() / 3;

                if (flag) {
                    velocityY = scrollOffset - touchDownOffset < 0 ? -1000 : 1000;
                }
                //处理速度
                flingListener.onFling(0, velocityY);//第一个参数暂时没用
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only vertical movement is summed; dx is ignored.
            scrollOffset += dy;
        }
    }

    private class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {//手指按下的时候记录当前偏移量
                touchDownOffset = scrollOffset;
            }
            // NOTE: We return false here because we don't want to swallow the event. We just
            // wanted to be notified when it happens.
            return false;
        }
    }

    /**
     * Receives the new page index, called only when it differs from the previously cached page.
     */
    public interface onPageChangeListener {
        void onPageChanged(int page);
    }

    /**
     * NULL disables paging: onFling returns false and the idle handler does nothing.
     */
    private enum ORIENTATION {
        VERTICAL, NULL
    }

}
