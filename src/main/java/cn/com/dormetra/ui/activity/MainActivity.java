/*
 * Builds the main tabs as fragments in a view pager and keeps the pager and the radio tab group in
 * step through two listeners. The listeners map between page positions and tab ids. The set of
 * tabs depends on the app variant, so positions are not fixed, and tabIds is the only map from a
 * radio id to a page. The screen also shows the session service's unread count on the session tab
 * and a new-version dot on the me tab. A watcher and a broadcast receiver keep both current; they
 * are registered in setListener and removed in onDestroy.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.UpgradeCheck;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.ui.adapter.NavigationAdapter;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.ui.fragment.JusticeFragment;
import cn.com.dormetra.ui.fragment.JusticeWebFragment;
import cn.com.dormetra.ui.fragment.MeFragment;
import cn.com.dormetra.ui.fragment.SessionListFragment;
import cn.com.dormetra.ui.layout.MxViewPager;
import cn.com.dormetra.ui.layout.RadioButtonWithBadge;
import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.MHISessionService;
import com.telvilix.mhsdk.session.MHWatch4SessionService;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：消息、联系人、(司法)、发现、我 几个页签。
 * Started by SplashActivity and by the login screen once logged in. Logs in to IM and runs the
 * silent upgrade check when created.
 */
public class MainActivity extends BaseActivity {

    /** Request code of the region screen opened from JusticeFragment. */
    public static final int REQUEST_SELECT_SERVER = 1111;

    MxViewPager viewPager;
    RadioGroup tabGroup;
    RadioButtonWithBadge sessionTab;
    RadioButtonWithBadge meTab;

    /** Tab fragments in page order; the radio buttons in tabIds follow the same order. */
    final List<Fragment> fragments = new ArrayList<>();
    final List<Integer> tabIds = new ArrayList<>();

    SessionListFragment sessionListFragment;
    ContactListFragment contactListFragment;
    JusticeFragment justiceFragment;
    DiscoverFragment discoverFragment;
    MeFragment meFragment;

    /**
     * Set by the address-book fragments (ContactListFragment, EnterpriseAddressFragment,
     * AdvisoryAddressFragment) when they attach. Message 1 is sent to it whenever the user leaves
     * or returns to a page, so the fragment can close its letter overlay.
     */
    private Handler fragmentHandler;

    @Override
    public int getResID() {
        return R.layout.activity_main;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setActionBarVisible(false);

        viewPager = (MxViewPager) findViewById(R.id.main_view_pager);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        sessionTab = (RadioButtonWithBadge) findViewById(R.id.main_tab_session);
        meTab = (RadioButtonWithBadge) findViewById(R.id.main_tab_me);

        sessionListFragment = new SessionListFragment();
        addTab(sessionListFragment, R.id.main_tab_session);

        // The preference is read once, when this tab is built.
        contactListFragment = ContactListFragment.newInstance(MHAppPreference.getInstance().showRealnameGroup.getValue());
        addTab(contactListFragment, R.id.main_tab_contact);

        // The justice variant has the justice tiles on this tab; the variants with a web portal
        // (those that JusticeWebFragment names a page for) have the portal there.
        View justiceTab = findViewById(R.id.main_tab_justice);
        if (MHAppRuntimeInfo.isSifa()) {
            justiceFragment = new JusticeFragment();
            addTab(justiceFragment, R.id.main_tab_justice);
            justiceTab.setVisibility(View.VISIBLE);
        } else if (MHAppRuntimeInfo.isGansu() || MHAppRuntimeInfo.isChengdu() || MHAppRuntimeInfo.isZigong()
                || MHAppRuntimeInfo.isJiangxi() || MHAppRuntimeInfo.isAkesu() || MHAppRuntimeInfo.isCommonDangjian()) {
            addTab(new JusticeWebFragment(), R.id.main_tab_justice);
            justiceTab.setVisibility(View.VISIBLE);
        } else {
            // The hidden tab gets no page, so its id never appears in tabIds.
            justiceTab.setVisibility(View.GONE);
        }

        discoverFragment = new DiscoverFragment();
        addTab(discoverFragment, R.id.main_tab_discover);

        meFragment = new MeFragment();
        addTab(meFragment, R.id.main_tab_me);

        // Equal to the page count, for example 5 in the justice variant, so every page is kept
        // alive while paging.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new NavigationAdapter(getFragmentManager(), fragments));
    }

    private void addTab(Fragment fragment, int tabId) {
        fragments.add(fragment);
        tabIds.add(tabId);
    }

    @Override
    public void setListener(Activity activity) {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The index is -1 for an id with no page. The inequality check also stops the loop
                // when the pager's own page change checks the tab again.
                int index = tabIds.indexOf(checkedId);
                if (index >= 0 && index != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(index, false);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabGroup.check(tabIds.get(position));
                if (fragmentHandler != null) {
                    fragmentHandler.sendEmptyMessage(1);
                }
            }
        });
        // Page 0 is already current, so this only checks the first tab and does not move the
        // pager.
        tabGroup.check(tabIds.get(0));

        // Registered before the initial sum is taken, so changes after this point reach showUnread
        // through the watcher.
        MHCore.getInstance().getSessionService().addServiceWatcher(unreadWatcher);
        int unread = 0;
        for (MHISession session : MHCore.getInstance().getSessionService().getSessions()) {
            unread += session.getUnreadCount();
        }
        showUnread(unread);

        IntentFilter filter = new IntentFilter();
        filter.addAction(PhoneCallApplication.BROADCAST_NEW_VERSION);
        registerReceiver(newVersionReceiver, filter);
        showNewVersion();

        // 登录IM，检查新版本（静默）
        if (!IMInterface.loggedIn) {
            IMInterface.login();
        }
        UpgradeCheck.start(this, false);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in setListener, so the watcher and the receiver do not
        // outlive the screen.
        MHCore.getInstance().getSessionService().removeWatcher(unreadWatcher);
        unregisterReceiver(newVersionReceiver);
        super.onDestroy();
    }

    public void setHandler(Handler handler) {
        fragmentHandler = handler;
    }

    /**
     * Key presses go to the fragment of the current page first. Back on an unhandled page moves
     * the task to the background instead of finishing, so the main screen stays as it was.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment of the page that is shown gets the key first and can consume it.
        Fragment current = fragments.get(viewPager.getCurrentItem());
        if (current instanceof BaseFragment && ((BaseFragment) current).handleKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The task goes to the background, so reopening the app returns to this screen with
            // its pages.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The region screen (JusticeFragment, request 1111) sets RESULT_OK only when the app region
     * changed; it has wiped the databases and saved the new app info, and told the user the app
     * restarts. The session is ended and the app starts again from the splash screen, which takes
     * the hosts of the new region.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MxLog.info2(requestCode, resultCode);
        // Any other result, including a cancel or an unchanged region, leaves the screen as it is.
        if (requestCode == REQUEST_SELECT_SERVER && resultCode == RESULT_OK) {
            PhoneCallApplication.logout();
            PhoneCallApplication.getInstance().loadHostsConfig();
            Intent intent = new Intent(this, SplashActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity of the old task, this one
            // included, when the splash screen starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void showUnread(int unread) {
        // Radius 8 when anything is unread and 0 otherwise. The text is capped at 99+: for
        // example, 120 gives "99+" and 7 gives "7".
        sessionTab.setRadius(unread > 0 ? 8 : 0);
        sessionTab.setBadge(unread > 99 ? "99+" : String.valueOf(unread));
    }

    private void showNewVersion() {
        // A dot of radius 4 while a newer version is known; the me fragment gets the same value
        // for its own badge.
        meTab.setRadius(PhoneCallApplication.newVersion == null ? 0 : 4);
        meFragment.updateBadge(PhoneCallApplication.newVersion);
    }

    MHWatch4SessionService.SessionServiceWatcher unreadWatcher = new MHWatch4SessionService.SimpleSessionServiceWatcher() {
        @Override
        public void onTotalUnreadChanged(@NonNull MHISessionService target, @NonNull final MHWatch4SessionService.TOTAL_UNREAD event) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showUnread(event.newValue);
                }
            });
        }
    };

    BroadcastReceiver newVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads PhoneCallApplication.newVersion again instead of using anything from the
            // intent.
            showNewVersion();
        }
    };
}
