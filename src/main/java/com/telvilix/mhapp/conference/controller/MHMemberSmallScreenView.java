/*
 * A small-window member view: it inflates its own layout and then a ViewStub for the video area.
 * setupViews hides the mute, local-mic, video-state and lock views found by the base class, then
 * points those fields at the small-window views and hides them too. The content rect is the bounds
 * of theShowArea relative to this view.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

/**
 * 小窗口的展示方式
 */
public class MHMemberSmallScreenView extends MHMemberView{

    @BindView(R.id.theShowArea)
    View theShowArea;

    public MHMemberSmallScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected  void inflateLayout(Context context){
        //填充小窗口需要的布局
        LayoutInflater.from(context).inflate(R.layout.mx_conf_member_smallwindow_layout, this);
        //填充视频部分的布局
        ViewStub viewStubSmall = (ViewStub) findViewById(R.id.viewStubSmall);
        // Inflating replaces the stub with its layout, so the video views are in the hierarchy
        // before any lookups.
        viewStubSmall.inflate();
    }
    /**
     * 赋值
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        // 小窗口中隐藏不显示的控件
        if (ivConfMute != null) ivConfMute.setVisibility(GONE);
        ivConfMute = (ImageView) findViewById(R.id.member_muted_by_chairman);
        ivConfMute.setVisibility(GONE);// comment this to enable displaying
        if (ivMutedMic != null) ivMutedMic.setVisibility(GONE);
        ivMutedMic = (ImageView)findViewById(R.id.member_mute_local);
        ivMutedMic.setVisibility(GONE);// comment this to enable displaying
        if (tv_VideoState != null) tv_VideoState.setVisibility(GONE);
        tv_VideoState = (TextView) findViewById(R.id.tvVideoState_small);
        tv_VideoState.setVisibility(GONE);
        if (lockIndicator != null) lockIndicator.setVisibility(GONE);
        lockIndicator = (ImageView) findViewById(R.id.member_locked);
        lockIndicator.setVisibility(GONE);
        // Looks the view up again by the same id that ButterKnife binds.
        theShowArea = findViewById(R.id.theShowArea);

        // The apply-floor icon switches to the small-window drawable when that view exists.
        if (applyFloorView != null) applyFloorView.setImageResource(R.drawable.mx_icon_small_apply_floor);
    }

    @Override
    protected Rect getContentRect() {
        // The rect of theShowArea measured within this view.
        return WidgetUtil.getRectInAncestor(this, theShowArea, false);
    }

}
