package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.RealNameGroupPinyinComparator;
import cn.com.dormetra.ui.layout.RoundImageView;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sectioned group list. Section order is public system groups, followed groups, real-name teams,
 * then the remaining meeting groups. Empty sections are left out.
 */
public class GroupAdapter extends SectionAdapter<MHIGroup>{

    public static class ViewHolder {
        public MHIGroup group;
        public View convertView;
        public int position;
        public TextView nameText;
        public ImageView invitationIcon;
        public CheckBox selectBox;
        public RoundImageView[] photos = new RoundImageView[4];
        public RoundImageView photo2;
        public RoundImageView photo3;
        public TextView desc2;
        public TextView desc3;
        /** The row view (same as convertView), kept for rebinding it in place. */
        public View view;
        /** The indicator shown when the group has something new (the invitation indicator). */
        public View badgeView;
        /** The text that shows the group's announcement (the name row). */
        public TextView announcementView;
    }
    
    public static class ViewHolder1
    {
        public MHIGroup group;
        public View     convertView;
        public int      position;
        public TextView nameText;
        public RoundImageView icon;
        public ImageView invitationIcon;
        public CheckBox  selectBox;
    }
    
    /**
     * The order must match the photos array index. Slot 0 holds the owner.
     */
    static int[] photoIds = {
        R.id.iv_contact_photo_1,
        R.id.iv_contact_photo_2,
        R.id.iv_contact_photo_3,
        R.id.iv_contact_photo_4
    };
    
    /**
     * 群列表，包括关注的群
     */
    public ArrayList<MHIGroup>  groups;
    
    LayoutInflater inflater   =   null;
    private boolean showFollowed;
	private RealNameGroupPinyinComparator pinyinComparator = new RealNameGroupPinyinComparator();

    public GroupAdapter(Context context, boolean showFollowed) {
        this.showFollowed = showFollowed;
        inflater = LayoutInflater.from(context);
        rebuildSections();
    }

    public GroupAdapter(Context context) {
        this(context, true);
    }

    public void loadGroups() {
		List<MHIGroup> allGroups = new java.util.ArrayList<>(MHCore.getInstance().getGroupService().getSavedGroups());
        // Copies the service list so that sorting here does not reorder it.
        groups = new ArrayList<MHIGroup>(allGroups);
    }

    public void rebuildSections() {
        loadGroups();

        // Favourite groups come first, then groups are ordered by display name. Sections built from
        // this list keep that order, except real-name teams, which are sorted by pinyin.
        Collections.sort(groups, groupComparator);

        // Put all groups into an idle list
        ArrayList<MHIGroup> idleList = new ArrayList<MHIGroup>(groups);

        // Move system groups into a new list "system", pull them out of idle list
        ArrayList<MHIGroup> system = new ArrayList<MHIGroup>();
        ArrayList<MHIGroup> idleCopy = new ArrayList<MHIGroup>(idleList);
        // Iterates over a copy so that idleList can be modified in the loop. An open group goes
        // only to the system section.
        for (MHIGroup group : idleCopy) {
            if (group.isOpenGroup()) {
                system.add(group);
                idleList.remove(group);
            }
        }

        // Move Follow groups into a new list "follow", pull them out of idle list
        ArrayList<MHIGroup> follow = new ArrayList<MHIGroup>();
        // When followed groups are hidden, favourite groups stay in idleList and are shown under
        // the meeting group section instead.
        if (showFollowed) {
            idleCopy = new ArrayList<MHIGroup>(idleList);
            for (MHIGroup group : idleCopy) {
                if (group.isFavourite()) {
                    follow.add(group);
                    idleList.remove(group);
                }
            }
        }

        //Move realname group into a new list, pull idle list, sort by group name pinyin
		ArrayList<MHIGroup> realname = new ArrayList<MHIGroup>();
		idleCopy = new ArrayList<MHIGroup>(idleList);
		for (MHIGroup group : idleCopy) {
			// Only groups that are both realname and saved become real-name teams.
			if (group.isRealnameGroup() && !group.isOpenGroup() && group.isSaved()) {
				realname.add(group);
				idleList.remove(group);
			}
		}

		Collections.sort(realname, pinyinComparator);

        this.clear();

        //部分定制版本不添加系统公开群
        if(!MHAppRuntimeInfo.isRegionalEdition() && !MHAppRuntimeInfo.isPartnerBuild()) {
            // Open groups were already removed from idleList, so in regional and partner
            // editions they are not shown at all.
            if (system.size() > 0) {
                int sect = appendSection("系统公开群");
                for (MHIGroup a : system) {
                    addItem(sect, a);
                }
            }
        }

        if (follow.size() > 0) {
            int sect = appendSection("关注的群");
            for (MHIGroup member : follow) {
                addItem(sect, member);
            }
        }

		if (realname.size() > 0)
        {
			int sect    =   appendSection("实名团队");
			for (MHIGroup member : realname)
            {
				addItem(sect, member);
			}
		}

        if (idleList.size() > 0)
        {
            int sect    =   appendSection("会议群");
            for (MHIGroup member : idleList)
            {
                addItem(sect, member);
            }
        }
    }

    public void refresh() {
        rebuildSections();
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // One extra type for open groups. Types are 0 for headers, 1 for open groups and 2
        // for other groups.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return 0;
        }
        else if (((MHIGroup)getItem(position)).isOpenGroup()) {
            return 1;
        }
        else {
            return 2;
        }
    }

    private Comparator<MHIGroup>   groupComparator = new Comparator() {

        @Override
        public int compare(Object object, Object object2) {
            return compareGroups((MHIGroup)object, (MHIGroup)object2);
        }

        public int compareGroups(MHIGroup v1, MHIGroup v2)
        {
            if (v1.isFavourite() && !v2.isFavourite()) { // v1关注的群, v2不关注的群 则 v1 排在前面,返回-1
                return -1;
            }
            else if(!v1.isFavourite() && v2.isFavourite()){//v1不关注的群, v2关注的群 则 v1 排在后面,返回1
                return 1;
            }

            // getDisplayName must not return null, because a null value throws here and aborts
            // the sort.
            return v1.getDisplayName().compareTo(v2.getDisplayName());
        }
    };

    /**
     * Section headers are rows without a group; callers that lay the rows out one by one skip
     * them.
     */
    public boolean isItemHidden(int position) {
        return isSectionHeader(position);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /** Builds or rebinds a group row; subclasses add to the row here. */
    public View createItemView(int position, View convertView, ViewGroup parent) {
        MHIGroup    group   =   (MHIGroup)getItem(position);
        // Open groups use a single icon instead of the four-photo grid. The icon is chosen by
        // exact group name for three known names.
        if (getItemViewType(position) == 1) {
            ViewHolder1 holder;
            if (convertView == null) {
                convertView         =   inflater.inflate(R.layout.list_item_groupopen, parent, false);
                holder              =   new ViewHolder1();
                holder.nameText     =   (TextView)convertView.findViewById(R.id.tv_group_name);
                holder.icon = (RoundImageView) convertView.findViewById(R.id.open_group_icon);
                holder.invitationIcon   =   (ImageView)convertView.findViewById(R.id.iv_invitation_indicator);
                holder.selectBox   =   (CheckBox)convertView.findViewById(R.id.cb_select);

                convertView.setTag(holder);
            }
            else {
                holder              =   (ViewHolder1)convertView.getTag();
            }

            holder.group        =   group;
            holder.position     =   position;
            holder.convertView  =   convertView;

            holder.invitationIcon.setVisibility(View.INVISIBLE);
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setClickable(false);
            holder.selectBox.setFocusable(false);



            holder.nameText.setText(group.getDisplayName());

            if("全民普法".equals(group.getName())){
                holder.icon.setImageResource(R.drawable.all_in_control);
            }else if ("法律咨询".equals(group.getName())){
                holder.icon.setImageResource(R.drawable.askhead);
            }else if ("公证咨询".equals(group.getName())){
                holder.icon.setImageResource(R.drawable.group_notarization);
            }
        }
        else if (getItemViewType(position) == 2) {
            ViewHolder holder;

            if (convertView == null) {
                convertView         =   inflater.inflate(R.layout.list_item_group, parent, false);
                holder              =   new ViewHolder();
                holder.nameText     =   (TextView)convertView.findViewById(R.id.tv_group_name);

                for (int i = 0; i < 4; i++) {
                    holder.photos[i]                =   (RoundImageView)convertView.findViewById(photoIds[i]);
                    holder.photos[i].setRectRadius(2.0f);
                }
                holder.photo2       =   (RoundImageView)convertView.findViewById(R.id.iv_contact_photo_desc_for_2);
                holder.photo3       =   (RoundImageView)convertView.findViewById(R.id.iv_contact_photo_desc_for_3);
                holder.photo2.setRectRadius(2.0f);
                holder.photo3.setRectRadius(2.0f);
                holder.desc2        =   (TextView)convertView.findViewById(R.id.tv_contact_photo_desc_for_2);
                holder.desc3        =   (TextView)convertView.findViewById(R.id.tv_contact_photo_desc_for_3);

                holder.invitationIcon   =   (ImageView)convertView.findViewById(R.id.iv_invitation_indicator);
                holder.selectBox   =   (CheckBox)convertView.findViewById(R.id.cb_select);
                holder.badgeView    =   holder.invitationIcon;
                holder.announcementView =   holder.nameText;

                convertView.setTag(holder);
            }
            else {
                holder              =   (ViewHolder)convertView.getTag();
            }

            holder.group        =   group;
            holder.position     =   position;
            holder.convertView  =   convertView;
            holder.view         =   convertView;



            holder.invitationIcon.setVisibility(View.INVISIBLE);
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setClickable(false);
            holder.selectBox.setFocusable(false);

            // The owner always fills slot 0 when present. Members then fill the remaining slots up
            // to 4.
            int idx             =   0;
            if (group.getOwner() != null) {
                bindContactPhoto(holder.photos[idx++], group.getOwner());
            }

            List<MHIContact> members    =   group.getMembersLimit(4);
            for (int i = 0; i < members.size() && idx < 4; i++) {
                // getMembersLimit(4) may include the owner, so the owner is skipped by reference
                // to avoid showing that photo twice. For example, owner O and members [O, A, B, C]
                // give O, A, B, C.
                if (members.get(i) != group.getOwner()) {
                    bindContactPhoto(holder.photos[idx++], members.get(i));
                }
            }

            // Unused slots are INVISIBLE rather than GONE so the photo grid keeps its layout.
            for (int i = idx; i < 4; i++) {
                holder.photos[i].setVisibility(View.INVISIBLE);
            }

            // The extra photo and description are shown only when the member count is exactly 2 or
            // exactly 3.
            holder.photo2.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
            holder.desc2.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
            holder.photo3.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);
            holder.desc3.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);

            holder.nameText.setText(group.getDisplayName());
        }
        return convertView;
    }

    private void bindContactPhoto(ImageView photo, MHIContact contact) {
        photo.setVisibility(View.VISIBLE);
        ContactPhotoHelper.getInstance(contact).showPhoto(false, photo);
    }
}
