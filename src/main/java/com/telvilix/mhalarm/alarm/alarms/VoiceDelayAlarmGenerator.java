/*
 * Builds three voice delay alarms, with types 457, 458 and 459, from one measurement and returns
 * them in that order. Only delay is compared with the thresholds; maxDelay is carried along
 * unchanged.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.ArrayList;
import java.util.List;

public class VoiceDelayAlarmGenerator {
    /**
     * The alarms are local variables here, so nothing is kept between calls.
     */
    public List<BaseAlarmOrEvent> generate(String confID, String uid, int mid, boolean orientation, int delay, int
            maxDelay) {
        List<BaseAlarmOrEvent> list = new ArrayList<>();

        VoiceDelayAlarmTpye lowLevelAlarm = new VoiceDelayAlarmTpye(457, confID, uid, mid, orientation, delay,
                maxDelay, 50, 45);
        VoiceDelayAlarmTpye midLevelAlarm = new VoiceDelayAlarmTpye(458, confID, uid, mid, orientation, delay,
                maxDelay, 200, 190);
        VoiceDelayAlarmTpye highLevelAlarm = new VoiceDelayAlarmTpye(459, confID, uid, mid, orientation, delay,
                maxDelay, 1000, 800);

        list.add(lowLevelAlarm);
        list.add(midLevelAlarm);
        list.add(highLevelAlarm);

        return list;
    }

    private class VoiceDelayAlarmTpye extends VoiceDelayAlarm {

        VoiceDelayAlarmTpye(int type, String confID, String uid, int mid, boolean orientation, int delay, int
                maxDelay, double generateThreshold, double restoreThreshold) {
            super(type, confID, uid, mid, orientation, delay, maxDelay);
            // The int delay is widened to double for the comparison. With delay 195, low (50/45)
            // generates. Mid (200/190) falls in the gap and keeps the superclass state. High
            // (1000/800) restores.
            if (this.general.delay >= generateThreshold) {
                this.generateOrRestore = GenerateOrRestore.GENERATE;
            } else if (this.general.delay < restoreThreshold) {
                this.generateOrRestore = GenerateOrRestore.RESTORE;
            }
        }
    }
}
