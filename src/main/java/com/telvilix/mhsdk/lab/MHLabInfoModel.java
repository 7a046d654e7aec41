/*
 * In-memory state for one conference: the latest exam extension, the latest exam-start event and
 * the device statuses. Each update replaces what was stored before; no method merges or checks its
 * input.
 */
package com.telvilix.mhsdk.lab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MHLabInfoModel implements IMHLabInfoModel {

    /**
     * Keyed by the confid passed to updateDeviceStatus, so a repeated key overwrites the earlier
     * status. The field is public and is read directly.
     */
    public Map<String, LabDeviceStatus> deviceStatuses = new HashMap<>();
    private List<RequestLabDeviceList.SuccessRsp.Device> deviceList = new ArrayList<>();
    private List<RequestLabDeviceList.SuccessRsp.Device> otherDeviceList = new ArrayList<>();
    private LabExamExtend examExtend;

    private LabExamStartingBean examStartingBean;

    @Override
    public void updateExamExtend(LabExamExtend labExamExtend) {
        this.examExtend = labExamExtend;
    }

    @Override
    public void updateExamStartingBean(LabExamStartingBean labExamStartingBean) {
        this.examStartingBean = labExamStartingBean;
    }

    @Override
    public void updateDeviceStatus(String confid, LabDeviceStatus labDeviceStatus) {
        deviceStatuses.put(confid, labDeviceStatus);
    }
}
