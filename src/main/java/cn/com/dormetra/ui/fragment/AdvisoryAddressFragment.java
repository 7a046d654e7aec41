/*
 * Shows an advisory address book: a horizontal breadcrumb of the department path, the current
 * department's sub-departments as ListView header rows, and its members as list items.
 * loadDepartment fetches one level under a dn, then on the main thread rebuilds the breadcrumb
 * stack, replaces departments and members, caches the members and calls refreshList, which
 * rebuilds the header rows and a new EnterpriseAddressAdapter. Typing in the filter runs a name
 * search that replaces members and empties departments and the breadcrumb, while Back pops the
 * breadcrumb and reloads. The departments, members and departmentStack fields are shared by all
 * these paths.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.adapter.DepartmentAdapter;
import cn.com.dormetra.ui.adapter.DepartmentNameListAdapter;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapter;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;
import com.telvilix.mhsdk.enterprise.EnterpriseAddBookRequestUtil;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvisoryAddressFragment extends BaseFragment {

    RecyclerView departmentList;
    ListView listView;
    ClearEditText filterEdit;
    EnterpriseAddressAdapter addressAdapter;

    /**
     * Members of the shown department or of the latest search, handed to each new
     * EnterpriseAddressAdapter.
     */
    List<EnterpriseMemberBean> members;
    /**
     * Sub-departments of the shown department, each turned into a clickable ListView header row.
     */
    List<DepartmentDetailResp.Data.DepartmentBean> departments;
    /**
     * Breadcrumb rebuilt from the dn on every load: index 0 holds the last comma-separated dn part
     * and the final entry holds part 0, the department being shown.
     */
    List<DepartmentDetailResp.Data.DepartmentBean> departmentStack;
    View divider;

    private DepartmentAdapter departmentAdapter;
    private DepartmentNameListAdapter departmentNameAdapter;

    public interface IItemClickAddressObserver {
        void onItemClick2(View view, int position, MHIContact contact);
    }

    boolean showRealNameGroups;

    boolean showDevicesItem;

    IItemClickAddressObserver itemClickObserver;

    private String baseDn;
    private String currentDn;
    private String currentId;
    /**
     * Sub-department count from the last load as a string, "0" when none came back; written onto
     * the breadcrumb entry for dn part 0.
     */
    private String departmentCount;

    /**
     * Shared by getInstance, which creates it on the first call and returns that same fragment
     * afterwards.
     */
    private static AdvisoryAddressFragment instance;

    public AdvisoryAddressFragment() {

    }

    public static AdvisoryAddressFragment getInstance() {
        if (instance == null) {
            instance = new AdvisoryAddressFragment();
        }
        return instance;
    }

    private void setCurrentDepartment(String dn, String id) {
        this.currentDn = dn;
        this.currentId = id;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in two cases. With focus in the filter it clears the text, which fires
        // the watcher and searchMembers with an empty key, and moves focus to the list or, if that
        // fails, to the breadcrumb. Otherwise, with more than one breadcrumb entry, it drops the
        // last entry and reloads the one now at the end, built from dn part 1. Anything else
        // returns false for the caller to handle.
        if(keyCode == KeyEvent.KEYCODE_BACK && filterEdit != null) {
            if (filterEdit.hasFocus()) {
                System.out.println("不居中");
                filterEdit.setText("");
                if (!listView.requestFocus()) {
                    departmentList.requestFocus();
                }
                return true;
            } else {
                if (departmentStack != null && departmentStack.size() > 1) {
                    departmentStack.remove(departmentStack.size() - 1);
                    if (departmentStack.get(departmentStack.size() - 1) != null) {
                        loadDepartment(departmentStack.get(departmentStack.size() - 1).getDn(), departmentStack.get(departmentStack.size() - 1).getDisplayDn());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enterprise_address;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // MainActivity receives this fragment's handler, which is how contact-change messages
        // reach it.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setHandler(handler);
        }
    }

    @Override
    public void initViews(View view) {
        // Without arguments both flags stay false, while showDevicesItem defaults to true when
        // arguments exist but lack the key.
        Bundle bundle = getArguments();
        if (bundle != null) {
            showRealNameGroups = bundle.getBoolean("showRealNameGroups", false);
            showDevicesItem = bundle.getBoolean("showDevicesItem", true);
        }

        listView = (ListView) view.findViewById(R.id.list_contact);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        departmentList = (RecyclerView) view.findViewById(R.id.list_department_name);
        divider = view.findViewById(R.id.filter_divider_department_name);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());//创建布局管理
        // The breadcrumb runs sideways, left to right from stack index 0.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向布局
        departmentList.setLayoutManager(linearLayoutManager);

        // The advisory contacts query starts as soon as the views are found.
        loadEnterpriseMembers();
    }

    /**
     * Holders of the header rows currently in listView, kept so the next rebuild removes exactly
     * those rows before adding new ones.
     */
    private ArrayList<DepartmentAdapter.ViewHolder> headerHolders = new ArrayList<>();

    private void refreshList() {
        // A non-empty filter hides the breadcrumb and its divider while search results are shown;
        // header rows and the member adapter are rebuilt from the current fields either way.
        String filterKey = filterEdit == null ? "" : filterEdit.getText().toString();
        if (TextUtils.isEmpty(filterKey)) {
            departmentList.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            departmentList.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        rebuildDepartmentHeaders();

        addressAdapter = createAddressAdapter();
        listView.setAdapter(addressAdapter);
    }

    private void rebuildDepartmentHeaders() {
        departmentAdapter = new DepartmentAdapter(getActivity(), departments);
        // Old header rows are removed first, because addHeaderView appends and each refresh would
        // otherwise repeat the departments.
        if (headerHolders != null && headerHolders.size() > 0) {
            for (DepartmentAdapter.ViewHolder holder : headerHolders) {
                listView.removeHeaderView(holder.rowView);
            }
        }
        headerHolders.clear();
        if (departments != null && departments.size() > 0) {
            // Section-header items of DepartmentAdapter are skipped; each remaining item's view
            // becomes a header row whose own click listener loads that department.
            for (int i = 0; i < departmentAdapter.getCount(); i++) {
                if (!departmentAdapter.isSectionHeader(i)) {
                    final DepartmentDetailResp.Data.DepartmentBean department = (DepartmentDetailResp.Data.DepartmentBean) departmentAdapter.getItem(i);
                    View depaView = departmentAdapter.getView(i, null, listView);
                    listView.addHeaderView(depaView);
                    DepartmentAdapter.ViewHolder holder = (DepartmentAdapter.ViewHolder) depaView.getTag();
                    headerHolders.add(holder);

                    depaView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDepartment(department.getDn(), department.getDisplayDn());
                        }
                    });
                }
            }
        }
    }

    /**
     * 处理外部事件
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 refreshes only when the arguments carry contactChanged=true, and resets
            // the flag so a repeated message does nothing until it is set again. The no-argument
            // Handler constructor binds it to the looper of the thread that creates the fragment.
            switch (msg.what) {
                case 1:
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        boolean flag = bundle.getBoolean("contactChanged");
                        if (flag) {
                            refreshContacts();
                            addressAdapter.notifyDataSetChanged();
                            bundle.putBoolean("contactChanged", false);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(filterEdit.getText())) {
            filterEdit.setIsLeft(true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public EnterpriseAddressAdapter createAddressAdapter() {
        return new EnterpriseAddressAdapter(getActivity(), members);
    }

    void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact contact) {

        // Only contact.getId() is passed, under the contact_id extra; the other parameters are not
        // used.
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("contact_id", contact.getId());
        getActivity().startActivity(intent);
    }

    void loadEnterpriseMembers() {
        // The query runs on ThreadUtil's service thread over the whole subtree under
        // o=legalservices with type ALL; its success callback logs the response.
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                Set<String> types = new HashSet<>();
                types.add("ALL");
                EnterpriseAddBookRequestUtil.queryAdvisoryContacts("o=legalservices", "SUBTREE", types, new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(@Nullable JsonObject jsonObject) {
                        super.onSuccess(jsonObject);
                        MxLog.info2("律师通讯录信息"+jsonObject);
                    }

                    @Override
                    public void onFailure(int i, @Nullable JsonObject jsonObject) {
                        super.onFailure(i, jsonObject);
                    }
                });
            }
        });

    }

    public void loadDepartment(@NonNull final String dn, final String displayDn) {
        // Parsing and every view change are posted with runOnMainThread; a null or empty response
        // returns early and leaves the current lists as they were.
        EnterpriseAddBookManager.fetchByKeys("ONELEVEL", dn, "ALL", new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable final JsonObject jsonObject) {
                super.onSuccess(jsonObject);



                if (jsonObject == null || (jsonObject != null && jsonObject.size() <= 0)) {
                    return;
                }
                MxLog.info2("query success:" + jsonObject.toString());

                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        buildDepartmentBreadcrumb(dn, displayDn);
                        DepartmentDetailResp departmentDetailResp = EnterpriseAddBookManager.parseDepartmentDetail(jsonObject);
                        // If parsing yields nothing, departments and members keep their previous
                        // values and are shown again.
                        if (departmentDetailResp != null && departmentDetailResp.getData() != null) {
                            departments = departmentDetailResp.getData().getOrganizationalUnits();
                            members = departmentDetailResp.getData().getAllMembers();
                        }
                        if(departments != null) {
                            departmentCount = String.valueOf(departments.size());
                        }else{
                            departmentCount = "0";
                        }
                        // The loaded members are cached before the list is rebuilt.
                        EnterpriseAddBookManager.cacheMemberContacts(members);
                        refreshList();
                    }
                });
            }

            @Override
            public void onFailure(int ret, @Nullable JsonObject jsonObject) {
                super.onFailure(ret, jsonObject);
                MxLog.info2("query fail:");
            }
        });


    }


    /**
     * Walks the dn's comma-separated parts from last to first, one entry per part: its ou is the
     * text after the first = (a part without = stays whole, since indexOf gives -1), and its dn is
     * dn from the offset EnterpriseAddressFragment.dnPartStart returns for that part. Example:
     * ou=b,ou=a,o=x yields entries with ou x, a, b in that order.
     */
    private void buildDepartmentBreadcrumb(@NonNull String dn, String displayDn) {
        departmentStack = new ArrayList<>();
        String[] dnSingleItem = dn.split(",");
        String[] displaySingleItem = null;
        if (!TextUtils.isEmpty(displayDn)) {
            displaySingleItem = displayDn.split(",");
        }
        if (dnSingleItem != null && dnSingleItem.length >= 1) {
            for (int i = dnSingleItem.length - 1; i >= 0; i--) {
                DepartmentDetailResp.Data.DepartmentBean departmentBean = new DepartmentDetailResp.Data.DepartmentBean();
                // Part 0 is the department being loaded, so it also gets departmentCount and
                // becomes currentDn and currentId.
                if (i == 0) {
                    departmentBean.setDn(dn.substring(EnterpriseAddressFragment.dnPartStart(dnSingleItem, i), dn.length()));
                    departmentBean.setOu(dnSingleItem[i].substring(dnSingleItem[i].indexOf("=") + 1, dnSingleItem[i].length()));
                    departmentBean.setSize(departmentCount);
                    setCurrentDepartment(dn.substring(EnterpriseAddressFragment.dnPartStart(dnSingleItem, i), dn.length()), dnSingleItem[i].substring(dnSingleItem[i].indexOf("=") + 1, dnSingleItem[i].length()));
                } else {
                    departmentBean.setDn(dn.substring(EnterpriseAddressFragment.dnPartStart(dnSingleItem, i), dn.length()));
                    departmentBean.setOu(dnSingleItem[i].substring(dnSingleItem[i].indexOf("=") + 1, dnSingleItem[i].length()));
                }

                // Display names are split the same way and matched by index; if displayDn has
                // fewer parts, the index error is caught and the entry gets an empty display name.
                if (displaySingleItem != null) {
                    String displayDnItem = "";
                    try {
                        displayDnItem = displaySingleItem[i].substring(displaySingleItem[i].indexOf("=") + 1, displaySingleItem[i].length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    departmentBean.setDisplayDn(displayDnItem);
                }

                departmentStack.add(departmentBean);
            }
        }
        // A new adapter is set on every load, replacing the previous breadcrumb.
        departmentNameAdapter = new DepartmentNameListAdapter(departmentStack);
        departmentNameAdapter.setOnItemClickListener(departmentClickListener);
        departmentList.setAdapter(departmentNameAdapter);

    }

    DepartmentNameListAdapter.OnItemClickListener departmentClickListener = new DepartmentNameListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Clicking an entry loads the department stored in it, and the stack is then rebuilt
            // from that dn.
            if (departmentStack != null && departmentStack.size() > 0) {
                MxLog.info2("点击部门名称" + departmentStack.get(position).getDn());
                loadDepartment(departmentStack.get(position).getDn(), departmentStack.get(position).getDisplayDn());
            }
        }
    };

    @Override
    public void setupListeners(Activity activity, View view) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With an empty filter the keyboard is hidden and focus moves to the list, so the
                // next Back press goes to breadcrumb navigation instead of clearing the filter.
                if (TextUtils.isEmpty(filterEdit.getText())) {
                    hideKeyboard();
                    listView.requestFocus();
                }
                // Positions below getHeaderViewsCount are department header rows, which have their
                // own click listeners.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }

                Object obj = listView.getItemAtPosition(position);
                if (obj instanceof EnterpriseMemberBean) {
                    // The member is matched to a local contact by uid; only a contact with a
                    // positive id opens the detail screen and notifies itemClickObserver, and the
                    // rest get a not-registered toast.
                    MHIContact contact = ContactUtil.contactByIdString(((EnterpriseMemberBean) obj).getUid());
                    if(contact != null && contact.getId() > 0) {
                        openContactDetail(parent, view, position, id, contact);
                        if (itemClickObserver != null) {
                            itemClickObserver.onItemClick2(view, position, contact);
                        }
                    }else{
                        WidgetUtil.showToast("该成员未注册");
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
                // Every text change, including clearing the field, calls searchMembers, so each
                // keystroke issues a request.
                searchMembers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void searchMembers(String keyWord) {
        // An empty key reruns loadEnterpriseMembers; otherwise a NAME search runs over the SUBTREE
        // of baseDn.
        if (TextUtils.isEmpty(keyWord)) {
            loadEnterpriseMembers();
        } else {
            EnterpriseAddBookManager.submitRequest(keyWord, baseDn, "SUBTREE", "NAME", new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // A null or JSON-null response shows a not-found toast on the main thread and
                    // leaves the lists unchanged.
                    if (jsonObject == null || jsonObject.isJsonNull()) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {

                                WidgetUtil.showToast("该成员不存在");
                            }
                        });
                        return;
                    }
                    final JsonArray data = GsonUtil.getJsonArray(jsonObject, "data");
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Search results replace members, and departments and the breadcrumb
                            // are emptied so only matches are listed; with an empty stack Back no
                            // longer walks up departments.
                            members = EnterpriseAddBookManager.parseMemberList(data);
                            if (departments != null) {
                                departments.clear();
                            }
                            if (departmentStack != null) {
                                departmentStack.clear();
                            }
                            refreshContacts();
                        }
                    });



                }

                @Override
                public void onFailure(int ret, @Nullable JsonObject data) {
                    super.onFailure(ret, data);

                }
            });
        }
    }

    private void hideKeyboard() {
        WidgetUtil.hideSoftInputFromView(getActivity(), filterEdit);
    }

    public void refreshContacts() {
        MxLog.info2();
        // Used after contact changes and search results: the list is emptied, then refreshList
        // rebuilds header rows and a new adapter from the current fields.
        listView.setAdapter(null);
        refreshList();
    }

}
