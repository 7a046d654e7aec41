/*
 * Static Android UI helpers for toasts, reading text, checking buttons without firing listeners,
 * showing and hiding the soft keyboard, walking the view tree, and reading or changing layout
 * params. showToast filters messages before showing them: none during a lab-record conference,
 * none that are empty, and none containing "会议" on recorder or exam touch-screen devices. It then
 * posts to the main thread and reuses one long and one short Toast object. isDescendant and
 * getRectInAncestor climb parent links by recursion. The margin helpers accept only
 * RelativeLayout, LinearLayout or FrameLayout params and fail an assertion for any other type.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import junit.framework.Assert;

public class WidgetUtil {

    public static void showToast(final String message) {
        IMHConference currentConference = MHCore.getInstance().getConferenceService().getCurrentConference();
        // A lab-record conference suppresses every toast, and this check runs before the message
        // is even logged.
        if(currentConference != null && currentConference.isLabRecord()) {
            MxLog.info2("conf is labrecord , does not toast");
            return;
        }
        MxLog.debug("showToast", message);
        // Null or empty text ends here; text made only of spaces still goes on to be shown.
        if (TextUtils.isEmpty(message))
            return;

        if (MHAppRuntimeInfo.isMsRecorder()||MHAppRuntimeInfo.isExamTouchScreen()){
            // 若是实验室录播，返回与会议内容相关的，不toast
            // 考试机不显示与会议相关的toast提示
            if (message.contains("会议")){
                MxLog.info2("实验室屏蔽会议相关的Toast");
                return;
            }
        }

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The length picks the toast: a 16-character message gets LENGTH_LONG and a
                // 15-character one gets LENGTH_SHORT. Each cached toast is created once and later
                // calls only change its text, so repeated calls update the same object instead of
                // building a new one.
                if(message.length() > 15){
                    if (longToast==null){
                        longToast = Toast.makeText(SundryUtil.getAppContext(), message, Toast.LENGTH_LONG);
                    }else{
                        longToast.setText(message);
                    }
                    longToast.show();
                }else{
                    if (shortToast==null){
                        shortToast = Toast.makeText(SundryUtil.getAppContext(), message, Toast.LENGTH_SHORT);
                    }else{
                        shortToast.setText(message);
                    }
                    shortToast.show();
                }

            }
        });
    }

    /**
     * Created on first use inside the posted runnable, so they are only built and touched on the
     * main thread, and kept for the life of the process.
     */
    private static Toast longToast;
    private static Toast shortToast;

    public static void showToastById(int stringId) {
        // Resolves the string resource with the app context and then goes through the same filters
        // as showToast.
        showToast(SundryUtil.getAppContext().getString(stringId));
    }

    /**
     * Shows the number itself as the toast text.
     */
    public static void showNumberToast(int number) {
        showToast(String.valueOf(number));
    }

    public static String getTrimmedText(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getText(TextView textView, boolean trimIfNecessary) {
        String text = textView.getText().toString();
        // The trim happens only when asked; otherwise the text is returned with its surrounding
        // whitespace.
        return trimIfNecessary ? text.trim() : text;
    }

    public static void setCheckedSilently(CompoundButton radioButton, boolean checked,
                                          CompoundButton.OnCheckedChangeListener changeListener) {
        // Detaching the listener first keeps setChecked from reaching it. Afterwards
        // changeListener is installed, not the listener that was there before, so the caller must
        // pass the one to keep.
        radioButton.setOnCheckedChangeListener(null);
        radioButton.setChecked(checked);
        radioButton.setOnCheckedChangeListener(changeListener);
    }

    public static void showSoftInput2(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passes no flags to showSoftInput.
        imm.showSoftInput(view, 0);
    }

    public static void hideSoftInput(Activity activity) {
        // With no focused view, hideSoftInputFromView does nothing.
        View focusedView = activity.getCurrentFocus();
        hideSoftInputFromView(activity, focusedView);
    }

    public static void hideSoftInputFromView(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only while the input method is active; HIDE_NOT_ALWAYS keeps a
            // keyboard that was shown with SHOW_FORCED.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * check if child is descendant of parent
     *
     * @param parent expect parent
     * @param child  expect child
     * @return is descendant
     */
    public static boolean isDescendant(Object parent, View child) {
        boolean result = false;
        // A parent that is not a ViewParent gives false without any walking.
        if (parent instanceof ViewParent) {
            result = isDescendantOf(((ViewParent) parent), child);
        }
        return result;
    }

    /**
     * 判断child是否为parent的子孙节点
     */
    private static boolean isDescendantOf(ViewParent parent, Object child) {
        // Climbs one getParent level per recursion until it meets parent (true) or runs out of
        // parents (false). The child itself is never compared, so passing the same object as both
        // arguments gives false.
        boolean result = false;
        if (child != null) {
            ViewParent childParent = null;
            if (child instanceof View) {
                childParent = ((View) child).getParent();
            } else if (child instanceof ViewParent) {
                childParent = ((ViewParent) child).getParent();
            } else {
                // Any child that is neither a View nor a ViewParent fails the assertion, which
                // throws.
                Assert.assertTrue("unsupport descendant type", false);
            }

            if (childParent == parent) {
                result = true;
            } else {
                if (childParent != null) {
                    result = isDescendantOf(parent, childParent);
                }
            }
        }
        return result;
    }

    /**
     * get {@code child} view region, which is relative to the {@code ancestor}.
     * <p/>
     * Note: it should pass {@code true} as parameter {@code ignoreTouchOffset} while we query a touch event location relative to ancestor!
     *
     * @param ancestor           ancestor view
     * @param child              child view
     * @param ignoreTouchOffset  ignore touch event offset in {@code child} view.
     *                           During scrolling,touch event location relative to {@code child} has offset.
     * @return {@code child} view region, which is relative to the {@code ancestor}.
     */
    public static Rect getRectInAncestor(ViewParent ancestor, View child, boolean ignoreTouchOffset) {
        // Starts from the child's layout bounds in its parent's coordinates and adds each
        // ancestor's left and top on the way up. For example, a child at (10,20,60,70) inside a
        // view at left 100, top 5 whose parent is the ancestor comes out as (110,25,160,75).
        Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        ViewParent parent = child.getParent();
        if (ignoreTouchOffset && parent != null && parent instanceof View) {
            // touch event location相对parent view的位置，即touch event相对child边界位置，
            // 将child的位置向反方向平移offset后，抵消掉touch event相对child位置的offset
            View parentView = (View) parent;
            // Subtracting the parent's scroll means a parent at scrollY 30 moves a child top of 20
            // to -10; this is applied again at every level of the recursion.
            rect.offset(-parentView.getScrollX(), -parentView.getScrollY());
        }

        // The climb stops once the direct parent is the ancestor; reaching a null parent or a
        // non-View parent first gives null.
        if (ancestor != parent) {
            if (parent == null) {
                rect = null;
            } else if (parent instanceof View) {
                Rect parentRect = getRectInAncestor(ancestor, (View) parent, ignoreTouchOffset);
                rect.offset(parentRect.left, parentRect.top);
            } else {
                rect = null;
            }
        }
        return rect;
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // A hidden view gets GONE, so it also gives up its layout space; a null view is
            // ignored.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setLayoutSize(View view, int width, int height) {
        // The view must already have layout params; setLayoutParams reapplies them so the new size
        // takes effect.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /** 获取layout的margins，由 left/top/right/bottom 组成 */
    public static Rect getLayoutMargins(View view) {
        // Only RelativeLayout, LinearLayout and FrameLayout params are read. Any other type fails
        // the assertion, which throws.
        Rect margins = new Rect();
        // Margins are read straight from the params, with no conversion of units.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            margins.left = rLayoutParams.leftMargin;
            margins.right = rLayoutParams.rightMargin;
            margins.top = rLayoutParams.topMargin;
            margins.bottom = rLayoutParams.bottomMargin;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams rLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            margins.left = rLayoutParams.leftMargin;
            margins.right = rLayoutParams.rightMargin;
            margins.top = rLayoutParams.topMargin;
            margins.bottom = rLayoutParams.bottomMargin;
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams rLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            margins.left = rLayoutParams.leftMargin;
            margins.right = rLayoutParams.rightMargin;
            margins.top = rLayoutParams.topMargin;
            margins.bottom = rLayoutParams.bottomMargin;
        } else {
            Assert.assertTrue("not support LayoutParams type" + layoutParams.getClass().getSimpleName(), false);
        }
        return margins;
    }

    /** 设置layout的margins及宽高，margins由 left/top/right/bottom 组成 */
    public static void setLayoutMarginsAndSize(View view, Integer left, Integer top, Integer right, Integer bottom, Integer width, Integer height) {
        // A null argument leaves that field unchanged; for example, setLayoutMargins passes null
        // width and height so that only the margins change.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            if (left != null)
                rLayoutParams.leftMargin = left;
            if (top != null)
                rLayoutParams.topMargin = top;
            if (right != null)
                rLayoutParams.rightMargin = right;
            if (bottom != null)
                rLayoutParams.bottomMargin = bottom;
            if (width != null)
                rLayoutParams.width = width;
            if (height != null)
                rLayoutParams.height = height;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams rLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            if (left != null)
                rLayoutParams.leftMargin = left;
            if (top != null)
                rLayoutParams.topMargin = top;
            if (right != null)
                rLayoutParams.rightMargin = right;
            if (bottom != null)
                rLayoutParams.bottomMargin = bottom;
            if (width != null)
                rLayoutParams.width = width;
            if (height != null)
                rLayoutParams.height = height;
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams rLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            if (left != null)
                rLayoutParams.leftMargin = left;
            if (top != null)
                rLayoutParams.topMargin = top;
            if (right != null)
                rLayoutParams.rightMargin = right;
            if (bottom != null)
                rLayoutParams.bottomMargin = bottom;
            if (width != null)
                rLayoutParams.width = width;
            if (height != null)
                rLayoutParams.height = height;
        } else {
            Assert.assertTrue("not support LayoutParams type" + layoutParams.getClass().getSimpleName(), false);
        }
        // Hands the same params object back to the view so the new values are applied.
        view.setLayoutParams(layoutParams);
    }

    /** 设置layout的margins，由 left/top/right/bottom 组成 */
    public static void setLayoutMargins(View view, Integer left, Integer top, Integer right, Integer bottom) {
        // Width and height are passed as null, so only the margins given here change.
        setLayoutMarginsAndSize(view, left, top, right, bottom, null, null);
    }

    /**
     * 使用View在父view内的layout得到在父View内的边界
     *
     * @param view 需要计算边界的view
     * @return 在父view内的边界
     */
    public static Rect getBoundsInParent(View view) {
        // The size comes from getWidth and getHeight and is then moved by getLeft and getTop, so a
        // 40×30 view at left 5, top 8 gives (5,8,45,38).
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        rect.offset(view.getLeft(), view.getTop());
        return rect;
    }

    /**
     * 监听 View 的布局回调
     */
    public interface OnLayoutListener {
        /**
         * Takes the same parameters as View.onLayout: whether the layout changed and the new left,
         * top, right and bottom.
         */
        void onLayout(boolean changed, int left, int top, int right, int bottom);
    }
}
