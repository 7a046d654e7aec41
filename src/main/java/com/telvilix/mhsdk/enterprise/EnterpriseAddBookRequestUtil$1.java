package com.telvilix.mhsdk.enterprise;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.GsonUtil;

import java.util.List;

/**
 * Resolves hasAuth: true only when some result has the same non-empty uid and sub set. A missing
 * body, empty results or a failure all report false.
 */
final class EnterpriseAddBookRequestUtil$1 extends HttpJsonObjectCallback {
    String uid;
    EnterpriseAddBookRequestUtil.AddressLevel addressLevel;


    protected EnterpriseAddBookRequestUtil$1() {
        super(false);
    }
    @Override
    protected void onSuccess(@Nullable JsonObject data) {
        super.onSuccess(data);
        if(data != null && !data.isJsonNull()){
            EnterpriseLevelResp resp = GsonUtil.getGson().fromJson(data, EnterpriseLevelResp.class);
            if(resp != null && resp.getOrderResults() != null && resp.getOrderResults().size()>0){
                List<EnterpriseLevelResp.OrderResult> orderResults= resp.getOrderResults();
                boolean hasAuth = false;
                for (EnterpriseLevelResp.OrderResult orderResult : orderResults) {
                    if(!TextUtils.isEmpty(uid) && uid.equals(orderResult.getUserid()) && orderResult.isSub()){//有权限
                        hasAuth = true;
                        break;
                    }
                }
                // Called exactly once per reply, whether or not a match was found.
                addressLevel.onResult(hasAuth);
            }else{
                addressLevel.onResult(false);
            }
        }else{
            addressLevel.onResult(false);
        }
    }

    @Override
    protected void onFailure(int code, @Nullable JsonObject data) {
        super.onFailure(code, data);
        addressLevel.onResult(false);
    }
}
