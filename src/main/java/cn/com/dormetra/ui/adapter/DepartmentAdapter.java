/*
 * Shows departments as one section under a fixed title. Each row gives the department's ou
 * followed by its size in parentheses. Section headers and department rows report different view
 * types, so the list only recycles a view for a row of the same kind.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.RealNameGroupPinyinComparator;

import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;

import java.util.List;

public class DepartmentAdapter extends SectionAdapter<DepartmentDetailResp.Data.DepartmentBean> {

    LayoutInflater inflater = null;
    List<DepartmentDetailResp.Data.DepartmentBean> departments;


    private RealNameGroupPinyinComparator comparator = new RealNameGroupPinyinComparator();

    public DepartmentAdapter(@NonNull Context context, List<DepartmentDetailResp.Data.DepartmentBean> departments) {
        // The list is kept by reference and read by buildSections during construction.
        this.departments = departments;
        inflater = LayoutInflater.from(context);
        buildSections();
    }

    public void buildSections() {
        // With a null or empty list, no section is appended, not even the titled header.
        if (departments != null && departments.size() > 0) {
            int sectionNumber = appendSection("部门");

            for (DepartmentDetailResp.Data.DepartmentBean department : departments) {
                addItem(sectionNumber, department);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // One more than the base count, to cover type 1, which getItemViewType returns for
        // department rows alongside 0 for headers.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        DepartmentDetailResp.Data.DepartmentBean entity = (DepartmentDetailResp.Data.DepartmentBean) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_department, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_departmentName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelectDepartmentItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (entity != null) {
            // For example, ou "Sales" with size 12 is shown as "Sales(12)".
            holder.nameView.setText(entity.getOu() + "(" + entity.getSize() + ")");
        }
        // Updated on every bind, so the holder always points at the row it currently fills.
        holder.rowView = convertView;
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
        public View rowView;
    }
}
