/*
 * Login step that fetches account info, saves the account and code to preferences, and turns each
 * "ip" entry of the servers array into an FsServerInfo kept on the context. When at least one
 * server comes back, it stores the portal url as the login access point, repointing the current
 * host, and passes to the next handler. Otherwise it sets resultCode to -3 and aborts.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

class LoginGetAccountInfoHandler extends LoginHandler {

    LoginGetAccountInfoHandler(MHChainOfResponsibilityHandler<LoginContext> context) {
        super(context);
    }

    @Override
    protected void process() {
        RequestGetAccountlInfo digest = new RequestGetAccountlInfo(this);
        MHRequestExecutor.execute(digest);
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
        String account = GsonUtil.getString(root, "account");
        String portalurl = GsonUtil.getString(root, "url");
        String code = GsonUtil.getString(root, "code");
        JsonArray pgmarry = GsonUtil.getJsonArray(root, "servers");
        MHSDKPreference.getInstance().loginAccount.setValue(account);
        MHSDKPreference.getInstance().loginCode.setValue(code);
        // The list is replaced on every JSON reply, so servers from an earlier attempt never carry
        // over, even when this attempt then aborts.
        context.serverList = new ArrayList<>();

        // Missing port keys default to 0. Every server gets the same two values: the plain port
        // goes into port and the TLS port into serverType.
        int registerFsPort = GsonUtil.optInt(root, "register_fs_port", 0);
        int registerTlsFsPort = GsonUtil.optInt(root, "register_tls_fs_port", 0);

        // An empty array takes the no-server branch. Example: servers [{"ip":"a"},{"ip":"b"}] with
        // register_fs_port 5060 yields two entries, both with port 5060.
        if (pgmarry.size() > 0) {
            for (JsonElement jsonElement : pgmarry) {
                MHILoginService.FsServerInfo fsServerInfo = new MHILoginService.FsServerInfo();
                fsServerInfo.address = GsonUtil.getString(jsonElement.getAsJsonObject(), "ip");
                fsServerInfo.port = registerFsPort;
                fsServerInfo.serverType = registerTlsFsPort;
                context.serverList.add(fsServerInfo);
            }
            // The access point is stored and applied to the current host before passToNext runs
            // the next step.
            MHSDKPreference.getInstance().loginAp.setValue(portalurl);
            LoginAPManager.getInstance().setLoginAP(portalurl);
            passToNext();

        } else {
            // no FS server returned
            context.resultCode=-3;
            abortChain();
            return;
        }

    }
}
