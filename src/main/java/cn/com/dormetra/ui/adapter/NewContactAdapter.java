/*
 * Adapter listing the friendship requests held by the SDK's friend manager, one row per request.
 * The list is fetched at construction and again in reloadRequests. Each row's buttons and status
 * text depend on the contact's current friendship and on whether the request was received.
 * Accepting goes through the contact service, which reports back through a callback, and adding
 * hands the contact id to ContactConfirmActivity and closes the current activity.
 * notifyDataSetChanged is overridden so that refreshes from any thread reach the list on the UI
 * thread.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactConfirmActivity;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.ProgressHandler;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHFriendshipRequest;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.List;

public class NewContactAdapter extends BaseAdapter {
    private Activity activity;
    private List<MHFriendshipRequest> requests = null;
    /**
     * Shows and dismisses the progress indicator around acceptRequest.
     */
    private ProgressHandler progressHandler = null;
    public NewContactAdapter(Activity context) {
        activity = context;
        requests = MHCore.getInstance().getContactService().getFriendManager().getAllRequests();
        progressHandler = new ProgressHandler(activity, null);
    }
    /**
     * Fetches the whole list anew instead of patching it, then redraws. It may be called off the
     * UI thread, since the notifyDataSetChanged override below moves the redraw there.
     */
    public void reloadRequests() {
        requests = MHCore.getInstance().getContactService().getFriendManager().getAllRequests();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return this.requests.size();
    }

    @Override
    public Object getItem(int position) {
        return this.requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A fresh row is inflated and its child views are cached in a
        // ViewHolder tag only when convertView is null.
        ViewHolder h = null;
        if(convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_new_contact, parent, false);
            h.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            h.iconView = (RoundImageView) convertView.findViewById(R.id.contact_icon);
            h.msgView = (TextView) convertView.findViewById(R.id.newcontact_msg);
            h.statusView = (TextView) convertView.findViewById(R.id.newcontact_status);
            h.acceptButton = (Button) convertView.findViewById(R.id.btn_confirm);
            h.addButton = (Button) convertView.findViewById(R.id.btn_add);
            convertView.setTag(h);
        }else {
            h = (ViewHolder) convertView.getTag();
        }
        final MHFriendshipRequest request = (MHFriendshipRequest) getItem(position);
        final MHIContact contact = request.getContact();

        ContactPhotoHelper.getInstance(contact).showPhoto(false, h.iconView);
        // Unread requests get a badge radius of 6 on the icon, and read ones get a radius of 0.
        h.iconView.setBadgeRadius(request.isRead2() ? 0.0f : 6);

        MHIContact.MHFriendship frien = contact.getFriendship();
        // There are three cases. When there is no friendship or the peer removed it, only the add
        // button shows. A received request shows the accept button while pending and the status
        // text otherwise. A sent request shows only the status text: accepted-by-peer once the
        // contact is a friend, otherwise waiting-for-confirmation.
        if (frien == null || frien == MHIContact.MHFriendship.REMOVED_BY_PEER) {
            h.nameView.setText(contact.getSortKey());
            h.msgView.setText(request.getMessage());
            h.statusView.setVisibility(View.GONE);
            h.acceptButton.setVisibility(View.GONE);
            h.addButton.setVisibility(View.VISIBLE);
            h.addButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    openConfirmActivity(contact);
                }

            });
        }else if(request.isReceived()) {
            h.nameView.setText(contact.getSortKey());
            h.msgView.setText(request.getMessage());
            h.statusView.setVisibility(request.isPending() ? View.GONE : View.VISIBLE);
            h.acceptButton.setVisibility(request.isPending() ? View.VISIBLE : View.GONE);
            h.addButton.setVisibility(View.GONE);
            if(frien == MHIContact.MHFriendship.FRIEND) {
                h.statusView.setText(R.string.new_contact_accepted);
            }
            h.acceptButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    acceptRequest(request);
                }
            });
        }else {
            if(frien == MHIContact.MHFriendship.FRIEND) {
                h.statusView.setText(R.string.new_contact_accepted_by_peer);
            }else {
                h.statusView.setText(R.string.new_contact_waiting_for_confirming);
            }
            h.nameView.setText(contact.getSortKey());
            h.msgView.setText(request.getMessage());
            h.statusView.setVisibility(View.VISIBLE);
            h.acceptButton.setVisibility(View.GONE);
            h.addButton.setVisibility(View.GONE);
        }
        return convertView;
    }
    private void acceptRequest(MHFriendshipRequest request) {
        progressHandler.showProgress(R.string.new_contact_accepting);
        // On success the list is redrawn before the progress is dismissed. On error the progress
        // is dismissed with the failure message. The notifyDataSetChanged called here is the
        // overridden one, so it also works from a non-UI thread.
        MHCore.getInstance().getContactService().acceptFriendRequest(request, new MHOperationCallback.SimpleCallback() {

            @Override
            public void onDone() {
                NewContactAdapter.this.notifyDataSetChanged();
                progressHandler.dismissProgress();
            }

            @Override
            public void onError(int errcode) {
                progressHandler.dismissProgress(R.string.new_contact_operation_failed);
            }
        });
    }
    /**
     * Passes the contact id under the extra key contact_id. It then finishes the current activity,
     * so leaving the confirm screen does not return to this list.
     */
    private void openConfirmActivity(MHIContact contact) {
        Intent intent = new Intent(activity, ContactConfirmActivity.class);
        intent.putExtra("contact_id", contact.getId());
        activity.startActivity(intent);
        activity.finish();
    }
    /**
     * Caches a row's child views in the row tag, so findViewById runs only once per inflated row.
     */
    static final class ViewHolder {
        TextView nameView;
        RoundImageView iconView;
        TextView msgView;
        TextView statusView;
        Button acceptButton;
        Button addButton;
    }
    @Override
    public void notifyDataSetChanged() {
        // BaseAdapter's notification must run on the UI thread, so off that thread it is posted
        // through activity.runOnUiThread. NewContactAdapter.super makes the posted code call the
        // base method rather than this override again.
        if (ThreadUtil.isMainThread()) {
            super.notifyDataSetChanged();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewContactAdapter.super.notifyDataSetChanged();
                }
            });
        }
    }
}
