/*
 * Lays out child views in lines for a flow-style layout, working in main and cross axis terms so
 * the same steps serve both orientations. splitIntoLines groups ViewDefinitions into
 * LineDefinitions, breaking on a flag or a failed fit check and stopping at the line limit.
 * layoutLines then stacks the lines and places the views end to end at their measured sizes.
 * distributeLineHeights must run after layoutLines, since it reads the last line's offset: it
 * shares the leftover cross space among the lines and calls layoutLineViews to share each line's
 * leftover length among its views. Gravity comes from the view, then the config, then LEFT/TOP,
 * and is swapped for vertical orientation or mirrored for a reversed direction.
 */
package com.telvilix.mhapp.conference.controller.layouts.logic;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import java.util.List;

public class CommonLogic {

    /**
     * Assigns start offsets as running sums. Each line's offset is the total thickness of the
     * lines before it, and each view's main offset is the total of lineStart plus lineMargin of
     * the views before it in its line. Example: thicknesses 40 and 30 give offsets 0 and 40. Sizes
     * must already be set on lines and views, and offsets from earlier runs are overwritten.
     */
    public static void layoutLines(List<LineDefinition> lines) {
        int size = lines.size();
        int lineOffset = 0;
        for (int i = 0; i < size; i++) {
            LineDefinition line = lines.get(i);
            line.setLineOffset(lineOffset);
            lineOffset += line.getLineThickness();
            List<ViewDefinition> viewDefinitions = line.getViews();
            int viewLen = viewDefinitions.size();
            int viewOffset = 0;
            for (int j = 0; j < viewLen; j++) {
                ViewDefinition viewDefinition = viewDefinitions.get(j);
                viewDefinition.setMainOffset(viewOffset);
                viewOffset += viewDefinition.getLineStart() + viewDefinition.getLineMargin();
            }
        }
    }

    /**
     * Spreads the cross-axis space left after the last line over all lines and places each line
     * inside its share by the config gravity. Does nothing for an empty list and expects offsets
     * from layoutLines.
     */
    public static void distributeLineHeights(List<LineDefinition> lines, int width, int height, ConfigDefinition config) {
        int size = lines.size();
        if (size > 0) {
            LineDefinition last = lines.get(size - 1);
            // Leftover is the space not used by the stacked lines; an overfull layout is clamped
            // to 0 so no line gets a negative share.
            int diff = height - (last.getLineOffset() + last.getLineThickness());
            if (diff < 0) {
                diff = 0;
            }
            int divideInt = 1;
            int divideRemain = size;
            int yDir = 0;
            for (int i = 0; i < size; i++) {
                LineDefinition line = lines.get(i);
                // Passing null makes only the config gravity count, resolved and filled with
                // LEFT/TOP defaults, so it is the same for every line.
                int verticalGravity = getViewGravity(null, config);
                // Each line gets the remaining leftover divided by the number of lines still to
                // place. The division is integer, so the last line takes what truncation left.
                // Example: leftover 10 over 3 lines gives 3, then 7/2 = 3, then 4.
                int space = Math.round(diff * divideInt / divideRemain);
                diff -= space;
                divideRemain--;
                int originWidth = line.getLineLength();
                int originHeight = line.getLineThickness();
                // yDir tracks only the extra space already handed to earlier lines, because the
                // line's own offset already covers the thicknesses of the lines before it. The
                // slot is the line's thickness plus its share, and Gravity.apply places the line's
                // original size inside it, growing it for fill gravity.
                Rect parentBounds = new Rect();
                parentBounds.top = yDir;
                parentBounds.left = 0;
                parentBounds.right = width;
                parentBounds.bottom = originHeight + space + yDir;
                Rect outRect = new Rect();
                Gravity.apply(verticalGravity,
                        originWidth, originHeight,
                        parentBounds,
                        outRect);
                yDir += space;
                // The gravity result is applied as deltas: left and top are added to the existing
                // start and offset, while width and height replace the size. Example: TOP gravity
                // with share 20 and yDir 15 adds 15 to the offset and keeps the thickness.
                line.setLineStartLength(line.getLineStartLength() + outRect.left);
                line.setLineOffset(line.getLineOffset() + outRect.top);
                line.setLineLength(outRect.width());
                line.setLineThickness(outRect.height());
                // Views are spread only after the line has its final length and thickness, since
                // layoutLineViews reads both.
                layoutLineViews(line, config);
            }
        }
    }

    /**
     * Shares the length left after the line's last view among its views and places each view in
     * its share with its resolved gravity. Without a positive total weight the split is even;
     * otherwise it follows each view's weight, or the config default. Relies on main offsets from
     * layoutLines.
     */
    public static void layoutLineViews(LineDefinition line, ConfigDefinition config) {
        List<ViewDefinition> views = line.getViews();
        int len = views.size();
        if (len > 0) {
            float sumWeight = 0;
            boolean propotional = false;
            for (int i = 0; i < len; i++) {
                ViewDefinition view = views.get(i);
                sumWeight += getViewWeight(view, config);
            }
            if (sumWeight > 0) {
                propotional = true;
            }
            ViewDefinition last = views.get(len - 1);
            int originWidth = line.getLineLength();
            // Leftover length is the line length minus where the last view ends, which is its main
            // offset plus its size and margins.
            int diff = originWidth
                    - (last.getMainOffset() + last.getLineStart() + last.getLineMargin());
            int xDir = 0;

            for (int i = 0; i < len; i++) {
                ViewDefinition view = views.get(i);
                float weight = getViewWeight(view, config);
                int horizontalGravity = getViewGravity(view, config);
                int space;

                // Even split: the leftover is divided by the views still to place, so truncation
                // lands on the last view. Example: 10 over 3 views gives 3, 3, 4.
                if (propotional == false) {
                    space = diff / (len - i);
                } else {
                    space = Math.round(diff * weight / sumWeight);
                    sumWeight -= weight;
                }
                diff -= space;
                // The view's box is its size plus margins on both axes. Gravity.apply treats main
                // as width and cross as height, whatever the config's orientation.
                int begin = view.getLineStart() + view.getLineMargin();
                int end = view.getLineEnd() + view.getCrossMargin();
                // The slot spans the box plus its share along the line, shifted by xDir (the extra
                // space given to earlier views), and the full line thickness across.
                Rect parentBounds = new Rect();
                parentBounds.top = 0;
                parentBounds.left = xDir;
                parentBounds.right = begin + space + xDir;
                parentBounds.bottom = line.getLineThickness();
                Rect outRect = new Rect();
                Gravity.apply(horizontalGravity,
                        begin, end,
                        parentBounds,
                        outRect);
                // The slot-relative shift is added to the main offset, while the cross offset is
                // set outright from the top within the line. Sizes are stored without margins, so
                // fill gravity stretches a view by its share.
                view.setMainOffset(view.getMainOffset() + outRect.left);
                view.setCrossOffset(outRect.top);
                view.setLineStart(outRect.width() - view.getLineMargin());
                view.setLineEnd(outRect.height() - view.getCrossMargin());
                xDir += space;
            }
        }
    }

    /**
     * Applies a MeasureSpec mode to a measured size: AT_MOST caps it at size, EXACTLY replaces it,
     * and UNSPECIFIED or unknown modes keep it. Example: AT_MOST 100 with measured 150 returns
     * 100.
     */
    public static int resolveMeasuredSize(int mode, int size, int measured) {
        switch (mode) {
            case MeasureSpec.AT_MOST:
                measured = Math.min(measured, size);
                break;
            case MeasureSpec.EXACTLY:
                measured = size;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        return measured;
    }

    /**
     * A view weight counts when it is zero or more; only a negative one falls back to the config
     * default.
     */
    private static float getViewWeight(ViewDefinition viewDefinition, ConfigDefinition config) {
        return viewDefinition.hasWeight() ? viewDefinition.getWeight() : config.getWeightDefault();
    }

    /**
     * Builds a complete gravity from the view's own gravity, or the config's if it has none, both
     * resolved for orientation and direction. Any axis still empty is filled from the config, then
     * from LEFT for horizontal and TOP for vertical. A null view uses the config gravity alone.
     */
    private static int getViewGravity(ViewDefinition viewDefinition, ConfigDefinition config) {
        final int default_horizontal_gravity = Gravity.LEFT;
        final int default_vertical_gravity = Gravity.TOP;

        int gravityWorld = config.getGravity();
        int view_gravity = viewDefinition != null && viewDefinition.hasGravity() ? viewDefinition.getGravity() : gravityWorld;

        int gravity = resolveGravity(view_gravity, config);
        gravityWorld = resolveGravity(gravityWorld, config);
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.NO_GRAVITY) {
            gravity |= (gravityWorld & Gravity.HORIZONTAL_GRAVITY_MASK);
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.NO_GRAVITY) {
            gravity |= (gravityWorld & Gravity.VERTICAL_GRAVITY_MASK);
        }

        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.NO_GRAVITY) {
            gravity |= default_horizontal_gravity;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.NO_GRAVITY) {
            gravity |= default_vertical_gravity;
        }

        return gravity;
    }

    /**
     * Maps a gravity from main/cross terms into the horizontal frame Gravity.apply uses, and
     * mirrors left and right for the reversed direction. The two branches exclude each other
     * through the RELATIVE_LAYOUT_DIRECTION test.
     */
    public static int resolveGravity(int gravityData, ConfigDefinition config) {
        int gravity = gravityData;
        // vertical orientation without relative direction: swap horizontal and vertical parts
        if (config.getOrientation() == LinearLayout.VERTICAL && (gravity & Gravity.RELATIVE_LAYOUT_DIRECTION) == 0) {
            // The horizontal bits move up into the vertical field and the vertical bits move down,
            // so LEFT becomes TOP and TOP becomes LEFT. Bits outside the two masks are not kept.
            int crossGravity = ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) >> 0) << 4;
            int mainGravity = ((gravity & Gravity.VERTICAL_GRAVITY_MASK) >> 4) << 0;
            gravity = crossGravity | mainGravity;
        }

        // mirrored direction: swap left and right
        if (config.getLayoutDirection() == 1 && (gravity & Gravity.RELATIVE_LAYOUT_DIRECTION) != 0) {
            // Only LEFT and RIGHT are tested, and each is flipped to the other. The result keeps
            // only horizontal bits, so getViewGravity fills the vertical part from the config or
            // TOP.
            int horGravity = 0;
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                horGravity |= Gravity.RIGHT;
            }
            if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                horGravity |= Gravity.LEFT;
            }

            gravity = horGravity;
        }

        return gravity;
    }

    /**
     * Fills allLines with lines of targetViews in order, and there is always at least one line,
     * even for no views. A view opens a new line when it is flagged breakBefore, or when fit
     * checking is on and the current line cannot fit it. If that break would pass a positive
     * getMaxLines, the loop stops and the remaining views are left out. The limit test compares
     * allLines.size(), so it counts lines already in the list.
     */
    public static void splitIntoLines(List<ViewDefinition> targetViews, List<LineDefinition> allLines, ConfigDefinition config) {
        LineDefinition currentLine = new LineDefinition(config);
        allLines.add(currentLine);
        int childCount = targetViews.size();

        for (int i = 0; i < childCount; i++) {
            ViewDefinition viewDefinition = targetViews.get(i);

            boolean breakBefore = false;

            if (viewDefinition.isBreakBefore()) {
                breakBefore = true;
            } else if (config.isCheckCanFit()) {
                breakBefore = !currentLine.canFit(viewDefinition);
            }
            if (breakBefore && config.getMaxLines() > 0 && allLines.size() == config.getMaxLines()) {
                break;
            }
            if (breakBefore) {
                currentLine = new LineDefinition(config);
                // With vertical orientation and layout direction 1, new lines are prepended, so
                // they come out in reverse order.
                if (config.getOrientation() == LinearLayout.VERTICAL && config.getLayoutDirection() == 1) {
                    allLines.add(0, currentLine);
                } else {
                    allLines.add(currentLine);
                }
            }

            // With horizontal orientation and layout direction 1, views are prepended, so each
            // line lists them in reverse.
            if (config.getOrientation() == LinearLayout.HORIZONTAL && config.getLayoutDirection() == 1) {
                currentLine.addView(0, viewDefinition);
            } else {
                currentLine.addView(viewDefinition);
            }
        }
    }
}
