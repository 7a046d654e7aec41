/*
 * Publishes change events for a video stream's status and lets one object collect watchers for the
 * stream, for its QoS status and for its QoS video events. WatchableVideoStream implements the
 * combined watchable interface. Its twelve add methods all register into the single watch info
 * inherited from MHWatchableObject, either with an explicit thread mode and time or with defaults.
 * setStatus reads the current status by reflection, and only when it differs does it write the new
 * one and publish a STATUS event carrying both values. VideoStreamWatcher offers each incoming
 * event to onAnyEvent, then hands STATUS events to its typed overload.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4VideoStream {

        
         public static class STATUS extends WatchEventField<IMHVideoStream.Status> implements IUnifiedEvent{
            @Keep
            public STATUS(IMHVideoStream.Status oldValue, IMHVideoStream.Status newValue)
            {
                super("status",oldValue,newValue);
            }

        }




    /**
     * Watchable stream holding a status field; the watcher kinds from all three watchable
     * interfaces end up in one registry, so QoS watchers and stream watchers share it.
     */
    static class WatchableVideoStream extends MHWatchableObject implements IMHVideoStreamWatchable {
        
        
        /**
         * Passes the thread mode and millis through to watch; the overloads without them call
         * watchWithDefaults instead.
         */
        @Override
        public void addVideoStreamWatcher(VideoStreamWatcher simpleWatcher, MHThreadModeEnum threadMode, long millis){
            getWatchInfo().watch(simpleWatcher,threadMode,millis);
        }
        
        @Override
        public void addVideoStreamWatcher(VideoStreamWatcher simpleWatcher){
            getWatchInfo().watchWithDefaults(simpleWatcher);
        }
        
        @Override
        public void addVideoStreamWatcher(VideoStreamWatcherCombined simpleWatcher, MHThreadModeEnum threadMode, long millis){
            getWatchInfo().watch(simpleWatcher,threadMode,millis);
        }
        
        @Override
        public void addVideoStreamWatcher(VideoStreamWatcherCombined simpleWatcher){
            getWatchInfo().watchWithDefaults(simpleWatcher);
        }
        

        
        /**
         * QoS status watchers are registered in the same registry as the stream watchers rather
         * than on a separate object.
         */
        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher simpleWatcher, MHThreadModeEnum threadMode, long millis){
            getWatchInfo().watch(simpleWatcher,threadMode,millis);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcher simpleWatcher){
            getWatchInfo().watchWithDefaults(simpleWatcher);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined simpleWatcher, MHThreadModeEnum threadMode, long millis){
            getWatchInfo().watch(simpleWatcher,threadMode,millis);
        }

        @Override
        public void addQosStatusWatcher(MHWatch4QosStatus.QosStatusWatcherCombined simpleWatcher){
            getWatchInfo().watchWithDefaults(simpleWatcher);
        }
        
        
        /**
         * QoS video watchers likewise go into this object's shared registry.
         */
        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher simpleWatcher, MHThreadModeEnum threadMode, long millis){
            getWatchInfo().watch(simpleWatcher,threadMode,millis);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcher simpleWatcher){
            getWatchInfo().watchWithDefaults(simpleWatcher);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined simpleWatcher, MHThreadModeEnum threadMode, long millis){
            getWatchInfo().watch(simpleWatcher,threadMode,millis);
        }

        @Override
        public void addQosVideoWatcher(MHWatch4QosVideo.QosVideoWatcherCombined simpleWatcher){
            getWatchInfo().watchWithDefaults(simpleWatcher);
        }
        

        
            /**
             * Resolved once per instance and shared by getStatus and setStatus, so the lookup is
             * not repeated on every read or write.
             */
            private final Field statusField = NotifiableHelper.findField(this,"status");
        

            
            
            /**
             * Reads the field by reflection and casts the result to Status.
             */
            public IMHVideoStream.Status getStatus() {
                return (IMHVideoStream.Status) NotifiableHelper.getFieldValue(statusField, this);
            }



        
            /**
             * Change-only setter: a repeated value publishes nothing. Moving from status A to
             * status B writes B first, then publishes STATUS(A, B), so a watcher that reads
             * getStatus while handling it already sees B.
             */
            public void setStatus(IMHVideoStream.Status value){
        
                IMHVideoStream.Status previousValue = getStatus();
        
                if(!ObjectUtil.objectsEqual(previousValue , value)){
                    NotifiableHelper.setFieldValue(statusField , this , value);
                    final STATUS event = new STATUS(previousValue,value);
                    getWatchInfo().publish(event
        
                    );
                }
            }
            


    }



        /**
         * Maps watched field names to event classes; the static block below fills it once, with
         * "status" to STATUS.
         */
        static HashMap<String,Class<? extends WatchEventField>> eventFieldTypes = new HashMap<>();
        static {
        
        
            eventFieldTypes.put("status",STATUS.class);
        
        }

        


        /**
         * Marker interface with no methods, implemented by STATUS.
         */
        interface IUnifiedEvent{};

        
        
        /**
         * No-op watcher for callers who override only what they need.
         */
        public static class SimpleVideoStreamWatcher extends VideoStreamWatcher {
        
        
            @Override
            public void onEvent( @NonNull IMHVideoStream source, @NonNull STATUS event) {
        
            }

        }

        public static abstract class VideoStreamWatcher extends MHSimpleWatcher<IMHVideoStream>{
        
            /**
             * Sees every event first; return true to consume it and skip the typed dispatch.
             */
            public boolean onAnyEvent(@NonNull IMHVideoStream source, @NonNull WatchEvent event){
        
        
            return false;
        
            }

            /**
             * Final to fix the dispatch order; events other than STATUS are ignored unless
             * onAnyEvent handles them.
             */
            @Override
            final public void onEvent(@NonNull IMHVideoStream source, @NonNull WatchEvent event){
                if(onAnyEvent(source,event)){
                    return;
                }
        
                if(event instanceof STATUS){
                    onEvent(source , (STATUS)event);
                }
            }
        
            public abstract void onEvent( @NonNull IMHVideoStream source, @NonNull STATUS event);
        
        }
        
        /**
         * Composite watcher base for stream sources, with no members of its own.
         */
        public static abstract class VideoStreamWatcherCombined extends MHWatcherComposited<IMHVideoStream>{
        
        
        }



        /**
         * Extends both QoS watchable interfaces, so any implementation must also accept QoS status
         * and QoS video watchers.
         */
        public interface IMHVideoStreamWatchable extends MHWatch4QosStatus.IMHQosStatusWatchable,MHWatch4QosVideo.IMHQosStatusVideoWatchable,IMHWatchable {
        
            void addVideoStreamWatcher(VideoStreamWatcher observer, MHThreadModeEnum mode, long timeBeTracked);
        
            void addVideoStreamWatcher(VideoStreamWatcher observer);
        
            void addVideoStreamWatcher(VideoStreamWatcherCombined observer, MHThreadModeEnum mode, long timeBeTracked);
        
            void addVideoStreamWatcher(VideoStreamWatcherCombined observer);
        


        }




}
