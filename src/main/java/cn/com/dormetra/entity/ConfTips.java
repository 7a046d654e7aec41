/*
 * Holds one tip's text, whether it is an alert, whether it is a missed-call tip, and the moment it
 * was created.
 */
package cn.com.dormetra.entity;

import android.os.SystemClock;

public class ConfTips {
    private String content = "";
    private long showTime = 0;
    private boolean alert = false;
    private boolean missedCallTip = false;

    public ConfTips(boolean isAlert, String content) {
        // Stamps creation with SystemClock.elapsedRealtime, which counts milliseconds since boot
        // and ignores wall-clock changes. A later elapsedRealtime minus showTime gives the tip's
        // age.
        setShowTime(SystemClock.elapsedRealtime());
        setAlert(isAlert);
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public boolean isAlert() {
        return alert;
    }

    public boolean isMissedCallTip() {
        return missedCallTip;
    }

    public void setIsMissedCallTip(boolean missedCallTip) {
        this.missedCallTip = missedCallTip;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

}
