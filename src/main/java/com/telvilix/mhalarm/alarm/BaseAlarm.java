/*
 * Adds a generate/restore state to the alarm-or-event base. Subclasses set it in their
 * constructors, or leave it null for initGenerateOrRestore to fill in. Two alarms are equal only
 * when this state and the base type-and-key comparison both match, so the same key with the other
 * state counts as a different alarm.
 */
package com.telvilix.mhalarm.alarm;

import android.support.annotation.Nullable;

public abstract class BaseAlarm extends BaseAlarmOrEvent {
    protected GenerateOrRestore generateOrRestore = null;

    @Nullable
    public GenerateOrRestore getGenerateOrRestore() {
        return generateOrRestore;
    }

    public abstract JsonBean getGeneralBean();

    protected BaseAlarm(int type) {
        super(type);
    }


    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ":" + type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseAlarm) {
            BaseAlarm baseAlarm = (BaseAlarm) o;
            return getGenerateOrRestore() == baseAlarm.getGenerateOrRestore() && super.equals(baseAlarm);
        } else {
            return false;
        }
    }

    /**
     * Leaves a state that is already set alone. Otherwise it copies the state of the matching
     * stored alarm, or takes GENERATE when there is none.
     */
    void initGenerateOrRestore(BaseAlarm historyAlarm) {
        if (this.generateOrRestore == null) {
            if (historyAlarm == null) {
                this.generateOrRestore = GenerateOrRestore.GENERATE;
            } else {
                this.generateOrRestore = historyAlarm.getGenerateOrRestore();
            }
        }
    }

    public enum GenerateOrRestore {
        GENERATE,
        RESTORE
    }
}
