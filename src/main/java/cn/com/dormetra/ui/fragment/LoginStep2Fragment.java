/*
 * Second login step, where the signed-in contact sets a nickname, a real name and an avatar.
 * initViews fills both fields from the current contact, builds avatarUri and shows the contact's
 * photo, and setupListeners then wires the avatar and save buttons. Tapping the avatar opens a
 * choice dialog that launches the photo picker with avatarUri as the target, and onActivityResult
 * uploads that file and redraws the avatar once the upload finishes. Saving checks both names,
 * sends the profile update and, on success, posts message 10002 through the activity's progress
 * handler.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.io.File;

/**
 * 登录
 */
public class LoginStep2Fragment extends BaseFragment {

    // 当前Activity
    LoginActivity activity;

    //头像
    private ImageView avatarView = null;

    //昵称
    private EditText nicknameEdit = null;

    //姓名
    private EditText realnameEdit = null;

    //头像Uri
    Uri avatarUri = null;

    /**
     * Returns a fragment with an empty argument bundle, so no values are passed in through
     * arguments.
     */
    public static final LoginStep2Fragment newInstance() {
        LoginStep2Fragment fr = new LoginStep2Fragment();
        Bundle args = new Bundle();
        fr.setArguments(args);
        return fr;
    }

    //获取布局
    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_step2;
    }

    //初始化
    @Override
    public void initViews(View view) {
        // The cast assumes the host is LoginActivity, whose progress handler the save and upload
        // flows use.
        activity = (LoginActivity) getActivity();
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        nicknameEdit = (EditText) view.findViewById(R.id.edt_nickname);
        realnameEdit = (EditText) view.findViewById(R.id.edt_realname);
        // Both fields start from the current contact's stored values, so the user edits them
        // rather than retyping them.
        nicknameEdit.setText(ContactUtil.currentContact().getNickname());
        realnameEdit.setText(ContactUtil.currentContact().getRealName());

        String avatarFilePath = MyInfoActivity.getAvatarFilePath_raw();
        // avatarUri is the file the picker writes into and the one redrawn after upload, so it
        // must be set here before any avatar tap.
        avatarUri = Uri.fromFile(new File(avatarFilePath));

        ContactPhotoHelper helperForCurrentContact = ContactPhotoHelper.getInstance(ContactUtil.currentContact());
        // The returned drawable picks the initial image below, while the callback can replace it
        // later when an image arrives.
        BitmapDrawable avatar = helperForCurrentContact.loadPhoto(
                false,
                activity,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public boolean onLoaded(
                            BitmapDrawable d,
                            String imageUrl,
                            boolean fromLocal) {
                        if (d != null) {
                            setAvatarDrawable(d);
                        }
                        return false;
                    }

                    @Override
                    public void onError(int errorCode) {
                    }

                });

        // With no drawable returned, the default head stays until the callback, if it fires,
        // supplies a photo.
        if (avatar == null) {
            avatarView.setImageResource(R.drawable.default_head);
        } else {
            setAvatarDrawable(avatar);
        }
    }

    @Override
    public void setupListeners(Activity activity,View view) {
        View btnChangeAvatar = view.findViewById(R.id.iv_avatar);
        // The avatar image itself is the change-avatar button, looked up by the same id as
        // avatarView.
        btnChangeAvatar.setOnClickListener(avatarClickListener);

        View btnSave = view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(saveClickListener);

    }

    // 保存点击事件
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	//昵称
            String nickname = WidgetUtil.getTrimmedText(nicknameEdit);
            //姓名
            String realname = WidgetUtil.getTrimmedText(realnameEdit);
            // Both names are trimmed first, so input such as "  " becomes empty and is rejected;
            // the nickname is checked before the real name.
            if (nickname.length() == 0) {
                WidgetUtil.showToastById(R.string.error_invalid_nickname);
            } else if (realname.length() == 0) {
                WidgetUtil.showToastById(R.string.error_invalid_realname);
            } else {
                // The progress dialog stays up until one callback dismisses it. The update sends
                // only the two names, with 0 and empty strings for the remaining arguments.
                activity.getProgressHandler().showProgress(R.string.login_saving_my_info);
                // 保存昵称和真实姓名
                MHCore.getInstance().getContactService().updateProfile(realname, nickname, 0, "","","","","",
                        new MHOperationCallback.SimpleCallback() {

                            @Override
                            public void onError(int errorCode) {
                                // On failure the dialog closes with a failure message and the user
                                // stays on this screen to retry.
                                activity.getProgressHandler().dismissProgress(R.string.login_save_my_info_failed);
                            }

                            @Override
                            public void onDone() {
                                //关闭等待进度框
                                activity.getProgressHandler().dismissProgress();
                                // Success is handed to the activity's handler as message 10002,
                                // and the activity decides what comes next.
                                activity.getProgressHandler().postMessage(10002,null);
                            }
                        });
            }
        }
    };

    // 头像点击事件
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.pick_avatar_title);

            // Item order matters: the click handler maps index 0 to the camera and any other index
            // to the album.
            String[] items = new String[]{
                    getString(R.string.pick_avatar_take_photo),
                    getString(R.string.pick_avatar_from_album),
            };

            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 第一项拍照，其余从相册选择
                    launchPhotoPicker(which == 0);
                }
            });
            builder.show();
        }
    };

    // 打开相机或者相册
    private void launchPhotoPicker(boolean takePhoto) {
        // The picker gets the mode flag and the destination Uri; request code 1 is the one
        // onActivityResult handles.
        Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);
        intent.putExtra("takePhoto", takePhoto);
        intent.putExtra("saveUri", avatarUri);
        startActivityForResult(intent, 1);
    }

    //设置圆形头像
    private void setAvatarBitmap(Bitmap bitmap) {
        // The radius is half the shorter side; for example, a 200x150 bitmap gets a radius of 75.
        Bitmap output = ImageUtil.toRoundedBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2);
        avatarView.setImageBitmap(output);
    }

    private void setAvatarFromUri(Uri uri) {
        // Reads from the Uri's file path, so this suits file Uris such as avatarUri.
        Bitmap bitmap = ImageUtil.loadBitmapIfExists(uri.getPath());
        setAvatarBitmap(bitmap);
    }

    private void setAvatarDrawable(Drawable avatar) {
        Bitmap bitmap = ImageUtil.drawableToBitmap(avatar);
        setAvatarBitmap(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled, and a cancelled result leaves the avatar unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads from the same raw path that avatarUri was built from, which is where
                    // the picker saved the image.
                    Bitmap avatarBitmap = ImageUtil.loadBitmapIfExists(MyInfoActivity.getAvatarFilePath_raw());
                    // The view is refreshed from the file only inside this Runnable, after the
                    // upload helper runs it.
                    MyInfoActivity.uploadAvatar(avatarBitmap, activity.getProgressHandler(), new Runnable() {
                        @Override
                        public void run() {
                            setAvatarFromUri(avatarUri);
                            MyInfoActivity.handleAvatarAfterUpload();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
