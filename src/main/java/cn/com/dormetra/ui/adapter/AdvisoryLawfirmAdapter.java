/*
 * List adapter that shows law firms from an advisory list response, one row per firm with its
 * name, number, phone and address. getCount and getItem read the list given to the constructor.
 * getView reuses recycled rows through a ViewHolder stored as the view's tag.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.enterprise.AdvisoryLayerListResp;

import java.util.List;

public class AdvisoryLawfirmAdapter extends BaseListAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Kept by reference and read directly by getCount, so it must not be null. Changes the caller
     * makes to it show up on the next count or bind.
     */
    private List<AdvisoryLayerListResp.LawFirm> lawFirms;

    @Override
    public Object getItem(int position) {
        return getLawFirm(position);
    }

    public AdvisoryLawfirmAdapter(Context context, List<AdvisoryLayerListResp.LawFirm> lawFirms) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lawFirms = lawFirms;
    }

    @Override
    public int getCount() {
        return lawFirms.size();
    }

    public AdvisoryLayerListResp.LawFirm getLawFirm(int index) {
        return lawFirms.get(index);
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
        AdvisoryLayerListResp.LawFirm item = getLawFirm(position);
        // A row is inflated only when no recycled view is offered. The holder keeps the four
        // TextView lookups so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mx_item_advisory_lawfirm, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_lawfirm_name);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.tv_lawfirm_number);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.text_name_phone);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_lawfirm_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row showing the texts of the firm it was last bound to.
        if (item != null) {
            viewHolder.nameView.setText(item.getName());
            // A null or empty number is shown as "0".
            viewHolder.numberView.setText(TextUtils.isEmpty(item.getNumber()) ? "0" : item.getNumber());
            viewHolder.phoneView.setText(item.getPhone());
            viewHolder.addressView.setText(item.getAddress());
        }

        return convertView;
    }
    class ViewHolder {
        TextView nameView;
        TextView numberView;
        TextView phoneView;
        TextView addressView;
    }
}
