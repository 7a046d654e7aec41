/*
 * Shows the current contact's avatar, nickname and signature, and a QR code for that contact. The
 * code comes from a token that MHBossService generates for a JSON payload with a validity of 365
 * days. The token comes back through progressHandler as message 20101; postHandle stores it and
 * calls navigateUp, which draws the code. Message 20102 shows a blocking error dialog that closes
 * the activity.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.Constants;

import com.tallalix.zxing.utils.QRUtil;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

public class MyQrCodeActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView signView;
    private ImageView qrCodeView;
    private ProgressBar loadingView;

    /**
     * Static, so a token from an earlier visit is drawn at once while a new one is requested.
     */
    private static String qrToken;


    @Override
    public int getResID() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    public void initLayout() {
        super.initLayout();

        getActionBar().setTitle("我的二维码");

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        signView = (TextView) findViewById(R.id.tv_sign);
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        loadingView = (ProgressBar) findViewById(R.id.progress_loading);

        ContactPhotoHelper.getInstance(ContactUtil.currentContact()).showPhoto(true, avatarView);

        nicknameView.setText(ContactUtil.currentContact().getNickname());
        signView.setText(ContactUtil.currentContact().getSign());
        // An empty signature hides its row instead of leaving a blank line.
        if (ContactUtil.currentContact().getSign().length() == 0) {
            signView.setVisibility(View.GONE);
        }

        // Payload for the token: platform, type, and the current contact's id as a string.
        JsonObject data = new JsonObject();
        data.addProperty("plat", "mobile");
        data.addProperty("type", "contact");
        data.addProperty("id", String.valueOf(ContactUtil.currentContact().getId()));

        // Draws the QR code if a token is already stored; otherwise the spinner stays until
        // message 20101 arrives.
        navigateUp();

        MHBossService.getInstance().generateDimensionCode(data, 365, "day", new MHOperationCallback<String, Types.Ignored>() {
            @Override
            public void onSuccess(String qrToken) {
                progressHandler.postMessage(20101, qrToken);
            }

            @Override
            public void onFailure(int errCode, Types.Ignored errMsg) {
                progressHandler.postWhat(20102);
            }
        });

    }

    @Override
    public void postHandle(Message msg) {
        switch (msg.what) {
            case 20101:
                qrToken = (String) msg.obj;
                navigateUp();
                break;
            case 20102:
                // Not cancelable, so the only way out is OK, which finishes the activity.
                new AlertDialog.Builder(MyQrCodeActivity.this)
                        .setMessage("生成二维码失败，请重试")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until qrToken is set. Then it hides the spinner and draws a 256×256 QR code of
     * Constants.qrAppUrl with an id query of a fixed prefix followed by the token.
     */
    private void navigateUp() {
        if (qrToken != null) {
            loadingView.setVisibility(View.INVISIBLE);
            String qrData = Constants.qrAppUrl + "?id=mxqr" + qrToken;
            qrCodeView.setImageBitmap(QRUtil.createQrCode(qrData, 256, 256));
        }
    }
}
