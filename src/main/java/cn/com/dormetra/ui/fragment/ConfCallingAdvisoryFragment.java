/*
 * Shows the conference-calling advisory layout and binds its views with ButterKnife; it wires no
 * listeners, and onCreateView only defers to BaseFragment.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;

public class ConfCallingAdvisoryFragment extends BaseFragment {
    /**
     * Marker class with no fields or methods; its instances carry no data.
     */
    public static class MessageEventEndGif {}

    long startTimeMillis = SystemClock.elapsedRealtime();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conf_calling_advisory;
    }

    @Override
    public void initViews(View view) {
        // Binding runs in initViews, after BaseFragment has inflated the layout.
        ButterKnife.bind(this, view);
    }

    @Override
    public void setupListeners(Activity activity, View view) {
    }
}
