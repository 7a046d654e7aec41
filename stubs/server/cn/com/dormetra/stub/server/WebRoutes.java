/*
 * Stand-in for the app's backend (stubs/server): the web portal that the app's web tab
 * (JusticeWebFragment, at the MHAppPreference webUrl setting) shows. GET /h5/ answers the portal
 * page: once the JsBridge is in the page it asks the app for its data (getAppData) and shows the
 * user id it gets. Every other request goes on to the API routes.
 */
package cn.com.dormetra.stub.server;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class WebRoutes extends Dispatcher {
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>portal</title></head>"
            + "<body><p id=\"user\"></p><script>"
            + "document.addEventListener('WebViewJavascriptBridgeReady',function(){"
            + "WebViewJavascriptBridge.callHandler('getAppData',null,function(data){"
            + "document.getElementById('user').textContent=JSON.parse(data).uid;});});"
            + "</script></body></html>";

    private final Dispatcher api;

    WebRoutes(Dispatcher api) {
        this.api = api;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        if (!"GET".equals(request.getMethod()) || !"/h5/".equals(request.getRequestUrl().encodedPath())) {
            return api.dispatch(request);
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8").setBody(PAGE);
    }
}
