/*
 * Base screen for fragment-hosting activities. onCreate shows an up arrow in the action bar,
 * inflates the layout from getResID, then calls the initLayout and setListener hooks in that
 * order, and registers a receiver for login-status broadcasts. initLayout tints the system bars
 * and reports the top back-stack entry's name to onFragmentTitleChanged on each back-stack change.
 * Up navigation pops a fragment first and leaves the activity only when the back stack is empty.
 * The activity finishes itself by default when a broadcast arrives while the login service reports
 * a logged-out state.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		ProgressHandler.IExtraHandler {
	/**
	 * Receives this activity in both roles, so preHandle and postHandle below are its extra hooks;
	 * it is released in onDestroy.
	 */
	ProgressHandler progressHandler = new ProgressHandler(this, this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActionBar returns null when the theme has no action bar, hence the check.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// The layout must be set before initLayout so that subclass findViewById calls find views,
		// and setListener runs after initLayout so those views already exist.
		setContentView(getResID());
		initLayout();
		setListener(this);

		// 注册事件
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.homedoorbroadcast.logStatusChanged");
		// Paired with unregisterReceiver in onDestroy; each created instance registers exactly
		// once.
		registerReceiver(logStatusReceiver, filter);
	}

	/**
	 * Layout resource id passed to setContentView in onCreate.
	 */
	public abstract int getResID();

	@Override
	protected void onDestroy() {
		// The handler is released before the receiver is unregistered and the superclass tears
		// down.
		progressHandler.release();
		unregisterReceiver(logStatusReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause are reported only in the public environment, and the same
		// check guards both so the calls stay paired.
		if (MHServerHosts.isPublicEnv()) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (MHServerHosts.isPublicEnv()) {
			MobclickAgent.onPause(this);
		}
		WidgetUtil.hideSoftInput(this);
	}

	public void initLayout() {
		// FLAG_TRANSLUCENT_STATUS exists from API 19; the tint manager then paints the
		// statusbar_bg color behind both system bars.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager setBarTintColor = new SystemBarTintManager(this);
		setBarTintColor.setStatusBarTintEnabled(true);
		setBarTintColor.setNavigationBarTintEnabled(true);
		setBarTintColor.setStatusBarTintResource(R.color.statusbar_bg);
		setBarTintColor.setNavigationBarTintResource(R.color.statusbar_bg);
		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						FragmentManager fm = getSupportFragmentManager();
						// With three entries the name at index 2 is used; an empty stack reports
						// null.
						if (fm.getBackStackEntryCount() == 0) {
							currentBackStackName = null;
						} else {
							currentBackStackName = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
						}
						onFragmentTitleChanged(currentBackStackName);
					}
				});
	}

	String currentBackStackName;

	/**
	 * No-op by default; receives the top back-stack name or null.
	 */
	void onFragmentTitleChanged(String newFragmentTitle) {

	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit, leaving other window flags
			// unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * No-op hook called once from onCreate after initLayout.
	 */
	public void setListener(Activity context) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home pops one fragment while any remain, so the activity is left only from its root
			// fragment.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				navigateUp();
			}
			break;
		}
		// Returns true for every item, not only home.
		return true;
	}

	@SuppressLint("NewApi")
	private void navigateUp() {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		// No declared parent means the activity simply finishes; a parent in another task gets a
		// rebuilt stack; otherwise CLEAR_TOP reuses an existing parent instance.
		if (upIntent == null) {
			finish();
		} else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent)
					.startActivities();
		} else {
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

	BroadcastReceiver logStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"cn.com.homedoorbroadcast.logStatusChanged") == true) {
				// Broadcasts received while still logged in are ignored.
				if (MHCore.getInstance().getLoginService().isLoggedOut()) {
					onLogStatusChanged();
				}
			}
		}
	};

	/**
	 * Default reaction to logout; subclasses may override to keep the screen open.
	 */
	protected void onLogStatusChanged() {
		finish();
	}

	/**
	 * Both hooks are empty by default.
	 */
	@Override
	public void preHandle(Message msg) {

	}

	@Override
	public void postHandle(Message msg) {

	}

	public ProgressHandler getHandler() {
		return progressHandler;
	}
}
