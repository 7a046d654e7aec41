/*
 * Base for screens built on the support AppCompatActivity. onCreate creates a ProgressHandler,
 * inflates the layout id a subclass returns from getResID, sets up the support action bar's up
 * arrow, calls the initLayout and setListener hooks, and registers a receiver for the login-status
 * broadcast. onDestroy releases the handler and receiver and marks the activity destroyed, so
 * later fragment adds are ignored. A home press pops the framework fragment back stack before
 * navigating to the parent activity, and a login-status broadcast that finds the user logged out
 * finishes the screen.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.MxLog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public abstract class AppCompatBaseActivity extends AppCompatActivity implements ProgressHandler.IExtraHandler {

    /**
     * Created in setupStatusBar, which runs from the default initLayout; stays null if a subclass
     * overrides initLayout without calling super.
     */
    SystemBarTintManager tintManager;
    /**
     * Name of the top back-stack entry, or null when the stack is empty; kept current by the
     * listener added in initLayout.
     */
    String currentBackStackName;
    /**
     * Created at the start of onCreate, before initLayout, so subclasses can use it during layout
     * setup; released in onDestroy.
     */
    ProgressHandler progressHandler = null;
    /**
     * Set only after super.onDestroy returns; addFragment checks it and skips transactions on a
     * destroyed activity.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHandler = new ProgressHandler(this, this);

        // A getResID of 0 skips setContentView and leaves the subclass to set its own content.
        int resId = getResID();
        if (resId != 0) {
            setContentView(resId);
        }

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // initLayout runs after setContentView so overrides can bind views, and before the
        // receiver is registered.
        initLayout();
        setListener(this);


        // Registered here and unregistered in onDestroy; the two must stay paired, because
        // unregistering a receiver that is not registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.homedoorbroadcast.logStatusChanged");
        registerReceiver(logStatusReceiver, filter);

    }

    public ProgressHandler getProgressHandler() {
        return progressHandler;
    }

    /**
     * Empty hooks for ProgressHandler; subclasses override them to act before and after a message
     * is handled.
     */
    @Override
    public void preHandle(Message msg) {
    }

    @Override
    public void postHandle(Message msg) {
    }

    /**
     * Adds the fragment to container resID with commitAllowingStateLoss, so it also works after
     * onSaveInstanceState, but then the change may not be restored. The tag only names the
     * back-stack entry and is not passed to add(); when it is null, a class Foo gives the tag Foo.
     */
    public void addFragment(int resID, Fragment fragment, boolean toBackStack, String tag) {
        MxLog.info2(resID, fragment, toBackStack, tag);
        if (fragment == null || destroyed) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction addTransition = fm.beginTransaction();
        addTransition.add(resID, fragment);
        if (tag == null) {
            tag = fragment.getClass().getSimpleName();
        }
        if (toBackStack) {
            addTransition.addToBackStack(tag);
        }
        addTransition.commitAllowingStateLoss();
    }

    /**
     * Null is ignored; unlike addFragment, this does not check destroyed.
     */
    public void removeFragment(Fragment fragment) {
        MxLog.info2(fragment);
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }




    @Override
    protected void onDestroy() {
        // The handler and receiver are released before super.onDestroy.
        progressHandler.release();
        unregisterReceiver(logStatusReceiver);

        super.onDestroy();
        destroyed = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking runs only in the public server environment; onPause uses the
        // same test so the calls stay paired.
        if(MHServerHosts.isPublicEnv()){
            MobclickAgent.onResume(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(MHServerHosts.isPublicEnv()){
            MobclickAgent.onPause(this);
        }

        // The soft keyboard is hidden every time the screen leaves the foreground.
        WidgetUtil.hideSoftInput(this);

    }

    /**
     * Turns on translucent status on API 19 and above, then tints both the status bar and the
     * navigation bar with statusbar_bg.
     */
    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);

        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);

        tintManager.setStatusBarTintResource(R.color.statusbar_bg);
        tintManager.setNavigationBarTintResource(R.color.statusbar_bg);
    }

    /**
     * Default layout hook; overrides should call super to keep the status-bar tint and back-stack
     * tracking. Each call adds another listener to the fragment manager.
     */
    public void initLayout() {
        setupStatusBar();

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getFragmentManager();

                // With entries present, the top entry's name is used: after back-stack adds tagged
                // A then B, currentBackStackName is B, and after popping both it is null.
                if (fm.getBackStackEntryCount() == 0) {
                    currentBackStackName = null;
                } else {
                    FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                    currentBackStackName = bse.getName();
                }
                onBackStackNameChanged(currentBackStackName);
            }
        });
    }

    /**
     * Empty hook called on every back-stack change with the new top name, or null.
     */
    void onBackStackNameChanged(String curBackStackName) {

    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS and writes the attributes back only when the flags
     * changed; turning on a flag that is already set makes no window call.
     */
    @TargetApi(19)
    void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        int oldParams = winParams.flags;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        if (winParams.flags != oldParams) {
            win.setAttributes(winParams);
        }
    }

    public void setListener(Activity activity) {
    }

    public abstract int getResID();

    /**
     * Returns true for every item, so every menu item is reported as handled. Home first pops the
     * framework fragment back stack and navigates to the parent activity only when that stack is
     * empty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    navigateUp();
                }

        }

        return true;
    }

    /**
     * With no declared parent the activity finishes. If the parent belongs to another task, a new
     * task is built from the parent chain; otherwise the existing parent is brought forward with
     * CLEAR_TOP, dropping the activities above it.
     */
    @SuppressLint("NewApi")
    private void navigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
            finish();
        } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    BroadcastReceiver logStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only when the broadcast arrives and the login service reports logged out; a
            // broadcast while still logged in is ignored.
            if (intent.getAction().equals("cn.com.homedoorbroadcast.logStatusChanged")
                    && MHCore.getInstance().getLoginService().isLoggedOut()) {
                finishOnLogStatusChanged();
            }
        }
    };

    /**
     * Only finishes here; BaseActivity's version also logs out first.
     */
    protected void finishOnLogStatusChanged() {
        finish();
    }

    /**
     * Landscape switches to portrait; any other requested orientation, including unspecified,
     * switches to landscape.
     */
    public void changeOrientation() {
        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void showToast(String message) {
        WidgetUtil.showToast(message);
    }

    public void showToast(int strResId) {
        WidgetUtil.showToastById(strResId);
    }
}
