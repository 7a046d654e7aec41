/*
 * Sizes a RecyclerView grid from its own children rather than from the parent's limits. onMeasure
 * walks every position below H(), has measureChild measure one view with its margins into the
 * shared childSize array, and sums one child extent per line along the orientation axis while
 * taking the cross-axis size from the first child. An EXACTLY spec from the parent replaces the
 * summed size on that axis, and any other mode keeps the sum. The chosen size is stored through
 * the two setters and then passed to g.
 */
package cn.com.dormetra.ui.adapter.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按子项尺寸测量自身大小的网格布局管理器
 */

public class FullyGridLayoutManager extends GridLayoutManager {
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    /**
     * Two-slot scratch buffer reused for every child: slot 0 is width plus left and right margins,
     * slot 1 is height plus top and bottom margins. When measureChild writes nothing, the previous
     * child's values stay in it.
     */
    private int[] childSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public void setMeasuredWidth(int measuredWidth) {
        this.measuredWidth = measuredWidth;
    }

    public void setMeasuredHeight(int measuredHeight) {
        this.measuredHeight = measuredHeight;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int targetWidth = 0, targetHeight = 0;
        int count = H();
        int columnCount = b();

        for (int i = 0; i < count; i++) {
            measureChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            // 水平
            if (g() == HORIZONTAL) {
                // In horizontal orientation each columnCount-th position starts a new column, so
                // only those add to the width, and the height is the first child's height.
                if (i % columnCount == 0) {
                    targetWidth += childSize[0];
                }
                if (i == 0) {
                    targetHeight = childSize[1];
                }
            } else { // 垂直
                // Vertical example with columnCount 3 and seven 100x50 children: positions 0, 3
                // and 6 each add 50, giving targetHeight 150, and targetWidth is the first child's
                // 100.
                if (i % columnCount == 0) {
                    targetHeight += childSize[1];
                }
                if (i == 0) {
                    targetWidth = childSize[0];
                }
            }
        }

        // -1 marks that the parent gave no exact size; AT_MOST and UNSPECIFIED both leave it
        // there, so the summed content size is used in those modes.
        int modeWidth = -1, modeHeight = -1;

        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                modeWidth = widthSize;
                break;

            case View.MeasureSpec.AT_MOST:

                break;
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                modeHeight = heightSize;
                break;

            case View.MeasureSpec.AT_MOST:

                break;
        }
        // The exact size is stored when one was given, otherwise the accumulated one.
        setMeasuredHeight(modeHeight == -1 ? targetHeight : modeHeight);
        setMeasuredWidth(modeWidth == -1 ? targetWidth : modeWidth);
        g(modeWidth==-1?targetWidth:modeWidth, modeHeight==-1?targetHeight:modeHeight);
    }


    /**
     * 测量子view的size
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        // Positions at or beyond H() are skipped and leave measuredDimension untouched. The view
        // comes from recycler.c(0), and after measuring it is passed to recycler.a.
        if (position < H()) {
            try {
                View view = recycler.c(0);
                if (view != null) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

                    final int horizontalPadding = C() + E();
                    final int verticalPadding = D() + F();

                    // getChildMeasureSpec folds in the passed spec, the manager's padding sums and
                    // the view's layout size, so a fixed width or height in lp becomes an EXACTLY
                    // spec of that size.
                    final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, horizontalPadding, lp.width);
                    final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, verticalPadding, lp.height);

                    view.measure(childWidthSpec, childHeightSpec);

                    // Margins are included so the summed row and column extents also cover the
                    // spacing around each item.
                    measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                    recycler.a(view);
                }
            } catch (Exception e) {
                // A failure while fetching or measuring is only logged, so that child counts with
                // whatever childSize already held.
                e.printStackTrace();
            }
        }
    }
}
