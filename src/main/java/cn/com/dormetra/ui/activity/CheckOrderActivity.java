/*
 * Runs a three-step flow in one fragment container: the order-number page, the order summary and
 * the box list. The fragments call submitOrder, onClickDevicesInfo and onClickFetch. submitOrder
 * stores the parsed order in mOrderInfo, which the later steps read. Each network callback moves
 * back to the main thread before touching the dialog or the fragments. Steps 1 and 2 go on the
 * back stack, so Back walks to the previous step.
 */
package cn.com.dormetra.ui.activity;

import android.app.Fragment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.phonecall.OrderInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.CheckOrder0Fragment;
import cn.com.dormetra.ui.fragment.CheckOrder1Fragment;
import cn.com.dormetra.ui.fragment.CheckOrder2Fragment;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactRequestUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * Adds boxes by their order: step 0 takes the order number, step 1 shows the order, step 2 lists the
 * ordered boxes and fetches them (binds them to this account).
 */
public class CheckOrderActivity extends BaseActivity {

    /**
     * Null until an order lookup succeeds; onClickFetch refuses to run without it.
     */
    public OrderInfo mOrderInfo;

    @Override
    public int getResID() {
        return R.layout.activity_check_order;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // The first step is not put on the back stack, so Back from it leaves the activity.
        showStep(new CheckOrder0Fragment(), false);
    }

    private void showStep(Fragment fragment, boolean toBackStack) {
        // Stops a late callback from committing a fragment into an activity that is already
        // finishing.
        if (isFinishing()) {
            return;
        }
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_check_order_container, fragment);
        if (toBackStack) {
            // The back-stack entry is named after the fragment class, e.g. "CheckOrder1Fragment".
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // Allowing state loss lets a step be shown from a late network callback even after the
        // activity's state was saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Looks the order up; when found its summary (step 1) is shown.
     */
    public void submitOrder(String orderNum) {
        if (TextUtils.isEmpty(orderNum)) {
            showToast("请输入订单号");
            return;
        }
        progressHandler.showProgress("正在查询订单...");
        // The number is trimmed before the lookup, so " 123 " is sent as "123". An entry of only
        // spaces passes the empty check and is sent as an empty number.
        ContactRequestUtil.fetchOrder(orderNum.trim(), new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable final JsonObject data) {
                super.onSuccess(data);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHandler.dismissProgress();
                        // A success with no data counts as not found, and the user stays on step
                        // 0.
                        if (data == null) {
                            showToast("未查询到订单");
                            return;
                        }
                        mOrderInfo = OrderInfo.fromJson(data);
                        showStep(new CheckOrder1Fragment(), true);
                    }
                });
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject data) {
                super.onFailure(code, data);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHandler.dismissProgress();
                        showToast("查询订单失败");
                    }
                });
            }
        });
    }

    public void onClickDevicesInfo() {
        showStep(new CheckOrder2Fragment(), true);
    }

    /**
     * Fetches the order's boxes; the callback gets true once they are bound to this account.
     */
    public void onClickFetch(final SundryUtil.IGenericCallback1<Boolean> callback) {
        // Without an order there is nothing to fetch, so the callback gets false at once and no
        // request is sent.
        if (mOrderInfo == null) {
            callback.onResult(false);
            return;
        }
        progressHandler.showProgress("正在领取会议终端...");
        MHCore.getInstance().getContactService().unbindDevice(mOrderInfo.orderNum, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onDone() {
                finishFetch(true, callback);
            }

            @Override
            protected void onError(int code) {
                finishFetch(false, callback);
            }
        });
    }

    /**
     * Runs on the main thread, so the dialog, the toast and the caller's callback all run on the
     * UI thread. The caller gets the flag either way; only a failure adds a toast.
     */
    private void finishFetch(final boolean done, final SundryUtil.IGenericCallback1<Boolean> callback) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressHandler.dismissProgress();
                if (!done) {
                    showToast("领取会议终端失败");
                }
                callback.onResult(done);
            }
        });
    }
}
