/*
 * Backs a session's chat list: it keeps the loaded chat logs in memory, oldest first, and pages
 * older logs in at the front twenty at a time. Each row is drawn with a layout picked by content
 * type and by whether the current user sent it. Recycled rows are rebound through per-layout
 * holder classes: each getter fills its own fields, and fillHolder then binds the fields all rows
 * share. Taps on call, group, box-user and image rows go through the owning SessionActivity to
 * start calls or open activities. For local images, a background thread asks the IM adapter for
 * message pages on the main thread and waits on a lock condition that the shared callback signals,
 * then replaces the matching logs' image content.
 */
package cn.com.dormetra.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;
import cn.com.dormetra.ui.activity.ChatLogSetBoxUserActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.GroupApplicationActivity;
import cn.com.dormetra.ui.activity.GroupInviteApplicationActivity;
import cn.com.dormetra.ui.activity.ImFullImageActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.fragment.SessionImFragment;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.telvilix.mhsdk.conf.ChatContentCall;
import com.telvilix.mhsdk.conf.ChatContentCallFailed;
import com.telvilix.mhsdk.contact.ChatContentSetBoxUser;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.ChatContentGroupApplication;
import com.telvilix.mhsdk.group.ChatContentGroupInviteMember;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.im.ChatContentImText;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentSysMsg;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every (content type, sent-by-me) pair maps to one recycling pool, so a convertView handed to a
 * getter always comes from a row of the same layout, and the holder casts in the getters depend on
 * this.
 */
public class CalllogAdapter extends BaseListAdapter {
    private SessionActivity activity = null;

    private LayoutInflater inflater = null;

    /**
     * Index 0 holds the oldest loaded log. loadLogs prepends older pages and addLog appends new
     * ones, so positions shift after every page load.
     */
    private ArrayList<MHIChatLog> chatLogs = new ArrayList<MHIChatLog>();

    private MHISession session;

    /**
     * Null until the first IM page is requested on the main thread. The loader thread compares its
     * size before and after each request to decide whether to keep going.
     */
    List<YWMessage> ywMessages = null;

    /**
     * Starts at 1 and becomes one more than the largest registered id, so with ids 0 to 10 it ends
     * at 11.
     */
    private int viewTypeCount = 1;

    /**
     * Keys pair a content type with isSentByMe. System messages map both directions to 0, so sent
     * and received system messages share one layout.
     */
    private HashMap<Pair<ChatContentType, Boolean>, Integer> viewTypes = new HashMap<Pair<ChatContentType, Boolean>, Integer>();

    /**
     * Image logs that are waiting for their IM message, keyed by the message id read from extra 0.
     * updateImageMessages removes each entry once it has replaced that log's content.
     */
    LongSparseArray<MHIChatLog> pendingLogs = new LongSparseArray<MHIChatLog>();

    /**
     * Only one loader runs at a time. Later requests only add to pendingLogs and rely on the
     * running loop to see the new entries.
     */
    Thread loadThread = null;

    /**
     * Held by the loader thread for its whole loop. condition.await releases it, which lets the
     * callback thread take it and signal.
     */
    Lock lock = new ReentrantLock();

    final Condition condition = lock.newCondition();

    /**
     * Success and error both signal the condition, so the loader thread wakes after a failed page
     * as well. Only success also rewrites matching image logs.
     */
    IWxCallback callback = new IWxCallback() {
        @Override
        public void onSuccess(Object... arg0) {
            MxLog.trace(arg0);

            lock.lock();
            // Condition.signal must be called while holding the lock; a ReentrantLock condition
            // throws IllegalMonitorStateException otherwise.
            condition.signal();
            lock.unlock();

            // Runs on the callback's thread. The loader thread calls it again after await returns,
            // and by then logs already handled here are gone from pendingLogs and are skipped.
            updateImageMessages();
        }

        @Override
        public void onProgress(int arg0) {
            MxLog.trace(arg0);
        }

        @Override
        public void onError(int arg0, String arg1) {
            MxLog.trace(arg0, arg1);

            lock.lock();
            condition.signal();
            lock.unlock();
        }
    };

    /**
     * The first page of twenty logs is loaded synchronously before the list asks for any view. The
     * view types are registered here, before getViewTypeCount can be queried.
     */
    public CalllogAdapter(SessionActivity activity, MHISession session) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.session = session;

        loadLogs(20);

        if (viewTypes.size() == 0)
            initViewTypes();
    }

    /**
     * Returns how many older logs were prepended. With 0 the history is exhausted and no refresh
     * is triggered.
     */
    public int loadMoreLogs() {
        int count = loadLogs(20);
        if (count > 0)
            notifyDataSetChanged();
        return count;
    }

    /**
     * Passes the oldest loaded log's timestamp and id to the service as the starting point. With
     * an empty list it passes null and 0.
     */
    private int loadLogs(int count) {
        Calendar start = null;
        long logid = 0;

        if (chatLogs.size() > 0) {
            start = chatLogs.get(0).getTimestamp();
            logid = chatLogs.get(0).getId();
        }

        List<MHIChatLog> logs = MHChatLogService.getInstance().loadLogs(session, start, logid, count);
        if (logs.size() == 0)
            MxLog.info2(new Object[]{"no more logs"});

        // Each returned log is inserted at index 0, so the returned order is reversed. For
        // example, [A, B, C] becomes [C, B, A, ...oldLogs].
        for (MHIChatLog log : logs) {
            chatLogs.add(0, log);
        }

        return logs.size();
    }

    @Override
    public int getCount() {
        return chatLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return getChatLog(position);
    }

    public MHIChatLog getChatLog(int position) {
        return chatLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay with a log after older logs are prepended.
        return position;
    }

    /**
     * Registers both directions of one content type. viewTypeCount tracks the largest id plus one
     * because the framework requires every id to stay below getViewTypeCount.
     */
    private void registerViewType(ChatContentType type,int sendType, int recvType) {
        viewTypes.put(new Pair<ChatContentType, Boolean>(type, true), sendType);
        viewTypes.put(new Pair<ChatContentType, Boolean>(type, false), recvType);

        viewTypeCount = Math.max(viewTypeCount, recvType + 1);
        viewTypeCount = Math.max(viewTypeCount,sendType+1);
    }

    private void initViewTypes() {
        // One layout serves both directions, so both keys get 0.
        registerViewType(ChatContentSysMsg.SYSTEM_MESSAGE,0,0);

        // The four call types share ids 1 and 2 because getCallEndView inflates the same send and
        // receive layouts for all of them.
        registerViewType(ChatContentCall.TYPE_AUDIO,1,2);
        registerViewType(ChatContentCall.TYPE_VIDEO,1,2);
        registerViewType(ChatContentCallFailed.TYPE_AUDIO,1,2);
        registerViewType(ChatContentCallFailed.TYPE_VIDEO,1,2);

        // The group invite, group application and box-user types share ids 3 and 4 because
        // getTitleImageView uses the same title-image-detail layouts for all three.
        registerViewType(ChatContentGroupInviteMember.TYPE,3,4);
        registerViewType(ChatContentGroupApplication.TYPE,3,4);
        registerViewType(ChatContentSetBoxUser.TYPE,3,4);

        // Each IM type gets its own pair because each uses a different holder class, and a
        // recycled row carrying another holder class would fail the cast in its getter.
        registerViewType(ChatContentImText.type,5,6);
        registerViewType(ChatContentImImage.type,7,8);
        registerViewType(ChatContentImAudio.type,9,10);
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        MHIChatLog log = getChatLog(position);
        // Every log's content type must be registered in initViewTypes. For an unregistered pair
        // the map returns null, and unboxing that null throws.
        return viewTypes.get(new Pair<ChatContentType, Boolean>(log.getContentType(), log.isSentByMe()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        MHIChatLog log = getChatLog(position);

        ChatContentType type = log.getContentType();

        // Types are compared by identity against the same constants that initViewTypes registers,
        // so the branch taken here and the pool the convertView came from always agree.
        if (type == ChatContentSysMsg.SYSTEM_MESSAGE) {
            view = getSysMsgView(log, position, convertView, parent);
        }
        else if(type == ChatContentImText.type) {
            view = getImTextView(log, position, convertView, parent);
        }
        else if(type == ChatContentImImage.type) {
            view = getImImageView(log, position, convertView, parent);
        }
        else if(type == ChatContentImAudio.type) {
            view = getImAudioView(log, position, convertView, parent);
        }
        else if(type == ChatContentCall.TYPE_AUDIO || type == ChatContentCall.TYPE_VIDEO
                || type == ChatContentCallFailed.TYPE_AUDIO || type == ChatContentCallFailed.TYPE_VIDEO) {
            view = getCallEndView(log, position, convertView, parent);
        }
        else if(type == ChatContentGroupInviteMember.TYPE || type == ChatContentGroupApplication.TYPE
            || type == ChatContentSetBoxUser.TYPE) {
            view = getTitleImageView(log, position, convertView, parent);
        }

        return view;
    }

    /**
     *  init holder
     *
     * */
    private void fillHolder(ViewHolder holder, final MHIChatLog log, int position, View convertView, ViewGroup parent) {
        // Must run after the getter has inflated or reused the row. Setting the tag here attaches
        // a newly created holder to its view, and the getters' reuse branches read it back later.
        // The shared subviews are looked up again on every bind.
        convertView.setTag(holder);

        holder.itemView = convertView;
        holder.position = position;
        holder.log = log;
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        holder.contentLayout = convertView.findViewById(R.id.layout_content);
        holder.unreadIndicator = (ImageView) convertView.findViewById(R.id.iv_unread_indicator);

        holder.timeView.setText(TimeUtil.formatFullDateTime(log.getTimestamp().getTimeInMillis()));
        // Visibility is reset to VISIBLE because a recycled row may have been hidden. It is then
        // hidden when this log is within 61000 ms of the row above: 60000 ms apart hides the time,
        // 62000 ms apart shows it.
        holder.timeView.setVisibility(View.VISIBLE);

        //hide time when close to the previous log
        if (position > 0 && Math.abs(getChatLog(position-1).getTimestamp().getTimeInMillis() - log.getTimestamp().getTimeInMillis()) < 61000)
            holder.timeView.setVisibility(View.GONE);


        // The photo, its tap handler and the name are bound only when the log has a sender.
        if (log.getSender() != null) {

            if (holder.photoView != null) {
                ContactPhotoHelper contactPhotoHelper = ContactPhotoHelper.getInstance(log.getSender());
                contactPhotoHelper.showPhoto(false, holder.photoView);

                // The tap handler that opens the sender's contact detail, passed as "contact_id",
                // is attached only while the chatLogTap preference is on.
                if (MHAppPreference.getInstance().chatLogTap.getValue()) {
                    holder.photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, ContactDetailActivity.class);
                            intent.putExtra("contact_id", log.getSender().getId());
                            activity.startActivity(intent);
                        }
                    });
                }
            }

            if (holder.nameView != null) {

                holder.nameView.setVisibility(View.GONE);		//default to not show name,but visible when name is set

                // The name is shown only for received logs in group sessions whose group has
                // show-name enabled, and it uses the group's display name for that member.
                if (log.isReceived() && log.getSession().isGroup()) {
                    MHIGroup group = log.getSession().getGroup();
                    if (group.isShowNameInSession()) {

                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(group.getMemberDisplayName(log.getSender()));
                    }
                }
            }
        }

        if (holder.unreadIndicator != null) {
            // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
            // shift between revoked and other logs.
            holder.unreadIndicator.setVisibility(log.isRevoked() ? View.VISIBLE : View.INVISIBLE);
        }

        //long press menu for text messages
        if (holder.contentLayout != null) {

            holder.contentLayout.setOnCreateContextMenuListener(null);     //clear any previous listener

            // Only text rows get a context menu. The text is read back from infoView, so
            // getImTextView must set the text before it calls fillHolder. An empty text gets no
            // menu.
            if(holder.log.getContentType() == ChatContentImText.type && holder instanceof ViewHolder_imText) {

                String text = ((ViewHolder_imText)holder).infoView.getText().toString();
                if(text.length() > 0) {
                    holder.contentLayout.setOnCreateContextMenuListener(activity.getContentContextMenuListener(text));
                }
            }
        }
    }

    /**
     * Fields shared by every row layout, bound by fillHolder. position and log record the log the
     * row was last bound to, which getImAudioView reads to detect the playing row.
     */
    @SuppressWarnings("unused")
	private class ViewHolder {
        View itemView;
        int position;
        MHIChatLog log;
        TextView timeView;
        ImageView photoView;
        TextView nameView;
        View contentLayout;
        ImageView unreadIndicator;
    }

    /**
     * statusView and sendingProgress exist only when the holder was built for a sent message.
     * Receive layouts leave them null, so every use is guarded by isSentByMe.
     */
    private class ViewHolder_imText extends ViewHolder {
        TextView infoView;
        ImageView statusView;
        ProgressBar sendingProgress;
    }

    /**
     * As with text rows, the status and progress views are set only for sent layouts. imageView is
     * set for both.
     */
    private class ViewHolder_imImage extends ViewHolder {
        ImageView imageView;
        ImageView statusView;
        ProgressBar sendingProgress;
    }

    /**
     * statusView and sendingProgress are set only for sent layouts. durationView and speakerView
     * are set for both directions.
     */
    private class ViewHolder_imAudio extends ViewHolder {
        ImageView statusView;
        ProgressBar sendingProgress;
        TextView durationView;
        ImageView speakerView;
    }

    private class ViewHolder_sysmsg extends ViewHolder {
        TextView infoView;
    }

    @SuppressWarnings("unused")
	private class ViewHolder_memberSysMsg extends ViewHolder {

    }

    /**
     * Used for all four call content types. callIndicator shows the audio or video icon.
     */
    private class ViewHolder_callend extends ViewHolder {
        TextView infoView;
        ImageView callIndicator;
    }

    /**
     * A new holder is created only with a new row. A reused row keeps the holder tagged on it,
     * whose view references already point into that row.
     */
    private View getImTextView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {

        ViewHolder_imText holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder_imText();
            if (log.isSentByMe()) {
                view = inflater.inflate(R.layout.list_item_calllog_im_text_send, parent, false);

                holder.statusView = (ImageView) view.findViewById(R.id.iv_status);
                holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pb_sending);
            }
            else {
                view = inflater.inflate(R.layout.list_item_calllog_im_text_recv, parent, false);
            }

            holder.infoView = (TextView) view.findViewById(R.id.tv_info);
        }
        else {
            holder = (ViewHolder_imText) convertView.getTag();
            view = convertView;
        }

        // A null content clears the text so a recycled row does not keep showing the previous
        // message.
        if(log.getContent() == null)
            holder.infoView.setText("");
        else {
            holder.infoView.setText(log.getDisplayText(false));
        }

        fillHolder(holder, log, position, view, parent);

        if (log.isSentByMe()) {

            // status 2: sending failed
            if (log.getStatus() == 2) {

                holder.statusView.setVisibility(View.VISIBLE);
                // Tapping the failed-status icon hands the log back to the activity to resend it.
                holder.statusView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.resend(log);
                    }
                });
            }
            else {
                holder.statusView.setVisibility(View.GONE);
            }

            // status 0: sending
            holder.sendingProgress.setVisibility(log.getStatus() == 0 ? View.VISIBLE : View.GONE);

        }

        return view;
    }

    private View getImImageView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {

        ViewHolder_imImage holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder_imImage();
            if (log.isSentByMe()) {
                view = inflater.inflate(R.layout.list_item_calllog_im_image_send, parent, false);

                holder.statusView = (ImageView) view.findViewById(R.id.iv_status);
                holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pb_sending);
            }
            else {
                view = inflater.inflate(R.layout.list_item_calllog_im_image_recv, parent, false);
            }

            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
        }
        else {
            holder = (ViewHolder_imImage) convertView.getTag();
            view = convertView;
        }

        fillHolder(holder, log, position, view, parent);

        // The thumbnail is loaded with a loading drawable as the placeholder. Content that is not
        // remote is queued so its IM message can be fetched and the content replaced.
        final ChatContentImImage imageContent = (ChatContentImImage) log.getContent();
        if (imageContent == null) {
            holder.imageView.setImageDrawable(null);
        } else {
            holder.imageView.setImageBitmap(imageContent.loadThumbnail(true,
                    R.drawable.session_im_image_loading, null));
            if(!imageContent.isRemote())
                loadYwMessagesAsync(log);
        }

        if (log.isSentByMe()) {

            if (log.getStatus() == 2) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.resend(log);
                    }
                });
            }
            else {
                holder.statusView.setVisibility(View.GONE);
            }

            holder.sendingProgress.setVisibility(log.getStatus() == 0 ? View.VISIBLE : View.GONE);

        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The full-image viewer receives every image log in list order, plus the tapped
                // one as the current item, through static setters before it starts. The file id is
                // passed as "id".
                ImFullImageActivity.setChatLogs(getImageLogs());
                ImFullImageActivity.setCurrentChatlog(log);
                Intent intent = new Intent(activity, ImFullImageActivity.class);

                intent.putExtra("id", imageContent.getFileId());
                activity.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Selects by content class, not content type, and keeps list order, which runs oldest to
     * newest.
     */
    private List<MHIChatLog> getImageLogs()
    {
        List<MHIChatLog> mhiChatLog = new ArrayList<MHIChatLog>();
        for (MHIChatLog log:chatLogs)
        {
            if (log.getContent() instanceof ChatContentImImage)
                mhiChatLog.add(log);
        }
        return mhiChatLog;
    }

    /**
     * needFullRefresh is true when the recycled row was last bound to the log that
     * SessionImFragment reports as playing. In that case a new row is inflated and that row is not
     * rebound.
     */
    private View getImAudioView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {

        boolean needFullRefresh = false;
        if(convertView != null) {
            ViewHolder_imAudio tmp = (ViewHolder_imAudio) convertView.getTag();
            needFullRefresh = SessionImFragment.isPlayingLog(tmp.log);
        }
        ViewHolder_imAudio holder = null;
        View view = null;

        if (convertView != null && !needFullRefresh)	{
            holder = (ViewHolder_imAudio) convertView.getTag();
            view = convertView;
        }
        else {
            holder = new ViewHolder_imAudio();
            if (log.isSentByMe()) {
                view = inflater.inflate(R.layout.list_item_calllog_im_audio_send, parent, false);
                holder.statusView = (ImageView) view.findViewById(R.id.iv_status);
                holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pb_sending);
            }
            else {
                view = inflater.inflate(R.layout.list_item_calllog_im_audio_recv, parent, false);
            }

            holder.durationView = (TextView) view.findViewById(R.id.tv_duration);
            holder.speakerView = (ImageView) view.findViewById(R.id.iv_im_audio_speaker);
        }

        fillHolder(holder, log, position, view, parent);

        final ChatContentImAudio audioContent = (ChatContentImAudio) log.getContent();
        if (audioContent == null) {
            holder.durationView.setText("0\"");
        } else {
            // The duration is in milliseconds and is rounded to whole seconds: 2600 ms gives 2.6,
            // which becomes "3s", and 1400 ms gives "1s". A null content shows 0" instead.
            int duration = (int) Math.round(audioContent.getDuration()/1000f);
            String durationStr = String.format(Locale.getDefault(), "%ds", duration);
            holder.durationView.setText(durationStr);
        }

        if (log.isSentByMe()) {

            if (log.getStatus() == 2) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.resend(log);
                    }
                });
            }
            else {
                holder.statusView.setVisibility(View.GONE);
            }

            holder.sendingProgress.setVisibility(log.getStatus() == 0 ? View.VISIBLE : View.GONE);
        }

        final ViewHolder_imAudio audioHolder = holder;
        // contentLayout is only set by fillHolder, so this listener has to be attached after that
        // call.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playAudio(audioHolder, log, audioContent);
            }
        });

        // The playing row gets its speaker icon from SessionImFragment. Other rows show a fixed
        // frame that depends on direction.
        if(SessionImFragment.isPlayingLog(log)) {
            SessionImFragment.setPlayingIcon(holder.speakerView);
        }
        else if(log.isReceived()){
            holder.speakerView.setImageResource(R.drawable.calllog_im_audio_playing_recv_03);
        }
        else {
            holder.speakerView.setImageResource(R.drawable.calllog_im_audio_playing_send_03);
        }

        return view;
    }

    private View getSysMsgView(MHIChatLog log, int position, View convertView, ViewGroup parent) {
        ViewHolder_sysmsg holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder_sysmsg();
            view = inflater.inflate(R.layout.list_item_calllog_sys_msg, parent, false);
            holder.infoView = (TextView) view.findViewById(R.id.tv_info);

            // link movement so spans in the text are clickable
            holder.infoView.setMovementMethod(new LinkMovementMethod(){

                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    return super.onTouchEvent(widget, buffer, event);
                }});
        }
        else {
            holder = (ViewHolder_sysmsg) convertView.getTag();
            view = convertView;
        }

        if(log.getContent() == null)
            holder.infoView.setText("");
        else {
        	ChatContentSysMsg sysMsg = (ChatContentSysMsg) log.getContent();
            // The spanned text carries the spans that the movement method makes clickable.
            holder.infoView.setText(sysMsg.getDisplaySpanned());
        }

        fillHolder(holder, log, position, view, parent);

        return view;
    }

    private View getCallEndView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {

        ViewHolder_callend holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder_callend();
            if (log.isSentByMe()) {
                view = inflater.inflate(R.layout.list_item_calllog_send, parent, false);
            }
            else {
                view = inflater.inflate(R.layout.list_item_calllog_recv, parent, false);
            }

            holder.callIndicator = (ImageView) view.findViewById(R.id.iv_call_indicator);
            holder.infoView = (TextView) view.findViewById(R.id.tv_info);
        }
        else {
            holder = (ViewHolder_callend) convertView.getTag();
            view = convertView;
        }

        // Unlike the text getter, this one binds the info text after fillHolder. That order is
        // fine here because call rows get no context menu.
        fillHolder(holder, log, position, view, parent);

        if(log.getContent() == null)
            holder.infoView.setText("");
        else
            holder.infoView.setText(log.getDisplayText(false));

        final ChatContentType type = log.getContentType();
        // Failed calls use the same icon as completed calls of the same medium.
        if (type == ChatContentCall.TYPE_AUDIO || type == ChatContentCallFailed.TYPE_AUDIO) {
            holder.callIndicator.setImageResource(R.drawable.calllog_send_call);
        } else if (type == ChatContentCall.TYPE_VIDEO || type == ChatContentCallFailed.TYPE_VIDEO) {
            holder.callIndicator.setImageResource(R.drawable.calllog_send_video);
        }
        else {
            holder.callIndicator.setVisibility(View.GONE);
        }


        // Tapping redials only while the chatLogTap preference is on. Otherwise no listener is
        // attached here.
        if (MHAppPreference.getInstance().chatLogTap.getValue()) {
            final ViewHolder_callend b = holder;
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChatContent content = log.getContent();
                    startCall(b, log, content);
                }
            });
        }

        return view;
    }

    private View getTitleImageView(final MHIChatLog log, int position, View convertView, ViewGroup parent) {

        ViewHolder_titleImageDetail holder = null;
        View view = null;

        if (convertView == null) {

            holder = new ViewHolder_titleImageDetail();

            if (log.isSentByMe()) {
                view = inflater.inflate(R.layout.list_item_calllog_send_title_image_detail, parent, false);
            }
            else {
                view = inflater.inflate(R.layout.list_item_calllog_recv_title_image_detail, parent, false);
            }

            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            holder.detailView = (TextView) view.findViewById(R.id.tv_detail);
        }
        else {
            holder = (ViewHolder_titleImageDetail) convertView.getTag();
            view = convertView;
        }

        fillHolder(holder, log, position, view, parent);

        // Application rows swap the unread indicator image. fillHolder has already set its
        // visibility from isRevoked.
        if(log.getContentType() == ChatContentGroupApplication.TYPE)
            holder.unreadIndicator.setImageResource(R.drawable.group_invitation_indicator);

        ChatContent content = log.getContent();
        // The content is used without a null check, so these rows expect every log to carry
        // content.
        holder.titleView.setText(content.getDisplayText(log));

        holder.imageView.setImageResource(R.drawable.icon_groups);

        holder.detailView.setText(log.getDisplayText(false));

        if (MHAppPreference.getInstance().chatLogTap.getValue()) {
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The handler is chosen by content class. Each handler opens its own activity
                    // and then flushes the log.
                    ChatContent chatContent = log.getContent();
                    if(chatContent instanceof ChatContentGroupApplication) {
                        ChatContentGroupApplication groupApplication =  (ChatContentGroupApplication) chatContent;
                        handleGroupApplication(log, groupApplication);
                    }
                    else if(chatContent instanceof ChatContentGroupInviteMember) {
                        ChatContentGroupInviteMember ingv = (ChatContentGroupInviteMember) chatContent;
                        handleGroupInvite(log, ingv);
                    }
                    else if(chatContent instanceof ChatContentSetBoxUser) {
                        ChatContentSetBoxUser setBoxUser = (ChatContentSetBoxUser) chatContent;
                        handleSetBoxUser(log, setBoxUser);
                    }
                }
            });
        }

        return view;
    }

    private class ViewHolder_titleImageDetail extends ViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView detailView;
    }

    /**
     * Toggles playback for this log on the row's speaker view, then flushes the log through
     * MHChatLogService.
     */
    void playAudio(ViewHolder_imAudio holder, MHIChatLog log, ChatContentImAudio content) {

        SessionImFragment.toggleAudioPlayback(log, holder.speakerView);
        MHChatLogService.getInstance().flushLog(log);
    }


    /**
     * Requires that the session's group still exists locally and that the log has a sender.
     * Otherwise it shows a toast and returns without opening anything or flushing the log.
     */
    void handleGroupApplication(MHIChatLog log, ChatContentGroupApplication application) {
        String groupId = log.getSession().getGroupId();
        MHIGroup group = GroupUtil.getGroupById(groupId);
        MHIContact inviter = log.getSender();
        if (group == null || inviter == null)
        {
            WidgetUtil.showToast("邀请已过期");
            return;
        }
        Intent i = new Intent(activity, GroupInviteApplicationActivity.class);
        i.putExtra("groupid", groupId);
        i.putExtra("application", application.getGroupId());
        activity.startActivity(i);
        MHChatLogService.getInstance().flushLog(log);
    }

    /**
     * direction_send compares the sender with the current contact by reference. Only a missing
     * sender stops the flow.
     */
    void handleSetBoxUser(MHIChatLog log, ChatContentSetBoxUser boxUser) {
        long boxId = boxUser.getUserId();
        String title = boxUser.getUserName();
        MHIContact inviter = log.getSender();
        if (inviter == null )
        {
            WidgetUtil.showToast("邀请已过期");
            return;
        }
        Intent i = new Intent(activity, ChatLogSetBoxUserActivity.class);
        i.putExtra("direction_send", inviter == ContactUtil.currentContact());
        i.putExtra("boxid", boxId);
        i.putExtra("boxName", title);
        i.putExtra("inviter", inviter.getId());
        activity.startActivity(i);
        MHChatLogService.getInstance().flushLog(log);
    }

    /**
     * When the group is not known locally, the name carried in the invite is used, so the activity
     * still gets a group name. Only a missing sender shows the toast.
     */
    void handleGroupInvite(MHIChatLog log, ChatContentGroupInviteMember ingv) {
        String groupId = ingv.getGroupId();
        MHIGroup group = GroupUtil.getGroupById(groupId);

        MHIContact inviter = log.getSender();
        if (inviter == null )
        {
            WidgetUtil.showToast("邀请已过期");
            return;
        }
        String groupName = (group == null ? ingv.getGroupName() : group.getName());

        Intent i = new Intent(activity, GroupApplicationActivity.class);
        i.putExtra("calllogid", log.getId());
        i.putExtra("direction_send", inviter == ContactUtil.currentContact());
        i.putExtra("groupid", groupId);
        i.putExtra("groupname", groupName);
        i.putExtra("inviter", inviter.getId());
        activity.startActivity(i);
        MHChatLogService.getInstance().flushLog(log);
    }

    /**
     * Does nothing but show a toast while the application reports it is busy. A video call is
     * chosen when the logged call was video, whether it completed or failed.
     */
    void startCall(ViewHolder_callend holder, final MHIChatLog log, ChatContent content) {

        if(PhoneCallApplication.isBusy()) {
            WidgetUtil.showToast("您已经在会议或呼叫中");
            return;
        }

        final ChatContentType type = log.getContentType();
        boolean isVideo = type == ChatContentCall.TYPE_VIDEO || type == ChatContentCallFailed.TYPE_VIDEO;
        // A peer-to-peer session calls its single contact straight away.
        if (log.getSession().isP2p()) {

            CallUtil.startContactCall(activity, log.getSession().getContact(), isVideo, activity.getProgressHandler());
        }
        else if(log.getSession().isGroup()) {

            // In a group, a log with no sender or sent by the current user goes straight to the
            // activity's own call action. For anyone else's log a dialog is shown.
            if(log.getSender() == null || log.getSender() == ContactUtil.currentContact()) {
                activity.clickToCall(isVideo);
                return;
            }
            final boolean videoCall = isVideo;
            new AlertDialog.Builder(activity)
                    .setTitle("呼叫类型")
                    .setMessage("请选择您需要的呼叫类型")
                    .setNegativeButton("呼叫" + log.getSender().getNickname(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When the call to the sender starts (a non-null result),
                                    // their one-to-one session is opened if one exists.
                                    if (CallUtil.startContactCall(activity,
                                            log.getSender(), videoCall, activity.getProgressHandler()) != null) {
                                        MHISession session = SessionUtil.getSessionByContact(log.getSender());
                                        if (session != null) {
                                            Intent intent = new Intent(activity, SessionActivity.class);
                                            intent.putExtra("id", session.getId());
                                            activity.startActivity(intent);
                                        }
                                    }
                                }
                            })
                    .setPositiveButton("发起群会议",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    CallUtil.callGroup(activity, log.getSession().getGroup(), videoCall, activity.getProgressHandler());
                                }
                            }).show();

        }

    }

    /**
     * Appends at the end, which is the newest position, and refreshes the list.
     */
    public void addLog(MHIChatLog log) {
        chatLogs.add(log);
        notifyDataSetChanged();
    }

    public void removeLog(MHIChatLog log) {
        chatLogs.remove(log);
        notifyDataSetChanged();
    }

    public void clearLogs() {
        chatLogs.clear();
        notifyDataSetChanged();
    }

    /**
     * Only logs with a positive message id in extra 0 are queued. If a loader is already alive,
     * queuing is enough because its loop re-reads pendingLogs.
     */
    private void loadYwMessagesAsync(final MHIChatLog log) {

        long msgid = log.getExtra(0);
        MxLog.trace(msgid);

        if (msgid > 0)
            pendingLogs.put(msgid, log);
        else
            return;

        if (loadThread != null && loadThread.isAlive())
            return;

        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                lock.lock();

                try {
                    int loded = (ywMessages == null ? 0 : ywMessages.size());
                    int last = -1;

                    // The loop stops when nothing is pending, when a request added no messages, or
                    // at 1000 loaded. For example, the first pass has loded 0 and last -1; after a
                    // page of 20, last is 0 and loded is 20, so it continues; a page that adds
                    // nothing leaves loded equal to last and the loop ends.
                    while (pendingLogs.size() > 0 && last != loded && loded < 1000) {	//stop after 1000 loaded messages

                        MxLog.debug("ToBeLoaded:%d, loaded:%d, last:%d", pendingLogs.size(), loded, loded - last);

                        last = loded;

                        // The IM requests are posted to the main thread, and this thread blocks
                        // until the callback signals success or error.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ywMessages == null)
                                    ywMessages = OpenIMAdapter.loadMessages(20, session, callback);
                                else
                                    OpenIMAdapter.loadMoreMessages(session, callback);
                            }
                        });

                        condition.await();

                        loded = (ywMessages == null ? 0 : ywMessages.size());

                        updateImageMessages();
                    }

                    MxLog.debug("ToBeLoaded:%d, loaded:%d, last:%d", pendingLogs.size(), loded, loded - last);
                } catch (Exception ex) {
                    // Any exception, including an interruption during await, is logged and ends
                    // the loop. The lock is still released below.
                    MxLog.debug(null, ex, "", new Object[0]);
                }

                lock.unlock();
                // Clearing the reference lets the next queued image start a new loader.
                loadThread = null;
            }
        }, "mLoadYwMessageThread");

        loadThread.start();
    }

    /**
     * Walks the loaded IM messages and matches them to pending logs by message id. Each matching
     * image log gets new content built from the message's path and body content, which is stored
     * through the service, and its thumbnail download is started. The walk stops early once
     * nothing is pending.
     */
    private void updateImageMessages() {
        MxLog.trace();

        for (YWMessage message : ywMessages) {

            long msgId = message.getMsgId();
            final MHIChatLog log = pendingLogs.get(msgId);
            if (log == null)
                continue;

            if (log.getContent() instanceof ChatContentImImage) {
                String path = message.getContent();
                String ywid = message.getMessageBody().getContent();

                ChatContentImImage newImage = new ChatContentImImage(log.getId(), null, path, ywid);
                MHChatLogService.getInstance().setLogContent(log, newImage);

                //start downloading the thumbnail
                newImage.downloadThumbnail(1, null);
            }

            // Every matched log is removed, including one whose content is no longer an image, so
            // it is not looked for again.
            pendingLogs.remove(msgId);
            if (pendingLogs.size() == 0)
                break;
        }
    }

}
