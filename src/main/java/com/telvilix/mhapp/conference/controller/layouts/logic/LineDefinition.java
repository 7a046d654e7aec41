/*
 * Collects views into one line and keeps running totals of its length and thickness as they are
 * added, so callers can ask canFit before addView to decide whether a view still belongs on this
 * line. Offset and start length are never computed here: they are plain fields set from outside,
 * and the two length setters overwrite the totals that addView built up.
 */
package com.telvilix.mhapp.conference.controller.layouts.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a flow layout: its views, its length along the main axis (views plus margins), its
 * thickness across (the thickest view plus margins), and where it sits.
 */
public class LineDefinition {

    private final ConfigDefinition config;
    private final List<ViewDefinition> views = new ArrayList<>();
    private int lineLength;
    private int lineThickness;
    private int lineOffset;
    private int lineStartLength;

    public LineDefinition(ConfigDefinition config) {
        this.config = config;
    }

    public void addView(ViewDefinition view) {
        // Appends the view at the end; the indexed overload below keeps the running totals.
        addView(views.size(), view);
    }

    public void addView(int index, ViewDefinition view) {
        views.add(index, view);
        // Length grows by the view's main-axis extent plus its margin, e.g. a line at 100 given a
        // view of 40 with margin 8 becomes 148.
        lineLength += view.getLineStart() + view.getLineMargin();
        // Thickness is the maximum, not the sum, of each view's cross extent plus margin, so the
        // totals are the same whatever index the view is inserted at.
        lineThickness = Math.max(lineThickness, view.getLineEnd() + view.getCrossMargin());
    }

    /** True when the view still fits within the configured maximum length of a line. */
    public boolean canFit(ViewDefinition view) {
        // Uses the same sum as addView, and <= lets a view that exactly fills the rest still fit:
        // 148 + 40 + 8 = 196 fits a maxLength of 196.
        return lineLength + view.getLineStart() + view.getLineMargin() <= config.getMaxLength();
    }

    public List<ViewDefinition> getViews() {
        return views;
    }

    public int getLineLength() {
        return lineLength;
    }

    public void setLineLength(int lineLength) {
        // Overwrites the accumulated total; later addView calls add on top of the new value.
        this.lineLength = lineLength;
    }

    public int getLineThickness() {
        return lineThickness;
    }

    public void setLineThickness(int lineThickness) {
        this.lineThickness = lineThickness;
    }

    public int getLineOffset() {
        return lineOffset;
    }

    public void setLineOffset(int lineOffset) {
        this.lineOffset = lineOffset;
    }

    public int getLineStartLength() {
        return lineStartLength;
    }

    public void setLineStartLength(int lineStartLength) {
        this.lineStartLength = lineStartLength;
    }
}
