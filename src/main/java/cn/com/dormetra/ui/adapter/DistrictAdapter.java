/*
 * BaseAdapter that lists districts by name. A row's name view is disabled when the district's code
 * equals the current value of the sifaForSelectCode preference. selectedPosition is only stored
 * and returned, and getView does not use it.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.entity.District;
import cn.com.dormetra.util.MHAppPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区适配器
 */

public class DistrictAdapter extends BaseAdapter {

    private List<District> districts = new ArrayList<>();
    private Context context;
    /**
     * -1 means no position has been set.
     */
    private int selectedPosition = -1;

    @Override
    public Object getItem(int position) {
        return getDistrict(position);
    }

    public DistrictAdapter(List<District> districts,Context context) {
        this.districts = districts;
        this.context = context;
    }

    public void setSelectedPosition(int selected) {
        selectedPosition = selected;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return districts == null ? 0 : districts.size();
    }

    public District getDistrict(int position) {
        return districts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder ;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.select_location_item_name,parent,false);
            holder = new Holder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_selected_area_name);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        District district = getDistrict(position);
        holder.nameView.setText(district ==null?"":district.getName());
        // The preference is read on every bind, so a changed selection shows the next time rows
        // are drawn. Only the name view is disabled, not the row itself.
        boolean currentIsCheck = district.getCode().equals(MHAppPreference.getInstance().sifaForSelectCode.getValue());
        holder.nameView.setEnabled(!currentIsCheck);
        return convertView;
    }

    class Holder{
        TextView nameView;
    }
}
