/*
 * Shows an enterprise address book that the user browses one department level at a time. At view
 * setup a preference picks either the organization query or the address-book fetch; both resolve a
 * root dn into orgId and hand it to loadDepartmentMembers. That method fetches one level of
 * sub-departments and members, rebuilds the breadcrumb in departmentPath, and calls refreshList,
 * which puts department rows as ListView headers above the member adapter. Typing in the filter
 * runs a subtree name search, and the back key pops the breadcrumb. Network callbacks switch to
 * the main thread through ThreadUtil before they touch views or the shared lists.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.adapter.DepartmentAdapter;
import cn.com.dormetra.ui.adapter.DepartmentNameListAdapter;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapter;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;
import com.telvilix.mhsdk.enterprise.DepartmentOrgResp;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.enterprise.EnterpriseResp;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnterpriseAddressFragment extends BaseFragment {
	List<EnterpriseMemberBean> members;
	List<DepartmentDetailResp.Data.DepartmentBean> departments;
	/**
	 * Breadcrumb from the root down to the department on screen, so the last entry is the current
	 * one; buildDepartmentPath replaces it on each successful load.
	 */
	List<DepartmentDetailResp.Data.DepartmentBean> departmentPath;
	EnterpriseResp enterpriseResp;
	ListView contactList;
	RecyclerView departmentList;
	IItemClickAddressObserver observer;
	EnterpriseAddressAdapter contactAdapter;
	ClearEditText filterEdit;
	boolean showDevicesItem;
	boolean showRealNameGroups;
	/**
	 * Root dn taken from the first query; buildDepartmentPath keeps only path entries whose dn is
	 * at least this long, which cuts off anything above the root.
	 */
	String orgId;
	/**
	 * 顶部提示框
	 */
	TextView tipsView;
	/**
	 * 顶部checkbox框
	 */
	CheckBox selectDepartmentBox;
	/**
	 * Member count text such as "(12)", stored as the size of every breadcrumb entry built by the
	 * same load.
	 */
	private String memberCountText;
	private String currentAddress;
	private String currentName;
	/**
	 * The ou of the breadcrumb entry whose dn is exactly as long as orgId; closeView returns it.
	 */
	private String currentDepartmentId;
	private DepartmentNameListAdapter departmentNameAdapter;
	public boolean selectable;
	View filterDivider;
	Set<String> selectedAddresses = new HashSet<>();

	/**
	 * Message 1 reloads the list only when the arguments carry contactChanged=true, then clears
	 * the flag so one change causes one reload; onAttach registers this handler with MainActivity.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Bundle data = EnterpriseAddressFragment.this.getArguments();
					if (data != null && data.getBoolean("contactChanged")) {
						reloadContacts();
						contactAdapter.notifyDataSetChanged();

						data.putBoolean("contactChanged", false);
					}
					break;

			}
		}
	};
	private DepartmentAdapter departmentAdapter;
	/**
	 * Holders of the header rows currently added to contactList, kept so the next refreshHeaders
	 * can remove exactly those views.
	 */
	private ArrayList<DepartmentAdapter.ViewHolder> headerHolders = new ArrayList<>();

	public interface IItemClickAddressObserver {

		void onContactItemClick(View view, int i, MHIContact contact);
	}

	public String closeView() {
		return currentDepartmentId;
	}

	/**
	 * The first call creates the shared fragment and every later call returns that same object.
	 */
	public static EnterpriseAddressFragment getInstance() {
		if (instance == null) {
			instance = new EnterpriseAddressFragment();
		}
		return instance;
	}

	private static EnterpriseAddressFragment instance;

	/**
	 * 获取当前部门地址
	 */
	public String getCurrentAddress() {
		return currentAddress;
	}

	/**
	 * Name of the current department (the one getCurrentAddress names).
	 */
	public String getName() {
		return currentName;
	}


	/**
	 * 绑定选择框的选择状态
	 *
	 * @param idt  部门dn
	 * @param name
	 */
	private void bindSelection(String idt, String name) {
		// The dn and name are stored before any checkbox logic runs, so getCurrentAddress and
		// getName reflect the latest load even when the activity does no selection.
		currentAddress = idt;
		currentName = name;

		if (getActivity() instanceof EnterpriseAddressFragmentForSelect.ISelectInterface) {
			EnterpriseAddressFragmentForSelect.ISelectInterface selectInterface = (EnterpriseAddressFragmentForSelect
					.ISelectInterface) getActivity();
			// When the activity's selected set is null or empty, the checkbox keeps whatever state
			// it already had.
			if (selectInterface != null && !StringUtil.isEmpty(idt) && selectInterface.getSelectAddress() != null &&
					selectInterface.getSelectAddress().size() > 0) {
				if (selectInterface.getSelectAddress().contains(idt)) {
					selectDepartmentBox.setChecked(true);
				} else {
					selectDepartmentBox.setChecked(false);
				}
			}
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent ev) {
		// Returns true only when the back key was used, either to leave the filter or to go up one
		// department.
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (filterEdit != null) {
				if (filterEdit.hasFocus()) {
					System.out.println("不居中");
					// Clearing the text fires the TextWatcher, so searchContacts("") reloads the
					// root list.
					filterEdit.setText("");
					if (!contactList.requestFocus()) {
						departmentList.requestFocus();
					}
					isConsumed = true;

				} else if (!(TextUtils.isEmpty(currentName) && TextUtils.isEmpty(currentAddress) && TextUtils.isEmpty(orgId)) &&
						!(TextUtils.equals(currentAddress, currentName) || TextUtils.equals(currentAddress, orgId) || departmentPath == null || departmentPath.size() <= 1)) {
					// Pops the current department and loads its parent, e.g. a path [root, sales]
					// loads root. The reload then rebuilds departmentPath from the parent's dn, so
					// this removal only lasts until that request succeeds.
					departmentPath.remove(departmentPath.size() - 1);
					if (departmentPath.get(departmentPath.size() - 1) != null) {
						loadDepartmentMembers(departmentPath.get(departmentPath.size() - 1)
								.getDn(), departmentPath.get(departmentPath.size() - 1).getDisplayDn());
						isConsumed = true;
					}
				}
			}
		}
		return isConsumed;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_enterprise_address;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setHandler(messageHandler);
		}
	}


	@Override
	public void initViews(View view) {
		Bundle args = getArguments();
		if (args != null) {
			// Both flags default when the arguments are absent or lack the keys: real-name groups
			// off, devices item on.
			showRealNameGroups = args.getBoolean("showRealNameGroups", false);
			showDevicesItem = args.getBoolean("showDevicesItem", true);
		}

		contactList = (ListView) view.findViewById(R.id.list_contact);
		filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
		departmentList = (RecyclerView) view.findViewById(R.id.list_department_name);
		filterDivider = view.findViewById(R.id.filter_divider_department_name);
		tipsView = (TextView) view.findViewById(R.id.mTipsAddressContent);
		selectDepartmentBox = (CheckBox) view.findViewById(R.id.cbSelectDepartment);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		// The department RecyclerView is the horizontal breadcrumb strip.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		departmentList.setLayoutManager(layoutManager);
		// Boolean.valueOf is true only for the text "true" in any letter case, so any other or
		// missing preference value takes the loadContacts path.
		if (Boolean.valueOf(MHAppPreference.getInstance().gradingAddress.getValue()) == true) {
			loadEnterpriseOrg("");

		} else {
			loadContacts();
		}
	}

	private void refreshList() {
		String filter = filterEdit == null ? "" : filterEdit.getText().toString();
		// While a filter is typed the breadcrumb and its divider are hidden, because search
		// results come from the whole subtree and not from one department.
		if (TextUtils.isEmpty(filter)) {
			departmentList.setVisibility(View.VISIBLE);
			filterDivider.setVisibility(View.VISIBLE);

		} else {
			departmentList.setVisibility(View.GONE);
			filterDivider.setVisibility(View.GONE);

		}
		// The adapter is detached before the header rows change and attached again afterwards,
		// because ListView on older platform versions rejects addHeaderView once an adapter is
		// set.
		contactList.setAdapter(null);
		refreshHeaders();
		contactAdapter = createContactAdapter();
		contactList.setAdapter(contactAdapter);
	}

	protected void refreshHeaders() {
		// A fresh adapter is built over the current departments on every refresh, so the rows
		// always match the latest load.
		departmentAdapter = new DepartmentAdapter(getActivity(), departments);
		if (headerHolders != null && headerHolders.size() > 0) {
			for (DepartmentAdapter.ViewHolder holder : headerHolders)
				contactList.removeHeaderView(holder.rowView);
		}
		headerHolders.clear();
		// The old headers are removed before this check, so an empty department list leaves the
		// list with no header rows.
		if (departments == null || departments.size() <= 0) {
			return;
		}
		for (int i = 0; i < departmentAdapter.getCount(); i++) {
			// Section header positions of the adapter are skipped, so only real department rows
			// become list headers.
			if (departmentAdapter.isSectionHeader(i)) {
				continue;
			}

			final DepartmentDetailResp.Data.DepartmentBean department = (DepartmentDetailResp.Data.DepartmentBean)
					departmentAdapter.getItem(i);
			View view = departmentAdapter.getView(i, null, contactList);
			contactList.addHeaderView(view);
			DepartmentAdapter.ViewHolder holder = (DepartmentAdapter.ViewHolder) view.getTag();
			headerHolders.add(holder);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the whole current department is ticked, drilling into a sub-department
					// is refused with a toast.
					if (selectDepartmentBox.isChecked()) {
						WidgetUtil.showToast("已经全选部门，无法选择下级部门");
					} else {
						loadDepartmentMembers(department.getDn(), department.getDisplayDn());

					}
				}
			});
			// Called once for each header row with that department's dn; it does nothing here.
			bindHeader(holder, department.getDn());
		}
	}

	public void bindHeader(DepartmentAdapter.ViewHolder tag, String idt) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume and only acts when the filter still holds text.
		if (!TextUtils.isEmpty(filterEdit.getText())) {
			filterEdit.setIsLeft(true);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}


	public EnterpriseAddressAdapter createContactAdapter() {
		EnterpriseAddressAdapter adapter = new EnterpriseAddressAdapter(getActivity(), members);
		return adapter;
	}

	/**
	 * 进入联系人详情
	 */
	void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact contact) {
		Intent it = new Intent(getActivity(), ContactDetailActivity.class);
		// The detail screen receives only the contact's numeric id under "contact_id".
		it.putExtra("contact_id", contact.getId());
		getActivity().startActivity(it);
	}


	/**
	 * 加载企业通讯录信息
	 *
	 * @param enterKey
	 */
	public void loadEnterpriseOrg(@NonNull String enterKey) {
		// The progress stays up until a callback below dismisses it, or until
		// loadDepartmentMembers, which shows and dismisses its own progress.
		getProgressHandler2().showProgress("正在加载数据");
		EnterpriseAddBookManager.sendRequest(enterKey, new MHOperationCallback.JsonCallback() {
			@Override
			public void onSuccess(@Nullable final JsonObject object) {
				super.onSuccess(object);
				// An empty or null response hides the checkbox and the progress shown above.
				if (object == null || (object != null && object.size() <= 0)) {
					ThreadUtil.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							selectDepartmentBox.setVisibility(View.GONE);
							getProgressHandler2().dismissProgress();
						}
					});
					return;
				}
				MxLog.info2("query EnterpriseOrg:" + object.toString());
				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						DepartmentOrgResp resp = EnterpriseAddBookManager.parseDepartmentOrg(object);
						if (resp == null) {
							selectDepartmentBox.setVisibility(View.GONE);
						} else {
							MxLog.info2("LSD通讯录", resp.toString());

							if (resp.getData() != null) {
								// The organization dn becomes the root for the breadcrumb cut in
								// buildDepartmentPath and the scope of later searches.
								orgId = resp.getData().getDn();
								loadDepartmentMembers(orgId, resp.getData().getDisplayDn());
								tipsView.setVisibility(View.GONE);
								filterEdit.setVisibility(View.VISIBLE);
								selectDepartmentBox.setVisibility(View.VISIBLE);
								getProgressHandler2().dismissProgress();
								return;
							} else {
								ThreadUtil.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										tipsView.setText("您尚未加入任何通讯录");
										tipsView.setVisibility(View.VISIBLE);
										selectDepartmentBox.setVisibility(View.GONE);
										MxLog.info2("解析数据为空");
										getProgressHandler2().dismissProgress();
									}
								});
							}
						}
					}
				});
			}

			@Override
			public void onFailure(final int code, @Nullable JsonObject object) {
				super.onFailure(code, object);
				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// A 404 means the user belongs to no address book; every other failure
						// code is shown as a network error.
						if (code == 404) {
							tipsView.setText("您尚未加入任何通讯录");
						} else {
							tipsView.setText("网络异常，查询信息失败");
						}
						tipsView.setVisibility(View.VISIBLE);
						selectDepartmentBox.setVisibility(View.GONE);
						getProgressHandler2().dismissProgress();
					}
				});
				MxLog.info2("不存在通讯录：" + object);
			}

		});
	}


	/**
	 * 加载通讯录
	 */
	void loadContacts() {
		getProgressHandler2().showProgress("正在加载数据");

		// The fetch is started from the service thread, and each result hops back to the main
		// thread before it touches views.
		ThreadUtil.runOnServiceThread(new Runnable() {
			@Override
			public void run() {
				EnterpriseAddBookManager.fetchAddressBook(new MHOperationCallback.JsonCallback() {
					@Override
					public void onSuccess(@Nullable JsonObject object) {
						super.onSuccess(object);
						MxLog.info2("存在通讯录：" + object);
						enterpriseResp = EnterpriseAddBookManager.parseEnterprise(object);

						if (enterpriseResp == null || enterpriseResp.getData() == null || enterpriseResp.getData().size() <= 0) {

							ThreadUtil.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									tipsView.setText("您尚未加入任何通讯录");
									tipsView.setVisibility(View.VISIBLE);
									selectDepartmentBox.setVisibility(View.GONE);
									MxLog.info2("解析数据为空");
									getProgressHandler2().dismissProgress();
								}
							});

						} else {
							MxLog.info2("queryContacts" + enterpriseResp.toString());

							ThreadUtil.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									// The first entry of the returned data is used as the root
									// organization; any further entries are ignored.
									orgId = enterpriseResp.getData().get(0).getDn();
									loadDepartmentMembers(orgId, enterpriseResp.getData().get(0).getDisplayDn());
									tipsView.setVisibility(View.GONE);
									filterEdit.setVisibility(View.VISIBLE);
									selectDepartmentBox.setVisibility(View.VISIBLE);
									getProgressHandler2().dismissProgress();
								}
							});

						}
					}


					@Override
					public void onFailure(final int code, @Nullable JsonObject object) {
						super.onFailure(code, object);
						ThreadUtil.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if (code == 404) {
									tipsView.setText("您尚未加入任何通讯录");
								} else {
									tipsView.setText("网络异常，查询信息失败");
								}
								tipsView.setVisibility(View.VISIBLE);
								selectDepartmentBox.setVisibility(View.GONE);
								getProgressHandler2().dismissProgress();
							}
						});
						MxLog.info2("不存在通讯录：" + object);
					}
				});
			}
		});
	}


	/**
	 * 通讯录成员请求
	 *
	 * @param orgId   组织dn
	 * @param toOrgId 组织名称
	 */
	public void loadDepartmentMembers(@NonNull final String orgId, final String toOrgId) {
		// The orgId parameter hides the field here, so buildDepartmentPath below receives the
		// requested dn while its own filter still reads the root field.
		getProgressHandler2().showProgress("正在加载数据");

		// ONELEVEL asks only for the department's direct children and members, which is why every
		// drill-down needs a new request.
		EnterpriseAddBookManager.fetchByKeys("ONELEVEL", orgId, "ALL", new MHOperationCallback.JsonCallback() {
			@Override
			public void onSuccess(@Nullable final JsonObject object) {
				super.onSuccess(object);
				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						getProgressHandler2().dismissProgress();

						// This reduces to: object is non-null and has at least one entry.
						if (object != null && (object == null || object.size() > 0)) {
							MxLog.info2("query success:" + object.toString());

							DepartmentDetailResp resp = EnterpriseAddBookManager.parseDepartmentDetail(object);
							departments = resp.getData().getOrganizationalUnits();
							members = resp.getData().getAllMembers();
							if (departments != null) {
								memberCountText = "(" + String.valueOf(members.size()) + ")";
							} else {
								memberCountText = "(" + 0 + ")";
							}
							buildDepartmentPath(orgId, toOrgId, memberCountText);
							// Members are cached through EnterpriseAddBookManager before the list
							// is rebuilt.
							EnterpriseAddBookManager.cacheMemberContacts(members);
							refreshList();
						}
					}
				});
			}


			@Override
			public void onFailure(int code, @Nullable JsonObject object) {
				super.onFailure(code, object);
				MxLog.info2("query fail:");
				getProgressHandler2().dismissProgress();

			}

		});

	}


	/**
	 * 建设部门路径和顶部展示
	 *
	 * @param orgPath  组织dn
	 * @param orgName  组织名称
	 * @param subCount
	 */
	private void buildDepartmentPath(@NonNull String orgPath, String orgName, String subCount) {
		// The path is rebuilt from scratch; setting the breadcrumb adapter at the end discards the
		// previous strip.
		departmentPath = new ArrayList<>();
		// Splitting on commas yields the dn parts from the current department up to the root, e.g.
		// "ou=b,ou=a,o=x" gives ["ou=b","ou=a","o=x"].
		String[] orgArray = orgPath.split(",");
		String[] orgNameArray = null;
		if (!TextUtils.isEmpty(orgName)) {
			orgNameArray = orgName.split(",");
		}
		if (orgArray != null && orgArray.length >= 1) {
			// Walking from the last part to the first adds entries root first: "o=x", then
			// "ou=a,o=x", then the full dn.
			for (int i = orgArray.length - 1; i >= 0; i--) {

				DepartmentDetailResp.Data.DepartmentBean data = new DepartmentDetailResp.Data.DepartmentBean();
				// Index 0 is the full dn, the department being shown, so only that entry updates
				// currentAddress, currentName and the checkbox.
				if (i == 0) {
					// The suffix starts at the part's own position in orgPath, counted from the
					// lengths of the parts before it.
					data.setDn(orgPath.substring(dnPartStart(orgArray, i), orgPath.length()));
					// The ou is the text after the first '=', e.g. "ou=a" gives "a"; a part
					// without '=' keeps its whole text because indexOf returns -1.
					data.setOu(orgArray[i].substring(orgArray[i].indexOf("=") + 1, orgArray[i].length()));
					//绑定选定
					bindSelection(orgPath.substring(dnPartStart(orgArray, i), orgPath.length()), orgArray[i].substring(orgArray[i].indexOf("=") + 1, orgArray[i].length()));
				} else {

					data.setDn(orgPath.substring(dnPartStart(orgArray, i), orgPath.length()));
					data.setOu(orgArray[i].substring(orgArray[i].indexOf("=") + 1, orgArray[i].length()));
				}
				data.setSize(subCount);

				if (orgNameArray != null) {
					String name = "";
					try {
						// Display names are matched to dn parts by index; when orgName has fewer
						// parts, the exception is caught and the name stays "".
						name = orgNameArray[i].substring(orgNameArray[i].indexOf("=") + 1, orgNameArray[i].length());
					} catch (Exception e) {
						e.printStackTrace();
					}
					data.setDisplayDn(name);
				}
				//根据部门ID筛选最后部门
				if (!TextUtils.isEmpty(orgId) && orgId.length() <= data.getDn().length()) {
					departmentPath.add(data);
					if (orgId.length() == data.getDn().length()) {
						currentDepartmentId = data.getOu();

					}
				}
			}
		}
		departmentNameAdapter = new DepartmentNameListAdapter(departmentPath);
		departmentNameAdapter.setOnItemClickListener(departmentClickListener);
		departmentList.setAdapter(departmentNameAdapter);
	}


	/**
	 * Returns where parts[index] begins in the joined string by adding each earlier part's length
	 * plus one for its comma. For ["ou=b","ou=a","o=x"], index 2 gives 5+5=10, and substring(10)
	 * is "o=x".
	 */
	static int dnPartStart(String[] parts, int index) {
		int start = 0;
		for (int k = 0; k < index; k++) {
			start += parts[k].length() + 1;
		}
		return start;
	}


	DepartmentNameListAdapter.OnItemClickListener departmentClickListener = new
			DepartmentNameListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// While the current department is ticked, a breadcrumb entry is refused if its
					// dn contains any selected address, i.e. it lies inside a department already
					// chosen.
					if (selectDepartmentBox.isChecked() && getActivity() instanceof EnterpriseAddressFragmentForSelect
							.ISelectInterface) {
						EnterpriseAddressFragmentForSelect.ISelectInterface selectInterface = (EnterpriseAddressFragmentForSelect
								.ISelectInterface) getActivity();
						String key = departmentPath.get(position).getDn();
						if (selectInterface != null && !StringUtil.isEmpty(key) && selectInterface.getSelectAddress
								() != null && selectInterface.getSelectAddress().size() > 0) {
							for (String address : selectInterface.getSelectAddress()) {
								if (key.contains(address)) {
									WidgetUtil.showToast("已经全选部门，无法选择下级部门");
									return;
								}
							}
						}
					}
					// Any accepted click reloads that entry's department, and the reload rebuilds
					// the breadcrumb, dropping deeper entries.
					if (departmentPath != null && departmentPath.size() > 0) {
						MxLog.info2("点击部门名称" + departmentPath.get(position).getDn());
						loadDepartmentMembers(departmentPath.get(position).getDn(), departmentPath.get(position)
								.getDisplayDn());
					}
				}
			};


	@Override
	public void setupListeners(Activity activity, View view) {
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				// The keyboard is hidden and focus moved to the list only when no filter is typed,
				// so an active search keeps its input focus.
				if (TextUtils.isEmpty(filterEdit.getText())) {
					hideKeyboard();
					contactList.requestFocus();
				}

				// Header positions are department rows with their own click listeners, so they are
				// ignored here; getItemAtPosition already counts the headers in its position.
				if (position < contactList.getHeaderViewsCount()) {
					return;
				}
				//点击通讯录用户处理业务
				Object obj = contactList.getItemAtPosition(position);
				if (obj instanceof EnterpriseMemberBean) {
					MHIContact contact = ContactUtil.contactByIdString(((EnterpriseMemberBean) obj).getUid());
					// Only a member that resolves to a contact with a positive id opens the detail
					// screen; the observer is told after the screen is started.
					if (contact != null && contact.getId() > 0) {
						openContactDetail(parent, view, position, id, contact);
						if (null != observer) {
							observer.onContactItemClick(view, position, contact);
						}
					} else {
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

				// Every text change, including clearing, starts a search, so a fast typist sends
				// one request per keystroke.
				searchContacts(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}


	/**
	 * 检索成员
	 *
	 * @param query
	 */
	private void searchContacts(String query) {
		// An empty query returns to the root view, using the same preference choice as initViews.
		if (TextUtils.isEmpty(query)) {

			if (Boolean.valueOf(MHAppPreference.getInstance().gradingAddress.getValue()) == true) {
				loadEnterpriseOrg("");
			} else {
				loadContacts();
			}
			return;
		}


		// SUBTREE with NAME searches member names in every department under the root orgId, not
		// only the one shown.
		EnterpriseAddBookManager.submitRequest(query, orgId, "SUBTREE", "NAME", new MHOperationCallback
				.JsonCallback() {
			@Override
			public void onSuccess(@Nullable JsonObject object) {
				super.onSuccess(object);
				if (object == null || object.isJsonNull()) {
					ThreadUtil.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							WidgetUtil.showToast("该成员不存在");
						}
					});
					return;
				}
				final JsonArray dataArray = GsonUtil.getJsonArray(object, "data");

				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						members = EnterpriseAddBookManager.parseMemberList(dataArray);
						if (departments != null) {
							// Departments and the breadcrumb are emptied so only the matching
							// members show, with no header rows.
							departments.clear();
						}
						if (departmentPath != null) {
							departmentPath.clear();
						}
						reloadContacts();
					}
				});

			}


			@Override
			public void onFailure(int code, @Nullable JsonObject object) {
				// A failed search changes nothing, so the previous list stays on screen.
				super.onFailure(code, object);
			}

		});
	}

	/**
	 * 收起键盘
	 */
	private void hideKeyboard() {
		WidgetUtil.hideSoftInputFromView(getActivity(), filterEdit);
	}


	/**
	 * 设置监听器
	 *
	 * @param observer
	 */
	public void setItemClickObserver(IItemClickAddressObserver observer) {
		this.observer = observer;
	}


	public void reloadContacts() {
		MxLog.info2();
		// refreshList detaches the adapter as well, so this call adds nothing beyond what
		// refreshList does.
		contactList.setAdapter(null);
		refreshList();
	}

}
