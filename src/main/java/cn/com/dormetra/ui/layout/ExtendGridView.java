/*
 * Adds only getItemSize to GridView, and it returns the column width. The value is meaningful once
 * the grid has been measured; before that the column width may still be zero.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView whose adapter sizes its square cells from the grid: getItemSize is the width of one
 * column in px as the grid measured it.
 */
public class ExtendGridView extends GridView {

    public ExtendGridView(Context context) {
        super(context);
    }

    public ExtendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getItemSize() {
        return getColumnWidth();
    }
}
