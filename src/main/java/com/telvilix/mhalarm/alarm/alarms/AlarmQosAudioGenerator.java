/*
 * Turns one audio loss-rate sample into three alarms of types 463, 464 and 465. Each has its own
 * generate and restore thresholds, 10/5, 30/25 and 80/75, and the list is returned in that order.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.ArrayList;
import java.util.List;

public class AlarmQosAudioGenerator {

    public static List<BaseAlarmOrEvent> generateAlarms(String confId,
                                                              String uid,
                                                              int mid,
                                                              boolean isSend,
                                                              int loserate){
        List<BaseAlarmOrEvent> list = new ArrayList<>();
        AlarmQosAudioGenerator.QosAudioAlarmTpye lowAlarm = new
                AlarmQosAudioGenerator.QosAudioAlarmTpye(463,confId,uid,mid,isSend,loserate,10,5);
        AlarmQosAudioGenerator.QosAudioAlarmTpye midAlarm = new
                AlarmQosAudioGenerator.QosAudioAlarmTpye(464,confId,uid,mid,isSend,loserate,30,25);
        AlarmQosAudioGenerator.QosAudioAlarmTpye highAlarm = new
                AlarmQosAudioGenerator.QosAudioAlarmTpye(465,confId,uid,mid,isSend,loserate,80,75);
        list.add(lowAlarm);
        list.add(midAlarm);
        list.add(highAlarm);
        return list;
    }


    private static class QosAudioAlarmTpye extends AlarmQos {
        QosAudioAlarmTpye(int type,
                                 String confId,
                                 String uid,
                                 int mid,
                                 boolean isSend,
                                 int loserate,
                                 int generateThreshold,
                                 int restoreThreshold) {
            super(type, confId, uid,mid,isSend,loserate);
            // A loss rate at or above the generate threshold gives GENERATE, and one below the
            // restore threshold gives RESTORE. Between the two, the state stays null here and
            // BaseAlarm.initGenerateOrRestore assigns it later. For example, loserate 28 on the
            // 30/25 level sets nothing, 90 gives GENERATE on all three levels, and 3 gives RESTORE
            // on all three.
            if (general.loserate >= generateThreshold) {
                generateOrRestore = BaseAlarm.GenerateOrRestore.GENERATE;
            } else if (general.loserate < restoreThreshold) {
                generateOrRestore = BaseAlarm.GenerateOrRestore.RESTORE;
            }
        }
    }
}
