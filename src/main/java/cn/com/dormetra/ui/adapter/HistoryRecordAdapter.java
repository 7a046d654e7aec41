/*
 * Shows a mixed list of history records in a ListView, choosing a row by each record's
 * getRecordType value. updateRecords stores a new list, sorts it newest first by its numeric
 * ctime, and notifies the view. getView then sends each position to a bind method, which casts the
 * record to its concrete bean class, reuses or inflates the row, and fills it through a ViewHolder
 * kept in the row's tag. There are six view types but only five layouts, because types 0 and 5
 * share the mediation layout. Each holder remembers the last contact it showed, so a recycled row
 * reloads its photo only when the contact changes.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.HistoryRecordManager;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.record.AdvisoryHistoryRecord;
import com.telvilix.mhsdk.record.HistoryRecord;
import com.telvilix.mhsdk.record.LawHelpHistoryRecord;
import com.telvilix.mhsdk.record.LawHistoryRecord;
import com.telvilix.mhsdk.record.MediationHistoryRecord;
import com.telvilix.mhsdk.record.NotarizationAdvisoryHistoryRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 历史记录展示列表
 */

public class HistoryRecordAdapter extends BaseListAdapter {

    private Context context;
    /**
     * Records in display order. This is the same list object the caller passed, not a copy, so the
     * sort in updateRecords reorders the caller's list.
     */
    private List<HistoryRecord> records;
    /**
     * Built once from the constructor's context and shared by every bind method to inflate rows.
     */
    private LayoutInflater inflater = null;

    @Override
    public Object getItem(int position) {
        // Delegates to getRecord, so getItem and the bind methods index the same list.
        return getRecord(position);
    }


    /**
     * The constructor keeps the list in the order given; only updateRecords sorts it.
     */
    public HistoryRecordAdapter(Context context, List<HistoryRecord> records) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records = records;
    }

    /**
     * Replaces the data, sorts it newest first, then redraws. A null list skips the sort but is
     * still stored and notified.
     */
    public void updateRecords(List<HistoryRecord> records) {
        this.records = records;

        if (records != null) {
            // 按时间倒序排列
            Collections.sort(this.records, new Comparator() {
                // The comparator is raw, so each element is cast back to HistoryRecord before
                // comparing.
                @Override
                public int compare(Object o1, Object o2) {
                    return compareRecords((HistoryRecord) o1, (HistoryRecord) o2);
                }

                // Orders by ctime parsed as a long, larger first. An empty or null ctime counts as
                // 0, so those records sink to the end. For ctimes "1800", "" and "1700" the values
                // are 1800, 0 and 1700, and the order becomes 1800, 1700, then the empty one. A
                // ctime that is not a decimal number makes Long.valueOf throw
                // NumberFormatException out of the sort.
                public int compareRecords(HistoryRecord obj1, HistoryRecord obj2) {

                    long value1 = 0;
                    long value2 = 0;
                    if (!TextUtils.isEmpty(obj1.getCtime())) {
                        value1 = Long.valueOf(obj1.getCtime());
                    }

                    if (!TextUtils.isEmpty(obj2.getCtime())) {
                        value2 = Long.valueOf(obj2.getCtime());
                    }

                    // Returns -1 when the first record is newer, so it sorts ahead. Unlike
                    // subtracting the values and casting to int, this comparison cannot overflow.
                    return value1 > value2 ? -1 : value1 < value2 ? 1 : 0;

                }
            });
        }
        // Notifies after sorting so the list redraws in the new order.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    public HistoryRecord getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the record across a
        // re-sort.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0 through 4 pass through and every other value becomes 5, so the result always
        // lies in 0..5 as getViewTypeCount requires. ListView only hands getView a recycled row of
        // the same type, and that is what lets each bind method cast the row's tag to its own
        // holder class.
        int itemViewType = records.get(position).getRecordType() == 0 ? 0 :
                records.get(position).getRecordType() == 1 ? 1 :
                        records.get(position).getRecordType() == 2 ? 2 :
                                records.get(position).getRecordType() == 3 ? 3 :
                                        records.get(position).getRecordType() == 4 ? 4 : 5;
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one above the largest value getItemViewType returns, which is 5.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryRecord record = getRecord(position);
        // Dispatches on the same recordType as getItemViewType. The two must agree, or a bind
        // method receives a row whose tag holds another holder class. Type 5 uses the mediation
        // layout like type 0, but also binds the round avatar view.
        switch (record.getRecordType()) {
            //调解
            case 0:
                convertView = bindMediationView(record, position, convertView, parent);
                break;
            //法律服务
            case 1:
                convertView = bindLawView(record, position, convertView, parent);
                break;
            //法律咨询
            case 2:
                convertView = bindAdvisoryView(record, position, convertView, parent);
                break;
            //法律援助
            case 3:
                convertView = bindLawHelpView(record, position, convertView, parent);
                break;
            //公证
            case 4:
                convertView = bindNotarizationView(record, position, convertView, parent);
                break;
            //调解（带头像）
            case 5:
                convertView = bindMediationRecordView(record, position, convertView, parent);
                break;

            // A type outside 0..5 returns the recycled view, or null, unchanged.
            default:
                break;

        }
        return convertView;
    }

    /**
     * 绑定数据到调解服务
     */
    private View bindMediationView(HistoryRecord record, int position, View convertView, ViewGroup parent) {
        ViewHolder_Mediation holder_mediation;
        // The cast relies on type 0 records being MediationHistoryBean instances; any other class
        // throws ClassCastException here.
        MediationHistoryRecord.MediationHistoryBean bean = (MediationHistoryRecord.MediationHistoryBean) record;
        // With no recycled row, the layout is inflated and its views are looked up once. They are
        // stored in the holder tag so later binds skip findViewById. Every bind method below
        // follows this pattern.
        if (convertView == null) {
            holder_mediation = new ViewHolder_Mediation();
            convertView = inflater.inflate(R.layout.mx_item_mediation_history_record, parent, false);
            holder_mediation.timeText = (TextView) convertView.findViewById(R.id.text_history_record_time);
            holder_mediation.nameText = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder_mediation.contentText = (TextView) convertView.findViewById(R.id.text_mediation_content);
            holder_mediation.phoneText = (TextView) convertView.findViewById(R.id.text_name_phone);
            holder_mediation.organizationText = (TextView) convertView.findViewById(R.id.tv_person_organization);
            convertView.setTag(holder_mediation);
        } else {
            holder_mediation = (ViewHolder_Mediation) convertView.getTag();
        }
        // Set on every bind, because a recycled row still holds the previous record's text.
        holder_mediation.contentText.setText(bean.getRemark());
        //转换时间
        if (!TextUtils.isEmpty(bean.getCtime())) {
            holder_mediation.timeText.setText(HistoryRecordManager.formatTimestamp(bean.getCtime()));
        } else {
            // Cleared rather than left alone so a recycled row doesn't keep the old time.
            holder_mediation.timeText.setText("");
        }
        //头像，手机号
        //获取当前联系人
        if (bean != null && bean.getUserID() != null) {
            // Looks up the contact by the bean's user id. The photo is redrawn only when the
            // contact found differs, by reference, from the one this row last showed.
            MHIContact contact = ContactUtil.contactByIdString(bean.getUserID());
            if (contact != holder_mediation.contact) {
                holder_mediation.contact = contact;
                ContactPhotoHelper.getInstance(contact).showPhoto(false, holder_mediation.iconView);
            }

            // Name, phone and organization come from the lawinfo block. When it is null, these
            // views keep whatever the recycled row last held.
            if (bean.getLawinfo() != null) {
                holder_mediation.nameText.setText(bean.getLawinfo().getName());
                holder_mediation.phoneText.setText(HistoryRecordManager.stripCountryCode((bean.getLawinfo().getMobile())));
                holder_mediation.organizationText.setText(bean.getLawinfo().getOrganization());
            }
        }
        return convertView;
    }


    /**
     * 绑定数据到法律服务
     */
    private View bindLawView(HistoryRecord record, int position, View convertView, ViewGroup parent) {
        ViewHolder_Law holder_law;
        // The cast relies on type 1 records being LawHistoryBean instances.
        LawHistoryRecord.LawHistoryBean bean = (LawHistoryRecord.LawHistoryBean) record;
        if (convertView == null) {
            holder_law = new ViewHolder_Law();
            convertView = inflater.inflate(R.layout.mx_item_law_history_record, parent, false);
            holder_law.nameText = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder_law.timeText = (TextView) convertView.findViewById(R.id.text_history_record_time);
            // The law layout has its own icon and content views, held in iconView2 and nameText2,
            // separate from the base holder's iconView.
            holder_law.iconView2 = (ImageView) convertView.findViewById(R.id.mx_history_record_icon);
            holder_law.nameText2 = (TextView) convertView.findViewById(R.id.history_record_name);

            convertView.setTag(holder_law);
        } else {
            holder_law = (ViewHolder_Law) convertView.getTag();
        }
        //转换时间
        if (!TextUtils.isEmpty(bean.getCtime())) {
            // Law rows show a title and content instead of contact details, so no contact lookup
            // happens here.
            holder_law.timeText.setText(HistoryRecordManager.formatTimestamp(bean.getCtime()));
        } else {
            holder_law.timeText.setText("");
        }

        //标题
        holder_law.nameText.setText(bean.getTitle());
        //内容
        holder_law.nameText2.setText(bean.getContent());
        return convertView;
    }

    /**
     * 绑定数据到法律咨询
     */
    private View bindAdvisoryView(HistoryRecord record, int position, View convertView, ViewGroup parent) {
        ViewHolder_Advisory holder_advisory;
        // The cast relies on type 2 records being AdvisoryHistoryBean instances.
        AdvisoryHistoryRecord.AdvisoryHistoryBean bean = (AdvisoryHistoryRecord.AdvisoryHistoryBean) record;
        if (convertView == null) {
            holder_advisory = new ViewHolder_Advisory();
            convertView = inflater.inflate(R.layout.mx_item_advisory_history_record, parent, false);
            holder_advisory.nameText = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder_advisory.timeText = (TextView) convertView.findViewById(R.id.text_history_record_time);
            holder_advisory.positionText = (TextView) convertView.findViewById(R.id.tv_person_position);
            holder_advisory.phoneText = (TextView) convertView.findViewById(R.id.text_name_phone);
            holder_advisory.iconView = (RoundImageView) convertView.findViewById(R.id.mx_history_record_icon);

            convertView.setTag(holder_advisory);
        } else {
            holder_advisory = (ViewHolder_Advisory) convertView.getTag();
        }
        // Phone and photo come from the advisor block. The phone is only set when it is non-empty,
        // so an empty phone leaves the recycled row's text in place.
        if (bean != null && bean.getAdvisor() != null) {
            //手机号
            if (!TextUtils.isEmpty(bean.getAdvisor().getPhone())) {
                holder_advisory.phoneText.setText(HistoryRecordManager.stripCountryCode((bean.getAdvisor().getPhone())));
            }
            //图标
            MHIContact contact = ContactUtil.contactByIdString(bean.getAdvisor().getContactId());
            // Reloads the photo only when the advisor's contact differs from the one this row last
            // drew.
            if (contact != holder_advisory.contact) {
                holder_advisory.contact = contact;
                ContactPhotoHelper.getInstance(contact).showPhoto(false, holder_advisory.iconView);
            }

        }
        //转换时间
        if (!TextUtils.isEmpty(bean.getCtime())) {
            holder_advisory.timeText.setText(HistoryRecordManager.formatTimestamp(bean.getCtime()));
        } else {
            holder_advisory.timeText.setText("");
        }
        // The advisor is checked again before filling name and position, because the time is bound
        // between the two blocks.
        if (bean.getAdvisor() != null) {
            //标题
            holder_advisory.nameText.setText(bean.getAdvisor().getName());
            //内容
            holder_advisory.positionText.setText(bean.getAdvisor().getPosition());
        }
        return convertView;
    }

    /**
     * 绑定数据到法律援助
     */
    private View bindLawHelpView(HistoryRecord record, int position, View convertView, ViewGroup parent) {
        ViewHolder_LawHelp holder_lawhelp;
        // The cast relies on type 3 records being LawAidInfos instances.
        LawHelpHistoryRecord.LawAidInfos bean = (LawHelpHistoryRecord.LawAidInfos) record;
        if (convertView == null) {
            holder_lawhelp = new ViewHolder_LawHelp();
            convertView = inflater.inflate(R.layout.mx_item_lawhelp_history_record, parent, false);
            holder_lawhelp.nameText = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder_lawhelp.timeText = (TextView) convertView.findViewById(R.id.text_history_record_time);
            holder_lawhelp.positionText = (TextView) convertView.findViewById(R.id.tv_person_position);
            holder_lawhelp.phoneText = (TextView) convertView.findViewById(R.id.text_name_phone);
            holder_lawhelp.iconView = (RoundImageView) convertView.findViewById(R.id.mx_history_record_icon);

            convertView.setTag(holder_lawhelp);
        } else {
            holder_lawhelp = (ViewHolder_LawHelp) convertView.getTag();
        }
        // Phone, photo, name and position all come from the lawyer block. When the lawyer is null,
        // none of these views are touched.
        if (bean != null && bean.getLawyer() != null) {
            //手机号
            if (!TextUtils.isEmpty(bean.getLawyer().getPhone())) {
                holder_lawhelp.phoneText.setText(HistoryRecordManager.stripCountryCode((bean.getLawyer().getPhone())));
            }
            //图标
            MHIContact contact = ContactUtil.contactByIdString(bean.getLawyer().getContactId());
            if (contact != holder_lawhelp.contact) {
                holder_lawhelp.contact = contact;
                ContactPhotoHelper.getInstance(contact).showPhoto(false, holder_lawhelp.iconView);
            }
            //标题
            holder_lawhelp.nameText.setText(bean.getLawyer().getName());
            //内容
            holder_lawhelp.positionText.setText(bean.getLawyer().getPosition());
        }
        //时间
        if (!TextUtils.isEmpty(bean.getDate())) {
            holder_lawhelp.timeText.setText(HistoryRecordManager.formatTimestamp(bean.getCtime()));
        } else {
            holder_lawhelp.timeText.setText("");
        }
        return convertView;
    }


    /**
     * 绑定数据到公证
     */
    private View bindNotarizationView(HistoryRecord record, int position, View convertView, ViewGroup parent) {
        ViewHolder_Notarization holder_notarization;
        // The cast relies on type 4 records being NotarizationAdvisoryHistoryBean instances.
        NotarizationAdvisoryHistoryRecord.NotarizationAdvisoryHistoryBean bean = (NotarizationAdvisoryHistoryRecord.NotarizationAdvisoryHistoryBean) record;
        if (convertView == null) {
            holder_notarization = new ViewHolder_Notarization();
            convertView = inflater.inflate(R.layout.mx_item_notarizaion_advisory_history_record, parent, false);
            holder_notarization.timeText = (TextView) convertView.findViewById(R.id.text_history_record_time);
            holder_notarization.nameText = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder_notarization.contentText = (TextView) convertView.findViewById(R.id.text_mediation_content);
            holder_notarization.phoneText = (TextView) convertView.findViewById(R.id.text_name_phone);
            holder_notarization.organizationText = (TextView) convertView.findViewById(R.id.tv_person_organization);
            holder_notarization.iconView = (RoundImageView) convertView.findViewById(R.id.mx_history_record_icon);
            convertView.setTag(holder_notarization);
        } else {
            holder_notarization = (ViewHolder_Notarization) convertView.getTag();
        }

        holder_notarization.contentText.setText(bean.getRemark());
        //转换时间
        if (!TextUtils.isEmpty(bean.getCtime())) {
            holder_notarization.timeText.setText(HistoryRecordManager.formatTimestamp(bean.getCtime()));
        } else {
            holder_notarization.timeText.setText("");
        }
        //头像，手机号
        //获取当前联系人
        if (bean != null && bean.getLawinfo() != null) {
            // The contact id comes from lawinfo's user id here, while mediation rows use the
            // bean's own user id.
            MHIContact contact = ContactUtil.contactByIdString(bean.getLawinfo().getUserID());
            if (contact != holder_notarization.contact) {
                holder_notarization.contact = contact;
                ContactPhotoHelper.getInstance(contact).showPhoto(false, holder_notarization.iconView);
            }
            holder_notarization.nameText.setText(bean.getLawinfo().getName());
            holder_notarization.phoneText.setText(HistoryRecordManager.stripCountryCode((bean.getLawinfo().getMobile())));
            holder_notarization.organizationText.setText(bean.getLawinfo().getOrganization());
        }
        return convertView;
    }
    /**
     * 绑定数据到调解服务
     */
    private View bindMediationRecordView(HistoryRecord record, int position, View convertView, ViewGroup parent) {
        // Same layout and fields as bindMediationView, but it also looks up iconView, so the
        // contact photo has a view to draw into.
        ViewHolder_Mediation holder_mediation;
        MediationHistoryRecord.MediationHistoryBean bean = (MediationHistoryRecord.MediationHistoryBean) record;
        if (convertView == null) {
            holder_mediation = new ViewHolder_Mediation();
            convertView = inflater.inflate(R.layout.mx_item_mediation_history_record, parent, false);
            holder_mediation.timeText = (TextView) convertView.findViewById(R.id.text_history_record_time);
            holder_mediation.nameText = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder_mediation.contentText = (TextView) convertView.findViewById(R.id.text_mediation_content);
            holder_mediation.phoneText = (TextView) convertView.findViewById(R.id.text_name_phone);
            holder_mediation.organizationText = (TextView) convertView.findViewById(R.id.tv_person_organization);
            holder_mediation.iconView = (RoundImageView) convertView.findViewById(R.id.mx_history_record_icon);
            convertView.setTag(holder_mediation);
        } else {
            holder_mediation = (ViewHolder_Mediation) convertView.getTag();
        }

        holder_mediation.contentText.setText(bean.getRemark());
        //转换时间
        if (!TextUtils.isEmpty(bean.getCtime())) {
            holder_mediation.timeText.setText(HistoryRecordManager.formatTimestamp(bean.getCtime()));
        } else {
            holder_mediation.timeText.setText("");
        }
        //头像，手机号
        //获取当前联系人
        if (bean != null && bean.getUserID() != null) {
            MHIContact contact = ContactUtil.contactByIdString(bean.getUserID());
            if (contact != holder_mediation.contact) {
                holder_mediation.contact = contact;
                ContactPhotoHelper.getInstance(contact).showPhoto(false, holder_mediation.iconView);
            }

            if (bean.getLawinfo() != null) {
                holder_mediation.nameText.setText(bean.getLawinfo().getName());
                holder_mediation.phoneText.setText(HistoryRecordManager.stripCountryCode((bean.getLawinfo().getMobile())));
                holder_mediation.organizationText.setText(bean.getLawinfo().getOrganization());
            }
        }
        return convertView;
    }

    /**
     * Fields shared by every row holder. contact remembers whose photo was last drawn, so
     * rebinding the same contact skips the reload.
     */
    class ViewHolder {
        TextView timeText;
        TextView nameText;
        RoundImageView iconView;
        MHIContact contact;
    }

    /**
     * Holder for mediation rows; it is used by both type 0 and type 5.
     */
    class ViewHolder_Mediation extends ViewHolder {
        TextView phoneText;
        TextView contentText;
        TextView organizationText;
    }

    /**
     * Holder for law rows.
     */
    class ViewHolder_Law extends ViewHolder {
        ImageView iconView2;
        TextView nameText2;
    }

    /**
     * Holder for advisory rows.
     */
    class ViewHolder_Advisory extends ViewHolder {
        TextView phoneText;
        TextView positionText;
    }

    /**
     * Holder for legal aid rows.
     */
    class ViewHolder_LawHelp extends ViewHolder {
        TextView phoneText;
        TextView positionText;

    }

    /**
     * Holder for notarization rows.
     */
    class ViewHolder_Notarization extends ViewHolder {
        TextView contentText;
        TextView phoneText;
        TextView organizationText;
    }

}
