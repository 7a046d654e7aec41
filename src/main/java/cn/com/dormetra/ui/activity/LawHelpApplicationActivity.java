/*
 * Queries the user's legal-aid applications once, takes the first entry of the answer, and shows
 * the matching status page in the fragment container. The chosen entry is kept in latest. The
 * completed page calls back into onClickCallLawyer, which reads latest to open the session with
 * the assigned lawyer.
 */
package cn.com.dormetra.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.LawApplicationAuditedCompleteFragment;
import cn.com.dormetra.ui.fragment.LawApplicationNotAuditedFragment;
import cn.com.dormetra.ui.fragment.LawApplicationReviewingFragment;
import cn.com.dormetra.util.HistoryRecordManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.record.AdvisoryHistoryRecord;
import com.telvilix.mhsdk.record.LawHelpHistoryRecord;
import com.telvilix.mhsdk.record.RecordRequestUtil;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * Legal aid: shows where the user's latest application stands. No application yet gives the
 * not-audited page, an application without an assigned lawyer the reviewing page, and one with a
 * lawyer the completed page, from which the lawyer is called.
 */
public class LawHelpApplicationActivity extends BaseActivity implements LawApplicationAuditedCompleteFragment.OnClickCallLawyer {

    /**
     * Null until the answer arrives, and also whenever no application was found; calling the
     * lawyer then only shows a toast.
     */
    private LawHelpHistoryRecord.LawAidInfos latest;

    @Override
    public int getResID() {
        return R.layout.activity_advisory_address;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("法律援助");
        progressHandler.showProgress("正在查询...");
        // showStatus dismisses the progress dialog opened above, on both success and failure.
        RecordRequestUtil.listApplicantAllLawHelpHistoryRecords("", new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject data) {
                super.onSuccess(data);
                LawHelpHistoryRecord.LawAidInfos info = null;
                JsonArray infos = data == null ? null : GsonUtil.getJsonArray(data, "lawaidInfos");
                // Only the first entry is read. An empty array or an entry that is not an object
                // counts as no application.
                if (infos != null && infos.size() > 0 && infos.get(0).isJsonObject()) {
                    info = HistoryRecordManager.parseLawAidInfos(infos.get(0).getAsJsonObject());
                }
                showStatus(info);
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject data) {
                super.onFailure(code, data);
                // A failed query shows the same page as having no application.
                showStatus(null);
            }
        });
    }

    private void showStatus(final LawHelpHistoryRecord.LawAidInfos info) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Dismissed before the finishing check, so the dialog never outlives the screen.
                progressHandler.dismissProgress();
                if (isFinishing()) {
                    return;
                }
                latest = info;
                Fragment page;
                if (info == null) {
                    page = new LawApplicationNotAuditedFragment();
                } else if (info.getLawyer() == null) {
                    page = new LawApplicationReviewingFragment();
                } else {
                    LawApplicationAuditedCompleteFragment complete = new LawApplicationAuditedCompleteFragment();
                    complete.setCallback(LawHelpApplicationActivity.this);
                    page = complete;
                }
                // The answer can arrive after the state has been saved, when a plain commit would
                // throw; losing this transaction only loses the page.
                getFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, page)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Calls the assigned lawyer in the lawyer's session.
     */
    @Override
    public void onClickCallLawyer() {
        AdvisoryHistoryRecord.Person lawyer = latest == null ? null : latest.getLawyer();
        // The lawyer may be unknown among the local contacts, which also ends in the toast.
        MHIContact contact = lawyer == null ? null : ContactUtil.contactByIdString(lawyer.getContactId());
        if (contact == null) {
            showToast("未找到援助律师");
            return;
        }
        // Starred, as JsBridge.callLawyer stars the lawyer it calls: a lawyer is called without being a friend.
        contact.setStarred(true);
        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("id", SessionUtil.getSessionByContact(contact).getId());
        intent.putExtra("startImmediately", true);
        startActivity(intent);
    }
}
