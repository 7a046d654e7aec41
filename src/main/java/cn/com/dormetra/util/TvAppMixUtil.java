/*
 * App-wide helpers for environment checks, analytics events and one-time UI setup. Analytics are
 * sent through MobclickAgent only in the public environment. initDialogAndRuntime installs the
 * static MxDialog adapter that maps dialog parts to this app's layout and ids, and stores default
 * contact head images in MHAppRuntimeInfo.
 */
package cn.com.dormetra.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class TvAppMixUtil {
    public static boolean isDevOrTestServer(){
        // True only when the current environment is exactly "dev" or "test".
        return MHServerHosts.getCurrentEnv().equals("dev")
                || MHServerHosts.getCurrentEnv().equals("test");
    }

    public static void trackEvent(String id) {
        trackEventWithParam(id, null, null);
    }
    /**
     * Every event carries a fixed SystemVersion entry; one extra pair is added only when paramName
     * is non-null, and paramValue may be null. The top activity is used as the context.
     */
    public static void trackEventWithParam(String id, String paramName, String paramValue) {
        if (MHServerHosts.isPublicEnv()){
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("SystemVersion", "Android手机");
            if (paramName!=null)
                param.put(paramName, paramValue);
            MobclickAgent.onEvent(PhoneCallApplication.getTopActivity(), id, param);
        }
    }

    public static void initDialogAndRuntime() {
        // Assigning the static adapter replaces any earlier one, so the last call decides how
        // every MxDialog looks.
        MxDialog.adapter = new MxDialog.Adapter() {
            @Override
            public int getTheme(MxDialog.Builder builder) {
                return R.style.MxDialog;
            }

            @Override
            public int getLayoutId(MxDialog.Builder builder) {
                return R.layout.mx_dialog;
            }

            @Override
            public int getMessageId(MxDialog.Builder builder) {
                return R.id.title;
            }

            @Override
            public int getTitleId(MxDialog.Builder builder) {
                return R.id.message;
            }

            @Override
            public int getEditId(MxDialog.Builder builder) {
                return R.id.et_message;
            }

            @Override
            public int getCustomContainerId(MxDialog.Builder builder) {
                return R.id.content;
            }

            @Override
            public int getPositiveButtonId(MxDialog.Builder builder) {
                return R.id.positiveButton;
            }

            @Override
            public int getNeutralButtonId(MxDialog.Builder builder) {
                return R.id.neutralButton;
            }

            @Override
            public int getNegativeButtonId(MxDialog.Builder builder) {
                return R.id.negativeButton;
            }

            @Override
            public int getCheckBoxContainerId(MxDialog.Builder builder) {
                return R.id.check_layout;
            }

            @Override
            public int getCheckBoxId(MxDialog.Builder builder) {
                return R.id.check_in_control;
            }

            @Override
            public int getCheckBoxTextId(MxDialog.Builder builder) {
                return R.id.check_text;
            }
        };

        // The tv drawable is registered for both alternate sizes, and the same tv bitmap is passed
        // for both bitmap variants below.
        MHAppRuntimeInfo.setDefaultSize(R.drawable.default_contact_head);
        MHAppRuntimeInfo.setAltSizes(R.drawable.default_contact_head_tv,R.drawable.default_contact_head_tv);
        Resources resources = PhoneCallApplication.getInstance().getResources();
        // Both images are decoded once here and kept by MHAppRuntimeInfo, instead of being decoded
        // for each contact.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.default_contact_head);
        Bitmap tvBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.default_contact_head_tv);

        MHAppRuntimeInfo.setBitmap(defaultBitmap);
        MHAppRuntimeInfo.setBitmapVariants(tvBitmap,tvBitmap);
    }
}
