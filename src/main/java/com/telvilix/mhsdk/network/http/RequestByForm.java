/*
 * Base class for URL-encoded form requests. getBody calls buildFormBody, which lets the subclass
 * fill a FormBody.Builder through populateForm. The form is built only when populateForm returns
 * true; otherwise no body is sent.
 */
package com.telvilix.mhsdk.network.http;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public abstract class RequestByForm extends CommonRequest {
    @Override
    public RequestBody getBody() {
        return buildFormBody();
    }

    public RequestByForm(ICallback callback) {
        super(callback);
    }


    public FormBody buildFormBody() {
        FormBody.Builder builder = new FormBody.Builder();
        //填充参数
        if (populateForm(builder)) {
            return builder.build();
        }
        return null;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    /**
     * @return 是否成功装填(即未违反一些约束)。
     * 如果返回false，则没有请求体。
     */
    protected abstract boolean populateForm(FormBody.Builder builder);
}
