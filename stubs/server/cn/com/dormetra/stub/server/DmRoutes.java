/*
 * Stand-in for the app's backend (stubs/server): the device-management server's alarm and event
 * reports (com.telvilix.mhalarm ReportApi). POST /dm/alarm {alarmID, type: GENERATE|RESTORE,
 * keys:[..], general:[..], deviceID, deviceType, osVersion, version} and POST /dm/event {eventID,
 * keys:[..], deviceID, ...}, Basic auth: a report missing its id, state, keys or device fields is
 * refused with 400; an accepted one is kept, with the sender's user id, and answered {}.
 */
package cn.com.dormetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class DmRoutes extends SdkRoutes.Part {

    /** Accepted reports in arrival order: the body plus "path" and "userid". */
    private final List<JsonObject> reports = new ArrayList<>();

    DmRoutes(StubState state, PushHub push) {
        super(state, push);
    }

    @Override
    MockResponse route(RecordedRequest request, HttpUrl url, String route) throws SdkRoutes.Refused {
        switch (route) {
            case "POST /dm/alarm":
                return report(request, "/dm/alarm", "alarmID", true);
            case "POST /dm/event":
                return report(request, "/dm/event", "eventID", false);
            default:
                return null;
        }
    }

    private MockResponse report(RecordedRequest request, String path, String idKey, boolean alarm)
            throws SdkRoutes.Refused {
        StubState.User me = auth(request);
        JsonObject body = SdkRoutes.jsonBody(request);
        SdkRoutes.required(body, idKey);
        SdkRoutes.required(body, "deviceType");
        if (!(body.get("keys") instanceof JsonArray)) {
            throw new SdkRoutes.Refused(400, "keys required");
        }
        if (alarm) {
            String type = SdkRoutes.required(body, "type");
            if (!"GENERATE".equals(type) && !"RESTORE".equals(type)) {
                throw new SdkRoutes.Refused(400, "type must be GENERATE or RESTORE");
            }
            JsonElement general = body.get("general");
            if (!(general instanceof JsonArray) || ((JsonArray) general).size() == 0) {
                throw new SdkRoutes.Refused(400, "general required");
            }
        }
        JsonObject kept = body.deepCopy();
        kept.addProperty("path", path);
        kept.addProperty("userid", me.id);
        synchronized (reports) {
            reports.add(kept);
        }
        return SdkRoutes.ok(new JsonObject());
    }

    /** Copies of the accepted reports sent to path ("/dm/alarm" or "/dm/event"). */
    List<JsonObject> reports(String path) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (reports) {
            for (JsonObject r : reports) {
                if (path.equals(r.get("path").getAsString())) {
                    out.add(r.deepCopy());
                }
            }
        }
        return out;
    }
}
