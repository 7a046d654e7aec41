package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;

/**
 * Watch support for chat contents. A content has no common notifiable fields; each content type
 * publishes its own events, and a chat log that holds the content is a dependent of it.
 */
public class MHWatch4ChatContent {

    public interface ChatContentWatchable extends IMHWatchable {
    }

    /**
     * Base of ChatContent: gives the content its watch info.
     */
    public static abstract class WatchableChatContent extends MHWatchableObject implements ChatContentWatchable {
    }

    /**
     * Told once per batch of events of one content.
     */
    public static abstract class ChatContentWatcherCombined extends MHWatcherComposited<ChatContent> {
        @Override
        public final void onChanged(@NonNull ChatContent content, MHChangedInfo changedInfo) {
            onContentChanged(content, changedInfo);
        }

        public abstract void onContentChanged(@NonNull ChatContent content, MHChangedInfo changedInfo);
    }
}
