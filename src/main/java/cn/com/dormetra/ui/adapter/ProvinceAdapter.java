/*
 * Adapter showing provinces by name, one text row each, with at most one row disabled.
 * selectedIndex holds the id of the province to disable, or -1 for none. Rows are recycled through
 * a Holder kept in the view tag.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.entity.Province;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

    private List<Province> provinces = new ArrayList<Province>();
    private Context context;
    /**
     * In getView this is compared against Province.getId(), not against the row position; -1 means
     * nothing is selected.
     */
    private int selectedIndex = -1;


    @Override
    public Object getItem(int i) {
        return getProvince(i);
    }

    public ProvinceAdapter(List<Province> provinces, Context context) {
        this.provinces = provinces;
        this.context = context;
    }

    public void setSelectedIndex(int position){
        this.selectedIndex = position;
    }

    public int getSelectedIndex(){
        return this.selectedIndex;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return provinces == null ? 0 : provinces.size();
    }

    public Province getProvince(int i) {
        return provinces.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = null;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.select_location_item_name, viewGroup,false);
            holder = new Holder();


            holder.nameView = (TextView) view.findViewById(R.id.tv_selected_area_name);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }

        Province p = getProvince(i);
        if (p!=null){
            holder.nameView.setText(p == null? "" : p.getName());
            // A row is enabled unless its province id equals selectedIndex. For example, with
            // selectedIndex 5 only the province with id 5 is disabled, and with -1 every row is
            // enabled.
            boolean enable = selectedIndex == -1 || getProvince(i).getId() != selectedIndex;
            holder.nameView.setEnabled(!enable ? false :true);
        }
        return view;
    }

    class Holder{
        TextView nameView;
    }
}
