/*
 * Lets the user browse the legal-service firms and their lawyers, or find lawyers by name. The
 * first query, on the root with subtree scope, fills both lawFirms and allLawyers. Clicking a firm
 * queries that firm one level deep and shows its lawyers. A name search goes through the address
 * book, collects the uids it returns, and shows only those lawyers in allLawyers whose uid
 * matches. The adapter type in the list is the only record of which view is shown, and BACK reads
 * it to return to the firms.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.AdvisoryLawfirmAdapter;
import cn.com.dormetra.ui.adapter.AdvisoryLawyerAdapter;
import cn.com.dormetra.util.EnterpriseAddBookManager;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.enterprise.AdvisoryLayerListResp;
import com.telvilix.mhsdk.enterprise.EnterpriseAddBookRequestUtil;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Law advice (justice variant): the law firms of the legal services; a firm shows its lawyers and
 * BACK returns to the firms. A lawyer's name is looked up in the legal services' address book and
 * the lawyers found are shown; an empty name is refused here.
 */
public class LawAdvisoryApplicationActivity extends BaseActivity {

    /**
     * Root of the query. loadLawServices compares the requested dn with it to tell the root answer
     * from a firm's answer.
     */
    private static final String LEGAL_SERVICES = "o=legalservices";

    ListView listView;
    EditText searchEdit;
    /**
     * Only the root answer replaces it; showLawFirms reads it again on BACK.
     */
    List<AdvisoryLayerListResp.LawFirm> lawFirms = new ArrayList<>();
    /** Every lawyer of the legal services, from the first answer. */
    List<AdvisoryLayerListResp.Lawer> allLawyers = new ArrayList<>();

    @Override
    public int getResID() {
        return R.layout.activity_law_advisory_application;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("法律咨询");
        listView = (ListView) findViewById(R.id.list_contact);
        searchEdit = (EditText) findViewById(R.id.filter_edit);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only firm rows start a query; lawyer rows are not handled here.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AdvisoryLayerListResp.LawFirm) {
                    // One level under the firm, so only that firm's own lawyers come back, and the
                    // answer replaces the list with them.
                    loadLawServices(((AdvisoryLayerListResp.LawFirm) item).getDn(), "ONELEVEL");
                }
            }
        });
        findViewById(R.id.btn_law_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLawyers(searchEdit.getText().toString().trim());
            }
        });
        loadLawServices(LEGAL_SERVICES, "SUBTREE");
    }

    /** The root's answer gives the firms (and every lawyer); a firm's answer gives its lawyers. */
    void loadLawServices(final String dn, String scope) {
        EnterpriseAddBookRequestUtil.queryAdvisoryContacts(dn, scope, Collections.singleton("ALL"),
                new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject data) {
                super.onSuccess(data);
                if (data == null) {
                    return;
                }
                final AdvisoryLayerListResp resp = EnterpriseAddBookManager.parseAdvisoryLayerList(data);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decided by the dn captured for this request, so a firm's answer never
                        // overwrites lawFirms or allLawyers.
                        if (!LEGAL_SERVICES.equals(dn)) {
                            listView.setAdapter(new AdvisoryLawyerAdapter(LawAdvisoryApplicationActivity.this, resp.getLawyers()));
                            return;
                        }
                        lawFirms = resp.getLawFirms();
                        allLawyers = resp.getLawyers();
                        showLawFirms();
                    }
                });
            }
        });
    }

    void showLawFirms() {
        listView.setAdapter(new AdvisoryLawfirmAdapter(this, lawFirms));
    }

    void searchLawyers(String name) {
        // The caller trims the text, so a name made only of spaces is refused as well.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入律师姓名");
            return;
        }
        EnterpriseAddBookManager.submitRequest(name, LEGAL_SERVICES, "SUBTREE", "PERSON", new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject data) {
                super.onSuccess(data);
                // An answer without a data object, or without a PERSON array, leaves the list that
                // is shown as it is.
                JsonObject found = data == null ? null : GsonUtil.getJsonObject(data, "data");
                if (found == null || GsonUtil.getJsonArray(found, "PERSON") == null) {
                    return;
                }
                // Uids are collected off the main thread. A set drops duplicate members and keeps
                // each membership test cheap.
                final Set<String> uids = new HashSet<>();
                for (EnterpriseMemberBean m : EnterpriseAddBookManager.parseMemberList(GsonUtil.getJsonArray(found, "PERSON"))) {
                    uids.add(m.getUid());
                }
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        List<AdvisoryLayerListResp.Lawer> lawyers = new ArrayList<>();
                        // The address-book hits are matched against allLawyers, so a person found
                        // there but missing from the root answer is not shown. Before the root
                        // answer arrives, allLawyers is empty and the result is an empty list. For
                        // example, hits with uids a and b against lawyers a and c show only lawyer
                        // a.
                        for (AdvisoryLayerListResp.Lawer l : allLawyers) {
                            if (uids.contains(l.getUid())) {
                                lawyers.add(l);
                            }
                        }
                        listView.setAdapter(new AdvisoryLawyerAdapter(LawAdvisoryApplicationActivity.this, lawyers));
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A lawyer list, whether it came from a firm or a search, returns to the firms. On the
        // firms list, BACK leaves the screen.
        if (listView.getAdapter() instanceof AdvisoryLawyerAdapter) {
            showLawFirms();
            return;
        }
        super.onBackPressed();
    }
}
