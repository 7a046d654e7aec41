/*
 * Base class for JSON requests. getBody fills a new JsonObject through makeParams and sends it as
 * UTF-8 application/json, or returns null when makeParams returns false. By default makeParams
 * runs validate first, then copies this object's Gson-serialized fields into the JSON.
 */
package com.telvilix.mhsdk.network.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.GsonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class RequestByJson extends CommonRequest {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    /**
     * With HTML escaping disabled, characters such as < and = are written unescaped when request
     * fields are serialized.
     */
    protected static final Gson GSON = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    public RequestByJson(ICallback callback) {
        super(callback);
    }

    @Override
    public RequestBody getBody() {
        JsonObject json = new JsonObject();

        //填充参数
        if (makeParams(json)) {
            return RequestBody.create(MEDIA_TYPE_JSON, json.toString());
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
    protected boolean makeParams(JsonObject json) {
        if (!validate())
            return false;

        makeThisAsJson(json);
        return true;
    }

    /**
     * @return 是否通过校验。
     */
    protected boolean validate() {
        return true;
    }

    /**
     * Gson skips the static fields and the transient callback, so only the subclass's instance
     * fields reach the body, under their SerializedName keys.
     */
    protected void makeThisAsJson(JsonObject json) {
        // 把本对象序列化后的字段写入json
        JsonObject jsonObj = (JsonObject) GSON.toJsonTree(this);

        GsonUtil.replaceAll(json, jsonObj);
    }
}
