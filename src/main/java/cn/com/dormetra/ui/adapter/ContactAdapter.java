/*
 * Builds a sectioned contact list on top of SectionAdapter. The list has an optional favorites
 * section with a fixed starred title, followed either by one section per initial letter or by a
 * single fixed-titled group. The constructors sort the caller's lists in place with
 * PinyinComparator, then append sections and items in display order. bindView fills each row
 * through a ViewHolder kept in the row's tag. insertContact and removeContact assume the favorites
 * section, when present, is at index 0 and the initial sections follow in ascending title order.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.ContactWrapper;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.PinyinComparator;
import cn.com.dormetra.ui.layout.RoundImageView;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactAdapter extends SectionAdapter<MHIContact> {
    Activity activity;
    PinyinComparator pinyinComparator;
    /**
     * Set only when the favorites section was appended, which always happens first, so
     * insertContact and removeContact start their scans at section 1 to skip it.
     */
    boolean hasFavorites = false;

    boolean showCheckBox = false;

    private List<ContactWrapper> contactWrappers = new ArrayList<>();

    public ContactAdapter(ListView contactListView, Activity activity, List<MHIContact> mineOnceContacts, List<MHIContact> commonContacts) {
        this(contactListView, activity, mineOnceContacts, commonContacts, true);
    }

    /**
     * mineOnceContacts must not be null, since its size is read before any null check;
     * commonContacts may be null. Both lists are sorted in place, so the caller sees the new
     * order.
     */
    public ContactAdapter(ListView contactListView, Activity activity, List<MHIContact> mineOnceContacts, List<MHIContact> commonContacts, boolean showTitle) {
        pinyinComparator = new PinyinComparator();
        this.activity = activity;
        titleVisible = showTitle;

        if (mineOnceContacts.size() > 0) {
            // Unless the app_type string resource equals the literal shown, the contact found by a
            // fixed id string is removed from the caller's list before sorting. A null lookup
            // leaves the list as it was.
            if (!"mingxin".equals(activity.getResources().getString(R.string.app_type))) {
                MHIContact mhContact = ContactUtil.contactByIdString("10010000153");
                if (mhContact != null) {
                    mineOnceContacts.remove(mhContact);
                }
            }

            Collections.sort(mineOnceContacts, pinyinComparator);
        }
        if (null != commonContacts && commonContacts.size() > 0) {
            Collections.sort(commonContacts, pinyinComparator);
        }

        if (null != commonContacts && commonContacts.size() > 0) {
            hasFavorites = true;
            int sectionNumber = appendSection("★关注好友");
            for (MHIContact contact : commonContacts) {
                addItem(sectionNumber, contact);
            }
        }


        // Sorting puts equal initials next to each other, so a section is appended only when the
        // initial changes. lastChar starts at '\0', so the first contact always opens a section.
        // Initials A, A, B give section "A" with two contacts and section "B" with one.
        if (mineOnceContacts != null && mineOnceContacts.size() > 0) {
            char lastChar = '\0';
            int sectionNumber = 0;
            for (MHIContact contact : mineOnceContacts) {
                char firstChar = contact.getInitial(null);
                if (firstChar != lastChar) {
                    sectionNumber = appendSection(String.valueOf(firstChar));
                    lastChar = firstChar;
                }
                addItem(sectionNumber, contact);
            }
        }
    }

    /**
     * No contact is removed here and no initial sections are made. After the favorites section,
     * all of mineOnceContacts go into one fixed-titled section, and only when showMeterials is
     * true. mineOnceContacts must not be null.
     */
    public ContactAdapter(ListView contactListView, Activity activity,
                          List<MHIContact> mineOnceContacts, List<MHIContact> commonContacts, boolean showContactGroup, boolean showMeterials) {
        pinyinComparator = new PinyinComparator();
        this.activity = activity;
        titleVisible = showContactGroup;

        if (mineOnceContacts.size() > 0) {
            Collections.sort(mineOnceContacts, pinyinComparator);
        }

        if (null != commonContacts && commonContacts.size() > 0) {
            Collections.sort(commonContacts, pinyinComparator);
        }

        if (null != commonContacts && commonContacts.size() > 0) {
            hasFavorites = true;
            int sectionNumber = appendSection("★关注好友");
            for (MHIContact contact : commonContacts) {
                addItem(sectionNumber, contact);
            }
        }

        if (showMeterials) {
            String section_materials = "我管理的会议终端";
            int sectionNum = appendSection(section_materials);
            for (MHIContact phoneContact : mineOnceContacts) {
                addItem(sectionNum, phoneContact);
            }
        }
    }

    /**
     * Builds its sections through the five-argument constructor with titles visible, then records
     * showCheckBox.
     */
    public ContactAdapter(ListView contactListView, Activity activity,
                          List<MHIContact> mineOnceContacts, List<MHIContact> commonContacts, boolean showContactGroup, boolean showMeterials, boolean showCheckBox) {
        this(contactListView, activity, mineOnceContacts, commonContacts, true);
        this.showCheckBox = showCheckBox;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.item_contact);
    }

    /**
     * A recycled convertView must carry a ContactAdapter.ViewHolder tag. layoutId must supply the
     * views used below, because the holder's views are used without null checks.
     */
    public View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        MHIContact entity = (MHIContact) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.telView = (TextView) convertView.findViewById(R.id.contact_tel);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.iconView = (RoundImageView) convertView.findViewById(R.id.contact_icon);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_type_box_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each shown field is reset on every bind, because a recycled row still holds the previous
        // contact's state. The check box is hidden here, and ContactAdapterForSelect shows it
        // again after this method returns.
        holder.indicatorView.setVisibility(View.GONE);
        holder.indicatorView.setVisibility(entity.isBox() ? View.VISIBLE : View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.remarkView.setText("");
        holder.nameView.setText(entity.getSortKey());
        holder.iconView.setBadgeRadius(0);
        ContactPhotoHelper.getInstance(entity).showPhoto(false, holder.iconView);
        return convertView;
    }

    /**
     * With sections [favorites, "A", "C"] and a contact whose initial is B, the scan starts at 1.
     * "B" is above "A" and then below "C", so the loop stops at 2 and a new "B" section is
     * inserted there. An initial of C would also stop at 2, but it matches that title and reuses
     * the section.
     */
    public void insertContact(MHIContact insertContact) {
        int sectionIndex = hasFavorites ? 1 : 0;
        boolean isNewSection = false;

        String firstString = String.valueOf(insertContact.getInitial(null).charValue());
        for (; sectionIndex < getSectionCount(); sectionIndex++) {
            // The loop stops at the first title that is not below the initial. isNewSection is
            // true only when that title equals the initial; otherwise a new section is added at
            // this index, before any greater title or past the end.
            int compare = firstString.compareToIgnoreCase(getSectionTitle(sectionIndex));
            if (compare <= 0) {
                isNewSection = compare == 0;
                break;
            }
        }

        if (!isNewSection) {
            addSection(sectionIndex, firstString);
        }

        // Binary search needs the section's items ordered by pinyinComparator, which the
        // constructors and earlier inserts keep. A negative result encodes the insertion point as
        // -(point)-1, so a result of -3 puts the contact at index 2. A non-negative result means a
        // contact that compares equal is already present, so nothing is inserted, though the list
        // is still notified.
        MHIContact[] contacts = getSectionItems(sectionIndex).toArray(new MHIContact[0]);
        int position = Arrays.binarySearch(contacts, 0, contacts.length, insertContact, pinyinComparator);
        if (position < 0) {
            insertItem(sectionIndex, -position - 1, insertContact);
        }

        notifyDataSetChanged();
    }

    /**
     * Titles below the contact's initial are skipped, and the first greater title ends the search.
     * In the matching section the contact is found by binary search, removed, and the section is
     * dropped once it is empty. If no equal contact is found, nothing changes and no notification
     * is sent.
     */
    public void removeContact(MHIContact removeContact) {
        String firstString = String.valueOf(removeContact.getInitial(null).charValue());
        for (int i = hasFavorites ? 1 : 0; i < getSectionCount(); i++) {
            int result = firstString.compareToIgnoreCase(getSectionTitle(i));
            if (result > 0) {
                continue;
            } else if (result < 0) {
                return;
            }

            MHIContact[] contacts = getSectionItems(i).toArray(new MHIContact[0]);
            int position = Arrays.binarySearch(contacts, 0, contacts.length, removeContact, pinyinComparator);
            if (position < 0) {
                continue;
            }

            removeItem(i, position);
            if (getSectionSize(i) == 0) {
                removeSection(i);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * bindView stores this in each row's tag, and ContactAdapterForSelect casts the tag back to
     * this type to reach the check box.
     */
    public static final class ViewHolder {
        public CheckBox checkBox;
        public TextView nameView;
        public TextView remarkView;
        public TextView telView;
        public RoundImageView iconView;
        public ImageView indicatorView;
    }
}
