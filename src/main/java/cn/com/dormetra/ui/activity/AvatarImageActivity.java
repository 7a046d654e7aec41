/*
 * Full-screen view of one contact's photo: the contact id comes from the "contact" long extra, and
 * the screen finishes at once when no contact matches or when the photo is tapped.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;

public class AvatarImageActivity extends BaseActivity {
    private ImageView avatarView = null;
    private MHIContact contact = null;

    @Override
    public int getResID() {
        return R.layout.activity_avatar_image;
    }

    @Override
    public void initLayout() {
        // Calling super keeps BaseActivity's status-bar tint and back-stack tracking.
        super.initLayout();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // A missing extra yields -1, which is looked up like any other id; a null result finishes
        // the screen before any view is touched.
        contact = ContactUtil.contactById(getIntent().getLongExtra("contact", -1L));
        if (contact == null) {
            finish();
        } else {
            avatarView = (ImageView) findViewById(R.id.iv_avatar);
            ContactPhotoHelper.getInstance(contact).showPhoto(true, avatarView);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
