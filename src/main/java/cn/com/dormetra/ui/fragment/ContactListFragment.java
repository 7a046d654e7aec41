/*
 * Builds the contact screen: a ListView with fixed header rows, an optional block of realname
 * group rows, and the friend contacts from MHCore's friend manager, narrowed by the text in
 * filterEdit, with an alphabet index bar beside it. initViews registers the SDK watchers and calls
 * refreshList, which adds headers only while the filter is empty, then loads the contact lists,
 * attaches a new ContactAdapter and rebuilds the index letters. Friend, contact and realname group
 * set changes call scheduleReload, which posts refreshRunnable to the main thread after 300 ms.
 * reloadContacts then removes every header it tracked, detaches the adapter and runs refreshList
 * again. The contacts and friendContacts fields are shared by loadContacts, the adapter and
 * updateLetterIndex. Every tap listener except the blank header's is attached only when the
 * contactListTap preference is true.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.PinyinUtils;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.EnterpriseAddressActivity;
import cn.com.dormetra.ui.activity.GroupListActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.NewContactRequestActivity;
import cn.com.dormetra.ui.activity.RealnameGroupContactsActivity;
import cn.com.dormetra.ui.adapter.ContactAdapter;
import cn.com.dormetra.ui.adapter.GroupAdapter;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHFriendManager;
import com.telvilix.mhsdk.contact.MHFriendshipRequest;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.contact.MHWatch4FriendManager;
import com.telvilix.mhsdk.contact.MHWatch4FriendshipRequest;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupManager;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.group.MHWatch4GroupManager;
import com.telvilix.mhsdk.group.MHWatch4RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * @description 通讯录页面
 */
public class ContactListFragment extends BaseFragment{

    /**
     * When true, initViews hides the index bar and refreshList skips updateLetterIndex, which
     * would otherwise make the bar visible again. It has to be set before initViews runs.
     */
    public boolean hideIndexBar = false;

    /**
     * Called after the contact detail screen has been opened, and only for contacts whose id is
     * above 0.
     */
    public interface IItemClickObserver{
        void onContactItemClick(View view,
                                int position,
                                MHIContact mhContact);
    }

    /**
     * Starts as true and is overwritten from the "showAddressHeader" argument in initViews, which
     * also defaults to true.
     */
    protected boolean showAddressHeader = true;

    ListView listView;

    ContactAdapter contactAdapter;

    View newContactView;

    View contactHeaderView;

    /* 设备 */
    View devicesHeaderView;
    RelativeLayout devicesLayout;

    /*空白*/
    View nullHeaderView;
    RelativeLayout nullLayout;

    /*企业通讯录*/
    View addressHeaderView;
    RelativeLayout enterpriseAddBookLayout;

    QuickAlphabeticBar alphabeticBar;

    TextView bigLetterView;

    ClearEditText filterEdit;

    /**
     * Both flags stay false unless initViews finds arguments. With arguments present,
     * showDevicesItem defaults to true.
     */
    boolean showRealNameGroups;
    boolean showDevicesItem;

    IItemClickObserver itemClickObserver;

	/**
	 * onAttach installs this handler into MainActivity, so it runs on the thread that created the
	 * fragment.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the big letter overlay first. The list is reloaded only when the arguments
			// carry contactChanged as true, and the flag is then reset so a repeated message does
			// not reload again.
			case 1:
                closeView();
                Bundle bundle = getArguments();
                if(bundle!=null && bundle.getBoolean("contactChanged")){
                    reloadContacts();
                    contactAdapter.notifyDataSetChanged();
                    bundle.putBoolean("contactChanged", false);
                }
 				break;

			default:
				break;
			}
		}
	};

    /**
     * Back with focus in the filter clears the text, which reloads the list through the text
     * watcher, and moves focus to the list. Returning true consumes the key; false leaves back
     * handling to the caller.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterEdit!=null && filterEdit.hasFocus()) {
                System.out.println("不居中");
                filterEdit.setText("");
                listView.requestFocus();
                result = true;
            }
        }
        return result;
    }

	@Override
	public int getLayoutId() {
		return R.layout.fragment_contact;
	}

    /**
     * Does nothing before the views are bound or when the overlay is already gone. Otherwise it
     * hides the overlay, rebinds it to the bar and resets the bar's selection.
     */
    public void closeView(){
        if (alphabeticBar == null || bigLetterView == null||
                bigLetterView.getVisibility() == View.GONE)
            return ;
        bigLetterView.setVisibility(View.GONE);
        alphabeticBar.setTextView(bigLetterView);
        alphabeticBar.setDefaultChoose();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host receives the handler. Under any other host, no message ever
        // reaches it.
        if(activity instanceof MainActivity){
        	((MainActivity)activity).setHandler(handler);
        }
    }


    /**
     * 创建一个实例
     * @param showRealNameGroups 是否显示实名制群组
     */
    public static ContactListFragment newInstance(boolean showRealNameGroups){
        // Only showRealNameGroups is stored, so initViews falls back to true for the devices item
        // and the address header.
        ContactListFragment fragment = new ContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showRealNameGroups",showRealNameGroups);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public void initViews(View view) {
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            showRealNameGroups = arguments.getBoolean("showRealNameGroups", false);
            showDevicesItem = arguments.getBoolean("showDevicesItem",true);
            showAddressHeader = arguments.getBoolean("showAddressHeader",true);
        }
		alphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.alphabeticbar);

		bigLetterView = (TextView) view.findViewById(R.id.tv_big);
		listView = (ListView) view.findViewById(R.id.list_contact);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);

        // The overlay has to be bound before refreshList, because letter touches show the chosen
        // letter in it.
        alphabeticBar.setTextView(bigLetterView);
        if (hideIndexBar) {
            alphabeticBar.setVisibility(View.GONE);
        }

        // The registrations below are matched by the removals in onDestroy.
        MHCore.getInstance().
                getContactService().getFriendManager().addFriendManagerWatcher(friendManagerWatcher);
        MHCore.getInstance().getContactService().getFriendManager().addWatcher(contactWatcher);
        MHCore.getInstance().getContactService().getFriendManager().addFriendshipRequestWatcher(requestWatcher);
        MHCore.getInstance().getGroupService().getGroupManager().addWatcher(groupManagerWatcher);
        MHCore.getInstance().getGroupService().watch(groupWatcher);//实名制群组
        MHCore.getInstance().getGroupService().registerCombinedWatcher(realnameApplicationWatcher);


        refreshList();
    }

    private void refreshList()
    {
        // The header block is added only with an empty filter. While text is typed, adapter rows
        // start at position 0.
        String filter = filterEdit == null ? "" : filterEdit.getText().toString();
        if(TextUtils.isEmpty(filter)){
            // Header order is fixed: devices, blank, new contact and groups, address book, then
            // realname groups. The letter listener's "↑" jump relies on position 0 being the first
            // of these.
            listView.addHeaderView(createDevicesHeader());
            listView.addHeaderView(createNullHeader());
            listView.addHeaderView(createContactHeader());
            if(showAddressHeader)
                listView.addHeaderView(createAddressHeader());
            if (showRealNameGroups) {
                addRealnameGroupHeaders();
            }
        }

        // Must run before createContactAdapter, which is built from the lists this assigns.
        loadContacts();

        contactAdapter = createContactAdapter();

        listView.setAdapter(contactAdapter);


        if (!hideIndexBar) {
            updateLetterIndex(contacts, friendContacts);
        }
    }

    private RealnameGroupAdapter  realnameGroupAdapter;
    private View sectionTitleView;
    
    /**
     * Creates a new adapter on each build. Each visible group row is made through getView and
     * added as a list header rather than served by the adapter. Its holder is kept so that later
     * watcher callbacks can rebind the row in place.
     */
    private void addRealnameGroupHeaders(){

        realnameGroupAdapter = new RealnameGroupAdapter(getActivity());
        // The section title only appears when at least one realname group passed loadGroups.
        if(realnameGroupAdapter.getCount() > 0){
            sectionTitleView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_section_title,listView,false);
            TextView titleView = (TextView) sectionTitleView.findViewById(R.id.tv_title);
            titleView.setText("团队联系人");
            listView.addHeaderView(sectionTitleView);
        }
        // Drops holders from the previous build so watchers never rebind views that are no longer
        // in the list.
        groupViewHolders.clear();
        for(int i=0; i<realnameGroupAdapter.getCount(); i++){
            // A hidden group gets no header row and no holder.
            if(realnameGroupAdapter.isItemHidden(i))
                continue;

            View view = realnameGroupAdapter.getView(i, null, listView);
            listView.addHeaderView(view);
            final GroupAdapter.ViewHolder holder = (GroupAdapter.ViewHolder) view.getTag();
            // isCreatorWithRealnameApplications(true) returning true is taken as the cue to show
            // the badge. The same check runs again in RealnameGroupAdapter.createItemView.
            if(holder.group.isCreatorWithRealnameApplications(true)){
                holder.badgeView.setVisibility(View.VISIBLE);
            }
            groupViewHolders.add(holder);
            if(MHAppPreference.getInstance().contactListTap.getValue()) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRealnameGroup(holder.group);
                    }
                });
            }
        }


    }
	@Override
    public void onResume() {
        super.onResume();
        // The filter text survives the view being recreated, so on return the edit is switched
        // with setIsLeft(true).
        if (!TextUtils.isEmpty(filterEdit.getText())) {
            filterEdit.setIsLeft(true);
        }
    }

    /**
     * Watchers are removed here rather than in onDestroyView, and a pending refreshRunnable is
     * cancelled.
     */
    @Override
    public void onDestroy(){

        MHCore.getInstance().getContactService().getFriendManager().removeWatcher(friendManagerWatcher);
        MHCore.getInstance().getContactService().getFriendManager().removeWatcher(contactWatcher);
        MHCore.getInstance().getContactService().getFriendManager().removeWatcher(requestWatcher);
        MHCore.getInstance().getGroupService().getGroupManager().removeWatcher(groupManagerWatcher);
        MHCore.getInstance().getGroupService().removeWatcher(groupWatcher);
        MHCore.getInstance().getGroupService().removeWatcher(realnameApplicationWatcher);
        ThreadUtil.removeMainThreadCallbacks(refreshRunnable);

        super.onDestroy();
    }

    /**
     * Package-private so a subclass in this package can supply another adapter. It must be called
     * after loadContacts, since it reads contacts and friendContacts.
     */
    ContactAdapter createContactAdapter()
    {
        return new ContactAdapter(listView, getActivity(), contacts,friendContacts);
    }

    View createAddressHeader()
    {
        // The label text is set here in code, and a tap opens EnterpriseAddressActivity only when
        // tapping is enabled.
        addressHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_section_address, listView, false);
        //  企业通讯录CELL
        enterpriseAddBookLayout = (RelativeLayout) addressHeaderView.findViewById(R.id.layout_enterpriseAddBook);
        TextView textView = (TextView) enterpriseAddBookLayout.findViewById(R.id.tvEnterpriseAddBook);
        textView.setText("通讯录");
        if(MHAppPreference.getInstance().contactListTap.getValue())
            enterpriseAddBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEnterpriseAddressBook();
                }
            });
        return addressHeaderView;
    }

    View createDevicesHeader(){
        // Inflated with the application context. A tap goes to onDevicesClick, which does nothing
        // in this class.
        devicesHeaderView = LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(R.layout.list_item_section_devices,listView,false);
        devicesLayout = (RelativeLayout)devicesHeaderView.findViewById(R.id.layout_devices);
        if(MHAppPreference.getInstance().contactListTap.getValue())
            devicesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDevicesClick();
                }
            });

        return devicesHeaderView;
    }

    View createContactHeader(){

        contactHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_contact_header, listView, false);

        newContactView = contactHeaderView.findViewById(R.id.layout_new_contact);
        if(MHAppPreference.getInstance().contactListTap.getValue())
        newContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewContactRequest();
            }
        });

        // Radius 6 shows the badge when friend requests are pending; 0 hides it.
        // updateNewContactBadge later repeats this on the newContactView stored here.
        boolean needBadge = MHCore.getInstance().getContactService().getFriendManager().hasPendingRequests();
        RoundImageView roundImageView = (RoundImageView) newContactView.findViewById(R.id.iv_new_contact);
        roundImageView.setBadgeRadius(needBadge ? 6 : 0);

        if(MHAppPreference.getInstance().contactListTap.getValue())
        contactHeaderView.findViewById(R.id.layout_group).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openGroupList();
                    }
                }
        );

        return contactHeaderView;

    }

    View createNullHeader(){
        nullHeaderView = LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(R.layout.list_item_section_null,listView,false);
        nullLayout = (RelativeLayout)nullHeaderView.findViewById(R.id.layout_null);
        // Unlike the other headers, this listener is attached whatever the contactListTap
        // preference is.
        nullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNullClick();
            }
        });

        return nullHeaderView;
    }

    void openNewContactRequest()
    {
        Intent intent = new Intent(getActivity(), NewContactRequestActivity.class);
        getActivity().startActivity(intent);
    }

    void openGroupList()
    {
        Intent intent = new Intent(getActivity(), GroupListActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Does nothing here. Being package-private, it can be overridden by a subclass in the same
     * package.
     */
    void onDevicesClick(){
    }

    void onNullClick(){
    }

    void openEnterpriseAddressBook()
    {
        Intent intent = new Intent(getActivity(), EnterpriseAddressActivity.class);
        getActivity().startActivity(intent);
    }

    protected void openRealnameGroup(MHIGroup group)
    {
        Intent intent = new Intent(getActivity(), RealnameGroupContactsActivity.class);
        // RealnameGroupContactsActivity receives the group id under the "groupid" key.
        intent.putExtra("groupid", group.getId());
        getActivity().startActivity(intent);
    }

    void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact mhContact)
    {
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        // The detail screen receives the contact id under the "contact_id" key.
        intent.putExtra("contact_id",mhContact.getId());
        getActivity().startActivity(intent);
    }

    /**
     * Friends that match the filter. It is the whole friend list when the filter is empty.
     */
    List<MHIContact> contacts;
    /**
     * The favorites as a list while the filter is empty, otherwise null. Null or empty means no
     * "☆" entry in the index bar.
     */
    List<MHIContact> friendContacts;
    void loadContacts()
    {
        // The filter is read from the edit itself, not passed in, so every caller gets the current
        // text.
        String filter = filterEdit.getText().toString();
        contacts = getFriendContacts();
        contacts = filterContacts(contacts,filter,true);
        Set<MHIContact> commonContacts = MHCore.getInstance().getContactService().getFavorites();
        friendContacts = TextUtils.isEmpty(filter) ? new ArrayList<>(commonContacts) : null;
    }


	@Override
	public void setupListeners(Activity activity, View view) {
        if (MHAppPreference.getInstance().contactListTap.getValue())
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The keyboard is hidden only while the filter is empty, so it stays up while the
                // user is searching.
                if(TextUtils.isEmpty(filterEdit.getText())) {
                    hideKeyboard();
                    listView.requestFocus();
                }
                // Positions below the header count are header rows and are ignored here. With 5
                // headers, a tap at position 5 is the first adapter row.
                int count = listView.getHeaderViewsCount();
                if(position >= count) {
                    Object object = listView.getItemAtPosition(position);
                    if(object instanceof MHIContact) {
                        final MHIContact mhContact = (MHIContact) object;

                        // A contact without a positive id is treated as an unregistered member and
                        // only gets a toast.
                        if(mhContact != null && mhContact.getId() > 0) {
                            openContactDetail(parent, view, position, id, mhContact);
                            if(itemClickObserver != null)
                                itemClickObserver.onContactItemClick(view, position, mhContact);
                        } else {
                            WidgetUtil.showToast("该成员未注册");
                        }
                    }
                }

            }
        });

		// "↑" scrolls to the first header, and "☆" scrolls to the first adapter row, which is at
		// index base. Any other letter looks up its section in the adapter and offsets it by the
		// header count. With 4 headers and section "B" at adapter position 7, the list selects 11.
		alphabeticBar
				.setOnTouchingLetterChangedListener(new QuickAlphabeticBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(final String s)
                    {
                        int base = listView.getHeaderViewsCount();
                        if (TextUtils.isEmpty(filterEdit.getText())) {
                            hideKeyboard();
                            listView.requestFocus();
                        }
						if (s.equals("↑")) {
							listView.setSelection(0);
						}
                        else
                            if (s.equals("☆")) {
                                listView.setSelection(base);
                            }
                        else
                        {
							// An empty string maps to the char 0, which is looked up like any
							// other letter.
							final char lastChar = s.length() != 0 ? s.charAt(0) : 0;
							int position = contactAdapter.getSectionPosition(String.valueOf(lastChar));
							// -1 means the adapter has no section for this letter, so the list
							// does not scroll.
							if (position != -1)
							{
								listView.setSelection(position+base);
							}
						}
					}
				});

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds headers, contacts and adapter synchronously through
                // reloadContacts.
                onFilterChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

	}

    /**
     * The filter argument is not used; loadContacts reads the current text from filterEdit.
     */
    private void onFilterChanged(String filter)
    {
        reloadContacts();
    }

    private void hideKeyboard()
    {
        WidgetUtil.hideSoftInputFromView(getActivity(), filterEdit);
    }

    /**
     * Copies the friend set into a new list, so the order is whatever the set's iteration order
     * is.
     */
    List<MHIContact> getFriendContacts()
    {
        Set<MHIContact> result = MHCore.getInstance().getContactService().getFriendManager().getFriends();
        return new ArrayList<MHIContact>(result);
    }

    /**
     * An empty filter returns the given list itself. Otherwise each contact goes through up to
     * four tests: its sort key contains the upper-cased filter, its pinyin initials start with it,
     * its full pinyin contains it, then its phone number contains it. The first test that matches
     * adds the contact, so no contact is added twice.
     */
    private List<MHIContact> filterContacts(List<MHIContact> origin_contacts, String filter, boolean search_phone_number)
    {
        if (!TextUtils.isEmpty(filter))
        {
            String upper = filter.toUpperCase(Locale.getDefault());
            List<MHIContact> result = new ArrayList<MHIContact>();
            for (MHIContact mhContact : origin_contacts)
            {
                String sortKey = mhContact.getSortKey();
                if (sortKey.indexOf(upper) != -1)
                {
                    result.add(mhContact);
                }
                else
                {
                    String prefix = PinyinUtils.toPinyinInitials(sortKey);
                    if (prefix.startsWith(upper))
                    {
                        result.add(mhContact);
                    }
                    else
                    {
                        String pinyin = PinyinUtils.toPinyin(sortKey);
                        if(pinyin.contains(upper))
                        {
                            result.add(mhContact);
                        }
                        else
                        {
                            String phoneNumber = ContactUtil.contactPhoneNumber(mhContact, true);
                            if (phoneNumber.contains(upper))
                            {
                                result.add(mhContact);
                            }
                        }
                    }
                }
            }
            return result;
        }
        return origin_contacts;
    }

    public void notifyContactsChanged(){
        // Posted to the main thread because SDK callbacks may arrive on other threads. It only
        // redraws the adapter from its current data and does not reload the lists.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                contactAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Changes to the friend set reload the whole list. Changes to the friendship request set only
     * redraw the new contact badge.
     */
    MHWatch4FriendManager.FriendManagerWatcher friendManagerWatcher = new MHWatch4FriendManager.SimpleFriendManagerWatcher()
    {
        @Override
        public void onFriendAdded(MHFriendManager friendManager,
                      MHWatch4FriendManager.FriendSet.Added added)
        {
            scheduleReload();
        }

        @Override
        public void onFriendRemoved(MHFriendManager friendManager,
                      MHWatch4FriendManager.FriendSet.Removed removed)
        {
            scheduleReload();
        }

        @Override
        public void onFriendRemoved(MHFriendManager friendManager,
                      MHWatch4FriendManager.FriendshipRequests.Removed removed)
        {
            updateNewContactBadge();
        }

        @Override
        public void onFriendAdded(MHFriendManager friendManager,
                      MHWatch4FriendManager.FriendshipRequests.Added added)
        {
            updateNewContactBadge();
        }
    };

    // Accepting a request marks it read; that is no Added or Removed of the request set.
    MHWatch4FriendshipRequest.FriendshipRequestWatcher requestWatcher = new MHWatch4FriendshipRequest.SimpleFriendshipRequestWatcher()
    {
        @Override
        public void onRead(@NonNull MHFriendshipRequest request, @NonNull MHWatch4FriendshipRequest.READ read)
        {
            updateNewContactBadge();
        }
    };

    /**
     * Any contact event schedules a reload, whatever the contact or event is.
     */
    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher()
    {
        @Override
        public boolean interceptEvent(MHIContact contact, WatchEvent event)
        {
            scheduleReload();
            return true;
        }
    };

    /**
     * Uses the newContactView from the most recent createContactHeader and applies the same 6-or-0
     * rule as that header.
     */
    private void updateNewContactBadge()
    {
        boolean needBadge = MHCore.getInstance().getContactService().getFriendManager().hasPendingRequests();
        RoundImageView roundImageView = (RoundImageView) newContactView.findViewById(R.id.iv_new_contact);
        roundImageView.setBadgeRadius(needBadge ? 6 : 0);
    }

    public void setItemClickObserver(IItemClickObserver _itemClickObserver)
    {
        itemClickObserver = _itemClickObserver;
    }

    //实名制群组
    private MHWatch4GroupManager.GroupManagerWatcher groupManagerWatcher =
            new MHWatch4GroupManager.SimpleGroupManagerWatcher() {
                @Override
                public void onRealnameGroupAdded(@NonNull MHIGroupManager groupManager,
                                 @NonNull MHWatch4GroupManager.REALNAME_GROUPS_SET.Added added) {
                    super.onRealnameGroupAdded(groupManager, added);
                    scheduleReload();
                }

                @Override
                public void onRealnameGroupRemoved(@NonNull MHIGroupManager groupManager,
                                 @NonNull MHWatch4GroupManager.REALNAME_GROUPS_SET.Removed removed) {
                    scheduleReload();
                }

                @Override
                public void onRealnameGroupsCleared(@NonNull MHIGroupManager groupManager,
                                 @NonNull MHWatch4GroupManager.REALNAME_GROUPS_SET.Cleared cleared) {
                    scheduleReload();
                }

            };

    private MHWatch4Group.GroupWatcherCombined groupWatcher = new MHWatch4Group.GroupWatcherCombined()
    {
        @Override
        public void onChanged(@NonNull MHIGroup group, MHChangedInfo changeInfo)
        {
            // Only realname group changes matter here, since only those groups have header rows.
            // Their rows are rebound in place instead of reloading the list.
            if(group.isRealnameGroup())
            {
                refreshGroupItem(group);
            }
        }
    };

    /**
     * When a group's applications change, only that group's header row is rebound, through its
     * stored holder and view.
     */
    private MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined realnameApplicationWatcher = new MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined()
    {
        @Override
        public void onChanged(@NonNull RealnameGroupApplication realnameGroupApplication, MHChangedInfo changedInfo){
            for(GroupAdapter.ViewHolder holder: groupViewHolders){
                // Groups are matched by reference, not by id.
                if(holder.group == realnameGroupApplication.getGroup()){
                    realnameGroupAdapter.getView(holder.position, holder.view, listView);
                }
            }
        }
    };

    /**
     * Filled by addRealnameGroupHeaders and cleared there and in reloadContacts. Entries are read
     * by groupWatcher and realnameApplicationWatcher.
     */
    private ArrayList<GroupAdapter.ViewHolder> groupViewHolders = new ArrayList<>();

    /**
     * Rebinds a matching row only when the group has at most 4 members. Any other group keeps its
     * old row until the next full reload.
     */
    private void refreshGroupItem(MHIGroup group)
    {
        for(GroupAdapter.ViewHolder holder: groupViewHolders)
        {
            if(holder.group == group)
            {
            	if(group.getMemberCount() <= 4)
                realnameGroupAdapter.getView(holder.position, holder.view, listView);
            }

        }
    }

    /**
     * Serves as a view factory for the header rows built in addRealnameGroupHeaders.
     */
    static class RealnameGroupAdapter extends GroupAdapter{

        public RealnameGroupAdapter(Context context) {
            super(context, false);
        }

        /**
         * Keeps only realname groups that are not dismissed and that the current user is a member
         * of. This rebuilds the list
         * from scratch on each load.
         */
        @Override
        public void loadGroups() {
            groups = new ArrayList<>();
            for(MHIGroup group: MHCore.getInstance().getGroupService().getSavedGroups()){
                if(!group.isDismissed()&&group.isRealnameGroup()&&group.isSelfMember())
                    groups.add(group);
            }
        }
    
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            View view = super.createItemView(position, convertView, parent);

            GroupAdapter.ViewHolder holder = (GroupAdapter.ViewHolder)view.getTag();
            holder.announcementView.setText(holder.group.getDisplayName());
            if(holder.group.isCreatorWithRealnameApplications(true)){
                holder.badgeView.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

	/**
	 * The letters are rebuilt from scratch: "↑", then "☆" if favorites exist, then each distinct
	 * initial in the order it first appears in contacts. For favorites plus contacts with initials
	 * L and W, the result is [↑, ☆, L, W].
	 */
	void updateLetterIndex(List<MHIContact> contacts, List<MHIContact> friendContacts)
{
        alphabeticBar.letters.clear();
        alphabeticBar.letters.add("↑");
        if (friendContacts != null && friendContacts.size() > 0)
            alphabeticBar.letters.add("☆");
        Character multibyteFlag = null;
        for (MHIContact contact : this.contacts)
    {
            String initialText = contact.getInitialText(multibyteFlag);
            if (!alphabeticBar.letters.contains(initialText))
                alphabeticBar.letters.add(initialText);
        }


        // Two or fewer entries means at most one useful jump, and the bar is hidden. With no
        // favorites and every contact under "A", the result is [↑, A].
        if(alphabeticBar.letters.size()<=2){
            alphabeticBar.setVisibility(View.GONE);
        }else{
            alphabeticBar.setVisibility(View.VISIBLE);
        }
    }

     /**
      * Each tracked header is removed and its field set to null, so a second call skips it.
      * Detaching the adapter before refreshList means the headers are added back to a list with no
      * adapter, and a new adapter is attached afterwards.
      */
     public void reloadContacts(){
         MxLog.info2();

         if(contactHeaderView != null){
             listView.removeHeaderView(contactHeaderView);
             contactHeaderView = null;
         }
         if(devicesHeaderView != null){
             listView.removeHeaderView(devicesHeaderView);
             devicesHeaderView = null;
         }
         if(nullHeaderView != null){
             listView.removeHeaderView(nullHeaderView);
             nullHeaderView = null;
         }
         if(addressHeaderView != null){
             listView.removeHeaderView(addressHeaderView);
             addressHeaderView = null;
         }
         if(sectionTitleView != null){
             listView.removeHeaderView(sectionTitleView);
             sectionTitleView = null;
         }
         for(GroupAdapter.ViewHolder holder:groupViewHolders){
             listView.removeHeaderView(holder.view);
         }
         groupViewHolders.clear();
         listView.setAdapter(null);
         refreshList();

     }
 
    /**
     * Always the same instance, so onDestroy can cancel a pending reload by passing this object.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            reloadContacts();
        }
    };
    void scheduleReload()
    {
        // Every watcher-driven reload goes through here, running reloadContacts on the main thread
        // 300 ms later.
        ThreadUtil.runOnThreadDelayed(300L, Types.ThreadMode.MAIN_THREAD, refreshRunnable);
    }
}
