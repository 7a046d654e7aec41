/*
 * Publishes change events for the size of a video QoS object and routes them to typed watchers.
 * Helper.setSize reads the current value through getSize. Only if the new value differs does it
 * write the size field by reflection and publish a RESOLUTION event with both values through the
 * object's watch info. QosVideoWatcher receives each event as a generic WatchEvent and offers it
 * to onAnyEvent first, then casts RESOLUTION events to its typed overload. The Helper add methods
 * register watchers on that same watch info, either with an explicit thread mode and time or with
 * defaults.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventField;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MHWatch4QosVideo {

        
         /**
          * Event for a change of the size field, carrying the value before and after; the name
          * passed up is "size", the same key that eventFieldTypes maps to this class.
          */
         public static class RESOLUTION extends WatchEventField<IMHQosStatusVideo.SizeEnum> implements IUnifiedEvent{
            @Keep
            public RESOLUTION(IMHQosStatusVideo.SizeEnum oldValue, IMHQosStatusVideo.SizeEnum newValue)
            {
                super("size",oldValue,newValue);
            }

        }




        static class Helper {
        
        
            /**
             * Registers a plain watcher, handing the thread mode and millisecond value through to
             * watch unchanged; addWatcher below uses watchWithDefaults instead.
             */
            static void addWatcherTimed(MHQosVideo base, QosVideoWatcher simpleWatcher, MHThreadModeEnum threadMode, long millis){
                base.getWatchInfo().watch(simpleWatcher,threadMode,millis);
            }
        
            static void addWatcher(MHQosVideo base, QosVideoWatcher simpleWatcher){
                base.getWatchInfo().watchWithDefaults(simpleWatcher);
            }
        
            /**
             * The same pair of registrations for composite watchers, which go into the same watch
             * info as plain ones.
             */
            static void addCombinedWatcherTimed(MHQosVideo base, QosVideoWatcherCombined simpleWatcher, MHThreadModeEnum threadMode, long millis){
                base.getWatchInfo().watch(simpleWatcher,threadMode,millis);
            }
        
            static void addCombinedWatcher(MHQosVideo base, QosVideoWatcherCombined simpleWatcher){
                base.getWatchInfo().watchWithDefaults(simpleWatcher);
            }
        

        
            private final Field sizeField = NotifiableHelper.findField(this,"size");
        

            
        
            /**
             * Change-only setter: setting the same value twice publishes one event, not two. Going
             * from size A to size B writes B first and then publishes RESOLUTION(A, B), so the
             * object already holds B when the event goes out.
             */
            public static void setSize( final MHQosVideo base , IMHQosStatusVideo.SizeEnum value){
        
        
                IMHQosStatusVideo.SizeEnum previousValue = base.getSize();
        
                if(!ObjectUtil.objectsEqual(previousValue,value)){
                    NotifiableHelper.setFieldValue(NotifiableHelper.findField(base , "size"), base , value);
                    final RESOLUTION event = new RESOLUTION(previousValue,value);
                    base.getWatchInfo().publish(event
        
                    );
                }
            }
            


        }



        /**
         * Maps each watched field name to its event class; the static block below fills it with
         * one entry, "size" to RESOLUTION.
         */
        static HashMap<String,Class<? extends WatchEventField>> eventFieldTypes = new HashMap<>();
        static {
        
        
            eventFieldTypes.put("size",RESOLUTION.class);
        
        }

        


        /**
         * Marker interface with no methods, implemented by RESOLUTION.
         */
        interface IUnifiedEvent{};

        
        
        /**
         * No-op watcher, so a subclass can override only the callbacks it needs instead of
         * implementing the abstract one.
         */
        public static class SimpleQosVideoWatcher extends QosVideoWatcher {
        
        
            @Override
            public void onEvent( @NonNull IMHQosStatusVideo source, @NonNull RESOLUTION event) {
        
            }

        }

        public static abstract class QosVideoWatcher extends MHSimpleWatcher<IMHQosStatusVideo>{
        
            /**
             * Hook that sees every event before typed dispatch; returning true stops the event
             * there, and the default false lets it continue.
             */
            public boolean onAnyEvent(@NonNull IMHQosStatusVideo source, @NonNull WatchEvent event){
        
        
            return false;
        
            }

            /**
             * Final so subclasses keep this order: onAnyEvent first, then the typed overload for
             * RESOLUTION; any other event type is dropped without a callback.
             */
            @Override
            final public void onEvent(@NonNull IMHQosStatusVideo source, @NonNull WatchEvent event){
                if(onAnyEvent(source,event)){
                    return;
                }
        
                if(event instanceof RESOLUTION){
                    onEvent(source , (RESOLUTION)event);
                }
            }
        
            public abstract void onEvent( @NonNull IMHQosStatusVideo source, @NonNull RESOLUTION event);
        
        }
        
        /**
         * Composite watcher base for the same source type, with no members of its own.
         */
        public static abstract class QosVideoWatcherCombined extends MHWatcherComposited<IMHQosStatusVideo>{
        
        
        }



        /**
         * Registration contract for video QoS watchers: each watcher kind has one variant taking a
         * thread mode and a timeBeTracked value and one without.
         */
        public interface IMHQosStatusVideoWatchable extends IMHWatchable {
        
            void addQosVideoWatcher(QosVideoWatcher observer, MHThreadModeEnum mode, long timeBeTracked);
        
            void addQosVideoWatcher(QosVideoWatcher observer);
        
            void addQosVideoWatcher(QosVideoWatcherCombined observer, MHThreadModeEnum mode, long timeBeTracked);
        
            void addQosVideoWatcher(QosVideoWatcherCombined observer);
        


        }




}
