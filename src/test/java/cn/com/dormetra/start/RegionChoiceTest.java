package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.ui.entity.Province;
import cn.com.dormetra.util.ObjectSerializableUtil;

import com.google.gson.JsonParser;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The region choice belongs to the sifa and education variants (MHAppRuntimeInfo, from
 * product_channel); this build ("mingxin") is neither, and its start never opens the region
 * screen (FirstStartLoginTest). Here the runtime variant is education, whose login landing sends
 * to the region screen with SelectProvinceFragment; the province chosen there is saved, and the
 * next start reads it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class RegionChoiceTest {

    @Test
    public void chosenProvinceIsReadByTheNextStartAndSifaListsAreas() throws Exception {
        // Set before the first start, so SplashActivity and LoginActivity already run as the
        // education variant.
        MHAppRuntimeInfo.init(PhoneCallApplication.getInstance(), "common_education");
        Program program = new Program(false).start();
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), program.reached);
        LoginActivity landing = (LoginActivity) program.current;
        TestBackend.tap(landing.findViewById(R.id.button_log_in));
        program.follow();
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "SelectServerActivity"), program.reached);

        ListView provinces = (ListView) program.current.findViewById(R.id.vertital_listView);
        // More than one row is required because the click below uses position 1.
        assertTrue(TestBackend.waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() > 1));
        provinces.performItemClick(null, 1, 1);
        StartLogin.idle();
        // Confirming the latest dialog is what saves the choice and finishes the selection screen,
        // as the next assertion checks.
        TestBackend.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StartLogin.idle();
        assertTrue(program.current.isFinishing());
        // Program never delivers activity results, so the selection screen's result code is passed
        // to the landing by hand, with no data intent.
        shadowOf(landing).receiveResult(new Intent(landing, SelectServerActivity.class),
                shadowOf(program.current).getResultCode(), null);
        assertEquals("江西", ((Button) landing.findViewById(R.id.select_province_btn)).getText().toString());

        Program next = new Program(false).start();
        // The saved AppInfo is checked directly as well as on screen, so a failure shows whether
        // the save or the read-back went wrong.
        assertEquals("江西", ObjectSerializableUtil.loadObject("app_info", AppInfo.class).getProvince());
        assertEquals("江西", ((Button) next.current.findViewById(R.id.select_province_btn)).getText().toString());

        // The sifa variant's first start opens the region screen, which lists the area server's provinces.
        MHAppRuntimeInfo.init(PhoneCallApplication.getInstance(), "sifa");
        Program.server.addAreaEntry("ou=86,ou=industry2", "ORGANIZATIONALUNIT",
                JsonParser.parseString("{name:'云南省', code:'53'}").getAsJsonObject());
        Program sifa = new Program(false).start();
        ListView areas = (ListView) sifa.current.findViewById(R.id.vertital_listView);
        // The count has to be exactly 1: the list holds the single added entry and nothing more.
        assertTrue(TestBackend.waitFor(() -> areas.getAdapter() != null && areas.getCount() == 1));
        assertEquals("云南省", ((Province) areas.getItemAtPosition(0)).getName());
    }
}
