/*
 * Opens the contact picker and taps its address-book entry. It then makes the friend-list fragment
 * fully transparent and checks that this changes no pixel of the drawn screen.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactSelectActivity;

import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The contact picker's 通讯录 page, opened from its friend list, hides the friend list: the screen
 * draws the same with the friend list left out (J12).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Program.LauncherApplication.class)
public class ContactPickerTest extends LoggedInScreens {

    @Test
    public void addressBookPageShowsAlone() throws Exception {
        Activity pick = open(ContactSelectActivity.class, new Intent());
        // The friend list's view is taken before the tap, so the same view can be made transparent
        // afterwards.
        View friends = pick.getFragmentManager().findFragmentById(R.id.layout_select_fragment_container).getView();
        // The picker is drawn once before the tap so its views are laid out when the tap lands.
        Program.draw(pick);
        TestBackend.tap(pick.findViewById(R.id.layout_enterpriseAddBook));
        StartLogin.idle();
        Bitmap screen = Program.draw(pick);
        // Alpha 0, unlike a visibility change, leaves the layout as it was, so any difference in
        // the second draw can come only from the friend list's own pixels.
        friends.setAlpha(0f);
        assertTrue(screen.sameAs(Program.draw(pick)));
    }
}
