/*
 * Wraps one crash into a single CrashEvent of type 777 and returns it in a one-element list. Each
 * call overwrites the crashEvent field with the newest event.
 */
package com.telvilix.mhalarm.alarm.events;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.ArrayList;
import java.util.List;

public class CrashEventGenerator {

    private CrashEvent crashEvent;

    public List<BaseAlarmOrEvent> generate(boolean uiExceptionType, String exceptionType, String exceptionStackTrace){
        List<BaseAlarmOrEvent> list = new ArrayList<>();

        crashEvent = new CrashEvent(777, uiExceptionType, exceptionType, exceptionStackTrace);

        list.add(crashEvent);

        return list;
    }
}
