/*
 * Login step that requests the user's profile, maps the "user" object of the JSON reply into
 * MyInfo on the context, and passes on; a reply that is not an object aborts the chain. Its own
 * Gson is lenient and does not escape HTML characters.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;

import okhttp3.Call;
import okhttp3.Response;

public class LoginGetPersonInfoHandler extends LoginHandler {
    private static final Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    LoginGetPersonInfoHandler(MHChainOfResponsibilityHandler<LoginContext> context) {
        super(context);
    }

    @Override
    protected void process() {
        RequestGetPersonInfo getPersonInfo = new RequestGetPersonInfo(this);
        MHRequestExecutor.execute(getPersonInfo);
    }

    @Override
    public void onResult(IRequestAPI api, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResult(api, call, response, parseResult);

        if (!(parseResult.data instanceof JsonObject)) {
            MxLog.warn("expect json");
            abortChain();
            return;
        }
        JsonObject root = (JsonObject) parseResult.data;
        JsonObject user = GsonUtil.getJsonObject(root, "user");
        // The chain passes on whether or not MyInfo was filled, since no check follows the
        // mapping.
        context.myInfo = gson.fromJson(user, MyInfo.class);
        passToNext();
    }
}
