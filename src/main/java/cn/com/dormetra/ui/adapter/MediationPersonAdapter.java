/*
 * Lists mediation persons in a ListView, one row per person, showing name, sex, nation and age.
 * getView inflates the row layout only when no recycled row is given and keeps its text views in a
 * ViewHolder tag; it then refills all four fields on each call.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.record.MediationHistoryRecord;

import java.util.List;

/**
 * 调解人员列表适配器
 */
public class MediationPersonAdapter extends BaseAdapter {
    private Context context;
    @NonNull
    private List<MediationHistoryRecord.MediationPersons> persons;

    @Override
    public Object getItem(int position) {
        return getPerson(position);
    }

    /**
     * The context is kept only to build a LayoutInflater when a new row is needed.
     */
    public MediationPersonAdapter(Context context, List<MediationHistoryRecord.MediationPersons> persons) {
        this.persons = persons;
        this.context=context;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    public MediationHistoryRecord.MediationPersons getPerson(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediationHistoryRecord.MediationPersons person = getPerson(position);
            ViewHolder holder;
            // A recycled row already carries its holder in the tag, so the view lookups run once
            // per inflated row.
            if (convertView == null) {
                convertView=LayoutInflater.from(context).inflate(R.layout.mx_item_mediation_person,parent,false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_person_name);
                holder.sexText = (TextView) convertView.findViewById(R.id.tv_person_sex);
                holder.nationText = (TextView) convertView.findViewById(R.id.tv_person_nation);
                holder.ageText = (TextView) convertView.findViewById(R.id.tv_person_age);
                holder.dividerView = convertView.findViewById(R.id.view_dividing);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // All four fields are set on every bind, so no text from a recycled row's previous
            // person remains.
            holder.nameText.setText(person.getName());
            holder.sexText.setText(person.getSex());
            holder.nationText.setText(person.getNation());
            holder.ageText.setText(person.getAge());
        return convertView;
    }

    /**
     * Caches the row's views. dividerView is looked up but never changed here.
     */
    class ViewHolder {
        private TextView nameText;
        private TextView sexText;
        private TextView nationText;
        private TextView ageText;
        private View dividerView;

    }
}
