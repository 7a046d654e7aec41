/*
 * Lists the conference screen kinds. getScreens returns a fixed-size list from values() in
 * declaration order, MAIN then GRID. Each constant also appends itself to the private screens list
 * when the enum initialises.
 */
package com.telvilix.mhapp.conference.others;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConferenceScreen {
    public enum ConferenceScreenEnum {
        MAIN,
        GRID;

        ConferenceScreenEnum() {
            screens.add(this);
        }

    }

    @NonNull
    public static List<ConferenceScreenEnum> getScreens() {
        return Arrays.asList(ConferenceScreenEnum.values());
    }

    private static ArrayList<ConferenceScreenEnum> screens = new ArrayList<>();
}
