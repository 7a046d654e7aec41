package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.ui.adapter.AdvisoryLawyerAdapter;
import cn.com.dormetra.ui.fragment.ConfCallingGifFragment;
import cn.com.dormetra.ui.fragment.LawApplicationAuditedCompleteFragment;
import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.enterprise.AdvisoryLayerListResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Justice variant, logged in: law advice lists the seeded law firms, a firm its lawyers, a name
 * search finds a lawyer and an empty one is refused; legal aid shows the application's lawyer, and
 * calling that lawyer shows the calling page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class LawAdviceTest {

    /** The justice variant with its region chosen (as SelectServerActivity leaves it), logged in. */
    static Program startJustice(String phone) throws Exception {
        MHAppRuntimeInfo.init(PhoneCallApplication.getInstance(), "sifa");
        MHAppPreference.getInstance().appInfo.setAndCommit("{\"appName\":\"云南司法\",\"appKey\":\"" + MHConstants.getVersion() + "\"}");
        MHAppPreference.getInstance().sifaForSelectCode.setAndCommit("53");
        MHAppPreference.getInstance().sifaForLocale.setAndCommit("yn");
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, phone);
        program.follow();
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity"), program.reached);
        return program;
    }

    @Test
    public void firmsLawyersSearchAndLegalAid() throws Exception {
        StubServer server = Program.server;
        String firm = server.addLawFirm("明德律师事务所", "087165001234", "昆明市一二一大街");
        server.addLawFirm("正义律师事务所", "087165004321", "昆明市北京路");
        long lawyer = server.addLawyer(firm, "008613900000001", "王律师", 1, "合同纠纷");
        Program program = startJustice("13800000011");
        JsonObject lawinfo = new JsonObject();
        lawinfo.addProperty("userID", String.valueOf(lawyer));
        lawinfo.addProperty("name", "王律师");
        JsonObject aid = new JsonObject();
        aid.add("lawinfo", lawinfo);
        server.addRecord("mhlawaid", server.userId("008613800000011"), aid);
        Activity main = program.current;

        TestBackend.tap(main.findViewById(R.id.rl_justice_law_ask));
        program.follow();
        ListView list = (ListView) program.current.findViewById(R.id.list_contact);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getCount() == 2));
        assertEquals("明德律师事务所", ((AdvisoryLayerListResp.LawFirm) list.getItemAtPosition(0)).getName());
        list.performItemClick(null, 0, 0);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() instanceof AdvisoryLawyerAdapter && list.getCount() == 1));
        assertEquals("王律师", ((AdvisoryLayerListResp.Lawer) list.getItemAtPosition(0)).getName());

        program.current.onBackPressed();
        assertEquals(2, list.getCount());
        TestBackend.tap(program.current.findViewById(R.id.btn_law_search));
        StartLogin.idle();
        assertEquals("请输入律师姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
        ((EditText) program.current.findViewById(R.id.filter_edit)).setText("王");
        TestBackend.tap(program.current.findViewById(R.id.btn_law_search));
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() instanceof AdvisoryLawyerAdapter && list.getCount() == 1));

        TestBackend.tap(main.findViewById(R.id.rl_justice_law_help));
        program.follow();
        assertTrue(TestBackend.waitFor(() -> program.current.getFragmentManager()
                .findFragmentById(R.id.layout_fragment_container) instanceof LawApplicationAuditedCompleteFragment));
        TestBackend.tap(program.current.findViewById(R.id.icon_initial_call));
        program.follow();
        assertEquals("SessionActivity", program.reached.get(program.reached.size() - 1));
        // The lawyer is called: the calling page shows while the call connects.
        assertTrue(program.current.getFragmentManager()
                .findFragmentById(R.id.session_calling_container) instanceof ConfCallingGifFragment);
    }
}
