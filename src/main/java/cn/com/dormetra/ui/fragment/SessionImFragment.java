/*
 * Drives the message input bar of one chat session and the voice-message playback shared by every
 * chat log view. The current ExButtonMode decides which of the keyboard, emoji pager, rich IM
 * panel or hold-to-record button is shown, and setExButtonMode is the only path that changes it;
 * each change rebuilds the layout. Text, image and voice sends first pass checkCanSend (and, for
 * text and images, checkImAvailable), then go out through IMInterface, whose callbacks set the
 * chat log status to 1 on success or 2 on failure. A voice recording runs from touch-down to
 * touch-up into one fixed temp file, which is copied to a numbered file for upload. Playback state
 * is static, so at most one voice message plays at a time, whichever fragment started it.
 */
package cn.com.dormetra.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.MxNotification;
import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.phonecall.im.YTX.CCPDotView;
import cn.com.dormetra.phonecall.im.YTX.EmojiGrid;
import cn.com.dormetra.phonecall.im.YTX.EmojiconEditText;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.activity.ConfSecretaryActivity;
import cn.com.dormetra.ui.activity.H5Activity;
import cn.com.dormetra.ui.activity.NotificationActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import cn.com.dormetra.ui.adapter.EmojiPageAdapter;
import cn.com.dormetra.ui.model.SessionActivtyModelFactory;
import cn.com.dormetra.util.AudioUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.im.ChatContentImText;
import com.telvilix.mhsdk.im.ImChatLog;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

/**
 * Built with a session and a listener through its constructor rather than from arguments;
 * initViews tolerates a null session, but onPause, the watcher and the send paths dereference it.
 */
@SuppressLint("ValidFragment")
public class SessionImFragment extends BaseFragment
{
    //录音音量提示图标
    private static int[] recordingVolumeIcons = new int[] {
            R.drawable.session_recording_indicator_volume_02,
            R.drawable.session_recording_indicator_volume_03,
            R.drawable.session_recording_indicator_volume_04,
            R.drawable.session_recording_indicator_volume_05,
            R.drawable.session_recording_indicator_volume_06,
            R.drawable.session_recording_indicator_volume_07};
    /**
     * Process-wide counter that numbers the copies made by getRestoreAudioFile; it starts again at
     * 0 in a new process, so the names repeat across runs.
     */
    private static int restoreFileIndex = 0;

    //播放录音的MediaPlayer
    private static MediaPlayer playbackPlayer = null;
    //正在播放的语音消息
    static MHIChatLog playingLog = null;
    //正在播放语音时更新语音图标的ImageView
    private static ImageView playingIcon = null;
    //正在播放语音时的帧动画资源
    private static int[] playingFrames = null;
    //定时更新播放音频图标的Timer
    private static Timer playingAnimTimer = null;
    /**
     * Animation frames for a received voice message; stopPlayingAnimation leaves the icon on the
     * last frame.
     */
    private static int[] receivedAudioFrames = new int[] {
            R.drawable.calllog_im_audio_playing_recv_01,
            R.drawable.calllog_im_audio_playing_recv_02,
            R.drawable.calllog_im_audio_playing_recv_03
    };
    /**
     * Animation frames for a voice message sent by the current contact, picked when isSentByMe is
     * true.
     */
    private static int[] sentAudioFrames = new int[] {
            R.drawable.calllog_im_audio_playing_send_01,
            R.drawable.calllog_im_audio_playing_send_02,
            R.drawable.calllog_im_audio_playing_send_03
    };

    /**
     * NONE shows only the input line with no keyboard or panel; KEYBOARD raises the soft keyboard;
     * EMOJI and RICH_IM open their panel in the ex-buttons container; AUDIO_RECORD swaps the text
     * box for the record button.
     */
    enum ExButtonMode {NONE, KEYBOARD, EMOJI, RICH_IM, AUDIO_RECORD}
    private View recordIndicatorLayout;
    private View recordingLayout;
    private View cancelRecordLayout;
    private ImageView recordVolumeImage;
    private TextView recordDurationText;

    private View buttonsContainer;
    private View imEntriesLayout;
    private View exButtonsContainer;
    private View richImContainer;

    private CallLogListFragment callLogFragment;
    private EmojiconEditText inputEditText;
    private ImageView audioButtonIcon;
    private CheckBox emojiCheckBox;
    private ImageView richImIcon;
    private Button sendButton;
    private Button audioRecordButton;
    private View sendImageLayout;
    private View sendImageCameraLayout;
    private List<String> consultTopics= new ArrayList<>();
    private View conferenceSecretaryLayout;
    private View blankLayout;
	private View notificationLayout;
    private View reservationLayout;
    
    private ViewPager emojiPager;
    private CCPDotView emojiDotIndicator;
    private EmojiPageAdapter emojiPageAdapter;

    private View audioCallLayout;
    private View videoCallLayout;
    private ImageView videoCallShortcut;
    private ImageView audioCallShortcut;
    private ViewStub recordIndicatorStub;

    /**
     * The session this input bar writes to; null means only the views are bound, with no log list,
     * emoji pager or state refresh.
     */
    MHISession session = null;
    private ExButtonMode exButtonMode = ExButtonMode.NONE;

    public interface SessionImListener
    {
        enum InConfStatus {NOT_IN_CONF, IN_CONF, CONNECTING}

        void clickToCall(final boolean isVideo);

        InConfStatus getInConfStatus();
        /***
         * 调取预约会议相应的操作类型
         */
        void selectedOperatorType(int operatorType);
    }
    /**
     * Host callbacks for starting calls, querying conference state and forwarding the reservation
     * result from the secretary screen.
     */
    SessionImListener listener;

    /**
     * The session and listener are kept as given; the listener is used without a null check by the
     * call buttons and the audio button.
     */
    public SessionImFragment(MHISession session, SessionImListener listener)
    {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_session_im;
    }

    /**
     * Binds every view, sets which rich IM entries show for the session type, and, when a session
     * exists, fills the emoji pager, restores the draft, applies the initial NONE layout and
     * attaches the call log list.
     */
    @Override
    public void initViews(View parent)
    {
        // The temp directory must exist before startRecording writes the temp file into it; mkdir
        // creates only the last path level.
        File dir = new File(getAudioTempDir());
        if(! dir.exists()) {
            dir.mkdir();
        }

        inputEditText = (EmojiconEditText)parent.findViewById(R.id.et_im_text);
        audioButtonIcon  = (ImageView)parent.findViewById(R.id.iv_im_audio);
        emojiCheckBox = (CheckBox)parent.findViewById(R.id.cb_im_emoji);
        richImIcon = (ImageView)parent.findViewById(R.id.iv_rich_im);

        sendButton = (Button)parent.findViewById(R.id.btn_send);
        audioRecordButton = (Button)parent.findViewById(R.id.btn_im_audio_record);

        emojiPager = (ViewPager)parent.findViewById(R.id.vp_emoji_pager);
        emojiDotIndicator = (CCPDotView) parent.findViewById(R.id.dot_current_page_indicator);

        sendImageLayout = parent.findViewById(R.id.layout_send_image);
        sendImageCameraLayout = parent.findViewById(R.id.layout_send_image_camera);
        conferenceSecretaryLayout = parent.findViewById(R.id.layout_conference_secretary);
        blankLayout = parent.findViewById(R.id.layout_blank);
        notificationLayout = parent.findViewById(R.id.layout_notification);
        reservationLayout = parent.findViewById(R.id.layout_reservation);
        // Group names compared in checkCanSend; each call to initViews adds both names again,
        // which changes nothing because only contains is used.
        consultTopics.add("法律咨询");
        consultTopics.add("公证咨询");
        // A one-to-one session hides the conference secretary, notification and reservation
        // entries and shows a blank placeholder instead.
        if(session!= null && session.isP2p()){
            conferenceSecretaryLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.GONE);
            reservationLayout.setVisibility(View.GONE);
        }
        // In a group, a system group the user did not create hides the secretary and notification
        // entries; every other group shows them. The reservation entry keeps its layout visibility
        // here.
        if (session!= null && session.isGroup()) {
            MHIGroup group = session.getGroup();
            if (group!=null ) {
                if((group.isSysGroup()&&!group.isCreator())){
                    conferenceSecretaryLayout.setVisibility(View.GONE);
                    blankLayout.setVisibility(View.VISIBLE);
                    notificationLayout.setVisibility(View.GONE);
                }else{
                    conferenceSecretaryLayout.setVisibility(View.VISIBLE);
                    blankLayout.setVisibility(View.GONE);
                    notificationLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        audioCallLayout = parent.findViewById(R.id.layout_audio_call);
        videoCallLayout = parent.findViewById(R.id.layout_video_call);
        videoCallShortcut = (ImageView)parent.findViewById(R.id.iv_video_call_shortcut);
        audioCallShortcut = (ImageView)parent.findViewById(R.id.iv_audio_call_shortcut);
        recordIndicatorStub = (ViewStub)parent.findViewById(R.id.vs_record_indicator);

        buttonsContainer = parent.findViewById(R.id.layout_buttons_container);
        imEntriesLayout = parent.findViewById(R.id.layout_im_entries);
        exButtonsContainer = parent.findViewById(R.id.layout_ex_buttons_container);
        richImContainer = parent.findViewById(R.id.layout_rich_im_container);

        // With a null session the IM entries keep their layout visibility and the emoji pager gets
        // no adapter.
        if (session != null)
        {
            imEntriesLayout.setVisibility(View.VISIBLE);
            refreshInputState();

            //初始化表情面板
            emojiPageAdapter = new EmojiPageAdapter(getFragmentManager(), emojiItemClickListener);
            emojiPager.setAdapter(emojiPageAdapter);
            emojiPager.setCurrentItem(0);
            emojiPager.setOnPageChangeListener(emojiPageChangeListener);
            // One dot per emoji page; emojiPageChangeListener moves the highlighted dot as pages
            // change.
            emojiDotIndicator.setDotCount(emojiPageAdapter.getCount());

            // A non-empty draft is placed into the input box as starting text.
            if (!TextUtils.isEmpty(session.getDraft()))
            {
                inputEditText.setText(session.getDraft());
            }

            // exButtonMode is still NONE here, so this sets the starting layout: no panel, no
            // keyboard, send button matching the restored draft.
            updateExButtonLayout();
            //根据session获取日志页面
            callLogFragment = CallLogListFragment.newInstance(session,this);
            ((BaseActivity)getActivity()).addFragment(R.id.calllog_fragment_container,
                    callLogFragment,false,null);
            updateCallButtons();
        }
    }

    /**
     * Every control stays inert unless the applyIm preference is true; the preference value is
     * cast to Boolean, so it must hold one.
     */
    @Override
    public void setupListeners(Activity activity, View parent)
    {
        if ((Boolean)MHAppPreference.getInstance().applyIm.getValue()) {  //如果配置支持IM功能
            audioCallLayout.setOnClickListener(audioCallClickListener);
            videoCallLayout.setOnClickListener(videoCallClickListener);

            videoCallShortcut.setOnClickListener(videoCallClickListener);
            audioCallShortcut.setOnClickListener(audioCallClickListener);

            inputEditText.setOnClickListener(inputClickListener);
            inputEditText.setOnFocusChangeListener((inputFocusListener));
            inputEditText.addTextChangedListener(inputTextWatcher);
            sendButton.setOnClickListener(sendClickListener);
            audioButtonIcon.setOnClickListener(audioButtonClickListener);
            emojiCheckBox.setOnCheckedChangeListener(emojiCheckedChangeListener);
            richImIcon.setOnClickListener(richImClickListener);
            sendImageLayout.setOnClickListener(photoPickClickListener);
            sendImageCameraLayout.setOnClickListener(cameraClickListener);
            conferenceSecretaryLayout.setOnClickListener(confSecretaryClickListener);
            audioRecordButton.setOnTouchListener(audioRecordTouchListener);
            // 点击通知
            notificationLayout.setOnClickListener(notificationClickListener);
            // 预约会议
			reservationLayout.setOnClickListener(reservationClickListener);
        }
    }

    /**
     * Runs on every pause, so the draft tracks the latest text even when the fragment is not
     * destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
    
        // Saves the current input as the session's draft; session must not be null here.
        String sname = inputEditText.getText().toString();
        session.setDraft(sname);
    }
    /**
     * Registers for member changes of the session's group each time the fragment resumes;
     * one-to-one sessions have no group and skip this.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MHIGroup group = getCurrentGroup();
        if (group != null)
        {
            group.watch(groupWatcher);
        }
    }

    /**
     * Unregisters the group watcher and stops any voice playback before the fragment goes away;
     * stopPlayback is static, so this also stops playback started from another instance.
     */
    @Override
    public void onDestroy() {
        MHIGroup group = getCurrentGroup();
        if (group != null)
        {
            group.removeWatcher(groupWatcher);
        }
        
        stopPlayback();
        super.onDestroy();
    }

    /**
     * Listens for members added to or removed from groups; both events share onGroupMemberChanged.
     */
    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher()
    {
        @Override
        public void onMembersAdded(MHIGroup group, MHWatch4Group.CachedMembers.Added added)
        {
            onGroupMemberChanged(group, added.item);
        }

        @Override
        public void onMembersRemoved(MHIGroup group, MHWatch4Group.CachedMembers.Removed removed)
        {
            onGroupMemberChanged(group, removed.item);
        }

        // Acts only when the change is for this session's group and the member is the current
        // contact, both compared by reference; joining or leaving then re-enables or disables the
        // input controls.
        void onGroupMemberChanged(MHIGroup group, MHIContact contact)
        {
            if (session.getGroup() == group)
            {
                if (contact == ContactUtil.currentContact())
                {   //我自己进出讨论组 refresh
                    refreshInputState();
                }
            }
        }
    };

    /**
     * For a group session, disables the audio toggle, text box, emoji box and rich IM icon when
     * the group is dismissed or the user is no longer a member; one-to-one sessions are left as
     * they are.
     */
    private void refreshInputState()
    {
        if (session.isGroup())
        {
            boolean enabled = true;
            if (session.getGroup().isDismissed() || !session.getGroup().isSelfMember())
            {
                enabled = false;
            }
            audioButtonIcon.setEnabled(enabled);
            inputEditText.setEnabled(enabled);
            emojiCheckBox.setEnabled(enabled);
            richImIcon.setEnabled(enabled);
        }
    }

    /**
     * Hides or shows the four call controls from the isShowCallButton argument, which defaults to
     * true; with no arguments at all their visibility is left untouched.
     */
    private void updateCallButtons()
    {
        if (getArguments() != null)
        {
            boolean show = getArguments().getBoolean("isShowCallButton",true);
            WidgetUtil.setVisible(audioCallLayout,show);
            WidgetUtil.setVisible(videoCallLayout,show);
            WidgetUtil.setVisible(videoCallShortcut,show);
            WidgetUtil.setVisible(audioCallShortcut, show);
        }
    }

    /**
     * Resets every panel to the NONE baseline first, then applies the current mode, so a mode
     * switch never leaves an earlier panel visible.
     */
    private void updateExButtonLayout()
    {
        exButtonsContainer.setVisibility(View.GONE);
        richImContainer.setVisibility(View.GONE);
        emojiDotIndicator.setVisibility(View.GONE);
        emojiPager.setVisibility(View.GONE);
        audioRecordButton.setVisibility(View.GONE);
        inputEditText.setVisibility(View.VISIBLE);
        emojiCheckBox.setVisibility(View.VISIBLE);

        switch(exButtonMode)
        {
            case EMOJI:
                exButtonsContainer.setVisibility(View.VISIBLE);
                emojiPager.setVisibility(View.VISIBLE);
                emojiDotIndicator.setVisibility(View.VISIBLE);
                // ADJUST_NOTHING stops the window from resizing while the emoji pager sits where
                // the keyboard would be; the KEYBOARD branch below switches back to ADJUST_RESIZE.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                break;
            case RICH_IM:
                exButtonsContainer.setVisibility(View.VISIBLE);
                richImContainer.setVisibility(View.VISIBLE);
                break;
            case AUDIO_RECORD:
                audioRecordButton.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.INVISIBLE);
                emojiCheckBox.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // KEYBOARD focuses the box and shows the keyboard; EMOJI keeps focus so the cursor marks
        // where emoji go, but hides the keyboard; every other mode makes the box unfocusable and
        // hides it.
        if (exButtonMode == ExButtonMode.KEYBOARD)
        {
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            WidgetUtil.showSoftInput2(getActivity(), inputEditText);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        else if (exButtonMode == ExButtonMode.EMOJI)
        {
			inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            WidgetUtil.hideSoftInputFromView(getActivity(), inputEditText);
        }else
        {
            // setFocusable(false) also clears focusable-in-touch-mode, which is why
            // inputClickListener and onEmojiClick set it back before asking for focus.
            inputEditText.setFocusable(false);
            WidgetUtil.hideSoftInputFromView(getActivity(), inputEditText);
        }

        // In record mode the audio icon shows the text icon, so the same button switches back to
        // typing.
        if (exButtonMode == ExButtonMode.AUDIO_RECORD)
		{
			audioButtonIcon.setImageResource(R.drawable.session_im_text);
		}
		else
		{
			audioButtonIcon.setImageResource(R.drawable.session_im_audio_selector);
		}

        // The listener is detached while the check state is synced; otherwise setChecked would
        // call emojiCheckedChangeListener, which calls setExButtonMode and re-enters this method.
        emojiCheckBox.setOnCheckedChangeListener(null);
        emojiCheckBox.setChecked(exButtonMode == ExButtonMode.EMOJI);
        emojiCheckBox.setOnCheckedChangeListener(emojiCheckedChangeListener);

        updateSendState();
    }


    /**
     * Starts an audio call through the host listener; the same listener is attached to the layout
     * and to the shortcut icon.
     */
    private View.OnClickListener audioCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            listener.clickToCall(false);
        }
    };

    /**
     * Starts a video call through the host listener; the same listener is attached to the layout
     * and to the shortcut icon.
     */
    private View.OnClickListener videoCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            listener.clickToCall(true);
        }
    };

    /**
     * A tap on the box restores touch focusability, because modes other than KEYBOARD and EMOJI
     * turn it off, then switches to the keyboard.
     */
    private View.OnClickListener inputClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            setExButtonMode(ExButtonMode.KEYBOARD);
        }
    };

    /**
     * Any gain of focus by the text box switches to KEYBOARD mode.
     */
    private View.OnFocusChangeListener inputFocusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                setExButtonMode(ExButtonMode.KEYBOARD);
            }
        }
    };

    /**
     * Only afterTextChanged does work: after each edit, the send button and rich IM icon are
     * re-evaluated.
     */
    TextWatcher inputTextWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {

        }

        public void afterTextChanged(Editable s)
        {
            updateSendState();
        }
    };

    /**
     * The only setter for exButtonMode; every mode change rebuilds the layout at once.
     */
    private void setExButtonMode(ExButtonMode mode)
    {
        MxLog.debug(mode);
        this.exButtonMode = mode;
        updateExButtonLayout();
    }

    /**
     * When the fragment is hidden while the keyboard is up, dropping to NONE hides the keyboard;
     * emoji, rich IM and record modes are kept as they are.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden && exButtonMode == ExButtonMode.KEYBOARD)
        {
            setExButtonMode(ExButtonMode.NONE);
        }
    }

    /**
     * Shows the send button only when the visible text box holds non-blank text, and the rich IM
     * icon otherwise. Example: "  " trims to empty, so the icon shows; in AUDIO_RECORD the box is
     * INVISIBLE, so even a draft shows the icon.
     */
    private void updateSendState()
    {
        boolean hasText = inputEditText.getText().toString().trim().length() > 0;
        if (inputEditText.getVisibility() != View.VISIBLE)
        {
            hasText = false;
        }

        this.richImIcon.setVisibility(hasText ? View.INVISIBLE : View.VISIBLE);
        sendButton.setVisibility(hasText? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Checks whether the session may send. For a contact who is not a friend, it adds a system
     * message with an add-contact link. Service groups with a matching consult topic are let
     * through even when not a member.
     */
    public boolean checkCanSend()
    {
        // Starts false, so a session that is neither one-to-one nor group can never send.
        boolean canSend = false;
        if (session.isP2p())
        {
            MHIContact contact = session.getContact();
            if (contact.isContactable())
            {
                canSend = true;
            }
            else
            {
                String content = "您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。";
                content += "<a href=\"addcontact://"+contact.getId()+"\">发送好友验证</a>";
                MHChatLogService.getInstance().createSysMsgLogWithFlag(session, content);
            }
        }
        else if (session.isGroup())
        {
			MHIGroup group = session.getGroup();
			// Passes when the group name is one of consultTopics and the group is both real-name
			// and a system group, or when the group is not dismissed and the user is a member.
			// Example: a real-name system group named after a consult topic passes even for a
			// non-member.
			if ((consultTopics.contains(session.getGroup().getName())&&session.getGroup().isRealnameGroup()&&group.isSysGroup())||(!group.isDismissed() && group.isSelfMember()))
            {
                canSend = true;
            } else
			{
                WidgetUtil.showToast("此群已被删除或您已离开此群");
			}
        }
        return canSend;
    }

	/**
	 * Reads the static IMInterface.loggedIn flag and shows a toast when it is false.
	 */
	private boolean checkImAvailable() {

		boolean bcheck = true;
		if (!IMInterface.loggedIn) {
			WidgetUtil.showToast("IM即时消息系统状态异常，建议重新登录");
			bcheck = false;
		}

		return bcheck;
	}

    /**
     * checkCanSend runs first, so a blocked one-to-one chat still gets its system message even
     * when IM is offline; the || short-circuit skips checkImAvailable in that case.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!checkCanSend() || !checkImAvailable())
            {
                return;
            }
            String sendString = inputEditText.getText().toString();
            // The untrimmed text is checked here; blank-only text cannot arrive through the
            // button, since updateSendState hides it.
            if (sendString.length()==0){
                return;
            }
            // The box is cleared before the log is built; the timestamp is in seconds since the
            // epoch.
            inputEditText.setText("");
            MHIChatLog log = ImChatLog.newTextLog(session, System.currentTimeMillis() / 1000, ContactUtil.currentContact(), sendString, 0, -1);

            sendTextLog(log);

        }
    };

    /**
     * Toggles between record and keyboard modes; record mode is refused, with a log entry only,
     * while the host reports a conference that is active or connecting.
     */
    private View.OnClickListener audioButtonClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {

            if (exButtonMode == ExButtonMode.AUDIO_RECORD)
            {
                setExButtonMode(ExButtonMode.KEYBOARD);
            }
            else
            {
                if(listener.getInConfStatus() != SessionImListener.InConfStatus.NOT_IN_CONF)
                {
                    MxLog.info2("已经在会议中，不能发送录音");
                }
                else
                {
                    setExButtonMode(ExButtonMode.AUDIO_RECORD);
                }
            }
        }
    };

    /**
     * Press starts recording, release or cancel stops it, and moves update the cancel hint;
     * returning false leaves the button's own touch handling running.
     */
    private View.OnTouchListener audioRecordTouchListener = new View.OnTouchListener()
    {

        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            switch( motionEvent.getAction() )
            {
                case MotionEvent.ACTION_DOWN:
                {
                    startRecording(motionEvent);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    stopRecording(motionEvent);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    updateRecordHint(motionEvent);
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Checking the emoji box opens the emoji panel; unchecking it returns to the keyboard.
     */
    private CompoundButton.OnCheckedChangeListener emojiCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
        {
            setExButtonMode(checked? ExButtonMode.EMOJI: ExButtonMode.KEYBOARD);
        }
    };

    /**
     * Only page selection matters here: it moves the highlighted dot to the new page.
     */
    private ViewPager.OnPageChangeListener emojiPageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int newPosition)
        {
            emojiDotIndicator.setSelectedDot(newPosition);
        }

    };

    /**
     * Inserts the chosen emoji text at the cursor, replacing any selection.
     */
    private EmojiGrid.OnEmojiItemClickListener emojiItemClickListener = new EmojiGrid.OnEmojiItemClickListener()
    {

        @Override
        public void onEmojiClick(int emojiCount, String content)
        {

            if (inputEditText == null || content == null)
            {
                return;
            }
            // requestFocus can fire inputFocusListener and switch to KEYBOARD, so EMOJI is set
            // afterwards to leave the emoji panel as the final mode.
            if (!inputEditText.isFocused())
            {
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.requestFocus();
                setExButtonMode(ExButtonMode.EMOJI);
            }

            // Start and end can come in either order; min and max normalize them. Example: text
            // "abcd" with selection 3 to 1 replaces "bc". A negative start means no cursor, so the
            // emoji is appended.
            int start = inputEditText.getSelectionStart();
            int end = inputEditText.getSelectionEnd();

            if (start < 0)
            {
                inputEditText.append(content);
            } else
            {
                inputEditText.getText().replace(Math.min(start, end),
                        Math.max(start, end), content, 0, content.length());
            }
        }

        // Acts like a backspace key press by sending DEL down and up through the input connection;
        // nothing happens while the box has no connection.
        @Override
        public void onEmojiDelete()
        {

            if (inputEditText != null && inputEditText.getInputConnection() != null)
            {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEditText.getInputConnection().sendKeyEvent(event);
                event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                inputEditText.getInputConnection().sendKeyEvent(event);
            }
        }
    };

    /**
     * The rich IM icon toggles its panel: a second tap closes it back to NONE.
     */
    private View.OnClickListener richImClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (exButtonMode == ExButtonMode.RICH_IM)
            {
                setExButtonMode(ExButtonMode.NONE);
            }
            else
            {
                setExButtonMode(ExButtonMode.RICH_IM);
            }

        }
    };

    /**
     * Opens the photo picker with no camera and no crop; request code 1 comes back through
     * onActivityResult into sendPickedImage, and the panel closes right after launching.
     */
    private View.OnClickListener photoPickClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!checkCanSend() || !checkImAvailable())
            {
                return;
            }
            Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);
            intent.putExtra("takePhoto", false);
            intent.putExtra("needCrop", false);
            startActivityForResult(intent, 1);
            setExButtonMode(ExButtonMode.NONE);
        }
    };

    /**
     * Same as the photo picker but takes a new photo; unlike the picker, it leaves the current
     * mode open.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!checkCanSend() || !checkImAvailable())
            {
                return;
            }
            Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);
            intent.putExtra("takePhoto", true);
            intent.putExtra("needCrop", false);
            startActivityForResult(intent, 1);
        }
    };
    
    /**
     * Refuses when already in a conference. Otherwise it asks the conference service for a
     * conference id for this group and opens the secretary screen with showUiModel 1 on success or
     * 2 on failure; both use request code 2.
     */
    private View.OnClickListener confSecretaryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (SessionActivtyModelFactory.getModel(session,
                            getActivity()).getInConfStatus() != SessionImListener.InConfStatus.NOT_IN_CONF){
                WidgetUtil.showToast("您已经在会议中");
                return;
            }

            MHCore.getInstance().getConferenceService().queryConfIdByGroup(String.valueOf
                    (session.getGroup().getId()), new MHOperationCallback.StringCallback()
            {
                @Override
                public void onSuccess(@Nullable String s)
                {
                    super.onSuccess(s);
                    // The result may arrive on another thread, so the screen is opened on the main
                    // thread, and only if the fragment is still attached to an activity.
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Activity activity= getActivity();
                            if(activity!=null) {
                                Intent intent = new Intent(activity, ConfSecretaryActivity.class);
                                intent.putExtra("sessionid", session.getId());
                                intent.putExtra("showUiModel", 1);
                                startActivityForResult(intent, 2);
                            }
                        }
                    });

                }

                @Override
                public void onFailure(int errorCode, @Nullable String message)
                {
                    super.onFailure(errorCode, message);
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (getActivity()!=null) {
                                Intent intent = new Intent(PhoneCallApplication.getInstance(), ConfSecretaryActivity.class);
                                intent.putExtra("sessionid", session.getId());
                                intent.putExtra("showUiModel", 2);
                                startActivityForResult(intent, 2);
                            }
                        }
                    });
                }
            });


        }
    };

    /**
     * Opens the notification list when the fragment is attached.
     */
    private View.OnClickListener notificationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
             Activity activity=getActivity();
             if (activity!=null){
                 Intent intent = new Intent(activity,NotificationActivity.class);
                 startActivity(intent);
             }
        }
    };

    //点击进入预约会议
	private View.OnClickListener reservationClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			// Launches the web page for scheduling a meeting for the current group, passing the
			// group id under both groupId and groupid. It starts from the application context,
			// which needs FLAG_ACTIVITY_NEW_TASK.
			if(getCurrentGroup() != null){
				Intent intent = new Intent(PhoneCallApplication.getInstance(), H5Activity.class);
				intent.putExtra("groupId", getCurrentGroup().getId());
				intent.putExtra("url", "http://test.example/common/#/scheduleDetail/" + getCurrentGroup().getId()+"?type=Create");

				intent.putExtra("title", "选择会议预约主席");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("groupid",getCurrentGroup().getId());

				PhoneCallApplication.getInstance().startActivity(intent);
			}
		}
	};

    /**
     * Handles only RESULT_OK. Code 1 sends the picked image from the uri extra; code 2 forwards
     * the secretary's operation_type, -1 when absent, to the listener.
     */
    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 1)
            {
                Bundle bundle = data.getExtras();
                sendPickedImage((Uri)bundle.get("uri"));
            }
            //预约会议主席详情返回（确认or取消）
            else if (requestCode == 2 && data!= null)
            {
                int operatorType =  data.getIntExtra("operation_type",-1);

                if (listener != null)
                {
                        // Waits 500 ms on the calling thread before the listener is told of the
                        // operation.
                        try {
                            //延时一段时间
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listener.selectedOperatorType(operatorType);
                }
                MxLog.info2(new Object[]{getClass().getSimpleName(),"operatorType====="+operatorType});
            }
        }


    }

    /**
     * Null when there is no session or the session has no group.
     */
    @Nullable
    public MHIGroup getCurrentGroup()
    {      return session == null ? null : session.getGroup();    }

    /**
     * The log must hold text content, or the assertion fails. The text is sent through
     * IMInterface, and the same log object is marked 1 on success or 2 on failure.
     */
    void sendTextLog(final MHIChatLog log)
    {
        Assert.assertTrue(log.getContent() instanceof ChatContentImText);
        ChatContentImText xtext = (ChatContentImText)(log.getContent());

        IMInterface.sendText(xtext.getText(), session,
                new MHOperationCallback.MHProgressCallback<Object, Object>()
                {
                    @Override
                    public void onSuccess(Object payload)
                    {
                        MHChatLogService.getInstance().setLogStatus(log, 1);
                    }

                    @Override
                    public void onFailure(int reason, Object payload)
                    {
                        MHChatLogService.getInstance().setLogStatus(log, 2);
                    }

                    @Override
                    public void onProgress(int progress)
                    {
                    }
                });
    }

    /**
     * Decodes the picked image, sampled against 1024 by 1024, then builds an image log with a
     * preview scaled to fit 480 by 480 and sends it. A decode exception is only logged; a null
     * bitmap also shows a toast.
     */
    private void sendPickedImage(Uri uri)
    {
        Bitmap bmp;
        try
        {
            bmp = ImageUtil.decodeSampledUri(getActivity().getContentResolver(), uri, 1024, 1024);
        }
        catch (Exception e)
        {
            MxLog.error(null, e, "");
            return;
        }

        if (bmp == null)
        {
            MxLog.error("bmp == null");
            WidgetUtil.showToast("发送图片失败");
            return;
        }

        //发送图片
        Bitmap previewBitmap = ImageUtil.scaleToFit(bmp, 480, 480);
        MHIChatLog log = ImChatLog.newImageLogWithPreview(session, System.currentTimeMillis() / 1000, ContactUtil.currentContact(), previewBitmap, bmp, 0);
        sendImageLog(log);
    }

    /**
     * Uploads the file path given by getFilePath(false) of the image content and marks the log 1
     * or 2 when the upload ends.
     */
    private void sendImageLog(final MHIChatLog log)
    {
        Assert.assertTrue(log.getContent() instanceof ChatContentImImage);
        ChatContentImImage ximg = (ChatContentImImage)(log.getContent());
        String path = ximg.getFilePath(false);
        IMInterface.sendFile(path, session, new MHOperationCallback.MHProgressCallback<Object, Object>()
        {
            @Override
            public void onSuccess(Object payload)
            {MxLog.warn("sendImage ok");
                MHChatLogService.getInstance().setLogStatus(log, 1);
            }

            @Override
            public void onFailure(int reason, Object payload) {
                MxLog.warn("sendImage failed");
                MHChatLogService.getInstance().setLogStatus(log, 2);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Only the user's own logs are resent: the failed log is removed from the service and a copy
     * is sent in its place. Only text and image content have a send path here.
     */
    public void resendFailedLog(MHIChatLog log)
    {
        if (log.isSentByMe())
        {
            MHChatLogService.getInstance().removeLog(log);
            MHIChatLog newLog = ImChatLog.copyLog(log);
            if (newLog.getContentType() == ChatContentImText.type)
            {
                sendTextLog(newLog);
            }
            else if (newLog.getContentType() == ChatContentImImage.type)
            {
                sendImageLog(newLog);
            }
        }
    }

    /**
     * Starts recording on touch-down, unless checkCanSend refuses. A non-zero recordStartTime
     * means a recording is already running, so repeated downs only refresh the hint.
     */
    public void startRecording(MotionEvent motionEvent)
    {
        if (!checkCanSend())
        {
            return;
        }
        if (recordStartTime == 0)
        {
            recordStartTime = System.currentTimeMillis();
            // The indicator stub is inflated once; setting it to null marks it done, and the views
            // inside are looked up from the inflated tree.
            if (recordIndicatorStub != null)
            {
                recordIndicatorStub.inflate();
                recordIndicatorStub = null;
                View parent = getView();
                recordIndicatorLayout = parent.findViewById(R.id.layout_record_indicator);
                recordingLayout = parent.findViewById(R.id.layout_recording);
                cancelRecordLayout = parent.findViewById(R.id.layout_cancel_record);
                recordVolumeImage = (ImageView) parent.findViewById(R.id.iv_record_indicator_volume);
                recordDurationText = (TextView) parent.findViewById(R.id.tv_record_duration);
            }

            // Every recording reuses one temp file, so an earlier non-empty file is deleted before
            // the new recording starts.
            String tempFile = getAudioTempFile();
            File f = new File(tempFile);
            if (f.length()>0)
            {
                f.delete();
            }

            // AudioUtil.startRecord returns the recorder, which is kept so stopRecording and
            // updateVolumeIndicator can reach it.
            mediaRecorder = AudioUtil.startRecord(tempFile);
            // Samples the volume every 200 ms, first after 200 ms, on the timer's own thread.
            volumeTimer = new Timer("mRefreshVolumeTimer");
            volumeTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    updateVolumeIndicator();
                }
            }, 200, 200);
        }
        // The countdown text stays hidden until updateVolumeIndicator passes 50 seconds.
        recordDurationText.setVisibility(View.GONE);

        updateRecordHint(motionEvent);
    }
    /**
     * Ends the recording and hides the indicator. Releasing outside the cancel zone, or a null
     * event from the time limit, sends the audio; releasing inside the zone deletes the temp file.
     */
    public void stopRecording(MotionEvent motionEvent)
    {
        if (recordIndicatorLayout != null)
        {
            recordIndicatorLayout.setVisibility(View.INVISIBLE);
        }

        if (volumeTimer != null)
        {
            volumeTimer.cancel();
            volumeTimer = null;
        }

        if (mediaRecorder != null)
        {
            // The recorder is stopped and cleared under the same lock that updateVolumeIndicator
            // holds while reading the amplitude, so the timer thread never reads a stopped
            // recorder.
            synchronized (this)
            {
                AudioUtil.stopRecord(mediaRecorder);
                mediaRecorder = null;
            }

            if (recordStartTime != 0)
            {
                String sourceFile = getAudioTempFile();
                File f = new File(sourceFile);
                String restoreFile;
                boolean sendCurrent = !isCancelZone(motionEvent) || f == null;
                if (sendCurrent)
                {
                    // The upload uses a numbered copy, so the fixed temp file can be reused by the
                    // next recording while the previous one is still uploading.
                    restoreFile = getRestoreAudioFile();
                    FileUtil.copyFile(sourceFile, restoreFile);
                    sendAudioFile(sourceFile, restoreFile);
                }
                else
                {
                    f.delete();
                }
                // Clearing the start time lets the next touch-down start a new recording.
                recordStartTime = 0;
            }
        }
    }
    /**
     * Shows the indicator while a recording runs and switches between the recording and cancel
     * views as the finger moves across the cancel line; with a null event only the indicator
     * visibility changes.
     */
    public void updateRecordHint(MotionEvent motionEvent)
    {
        // 录音提示尚未加载时无需更新
        if (recordIndicatorLayout == null)
        {
            return;
        }
        if (recordStartTime == 0)
        {
            recordIndicatorLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            recordIndicatorLayout.setVisibility(View.VISIBLE);
            if (motionEvent != null)
            {
                if (isCancelZone(motionEvent))
                {
                    recordingLayout.setVisibility(View.GONE);
                    cancelRecordLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    recordingLayout.setVisibility(View.VISIBLE);
                    cancelRecordLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    //录音
    private MediaRecorder mediaRecorder = null;
    /**
     * Start time in milliseconds; 0 means no recording is running, which startRecording,
     * stopRecording and updateRecordHint all test.
     */
    private long recordStartTime = 0;
    /**
     * Volume sampling timer, present only while a recording runs.
     */
    private Timer volumeTimer=null;
    /**
     * The temp directory sits under the path from SundryUtil.getFilesDirPath(true) and ends with a
     * slash, so file names are appended directly.
     */
    private String getAudioTempDir()
    {
        String root = SundryUtil.getFilesDirPath(true);
        return root + "/im_audio_temp/";
    }

    /**
     * One fixed file that each new recording overwrites.
     */
    private String getAudioTempFile()
    {
        return getAudioTempDir() + "audio_temp.amr";
    }

    /**
     * Increments the shared counter before building the name, so the first call gives
     * audio_to_restore_temp1.amr in the temp directory.
     */
    private String getRestoreAudioFile()
    {
        ++restoreFileIndex;
        return getAudioTempDir() + "audio_to_restore_temp"+restoreFileIndex+".amr";
    }
    /**
     * The cancel line lies halfway between the bottom of the indicator and the top of the record
     * button. Example: indicator top 300, height 200, button top 900 gives a line at 700, so a
     * finger at raw Y 650 cancels. A null event never cancels.
     */
    boolean isCancelZone(MotionEvent motionEvent)
    {
        if (motionEvent != null)
        {
            int rawY = (int)motionEvent.getRawY();
            int[] xy = new int[2];
            audioRecordButton.getLocationOnScreen(xy);
            int buttonTop = xy[1];
            recordIndicatorLayout.getLocationOnScreen(xy);
            int thresholdTop = xy[1];
            thresholdTop = thresholdTop + recordIndicatorLayout.getHeight();
            int thresholdLine = (thresholdTop+buttonTop)/2;
            return rawY < thresholdLine;
        }
        return false;
    }

    /**
     * Reads the recording's duration by opening it in a MediaPlayer. Under 1000 ms both files are
     * deleted and a too-short toast shows; if the player cannot be created, a failure toast shows
     * and the files stay.
     */
    public void sendAudioFile(final String voiceFile , final String restoreFilePath)
    {
        MediaPlayer mediaPlayer = MediaPlayer.create(PhoneCallApplication.getInstance(), Uri.parse(voiceFile));
        if (mediaPlayer != null)
        {

            int voiceDuration = mediaPlayer.getDuration();
            mediaPlayer.release();
            if (voiceDuration<1000)
            {
                //录音时间小于1s
                WidgetUtil.showToast("录音时间太短");
                File f = new File(voiceFile);
                if (f != null)
                {
                    f.delete();
                }
                File restoreFile = new File(restoreFilePath);
                if (restoreFilePath != null)
                {
                    restoreFile.delete();
                }
                return;
            }
            // The chat log refers to the fixed temp file path, while the upload below sends the
            // numbered restore copy.
            final MHIChatLog log = ImChatLog.newAudioLog(this.session, System.currentTimeMillis() / 1000, getAudioTempFile(), "amr", voiceDuration, 0);

            Assert.assertTrue(log.getContent() instanceof ChatContentImAudio);
            String path = restoreFilePath;

            IMInterface.sendAudio(path, voiceDuration, session, new MHOperationCallback.MHProgressCallback<Object, Object>()
            {
                @Override
                public void onSuccess(Object payload)
                {
                    MxLog.warn("sendAudio ok");
                    MHChatLogService.getInstance().setLogStatus(log, 1);
                    File restoreFile = new File(restoreFilePath);
                    if (restoreFile != null)
                    {
                        restoreFile.delete();
                    }
                    // After a successful upload the restore copy is deleted, along with
                    // temp-directory files whose names match 32 letters or digits.
                    FileUtil.deleteFilesMatching(getAudioTempDir(),"([a-zA-Z0-9]{32})");

                }

                @Override
                public void onFailure(int reason, Object payload) {
                    MxLog.warn("sendAudio failed, errCode=%d, %s", reason, payload);
                    MHChatLogService.getInstance().setLogStatus(log, 2);

                    File restoreFile = new File(restoreFilePath);
                    if (restoreFile != null)
                    {
                        restoreFile.delete();
                    }
                }

                @Override
                public void onProgress(int progress) {
                }
            });

        }
        else
        {
            WidgetUtil.showToast("录音失败");
        }
    }

    /**
     * Runs on the volume timer thread. The level is amp/32767 × 6, plus 0.5, × 1.2, clamped to
     * 0–5. Example: amp 16384 gives 3.0 + 0.5 = 3.5, × 1.2 = 4.2, so icon 4; amp 0 gives 0.6, so
     * icon 0.
     */
    void updateVolumeIndicator()
    {
        double amp;
        synchronized (this)
        {
            if (mediaRecorder == null)
            {
                return;
            }
            amp = mediaRecorder.getMaxAmplitude();
        }
        double normalAmp = amp / 32767.0;
        normalAmp *= recordingVolumeIcons.length;
        normalAmp += 0.5;
        normalAmp *= 1.2;
        normalAmp = Math.min(Math.max(0, normalAmp), recordingVolumeIcons.length - 1);
        setImageResourceOnUi(recordVolumeImage, recordingVolumeIcons[(int) normalAmp]);

        ThreadUtil.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // After 50 s the remaining time shows: at 55 300 ms it reads 60 − 55 = 5 seconds.
                // At 60 s stopRecording(null) runs, which sends rather than cancels.
                long recordDuration = System.currentTimeMillis() - recordStartTime;
                if (recordDuration > 50000)
                {
                    recordDurationText.setVisibility(View.VISIBLE);
                    long remainSeconds = 60 - recordDuration / 1000;
                    recordDurationText.setText(String.format("您还可以说 %d 秒", remainSeconds));
                }
                if (recordDuration >= 60000)
                {
                    //语音消息限时60秒
                    stopRecording(null);
                }
            }
        });
    }

    /**
     * Releases the player, restores the icon's idle frame and clears playingLog, so isPlayingLog
     * is false for every log afterwards.
     */
    private static void stopPlayback() {

        releasePlayer();
        stopPlayingAnimation();

        playingLog = null;
    }

    /**
     * Compares by reference, so only the exact log object that started playback matches.
     */
    public static boolean isPlayingLog(MHIChatLog log)
    {
        return playingLog == log;
    }
    /**
     * A tap on the playing message stops it; a tap on any other voice message makes it current and
     * plays it, downloading first when the local file is missing. Non-audio logs are ignored.
     */
    public static void toggleAudioPlayback(final MHIChatLog log, final ImageView icon)
    {
        if (! (log.getContent() instanceof ChatContentImAudio))
        {
            return;
        }
        if (isPlayingLog(log))
        {
            stopPlayback();
        }
        else
        {
            playingLog = log;
            ChatContentImAudio audio = (ChatContentImAudio)log.getContent();
            final String path = audio.getLocalPath();
            if (new File(path).exists())
            {
                startPlayback(path);
                startPlayingAnimation(icon, log.isSentByMe());
            }
            else
            {
                audio.download(new MHOperationCallback.SimpleCallback()
                {
                    @Override
                    public void onDone()
                    {
                        // The download may finish after another message was tapped; playback
                        // starts only if this log is still the current one.
                        if (playingLog == log)
                        {
                            startPlayback(path);
                            startPlayingAnimation(icon, log.isSentByMe());
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces any existing player with one for the given file; completion calls stopPlayback.
     * Once playing, it cancels the session's notification. Failures are logged, and an exception
     * also stops playback.
     */
    private static void startPlayback(String path)
    {
        if (! new File(path).exists())
        {
            MxLog.warn("file not exists:", path);
        }
        else
        {
            try
            {
                releasePlayer();
                playbackPlayer = MediaPlayer.create(PhoneCallApplication.getInstance(),
                        Uri.parse(path));
                if (playbackPlayer != null)
                {
                    playbackPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {
                            stopPlayback();
                        }
                    });
                    playbackPlayer.start();

                    if (playingLog != null && playingLog.getSession() != null)
                    {
                        MxNotification.cancel2(playingLog.getSession());
                    }
                }
                else
                {
                    MxLog.error(null, "play failed: sMediaPlayer is null", path);
                }
            }
            catch (Exception e)
            {
                MxLog.error(null, e, "play failed:", path);
                stopPlayback();
            }
        }
    }

    /**
     * Stops the player only if it is playing, then releases it and clears the field; any exception
     * is logged and not thrown.
     */
    private static void releasePlayer()
    {
        try
        {
            if (playbackPlayer != null)
            {
                if (playbackPlayer.isPlaying())
                {
                    playbackPlayer.stop();
                }
                playbackPlayer.release();
                playbackPlayer = null;
            }
        }
        catch (Exception e)
        {
            MxLog.error(null, e, "mediaplayer failed");
        }
    }

    /**
     * Stops the previous animation first, which sets its icon back to the idle frame. Frame 0 is
     * set at once, then the frame advances every 300 ms: with three frames the order is 0, 1, 2,
     * 0, and so on.
     */
    private static void startPlayingAnimation(ImageView icon ,boolean sent)
    {
        stopPlayingAnimation();

        playingIcon = icon;
        playingFrames = sent? sentAudioFrames : receivedAudioFrames;
        if (playingIcon != null && playingFrames != null)
        {
            final int count = playingFrames.length;
            if (count >  0)
            {
                setImageResourceOnUi(playingIcon, playingFrames[0]);
                playingAnimTimer = new Timer();
                playingAnimTimer.schedule(new TimerTask()
                {
                    int frame = 0;

                    @Override
                    public void run()
                    {
                        ++frame;
                        setImageResourceOnUi(playingIcon, playingFrames[frame % count]);
                    }
                }, 300, 300);
            }
        }
    }

    /**
     * Leaves the icon on the last frame, for example sentAudioFrames[2] for a sent message, before
     * clearing the icon, the frames and the timer.
     */
    private static void stopPlayingAnimation()
    {
        if (playingIcon != null && playingFrames != null)
        {
            int count = playingFrames.length;
            if (count > 0)
            {
                setImageResourceOnUi(playingIcon, playingFrames[count - 1]);
            }
        }
        playingIcon = null;
        playingFrames = null;

        if (playingAnimTimer != null)
        {
            playingAnimTimer.cancel();
            playingAnimTimer = null;
        }
    }

    /**
     * The animation timer reads this static field on each tick, so a new icon takes over the
     * running animation from the next frame without restarting it.
     */
    public static void setPlayingIcon(ImageView icon)
    {
        playingIcon = icon;
    }

    /**
     * Timer callbacks run off the main thread, so image changes are posted to the main thread
     * here.
     */
    private static void setImageResourceOnUi(final ImageView view, final int resId)
    {
        ThreadUtil.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                view.setImageResource(resId);
            }
        });
    }

    // 转为普通输入状态
    public void resetExButtonMode() {
        // Closes the keyboard, emoji or rich IM panel back to NONE; record mode and NONE are left
        // as they are.
        switch (exButtonMode) {
            case EMOJI:
            case RICH_IM:
            case KEYBOARD:
                setExButtonMode(ExButtonMode.NONE);
                break;
        }
    }

    // 设置语音录制控制是否生效
    public void setAudioRecordLocked(boolean lock) {
        // Locking also leaves record mode by switching to NONE; unlocking only re-enables the
        // button and does not restore the earlier mode.
        if (lock) setExButtonMode(ExButtonMode.NONE);
        audioRecordButton.setEnabled(!lock);
    }
}
