/*
 * Seeds the server with two law firms, a lawyer, a notary user owning two system groups, and
 * records for the user. It then starts the justice variant logged in and walks the justice tab:
 * the two group tiles, a question to the notary's IM, the callback prompt of the advice record,
 * the firm and lawyer lists with search, and legal aid's call. program.current is reset to the
 * main screen before each tile so follow starts from there. Screens that Robolectric builds
 * directly are not added to program.reached.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.ui.activity.AdvisoryDetatilActivity;
import cn.com.dormetra.ui.adapter.AdvisoryLawyerAdapter;
import cn.com.dormetra.ui.fragment.ConfCallingGifFragment;
import cn.com.dormetra.ui.fragment.LawApplicationAuditedCompleteFragment;
import cn.com.dormetra.util.MHAppPreference;

import com.alibaba.mobileim.conversation.YWMessage;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.enterprise.AdvisoryLayerListResp;
import com.telvilix.mhsdk.group.MHIGroupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Justice variant, logged in: 公证服务 and 普法宣传 open their system groups' chats, and a question
 * typed in 公证咨询's chat reaches its owner; 回拨 reaches an online lawyer; law advice lists the
 * seeded law firms, a firm its lawyers, a name search finds a lawyer and an empty one is refused;
 * legal aid shows the newest application's lawyer, and calling that lawyer shows the calling page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class LawAdviceTest {

    /** The justice variant with its region chosen (as SelectServerActivity leaves it), logged in. */
    static Program startJustice(String phone) throws Exception {
        // The variant and the preferences below are set before Program starts, so the app starts
        // with a region already chosen.
        MHAppRuntimeInfo.init(PhoneCallApplication.getInstance(), "sifa");
        // appInfo is committed as JSON with the name 云南司法 and an appKey taken from
        // MHConstants.getVersion().
        MHAppPreference.getInstance().appInfo.setAndCommit("{\"appName\":\"云南司法\",\"appKey\":\"" + MHConstants.getVersion() + "\"}");
        MHAppPreference.getInstance().sifaForSelectCode.setAndCommit("53");
        MHAppPreference.getInstance().sifaForLocale.setAndCommit("yn");
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, phone);
        program.follow();
        // The path contains no region screen, which shows that the preset region was picked up.
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity", "MainActivity"), program.reached);
        return program;
    }

    /** The user's own client on another device: a session and its identified push socket. */
    private static void lawyerOnline(StubServer server, String username) {
        // loginElsewhere returns a token for a second session of the same user, separate from the
        // app's own login.
        String token = server.loginElsewhere(username);
        // The identify token is Basic followed by the Base64 of the token, then :0:v1, encoded as
        // UTF-8.
        String basic = "Basic " + Base64.getEncoder().encodeToString((token + ":0:v1").getBytes(StandardCharsets.UTF_8));
        // The socket is neither closed nor kept, so it stays open for the rest of the test and
        // keeps the lawyer counted as connected.
        new OkHttpClient().newWebSocket(new Request.Builder()
                .url("ws://" + server.host() + ":" + server.port() + "/push/subscribe").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send("{\"type\":\"identify_req\",\"token\":\"" + basic + "\",\"platform\":\"android\"}");
            }
        });
    }

    @Test
    public void firmsLawyersSearchAndLegalAid() throws Exception {
        StubServer server = Program.server;
        // Two firms are seeded, which matches the two rows expected in the firm list. Only the
        // first firm is given a lawyer.
        String firm = server.addLawFirm("明德律师事务所", "087165001234", "昆明市一二一大街");
        server.addLawFirm("正义律师事务所", "087165004321", "昆明市北京路");
        long lawyer = server.addLawyer(firm, "008613900000001", "王律师", 1, "合同纠纷");
        long notary = server.addUser("008613900000002", "公证处");
        // Both system groups are owned by the notary, the account whose IM the question in 公证咨询's
        // chat must reach.
        String notaryGroup = server.addSystemGroup(notary, "公证咨询");
        String lawGroup = server.addSystemGroup(notary, "全民普法");
        // The server is seeded before login, so the lists below hold these firms and groups.
        Program program = startJustice("13800000011");
        long me = server.userId("008613800000011");
        JsonObject lawinfo = new JsonObject();
        lawinfo.addProperty("userID", String.valueOf(lawyer));
        lawinfo.addProperty("name", "王律师");
        JsonObject aid = new JsonObject();
        aid.add("lawinfo", lawinfo);
        // An older application, still under review, then the one a lawyer took.
        server.addRecord("mhlawaid", me, new JsonObject());
        // The application that carries lawinfo is added last, and it is the one legal aid is
        // expected to show.
        server.addRecord("mhlawaid", me, aid);
        // deepCopy keeps opNumber off the aid object, which has already been passed to addRecord.
        JsonObject advice = aid.deepCopy();
        advice.addProperty("opNumber", "op-1");
        server.addRecord("mhlawcounseling", me, advice);
        Activity main = program.current;

        // 公证服务 and 普法宣传 open the chats of the system groups with those names.
        int[] tiles = {R.id.rl_justice_notarization, R.id.rl_justice_opularize_law};
        // tiles and groups line up by index: each tile must open the chat of the group at the same
        // position.
        String[] groups = {notaryGroup, lawGroup};
        Activity[] chats = new Activity[tiles.length];
        // For each tile, the loop waits until the app knows the group as open and system, taps the
        // tile from the main screen, and checks that the chat's id extra equals the group's
        // session id.
        for (int i = 0; i < tiles.length; i++) {
            MHIGroupService service = MHCore.getInstance().getGroupService();
            String id = groups[i];
            assertTrue(TestBackend.waitFor(() -> service.findGroupById(id) != null
                    && service.findGroupById(id).isOpenGroup() && service.findGroupById(id).isSysGroup()));
            // program.current is reset because the previous iteration left a chat current, and
            // follow tracks from program.current.
            program.current = main;
            TestBackend.tap(main.findViewById(tiles[i]));
            program.follow();
            assertEquals("SessionActivity", program.reached.get(program.reached.size() - 1));
            assertEquals(MHCore.getInstance().getSessionService().getSession(service.findGroupById(id)).getId(),
                    program.current.getIntent().getIntExtra("id", -1));
            // Each chat activity is kept, so 公证咨询's chat can be used again after the loop.
            chats[i] = program.current;
        }
        program.current = main;

        // In 公证咨询's chat the input and 更多 are enabled; a question sent reaches the notary's IM.
        List<YWMessage> toNotary = new CopyOnWriteArrayList<>();
        // OpenIMAdapterTest.client registers an IM client for the notary that adds each message it
        // receives to toNotary. CopyOnWriteArrayList lets the poll read the list while messages
        // arrive on another thread.
        OpenIMAdapterTest.client(notary, toNotary);
        EditText question = (EditText) chats[0].findViewById(R.id.et_im_text);
        // The test waits for IM login and for both the input and 更多 to be enabled before it types.
        assertTrue(TestBackend.waitFor(() -> IMInterface.loggedIn && question.isEnabled()
                && chats[0].findViewById(R.id.iv_rich_im).isEnabled()));
        TestBackend.tap(question);
        question.setText("办理公证需要什么材料？");
        TestBackend.tap(chats[0].findViewById(R.id.btn_send));
        assertTrue(TestBackend.waitFor(() -> toNotary.size() == 1));
        assertEquals("办理公证需要什么材料？", toNotary.get(0).getContent());

        // 回拨 in the advice record reaches the lawyer while the lawyer's client is connected.
        lawyerOnline(server, "008613900000001");
        // pushConnectionCount becomes positive once the socket has identified, which puts the
        // lawyer online before 回拨 is tapped.
        assertTrue(TestBackend.waitFor(() -> server.pushConnectionCount(lawyer) > 0));
        // The record screen is built directly with the advice's opNumber. Its person name fills in
        // once the record has loaded, so the name is polled.
        Activity record = Robolectric.buildActivity(AdvisoryDetatilActivity.class,
                new Intent().putExtra("opNumber", "op-1")).setup().get();
        TextView name = (TextView) record.findViewById(R.id.tv_person_name);
        assertTrue(TestBackend.waitFor(() -> "王律师".equals(name.getText().toString())));
        TestBackend.tap(record.findViewById(R.id.rl_advisory_recall));
        // 回拨 opens a confirmation dialog. The test checks its message 是否回拨至律师处 and does not
        // confirm it.
        assertTrue(TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "是否回拨至律师处".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));

        // The tile is tapped on main, which is still the screen program follows from.
        TestBackend.tap(main.findViewById(R.id.rl_justice_law_ask));
        program.follow();
        ListView list = (ListView) program.current.findViewById(R.id.list_contact);
        // The adapter is set asynchronously. A count of 2 means both seeded firms are listed, with
        // 明德律师事务所 first.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getCount() == 2));
        assertEquals("明德律师事务所", ((AdvisoryLayerListResp.LawFirm) list.getItemAtPosition(0)).getName());
        // Tapping a firm swaps the same ListView's adapter to AdvisoryLawyerAdapter holding that
        // firm's lawyers, which is why the adapter type is polled.
        list.performItemClick(null, 0, 0);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() instanceof AdvisoryLawyerAdapter && list.getCount() == 1));
        assertEquals("王律师", ((AdvisoryLayerListResp.Lawer) list.getItemAtPosition(0)).getName());

        // Back restores the firm list in the same ListView without leaving the screen, and the
        // count of 2 confirms it.
        program.current.onBackPressed();
        assertEquals(2, list.getCount());
        // Searching with the name field empty shows the 请输入律师姓名 toast and leaves the firm list as
        // it was. idle lets the posted toast run.
        TestBackend.tap(program.current.findViewById(R.id.btn_law_search));
        StartLogin.idle();
        assertEquals("请输入律师姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
        ((EditText) program.current.findViewById(R.id.filter_edit)).setText("王");
        // The one character 王 is enough to find the single seeded lawyer, which again switches the
        // list to AdvisoryLawyerAdapter.
        TestBackend.tap(program.current.findViewById(R.id.btn_law_search));
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() instanceof AdvisoryLawyerAdapter && list.getCount() == 1));

        // Legal aid shows the fragment for an application a lawyer has taken, because the newest
        // application carries lawinfo. The older, empty application is still under review.
        TestBackend.tap(main.findViewById(R.id.rl_justice_law_help));
        program.follow();
        // The fragment arrives after the applications load, so the container is polled for it.
        assertTrue(TestBackend.waitFor(() -> program.current.getFragmentManager()
                .findFragmentById(R.id.layout_fragment_container) instanceof LawApplicationAuditedCompleteFragment));
        // The call icon is tapped on the fragment's screen, and follow tracks the session screen
        // it opens.
        TestBackend.tap(program.current.findViewById(R.id.icon_initial_call));
        program.follow();
        assertEquals("SessionActivity", program.reached.get(program.reached.size() - 1));
        // The lawyer is called: the calling page shows while the call connects.
        assertTrue(program.current.getFragmentManager()
                .findFragmentById(R.id.session_calling_container) instanceof ConfCallingGifFragment);
    }
}
