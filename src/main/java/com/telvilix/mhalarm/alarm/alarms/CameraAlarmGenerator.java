/*
 * Wraps the camera flag in a one-element list holding a type 456 camera alarm; each call replaces
 * the stored cameraAlarm field.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.ArrayList;
import java.util.List;

public class CameraAlarmGenerator {

    private CameraAlarm cameraAlarm;

    public List<BaseAlarmOrEvent> generateAlarms(boolean isCameraNormal){
        List<BaseAlarmOrEvent> list = new ArrayList<>();
        cameraAlarm = new CameraAlarmType(456,isCameraNormal);
        list.add(cameraAlarm);
        return list;
    }

    class CameraAlarmType extends CameraAlarm {

        public CameraAlarmType(int type,boolean isCameraNormal) {
            super(type,isCameraNormal);
        }
    }
}
