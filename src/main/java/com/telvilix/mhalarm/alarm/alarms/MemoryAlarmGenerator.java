/*
 * Turns one memory reading into three alarms, types 444, 445 and 446, with generate/restore
 * thresholds of 30/25, 50/45 and 80/75 on the usage rate. They are returned in that order and also
 * kept in the fields.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.ArrayList;
import java.util.List;

public class MemoryAlarmGenerator {
    private MemoryAlarmType lowAlarm,midAlarm,highAlarm;

    public List<BaseAlarmOrEvent> generateAlarms(double totalMemorySize, double usedMemorySize,double memoryUsedRate){
        List<BaseAlarmOrEvent> list = new ArrayList<>();
        lowAlarm =new MemoryAlarmType(444,totalMemorySize,usedMemorySize,memoryUsedRate,30,25);
        midAlarm = new MemoryAlarmType(445,totalMemorySize,usedMemorySize,memoryUsedRate,50,45);
        highAlarm = new MemoryAlarmType(446,totalMemorySize,usedMemorySize,memoryUsedRate,80,75);
        list.add(lowAlarm);
        list.add(midAlarm);
        list.add(highAlarm);
        return list;
    }

    private class MemoryAlarmType extends MemoryAlarm {
        public MemoryAlarmType(int type, double totalMemorySize, double usedMemorySize, double usedRate,
                                double generateThreshold,double restoreThreshold) {
            super(type, totalMemorySize,usedMemorySize,usedRate);
            // At or above the generate threshold gives GENERATE, and below the restore threshold
            // gives RESTORE. In the gap no state is set, and initGenerateOrRestore fills it later.
            // For example, a rate of 78 gives GENERATE, GENERATE and no state.
            if(general.memoryUsedRate>=generateThreshold){
                generateOrRestore = GenerateOrRestore.GENERATE;
            }else if(general.memoryUsedRate<restoreThreshold){
                generateOrRestore = GenerateOrRestore.RESTORE;
            }
        }
    }
}
