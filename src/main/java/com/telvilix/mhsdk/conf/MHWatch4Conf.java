/*
 * Defines the observable state of a conference and the typed events that report its changes.
 * WatchableConf reaches each property through a reflective Field handle. Each setter compares the
 * old and new value and, only when they differ, writes the field and publishes an event carrying
 * both values. Every addXxxWatcher method hands its watcher to the same getWatchInfo() registry,
 * with either an explicit thread mode and minimum interval or the defaults. ConfWatcher receives
 * each published WatchEvent, offers it to onAnyEvent first, then routes it by concrete class to
 * one typed handler. Property names must match exactly across the findField calls, the event
 * constructors and eventClassByField.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only nested types and the static eventClassByField table; it declares no instance fields
 * or instance methods of its own.
 */
public class MHWatch4Conf {
    //region Interface定义
    public interface IMHConferenceWatchable
        extends IMHWatchable,
                MHWatch4Participant.IMHParticipantWatchable,
                MHWatch4Myself.IMHMyselfWatchable,
                MHWatch4VideoStream.IMHVideoStreamWatchable,
                MHWatch4QosStatus.IMHQosStatusWatchable,
                MHWatch4QosVideo.IMHQosStatusVideoWatchable,
                MHWatch4AudioStream.IMHAudioStreamWatchable,
                MHWatch4QosAudio.IMHQosStatusAudioWatchable {
        /**
         * The one-argument overload registers with the registry's default delivery settings. The
         * overload below forwards a thread mode and a minimum interval in milliseconds unchanged.
         * WatchableConf implements both by delegating to getWatchInfo().
         */
        void addConfWatcher(ConfWatcher watcher);
        void addConfWatcher(ConfWatcher watcher, MHThreadModeEnum mode, long minIntervalMs);
        /**
         * Combined watchers go through the same two forms as plain ConfWatcher instances:
         * defaults, or an explicit thread mode and minimum interval.
         */
        void addConfWatcher(ConfWatcherCombined combined);
        void addConfWatcher(ConfWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs);
    }
    //endregion

    //region Simple 监听器
    /**
     * 侧重对会议事件的监听
     */
    public static class SimpleConfWatcher extends ConfWatcher {
        /**
         * Each handler in this class has an empty body. A subclass overrides only the events it
         * cares about, and any event whose handler is not overridden is routed here by
         * ConfWatcher.onEvent and dropped.
         */
        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CHAIRMAN_ID event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONF_NODE_UID event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull SAVING_BW_CHARACTER event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull PPT_SHOWER_ID event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONTROL_MODE event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull TAKE_ATTENDANCE_ID event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull STATUS event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull SESSION event) {

        }

        /**
         * The three members-set handlers share the name onEvent_MEMBERS_SET and are chosen by
         * parameter type: one for a participant added, one for a participant removed, one for the
         * set being cleared.
         */
        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference caller, @NonNull MEMBERS_SET.Added event) {

        }

        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference caller, @NonNull MEMBERS_SET.Removed event) {

        }

        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference caller, @NonNull MEMBERS_SET.Cleared event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull MEMBER_COUNT_OF_IN_CONF event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull MEMBER_COUNT_OF_TOTAL event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONF_CHILDREN_CHANGE event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONF_MYSELF_LABEL_CHANGED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull TIMEOUT_WARNING event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull ROSTRUM_CHANGED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull LAYOUT_CONTROLLER_UID event) {

        }

        /**
         * LAYOUT_CONTROL_TYPE, LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP and LAYOUT_CONTROL_POLL_TYPE are
         * package-private. Code outside this package cannot name them, so it cannot write these
         * overrides itself. Extending this class supplies them, and such a subclass simply never
         * sees those three events.
         */
        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull LAYOUT_CONTROL_TYPE event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull LAYOUT_CONTROL_POLL_TYPE event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull GLOBAL_MSS_VERSION event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull RECORD_STATE event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull IS_START_LIVE event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONFERENCE_LIVE_QR_INFO event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull VIDEO_SOURCE event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull APPLIED_FLOOR_MEMBERS event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull APPLIED_FLOOR_LIST_FOR_EDU event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull SPEAKING_LIST event) {

        }

        /**
         * Like the other payload-less events below, CONFERENCE_CONNECTED carries no old or new
         * value. A handler learns only that it occurred and must read any state it needs from the
         * caller.
         */
        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONFERENCE_CONNECTED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONFERENCE_DISCONNECTED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull PPT_SHARING_CHANGED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull TAKE_ATTENDANCE_CHANGED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull RELOAD_STREAM_BY_QOS_UP event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull RELOAD_STREAM_BY_QOS_DOWN event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CHAIRMAN_CAPTURED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONFERENCE_LIVE_STATE_QR_PUSH event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONFERENCE_ALLOW_LOCAL_CONTROL event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONTROLLED_LAYOUT_CHANGED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull STRICTSYNC_STATE_CHANGED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CHILD_NODE_RELOAD_STREAM event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull RESERVATION_MEETING_TIME_OUT event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull MEMBER_COUNT_CHANGED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull RECEIVE_EXAM_MASTER_EXTEND event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull RECEIVE_EXAM_DEVICE_NOTIFY event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull RECEIVE_EXAM_MASTER_BROADCAST event) {

        }

        /**
         * Last of the empty handlers. A new event class needs a matching empty override added
         * here, or every concrete subclass of this class stops compiling once the abstract handler
         * is added to ConfWatcher.
         */
        @Override
        public void onEvent(@NonNull IMHConference caller, @NonNull CONFERENCE_LIVE_STATE_WEB event) {

        }
    }

    /**
     * 侧重对会议事件的监听
     */
    public static abstract class ConfWatcher
            extends MHSimpleWatcher<IMHConference> {
        /**
         * 回调任何收到的事件
         * @return 若不想再回调具体参数，应返回true
         */
        public boolean onAnyEvent(@NonNull IMHConference caller, @NonNull WatchEvent event) {
            // The default returns false, so every event continues to the typed dispatch in
            // onEvent. An override that returns true consumes the event, and no typed handler is
            // called for it.
            return false;
        }

        /**
         * Final, so a subclass cannot skip the onAnyEvent check or the routing. Subclasses
         * customise behaviour through onAnyEvent and the typed handlers instead.
         */
        @Override
        public final void onEvent(@NonNull IMHConference caller, @NonNull WatchEvent event) {
            // onAnyEvent sees every event delivered to this watcher, including classes the chain
            // below does not list. It is therefore the only hook that observes such events.
            if (onAnyEvent(caller, event)) {
                return;
            }

            // None of the listed event classes extends another, so at most one branch matches and
            // branch order does not change the result. Example: a CHAIRMAN_ID(3, 5) event passes
            // onAnyEvent (false by default), matches here and reaches onEvent(caller, CHAIRMAN_ID)
            // with old value 3 and new value 5.
            if (event instanceof MHWatch4Conf.CHAIRMAN_ID) {
                onEvent(caller, (MHWatch4Conf.CHAIRMAN_ID)event);
            } else if (event instanceof MHWatch4Conf.CONF_NODE_UID) {
                onEvent(caller, (MHWatch4Conf.CONF_NODE_UID)event);
            } else if (event instanceof MHWatch4Conf.SAVING_BW_CHARACTER) {
                onEvent(caller, (MHWatch4Conf.SAVING_BW_CHARACTER)event);
            } else if (event instanceof MHWatch4Conf.PPT_SHOWER_ID) {
                onEvent(caller, (MHWatch4Conf.PPT_SHOWER_ID)event);
            } else if (event instanceof MHWatch4Conf.CONTROL_MODE) {
                onEvent(caller, (MHWatch4Conf.CONTROL_MODE)event);
            } else if (event instanceof MHWatch4Conf.TAKE_ATTENDANCE_ID) {
                onEvent(caller, (MHWatch4Conf.TAKE_ATTENDANCE_ID)event);
            } else if (event instanceof MHWatch4Conf.STATUS) {
                onEvent(caller, (MHWatch4Conf.STATUS)event);
            } else if (event instanceof MHWatch4Conf.SESSION) {
                onEvent(caller, (MHWatch4Conf.SESSION)event);
            } else if (event instanceof MHWatch4Conf.MEMBERS_SET.Added) {
                // The three MEMBERS_SET subclasses are tested separately because each has its own
                // handler overload. The old and new value pattern of the field events does not
                // apply to them.
                onEvent_MEMBERS_SET(caller, (MHWatch4Conf.MEMBERS_SET.Added)event);
            } else if (event instanceof MHWatch4Conf.MEMBERS_SET.Removed) {
                onEvent_MEMBERS_SET(caller, (MHWatch4Conf.MEMBERS_SET.Removed)event);
            } else if (event instanceof MHWatch4Conf.MEMBERS_SET.Cleared) {
                onEvent_MEMBERS_SET(caller, (MHWatch4Conf.MEMBERS_SET.Cleared)event);
            } else if (event instanceof MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF) {
                onEvent(caller, (MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF)event);
            } else if (event instanceof MHWatch4Conf.MEMBER_COUNT_OF_TOTAL) {
                onEvent(caller, (MHWatch4Conf.MEMBER_COUNT_OF_TOTAL)event);
            } else if (event instanceof MHWatch4Conf.CONF_CHILDREN_CHANGE) {
                onEvent(caller, (MHWatch4Conf.CONF_CHILDREN_CHANGE)event);
            } else if (event instanceof MHWatch4Conf.CONF_MYSELF_LABEL_CHANGED) {
                onEvent(caller, (MHWatch4Conf.CONF_MYSELF_LABEL_CHANGED)event);
            } else if (event instanceof MHWatch4Conf.TIMEOUT_WARNING) {
                onEvent(caller, (MHWatch4Conf.TIMEOUT_WARNING)event);
            } else if (event instanceof MHWatch4Conf.ROSTRUM_CHANGED) {
                onEvent(caller, (MHWatch4Conf.ROSTRUM_CHANGED)event);
            } else if (event instanceof MHWatch4Conf.LAYOUT_CONTROLLER_UID) {
                onEvent(caller, (MHWatch4Conf.LAYOUT_CONTROLLER_UID)event);
            } else if (event instanceof MHWatch4Conf.LAYOUT_CONTROL_TYPE) {
                onEvent(caller, (MHWatch4Conf.LAYOUT_CONTROL_TYPE)event);
            } else if (event instanceof MHWatch4Conf.LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP) {
                onEvent(caller, (MHWatch4Conf.LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP)event);
            } else if (event instanceof MHWatch4Conf.LAYOUT_CONTROL_POLL_TYPE) {
                onEvent(caller, (MHWatch4Conf.LAYOUT_CONTROL_POLL_TYPE)event);
            } else if (event instanceof MHWatch4Conf.GLOBAL_MSS_VERSION) {
                onEvent(caller, (MHWatch4Conf.GLOBAL_MSS_VERSION)event);
            } else if (event instanceof MHWatch4Conf.RECORD_STATE) {
                onEvent(caller, (MHWatch4Conf.RECORD_STATE)event);
            } else if (event instanceof MHWatch4Conf.IS_START_LIVE) {
                onEvent(caller, (MHWatch4Conf.IS_START_LIVE)event);
            } else if (event instanceof MHWatch4Conf.CONFERENCE_LIVE_QR_INFO) {
                onEvent(caller, (MHWatch4Conf.CONFERENCE_LIVE_QR_INFO)event);
            } else if (event instanceof MHWatch4Conf.VIDEO_SOURCE) {
                // VIDEO_SOURCE is the last field-change event in the chain. From here on, except
                // for the later payload-less branches, the tested classes carry no value and only
                // signal that something happened.
                onEvent(caller, (MHWatch4Conf.VIDEO_SOURCE)event);
            } else if (event instanceof MHWatch4Conf.APPLIED_FLOOR_MEMBERS) {
                onEvent(caller, (MHWatch4Conf.APPLIED_FLOOR_MEMBERS)event);
            } else if (event instanceof MHWatch4Conf.APPLIED_FLOOR_LIST_FOR_EDU) {
                onEvent(caller, (MHWatch4Conf.APPLIED_FLOOR_LIST_FOR_EDU)event);
            } else if (event instanceof MHWatch4Conf.SPEAKING_LIST) {
                onEvent(caller, (MHWatch4Conf.SPEAKING_LIST)event);
            } else if (event instanceof MHWatch4Conf.CONFERENCE_CONNECTED) {
                onEvent(caller, (MHWatch4Conf.CONFERENCE_CONNECTED)event);
            } else if (event instanceof MHWatch4Conf.CONFERENCE_DISCONNECTED) {
                onEvent(caller, (MHWatch4Conf.CONFERENCE_DISCONNECTED)event);
            } else if (event instanceof MHWatch4Conf.PPT_SHARING_CHANGED) {
                onEvent(caller, (MHWatch4Conf.PPT_SHARING_CHANGED)event);
            } else if (event instanceof MHWatch4Conf.TAKE_ATTENDANCE_CHANGED) {
                onEvent(caller, (MHWatch4Conf.TAKE_ATTENDANCE_CHANGED)event);
            } else if (event instanceof MHWatch4Conf.RELOAD_STREAM_BY_QOS_UP) {
                onEvent(caller, (MHWatch4Conf.RELOAD_STREAM_BY_QOS_UP)event);
            } else if (event instanceof MHWatch4Conf.RELOAD_STREAM_BY_QOS_DOWN) {
                onEvent(caller, (MHWatch4Conf.RELOAD_STREAM_BY_QOS_DOWN)event);
            } else if (event instanceof MHWatch4Conf.CHAIRMAN_CAPTURED) {
                onEvent(caller, (MHWatch4Conf.CHAIRMAN_CAPTURED)event);
            } else if (event instanceof MHWatch4Conf.CONFERENCE_LIVE_STATE_QR_PUSH) {
                onEvent(caller, (MHWatch4Conf.CONFERENCE_LIVE_STATE_QR_PUSH)event);
            } else if (event instanceof MHWatch4Conf.CONFERENCE_ALLOW_LOCAL_CONTROL) {
                onEvent(caller, (MHWatch4Conf.CONFERENCE_ALLOW_LOCAL_CONTROL)event);
            } else if (event instanceof MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED) {
                onEvent(caller, (MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED)event);
            } else if (event instanceof MHWatch4Conf.STRICTSYNC_STATE_CHANGED) {
                onEvent(caller, (MHWatch4Conf.STRICTSYNC_STATE_CHANGED)event);
            } else if (event instanceof MHWatch4Conf.CHILD_NODE_RELOAD_STREAM) {
                onEvent(caller, (MHWatch4Conf.CHILD_NODE_RELOAD_STREAM)event);
            } else if (event instanceof MHWatch4Conf.RESERVATION_MEETING_TIME_OUT) {
                onEvent(caller, (MHWatch4Conf.RESERVATION_MEETING_TIME_OUT)event);
            } else if (event instanceof MHWatch4Conf.MEMBER_COUNT_CHANGED) {
                onEvent(caller, (MHWatch4Conf.MEMBER_COUNT_CHANGED)event);
            } else if (event instanceof MHWatch4Conf.RECEIVE_EXAM_MASTER_EXTEND) {
                onEvent(caller, (MHWatch4Conf.RECEIVE_EXAM_MASTER_EXTEND)event);
            } else if (event instanceof MHWatch4Conf.RECEIVE_EXAM_DEVICE_NOTIFY) {
                onEvent(caller, (MHWatch4Conf.RECEIVE_EXAM_DEVICE_NOTIFY)event);
            } else if (event instanceof MHWatch4Conf.RECEIVE_EXAM_MASTER_BROADCAST) {
                onEvent(caller, (MHWatch4Conf.RECEIVE_EXAM_MASTER_BROADCAST)event);
            } else if (event instanceof MHWatch4Conf.CONFERENCE_LIVE_STATE_WEB) {
                // There is no final else branch. An event of any class not tested above falls
                // through silently after onAnyEvent has seen it.
                onEvent(caller, (MHWatch4Conf.CONFERENCE_LIVE_STATE_WEB)event);
            }
        }

        /**
         * There is one abstract handler per event class routed in onEvent. Adding an event class
         * means adding a handler here, a branch in onEvent and an empty override in
         * SimpleConfWatcher. Without the branch, the event reaches only onAnyEvent.
         */
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CHAIRMAN_ID event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONF_NODE_UID event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.SAVING_BW_CHARACTER event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.PPT_SHOWER_ID event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONTROL_MODE event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.TAKE_ATTENDANCE_ID event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.STATUS event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.SESSION event);
        /**
         * These overloads receive set-membership changes for IMHParticipant elements, each of
         * which may carry a WatchEventCollection.Cause or null.
         */
        public abstract void onEvent_MEMBERS_SET(@NonNull IMHConference caller, @NonNull MHWatch4Conf.MEMBERS_SET.Added event);
        public abstract void onEvent_MEMBERS_SET(@NonNull IMHConference caller, @NonNull MHWatch4Conf.MEMBERS_SET.Removed event);
        public abstract void onEvent_MEMBERS_SET(@NonNull IMHConference caller, @NonNull MHWatch4Conf.MEMBERS_SET.Cleared event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_TOTAL event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONF_CHILDREN_CHANGE event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONF_MYSELF_LABEL_CHANGED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.TIMEOUT_WARNING event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.ROSTRUM_CHANGED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.LAYOUT_CONTROLLER_UID event);
        /**
         * The parameter types here and on the next two lines are package-private. Only subclasses
         * inside this package can implement these three methods directly.
         */
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.LAYOUT_CONTROL_TYPE event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.LAYOUT_CONTROL_POLL_TYPE event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.GLOBAL_MSS_VERSION event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.RECORD_STATE event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.IS_START_LIVE event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONFERENCE_LIVE_QR_INFO event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.VIDEO_SOURCE event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.APPLIED_FLOOR_MEMBERS event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.APPLIED_FLOOR_LIST_FOR_EDU event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.SPEAKING_LIST event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.PPT_SHARING_CHANGED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.TAKE_ATTENDANCE_CHANGED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.RELOAD_STREAM_BY_QOS_UP event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull RELOAD_STREAM_BY_QOS_DOWN event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CHAIRMAN_CAPTURED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONFERENCE_LIVE_STATE_QR_PUSH event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONFERENCE_ALLOW_LOCAL_CONTROL event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.STRICTSYNC_STATE_CHANGED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CHILD_NODE_RELOAD_STREAM event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.RESERVATION_MEETING_TIME_OUT event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.MEMBER_COUNT_CHANGED event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.RECEIVE_EXAM_MASTER_EXTEND event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.RECEIVE_EXAM_DEVICE_NOTIFY event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.RECEIVE_EXAM_MASTER_BROADCAST event);
        public abstract void onEvent(@NonNull IMHConference caller, @NonNull MHWatch4Conf.CONFERENCE_LIVE_STATE_WEB event);
    }
    //endregion

    //region Combined 监听器
    public static abstract class ConfWatcherCombined
            extends MHWatcherComposited<IMHConference> {
    }
    //endregion

    //region 多继承标识接口
    interface IUnifiedEvent {}
    //endregion


    static class WatchableConf
        extends MHWatchableObject
        implements IMHConferenceWatchable {
        /**
         * Each handle is resolved once per instance by passing this object and a property name to
         * NotifiableHelper.findField. The getters and setters below touch the property only
         * through these handles. A name that findField cannot resolve breaks every accessor for
         * that property.
         */
        private final Field chairmanIdField = NotifiableHelper.findField(this, "chairmanId");
        private final Field confNodeUidField = NotifiableHelper.findField(this, "confNodeUid");
        /**
         * The confMyselfCharacter property is reported through the SAVING_BW_CHARACTER event
         * class, not through an event named after the property.
         */
        private final Field confMyselfCharacterField = NotifiableHelper.findField(this, "confMyselfCharacter");
        private final Field pptShowerIdField = NotifiableHelper.findField(this, "pptShowerId");
        private final Field controlModeField = NotifiableHelper.findField(this, "controlMode");
        private final Field takeAttendanceIdField = NotifiableHelper.findField(this, "takeAttendanceId");
        private final Field statusField = NotifiableHelper.findField(this, "status");
        private final Field sessionField = NotifiableHelper.findField(this, "session");
        private final Field memberCountOfInConfField = NotifiableHelper.findField(this, "memberCountOfInConf");
        private final Field memberCountOfTotalField = NotifiableHelper.findField(this, "memberCountOfTotal");
        /**
         * confChildrenList has a getter below but no setter in this class. Nothing here publishes
         * CONF_CHILDREN_CHANGE when it changes.
         */
        private final Field confChildrenListField = NotifiableHelper.findField(this, "confChildrenList");
        private final Field myselfLabelField = NotifiableHelper.findField(this, "myselfLabel");
        private final Field timeoutWarningField = NotifiableHelper.findField(this, "timeoutWarning");
        private final Field rostrumUidField = NotifiableHelper.findField(this, "rostrumUid");
        private final Field layoutControllerUidField = NotifiableHelper.findField(this, "layoutControllerUid");
        private final Field layoutControlTypeField = NotifiableHelper.findField(this, "layoutControlType");
        private final Field layoutControlShowSmallsInPipField = NotifiableHelper.findField(this, "layoutControlShowSmallsInPip");
        private final Field layoutControlPollTypeField = NotifiableHelper.findField(this, "layoutControlPollType");
        private final Field globalMssVersionField = NotifiableHelper.findField(this, "globalMssVersion");
        private final Field recordStateField = NotifiableHelper.findField(this, "recordState");
        private final Field isStartLiveField = NotifiableHelper.findField(this, "isStartLive");
        /**
         * requireLiveQRInfoFromUid is reported through CONFERENCE_LIVE_QR_INFO; the event class
         * name differs from the property name.
         */
        private final Field requireLiveQRInfoFromUidField = NotifiableHelper.findField(this, "requireLiveQRInfoFromUid");
        private final Field videoSourceField = NotifiableHelper.findField(this, "videoSource");

        /**
         * Forwards the thread mode and minimum interval unchanged to the registry's watch method.
         * Interpreting those two values is left to the registry.
         */
        @Override
        public void addConfWatcher(ConfWatcher watcher, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(watcher, mode, minIntervalMs);
        }

        /**
         * Uses watchWithDefaults, so the registry chooses the thread mode and interval.
         */
        @Override
        public void addConfWatcher(ConfWatcher watcher) {
            this.getWatchInfo().watchWithDefaults(watcher);
        }
        /**
         * Combined conference watchers are stored in the same registry as plain ones; only the
         * declared parameter type differs.
         */
        @Override
        public void addConfWatcher(ConfWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(combined, mode, minIntervalMs);
        }

        @Override
        public void addConfWatcher(ConfWatcherCombined combined) {
            this.getWatchInfo().watchWithDefaults(combined);
        }
        /**
         * Participant watchers are stored in the same getWatchInfo() registry as conference
         * watchers. This class keeps no separate list per watcher category, so registration looks
         * the same for every category below.
         */
        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcher watcher, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(watcher, mode, minIntervalMs);
        }

        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcher watcher) {
            this.getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(combined, mode, minIntervalMs);
        }

        @Override
        public void addParticipantWatcher(MHWatch4Participant.ParticipantWatcherCombined combined) {
            this.getWatchInfo().watchWithDefaults(combined);
        }
        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(watcher, mode, minIntervalMs);
        }

        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcher watcher) {
            this.getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(combined, mode, minIntervalMs);
        }

        @Override
        public void addMyselfWatcher(MHWatch4Myself.MyselfWatcherCombined combined) {
            this.getWatchInfo().watchWithDefaults(combined);
        }
        /**
         * Video stream watchers follow the same four-overload pattern: plain or combined, each
         * with explicit or default delivery settings.
         */
        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(watcher, mode, minIntervalMs);
        }

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcher watcher) {
            this.getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(combined, mode, minIntervalMs);
        }

        @Override
        public void addVideoStreamWatcher(MHWatch4VideoStream.VideoStreamWatcherCombined combined) {
            this.getWatchInfo().watchWithDefaults(combined);
        }
        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(watcher, mode, minIntervalMs);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher watcher) {
            this.getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(combined, mode, minIntervalMs);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined combined) {
            this.getWatchInfo().watchWithDefaults(combined);
        }
        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(watcher, mode, minIntervalMs);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher watcher) {
            this.getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(combined, mode, minIntervalMs);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined combined) {
            this.getWatchInfo().watchWithDefaults(combined);
        }
        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(watcher, mode, minIntervalMs);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcher watcher) {
            this.getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(combined, mode, minIntervalMs);
        }

        @Override
        public void addAudioStreamWatcher(MHWatch4AudioStream.AudioStreamWatcherCombined combined) {
            this.getWatchInfo().watchWithDefaults(combined);
        }
        /**
         * QoS audio watchers complete the eight watcher categories that IMHConferenceWatchable
         * inherits. All of them end in getWatchInfo().
         */
        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(watcher, mode, minIntervalMs);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher) {
            this.getWatchInfo().watchWithDefaults(watcher);
        }
        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined combined, MHThreadModeEnum mode, long minIntervalMs) {
            this.getWatchInfo().watch(combined, mode, minIntervalMs);
        }

        @Override
        public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined combined) {
            this.getWatchInfo().watchWithDefaults(combined);
        }

        /**
         * The bound T extends WatchEvent & IUnifiedEvent admits only events that implement the
         * package-private IUnifiedEvent marker. Code outside this package therefore cannot pass
         * its own event types through here. Events with no setter in this class, such as
         * MEMBERS_SET changes and the payload-less events, can be published through it.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void fireEvent(@NonNull T event) {
            this.getWatchInfo().publish(event);
        }

        /**
         * The reflective read returns an Object that is cast to Integer and unboxed to int. If the
         * read yielded null, the unboxing would throw a NullPointerException. The setter below
         * calls this getter first, so the same holds there.
         */
        public int getChairmanId(){
            return (Integer) NotifiableHelper.getFieldValue(chairmanIdField, this);
        }
        /**
         * Reads the previous value, then writes and publishes only when the value actually
         * changes. Example: with the stored value 3, setChairmanId(5) stores 5 and publishes
         * CHAIRMAN_ID(3, 5). A second setChairmanId(5) finds 5 equal to 5 and publishes nothing.
         */
        public void setChairmanId(int chairmanId){
            int lastChairmanId=getChairmanId();
            // Both ints are autoboxed for ObjectUtil.objectsEqual, so the comparison goes through
            // that helper rather than through ==.
            if(!ObjectUtil.objectsEqual(lastChairmanId,chairmanId)){
                // The field is written before publish, so the stored value is already the new one
                // when the event is handed to the registry. Reversing the two lines would expose
                // the old value to anything that reads the getter during publishing.
                NotifiableHelper.setFieldValue(this.chairmanIdField,this,chairmanId);
                this.getWatchInfo().publish(new CHAIRMAN_ID(lastChairmanId,chairmanId));
            }
        }
        /**
         * No unboxing happens here, so a null stored value is returned as null.
         */
        public String getConfNodeUid(){
            return (String) NotifiableHelper.getFieldValue(confNodeUidField, this);
        }
        /**
         * Old and new strings are compared with ObjectUtil.objectsEqual, so that helper decides
         * whether null or equal text counts as a change.
         */
        public void setConfNodeUid(String confNodeUid){
            String lastConfNodeUid=getConfNodeUid();
            if(!ObjectUtil.objectsEqual(lastConfNodeUid,confNodeUid)){
                NotifiableHelper.setFieldValue(this.confNodeUidField,this,confNodeUid);
                this.getWatchInfo().publish(new CONF_NODE_UID(lastConfNodeUid,confNodeUid));
            }
        }
        public String getConfMyselfCharacter(){
            return (String) NotifiableHelper.getFieldValue(confMyselfCharacterField, this);
        }
        /**
         * Publishes SAVING_BW_CHARACTER, so a ConfWatcher receives this change in onEvent(caller,
         * SAVING_BW_CHARACTER). The event's field name is confMyselfCharacter.
         */
        public void setConfMyselfCharacter(String confMyselfCharacter){
            String lastConfMyselfCharacter=getConfMyselfCharacter();
            if(!ObjectUtil.objectsEqual(lastConfMyselfCharacter,confMyselfCharacter)){
                NotifiableHelper.setFieldValue(this.confMyselfCharacterField,this,confMyselfCharacter);
                this.getWatchInfo().publish(new SAVING_BW_CHARACTER(lastConfMyselfCharacter,confMyselfCharacter));
            }
        }
        public int getPptShowerId(){
            return (Integer) NotifiableHelper.getFieldValue(pptShowerIdField, this);
        }
        /**
         * Follows the same compare, write, publish sequence as setChairmanId, using PPT_SHOWER_ID.
         * An unchanged value publishes nothing.
         */
        public void setPptShowerId(int pptShowerId){
            int lastPptShowerId=getPptShowerId();
            if(!ObjectUtil.objectsEqual(lastPptShowerId,pptShowerId)){
                NotifiableHelper.setFieldValue(this.pptShowerIdField,this,pptShowerId);
                this.getWatchInfo().publish(new PPT_SHOWER_ID(lastPptShowerId,pptShowerId));
            }
        }
        public String getControlMode(){
            return (String) NotifiableHelper.getFieldValue(controlModeField, this);
        }
        /**
         * A watcher sees CONTROL_MODE only on a transition. Setting the current mode again
         * produces no event.
         */
        public void setControlMode(String controlMode){
            String lastControlMode=getControlMode();
            if(!ObjectUtil.objectsEqual(lastControlMode,controlMode)){
                NotifiableHelper.setFieldValue(this.controlModeField,this,controlMode);
                this.getWatchInfo().publish(new CONTROL_MODE(lastControlMode,controlMode));
            }
        }
        public int getTakeAttendanceId(){
            return (Integer) NotifiableHelper.getFieldValue(takeAttendanceIdField, this);
        }
        /**
         * The old and new attendance ids are carried by TAKE_ATTENDANCE_ID.
         * TAKE_ATTENDANCE_CHANGED is a separate payload-less event and is not published here.
         */
        public void setTakeAttendanceId(int takeAttendanceId){
            int lastTakeAttendanceId=getTakeAttendanceId();
            if(!ObjectUtil.objectsEqual(lastTakeAttendanceId,takeAttendanceId)){
                NotifiableHelper.setFieldValue(this.takeAttendanceIdField,this,takeAttendanceId);
                this.getWatchInfo().publish(new TAKE_ATTENDANCE_ID(lastTakeAttendanceId,takeAttendanceId));
            }
        }
        /**
         * The stored value is cast to IMHConference.Status without unboxing, so a null status is
         * returned as null.
         */
        public IMHConference.Status getStatus(){
            return (IMHConference.Status) NotifiableHelper.getFieldValue(statusField, this);
        }
        /**
         * STATUS carries both the previous and the new Status, so a watcher can react to a
         * specific transition without remembering the old state itself.
         */
        public void setStatus(IMHConference.Status status){
            IMHConference.Status lastStatus=getStatus();
            if(!ObjectUtil.objectsEqual(lastStatus,status)){
                NotifiableHelper.setFieldValue(this.statusField,this,status);
                this.getWatchInfo().publish(new STATUS(lastStatus,status));
            }
        }
        public MHISession getSession(){
            return (MHISession) NotifiableHelper.getFieldValue(sessionField, this);
        }
        /**
         * Whether two sessions count as the same is decided by ObjectUtil.objectsEqual on the
         * MHISession objects. An event is published only when that helper reports them as
         * different.
         */
        public void setSession(MHISession session){
            MHISession lastSession=getSession();
            if(!ObjectUtil.objectsEqual(lastSession,session)){
                NotifiableHelper.setFieldValue(this.sessionField,this,session);
                this.getWatchInfo().publish(new SESSION(lastSession,session));
            }
        }
        public int getMemberCountOfInConf(){
            return (Integer) NotifiableHelper.getFieldValue(memberCountOfInConfField, this);
        }
        /**
         * Example: with the stored count 4, setMemberCountOfInConf(5) publishes
         * MEMBER_COUNT_OF_IN_CONF(4, 5). MEMBER_COUNT_CHANGED is a different, payload-less event
         * that this setter does not publish.
         */
        public void setMemberCountOfInConf(int memberCountOfInConf){
            int lastMemberCountOfInConf=getMemberCountOfInConf();
            if(!ObjectUtil.objectsEqual(lastMemberCountOfInConf,memberCountOfInConf)){
                NotifiableHelper.setFieldValue(this.memberCountOfInConfField,this,memberCountOfInConf);
                this.getWatchInfo().publish(new MEMBER_COUNT_OF_IN_CONF(lastMemberCountOfInConf,memberCountOfInConf));
            }
        }
        public int getMemberCountOfTotal(){
            return (Integer) NotifiableHelper.getFieldValue(memberCountOfTotalField, this);
        }
        /**
         * Total and in-conference counts are independent properties with independent events.
         * Updating one never publishes the other's event.
         */
        public void setMemberCountOfTotal(int memberCountOfTotal){
            int lastMemberCountOfTotal=getMemberCountOfTotal();
            if(!ObjectUtil.objectsEqual(lastMemberCountOfTotal,memberCountOfTotal)){
                NotifiableHelper.setFieldValue(this.memberCountOfTotalField,this,memberCountOfTotal);
                this.getWatchInfo().publish(new MEMBER_COUNT_OF_TOTAL(lastMemberCountOfTotal,memberCountOfTotal));
            }
        }
        /**
         * The unchecked cast is needed because the reflective read returns a plain Object. Nothing
         * here checks the element type of the list.
         */
        @SuppressWarnings("unchecked")
        public List<ConfChildrenChangeBean.ConfChildren> getConfChildrenList(){
            return (List<ConfChildrenChangeBean.ConfChildren>) NotifiableHelper.getFieldValue(confChildrenListField, this);
        }
        public MyselfMulticast getMyselfLabel(){
            return (MyselfMulticast) NotifiableHelper.getFieldValue(myselfLabelField, this);
        }
        /**
         * Equality of the two MyselfMulticast values is decided by ObjectUtil.objectsEqual. The
         * resulting CONF_MYSELF_LABEL_CHANGED event is stored in eventClassByField under
         * myselfLabel.
         */
        public void setMyselfLabel(MyselfMulticast myselfLabel){
            MyselfMulticast lastMyselfLabel=getMyselfLabel();
            if(!ObjectUtil.objectsEqual(lastMyselfLabel,myselfLabel)){
                NotifiableHelper.setFieldValue(this.myselfLabelField,this,myselfLabel);
                this.getWatchInfo().publish(new CONF_MYSELF_LABEL_CHANGED(lastMyselfLabel,myselfLabel));
            }
        }
        /**
         * Cast to Boolean and unboxed; the same null-unboxing rule applies as for the int getters.
         */
        public boolean isTimeoutWarning(){
            return (Boolean) NotifiableHelper.getFieldValue(timeoutWarningField, this);
        }
        /**
         * Only transitions publish. Going from false to true publishes TIMEOUT_WARNING(false,
         * true), while setting true again while already true publishes nothing.
         */
        public void setTimeoutWarning(boolean timeoutWarning){
            boolean lastTimeoutWarning=isTimeoutWarning();
            if(!ObjectUtil.objectsEqual(lastTimeoutWarning,timeoutWarning)){
                NotifiableHelper.setFieldValue(this.timeoutWarningField,this,timeoutWarning);
                this.getWatchInfo().publish(new TIMEOUT_WARNING(lastTimeoutWarning,timeoutWarning));
            }
        }
        /**
         * Cast to Long and unboxed. The event name ROSTRUM_CHANGED differs from the property name
         * rostrumUid.
         */
        public long getRostrumUid(){
            return (Long) NotifiableHelper.getFieldValue(rostrumUidField, this);
        }
        /**
         * The long values are boxed to Long for the comparison. A change, for example 0 to 42,
         * publishes ROSTRUM_CHANGED(0, 42).
         */
        public void setRostrumUid(long rostrumUid){
            long lastRostrumUid=getRostrumUid();
            if(!ObjectUtil.objectsEqual(lastRostrumUid,rostrumUid)){
                NotifiableHelper.setFieldValue(this.rostrumUidField,this,rostrumUid);
                this.getWatchInfo().publish(new ROSTRUM_CHANGED(lastRostrumUid,rostrumUid));
            }
        }
        public long getLayoutControllerUid(){
            return (Long) NotifiableHelper.getFieldValue(layoutControllerUidField, this);
        }
        /**
         * Publishes LAYOUT_CONTROLLER_UID with the previous and new long uid, following the
         * compare, write, publish sequence.
         */
        public void setLayoutControllerUid(long layoutControllerUid){
            long lastLayoutControllerUid=getLayoutControllerUid();
            if(!ObjectUtil.objectsEqual(lastLayoutControllerUid,layoutControllerUid)){
                NotifiableHelper.setFieldValue(this.layoutControllerUidField,this,layoutControllerUid);
                this.getWatchInfo().publish(new LAYOUT_CONTROLLER_UID(lastLayoutControllerUid,layoutControllerUid));
            }
        }
        /**
         * Private, so the layout control type can be read only inside this class. Its only caller
         * here is setLayoutControlType.
         */
        private int getLayoutControlType2(){
            return (Integer) NotifiableHelper.getFieldValue(layoutControlTypeField, this);
        }
        /**
         * LAYOUT_CONTROL_TYPE is package-private, so only watchers inside this package can
         * override its typed handler. Others can still observe the event through onAnyEvent.
         */
        public void setLayoutControlType(int layoutControlType){
            int lastLayoutControlType=getLayoutControlType2();
            if(!ObjectUtil.objectsEqual(lastLayoutControlType,layoutControlType)){
                NotifiableHelper.setFieldValue(this.layoutControlTypeField,this,layoutControlType);
                this.getWatchInfo().publish(new LAYOUT_CONTROL_TYPE(lastLayoutControlType,layoutControlType));
            }
        }
        public boolean isLayoutControlShowSmallsInPip(){
            return (Boolean) NotifiableHelper.getFieldValue(layoutControlShowSmallsInPipField, this);
        }
        /**
         * Reported through LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP, which is also package-private.
         */
        public void setLayoutControlShowSmallsInPip(boolean layoutControlShowSmallsInPip){
            boolean lastLayoutControlShowSmallsInPip=isLayoutControlShowSmallsInPip();
            if(!ObjectUtil.objectsEqual(lastLayoutControlShowSmallsInPip,layoutControlShowSmallsInPip)){
                NotifiableHelper.setFieldValue(this.layoutControlShowSmallsInPipField,this,layoutControlShowSmallsInPip);
                this.getWatchInfo().publish(new LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP(lastLayoutControlShowSmallsInPip,layoutControlShowSmallsInPip));
            }
        }
        /**
         * Private like getLayoutControlType2; setLayoutControlPollType reads the old value through
         * it.
         */
        private int getLayoutControlPollType2(){
            return (Integer) NotifiableHelper.getFieldValue(layoutControlPollTypeField, this);
        }
        public void setLayoutControlPollType(int layoutControlPollType){
            int lastLayoutControlPollType=getLayoutControlPollType2();
            if(!ObjectUtil.objectsEqual(lastLayoutControlPollType,layoutControlPollType)){
                NotifiableHelper.setFieldValue(this.layoutControlPollTypeField,this,layoutControlPollType);
                this.getWatchInfo().publish(new LAYOUT_CONTROL_POLL_TYPE(lastLayoutControlPollType,layoutControlPollType));
            }
        }
        /**
         * Cast to Long and unboxed. A null value would throw on unboxing, as with the other
         * primitive getters.
         */
        public long getGlobalMssVersion(){
            return (Long) NotifiableHelper.getFieldValue(globalMssVersionField, this);
        }
        public void setGlobalMssVersion(long globalMssVersion){
            long lastGlobalMssVersion=getGlobalMssVersion();
            if(!ObjectUtil.objectsEqual(lastGlobalMssVersion,globalMssVersion)){
                NotifiableHelper.setFieldValue(this.globalMssVersionField,this,globalMssVersion);
                this.getWatchInfo().publish(new GLOBAL_MSS_VERSION(lastGlobalMssVersion,globalMssVersion));
            }
        }
        public int getRecordState(){
            return (Integer) NotifiableHelper.getFieldValue(recordStateField, this);
        }
        /**
         * Publishes RECORD_STATE with old and new ints only on a change. This class gives the int
         * values no meaning.
         */
        public void setRecordState(int recordState){
            int lastRecordState=getRecordState();
            if(!ObjectUtil.objectsEqual(lastRecordState,recordState)){
                NotifiableHelper.setFieldValue(this.recordStateField,this,recordState);
                this.getWatchInfo().publish(new RECORD_STATE(lastRecordState,recordState));
            }
        }
        public boolean isStartLive(){
            return (Boolean) NotifiableHelper.getFieldValue(isStartLiveField, this);
        }
        /**
         * The setter is named setStartLive, but it writes the property isStartLive. The
         * IS_START_LIVE event carries that same property name.
         */
        public void setStartLive(boolean startLive){
            boolean lastStartLive=isStartLive();
            if(!ObjectUtil.objectsEqual(lastStartLive,startLive)){
                NotifiableHelper.setFieldValue(this.isStartLiveField,this,startLive);
                this.getWatchInfo().publish(new IS_START_LIVE(lastStartLive,startLive));
            }
        }
        public String getRequireLiveQRInfoFromUid(){
            return (String) NotifiableHelper.getFieldValue(requireLiveQRInfoFromUidField, this);
        }
        /**
         * The change is reported as CONFERENCE_LIVE_QR_INFO, whose field name is
         * requireLiveQRInfoFromUid. CONFERENCE_LIVE_STATE_QR_PUSH is a separate payload-less event
         * not published here.
         */
        public void setRequireLiveQRInfoFromUid(String requireLiveQRInfoFromUid){
            String lastRequireLiveQRInfoFromUid=getRequireLiveQRInfoFromUid();
            if(!ObjectUtil.objectsEqual(lastRequireLiveQRInfoFromUid,requireLiveQRInfoFromUid)){
                NotifiableHelper.setFieldValue(this.requireLiveQRInfoFromUidField,this,requireLiveQRInfoFromUid);
                this.getWatchInfo().publish(new CONFERENCE_LIVE_QR_INFO(lastRequireLiveQRInfoFromUid,requireLiveQRInfoFromUid));
            }
        }
        public String getVideoSource(){
            return (String) NotifiableHelper.getFieldValue(videoSourceField, this);
        }
        /**
         * Last of the field setters. Each one follows the same compare, write, publish sequence
         * and publishes through getWatchInfo() directly rather than through fireEvent.
         */
        public void setVideoSource(String videoSource){
            String lastVideoSource=getVideoSource();
            if(!ObjectUtil.objectsEqual(lastVideoSource,videoSource)){
                NotifiableHelper.setFieldValue(this.videoSourceField,this,videoSource);
                this.getWatchInfo().publish(new VIDEO_SOURCE(lastVideoSource,videoSource));
            }
        }
    }

    //region 事件类型定义
    public static class CHAIRMAN_ID extends WatchEventFieldInt implements  IUnifiedEvent{
        @Keep
        public CHAIRMAN_ID(int oldValue, int newValue) {
            super("chairmanId", oldValue, newValue);
        }
    }

    /**
     * The old and new values may be null strings; the event stores them as given.
     */
    public static class CONF_NODE_UID extends WatchEventFieldString implements  IUnifiedEvent{
        @Keep
        public CONF_NODE_UID(String oldValue, String newValue) {
            super("confNodeUid", oldValue, newValue);
        }
    }
    /**
     * The class name and the property name differ: this event reports confMyselfCharacter, and
     * eventClassByField maps that property back to this class.
     */
    public static class SAVING_BW_CHARACTER extends WatchEventFieldString implements  IUnifiedEvent{
        @Keep
        public SAVING_BW_CHARACTER(String oldValue, String newValue) {
            super("confMyselfCharacter", oldValue, newValue);
        }
    }
    public static class PPT_SHOWER_ID extends WatchEventFieldInt implements  IUnifiedEvent{
        @Keep
        public PPT_SHOWER_ID(int oldValue, int newValue) {
            super("pptShowerId", oldValue, newValue);
        }
    }
    public static  class CONTROL_MODE extends WatchEventFieldString implements  IUnifiedEvent{
        @Keep
        public CONTROL_MODE(String oldValue, String newValue) {
            super("controlMode", oldValue, newValue);
        }
    }
    public static class TAKE_ATTENDANCE_ID extends WatchEventFieldInt implements  IUnifiedEvent{
        @Keep
        public TAKE_ATTENDANCE_ID(int oldValue, int newValue) {
            super("takeAttendanceId", oldValue, newValue);
        }
    }
    /**
     * Uses the generic WatchEventField base because Status has no dedicated field-event subclass
     * among the imports.
     */
    public static class STATUS extends WatchEventField<IMHConference.Status> implements  IUnifiedEvent{
        @Keep
        public STATUS(IMHConference.Status oldValue, IMHConference.Status newValue) {
            super("status", oldValue, newValue);
        }
    }
    /**
     * Carries the previous and new MHISession objects under the property name session.
     */
    public static class SESSION extends WatchEventField<MHISession> implements  IUnifiedEvent{
        @Keep
        public SESSION(MHISession oldValue, MHISession newValue) {
            super("session", oldValue, newValue);
        }
    }
    /**
     * Groups the members-set events and holds nothing itself. Every nested event uses the
     * collection name members and takes an optional WatchEventCollection.Cause.
     */
    public static class MEMBERS_SET{
        public static class Added extends WatchEventSetAdded<IMHParticipant> implements  IUnifiedEvent {
            /**
             * The single-argument form passes a null cause, so a handler must allow a missing
             * cause.
             */
            @Keep
            public Added(IMHParticipant added) {
                super("members", added, null);
            }

            @Keep
            public Added(IMHParticipant added, WatchEventCollection.Cause cause) {
                super("members", added, cause);
            }
        }
        /**
         * Mirrors Added for a single removed participant. The cause may be null here too.
         */
        public static class Removed extends WatchEventSetRemoved<IMHParticipant> implements  IUnifiedEvent {
            @Keep
            public Removed(IMHParticipant removed) {
                super("members", removed, null);
            }

            @Keep
            public Removed(IMHParticipant removed, WatchEventCollection.Cause cause) {
                super("members", removed, cause);
            }
        }
        /**
         * Cleared names no element, since the whole set was emptied. Its no-argument constructor
         * also passes a null cause.
         */
        public static class Cleared extends WatchEventSetCleared implements  IUnifiedEvent  {
            @Keep
            public Cleared() {
                super("members",null);
            }
            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("members", cause);
            }
        }

    }
    public static class MEMBER_COUNT_OF_IN_CONF extends WatchEventFieldInt implements  IUnifiedEvent{
        @Keep
        public MEMBER_COUNT_OF_IN_CONF(int oldValue, int newValue) {
            super("memberCountOfInConf", oldValue, newValue);
        }
    }
    public static class MEMBER_COUNT_OF_TOTAL extends WatchEventFieldInt implements  IUnifiedEvent{
        @Keep
        public MEMBER_COUNT_OF_TOTAL(int oldValue, int newValue) {
            super("memberCountOfTotal", oldValue, newValue);
        }
    }
    /**
     * The payload is the whole children list before and after, not a per-child difference.
     */
    public static class CONF_CHILDREN_CHANGE
            extends WatchEventField<List<ConfChildrenChangeBean.ConfChildren>> implements  IUnifiedEvent{
        @Keep
        public CONF_CHILDREN_CHANGE(List<ConfChildrenChangeBean.ConfChildren> oldValue, List<ConfChildrenChangeBean.ConfChildren> newValue) {
            super("confChildrenList", oldValue, newValue);
        }
    }
    /**
     * Carries the previous and new MyselfMulticast values under myselfLabel, matching the
     * myselfLabelField handle in WatchableConf.
     */
    public static class CONF_MYSELF_LABEL_CHANGED extends WatchEventField<MyselfMulticast> implements  IUnifiedEvent{
        @Keep
        public CONF_MYSELF_LABEL_CHANGED(MyselfMulticast oldValue, MyselfMulticast newValue) {
            super("myselfLabel", oldValue, newValue);
        }
    }
    public static class TIMEOUT_WARNING extends WatchEventFieldBoolean implements  IUnifiedEvent{
        @Keep
        public TIMEOUT_WARNING(boolean oldValue, boolean newValue) {
            super("timeoutWarning", oldValue, newValue);
        }
    }
    /**
     * The property is rostrumUid even though the class is named ROSTRUM_CHANGED. eventClassByField
     * uses the property name as its key.
     */
    public static class ROSTRUM_CHANGED extends WatchEventFieldLong implements  IUnifiedEvent{
        @Keep
        public ROSTRUM_CHANGED(long oldValue, long newValue) {
            super("rostrumUid", oldValue, newValue);
        }
    }
    public static class LAYOUT_CONTROLLER_UID extends WatchEventFieldLong implements  IUnifiedEvent{
        @Keep
        public LAYOUT_CONTROLLER_UID(long oldValue, long newValue) {
            super("layoutControllerUid", oldValue, newValue);
        }
    }
    /**
     * Package-private, unlike most event classes here, which limits who can reference this type
     * directly.
     */
    static class LAYOUT_CONTROL_TYPE extends WatchEventFieldInt implements  IUnifiedEvent{
        @Keep
        public LAYOUT_CONTROL_TYPE(int oldValue, int newValue) {
            super("layoutControlType", oldValue, newValue);
        }
    }
    /**
     * Also package-private; it carries boolean old and new values.
     */
    static class LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP extends WatchEventFieldBoolean implements  IUnifiedEvent{
        @Keep
        public LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP(boolean oldValue, boolean newValue) {
            super("layoutControlShowSmallsInPip", oldValue, newValue);
        }
    }
    /**
     * Package-private like LAYOUT_CONTROL_TYPE; it carries int old and new values.
     */
    static class LAYOUT_CONTROL_POLL_TYPE extends WatchEventFieldInt implements  IUnifiedEvent{
        @Keep
        public LAYOUT_CONTROL_POLL_TYPE(int oldValue, int newValue) {
            super("layoutControlPollType", oldValue, newValue);
        }
    }
    public static class GLOBAL_MSS_VERSION extends WatchEventFieldLong implements  IUnifiedEvent{
        @Keep
        public GLOBAL_MSS_VERSION(long oldValue, long newValue) {
            super("globalMssVersion", oldValue, newValue);
        }
    }
    public static class RECORD_STATE extends WatchEventFieldInt implements  IUnifiedEvent{
        @Keep
        public RECORD_STATE(int oldValue, int newValue) {
            super("recordState", oldValue, newValue);
        }
    }
    /**
     * Named IS_START_LIVE, and its property string is isStartLive, which matches the findField
     * name used by setStartLive.
     */
    public static class IS_START_LIVE extends WatchEventFieldBoolean implements  IUnifiedEvent{
        @Keep
        public IS_START_LIVE(boolean oldValue, boolean newValue) {
            super("isStartLive", oldValue, newValue);
        }
    }
    public static class CONFERENCE_LIVE_QR_INFO extends WatchEventFieldString implements  IUnifiedEvent{
        @Keep
        public CONFERENCE_LIVE_QR_INFO(String oldValue, String newValue) {
            super("requireLiveQRInfoFromUid", oldValue, newValue);
        }
    }
    /**
     * Last of the field-change events. Each event class above carries a property name with old and
     * new values and has an entry in eventClassByField, except the MEMBERS_SET types.
     */
    public static  class VIDEO_SOURCE extends WatchEventFieldString implements  IUnifiedEvent{
        @Keep
        public VIDEO_SOURCE(String oldValue, String newValue) {
            super("videoSource", oldValue, newValue);
        }
    }
    /**
     * Carries no value. The string passed to super is the class's own name rather than a property
     * name, and the class has no entry in eventClassByField.
     */
    public static class APPLIED_FLOOR_MEMBERS extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public APPLIED_FLOOR_MEMBERS() {
            super("APPLIED_FLOOR_MEMBERS");
        }
    }
    public static class APPLIED_FLOOR_LIST_FOR_EDU extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public APPLIED_FLOOR_LIST_FOR_EDU() {
            super("APPLIED_FLOOR_LIST_FOR_EDU");
        }
    }
    public static class SPEAKING_LIST extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public SPEAKING_LIST() {
            super("SPEAKING_LIST");
        }
    }
    /**
     * CONFERENCE_CONNECTED and CONFERENCE_DISCONNECTED are separate classes with separate
     * handlers, rather than one field event with a boolean.
     */
    public static class CONFERENCE_CONNECTED extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public CONFERENCE_CONNECTED() {
            super("CONFERENCE_CONNECTED");
        }
    }
    public static class CONFERENCE_DISCONNECTED extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public CONFERENCE_DISCONNECTED() {
            super("CONFERENCE_DISCONNECTED");
        }
    }
    public static class PPT_SHARING_CHANGED extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public PPT_SHARING_CHANGED() {
            super("PPT_SHARING_CHANGED");
        }
    }
    public static class TAKE_ATTENDANCE_CHANGED extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public TAKE_ATTENDANCE_CHANGED() {
            super("TAKE_ATTENDANCE_CHANGED");
        }
    }
    /**
     * The UP and DOWN variants are distinct payload-less events routed to different handlers.
     */
    public static class RELOAD_STREAM_BY_QOS_UP extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public RELOAD_STREAM_BY_QOS_UP() {
            super("RELOAD_STREAM_BY_QOS_UP");
        }
    }
    public static class RELOAD_STREAM_BY_QOS_DOWN extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public RELOAD_STREAM_BY_QOS_DOWN() {
            super("RELOAD_STREAM_BY_QOS_DOWN");
        }
    }
    public static class CHAIRMAN_CAPTURED extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public CHAIRMAN_CAPTURED() {
            super("CHAIRMAN_CAPTURED");
        }
    }
    public static class CONFERENCE_LIVE_STATE_QR_PUSH extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public CONFERENCE_LIVE_STATE_QR_PUSH() {
            super("CONFERENCE_LIVE_STATE_QR_PUSH");
        }
    }
    public static class CONFERENCE_ALLOW_LOCAL_CONTROL extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public CONFERENCE_ALLOW_LOCAL_CONTROL() {
            super("CONFERENCE_ALLOW_LOCAL_CONTROL");
        }
    }
    public static class CONTROLLED_LAYOUT_CHANGED extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public CONTROLLED_LAYOUT_CHANGED() {
            super("CONTROLLED_LAYOUT_CHANGED");
        }
    }
    public static class STRICTSYNC_STATE_CHANGED extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public STRICTSYNC_STATE_CHANGED() {
            super("STRICTSYNC_STATE_CHANGED");
        }
    }
    public static class CHILD_NODE_RELOAD_STREAM extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public CHILD_NODE_RELOAD_STREAM() {
            super("CHILD_NODE_RELOAD_STREAM");
        }
    }
    public static class RESERVATION_MEETING_TIME_OUT extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public RESERVATION_MEETING_TIME_OUT() {
            super("RESERVATION_MEETING_TIME_OUT");
        }
    }
    /**
     * A signal without counts. A handler that needs the numbers reads them from the conference,
     * whose count properties have their own field events.
     */
    public static class MEMBER_COUNT_CHANGED extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public MEMBER_COUNT_CHANGED() {
            super("MEMBER_COUNT_CHANGED");
        }
    }

    /**
     * The three RECEIVE_EXAM_* events carry no payload and are dispatched to their own handlers.
     */
    public static class RECEIVE_EXAM_MASTER_EXTEND extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public RECEIVE_EXAM_MASTER_EXTEND() {
            super("RECEIVE_EXAM_MASTER_EXTEND");
        }
    }
    public static class RECEIVE_EXAM_DEVICE_NOTIFY extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public RECEIVE_EXAM_DEVICE_NOTIFY() {
            super("RECEIVE_EXAM_DEVICE_NOTIFY");
        }
    }
    public static class RECEIVE_EXAM_MASTER_BROADCAST extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public RECEIVE_EXAM_MASTER_BROADCAST() {
            super("RECEIVE_EXAM_MASTER_BROADCAST");
        }
    }
    /**
     * Last event class routed by ConfWatcher.onEvent. A new event class placed after it also needs
     * the handler, branch and empty override described there.
     */
    public static class CONFERENCE_LIVE_STATE_WEB extends WatchEvent implements  IUnifiedEvent{
        @Keep
        public CONFERENCE_LIVE_STATE_WEB() {
            super("CONFERENCE_LIVE_STATE_WEB");
        }
    }
    //endregion

    //region 事件class信息的 map表
    static HashMap<String, Class<? extends WatchEventField>> eventClassByField = new HashMap<>();
    static {
        // Filled once when the class initialises. Each key is the property name a field event
        // passes to its constructor, and there is one entry for each of the 23 findField handles
        // in WatchableConf. Because this is a HashMap, a repeated key would silently replace the
        // earlier class.
        eventClassByField.put("rostrumUid", MHWatch4Conf.ROSTRUM_CHANGED.class);
        eventClassByField.put("confNodeUid", MHWatch4Conf.CONF_NODE_UID.class);
        eventClassByField.put("session", MHWatch4Conf.SESSION.class);
        eventClassByField.put("globalMssVersion", MHWatch4Conf.GLOBAL_MSS_VERSION.class);
        eventClassByField.put("videoSource", MHWatch4Conf.VIDEO_SOURCE.class);
        eventClassByField.put("chairmanId", MHWatch4Conf.CHAIRMAN_ID.class);
        eventClassByField.put("pptShowerId", MHWatch4Conf.PPT_SHOWER_ID.class);
        eventClassByField.put("takeAttendanceId", MHWatch4Conf.TAKE_ATTENDANCE_ID.class);
        eventClassByField.put("recordState", MHWatch4Conf.RECORD_STATE.class);
        eventClassByField.put("controlMode", MHWatch4Conf.CONTROL_MODE.class);
        // The unqualified names here refer to the same nested classes as the
        // MHWatch4Conf-qualified ones.
        eventClassByField.put("layoutControllerUid", LAYOUT_CONTROLLER_UID.class);
        eventClassByField.put("layoutControlPollType", LAYOUT_CONTROL_POLL_TYPE.class);
        eventClassByField.put("myselfLabel", CONF_MYSELF_LABEL_CHANGED.class);
        eventClassByField.put("isStartLive", MHWatch4Conf.IS_START_LIVE.class);
        eventClassByField.put("memberCountOfInConf", MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF.class);
        eventClassByField.put("layoutControlType", MHWatch4Conf.LAYOUT_CONTROL_TYPE.class);
        eventClassByField.put("layoutControlShowSmallsInPip", LAYOUT_CONTROL_SHOW_SMALLS_IN_PIP.class);
        eventClassByField.put("memberCountOfTotal", MEMBER_COUNT_OF_TOTAL.class);
        // confChildrenList is listed even though WatchableConf has no setter that publishes
        // CONF_CHILDREN_CHANGE.
        eventClassByField.put("confChildrenList", CONF_CHILDREN_CHANGE.class);
        eventClassByField.put("timeoutWarning", MHWatch4Conf.TIMEOUT_WARNING.class);
        eventClassByField.put("requireLiveQRInfoFromUid", MHWatch4Conf.CONFERENCE_LIVE_QR_INFO.class);
        // Maps the property confMyselfCharacter to SAVING_BW_CHARACTER, the class whose
        // constructor passes that same name.
        eventClassByField.put("confMyselfCharacter", MHWatch4Conf.SAVING_BW_CHARACTER.class);
        eventClassByField.put("status", MHWatch4Conf.STATUS.class);
    }
    //endregion
}
