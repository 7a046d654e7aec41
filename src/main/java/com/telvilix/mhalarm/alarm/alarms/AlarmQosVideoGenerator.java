/*
 * Holds a private AlarmQos subclass built with type 0 and null or zero arguments.
 */
package com.telvilix.mhalarm.alarm.alarms;

public class AlarmQosVideoGenerator {

    private static class QosVideoAlarmTpye extends AlarmQos {
        protected QosVideoAlarmTpye() {
            super(0,null,null,0,false,0);
        }
    }
}
