/*
 * An eagerly created singleton preference store named alarmOrEvent. It holds one crash record:
 * whether it was reported, whether it was a UI exception, its exception type and its stack trace.
 * The alarm service reads these on login.
 */
package com.telvilix.mhalarm.utils;

import com.telvilix.mhsdk.config.MHPreference;

public class AlarmOrEventPreference extends MHPreference {

    private static AlarmOrEventPreference instance = new AlarmOrEventPreference();

    public final MHBooleanItem isReported = new MHBooleanItem("IS_REPORTED");

    public final MHBooleanItem uiExceptionType = new MHBooleanItem("UI_EXCEPTION_TYPE");

    public final MHStringItem exceptionType = new MHStringItem("EXCEPTION_TYPE");

    public final MHStringItem exceptionStacktrace = new MHStringItem("EXCEPTION_STACKTRACE");

    public static AlarmOrEventPreference getInstance() {
        return instance;
    }

    private AlarmOrEventPreference() {
        super("alarmOrEvent");
    }

}
