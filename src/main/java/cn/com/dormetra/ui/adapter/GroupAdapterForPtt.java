/*
 * Copies the SDK's saved groups into its own list at construction and on refresh(). getView
 * compares each group's id with the stored default PTT group id to choose between a plain label
 * and a clickable one. The click only calls the listener and the adapter never writes the
 * preference, so the mark moves only after the listener stores the new id and calls refresh().
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.AppPreference;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups offered for push-to-talk on the discover page. The default PTT group
 * (AppPreference.defaultPptGroup) is marked; the others have a "设为默认" control that reports to
 * the listener, which stores the choice and calls refresh().
 */
public class GroupAdapterForPtt extends BaseAdapter {

    public interface IEventPttListener {
        void onSettingClick(MHIGroup group);
    }

    static class ViewHolder {
        TextView nameView;
        TextView settingView;
    }

    private final LayoutInflater inflater;
    private final IEventPttListener listener;
    /**
     * Replaced, never edited, by loadGroups; getCount, getItem and getView read it.
     */
    private List<MHIGroup> groups = new ArrayList<>();

    public GroupAdapterForPtt(Activity activity, IEventPttListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        loadGroups();
    }

    private void loadGroups() {
        // The SDK list is copied, so later changes to it are not seen until the next refresh().
        groups = new ArrayList<>(MHCore.getInstance().getGroupService().getSavedGroups());
    }

    /** Reloads the groups and the default mark. */
    public void refresh() {
        loadGroups();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public MHIGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so a group's id can change when a refresh reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_group_ptt, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_ptt_group_name);
            holder.settingView = (TextView) convertView.findViewById(R.id.tv_ptt_group_setting);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MHIGroup group = getItem(position);
        holder.nameView.setText(group.getName());
        // The default id is read on every bind, so rows drawn after the preference changes show
        // the new mark.
        boolean isDefault = ObjectUtil.objectsEqual(group.getId(), AppPreference.getInstance().defaultPptGroup.getValue());
        if (isDefault) {
            holder.settingView.setText("默认对讲群");
            // A recycled row may still carry the listener of a non-default group; it is cleared so
            // the default row does nothing on tap.
            holder.settingView.setOnClickListener(null);
            holder.settingView.setClickable(false);
        } else {
            holder.settingView.setText("设为默认");
            // setOnClickListener also makes the view clickable again, which undoes
            // setClickable(false) on a reused row.
            holder.settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSettingClick(group);
                    }
                }
            });
        }
        return convertView;
    }
}
