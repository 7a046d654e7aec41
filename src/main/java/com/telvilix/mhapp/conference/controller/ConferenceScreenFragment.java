/*
 * Base for fragments on the conference screen: it tracks whether the fragment is shown and reacts
 * to full-screen events from EventBus. It registers with the default EventBus in onCreate and
 * unregisters in onDestroy, so onMessageEvent arrives on the main thread only between those two
 * calls. onHiddenChanged turns fragment hide and show into hide() and show(), which set the shown
 * flag. hideView sets the root view to GONE, and the delayed runnable in onMessageEvent makes it
 * VISIBLE again.
 */
package com.telvilix.mhapp.conference.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.fragment.BaseFragment;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ConferenceScreenFragment extends BaseFragment
{
    /**
     * Set from getBaseActivity in onCreate and may stay null.
     */
    @Nullable
    BaseActivity activity;
    boolean shown = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        MxLog.trace();
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        activity = getBaseActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Reacts only while the fragment is added and not detached, so the shown flag is not
        // changed for a fragment outside its activity.
        if (isAdded() && !isDetached())
        {
            if (hidden)
                hide();
            else
                show();
        }
    }

    /**
     * Makes the view visible and marks the fragment shown.
     */
    void show()
    {
        MxLog.trace(getClass().getSimpleName());
        if (getView() != null){
            getView().setVisibility(View.VISIBLE);
        }
        shown = true;
    }

    /**
     * Unlike show, this only clears the flag and leaves the view's visibility alone; hideView is
     * the call that hides the view.
     */
    void hide() {
        MxLog.trace(getClass().getSimpleName());
        shown = false;
    }

    public boolean isShown() {
        // The flag changes only through show and hide, so isVisible is also checked to confirm the
        // fragment is actually visible now.
        return shown && isVisible();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MxLog.trace(getClass().getSimpleName());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void hideView(){
        if (getView() != null){
            getView().setVisibility(View.GONE);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.MessageEventFullScreenInfo fullInfo){
        // The fragment that went full screen is shown at once, the others after a short delay
        long delay = (fullInfo.screenFragment == this) ? 0 : 1000;
        // Every registered screen fragment gets each event, and the match is by object identity.
        // The runnable checks getView again because the view may be gone by the time it runs.
        ThreadUtil.runOnMainThreadDelayed(delay, new Runnable() {
            @Override
            public void run()
            {
                if (getView() != null){
                    getView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public boolean canShowScreen(){
        return true;
    }
}
