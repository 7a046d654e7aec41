/*
 * Shows the message-session list under two header rows: a status header and an entry that opens
 * the reservation list. The status header covers network, server, SIP registration and PC-login
 * state. initViews builds the headers and the adapter, registers statusReceiver for three
 * broadcast actions and adds itself as a registration listener; onDestroy undoes both. Every
 * status source (the broadcasts, the SIP registration callback and the PC-login push response)
 * ends in updateStatusViews, which reads the current flags and redraws the header. Each onResume
 * sends a PC-login status request, and a worker thread waits up to 15 seconds for pushHandler to
 * set pcLoginResponded before storing the result and refreshing the header.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupReservationListActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.SessionAdapter;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ObjectSerializableUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCore;

/**
 * "消息"主界面
 */
public class SessionListFragment extends BaseFragment
        implements LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {

    private ListView listView = null;
    private View headerView = null;
    /**
     * Starts true so no connecting bar appears before the first registration callback arrives.
     */
    private boolean sipRegistered = true;
    private SessionAdapter sessionAdapter;
    private IMHConferenceService conferenceService;
    ProgressHandler progressHandler = null;

    public SessionListFragment() {
        super();
        // The conference service is taken once, when the fragment is constructed.
        conferenceService = MHCore.getInstance().getConferenceService();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void initViews(View rootView) {
        progressHandler = new ProgressHandler(getActivity(), null);
        listView = (ListView) rootView.findViewById(R.id.lv_list);
        // Row click and scroll preloading are attached only when this preference is true; the
        // long-click listener set further down is attached in every case.
        if ((Boolean)MHAppPreference.getInstance().minxinListTap.getValue()) {
             listView.setOnItemClickListener(itemClickListener);//消息item
             listView.setOnScrollListener(scrollListener);//消息滑动
        }
        TextView vEmptyView = (TextView) rootView.findViewById(R.id.tv_empty_view);
        // Default welcome text, replaced below in common-education mode by one built from the
        // stored AppInfo name, or from an empty name when nothing is stored.
        vEmptyView.setText("\u6b22\u8fce\u4f7f\u7528"+getString(com.telvilix.mhapp.R.string.app_name)+"\u670d\u52a1");
        try {
            listView.setEmptyView(vEmptyView);//提示欢迎使用
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (MHAppRuntimeInfo.isCommonEducation()) {
            AppInfo appInfo = ObjectSerializableUtil.loadObject("app_info", AppInfo.class);
            String welcomeText = "\u6b22\u8fce\u4f7f\u7528" +(appInfo == null?"":appInfo.getAppName())+ "\u670d\u52a1";
            vEmptyView.setText(welcomeText);
        }
        try {

            // Inflated against listView without attaching, so the header gets list layout params;
            // it is added as the first header row.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_session_header, listView, false);
            listView.addHeaderView(headerView);
            // Draws the status bar at once instead of waiting for the first broadcast or callback.
            updateStatusViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (MHAppRuntimeInfo.isSifa()) {
            AppInfo appInfo = ObjectSerializableUtil.loadObject("app_info", AppInfo.class);
            // In this mode the PC-login text is formatted with the stored app name, or an empty
            // string when no AppInfo is stored.
            String text = getResources().getString(R.string.pc_logined_text,(appInfo == null?"":appInfo.getAppName()));
            TextView tvPcLoginedText = (TextView) headerView.findViewById(R.id.pc_logined_text_tv);
            if (tvPcLoginedText != null) {
                tvPcLoginedText.setText(text);
            }
        }

        // Second header row, so getHeaderViewsCount() is 2 and the first session sits at list
        // position 2.
        listView.addHeaderView(createReservationView());  //点击后指向进行中预约列表 itemView
        sessionAdapter = new SessionAdapter(getActivity());
        listView.setAdapter(sessionAdapter);
        listView.setOnItemLongClickListener(itemLongClickListener);
        IntentFilter filter = new IntentFilter();
        // The three actions are all handled identically by statusReceiver, which redraws the
        // header.
        filter.addAction("cn.com.homedoorbroadcast.pcLoginStatus");
        filter.addAction("cn.com.homedoorbroadcast.availability");
        filter.addAction("cn.com.homedoorbroadcast.serverConnectStatus");
        // Unregistered in onDestroy.
        getActivity().registerReceiver(statusReceiver, filter);
        // Makes Linphone call onRegistrationStateChanged on this fragment until onDestroy removes
        // it.
        LinphoneManager.addListener(this);
    }

    @Override
    public void setupListeners(Activity activity, View rootView) {

        // Relies on headerView from initViews; tapping the PC-login bar opens PCLoginActivity with
        // the "kick" extra set to true.
        View v = headerView.findViewById(R.id.pc_logged_in_bar);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PCLoginActivity.class);
                i.putExtra("kick", true);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries PC-login status on every resume, not only on the first.
        checkPcLoginStatus();//检测pc是否在线;
    }


    @Override
    public void onDestroy() {
        // Both registrations made in initViews are removed before the superclass tears down.
        getActivity().unregisterReceiver(statusReceiver);
        LinphoneManager.removeListener(this);
        super.onDestroy();
    }


    /**
     * Item id 1 is the delete entry added in contextMenuListener; every item, handled or not,
     * returns true as consumed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo;
            adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // getItemAtPosition on the ListView counts the header rows, so the menu position maps
            // to the right session.
            final MHISession session = (MHISession) listView.getItemAtPosition(adapterMenuInfo.position);
            switch (item.getItemId()) {
                case 1: {  //删除此会话
                    MHCore.getInstance().getSessionService().deleteSession(session);//删除session
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Titles the context menu with the session name and adds a single delete entry with item id 1.
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                menu.setHeaderTitle(((MHISession)listView.getItemAtPosition(info.position)).getName());
                menu.add(0, 1, 0, "\u5220\u9664\u6b64\u4f1a\u8bdd");
            }
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            // The header rows carry no session.
            if (position < listView.getHeaderViewsCount()) return false;
            // ListView.getItemAtPosition subtracts the headers, so with two header rows position 2
            // yields the adapter's first session.
            final MHISession session = (MHISession) listView.getItemAtPosition(position);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(session.getName())
                    .setPositiveButton("\u5220\u9664\u6b64\u4f1a\u8bdd", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MHCore.getInstance().getSessionService().deleteSession(session);//删除session
                            dialog.dismiss();
                        }
                    })
                    .create();
            // Unlike the province dialog, this one can be dismissed by Back or by touching outside
            // it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    };


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The header rows carry no session and are skipped.
            if (position >= listView.getHeaderViewsCount()) {
                final MHISession session = (MHISession) listView.getItemAtPosition(position);
                // The group is null for sessions that are not group sessions, and those skip the
                // refresh.
                final MHIGroup group = session.getGroup();
                // Refreshes groups that are empty, or neither open groups nor groups the current
                // user is a member of, before opening the session.
                if (group != null && (group.getMemberCount() == 0 || (!group.isOpenGroup() && !group.isSelfMember()))) {
                    // The refresh request is issued and the session opens at once, without waiting
                    // for it to finish.
                    MHCore.getInstance().getGroupService().refreshGroupDetail(group, false, null);
                }
                Intent i = new Intent(getActivity(), SessionActivity.class);
                // Only the session id is passed; SessionActivity takes it from the "id" extra.
                i.putExtra("id", session.getId());
                startActivity(i);
            }
        }
    };


    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (null != sessionAdapter) {
                // Passes the scroll window on so the adapter can decide whether to load more rows.
                sessionAdapter.preloadIfNeeded(
                        firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

    };
    /**
     * Reset by each checkPcLoginStatus and set by pushHandler when the response arrives; the
     * polling thread reads it to stop waiting.
     */
    private boolean pcLoginResponded = false;
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {  //当用pc端登录时，会收到一条广播
        @Override
        public void onReceive(Context context, Intent intent) {
            MxLog.warn(intent.toString());
            String action = intent.getAction();
            // All three actions lead to the same redraw; the header state itself comes from the
            // application and preference flags, not from the intent.
            if (action.equals("cn.com.homedoorbroadcast.pcLoginStatus")) {//pc登录状态改变
                updateStatusViews();
            } else if (action.equals("cn.com.homedoorbroadcast.availability")) {
                updateStatusViews();
            } else if (action.equals("cn.com.homedoorbroadcast.serverConnectStatus")) {
                updateStatusViews();
            }
        }
    };

    private MHIPushMessageHandler pushHandler = new MHIPushMessageHandler() {//收到pc状态响应后进行pc登录状态更改
        @Override
        public void onMessage(String s, JsonObject arg, String dateline) {
            // Only the PC-login status response counts; receiving it marks the PC as logged in and
            // redraws the header.
            if (s.equals(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name)) {
                pcLoginResponded = true;
                SharePreferenceUtil.setPcLoggedIn(pcLoginResponded);
                updateStatusViews();
            }
        }
    };
    View pcLoggedInBar;
    View reservationView;
    RelativeLayout reservationLayout;

    View createReservationView() {
        // Inflated with the application context, not the activity.
        reservationView = LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(R.layout.list_item_section_reservation, listView, false);
        reservationLayout = (RelativeLayout) reservationView.findViewById(R.id.layout_reservation);
        reservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PhoneCallApplication.getInstance(), GroupReservationListActivity.class); //点预约入会跳到进行中预约列表
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PhoneCallApplication.getInstance().startActivity(i);
            }
        });
        return reservationView;
    }

    /**
     * Shows the warning bar unless the network is up, the server is connected and SIP is
     * registered. A down network hides the progress spinner. A server disconnect shows it. A
     * missing SIP registration changes only the bar and its text and leaves the spinner as it was.
     */
    public void updateStatusViews() {
        if (headerView != null) {
            View networkUnavailableBar = headerView.findViewById(R.id.network_unavailable_bar);
            TextView tvTitle = (TextView) headerView.findViewById(R.id.tv_network_description);
            ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.progress_connecting);
            if (PhoneCallApplication.isNetworkAvailable()) {   //判断网络是否可用
                if (PhoneCallApplication.isServerDisconnect()) {//判断服务器是否有连接
                    networkUnavailableBar.setVisibility(View.VISIBLE);
                    tvTitle.setText("\u6b63\u5728\u8fde\u63a5...");
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    if (sipRegistered == false) { //判断是否注册sip
                        // Result is discarded; the branch depends only on sipRegistered.
                        LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                        networkUnavailableBar.setVisibility(View.VISIBLE);//sip未注册的情况下 显示界面为红色  正在连接..
                        tvTitle.setText("\u6b63\u5728\u8fde\u63a5..");

                    } else {
                        networkUnavailableBar.setVisibility(View.GONE);   //sip注册完成后界面应该不显示
                    }
                }
            } else {
                networkUnavailableBar.setVisibility(View.VISIBLE);//网络异常情况下 界面为红色 “网络异常” progressBar隐藏
                tvTitle.setText("\u7f51\u7edc\u5f02\u5e38");
                progressBar.setVisibility(View.INVISIBLE);
            }


            // PC-login visibility is decided separately from the network bar, from the flag stored
            // in SharePreferenceUtil.
            pcLoggedInBar = headerView.findViewById(R.id.pc_logged_in_bar);
            if (pcLoggedInBar != null) {
                pcLoggedInBar.setVisibility(SharePreferenceUtil.isPcLoggedIn() ? View.VISIBLE //判断是否pc登录
                        : View.GONE);
            }

        }
    }

    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
        // Nothing changes while the Linphone core or its default proxy is missing, so
        // sipRegistered keeps its previous value.
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) return;
        if (lc.getDefaultProxyConfig() == null) {
            return;
        }
        // Reads the default proxy's own state rather than the state argument, so the flag follows
        // the default account.
        if (!lc.getDefaultProxyConfig().getState().equals(LinphoneCore.RegistrationState.RegistrationOk)) {   //未登录状态
            MxLog.error("sip registration failed");
            sipRegistered = false;
        } else {
            MxLog.debug("sip registration success"); //登录状态
            sipRegistered = true;

        }
        updateStatusViews();
    }

    /**
     * Does nothing without a current contact, leaving the stored PC-login flag as it was.
     * Otherwise the flag is reset before the handler is added and the request sent, so only a
     * response to this request counts.
     */
    private void checkPcLoginStatus() {
        final MHIContact contact = MHCore.getInstance().getContactService().getCurrentContact();
        if (contact != null) {
            pcLoginResponded = false;
            MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pushHandler);
            // The status request is addressed to the current contact's own id.
            MHCore.getInstance().getPushService()
                    .sendJson(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_REQ, contact.getId(), (JsonObject) null);
            ThreadUtil.runOnNewThread(new Runnable() {
                @Override
                public void run() {
                    // Polls every 100 ms for up to 15000 ms; a response after 3.2 s ends the loop
                    // within about 100 ms, while none at all ends it after 15 s with the flag
                    // still false.
                    long now = System.currentTimeMillis();
                    // 最多等待15秒的pc登录状态响应
                    while (!pcLoginResponded && (System.currentTimeMillis() - now) < 15 * 1000) {
                        ThreadUtil.sleep(100);
                    }
                    // The handler is removed in both cases, so a response arriving after the
                    // timeout is ignored.
                    MHPushDispatcher.getInstance().removeHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, pushHandler);
                    // Stores the outcome, so a timeout records the PC as not logged in and hides
                    // its bar.
                    SharePreferenceUtil.setPcLoggedIn(pcLoginResponded);
                    // The header is redrawn on the main thread because this code runs on the
                    // worker thread.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStatusViews();
                        }
                    });
                }
            });
        }
    }
}
