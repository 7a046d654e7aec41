/*
 * Adapter that lists City names and marks one city by disabling its text view. The mark is a
 * stored value that is compared with each city's ID, not with its row index.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.entity.City;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
    private Context context;
    /**
     * The value -1 means no city is marked. It is compared with City.getId() in getView, not with
     * list positions.
     */
    private int selectedPosition = -1;
    /**
     * The constructor replaces this empty list with its argument, which may be null. getCount
     * treats null as an empty list.
     */
    private List<City> cities = new ArrayList<City>();

    @Override
    public Object getItem(int i) {
        return getCity(i);
    }

    public CityAdapter(List<City> cities, Context context) {
        this.cities = cities;
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return this.cities == null ? 0 : this.cities.size();
    }

    public City getCity(int index) {
        return cities.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.select_location_item_name, viewGroup, false);
            holder = new Holder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_selected_area_name);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        City item = getCity(i);
        if (item != null) {
            holder.nameView.setText(item.getName());
            // True only when a value is set and it equals this city's ID. For example, a value of
            // 3 disables the row whose city has ID 3, wherever that row sits in the list.
            boolean isSelected = !(selectedPosition == -1 || !(getCity(i).getId() == selectedPosition));
            // The enabled state is set on every bind, so a recycled row does not keep an earlier
            // disabled look.
            holder.nameView.setEnabled(isSelected ? false : true);
        }
        return view;
    }

    class Holder {
        TextView nameView;
    }
}
