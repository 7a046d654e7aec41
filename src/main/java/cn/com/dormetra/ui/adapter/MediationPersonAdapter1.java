/*
 * Lists mediation persons in a RecyclerView and reports row taps through an OnItemClickLitener.
 * Each created row uses the adapter itself as its click handler. Each bind stores the row's
 * current position as the root view's tag, and onClick reads that tag back to tell the listener
 * which row was tapped.
 */
package cn.com.dormetra.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.record.MediationHistoryRecord;

import java.util.List;

/**
 * 调解人员列表适配器
 */
public class MediationPersonAdapter1 extends RecyclerView.Adapter implements View.OnClickListener {
    @NonNull
    private List<MediationHistoryRecord.MediationPersons> persons;
    private OnItemClickLitener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same person layout.
        return createPersonViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPersonView((ViewHodler) holder, position);
    }

    public ViewHodler createPersonViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_mediation_person, parent, false);
        ViewHodler viewHodler = new ViewHodler(view);
        // One shared handler for all rows; the row is told apart by its tag, not by separate
        // listener objects.
        viewHodler.rootView.setOnClickListener(this);
        return viewHodler;
    }

    public void bindPersonView(ViewHodler viewHodler, int position) {
        MediationHistoryRecord.MediationPersons person = getPerson(position);
        // Rewritten on every bind, so a recycled row reports its new position, not the one it was
        // created for.
        viewHodler.rootView.setTag(position);
        viewHodler.nameText.setText(person.getName());
        //"1" 为男，其余为女
        viewHodler.sexText.setText(person.getSex().equals("1") ? "男" : "女");
        viewHodler.nationText.setText(person.getNation());
        viewHodler.ageText.setText(person.getAge());
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    public MediationHistoryRecord.MediationPersons getPerson(int position) {
        return persons.get(position);
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored. The tag is an Integer set in bindPersonView, and
        // the cast unboxes it.
        if (listener != null) {
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    /**
     * Finds the row's views once, when RecyclerView creates the holder, so binding only sets text.
     */
    class ViewHodler extends RecyclerView.ViewHolder {

        ViewHodler(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.tv_person_name);
            sexText = (TextView) itemView.findViewById(R.id.tv_person_sex);
            nationText = (TextView) itemView.findViewById(R.id.tv_person_nation);
            ageText = (TextView) itemView.findViewById(R.id.tv_person_age);

        }
        private View rootView;
        private TextView nameText;
        private TextView sexText;
        private TextView nationText;
        private TextView ageText;
    }
}
