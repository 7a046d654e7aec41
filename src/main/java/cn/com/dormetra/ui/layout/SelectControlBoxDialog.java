/*
 * Shows the adapter's contacts in a plain ListView dialog and reports the id of the one tapped.
 * The list is built in onCreate, so the adapter is attached only when the dialog is first shown;
 * the caller keeps owning the adapter and its data.
 */
package cn.com.dormetra.ui.layout;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.ui.adapter.ConfControlBoxAdapter;

import com.telvilix.mhsdk.contact.MHIContact;

/**
 * Lists the boxes that may be controlled in the conference (portrait layout). Picking one reports
 * its contact id to the listener and closes the dialog.
 */
public class SelectControlBoxDialog extends Dialog {

    public interface ISelectControlBoxEventListener {
        void onSelected(long contactId);
    }

    private final ConfControlBoxAdapter adapter;
    private final ISelectControlBoxEventListener listener;

    public SelectControlBoxDialog(Activity activity, ConfControlBoxAdapter adapter, ISelectControlBoxEventListener listener) {
        super(activity);
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        // The adapter's items must be MHIContact, since the click handler casts whatever the list
        // returns at that position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MHIContact contact = (MHIContact) listView.getItemAtPosition(position);
                // The dialog closes before the listener runs. It also closes when the listener is
                // null or the row holds no contact, and then nothing is reported.
                dismiss();
                if (listener != null && contact != null) {
                    listener.onSelected(contact.getId());
                }
            }
        });
        setContentView(listView);
    }
}
