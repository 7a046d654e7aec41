/*
 * Suppresses repeated alarms through a registry that every Filter instance shares; events always
 * pass through.
 */
package com.telvilix.mhalarm.alarm;

import java.util.HashMap;

/**
 * 根据信息的内容过滤掉一些状态一致的告警
 */
public class Filter {
    private static final HashMap<BaseAlarm,BaseAlarm> alarmRegistry = new HashMap<>();

    public boolean isDuplicate(BaseAlarmOrEvent event){
        if(!(event instanceof BaseAlarm)){
            return false;
        }
        BaseAlarm baseAlarm = (BaseAlarm) event;
        // The lookup goes through BaseAlarm.equals, so only an entry with the same type, key bean
        // and state is found; a state change is stored as an extra entry.
        BaseAlarm historyAlarm = alarmRegistry.get(baseAlarm);
        baseAlarm.initGenerateOrRestore(historyAlarm);
        if(historyAlarm!=null && baseAlarm.getGenerateOrRestore() == historyAlarm.getGenerateOrRestore()){
            //如果历史告警与当前告警内容一样
            return true;
        }else{
            alarmRegistry.put(baseAlarm,baseAlarm);
        }
        return false;
    }


}
