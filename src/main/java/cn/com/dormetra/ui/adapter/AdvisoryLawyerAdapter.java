/*
 * List adapter that shows lawyers from an advisory list response, one row per lawyer with their
 * name, sex, phone and skill. The list given to the constructor backs getCount and getItem.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.enterprise.AdvisoryLayerListResp;

import java.util.List;

public class AdvisoryLawyerAdapter extends BaseListAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Kept by reference and read directly by getCount, so it must not be null.
     */
    private List<AdvisoryLayerListResp.Lawer> lawyers;

    @Override
    public Object getItem(int position) {
        return getLawyer(position);
    }

    public AdvisoryLawyerAdapter(Context context, List<AdvisoryLayerListResp.Lawer> lawyers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lawyers = lawyers;
    }

    @Override
    public int getCount() {
        return lawyers.size();
    }

    public AdvisoryLayerListResp.Lawer getLawyer(int index) {
        return lawyers.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the item ID.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        AdvisoryLayerListResp.Lawer item = getLawyer(position);
        // A row is inflated only without a recycled view. Its four TextViews are looked up once
        // and cached in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mx_item_advisory_lawyer, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_lawyer_name);
            viewHolder.sexView = (TextView) convertView.findViewById(R.id.tv_lawyer_sex);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.text_name_phone);
            viewHolder.skillView = (TextView) convertView.findViewById(R.id.tv_lawyer_skill);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row showing the previous lawyer's texts.
        if (item != null) {
            viewHolder.nameView.setText(item.getName());
            viewHolder.sexView.setText(item.getSex());
            viewHolder.phoneView.setText(item.getPhone());
            viewHolder.skillView.setText(item.getSkill());
        }

        return convertView;
    }
    class ViewHolder {
        TextView nameView;
        TextView sexView;
        TextView phoneView;
        TextView skillView;
    }
}
