/*
 * Turns a ParseResult into typed callbacks. onResult checks the success flag and passes
 * result.data to onSuccess or onFailure, cast to the class a subclass binds to T_success or
 * T_failure. CommonRequest calls the same getSuccessClass and getFailureClass when it picks the
 * class to parse into, so the parsed data and the casts agree. Both hooks do nothing by default;
 * subclasses override the ones they need.
 */
package com.telvilix.mhsdk.network.http;

import com.telvilix.mhsdk.util.GenericRawTypeResolver;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.Types;

import java.lang.reflect.TypeVariable;

import okhttp3.Call;
import okhttp3.Response;

public abstract class CallbackX<T_success, T_failure> implements ICallback {
    /**
     * These are CallbackX's own two type variables. getSuccessClass and getFailureClass resolve
     * them against each concrete subclass instance.
     */
    private static final TypeVariable[] typeParameters = CallbackX.class.getTypeParameters();
    private Call call = null;
    private Response response = null;

    /**
     * 默认为false
     */
    @Override
    public boolean isSync() {
        return false;
    }

    /**
     * @return 默认为30000毫秒
     */
    @Override
    public long getTimeout() {
        return 30 * 1000;
    }

    @Override
    public void onError(Exception e) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult result) {
        this.call = call;
        this.response = response;

        // Exceptions, including those thrown from onSuccess or onFailure, are caught and logged.
        // The AssertionErrors below are Errors, not Exceptions, so they escape the catch and reach
        // the caller.
        try {
            if (result.success) {
                Class successClass = getSuccessClass();
                if (successClass == null)
                    throw new AssertionError("internal error: successClass == null");

                // When a type parameter is bound to Types.Ignored, the data is skipped and the
                // hook receives null.
                if (successClass == Types.Ignored.class)
                    onSuccess(null);
                else {
                    // 解析结果必须与泛型声明的类型一致
                    if (result.data != null && !successClass.isAssignableFrom(result.data.getClass()))
                        throw new AssertionError(String.format("internal error: [%s] != [%s]", result.data.getClass(), successClass));
                    onSuccess((T_success) result.data);
                }
            } else {
                Class failureClass = getFailureClass();
                if (failureClass == null)
                    throw new AssertionError("internal error: failureClass == null");

                if (failureClass == Types.Ignored.class)
                    onFailure(result.code, null);
                else {
                    if (result.data != null && !failureClass.isAssignableFrom(result.data.getClass()))
                        throw new AssertionError(String.format("internal error: [%s] != [%s]", result.data.getClass(), failureClass));
                    onFailure(result.code, (T_failure) result.data);
                }
            }
        } catch (Exception e) {
            MxLog.error(new Object[]{"error:", requestAPI, e});
            MxLog.error(null, e);
        }
    }

    protected void onSuccess(T_success result) {
    }

    protected void onFailure(int httpResponseCode, T_failure result) {
    }

    /**
     * Package-private so that CommonRequest can choose the parse class. It returns the raw class
     * that GenericRawTypeResolver gives for the first type parameter of this instance.
     */
    Class getSuccessClass() {
        return GenericRawTypeResolver.resolveRawType(this, typeParameters[0]);
    }

    Class getFailureClass() {
        return GenericRawTypeResolver.resolveRawType(this, typeParameters[1]);
    }
}
