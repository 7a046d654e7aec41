/*
 * Loads the user's four kinds of service records with four requests that run side by side, and
 * merges them into one list as each answer arrives. Each request gets its own RecordsCallback
 * subclass. The subclass knows how to parse its answer and which record type to stamp on the
 * parsed records. The callback then appends them to the shared records list on the main thread and
 * hands the adapter a fresh copy. Tapping a row opens the advice details only for records stamped
 * with the advisory type.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.HistoryRecordAdapter;
import cn.com.dormetra.util.HistoryRecordManager;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.record.HistoryRecord;
import com.telvilix.mhsdk.record.RecordRequestUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * My service records: law services, mediations, law advice and notary advice, newest first.
 * A law-advice record opens its details (AdvisoryDetatilActivity).
 */
public class HistoryRecordActivity extends BaseActivity {

    /**
     * The advisory callback stamps this value on its records and the click handler tests for it,
     * so both sides must use the same number.
     */
    private static final int RECORD_TYPE_ADVISORY = 2;

    /**
     * Grows only on the main thread, in the order the answers arrive. The adapter always gets a
     * copy, so later appends do not change the list it already holds.
     */
    final List<HistoryRecord> records = new ArrayList<>();
    HistoryRecordAdapter adapter;

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("历史记录");
        ListView listView = (ListView) findViewById(R.id.lv_simple_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_simple_empty);
        emptyView.setText("暂无记录");
        listView.setEmptyView(emptyView);
        // Starts empty; rows appear only through updateRecords once an answer has been parsed.
        adapter = new HistoryRecordAdapter(this, new ArrayList<HistoryRecord>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows of every other type do nothing when tapped.
                HistoryRecord record = (HistoryRecord) adapter.getItem(position);
                if (record.getRecordType() == RECORD_TYPE_ADVISORY) {
                    Intent intent = new Intent(HistoryRecordActivity.this, AdvisoryDetatilActivity.class);
                    intent.putExtra("opNumber", record.getOpNumber());
                    startActivity(intent);
                }
            }
        });

        // The four requests do not wait for each other, so the answers can come in any order and
        // each one appends its own block of rows.
        RecordRequestUtil.listLawHistoryRecords(new RecordsCallback(1) {
            @Override
            List<? extends HistoryRecord> parse(JsonObject data) {
                return HistoryRecordManager.parseLawHistoryList(data);
            }
        });
        RecordRequestUtil.listMediationHistoryRecords(new RecordsCallback(0) {
            @Override
            List<? extends HistoryRecord> parse(JsonObject data) {
                return HistoryRecordManager.parseMediationHistoryList(data);
            }
        });
        RecordRequestUtil.listAdvisoryHistoryRecords(new RecordsCallback(RECORD_TYPE_ADVISORY) {
            @Override
            List<? extends HistoryRecord> parse(JsonObject data) {
                return HistoryRecordManager.parseAdvisoryHistoryList(data);
            }
        });
        RecordRequestUtil.listNotarizationAdvisoryHistoryRecords(new RecordsCallback(4) {
            @Override
            List<? extends HistoryRecord> parse(JsonObject data) {
                return HistoryRecordManager.parseNotarizationHistoryList(data);
            }
        });
    }

    /**
     * Adds the records of one list to the screen as each answer arrives, each marked with the
     * list's record type (HistoryRecordAdapter: 0 mediation, 1 law service, 2 law advice, 4 notary).
     */
    abstract class RecordsCallback extends MHOperationCallback.JsonCallback {
        final int recordType;

        RecordsCallback(int recordType) {
            this.recordType = recordType;
        }

        abstract List<? extends HistoryRecord> parse(JsonObject data);

        @Override
        public void onSuccess(@Nullable JsonObject data) {
            // Only onSuccess is overridden here, so a list whose request fails or returns null
            // adds no rows, and the other lists still show.
            super.onSuccess(data);
            if (data == null) {
                return;
            }
            // The type is set here, off the main thread, before the records are handed to the UI.
            final List<? extends HistoryRecord> parsed = parse(data);
            for (HistoryRecord record : parsed) {
                record.setRecordType(recordType);
            }
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    records.addAll(parsed);
                    // A new copy each time: for example, after answers of 3 and 5 records, the
                    // adapter receives a fresh list of 8.
                    adapter.updateRecords(new ArrayList<>(records));
                }
            });
        }
    }
}
