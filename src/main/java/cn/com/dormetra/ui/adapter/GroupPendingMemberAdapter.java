/*
 * Serves two lists through one row binder. Its own getView draws a fixed member list of one group
 * and passes rejected as false, while the invite adapter calls bindRow with each application's
 * group and rejection flag. Status is worked out from the group at draw time, so a contact
 * approved through the listener shows 已通过 once the group reports it and the list is redrawn.
 */
package cn.com.dormetra.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.List;

/**
 * Rows of people waiting to join a real-name team: name, and an approve button while pending or
 * the status once handled. GroupInviteApplicationAdapter draws its rows with bindRow.
 */
public class GroupPendingMemberAdapter extends BaseAdapter {

    /**
     * Called with the row's contact when its approve button is tapped; the adapter itself changes
     * nothing.
     */
    public interface IEventListener {
        void onClickApprove(MHIContact contact);
    }

    public static class ViewHolder {
        public TextView nameText;
        public TextView statusText;
        public Button approveButton;
    }

    private final MHIGroup group;
    /**
     * Held as given, not copied; getCount reads its current size.
     */
    private final List<MHIContact> members;
    private final IEventListener listener;

    public GroupPendingMemberAdapter(MHIGroup group, List<MHIContact> members, IEventListener listener) {
        this.group = group;
        this.members = members;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(group, members.get(position), false, convertView, parent, listener);
    }

    /**
     * Draws one row: a member or pending member of the group reads "已通过", a rejected one "已拒绝",
     * others get the approve button.
     */
    static View bindRow(MHIGroup group, final MHIContact contact, boolean rejected, View convertView, ViewGroup parent,
                        final IEventListener listener) {
        ViewHolder holder;
        // A recycled view whose tag is not this ViewHolder, such as a row from another layout, is
        // not reused; a new row is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pending_member, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_member_status);
            holder.approveButton = (Button) convertView.findViewById(R.id.btn_member_approve);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(contact.getRealName());
        // A null group means no one counts as joined, so only the rejected flag can set a status.
        boolean joined = group != null && (group.isMember(contact) || group.isPendingMember(contact));
        if (joined || rejected) {
            // Joined wins over rejected: a contact that is both reads 已通过.
            holder.statusText.setText(joined ? "已通过" : "已拒绝");
            holder.statusText.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's space, so handled rows and pending rows line up.
            holder.approveButton.setVisibility(View.INVISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.approveButton.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled button never approves the contact
            // of its previous row.
            holder.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickApprove(contact);
                    }
                }
            });
        }
        return convertView;
    }
}
