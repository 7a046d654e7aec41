/*
 * Full-screen form of a member view: it inflates its own layout, replaces the inherited indicator
 * views with full-screen ones, and adds a network-quality icon and a resolution label. setupViews
 * runs the base setup and then init, which hides each inherited indicator and points the field at
 * the full-screen view with the same role. Each refreshContactInfo runs the base refresh first,
 * then getPadding sets the bad-quality icon from postRefresh, and isAvatarPending sets the
 * resolution text. setAlarmText takes over the video-state text until it is cleared with null.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Set;
import java.util.TreeSet;

public class MHMemberFullScreenView extends MHMemberView
{
    /**
     * A single shared instance; whether showStatuses contains it decides if the network-bad icon
     * shows.
     */
    private static final ShowStatus badQualityStatus
            = new ShowStatus(0, "RightTop_ShowStatus_Vedio_Quality_Bad");

    @BindView(R.id.img_network_bad)
    ImageView imgRemoteNetBad;
    @BindView(R.id.tvResolutionTopRight)
    TextView resolutionView;

    /**
     * Reused: postRefresh clears and refills it, so the returned set holds only the latest result.
     */
    private TreeSet<ShowStatus> showStatuses = new TreeSet<>();
    /**
     * Non-null while an alarm message owns tv_VideoState; refreshVideoState then skips the base
     * refresh.
     */
    private String alarmText = null;

    public MHMemberFullScreenView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout(Context context)
    {
        LayoutInflater.from(context)
                .inflate(R.layout.mx_conf_member_layout_full_screen, this);
        ViewStub viewStub = ((ViewStub) findViewById(R.id.viewStub));
        // The stub is inflated at once, not on demand, so its content exists before setupViews
        // runs.
        viewStub.inflate();
    }

    @Override
    protected void setupViews()
    {
        super.setupViews();
        init();
        if (layoutBottomInfoContainer != null)
        {
            layoutBottomInfoContainer.setVisibility(View.GONE);
        }
        if (ivApplyFloorContainer != null)
        {
            ivApplyFloorContainer.setVisibility(View.GONE);
        }
    }

    // Hides the default indicators and switches to the full-screen ones
    private void init()
    {
        if (tv_VideoState != null)
        {
            tv_VideoState.setVisibility(View.GONE);
        }
        // After this reassignment, base-class code that writes to tv_VideoState updates the
        // full-screen view. The same holds for each field swapped below.
        tv_VideoState = ((TextView) findViewById(R.id.tvVideoState_fullscreen));

        if (nameView != null)
        {
            nameView.setVisibility(View.GONE);
        }
        nameView = ((TextView) findViewById(R.id.tvNameTopRight));

        if (ivConfMute != null)
        {
            ivConfMute.setVisibility(View.GONE);
        }
        ivConfMute = ((ImageView) findViewById(R.id.isMutedByChairMan));

        if (ivMutedMic != null)
        {
            ivMutedMic.setVisibility(View.GONE);
        }
        ivMutedMic = ((ImageView) findViewById(R.id.isMutedLoacl));

        if (lockIndicator != null)
        {
            lockIndicator.setVisibility(View.GONE);
        }
        lockIndicator = ((ImageView) findViewById(R.id.ivLockIndicator_fullscreen));

        if (chairmanView != null)
        {
            chairmanView.setVisibility(View.GONE);
        }
        chairmanView = ((TextView) findViewById(R.id.tvChairmanTopRight));

        ivVideoOffIndicator.setImageResource(R.drawable.mx_icon_conf_member_video_off_indicator_full);
    }

    @Override
    protected void applyPadding()
    {
        // Both the padding field and the container padding are zeroed, so the full-screen layout
        // has no inset.
        padding = 0;
        layoutTopContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void refreshContactInfo()
    {
        super.refreshContactInfo();

        // Runs after the base refresh so these overlays reflect the current viewModel.
        getPadding();
        isAvatarPending();
    }

    private void getPadding()
    {
        // Example: a CIF stream adds badQualityStatus, so the icon is VISIBLE. A VGA stream with a
        // low loss rate leaves the set empty, so the icon is GONE.
        if (postRefresh().contains(badQualityStatus))
            imgRemoteNetBad.setVisibility(VISIBLE);
        else
            imgRemoteNetBad.setVisibility(View.GONE);
    }

    @NonNull
    private Set<ShowStatus> postRefresh()
    {
        showStatuses.clear();

        // With no viewModel the set stays empty and the icon is hidden.
        if (viewModel != null)
        {
            boolean isBadQoSNow = viewModel.isRemoteVideoLoseRateHigh();
            if (viewModel.getVideoSize() == IMHQosStatusVideo.SizeEnum.CIF
                    || viewModel.getVideoSize() == IMHQosStatusVideo.SizeEnum.QCIF
                    || isBadQoSNow)
            {
                showStatuses.add(badQualityStatus);
            }

            MxLog.debug(showStatuses);
        }
        return showStatuses;
    }

    @Override
    protected void clearNetBadStatus()
    {
        // Removes only the local net-bad entry from the inherited statusSet, if it is present.
        if (statusSet.contains(netBadLocalStatus))
        {
            statusSet.remove(netBadLocalStatus);
        }
    }

    private void isAvatarPending()
    {
        // The label shows only when video is enabled and the size is known. In every other case it
        // becomes INVISIBLE, which keeps its layout space, not GONE.
        if (viewModel != null
                && viewModel.getVideoSize() != null
                && viewModel.isVideoEnabled())
        {
            IMHQosStatusVideo.SizeEnum size = viewModel.getVideoSize();
            // NONE and any unlisted size hide the label; QCIF and CIF share the same text.
            switch (size)
            {
                case NONE:
                    resolutionView.setVisibility(View.INVISIBLE);
                    break;
                case QCIF:
                    resolutionView.setText("低清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                case CIF:
                    resolutionView.setText("低清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                case VGA:
                    resolutionView.setText("标清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                case _720:
                    resolutionView.setText("高清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                case _1080:
                    resolutionView.setText("超清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                default:
                    resolutionView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        else
        {
            resolutionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void refreshLockIndicator()
    {
        super.refreshLockIndicator();
        // Treated as pending when there is no viewModel or the video is not OK.
        setAvatarPending(viewModel == null || !viewModel.isVideoOk());
    }

    @Override
    protected void refreshVideoState()
    {
        // Skipping the base refresh while an alarm is set keeps the alarm text from being
        // overwritten.
        if (alarmText == null)
        {
            super.refreshVideoState();
        }
    }

    public void setAlarmText(@Nullable String text)
    {
        // alarmText must be stored before refreshVideoState runs, because with null it lets the
        // base refresh restore the normal state.
        alarmText = text;
        if (text == null)
        {
            refreshVideoState();
        }
        else
        {
            tv_VideoState.setText(text);
            tv_VideoState.setBackgroundColor(badColor);
            tv_VideoState.setVisibility(View.VISIBLE);
        }
    }
}
