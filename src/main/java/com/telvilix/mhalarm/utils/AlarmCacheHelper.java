/*
 * A process-wide priority queue of pending alarms and events, ordered by BaseAlarmOrEvent.compare.
 * addEvent stores an event unless the map already holds one that compares equal to it and does not
 * rank below it. pollEvent removes and returns the first event in that order, or null when the
 * queue is empty. addEvent and pollEvent lock the instance, and getInstance locks the class.
 */
package com.telvilix.mhalarm.utils;

import android.support.annotation.NonNull;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class AlarmCacheHelper {
    private static AlarmCacheHelper instance;
    /**
     * Keys and values are the same object, and events that compare as 0 share one slot.
     */
    private final TreeMap<BaseAlarmOrEvent, BaseAlarmOrEvent> pendingEvents = new TreeMap<>(new Comparator<BaseAlarmOrEvent>() {
        @Override
        public int compare(BaseAlarmOrEvent lhs, BaseAlarmOrEvent rhs) {
            return BaseAlarmOrEvent.compare(lhs, rhs);
        }
    });

    private AlarmCacheHelper() {
    }

    public static synchronized AlarmCacheHelper getInstance() {
        if (instance == null) {
            instance = new AlarmCacheHelper();
        }
        return instance;
    }

    public synchronized BaseAlarmOrEvent pollEvent() {
        final Map.Entry<BaseAlarmOrEvent, BaseAlarmOrEvent> entry = pendingEvents.pollFirstEntry();
        return entry == null ? null : entry.getKey();
    }

    public synchronized void addEvent(@NonNull BaseAlarmOrEvent newEvent) {
        final BaseAlarmOrEvent existingEvent = pendingEvents.get(newEvent);
        if (existingEvent == null || BaseAlarmOrEvent.compare(existingEvent, newEvent) < 0) {
            pendingEvents.put(newEvent, newEvent);
        }
    }
}
