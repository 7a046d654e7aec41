package cn.com.dormetra.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
        View friends = pick.getFragmentManager().findFragmentById(R.id.layout_select_fragment_container).getView();
        draw(pick);
        TestBackend.tap(pick.findViewById(R.id.layout_enterpriseAddBook));
        StartLogin.idle();
        Bitmap screen = draw(pick);
        friends.setAlpha(0f);
        assertTrue(screen.sameAs(draw(pick)));
    }

    private static Bitmap draw(Activity activity) {
        View v = activity.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
