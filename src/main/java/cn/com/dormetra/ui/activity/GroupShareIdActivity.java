/*
 * Looks up the group's share id, shows it as text, and asks MHBossService for a code token for a
 * join payload, requested for 365 days. When the token arrives, a 256 by 256 QR bitmap of
 * Constants.qrAppUrl plus "?id=mxqr" and the token takes the loading view's place. On failure the
 * loading view is hidden and a toast asks for a retry. Both callbacks post to the main thread
 * because they touch views.
 */
package cn.com.dormetra.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.Constants;

import com.google.gson.JsonObject;
import com.tallalix.zxing.utils.QRUtil;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.group.MHGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

/**
 * Shares a group (extra "groupid", title "actionBarTitle"): shows its share id, which others enter to
 * join, and a join QR code ({plat:mobile, type:join, shareid}) that the Discover scanner reads.
 */
public class GroupShareIdActivity extends BaseActivity {

    ImageView qrCodeView;
    View loadingView;

    @Override
    public int getResID() {
        return R.layout.activity_group_share_id;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        String groupId = getIntent().getStringExtra("groupid");
        // Without a group id the screen closes before any lookup or request.
        if (groupId == null) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("actionBarTitle");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String shareId = ((MHGroup) MHCore.getInstance().getGroupService().findGroupById(groupId)).getShareId();
        ((TextView) findViewById(R.id.tv_group_share_id)).setText("会议群号：" + shareId);
        qrCodeView = (ImageView) findViewById(R.id.iv_group_qrcode);
        loadingView = findViewById(R.id.progress_group_qrcode);

        // The keys plat, type and shareid form the payload the token is generated for. The share
        // id here is the same value shown in the text above.
        JsonObject data = new JsonObject();
        data.addProperty("plat", "mobile");
        data.addProperty("type", "join");
        data.addProperty("shareid", shareId);
        MHBossService.getInstance().generateDimensionCode(data, 365, "day", new MHOperationCallback<String, Types.Ignored>() {
            @Override
            public void onSuccess(final String qrToken) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE, unlike GONE, keeps the loading view's space in the layout.
                        loadingView.setVisibility(View.INVISIBLE);
                        qrCodeView.setImageBitmap(QRUtil.createQrCode(Constants.qrAppUrl + "?id=mxqr" + qrToken, 256, 256));
                    }
                });
            }

            @Override
            public void onFailure(int errCode, Types.Ignored errMsg) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.INVISIBLE);
                        showToast("生成二维码失败，请重试");
                    }
                });
            }
        });
    }
}
