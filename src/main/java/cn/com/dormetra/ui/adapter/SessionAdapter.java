package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.MHISessionFactory;
import com.telvilix.mhsdk.session.MHISessionService;
import com.telvilix.mhsdk.session.MHWatch4Session;
import com.telvilix.mhsdk.session.MHWatch4SessionFactory;
import com.telvilix.mhsdk.session.MHWatch4SessionService;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the session list ("消息"): one per session from MHISessionService.getSessions(), the most
 * recent first, with avatar, name, last message (or draft), time and unread count. Items are
 * MHISession. The rows follow the session service: any session, unread or list change reloads
 * them on the main thread.
 */
public class SessionAdapter extends BaseAdapter {

    /** Rows shown at first and added each time the list is scrolled to its end. */
    static final int PAGE_SIZE = 50;

    static class ViewHolder {
        ImageView photoView;
        TextView nameView;
        TextView messageView;
        TextView timeView;
        TextView unreadView;
    }

    private final LayoutInflater inflater;
    private List<MHISession> sessions = new ArrayList<>();
    private int shownCount = PAGE_SIZE;

    public SessionAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        reload();
        MHISessionService service = MHCore.getInstance().getSessionService();
        service.addFactoryWatcher(factoryWatcher);
        service.addWatcher(sessionWatcher);
        service.addServiceWatcher(serviceWatcher);
    }

    private void reload() {
        sessions = MHCore.getInstance().getSessionService().getSessions();
        notifyDataSetChanged();
    }

    /** Coalesces bursts of change events into one reload. */
    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };

    private void scheduleReload() {
        ThreadUtil.removeMainThreadCallbacks(reloadTask);
        ThreadUtil.runOnMainThreadDelayed(100, reloadTask);
    }

    /**
     * Called from the list's scroll listener with the list's own positions (headers included).
     * When the last shown row comes into view and more sessions exist, one more page is shown.
     */
    public void preloadIfNeeded(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && shownCount < sessions.size()) {
            shownCount += PAGE_SIZE;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return Math.min(shownCount, sessions.size());
    }

    @Override
    public MHISession getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return sessions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_session, parent, false);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.iv_session_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_session_name);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_session_message);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_session_time);
            holder.unreadView = (TextView) convertView.findViewById(R.id.tv_session_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MHISession session = getItem(position);
        holder.nameView.setText(session.getName());

        MHIContact contact = session.isGroup() ? null : session.getContact();
        if (contact != null) {
            ContactPhotoHelper.getInstance(contact).showPhoto(false, holder.photoView);
        } else {
            holder.photoView.setImageResource(R.drawable.icon_groups);
        }

        MHIChatLog recentLog = session.getRecentLog();
        String draft = session.getDraft();
        if (!TextUtils.isEmpty(draft)) {
            holder.messageView.setText("[草稿]" + draft);
        } else if (recentLog != null) {
            holder.messageView.setText(recentLog.getDisplayText(false));
        } else {
            holder.messageView.setText("");
        }
        if (recentLog != null && recentLog.getTimestamp() != null) {
            holder.timeView.setText(TimeUtil.formatFullDateTime(recentLog.getTimestamp().getTimeInMillis()));
        } else {
            holder.timeView.setText("");
        }

        int unread = session.getUnreadCount();
        if (unread > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private final MHWatch4SessionFactory.SessionFactoryWatcher factoryWatcher = new MHWatch4SessionFactory.SimpleSessionFactoryWatcher() {
        @Override
        public void onAdded(@NonNull MHISessionFactory target, @NonNull MHWatch4SessionFactory.CachedSessions.Added event) {
            scheduleReload();
        }

        @Override
        public void onRemoved(@NonNull MHISessionFactory target, @NonNull MHWatch4SessionFactory.CachedSessions.Removed event) {
            scheduleReload();
        }

        @Override
        public void onCleared(@NonNull MHISessionFactory target, @NonNull MHWatch4SessionFactory.CachedSessions.Cleared event) {
            scheduleReload();
        }
    };

    private final MHWatch4Session.SessionWatcher sessionWatcher = new MHWatch4Session.SimpleSessionWatcher() {
        @Override
        public void onRecentLogIdChanged(@NonNull MHISession parent, @NonNull MHWatch4Session.RECENT_LOG_ID watchEvent) {
            scheduleReload();
        }

        @Override
        public void onDraftChanged(@NonNull MHISession parent, @NonNull MHWatch4Session.DRAFT watchEvent) {
            scheduleReload();
        }

        @Override
        public void onUnreadChanged(@NonNull MHISession parent, @NonNull MHWatch4Session.UNREAD watchEvent) {
            scheduleReload();
        }
    };

    private final MHWatch4SessionService.SessionServiceWatcher serviceWatcher = new MHWatch4SessionService.SimpleSessionServiceWatcher() {
        @Override
        public void onTotalUnreadChanged(@NonNull MHISessionService target, @NonNull MHWatch4SessionService.TOTAL_UNREAD event) {
            scheduleReload();
        }
    };
}
