/*
 * Builds a two-button AlertDialog for the given conference. Continue has no listener, so it only
 * closes the dialog. End looks the conference up when clicked, shows progress, asks the conference
 * service to end it, and clears the progress when the service answers either way.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;

/**
 * The prompt shown when a reserved conference reaches its end time: end it now or keep it going.
 */
public class PopMeetingTipDialogUtil {

    /**
     * Builds the dialog without showing it. Ending the conference shows progress on the handler
     * until the server answers.
     */
    public static Dialog createMeetingTipDialog(final ProgressHandler progressHandler, Activity activity, final String conferenceId) {
        return new AlertDialog.Builder(activity)
                .setTitle("会议提醒")
                .setMessage("预约的会议时间已到，是否结束会议？")
                .setNegativeButton("继续会议", null)
                .setPositiveButton("结束会议", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IMHConferenceService service = MHCore.getInstance().getConferenceService();
                        // Looked up at click time rather than when the dialog is built, so a
                        // conference that is already gone is found missing here and the click only
                        // closes the dialog.
                        IMHConference conference = service.getConference(conferenceId);
                        if (conference == null) {
                            return;
                        }
                        // Shown before endConf so that both callbacks have a progress to dismiss.
                        // A failure also shows a toast, while success shows nothing more.
                        progressHandler.showProgress();
                        service.endConf(conference, new MHOperationCallback.JsonCallback() {
                            @Override
                            public void onSuccess(@Nullable JsonObject data) {
                                progressHandler.dismissProgress();
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable JsonObject data) {
                                progressHandler.dismissProgress();
                                progressHandler.showToast("结束会议失败");
                            }
                        });
                    }
                })
                .create();
    }
}
