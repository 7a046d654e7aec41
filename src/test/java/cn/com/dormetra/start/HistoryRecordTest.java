/*
 * Seeds one law-advice record and one mediation record on the server for the logged-in justice
 * user. It then opens the history list from the Me tab, checks each row's person name, taps the
 * advice row and checks that the detail screen is started with the record's opNumber.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AdvisoryDetatilActivity;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Justice variant: the Me tab's history shows a law-advice row and a mediation row; the advice row opens its details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class HistoryRecordTest {

    /**
     * Builds a record in the form the server stores: a ctime string and a person object with a
     * name and a fixed mobile, placed under personKey. The key differs by record kind: advisor for
     * advice, lawinfo for mediation.
     */
    private static JsonObject record(String ctime, String personKey, String name) {
        JsonObject person = new JsonObject();
        person.addProperty("name", name);
        person.addProperty("mobile", "008613900000002");
        JsonObject r = new JsonObject();
        r.addProperty("ctime", ctime);
        r.add(personKey, person);
        return r;
    }

    @Test
    public void adviceAndMediationRowsAndAdviceDetail() throws Exception {
        Program program = LawAdviceTest.startJustice("13800000012");
        long me = Program.server.userId("008613800000012");
        // The advice record's ctime, 1700000100, is the larger of the two. The expected rows put
        // advice at position 0 and mediation at position 1.
        JsonObject advice = record("1700000100", "advisor", "李咨询");
        // opNumber is the value the detail screen is expected to receive when the advice row is
        // tapped.
        advice.addProperty("opNumber", "op-1");
        Program.server.addRecord("mhlawcounseling", me, advice);
        Program.server.addRecord("mhmediation", me, record("1700000000", "lawinfo", "赵调解"));

        TestBackend.tap(program.current.findViewById(R.id.layout_my_hostory_record));
        program.follow();
        ListView list = (ListView) program.current.findViewById(R.id.lv_simple_list);
        // The two record kinds arrive asynchronously. waitFor holds until both are in the one
        // list.
        assertTrue(TestBackend.waitFor(() -> list.getCount() == 2));
        // getView builds each row straight from the adapter, so the check does not depend on which
        // rows are laid out.
        assertEquals("李咨询", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_person_name)).getText().toString());
        assertEquals("赵调解", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_person_name)).getText().toString());

        list.performItemClick(null, 0, 0);
        // The detail screen is only started, not followed. Its intent is read for the target class
        // and for the opNumber extra.
        Intent detail = shadowOf(program.current).getNextStartedActivity();
        assertEquals(AdvisoryDetatilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("op-1", detail.getStringExtra("opNumber"));
    }
}
