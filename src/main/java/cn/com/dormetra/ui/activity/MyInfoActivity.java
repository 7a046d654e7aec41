/*
 * Shows the signed-in user's profile and lets the user edit it one field at a time, each change
 * going to the server through the contact service's updateProfile. Text fields share
 * MyInfoClickListener_EditText: it opens a dialog with an EditText, checks the input, and lets
 * each subclass put its value into a fresh UserInfo whose other fields stay null before the call.
 * Gender uses a single-choice dialog instead. Changing the avatar has two stages: a pick-and-crop
 * activity writes raw_avatar.jpg, then onActivityResult uploads it, shows it and deletes the file.
 * initLayout must run first, because every listener writes to the views it looks up.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.login.MyInfo;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.util.regex.Pattern;

public class MyInfoActivity extends BaseActivity {

    private ImageView avatarView = null;
    private TextView mobileView = null;
    TextView nicknameView = null;
    TextView realNameView = null;
    TextView mailView = null;
    TextView organizationView = null;
    private TextView genderView = null;
    TextView signView = null;
    TextView addressView = null;
    TextView professionView = null;

    /**
     * File URI of raw_avatar.jpg, set in initLayout; the crop activity saves to it and the avatar
     * is shown from it again after the upload.
     */
    Uri avatarUri = null;

    /**
     * Nickname: at most 16 characters, must not be empty. On success it also calls navigateUp,
     * which reloads nickname and real name from the server.
     */
    private View.OnClickListener nicknameClickListener = new MyInfoClickListener_EditText(R.string.my_info_edit_nickname_title) {
        @Override
        String getCurrentValue() {
            return ContactUtil.currentContact().getNickname();
        }

        @Override
        int getMaxLength() {
            return 16;
        }

        @Override
        void applyValue(UserInfo req, String newValue) throws JsonParseException {
            req.nickname = newValue;
        }

        @Override
        boolean succCallback(String value) {
            nicknameView.setText(value);
            // Overwrites the text just set with the server's copy once getPersonInfo answers, so
            // the row shows what the server stored.
            navigateUp();
            return true;
        }

        @Override
        boolean validate(String value) {
            return !TextUtils.isEmpty(value);
        }
    };


    /**
     * Real name works like the nickname: 16-character limit, empty input rejected, and a server
     * refresh after saving.
     */
    private View.OnClickListener realNameClickListener = new MyInfoClickListener_EditText(R.string.my_info_edit_realname_title) {
        @Override
        String getCurrentValue() {
            return ContactUtil.currentContact().getRealName();
        }

        @Override
        int getMaxLength() {
            return 16;
        }

        @Override
        void applyValue(UserInfo req, String newValue) throws JsonParseException {
            req.realName = newValue;
        }

        @Override
        boolean succCallback(String value) {
            realNameView.setText(value);
            navigateUp();
            return true;
        }

        @Override
        boolean validate(String value) {
            return !TextUtils.isEmpty(value);
        }
    };


    /**
     * Organization has no validate override, so an empty value is sent. Success only updates the
     * row, with no server refresh.
     */
    private View.OnClickListener organizationClickListener = new MyInfoClickListener_EditText(R.string.my_info_edit_organization_title) {
        @Override
        String getCurrentValue() {
            return ContactUtil.currentContact().getOrganization();
        }

        @Override
        int getMaxLength() {
            return 32;
        }

        @Override
        void applyValue(UserInfo req, String newValue) throws JsonParseException {
            req.organization = newValue;
        }

        @Override
        boolean succCallback(String value) {
            organizationView.setText(value);
            return true;
        }
    };


    private View.OnClickListener professionClickListener = new MyInfoClickListener_EditText(R.string.my_info_edit_profession_title) {
        @Override
        String getCurrentValue() {
            return ContactUtil.currentContact().getProfession();
        }

        @Override
        int getMaxLength() {
            return 32;
        }

        @Override
        void applyValue(UserInfo req, String newValue) throws JsonParseException {
            req.profession = newValue;
        }

        @Override
        boolean succCallback(String value) {
            professionView.setText(value);
            return true;
        }
    };


    private View.OnClickListener emailClickListener = new MyInfoClickListener_EditText(R.string.my_info_edit_email_title) {
        @Override
        String getCurrentValue() {
            return ContactUtil.currentContact().getEmail();
        }

        @Override
        int getMaxLength() {
            return 32;
        }

        @Override
        void applyValue(UserInfo req, String newValue) throws JsonParseException {
            req.email = newValue;
        }

        @Override
        boolean succCallback(String value) {
            mailView.setText(value);
            return true;
        }
    };


    private View.OnClickListener qrCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyInfoActivity.this, MyQrCodeActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Signature: 16-character limit. Empty text is sent, since validate keeps the base class's
     * accept-all result.
     */
    private View.OnClickListener signClickListener = new MyInfoClickListener_EditText(R.string.my_info_edit_sign_title) {
        @Override
        String getCurrentValue() {
            return ContactUtil.currentContact().getSign();
        }

        @Override
        void applyValue(UserInfo req, String newValue) throws JsonParseException {
            req.sign = newValue;
        }

        @Override
        boolean succCallback(String value) {
            signView.setText(value);
            return true;
        }

        @Override
        int getMaxLength() {
            return 16;
        }
    };


    /**
     * Address keeps the default 32-character limit and rejects empty input. It is shown from the
     * contact's area and sent as the address field.
     */
    private View.OnClickListener addressClickListener = new MyInfoClickListener_EditText(R.string.my_info_edit_address_title) {
        @Override
        String getCurrentValue() {
            return ContactUtil.currentContact().getArea();
        }

        @Override
        void applyValue(UserInfo req, String newValue) throws JsonParseException {
            req.address = newValue;
        }

        @Override
        boolean succCallback(String value) {
            addressView.setText(value);
            return true;
        }

        @Override
        boolean validate(String value) {
            return !TextUtils.isEmpty(value);
        }
    };


    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Item indexes 0, 1 and 2 are used directly as the gender value. The checked item is
            // the current contact's gender, so a stored value of 2 preselects the third entry.
            new AlertDialog.Builder(MyInfoActivity.this)
                    .setTitle(R.string.my_info_edit_gender_title)
                    .setSingleChoiceItems(new String[]{"性别保密", "男", "女"},
                            ContactUtil.currentContact().getGender(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Choosing the option that is already set closes the dialog
                                    // without a server call.
                                    if (which == ContactUtil.currentContact().getGender()) {
                                        dialog.dismiss();
                                        return;
                                    }
                                    progressHandler.showProgress(R.string.my_info_updating_to_server);
                                    JsonObject req = new JsonObject();
                                    req.addProperty("sex", which);
                                    // Only the gender slot is non-null here, the same pattern the
                                    // text dialogs use for the one field they change.
                                    MHCore.getInstance().getContactService().updateProfile(null, null, which, null, null, null, null, null, new MHOperationCallback.SimpleCallback() {

                                        @Override
                                        public void onDone() {
                                            genderView.setText(ContactUtil.genderText(ContactUtil.currentContact()));
                                            progressHandler.dismissProgress();
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onError(int errCode) {
                                            // On failure the dialog stays open, so the user can
                                            // choose again.
                                            progressHandler.postMessage(10004, R.string.my_info_edit_gender_failed);
                                            progressHandler.dismissProgress();
                                        }

                                    });
                                }
                            })
                    .show();
        }
    };

    private View.OnClickListener avatarPreviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyInfoActivity.this, AvatarImageActivity.class);
            intent.putExtra("contact", ContactUtil.currentContact().getId());
            startActivity(intent);
        }
    };


    /**
     * Item 0 takes a new photo and item 1 picks one from the album; launchPhotoPicker receives
     * which == 0 as its takePhoto flag.
     */
    private View.OnClickListener avatarPickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
            builder.setTitle(R.string.pick_avatar_title);

            String albumLabel = getString(R.string.pick_avatar_from_album);
            String[] items = new String[]{getString(R.string.pick_avatar_take_photo), albumLabel};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    launchPhotoPicker(which == 0);
                }
            });

            builder.show();
        }
    };


    @Override
    public int getResID() {
        return R.layout.activity_my_info;
    }

    @Override
    public void initLayout() {
        super.initLayout();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("个人信息");
        }

        avatarView = (ImageView)findViewById(R.id.iv_avatar);
        mobileView = (TextView)findViewById(R.id.tv_mobile);
        nicknameView = (TextView)findViewById(R.id.tv_nickname);
        realNameView = (TextView)findViewById(R.id.tv_realname);
        mailView = (TextView)findViewById(R.id.tv_mail);
        organizationView = (TextView)findViewById(R.id.tv_organization);
        genderView = (TextView)findViewById(R.id.tv_gender);
        signView = (TextView)findViewById(R.id.tv_sign);
        addressView = (TextView)findViewById(R.id.tv_address);
        professionView = (TextView)findViewById(R.id.tv_profession);



        // The phone-number row shows the last login user stored in shared preferences, not a field
        // of the contact.
        mobileView.setText(SharePreferenceUtil.getLastLoginUser("", (Boolean) null));
        nicknameView.setText(ContactUtil.currentContact().getNickname());
        realNameView.setText(ContactUtil.currentContact().getRealName());
        mailView.setText(ContactUtil.currentContact().getEmail());
        organizationView.setText(ContactUtil.currentContact().getOrganization());
        genderView.setText(ContactUtil.genderText(ContactUtil.currentContact()));
        signView.setText(ContactUtil.currentContact().getSign());
        addressView.setText(ContactUtil.currentContact().getArea());
        professionView.setText(ContactUtil.currentContact().getProfession());

        // Built here so that launchPhotoPicker and the post-upload step use the same file that
        // getAvatarFilePath_raw names.
        avatarUri = Uri.fromFile(new File(getAvatarFilePath_raw()));

        ContactPhotoHelper.getInstance(ContactUtil.currentContact()).showPhoto(true, avatarView);
        avatarView.setOnClickListener(avatarPreviewClickListener);

        // When this preference is off, the avatar row gets no listener, so the photo can only be
        // previewed, not changed.
        if (MHAppPreference.getInstance().modifyAvatar.getValue()) {
            findViewById(R.id.layout_avatar).setOnClickListener(avatarPickClickListener);
        }

        findViewById(R.id.layout_nickname).setOnClickListener(nicknameClickListener);
        findViewById(R.id.layout_realname).setOnClickListener(realNameClickListener);
        findViewById(R.id.layout_mail).setOnClickListener(emailClickListener);
        findViewById(R.id.layout_my_qrcode).setOnClickListener(qrCodeClickListener);
        findViewById(R.id.layout_gender).setOnClickListener(genderClickListener);

        findViewById(R.id.layout_organization).setOnClickListener(organizationClickListener);
        findViewById(R.id.layout_profession).setOnClickListener(professionClickListener);
        findViewById(R.id.layout_gender).setOnClickListener(genderClickListener);
        findViewById(R.id.layout_address).setOnClickListener(addressClickListener);
        findViewById(R.id.layout_sign).setOnClickListener(signClickListener);
    }

    /**
     * Counts characters for which getChineseNum is true twice. "ab中" gives length 3 plus 1, so 4;
     * null and "" give 0.
     */
    public int getCharacterNum(String content) {
        return content == null || "".equals(content) ? 0 : content.length() + getChineseNum(content);
    }

    public int getChineseNum(String s) {
        int num = 0;
        char[] words = s.toCharArray();
        for (int i = 0; i < words.length; i++) {
            // A char is counted when casting it to byte and back changes it. ASCII 0–127 survives
            // the cast; '中' (0x4E2D) keeps only its low byte 0x2D and becomes '-', so it is
            // counted.
            if (((char) (byte) words[i]) != words[i]) {
                num++;
            }
        }
        return num;
    }

    /**
     * Fetches the person info, reads its "user" object as MyInfo, and refreshes only the nickname
     * and real-name rows. Nothing happens if parsing gives null.
     */
    final void navigateUp() {
        MHCore.getInstance().getLoginService().getPersonInfo(new MHOperationCallback.JsonCallback(){
            @Override
            public void onSuccess(@Nullable JsonObject res) {
                super.onSuccess(res);
                JsonObject jObjUser = GsonUtil.getJsonObject(res, "user");
                final MyInfo myInfo = MHConstants.gson.fromJson(jObjUser, MyInfo.class);
                if (myInfo != null) {
                    // The views are updated through runOnMainThread, so they are touched on the
                    // main thread whatever thread the callback runs on.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            nicknameView.setText(myInfo.getNickName());
                            realNameView.setText(myInfo.getName());
                        }
                    });
                }
            }
        });
    }

    /**
     * The whole string must match: a local part, "@", a domain, then a dot and a 2–4 letter
     * suffix. A 5-letter suffix fails.
     */
    boolean isValidEmail(String email) {
        String check = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern regex = Pattern.compile(check);
        return regex.matcher(email).matches();
    }

    public static String getAvatarFilePath_raw() {
        return SundryUtil.getFilesDirPath(false) + "/raw_avatar.jpg";
    }

    /**
     * Request code 1 is the one onActivityResult checks. saveUri tells the picker where to write
     * the cropped image.
     */
    private void launchPhotoPicker(boolean takePhoto) {
        Intent intent = new Intent(this, PickAndCropPhotoActivity.class);
        intent.putExtra("takePhoto", takePhoto);
        intent.putExtra("saveUri", avatarUri);

        startActivityForResult(intent, 1);
    }

    private void setAvatarBitmap(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }

    private void setAvatarFromUri(Uri uri) {
        Bitmap bitmap = ImageUtil.loadBitmapIfExists(uri.getPath());
        setAvatarBitmap(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored, so the old avatar stays.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Bitmap rawAvatarBitmap = ImageUtil.loadBitmapIfExists(getAvatarFilePath_raw());
            uploadAvatar(rawAvatarBitmap, progressHandler, new Runnable() {
                @Override
                public void run() {
                    // The new image is shown from the file before handleAvatarAfterUpload deletes
                    // it. Reversing these two calls would leave nothing to read.
                    setAvatarFromUri(avatarUri);
                    handleAvatarAfterUpload();
                }
            });
        }
    }

    /**
     * Passes raw_avatar.jpg to the contact's photo helper, then deletes the file. Static and free
     * of instance state, so it works without this activity.
     */
    public static void handleAvatarAfterUpload() {
        File rawAvatar = new File(getAvatarFilePath_raw());
        ContactPhotoHelper.getInstance(ContactUtil.currentContact()).setPhotoFromUri(Uri.fromFile(rawAvatar));
        new File(getAvatarFilePath_raw()).delete();

    }

    /**
     * Static and given its progress handler as a parameter. It shows progress, uploads the bitmap,
     * and on failure closes the progress with an error string.
     */
    public static void uploadAvatar(Bitmap rawAvatarBitmap, final ProgressHandler progressHandler, final Runnable onUploaded) {
        progressHandler.showProgress(R.string.login_uploading_avatar);
        MHCore.getInstance().getContactService().setAvatar(rawAvatarBitmap,
                new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onDone() {
                        // onUploaded is not called here; it is handed to progressHandler with
                        // message code 10005.
                        progressHandler.postMessage(10005, onUploaded);
                        progressHandler.dismissProgress();
                    }

                    @Override
                    protected void onError(int errCode) {
                        progressHandler.dismissProgress(R.string.login_upload_avatar_failed);
                    }
                });
    }


    /**
     * Template for one text field. Subclasses give the current value and write the new one into
     * UserInfo, and may change the length limit (default 32) and validation (default accept all).
     * onClick runs the dialog and the server update.
     */
    abstract class MyInfoClickListener_EditText implements View.OnClickListener {
        int titleResId;

        abstract String getCurrentValue();

        int getMaxLength() {
            return 32;
        }

        abstract void applyValue(UserInfo req, String newValue);

        boolean validate(String value) {
            return true;
        }

        /**
         * The boolean result is ignored by onClick.
         */
        abstract boolean succCallback(final String value);

        MyInfoClickListener_EditText(int title) {
            this.titleResId = title;
        }

        @Override
        public void onClick(View v) {
            final String currentValue = getCurrentValue();
            final EditText editText = new EditText(MyInfoActivity.this);
            // LengthFilter stops typing past getMaxLength. Pre-filled text is set after the
            // filter, so it is limited too.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxLength())});
            editText.setText(currentValue);

            new AlertDialog.Builder(MyInfoActivity.this)
                    .setTitle(titleResId)
                    .setView(editText)
                    .setOnCancelListener(null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String value = editText.getText().toString().trim();
                            // Input is trimmed first. Unchanged or invalid input returns silently;
                            // the OK button still closes the dialog, so nothing is saved.
                            if (ObjectUtil.objectsEqual(value, currentValue) || !validate(value)) {
                                return;
                            }
                            // The email check is chosen by the dialog's title resource, since no
                            // subclass overrides validate for email.
                            if (titleResId == R.string.my_info_edit_email_title && !isValidEmail(value)) {
                                WidgetUtil.showToast("邮箱格式不正确");
                                return;
                            }

                            progressHandler.showProgress(R.string.my_info_updating_to_server);

                            // A new UserInfo per save. applyValue sets one field, and sex stays
                            // null except in the gender path.
                            UserInfo req = new UserInfo();
                            applyValue(req, value);
                            MHCore.getInstance().getContactService().updateProfile(req.realName,
                                    req.nickname,
                                    req.sex,
                                    req.organization,
                                    req.profession,
                                    req.email,
                                    req.sign,
                                    req.address,
                                    new MHOperationCallback.SimpleCallback() {
                                        @Override
                                        public void onDone() {
                                            succCallback(value);
                                            progressHandler.dismissProgress();
                                        }

                                        @Override
                                        public void onError(int errCode) {
                                            progressHandler.dismissProgress("设置失败，请重试");
                                        }
                                    });
                        }
                    })
                    .show();
        }

        /**
         * One field per updateProfile argument. The call's order is realName, nickname, sex,
         * organization, profession, email, sign, address.
         */
        class UserInfo {
            String realName;
            String nickname;
            Integer sex;
            String organization;
            String email;
            String sign;
            String address;
            String profession;
        }
    }
}
