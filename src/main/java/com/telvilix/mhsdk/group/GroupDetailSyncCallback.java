/*
 * Merges a successful group detail response into the factory's group objects through
 * syncGroupDetail, then continues with the base success handling.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.newtork.http.HttpCallback1;

class GroupDetailSyncCallback extends HttpCallback1<RequestGroupDetail.SuccessRsp> {
    @Override
    protected void onSuccess(@Nullable RequestGroupDetail.SuccessRsp rsp) {
        MHGroupFactory.instance.syncGroupDetail(rsp);
        super.onSuccess(rsp);
    }

}
