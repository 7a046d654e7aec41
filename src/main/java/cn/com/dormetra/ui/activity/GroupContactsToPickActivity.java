/*
 * Builds its layout in code: a search field above a list of the conference's participants. members
 * holds every participant fetched in onCreate. shown holds the subset that matches the current
 * text, and the adapter mirrors shown's names in the same order, so a tapped position maps
 * straight to a participant. Picking one parses its user id to a long and returns it before
 * closing.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Member search of the conference screen (request code 1): extras groupid and conferenceId; the
 * members of the conference are listed, filtered by the typed name, and the picked one goes back
 * as the long extra contact_id.
 */
public class GroupContactsToPickActivity extends Activity {

    /**
     * All participants of the conference. The list is filled once and not changed afterwards.
     */
    private final List<IMHParticipant> members = new ArrayList<>();
    /**
     * The participants currently listed, where index i matches adapter row i.
     */
    private final List<IMHParticipant> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String conferenceId = getIntent().getStringExtra("conferenceId");
        IMHConference conference = MHCore.getInstance().getConferenceService().getConference(conferenceId);
        // A conference id that no longer resolves logs a warning and closes without setting a
        // result.
        if (conference == null) {
            MxLog.warn("no conference", conferenceId);
            finish();
            return;
        }
        members.addAll(conference.getParticipants());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText searchText = new EditText(this);
        searchText.setHint("搜索成员");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(searchText);
        root.addView(listView);
        setContentView(root);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(shown.get(position));
            }
        });
        // Runs once with an empty key so the full list shows before anything is typed.
        filter("");
    }

    /**
     * Matching is a case-sensitive substring test on the name. An empty key shows everyone, and a
     * participant with a null name appears only for an empty key. For example, key "ab" matches
     * "cab" and "abc" but not "AB".
     */
    private void filter(String key) {
        shown.clear();
        adapter.clear();
        for (IMHParticipant member : members) {
            String name = member.getName();
            if (key.isEmpty() || (name != null && name.contains(key))) {
                shown.add(member);
                adapter.add(name);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A user id that is not a decimal long is logged and no result is set, so the caller gets
     * RESULT_CANCELED. The screen closes either way.
     */
    private void pick(IMHParticipant member) {
        try {
            Intent data = new Intent();
            data.putExtra("contact_id", Long.parseLong(member.getUserId()));
            setResult(RESULT_OK, data);
        } catch (NumberFormatException e) {
            MxLog.warn("bad user id", member);
        }
        finish();
    }
}
