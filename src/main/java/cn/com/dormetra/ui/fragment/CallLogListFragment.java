/*
 * Shows a session's chat logs in a list and keeps the list current. The session, chat-log and
 * group watchers registered in initViews only forward events to progressHandler as message codes.
 * Its postHandle then applies each change to the CalllogAdapter: 20101 adds, 20102 removes, 20104
 * clears, and 20109 and 20112 redraw. Scrolling to the very top asks the adapter for older logs,
 * and pressing the list resets the buttons of the owning SessionImFragment. onDestroy removes the
 * same watchers that initViews added.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.adapter.CalllogAdapter;
import cn.com.dormetra.util.ProgressHandler;

import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.MHWatch4ChatLog;
import com.telvilix.mhsdk.session.MHWatch4Session;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.WatchEvent;

public class CallLogListFragment extends BaseFragment {
    private ListView listView = null;
    MHISession session;
    private CalllogAdapter adapter;
    SessionImFragment sessionFragment;
    GestureDetector gestureDetector;
    /**
     * 更新消息的Handler。
     */
    private ProgressHandler progressHandler;

    /**
     * The session and parent fragment are set as plain fields rather than arguments, so they exist
     * only on an instance made here.
     */
    public static CallLogListFragment newInstance(MHISession session,
                                                  SessionImFragment fragment) {
        CallLogListFragment fragmentX = new CallLogListFragment();
        fragmentX.session = session;
        fragmentX.sessionFragment = fragment;
        return fragmentX;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_calllog_list;
    }

    @Override
    public void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.lv_list);
        if (session != null) {
            adapter = new CalllogAdapter((SessionActivity) getActivity(), session);
            listView.setAdapter(adapter);
            // Selects the last row so the list opens on the newest log.
            listView.setSelection(adapter.getCount() - 1);
            session.addWatcher(sessionWatcher);
            session.addWatcher(chatLogWatcher);
            MHIGroup group = session.getGroup();
            if (group != null) {
                group.watch(groupWatcher);
            }
        }
        // Runs even when there is no session, so progressHandler exists whenever the view does.
        initProgressHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated fragment has a null session and registered no watchers.
        if (session == null) {
            return;
        }
        session.removeWatcher(sessionWatcher);
        session.removeWatcher(chatLogWatcher);
        MHIGroup group = session.getGroup();
        if (group != null) {
            group.removeWatcher(groupWatcher);
        }
    }

    /**
     * Each callback passes the affected log, or just the code for a full clear, to
     * progressHandler, so the adapter is changed in postHandle and not in the callback.
     */
    MHWatch4Session.SessionWatcher sessionWatcher = new MHWatch4Session.SimpleSessionWatcher() {
        @Override
        public void onChatLogAdded(MHISession session, MHWatch4Session.CHAT_LOG.Added event) {
            progressHandler.postMessage(20101, event.item);
        }

        @Override
        public void onChatLogRemoved(MHISession session, MHWatch4Session.CHAT_LOG.Removed event) {
            progressHandler.postMessage(20102, event.item);
        }

        @Override
        public void onAllChatLogsCleared(MHISession session, MHWatch4Session.CHAT_LOG_CLEARED event) {
            progressHandler.postWhat(20104);
        }
    };

    MHWatch4ChatLog.ChatLogWatcher chatLogWatcher = new MHWatch4ChatLog.SimpleChatLogWatcher() {
        @Override
        public boolean shouldSkip(MHIChatLog host, WatchEvent message) {
            // Every chat-log event, whatever its type, becomes a 20109 redraw that carries the
            // log, and the method returns true.
            progressHandler.postMessage(20109, host);
            return true;
        }
    };

    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public boolean accept(MHIGroup host, WatchEvent message) {
            // Events from any group other than the session's current one post nothing; both cases
            // return true.
            if (host == session.getGroup()) {
                progressHandler.postWhat(20112);
            }
            return true;
        }
    };

    @Override
    public void setupListeners(final Activity activity, final View view) {
        listView.setOnScrollListener(scrollListener);
        initGestureDetector();
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press resets the session fragment's button mode; moves and
                // lifts do not.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (activity instanceof SessionActivity) {
                        sessionFragment.resetExButtonMode();
                    }
                }
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // keep working after the gesture detector has seen it.
                return false;
            }
        });
    }

    private   void   initGestureDetector(){
        // Every listener method returns false and consumes nothing, so the detector only observes
        // the touch stream.
        gestureDetector =
                new GestureDetector(getActivity(),new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                      return   false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return  false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return  false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                });



    }



    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Checked only once scrolling stops, so a fling past the top triggers a single load.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (listView.getFirstVisiblePosition() == 0 && view.getChildCount() > 0) {
                    View v = view.getChildAt(0);
                    int top = v.getTop();
                    // The first row must be fully shown: a top of 0 loads more, while a top of -5,
                    // a row partly scrolled off, does not.
                    if (top > -1) {
                        // at top
                        MxLog.warn("scroll to top, load more log...");
                        // The index returned by the adapter is selected at once, repositioning the
                        // list after the load.
                        int selectIndex = adapter.loadMoreLogs();
                        listView.setSelection(selectIndex);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private void initProgressHandler() {
         progressHandler = new ProgressHandler(getActivity(), new ProgressHandler.IExtraHandler() {
            @Override
            public void preHandle(Message msg) {
            }

            @Override
            public void postHandle(Message msg) {
                // msg.obj is cast for every code, but 20104 and 20112 do not use it.
                MHIChatLog chatLog = ((MHIChatLog) msg.obj);
                switch (msg.what) {
                    case 20101:
                        // The log is removed first and then added, so a log the adapter already
                        // holds is taken out before it is added again.
                        adapter.removeLog(chatLog);
                        adapter.addLog(chatLog);
                        // Only logs sent by this user move the list to the bottom; incoming logs
                        // leave the scroll position alone.
                        if (chatLog.isSentByMe()) {
                            listView.setSelection(listView.getCount()-1);
                        }
                        break;
                    case 20102:
                        adapter.removeLog(chatLog);
                        break;
                    case 20104:
                        adapter.clearLogs();
                        break;
                    case 20109:
                        adapter.notifyDataSetChanged();
                        break;
                    case 20112:
                        adapter.notifyDataSetChanged();
                    default:
                        break;
                }
            }
        });
    }

}
