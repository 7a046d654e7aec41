/*
 * Hands out one IMHLabInfoModel per conference id from a static map, creating an MHLabInfoModel on
 * the first request for an id.
 */
package com.telvilix.mhsdk.lab;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class MHLabInfoService {

    public static Map<String, IMHLabInfoModel> models = new HashMap<>();

    /**
     * Repeated calls with the same id return the same instance, so updates made through it
     * accumulate.
     */
    public static IMHLabInfoModel getModel(@NonNull String confId) {
        IMHLabInfoModel model = models.get(confId);
        if (model == null) {
            model = new MHLabInfoModel();
            models.put(confId, model);
        }
        return model;
    }
}
