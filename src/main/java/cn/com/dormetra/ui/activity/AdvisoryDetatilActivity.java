/*
 * Shows one legal-advice record: initLayout reads the record key from the launching intent,
 * fetches the advisory record, then fetches the conference records for the same key, and fills the
 * lawyer and asker views on the main thread. Both requests run from a worker thread and are
 * chained, so showDetails runs only after the advisory result has been stored. The lawyer contact
 * found while filling the views drives the recall row, which checks whether the lawyer is online,
 * asks for confirmation and starts a call. A watcher on that call opens the session screen once it
 * connects, and it is removed before a new call and in onDestroy.
 */
package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.HistoryRecordManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.record.AdvisoryHistoryRecord;
import com.telvilix.mhsdk.record.ConfHistoryRecord;
import com.telvilix.mhsdk.record.RecordRequestUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * 法律咨询记录信息查询
 */
public class AdvisoryDetatilActivity extends BaseActivity {

    @BindView(R.id.tv_person_name)
    TextView personName;  //律师名称

    @BindView(R.id.tv_person_position)
    TextView personPosition;  //律师所属律所
    @BindView(R.id.tv_person_address)
    TextView personAddress;  //律师所属律所地址
    @BindView(R.id.text_time)
    TextView personTime;  //拨打时间
    @BindView(R.id.text_name_phone)
    TextView personPhone;  //律师电话号码

    @BindView(R.id.tv_ask_person_name)
    TextView askPersonName;  //咨询人姓名

    @BindView(R.id.tv_person_sex)
    TextView askPersonSex;  //咨询人性别

    @BindView(R.id.tv_ask_person_address)
    TextView askPersonAddress;  //咨询人地址
    @BindView(R.id.tv_ask_ending_content)
    TextView askEndingContent;  //咨询结果

    @BindView(R.id.text_iv_advisory_conpleted)
    TextView advisoryConpletedNum;  //服务人数

    /**
     * Row that starts the recall flow; its listener is attached in initLayout.
     */
    @BindView(R.id.rl_advisory_recall)
    RelativeLayout rlAdvisoryRecall;

    /**
     * Receives the lawyer contact's photo once showDetails has resolved the contact.
     */
    @BindView(R.id.mx_history_record_icon)
    ImageView recordIcon;

    /**
     * Read from the "opNumber" extra in initLayout and used as the key for both record queries;
     * null if the extra is absent.
     */
    String opNumber;  //记录的唯一标识；

    /**
     * Written on the request callback's thread and read on the main thread after the hand-off in
     * loadAdvisoryBean; stays null until the advisory query succeeds.
     */
    AdvisoryHistoryRecord.AdvisoryHistoryBean advisoryBean;
    /**
     * Stays null when the conference query fails; showDetails only logs the size of its list.
     */
    ConfHistoryRecord confHistoryRecord;

    /**
     * Set in showDetails from the lawyer's contact id, so it is non-null only after an advisory
     * bean with a lawyer was parsed; the recall listener relies on this when it reads
     * advisoryBean.
     */
    private MHIContact lawyerContact;
    /**
     * The call most recently started by the recall flow, kept so its watcher can be detached
     * before a new call and on destroy.
     */
    private IMHConference conference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher so later connect events of this call no longer reach this activity.
        if (conference != null) {
            conference.removeWatcher(conferenceWatcher);
        }
    }

    /**
     * BaseActivity.onCreate calls this after setContentView, so the bindings find their views. It
     * does not call super.initLayout, so the base status-bar tint and back-stack listener are not
     * set up for this screen.
     */
    @Override
    public void initLayout() {
        ButterKnife.bind(this);

        opNumber = getIntent().getStringExtra("opNumber");

        getActionBar().setTitle("法律咨询");
        rlAdvisoryRecall.setOnClickListener(recallClickListener);

        // This navigateUp only calls loadAdvisoryBean; it is separate from BaseActivity's private
        // method of the same name.
        navigateUp();
    }

    private void navigateUp() {
        loadAdvisoryBean();
    }

    @Override
    public int getResID() {
        return R.layout.activity_advisory_history_record;
    }

    /**
     * First step of the chain: queries the single advisory record by opNumber off the main thread.
     * On success the parsed bean is stored and loadConfRecord is posted to the main thread, which
     * hands off to a worker thread again; on failure nothing further runs and the views keep their
     * layout defaults.
     */
    private void loadAdvisoryBean() {
        ThreadUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                RecordRequestUtil.querySingleAdvisoryHistoryRecord(opNumber, new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(@Nullable JsonObject data) {
                        super.onSuccess(data);
                        advisoryBean = HistoryRecordManager.parseAdvisoryHistoryBean(data);
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadConfRecord();
                            }
                        });

                    }

                    @Override
                    public void onFailure(int error, @Nullable JsonObject data) {
                        super.onFailure(error, data);

                    }
                });
            }
        });
    }

    /**
     * Second step: queries the conference records for the same opNumber. Success and failure both
     * end in showDetails on the main thread, so the advisory details appear even when no
     * conference data comes back.
     */
    private void loadConfRecord() {
        ThreadUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                RecordRequestUtil.queryConfHistoryRecordsByOpNumber(opNumber, new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(@Nullable JsonObject data) {
                        super.onSuccess(data);
                        confHistoryRecord = HistoryRecordManager.parseConfHistory(data);
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showDetails(advisoryBean, confHistoryRecord);
                            }
                        });

                    }

                    @Override
                    public void onFailure(int error, @Nullable JsonObject data) {
                        super.onFailure(error, data);
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showDetails(advisoryBean, confHistoryRecord);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fills the views and must run on the main thread. The first block needs only the bean and its
     * lawyer; the second resolves the lawyer contact and returns early when none is found, which
     * also skips the phone number and the conference log.
     */
    private void showDetails(AdvisoryHistoryRecord.AdvisoryHistoryBean bean, ConfHistoryRecord confRecord) {
        //填充律师信息
        if (bean != null && bean.getLawyer() != null) {

            personName.setText(bean.getLawyer().getName());

            personPosition.setText(bean.getLawyer().getFirm());

            personAddress.setText(bean.getLawyer().getAddress());
            // With a served count of 12 the text reads 已服务：12人.
            advisoryConpletedNum.setText("已服务：" + bean.getLawyer().getServedCount() + "人");
            // The call time is shown only when present; otherwise personTime keeps its layout
            // text.
            if (!TextUtils.isEmpty(bean.getCallTime())) {
                personTime.setText(HistoryRecordManager.formatTimestamp(bean.getCallTime()));
            }

            // The asker fields come from the current contact, not from the advisory record.
            askPersonName.setText(ContactUtil.currentContact().getNickname());

            // Gender code 1 maps to 男, 0 maps to 女, and any other value, for example 2 or -1, maps
            // to 未知性别.
            askPersonSex.setText(ContactUtil.currentContact().getGender() == 1 ? "男" : ContactUtil.currentContact().getGender() == 0 ? "女" : "未知性别");

            askPersonAddress.setText(ContactUtil.currentContact().getArea());

            askEndingContent.setText(bean.getResult());

        }
        if (bean != null && bean.getLawyer() != null) {
            // Besides the photo and phone below, this lookup is what enables the recall row.
            lawyerContact = ContactUtil.contactById(bean.getLawyer().getContactId());
            if (lawyerContact == null)
                return;
            //增加显示头像
            lawyerContact.setShowNameAndTel(true);

            ContactPhotoHelper.getInstance(lawyerContact).showPhoto(false, recordIcon);

            // The phone is shown only when non-empty, with its country code removed by
            // stripCountryCode.
            if (!TextUtils.isEmpty(bean.getLawyer().getPhone())) {
                personPhone.setText(HistoryRecordManager.stripCountryCode(bean.getLawyer().getPhone()));
            }
        }
        // Conference records are only logged by size; nothing from them is displayed.
        if (confRecord != null && confRecord.getConfList() != null) {
            MxLog.info2("会议信息不为空" + confRecord.getConfList().size());
        }
    }

    /**
     * Recall flow: it needs lawyerContact, asks the server whether the lawyer is online for this
     * advisory, and starts a call only after the dialog is confirmed; with no contact it shows a
     * toast instead.
     */
    View.OnClickListener recallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lawyerContact != null) {
                // advisoryBean is non-null here, because lawyerContact is set only inside
                // showDetails after a bean with a lawyer was found.
                RecordRequestUtil.checkContactOnline(advisoryBean.getAdvisoryId(), String.valueOf(lawyerContact.getId()), new RecordRequestUtil.ContactOnline() {
                    @Override
                    public void onOnline() {
                        DialogUtil.showTwoButtonDialog(AdvisoryDetatilActivity.this, null, "是否回拨至律师处", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The earlier call's watcher is detached first, so only the newest
                                // conference can open the session screen.
                                if (conference != null) {
                                    conference.removeWatcher(conferenceWatcher);
                                }
                                // progressHandler comes from BaseActivity; when the call helper
                                // returns null, no watcher is attached.
                                conference = CallUtil.startContactCall(AdvisoryDetatilActivity.this, lawyerContact, true, progressHandler);
                                if (conference != null) {
                                    conference.addConfWatcher(conferenceWatcher);
                                }
                            }
                        });
                    }

                    @Override
                    public void onOffline() {
                        WidgetUtil.showToast("律师已下班，暂时无法拨通");
                    }
                });
            } else {
                WidgetUtil.showToast("律师信息获取异常，暂时无法拨通");
            }
        }
    };

    /**
     * Reacts only to the connected event, opening SessionActivity with the conference id in the
     * "conferenceId" extra; each connect event of a watched conference starts another
     * SessionActivity.
     */
    MHWatch4Conf.ConfWatcher conferenceWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {
            MxLog.info2(conference.isStarted());
            Intent intent = new Intent(AdvisoryDetatilActivity.this, SessionActivity.class);
            intent.putExtra("conferenceId", conference.getId());
            startActivity(intent);
        }
    };
}
