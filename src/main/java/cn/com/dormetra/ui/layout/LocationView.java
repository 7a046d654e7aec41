/*
 * init builds a fixed label and a district TextView in code, fills the district from the
 * preference and makes the whole row one tap target. Both the shown text and the name given to the
 * listener are read from the preference at that moment, not from the view. The host clears the
 * listener with release().
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.util.MHAppPreference;

/**
 * The service-area row of the justice variant: shows the district picked in the region screen
 * (MHAppPreference.sifaSelectedDistrict) and reports taps with that name, so the host can open
 * the region screen again. The text is read again whenever the view becomes visible, so a pick
 * made in that screen shows on return.
 */
public class LocationView extends LinearLayout {

    public interface OnClickLocateLayoutListener {
        void onClickLocate(String districtName);
    }

    private TextView districtText;
    /**
     * Null until a host sets one; taps before that, or after release(), are ignored.
     */
    private OnClickLocateLayoutListener listener;

    public LocationView(Context context) {
        super(context);
        init(context);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp converted to px, e.g. a density of 2.0 gives 16 px on every side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView label = new TextView(context);
        label.setText("服务地区：");
        addView(label);

        districtText = new TextView(context);
        addView(districtText);
        showDistrict();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The name comes from the preference, not the TextView, so it is null or empty
                    // when nothing was picked, never the 请选择 placeholder.
                    listener.onClickLocate(getDistrictName());
                }
            }
        });
    }

    public void setOnClickLocateLayoutListener(OnClickLocateLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener so the view no longer holds its host once the host goes.
     */
    public void release() {
        listener = null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only becoming visible triggers a reread; hiding leaves the text as it was.
        if (visibility == VISIBLE) {
            showDistrict();
        }
    }

    private String getDistrictName() {
        return MHAppPreference.getInstance().sifaSelectedDistrict.getValue();
    }

    private void showDistrict() {
        String name = getDistrictName();
        districtText.setText(TextUtils.isEmpty(name) ? "请选择" : name);
    }
}
