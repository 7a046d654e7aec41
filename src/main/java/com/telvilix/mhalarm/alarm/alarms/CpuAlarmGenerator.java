/*
 * Splits one CPU usage sample into three alarms, types 453, 454 and 455, each with a generate
 * threshold five above its restore threshold.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;

import java.util.ArrayList;
import java.util.List;

public class CpuAlarmGenerator {
    private CpuAlarmType lowAlarm,midAlarm,highAlarm;

    public List<BaseAlarmOrEvent> generateAlarms(double cpuUsedRate){
        List<BaseAlarmOrEvent> list = new ArrayList<>();
        lowAlarm = new CpuAlarmType(453,cpuUsedRate,30,25);
        midAlarm = new CpuAlarmType(454,cpuUsedRate,50,45);
        highAlarm = new CpuAlarmType(455,cpuUsedRate,80,75);
        list.add(lowAlarm);
        list.add(midAlarm);
        list.add(highAlarm);
        return list;
    }

    private class CpuAlarmType extends CpuAlarm {
        private CpuAlarmType(int type, double cpuUsedRate,double generateThreshold,double restoreThreshold) {
            super(type, cpuUsedRate);
            // Example: a rate of 47 gives GENERATE for 453 (47 ≥ 30), no state for 454 (45 ≤ 47 <
            // 50) and RESTORE for 455 (47 < 75).
            if(general.cpuUsedRate>=generateThreshold){
                generateOrRestore = GenerateOrRestore.GENERATE;
            }else if(general.cpuUsedRate<restoreThreshold){
                generateOrRestore = GenerateOrRestore.RESTORE;
            }
        }
    }
}
