/*
 * Contract for a per-conference store that is fed exam extension, exam-start and device-status
 * updates. MHLabInfoModel implements it, and MHLabInfoService hands it out.
 */
package com.telvilix.mhsdk.lab;

public interface IMHLabInfoModel {
    void updateExamExtend(LabExamExtend labExamExtend);

    void updateExamStartingBean(LabExamStartingBean labExamStartingBean);

    void updateDeviceStatus(String confid, LabDeviceStatus labDeviceStatus);

}
