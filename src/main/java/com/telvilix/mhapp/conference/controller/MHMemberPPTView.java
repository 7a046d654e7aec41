/*
 * A full-screen member view variant that hides the mute and video-off indicators and clears the
 * avatar. It removes only the no-camera and no-video-ability states when clearing status. The
 * video surface shows only while the stream runs and the participant is in the conference.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHVideoStream;

public class MHMemberPPTView extends MHMemberFullScreenView {

    public MHMemberPPTView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor; null checks cover layouts without these icons.
        if (!isInEditMode()) {
            if (ivConfMute != null) ivConfMute.setVisibility(GONE);
            if (ivVideoOffIndicator != null) ivVideoOffIndicator.setVisibility(GONE);
        }
    }

    @Override
    protected void refreshAvatar() {
        // ignore avatar.
        avatarView.setImageBitmap(null);
    }

    @Override
    protected void refreshMuteIcon() {
        // mute state is ignored for PPT videos.
        if (ivConfMute != null)
            ivConfMute.setVisibility(GONE);
    }

    @Override
    protected void clearNetBadStatus() {
        // Clears just these two states from statusSet.
        statusSet.remove(noCameraStatus);
        statusSet.remove(noVideoAbilityStatus);
    }

    @Override
    protected void refreshVideoSurface() {
        // Both conditions must hold; a null view model hides the surface.
        setSurfaceShown(viewModel != null
                && viewModel.getVideoStatus() == IMHVideoStream.Status.RUNNING
                && viewModel.getCallStatus() == IMHParticipant.CallStatus.IN_CONF);
    }

    @Override
    protected void refreshVideoOffIndicator() {
        // The base logic runs first, then the icon is hidden whatever the base decided.
        super.refreshVideoOffIndicator();
        ivVideoOffIndicator.setVisibility(GONE);
    }

}
