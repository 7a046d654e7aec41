/*
 * Holds one child view's layout data: weight, gravity, a break flag, two sizes, two offsets and
 * four margins, which CommonLogic reads and writes. The line and cross accessors map main/cross
 * axis terms onto the stored fields by the config's current orientation, so the same layout code
 * serves both orientations. The orientation is read on every call, so a change to it changes the
 * mapping at once.
 */
package com.telvilix.mhapp.conference.controller.layouts.logic;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ViewDefinition {

    private final ConfigDefinition config;
    private final View view;

    private float weight;
    private int gravity;
    private boolean breakBefore = false;

    private int start;
    private int end;
    private int mainOffset;
    private int crossOffset;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;


    public ViewDefinition(ConfigDefinition config, View view) {
        this.config = config;
        this.view = view;
    }

    /**
     * Size along the line: start in HORIZONTAL orientation, end otherwise. setLineStart uses the
     * same test, so the getter and setter always address the same field.
     */
    public int getLineStart() {
        return config.getOrientation() == LinearLayout.HORIZONTAL ? start : end;
    }

    public void setLineStart(int value) {
        if (config.getOrientation() == LinearLayout.HORIZONTAL) {
            start = value;
        } else {
            end = value;
        }
    }

    /**
     * Margins along the line: left plus right in HORIZONTAL, top plus bottom otherwise.
     * getCrossMargin returns the other pair.
     */
    public int getLineMargin() {
        return config.getOrientation() == LinearLayout.HORIZONTAL ? leftMargin + rightMargin : topMargin + bottomMargin;
    }

    /**
     * Size across the line, using the field that getLineStart does not use.
     */
    public int getLineEnd() {
        return config.getOrientation() == LinearLayout.HORIZONTAL ? end : start;
    }

    public void setLineEnd(int value) {
        if (config.getOrientation() == LinearLayout.HORIZONTAL) {
            end = value;
        } else {
            start = value;
        }
    }

    public int getCrossMargin() {
        return config.getOrientation() == LinearLayout.HORIZONTAL ? topMargin + bottomMargin : leftMargin + rightMargin;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * A fresh instance has weight 0, which counts as set; only a negative weight makes CommonLogic
     * use the config default.
     */
    public boolean hasWeight() {
        return this.weight >= 0;
    }

    public int getMainOffset() {
        return mainOffset;
    }

    public void setMainOffset(int value) {
        this.mainOffset = value;
    }

    /**
     * Gravity starts as NO_GRAVITY, so a view has none until setGravity stores another value.
     */
    public boolean hasGravity() {
        return gravity != Gravity.NO_GRAVITY;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean isBreakBefore() {
        return breakBefore;
    }

    public void setBreakBefore(boolean breakBefore) {
        this.breakBefore = breakBefore;
    }

    public View getView() {
        return view;
    }

    /**
     * These raw accessors bypass the orientation mapping.
     */
    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getCrossOffset() {
        return crossOffset;
    }

    public void setCrossOffset(int crossOffset) {
        this.crossOffset = crossOffset;
    }

    public void setMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }

    /**
     * Returns the offsets as a fixed pair: main then cross in HORIZONTAL, swapped in VERTICAL,
     * undoing the orientation mapping the layout works in.
     */
    public int getLineOffset() {
        return config.getOrientation() == LinearLayout.HORIZONTAL ? mainOffset : crossOffset;
    }

    public int getCrossLineOffset() {
        return config.getOrientation() == LinearLayout.HORIZONTAL ? crossOffset : mainOffset;
    }
}
