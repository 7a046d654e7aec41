/*
 * Event counterpart of BaseAlarm with no generate/restore state; ReportApi posts it as an event.
 */
package com.telvilix.mhalarm.alarm;

public abstract class BaseEvent extends BaseAlarmOrEvent{
    protected BaseEvent(int type) {
        super(type);
    }
}
