/*
 * Base for the app's fragments: onCreateView inflates the layout from getLayoutId, then calls
 * initViews and then setupListeners, so subclasses find their views before wiring listeners to
 * them. Lifecycle callbacks log the instance through MxLog. Helpers reach the host activity for
 * progress, toasts and UI-thread work, and fall back to app-wide utilities when the host is
 * missing or is not a BaseActivity. Transaction helpers commit with state loss allowed.
 */
package cn.com.dormetra.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

public abstract class BaseFragment extends Fragment {

    /**
     * Key hook for subclasses; the default returns false, reporting the key as not handled.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxLog.info2(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MxLog.info2(this);
        View view = createContentView(inflater, container);
        initViews(view);
        setupListeners(getActivity(), view);
        // A clickable root consumes touches, so taps on empty space do not fall through to a
        // fragment stacked beneath it in the same container.
        view.setClickable(true);
        return view;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself; a layout id of zero or less yields no view.
        return getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MxLog.info2(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MxLog.info2(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MxLog.info2(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        MxLog.info2(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MxLog.info2(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    protected void goBack() {
        getActivity().getFragmentManager().popBackStack();
    }

    /** The hosting activity if it is a BaseActivity, otherwise null. */
    protected BaseActivity getBaseActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    protected ProgressHandler getProgressHandler2() {
        BaseActivity activity = getBaseActivity();
        return activity != null ? activity.getProgressHandler() : null;
    }

    protected void showToast2(String message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showToast(message);
        }
        else {
            WidgetUtil.showToast(message);
        }
    }

    /***
     * 通过activity （如果存在） 触发
     */
    protected void runOnUi(Runnable runnable) {
        // When the fragment is detached getActivity is null, so the runnable goes to the main
        // thread through ThreadUtil instead.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
        else {
            ThreadUtil.runOnMainThread(runnable);
        }
    }

    public abstract void setupListeners(Activity activity, View view);

    public abstract void initViews(View view);

    public abstract int getLayoutId();


    public void addFragment2(int containerId, Fragment fragment, boolean backStack, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(containerId, fragment);
        // The tag defaults to the class's simple name and is used only as the back-stack entry
        // name; the fragment itself is added without a tag.
        if (tag == null) {
            tag = fragment.getClass().getSimpleName();
        }
        if (backStack) {
            ft.addToBackStack(tag);
        }
        // Commits even after the activity has saved its state, which avoids an exception but means
        // the change can be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    protected void replaceFragment(int containerId, Fragment fragment, String tag) {
        if (tag == null) {
            tag = fragment.getClass().getSimpleName();
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(containerId, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    public FragmentManager getFragmentManagerCompat() {
        // getChildFragmentManager exists on platform fragments from API 17; older devices get the
        // manager this fragment belongs to.
        if (Build.VERSION.SDK_INT >= 17) {
            return childFragmentManager();
        }
        else {
            return getFragmentManager();
        }
    }

    @TargetApi(17)
    private FragmentManager childFragmentManager() {
        return getChildFragmentManager();
    }
}
