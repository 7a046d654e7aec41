/*
 * Turns one SD card reading into three alarms with types 450, 451 and 452, returned in that order.
 * Each threshold pair leaves a gap: the rate must reach the upper value to generate and drop below
 * the lower one to restore.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.ArrayList;
import java.util.List;

public class SDCardAlarmGenerator {

    private SDCardAlarmTpye lowLevelAlarm;
    private SDCardAlarmTpye midLevelAlarm;
    private SDCardAlarmTpye highLevelAlarm;

    /**
     * Each call replaces the three fields with new alarms and returns a list of exactly three.
     */
    public List<BaseAlarmOrEvent> generate(double totalSdCardSize, double usedSdCardSize, double sdCardUsedRate) {
        List<BaseAlarmOrEvent> list = new ArrayList<>();

        lowLevelAlarm = new SDCardAlarmTpye(450, totalSdCardSize, usedSdCardSize, sdCardUsedRate, 30, 25);
        midLevelAlarm = new SDCardAlarmTpye(451, totalSdCardSize, usedSdCardSize, sdCardUsedRate, 50, 45);
        highLevelAlarm = new SDCardAlarmTpye(452, totalSdCardSize, usedSdCardSize, sdCardUsedRate, 80, 75);

        list.add(lowLevelAlarm);
        list.add(midLevelAlarm);
        list.add(highLevelAlarm);

        return list;
    }

    private class SDCardAlarmTpye extends SDCardAlarm {

        public SDCardAlarmTpye(int type, double totalSdCardSize, double usedSdCardSize, double sdCardUsedRate, double
                generateThreshold, double restoreThreshold) {
            super(type, totalSdCardSize, usedSdCardSize, sdCardUsedRate);
            // Rate 77 generates at low (30/25) and mid (50/45). At high (80/75) it lands in the
            // gap, so generateOrRestore stays as the superclass set it.
            if (this.general.sdCardUsedRate >= generateThreshold) {
                this.generateOrRestore = GenerateOrRestore.GENERATE;
            } else if (this.general.sdCardUsedRate < restoreThreshold) {
                this.generateOrRestore = GenerateOrRestore.RESTORE;
            }
        }
    }
}
