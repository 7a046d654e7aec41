/*
 * Stand-in for the app's backend (stubs/server): the feedback log upload. A client asked by the
 * mx.feed.finish_problem push for a feedback's logs PUTs the zip to
 * /feedback/attfile/{feedbackId}/{fileName}/zip (Basic token); the server keeps the latest zip of
 * each feedback. Served in front of the other routes, which get every other request.
 */
package cn.com.dormetra.stub.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class FeedbackRoutes extends Dispatcher {
    private final StubState state;
    private final Dispatcher next;
    private final Map<String, byte[]> logs = new HashMap<>();

    FeedbackRoutes(StubState state, Dispatcher next) {
        this.state = state;
        this.next = next;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        List<String> path = request.getRequestUrl().pathSegments();
        if (!"PUT".equals(request.getMethod()) || path.size() != 5 || !"feedback".equals(path.get(0))
                || !"attfile".equals(path.get(1)) || !"zip".equals(path.get(4))) {
            return next.dispatch(request);
        }
        if (state.session(StubState.tokenOfBasic(request.getHeader("Authorization"))) == null) {
            return SdkRoutes.text(498, "token expired");
        }
        synchronized (logs) {
            logs.put(path.get(2), request.getBody().readByteArray());
        }
        return SdkRoutes.text(200, "");
    }

    /** The zip last uploaded for the feedback, or null. */
    byte[] log(String feedbackId) {
        synchronized (logs) {
            return logs.get(feedbackId);
        }
    }
}
