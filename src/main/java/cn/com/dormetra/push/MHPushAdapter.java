/*
 * Routes push messages into the app: registerTopics must be called first so that the SDK's
 * MHPushDispatcher hands every topic under the seven listed prefixes to one shared HandlerAdapter.
 * That adapter converts the Gson payload into an org.json object and calls dispatch, which reacts
 * to mx.fx. events, the tls_on config parameter and finished-feedback notices. Topics that match
 * none of those branches are dropped here. Any exception along the way is logged rather than
 * passed back to the dispatcher.
 */
package cn.com.dormetra.push;

import cn.com.dormetra.ui.entity.FeedBackModel;
import cn.com.dormetra.util.JsonUtil;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.UpLoadLogUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息适配
 * 按主题前缀注册处理，目前注册的有：
 * mx.contact.
 * mx.group.
 * mx.fx.
 * mx.param.
 * mx.box.
 * mx.bindbox.
 * mx.feed.
 */

public class MHPushAdapter{
    private static HashMap<IPushMessageListener, HashSet<String>> listenerTopics = new HashMap<>();
    private static HashSet<IPushMessageListener> listeners = new HashSet<>();
    static public interface IPushMessageListener {
        
    }
    public static class HandlerAdapter implements MHIPushMessageHandler{
        @Override
        public void onMessage(String topic, JsonObject data, String signature) {
            try {
                // Re-parsing the Gson tree's string form is how the payload reaches the org.json
                // API that dispatch takes; a JSONException from a missing field in dispatch also
                // lands in this catch.
                MHPushAdapter.dispatch(topic, new JSONObject(data.toString()), signature);
            } catch(Exception e){
                MxLog.warn((Object)null,e);
            }
        }
    }
    static HandlerAdapter handlerAdapter = new HandlerAdapter();

    public static void registerTopics() {
        MHPushDispatcher.getInstance().addPrefixHandler("mx.contact.", handlerAdapter);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.group.", handlerAdapter);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.fx.", handlerAdapter);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.param.", handlerAdapter);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.box.", handlerAdapter);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.bindbox.", handlerAdapter);
        MHPushDispatcher.getInstance().addPrefixHandler("mx.feed.", handlerAdapter);
    }

    public static void dispatch(String topic, JSONObject data, String signature) throws JSONException {
        if(topic.startsWith("mx.fx.")) {
            EventHandlerFx.handle(topic, data, signature);
        } else if ("mx.param.config".equals(topic)){
            String param_name = data.getString("param_name");
            String param_value = data.getString("param_value");
            if (param_name.equals("tls_on")){
                SharePreferenceUtil.setTlsOn(param_value);
            }
        } else if ("mx.feed.finish_problem".equals(topic)){
            String feedid = JsonUtil.optString(data, "feedid");
            boolean isconfFeed = JsonUtil.optBoolean(data,"immediately",false);
            // An empty or missing feedid is skipped, and immediately defaults to false when
            // absent.
            if(!"".equals(feedid)&&feedid!=null) {
                MxLog.info2(new Object[]{"LogUtil", "feedid:" + feedid + ",isconfFeed：" + isconfFeed});
                FeedBackModel feedBackModel = new FeedBackModel();
                feedBackModel.setContent(feedid);
                feedBackModel.setSelected(isconfFeed);
                // Only a model not already in pendingFeedBacks is queued and starts an upload, so
                // a repeated notice does not start a second one.
                if (!UpLoadLogUtil.pendingFeedBacks.contains(feedBackModel)){
                    UpLoadLogUtil.pendingFeedBacks.add(feedBackModel);
                    UpLoadLogUtil.getInstance().startUpload();
                }
            }
        }
    }
}
