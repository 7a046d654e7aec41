/*
 * Builds three ROM alarms from one reading, with types 447, 448 and 449, and returns them in that
 * order. Each alarm has its own threshold pair. Its constructor picks GENERATE when the rate
 * reaches the upper value and RESTORE when the rate falls below the lower one.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.ArrayList;
import java.util.List;

public class RomAlarmGenerator {

    private RomAlarmType lowLevelAlarm;
    private RomAlarmType midLevelAlarm;
    private RomAlarmType highLevelAlarm;

    public List<BaseAlarmOrEvent> generate(double romTotal, double romUse, double romUseRate) {
        List<BaseAlarmOrEvent> list = new ArrayList<>();

        lowLevelAlarm = new RomAlarmType(447, romTotal, romUse, romUseRate, 30, 25);
        midLevelAlarm = new RomAlarmType(448, romTotal, romUse, romUseRate, 50, 45);
        highLevelAlarm = new RomAlarmType(449, romTotal, romUse, romUseRate, 80, 75);

        list.add(lowLevelAlarm);
        list.add(midLevelAlarm);
        list.add(highLevelAlarm);
        return list;
    }

    private class RomAlarmType extends RomAlarm {

        public RomAlarmType(int type, double romTotal, double romUse, double romUseRate, double generateThreshold,
                            double restoreThreshold) {
            super(type, romTotal, romUse, romUseRate);
            // With rate 47, low (30/25) generates. Mid (50/45) matches neither branch and keeps
            // the state the superclass set. High (80/75) restores.
            if (this.general.romUsedRate >= generateThreshold) {
                this.generateOrRestore = GenerateOrRestore.GENERATE;
            } else if (this.general.romUsedRate < restoreThreshold) {
                this.generateOrRestore = GenerateOrRestore.RESTORE;
            }
        }
    }
}
