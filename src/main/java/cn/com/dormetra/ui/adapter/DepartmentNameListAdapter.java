/*
 * RecyclerView adapter that shows department names, using each department's displayDn or, when
 * that is empty, its ou. The last item is styled differently: fixed dark text, a hidden select
 * icon and the size appended to the name. The adapter is the click listener for every row.
 * bindViewHolder stores the bound position in the row's tag, and onClick passes it to the
 * registered OnItemClickListener.
 */
package cn.com.dormetra.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;

import java.util.List;

public class DepartmentNameListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Must not be null, because getItemCount reads its size and bindViewHolder indexes it
     * directly.
     */
    @NonNull
    private List<DepartmentDetailResp.Data.DepartmentBean> departments;
    private OnItemClickListener itemClickListener = null;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNameViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates DeparmentNameViewHolder.
        bindViewHolder((DeparmentNameViewHolder) holder, position);
    }

    public DepartmentNameListAdapter(List<DepartmentDetailResp.Data.DepartmentBean> departments) {
        this.departments = departments;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag is the Integer position set at the row's last bind. Clicks made before a
            // listener is set are dropped.
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public DeparmentNameViewHolder createNameViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_department_name, parent, false);
        DeparmentNameViewHolder viewHolder = new DeparmentNameViewHolder(rootView);
        // The adapter is the one listener shared by all rows, and rows are told apart by their
        // tag.
        rootView.setOnClickListener(this);
        return viewHolder;
    }

    public void bindViewHolder(DeparmentNameViewHolder holder, int position) {
        DepartmentDetailResp.Data.DepartmentBean departmentBean = departments.get(position);
        if (departmentBean != null) {
            String deptName = departmentBean.getDisplayDn();
            if (TextUtils.isEmpty(deptName)) {
                deptName = departmentBean.getOu();
            }
            holder.nameView.setText(deptName);

            // 最后一个部门需要单独显示人员数量
            if (position == getItemCount() - 1) {
                // The name and size are joined with no separator, so "Sales" with size 8 reads
                // "Sales8".
                holder.nameView.setTextColor(Color.parseColor("#3D3D3D"));
                holder.selectIcon.setVisibility(View.GONE);
                holder.nameView.setText(deptName + departmentBean.getSize());
            } else {
                // Holders are recycled, so this branch restores the color and icon visibility
                // captured when the holder was created. Without it, a row that was once last would
                // keep the dark text and hidden icon.
                holder.nameView.setTextColor(holder.defaultNameColors);
                holder.selectIcon.setVisibility(holder.defaultIconVisibility);
            }
        }
        // Set even when the department is null, so a click on any row reports its position.
        holder.rootView.setTag(position);
    }


    @Override
    public int getItemCount() {
        return departments.size();
    }


    class DeparmentNameViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        View rootView;
        ImageView selectIcon;
        /**
         * Read from the freshly inflated layout before any bind changes them, so they hold the
         * layout's defaults for restoring rows that are not last.
         */
        ColorStateList defaultNameColors;
        int defaultIconVisibility;

        DeparmentNameViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            nameView = (TextView) rootView.findViewById(R.id.tv_departmentName);
            selectIcon = (ImageView) rootView.findViewById(R.id.iv_deparment_select);
            defaultNameColors = nameView.getTextColors();
            defaultIconVisibility = selectIcon.getVisibility();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
