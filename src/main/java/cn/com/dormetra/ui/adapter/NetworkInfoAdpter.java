/*
 * List adapter that shows each NetworkInfoItem as a name/value row. A caller supplies the rows
 * with setItems, then calls refresh, which calls getValue on every item and has the list redraw on
 * the main thread.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.entity.NetworkInfoItem;
import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkInfoAdpter extends BaseAdapter {

    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<NetworkInfoItem> items){
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        // It must be called before the list asks for getCount, since items starts out null.
        this.items = new ArrayList<>(items);
    }

    public NetworkInfoAdpter(Context context){
        inflater = LayoutInflater.from(context);
    }

    private List<NetworkInfoItem> items;

    public void refresh(){
        for(NetworkInfoItem item:items){
            item.getValue();
        }
        // The redraw is posted to the main thread because adapter change notifications must reach
        // the list view there, and refresh itself may run off that thread.
        ThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View item = inflater.inflate(R.layout.layout_network_info_item,parent,false);
        TextView nameView = (TextView)item.findViewById(R.id.item_name);

        TextView valueView = (TextView)item.findViewById(R.id.item_value);
        NetworkInfoItem model = items.get(position);
        nameView.setText(model.getItemName());
        valueView.setText(model.getItemValue());
        return item;
    }

}
