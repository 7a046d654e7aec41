/*
 * JSON callback that keeps the parent's failure handling and then posts a UI refresh request on
 * the EventBus whenever an operation fails.
 */
package com.telvilix.mhapp.conference.model;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MHOperationCallback;

import org.greenrobot.eventbus.EventBus;

class RefreshUiCallback extends MHOperationCallback.JsonCallback {
    /**
     * Must be set before a failure arrives, because the refresh message is an inner class and is
     * created through this instance.
     */
    MHConferenceModel model;

    @Override
    public void onFailure(int errorCode, @Nullable JsonObject msg) {
        super.onFailure(errorCode, msg);
        EventBus.getDefault().post(model.new MessageEventRefreshUI());
    }
}
