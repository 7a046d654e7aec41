/*
 * Holds the settings LineDefinition reads; the class offers only getters, so every value keeps the
 * default set here, and canFit tests a line's running length against getMaxLength.
 */
package com.telvilix.mhapp.conference.controller.layouts.logic;

import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Settings shared by every line and view of one flow layout: orientation, layout direction (1 =
 * mirrored), default gravity and weight, the line limit, and the main-axis length a line may fill
 * when views are checked for fit.
 */
public class ConfigDefinition {

    /**
     * Horizontal by default, so a line runs along the width unless this changes.
     */
    private int orientation = LinearLayout.HORIZONTAL;
    private int layoutDirection = 0;
    /**
     * Combined gravity flags, left plus top when nothing else is set.
     */
    private int gravity = Gravity.LEFT | Gravity.TOP;
    private int maxLines = 0;
    private float weightDefault = 0;
    private boolean checkCanFit = true;
    /**
     * Has no initializer, so it starts at 0 like the other int fields; LineDefinition.canFit
     * treats it as an inclusive upper bound.
     */
    private int maxLength;

    public int getOrientation() {
        return orientation;
    }

    public int getLayoutDirection() {
        return layoutDirection;
    }

    public int getGravity() {
        return gravity;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public float getWeightDefault() {
        return weightDefault;
    }

    public boolean isCheckCanFit() {
        return checkCanFit;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
