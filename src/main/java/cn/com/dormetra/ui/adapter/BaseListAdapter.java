/*
 * Subclasses may call notifyDataSetChanged from any thread; the override hands the actual
 * notification to ThreadUtil for the main thread.
 */
package cn.com.dormetra.ui.adapter;

import android.widget.BaseAdapter;

import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * Base of the app's list adapters. Their data changes in SDK callbacks, so the change notification
 * is moved to the main thread, where the list reads the data.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    @Override
    public void notifyDataSetChanged() {
        ThreadUtil.runOnMainThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Qualified super: inside the Runnable, a bare super would mean the Runnable's
                // own.
                BaseListAdapter.super.notifyDataSetChanged();
            }
        });
    }
}
