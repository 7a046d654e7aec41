/*
 * Shows one conference participant as a tile: the avatar or a lazily inflated video surface, name,
 * chairman badge, pin, mute, talking, floor-request, inviting and camera-off indicators, and one
 * prioritized status caption. setConfMember builds a view model for a participant, conference and
 * stream level, and registers viewWatcher on it. Every event from that model, attaching to a
 * window and each setConfMember call rerun refreshContactInfo, which rebuilds every indicator from
 * the model's current state. The caption is chosen by collecting ShowStatus flags into a TreeSet
 * ordered by priority and showing the first one. dispatchDraw paints a border around the top
 * container: orange when selected, light gray otherwise.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DensityUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhapp.conference.model.MHIMemberViewModel;
import com.telvilix.mhapp.conference.model.MHMemberViewModelFactory;
import com.telvilix.mhapp.conference.model.MHWatch4MemberView;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.conf.MHAppSurfaceView;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import junit.framework.Assert;

/**
 * 会议成员视频组件
 */
public class MHMemberView extends FrameLayout {
    /**
     * Receives the padding from applyPadding, and its bounds in the parent set the rectangle that
     * dispatchDraw outlines.
     */
    @BindView(R.id.layoutTopContainer)
    FrameLayout layoutTopContainer;

    @BindView(R.id.ivAvatar)
    ImageView avatarView;

    @BindView(R.id.tvChairman)
    TextView chairmanView;

    @BindView(R.id.tvName)
    TextView nameView;

    @BindView(R.id.ivLockIndicator)
    protected ImageView lockIndicator;

    @BindView(R.id.invitingContainer)
    ViewGroup invitingContainer;

    @BindView(R.id.invitingDots)
    ImageView invitingDots;

    @BindView(R.id.tvVideoState)
    TextView tv_VideoState;

    @BindView(R.id.ivVideoOffIndicator)
    ImageView ivVideoOffIndicator;

    @BindView(R.id.ivApplyFloorContainer)
    protected View ivApplyFloorContainer;

    @BindView(R.id.ivApplyFloor)
    protected ImageView applyFloorView;


    @BindView(R.id.layoutBottomInfoContainer)
    protected ViewGroup layoutBottomInfoContainer;

    @BindView(R.id.ivConfMute)
    protected ImageView ivConfMute;

    @BindView(R.id.ivMuteMic)
    protected ImageView ivMutedMic;


    /**
     * Holds the video surface until first use; getSurfaceView inflates it once and then clears
     * this field, so non-null here means the surface does not exist yet.
     */
    @BindView(R.id.stub_surfaceView)
    ViewStub stub_surfaceView;
    /**
     * Stays null until getSurfaceView has inflated the stub; setSurfaceShown uses that null to
     * avoid inflating just to hide the surface.
     */
    MHAppSurfaceView surfaceView;

    /**
     * 遮罩灰色
     */
    protected static final int maskColor = Color.parseColor("#80000000");

    /**
     * 遮罩橙色
     */
    protected static final int badColor = Color.parseColor("#A6ff7800");

    /**
     * Caption states, ordered by the first argument; a smaller number wins, so with notInConf (1)
     * and loading (6) both present, the not-in-conference text is shown.
     */
    protected static final ShowStatus netBadLocalStatus = new ShowStatus(0, "Status_NetBadLocal");//本地网络极差
    protected static final ShowStatus notInConfStatus = new ShowStatus(1, "Status_Not_In_Conf");//是否在会议中

    /**
     * controlledStatus and observedStatus share priority 2, and the TreeSet treats equal
     * priorities as the same element, so when both apply, only the one added first (controlled, in
     * collectStatuses) is kept.
     */
    protected static final ShowStatus controlledStatus = new ShowStatus(2, "Status_IN_CONTROL_MODEL");// 控制模式
    protected static final ShowStatus observedStatus = new ShowStatus(2, "Status_IN_OBSERVED_MODEL");//观察模式
    /**
     * refreshVideoState has no branch for this state, so when it is on top it reaches the final
     * else and hides the caption.
     */
    protected static final ShowStatus videoOffStatus = new ShowStatus(3, "STATUS_VIDEO_TURNED_OFF");//主动关闭视频
    protected static final ShowStatus noCameraStatus = new ShowStatus(4, "STATUS_NO_CAMERA");//是否有摄像头
    protected static final ShowStatus noVideoAbilityStatus = new ShowStatus(5, "STATUS_NO_VIDEO_ABILITY");//是否具备视频能力
    protected static final ShowStatus loadingStatus = new ShowStatus(6, "STATUS_LOADING");//视频是否正在加载
    protected static final ShowStatus qualityBadStatus = new ShowStatus(7, "STATUS_VIDEO_QUALITY_BAD");//视频质量很差

    /**
     * Border width when selected; the int cast truncates, and if the result is 0, dispatchDraw
     * skips drawing the selected border.
     */
    private static int borderWidth = (int) DensityUtil.dpToPxWithSystemDensity(0.5f);
    /**
     * One Paint shared by every instance; dispatchDraw resets its color and width on every draw,
     * so no tile relies on values left by another.
     */
    protected final static Paint strokePaint = new Paint();

    static {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    /**
     * init runs inside the constructor, so subclasses overriding inflateLayout or setupViews run
     * before their own field initializers.
     */
    public MHMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        //保持屏幕点亮
        this.setKeepScreenOn(true);
    }



    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mx_conf_member_layout, this);
    }

    /**
     * Order matters: the layout must be inflated before bind can find the views, and setupViews
     * uses the bound fields.
     */
    private void init() {
        inflateLayout(this.getContext());
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * 在ButterKnife绑定结束以后，用来设置View
     * 子类可以重写本方法，修改View，不用再Bind一次。
     */
    protected void setupViews() {
        applyPadding();
    }


    /**
     * 辅助labeling
     */
    public void setLogTag(String label) {
        // Writes the tag only when the label actually changes; getLogLabel reads it back for log
        // lines.
        if (!ObjectUtil.objectsEqual(label, (String) this.getTag(R.id.view_tag_log))) {
            this.setTag(R.id.view_tag_log, label);
        }
    }

    public String getLogLabel() {
        // Produces "tag(participant)", with "null" for either part when no tag or view model is
        // set.
        return String.format("%s(%s)", getTag(R.id.view_tag_log), getParticipant());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Refreshes on attach so a tile bound while detached shows the current model state.
        postRefresh();
    }

    /**
     * 允许Padding而不是Margin,允许直接在Java中 计算Padding
     */
    protected void applyPadding() {
        //默认算1像素
        padding = 1;
        // Padding is fixed at 1 px here; dispatchDraw reuses the same value as the unselected
        // stroke width.
        layoutTopContainer.setPadding(padding, padding, padding, padding);
    }

    protected int padding;


    private int getPadding() {
        return padding;
    }

    /**
     * Draws after the children so the border sits on top of the video and the avatar. The
     * rectangle is inset by the stroke width, so a 1 px gray stroke sits inside the container
     * bounds.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect drawingRect = getContentRect();
        int strokeWidth;
        if (isSelected()) {
            strokePaint.setColor(getResources().getColor(android.R.color.holo_orange_dark));
            strokeWidth = borderWidth;
            drawingRect.inset(borderWidth, borderWidth);
        } else {
            strokePaint.setColor(Color.parseColor("#dddddd"));
            strokeWidth = getPadding();
            drawingRect.inset(strokeWidth, strokeWidth);
        }
        // A width of 0 (padding set to 0, or a truncated borderWidth) draws nothing rather than a
        // hairline.
        if (strokeWidth != 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawRect(drawingRect, strokePaint);
        }
    }

    protected Rect getContentRect() {
        return WidgetUtil.getBoundsInParent(layoutTopContainer);
    }


    /**
     * Stream level requested when binding; LOW by default. PPT forces the surface visible, and
     * HIGH or PPT enables the small-size quality check.
     */
    private MHStreamDescription.LevelEnum level = MHStreamDescription.LevelEnum.LOW;


    /**
     * Only stores the value; a new level takes effect at the next setConfMember, which rebuilds
     * the model when the level differs from the bound one.
     */
    public void setLevel(MHStreamDescription.LevelEnum level) {
        this.level = level;
    }

    public MHStreamDescription.LevelEnum getLevel() {
        return this.level;
    }


    protected MHIMemberViewModel viewModel;

    /**
     * A null participant or conference unbinds: the watcher is removed and the model dropped, and
     * the refresh runs only if a model was bound. Otherwise the model is replaced when the
     * participant object differs by reference or the level changed, and the refresh is posted in
     * either case.
     */
    public void setConfMember(IMHParticipant p, IMHConference conf) {
        if (p == null || conf == null) {
            if (viewModel != null) {
                viewModel.removeWatcher(viewWatcher);
                viewModel = null;

                postRefresh();
            }
        } else {
            // Comparison is by reference (!=), so an equal but distinct participant object still
            // causes a rebind.
            if (viewModel == null || viewModel.getParticipant() != p || viewModel.getStreamLevel() != level) {
                if (viewModel != null) {
                    viewModel.removeWatcher(viewWatcher);
                }
                viewModel = MHMemberViewModelFactory.getInstance().createViewModel();
                // The watcher is attached before bindParticipant, so events raised during binding
                // reach refreshContactInfo.
                viewModel.addWatcher(viewWatcher, MHThreadModeEnum.POSTING, 100L);
                viewModel.bindParticipant(p, conf, level);

                MxLog.debug(getLogLabel(), this, "setConfMember：member=", p, ",level=", level, ",conf=", conf);

            }
            postRefresh();
        }
    }

    public IMHParticipant getParticipant() {
        // MemberVideoView = MemberVideoViewModel + VideoView
        return viewModel != null ? viewModel.getParticipant() : null;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The view expects exactly one child, the root inflated by inflateLayout; a subclass
        // layout adding siblings fails this assertion.
        Assert.assertTrue(getChildCount() == 1);
        View content = getChildAt(0);
        // Both INVISIBLE and GONE collapse the content to GONE; any other value shows it.
        if (visibility != View.GONE && visibility != View.INVISIBLE) {
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
    }


    /**
     * 获取VideoSurfaceView,首次调用时inflate,用于外部调用
     */
    public MHAppSurfaceView getSurfaceView() {
        // First call inflates the stub and caches the surface; later calls return the cached view.
        if (stub_surfaceView != null) {
            stub_surfaceView.inflate();
            stub_surfaceView = null;
            surfaceView = (MHAppSurfaceView) this.findViewById(R.id.surfaceView);
        }
        return surfaceView;
    }

    protected void setSurfaceShown(boolean show) {
        MxLog.debug(getLogLabel(), this, "||showSurfaceView=", show);

        //非内部直接请求本类隐藏，请改用setVisibility
        //外部请求显示，则触发inflate
        if (surfaceView == null && !show) {
            MxLog.debug("showSurfaceView has not initialed yet");
            return;
        }

        getSurfaceView().setVisibility(show ? View.VISIBLE : View.GONE);
        // The avatar becomes INVISIBLE rather than GONE while video shows, keeping its layout
        // space.
        avatarView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * 显示邀请相关的动画表现
     */
    private void showInvitingAnimation(boolean show) {

        // Returns when the container already matches the request, so repeated refreshes do not
        // restart the animation or stack drawables.
        if (show == (invitingContainer.getVisibility() == View.VISIBLE)) {
            return;
        }

        MxLog.debug("showInvitingAnimation:", getLogLabel(), show);

        if (show) {
            invitingContainer.setVisibility(View.VISIBLE);
            // A fresh drawable is loaded and started on each show; the hide branch stops whatever
            // drawable is present.
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.mx_conf_member_inviting_animation);
            invitingDots.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } else {
            Drawable drawable = invitingDots.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            invitingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 通过ThreadUtil投递一次整体刷新
     */
    private void postRefresh() {
        // Hands the full refresh to ThreadUtil's main-thread runner, so setConfMember can be
        // called from any thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshContactInfo();
            }
        });
    }

    /**
     * 刷新全部显示内容
     */
    protected void refreshContactInfo() {
        // Runs every refresh step; the order matters because refreshVideoSurface comes last, after
        // the avatar has been set.
        MxLog.debug("refreshContactInfo： ", getLogLabel(), "|————:", "model=", viewModel);
        refreshChairman();
        refreshName();//联系人可能会变化，所以导致需要刷新
        refreshAvatar();
        refreshLockIndicator();
        refreshMutedMic();
        refreshMuteIcon();
        refreshApplyFloor();
        refreshVideoState(); //相对复杂的状态维持,需要刷新
        refreshInviting();
        refreshVideoOffIndicator();
        //surfaceView要最后控制，避免因为后面Refresh的操作导致surface遮挡的提前变化
        refreshVideoSurface();//视频显示更新
    }

    protected void refreshName() {
        if (viewModel != null) {
            String name = viewModel.getName();
            nameView.setText(name);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }
    }

    protected void refreshVideoSurface() {
        // Video is shown only when the stream is running, the participant is in the conference and
        // the model reports video OK, for example, RUNNING plus IN_CONF but not OK keeps the
        // avatar.
        boolean hasVideo = viewModel != null
                && viewModel.getVideoStatus() == IMHVideoStream.Status.RUNNING //视频流启动状态
                && viewModel.getCallStatus() == IMHParticipant.CallStatus.IN_CONF //在会议中
                && viewModel.isVideoOk()
                ;

        // 显示控制 :
        // PPT强制显示
        hasVideo = level == MHStreamDescription.LevelEnum.PPT || hasVideo;
        // PPT level shows the surface whatever the model state, since the OR above makes hasVideo
        // true.
        setSurfaceShown(hasVideo);
    }

    protected void refreshChairman() {
        if (viewModel != null) {
            boolean isChairman = viewModel.getConventioneerType() == MHIMemberViewModel.ConventioneerType.ChairMan;
            if (isChairman) {
                chairmanView.setVisibility(View.VISIBLE);
            } else {
                chairmanView.setVisibility(View.GONE);
            }
        } else {
            chairmanView.setVisibility(View.GONE);
        }
    }

    private boolean pendingAvatar;

    private boolean isAvatarPending() {
        return pendingAvatar;
    }

    protected void setAvatarPending(boolean pendingAvatar) {
        this.pendingAvatar = pendingAvatar;
    }

    protected void refreshAvatar() {
        //等待头像且没有成员时，显示占位图
        boolean couldShowLoading = isAvatarPending() && viewModel == null;
        // The placeholder appears only while an avatar is pending and no model is bound; with a
        // model, the contact's photo is loaded.
        if (couldShowLoading) {
            avatarView.setImageResource(R.drawable.mx_conf_member_null);
        } else {
            //加载头像信息
            IMHParticipant model = viewModel != null ? viewModel.getParticipant() : null;
            // No model, no participant or no contact for the ID clears the image and returns.
            MHIContact contact = (model != null) ? ContactUtil.contactById(model.getContactId()) : null;
            if (contact == null) {
                avatarView.setImageBitmap(null);
                return;
            }

            ContactPhotoHelper.getInstance(contact)
                    .showPhoto(true, avatarView);
        }
    }

    protected void refreshLockIndicator() {
        if (viewModel != null) {
            boolean hasLocked = viewModel.isPinned();
            lockIndicator.setVisibility(hasLocked ? View.VISIBLE : View.GONE);
        } else {
            lockIndicator.setVisibility(View.GONE);
        }
    }


    protected void refreshMuteIcon() {
        if (viewModel != null) {
            // Only IS_MUTED, IS_TALKING and IS_SILENT show an icon; any other talking status hides
            // it.
            switch (viewModel.getTalkingStatus()) {
                case IS_MUTED:
                    // 主持人闭音
                    ivConfMute.setImageResource(R.drawable.member_1_muted_by_chairman_png);
                    ivConfMute.setVisibility(View.VISIBLE);
                    break;
                case IS_TALKING:
                    // 发言图标
                    ivConfMute.setImageResource(R.drawable.member_1_is_talking_png);
                    ivConfMute.setVisibility(View.VISIBLE);
                    break;
                case IS_SILENT:
                    // 主持人禁言
                    ivConfMute.setImageResource(R.drawable.member_1_take_floor_by_chairman_png);
                    ivConfMute.setVisibility(View.VISIBLE);
                    break;
                default:
                    // 默认无任何图标
                    ivConfMute.setVisibility(View.GONE);
                    break;
            }
        } else {
            ivConfMute.setVisibility(View.GONE);
        }
    }

    protected void refreshMutedMic() {
        if (viewModel != null) {
            boolean isMuted = viewModel.isMuted();
            ivMutedMic.setVisibility(isMuted ? View.VISIBLE : View.GONE);
        } else {
            ivMutedMic.setVisibility(View.GONE);
        }
    }

    protected void refreshApplyFloor() {
        // Short-circuit keeps the model call from running when no model is bound.
        boolean isApplyFloored = (viewModel != null) && viewModel.isApplyFloored();
        if (isApplyFloored) {
            applyFloorView.setVisibility(View.VISIBLE);
        } else {
            applyFloorView.setVisibility(View.GONE);
        }

    }


    protected void refreshInviting() {
        if (viewModel != null) {
            // Only the INVITING call status animates; every other status, or no model, stops and
            // hides it.
            boolean isInviting = viewModel.getCallStatus() == IMHParticipant.CallStatus.INVITING;
            showInvitingAnimation(isInviting);
        } else {
            showInvitingAnimation(false);
        }
    }


    protected void refreshVideoOffIndicator() {
        // The camera-off hint shows only for in-conference participants whose video is disabled.
        if ((viewModel != null) && (viewModel.getCallStatus() == IMHParticipant.CallStatus.IN_CONF)) {
            //摄像头没打开的状态，给用户提示
            boolean hasVideoOff = !viewModel.isVideoEnabled();//视频是否打开
            ivVideoOffIndicator.setVisibility(hasVideoOff ? View.VISIBLE : View.GONE);
        } else {
            ivVideoOffIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the status set from the model, takes its lowest-priority entry and maps it to
     * caption text and background; with no entry the caption is hidden.
     */
    protected void refreshVideoState() {
        if (viewModel != null) {

            //更新状态集合
            collectStatuses(viewModel);
            //获取最高等级状态
            ShowStatus show = getTopStatus();

            //开始处理
            if (show == null) {
                tv_VideoState.setVisibility(View.GONE);
            } else if (show == notInConfStatus) {
                String callStatusText;
                // Calls isMyself on the participant; this branch assumes the model has a
                // participant when notInConf was collected.
                if (viewModel.getParticipant().isMyself()) {
                    //自己不显示呼叫状态
                    callStatusText = "";
                } else {
                    IMHParticipant.CallStatus callStatus = viewModel.getCallStatus();
                    callStatusText = getCallStatusText(callStatus);
                }


                // Empty text comes from the participant being oneself, an unmapped status, or a
                // null status; all of these hide the caption.
                if (callStatusText == null || callStatusText.equals("")) {
                    tv_VideoState.setVisibility(View.GONE);
                } else {
                    tv_VideoState.setText(callStatusText);
                    tv_VideoState.setBackgroundColor(maskColor);
                    tv_VideoState.setVisibility(View.VISIBLE);
                }
            } else if (show == netBadLocalStatus) {
                // In enhanced runtime mode this branch sets nothing, so the caption keeps its
                // previous text and visibility.
                if (!MHAppRuntimeInfo.isEnhanced()) {
                    tv_VideoState.setText("本地网络极差");
                    tv_VideoState.setBackgroundColor(badColor);
                    tv_VideoState.setVisibility(View.VISIBLE);
                }
            } else if (show == controlledStatus) {
                //设备控制模式，给出提示
                tv_VideoState.setText("控制终端");
                tv_VideoState.setBackgroundColor(maskColor);
                tv_VideoState.setVisibility(View.VISIBLE);
            } else if (show == observedStatus) {
                //被观察模式，给出提示
                tv_VideoState.setText("观察终端");
                tv_VideoState.setBackgroundColor(maskColor);
                tv_VideoState.setVisibility(View.VISIBLE);

            } else if (show == noCameraStatus) {
                //没有打开摄像头
                String text;
                if (viewModel.getParticipant().isMyself()) {
                    text = "您未打开摄像头";
                } else {
                    text = "对方未打开摄像头";
                }
                tv_VideoState.setText(text);
                tv_VideoState.setBackgroundColor(badColor);
                tv_VideoState.setVisibility(View.VISIBLE);

            } else if (show == noVideoAbilityStatus) {
                //摄像头存在,本地主动关闭视频
                tv_VideoState.setText("视频已关闭");
                tv_VideoState.setBackgroundColor(badColor);
                tv_VideoState.setVisibility(View.VISIBLE);
            } else if (show == loadingStatus) {
                //视频没有打开，正在接收中
                tv_VideoState.setText("正在加载...");
                tv_VideoState.setBackgroundColor(maskColor);
                tv_VideoState.setVisibility(View.VISIBLE);
            } else if (show == qualityBadStatus) {
                //判定视频质量极差
                if (!MHAppRuntimeInfo.isEnhanced()) {
                    tv_VideoState.setText("网络极差");
                    tv_VideoState.setBackgroundColor(badColor);
                    tv_VideoState.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached by videoOffStatus, priority 3; for example, {videoOff(3), loading(6)}
                // hides the caption even though loading is present.
                tv_VideoState.setVisibility(View.GONE);
            }

        } else {
            tv_VideoState.setVisibility(View.GONE);
        }
    }

    /**
     * When the local network is flagged, both net-bad states are dropped together, so the next
     * state in priority order takes the caption; qualityBad stays when only it was set.
     */
    protected void clearNetBadStatus() {
        if (statusSet.contains(netBadLocalStatus)) {
            statusSet.remove(netBadLocalStatus);
            statusSet.remove(qualityBadStatus);
        }
    }


    /**
     * Shared between collectStatuses and getTopStatus; it is cleared at the start of each
     * collection and ordered by ShowStatus.compareTo.
     */
    @NonNull
    protected TreeSet<ShowStatus> statusSet = new TreeSet<>();

    /**
     * Strips the net-bad states first, then takes the first element of the TreeSet, which has the
     * lowest priority number; an empty set gives null.
     */
    private ShowStatus getTopStatus() {
        clearNetBadStatus();
        ShowStatus show = null;
        Iterator<ShowStatus> iterator = statusSet.iterator();
        if (iterator.hasNext()) {
            show = iterator.next();
        }
        MxLog.debug(getLogLabel(), "||", statusSet, "||", show);
        return show;
    }

    /**
     * Clears and refills statusSet from the model, then returns that same set rather than a copy.
     */
    protected Set<ShowStatus> collectStatuses(MHIMemberViewModel model) {
        statusSet.clear();

        if (model != null) {

            //只针对接收方向
            if (model.getVideoStatus() == IMHVideoStream.Status.LOADING) {
                statusSet.add(loadingStatus);
            }

            if (model.isLocalNetBad()) {
                statusSet.add(netBadLocalStatus);
            }


            //发送极差和接收极差各自判定
            boolean isHighOrPPT = level == MHStreamDescription.LevelEnum.HIGH || level == MHStreamDescription.LevelEnum.PPT;
            // QCIF or CIF counts as small; with level HIGH and size CIF, isSendingPoor is true and
            // qualityBadStatus is added.
            boolean isSmallSize = model.getVideoSize() == IMHQosStatusVideo.SizeEnum.QCIF || model.getVideoSize() == IMHQosStatusVideo.SizeEnum.CIF;//视频QCIF或CIF
            boolean isReceivingPoor = model.isRemoteVideoLoseRateHigh();
            boolean isSendingPoor = isHighOrPPT && isSmallSize;
            // Either direction alone is enough to add qualityBadStatus.
            if (isSendingPoor || isReceivingPoor) {
                statusSet.add(qualityBadStatus);
            }


            //视频不可用但视频已打开,PPT除外
            if (!model.isVideoOk() && model.isVideoEnabled() && level != MHStreamDescription.LevelEnum.PPT) {
                // Added when video is enabled but not OK, except at PPT level; this does not
                // depend on the call status.
                statusSet.add(noVideoAbilityStatus);
            }


            IMHParticipant.CallStatus callStatus = model.getCallStatus();
            // Any status other than IN_CONF, including INVITING, adds notInConf, whose priority 1
            // outranks every video state below it.
            if (callStatus != IMHParticipant.CallStatus.IN_CONF)//不在会议中
            {
                statusSet.add(notInConfStatus);
            }


            if (!model.hasCamera()) {
                statusSet.add(noCameraStatus);
            }

            if (!model.isVideoEnabled()) {
                statusSet.add(videoOffStatus);
            }

            IMHParticipant participant = model.getParticipant();
            // Added before observedStatus; because both have priority 2, a participant that is
            // both controlled and observed shows the control text.
            if (participant != null && participant.isHidingController()) {
                statusSet.add(controlledStatus);
            }
            if (participant != null && participant.isObservedType()) {
                statusSet.add(observedStatus);
            }

        }
        return statusSet;
    }

    /**
     * 不在会议中的呼叫状态对应的提示文字
     */
    @NonNull
    private String getCallStatusText(IMHParticipant.CallStatus callStatus) {

        String text;
        // A null status yields empty text, which the caller treats as hiding the caption.
        if (callStatus == null) {
            text = "";
            //null状态也不显示
        } else {
            switch (callStatus) {
                case NOT_IN_CONF_BUSY:
                    text = "用户忙";
                    break;
                case NOT_IN_CONF_REJECT:
                    text = "用户已拒接";
                    break;
                case NOT_IN_CONF_NO_ANSWER:
                    text = "用户无应答";
                    break;
                case NOT_IN_CONF_UNREACHABLE:
                    text = "用户关机或网络不通";
                    break;
                case NOT_IN_CONF_ABNORMAL_CLEARING:
                    text = "用户异常离会";
                    break;
                case NOT_IN_CONF_KICK_FROM_CONFER:
                    text = "用户被挂断";
                    break;
                case NOT_IN_CONF_KICK_FROM_GROUP:
                    text = "用户已离开会议群";
                    break;
                case NOT_IN_CONF_NORMAL:
                    text = "用户已离会";
                    break;
                case NOT_IN_CONF_IN_DEVICE_CONTROL:
                    text = "仅接受管理员呼叫";
                    break;
                default:
                    text = "";
                    break;
            }
            MxLog.debug(getLogLabel(), text);
        }


        return text;
    }


    /**
     * Any event from the bound model reruns the full refresh synchronously in the watcher
     * callback, and the watcher returns true for every event.
     */
    MHWatch4MemberView.MemberViewWatcher viewWatcher =
            new MHWatch4MemberView.SimpleMemberViewWatcher() {
                @Override
                public boolean filterEvent(@NonNull MHIMemberViewModel model, @NonNull WatchEvent event) {
                    refreshContactInfo();
                    return true;
                }
            };

    /**
     * 显示状态, priority数值小优先级高
     */
    static class ShowStatus implements Comparable {
        private String label;
        private int priority;

        /**
         * The cast means only ShowStatus instances may be compared; anything else throws
         * ClassCastException.
         */
        @Override
        public int compareTo(@NonNull Object another) {
            return comparePriority((ShowStatus) another);
        }

        ShowStatus(int priority, String label) {
            this.priority = priority;
            this.label = label;
        }

        public int comparePriority(@NonNull ShowStatus that) {
            // Returns only -1, 0 or 1 from the sign of the priority difference; for example, 2
            // versus 6 gives -1, so priority 2 sorts first.
            return this.priority - that.priority > 0 ? 1 : (this.priority - that.priority == 0 ? 0 : -1);
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
