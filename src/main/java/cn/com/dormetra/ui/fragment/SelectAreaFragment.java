/*
 * Runs a three-step province, city and district picker over an area directory from
 * SelectAreaServerManager, then saves the chosen district and its matching app in MHAppPreference
 * and finishes the host activity. Each level comes from a one-level query on the parent's DN, run
 * on a new thread, parsed into AreaOU objects and shown in one shared ListView whose adapter is
 * swapped per level. The level field, the three lists and their adapters are shared state:
 * onItemClick moves level from 0 to 1 to 2, while onClick only switches the shown level. A saved
 * DN makes loadProvinces chain restoreProvinceSelection, restoreCitySelection and loadDistricts
 * instead.
 */
package cn.com.dormetra.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.entity.AreaOU;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;
import cn.com.dormetra.ui.adapter.CityAdapter;
import cn.com.dormetra.ui.adapter.DistrictAdapter;
import cn.com.dormetra.ui.adapter.ProvinceAdapter;
import cn.com.dormetra.ui.entity.City;
import cn.com.dormetra.ui.entity.District;
import cn.com.dormetra.ui.entity.Province;
import cn.com.dormetra.util.DataCleanManager;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView provinceText;
    private TextView cityText;
    private TextView districtText;
    private ListView areaListView;

    /**
     * onItemClick reads this to choose which list the tapped row belongs to, then raises it.
     * onClick and the restore chain also set it, so it must always match the adapter currently on
     * areaListView.
     */
    private int level = 0;// 0：省级别，1，市级别，2：区县级别

    /**
     * Each adapter wraps one of these lists directly, so callbacks fill and clear the lists and
     * then notify or reset the adapter rather than build new lists.
     */
    private List<Province> provinces = new ArrayList<>();
    private List<City> cities = new ArrayList<>();
    private List<District> districts = new ArrayList<>();
    private View rootView;
    /**
     * Static, so it is shared by every instance and set through newInstance and onAttach. Adapters,
     * dialogs and setResult/finish all use this activity.
     */
    private static Activity activity;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private DistrictAdapter districtAdapter;

    /**
     * A view under the three tabs that animateIndicator slides and resizes to sit under the active
     * tab.
     */
    private View selectedIndicator;

    public SelectAreaFragment() {
    }

    /**
     * Use this factory instead of the constructor. It and onAttach set the static activity, and
     * createAdapters and the dialogs need it.
     */
    public static SelectAreaFragment newInstance(Activity activity) {
        SelectAreaFragment fragment = new SelectAreaFragment();
        SelectAreaFragment.activity = activity;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SelectAreaFragment.activity = activity;
    }


    @Override
    public void initViews(View rootView) {
        // Kept in a field so that postIndicatorMove can post its animation through the root view.
        this.rootView = rootView;
        selectedIndicator = this.rootView.findViewById(R.id.iv_selected_area_indicator);
        provinceText = (TextView) this.rootView.findViewById(R.id.province_selected);
        cityText = (TextView) this.rootView.findViewById(R.id.city_selected);
        districtText = (TextView) this.rootView.findViewById(R.id.district_selected);

        // The province tab is active at start, so the indicator is moved under it once layout has
        // run.
        postIndicatorMove(provinceText);

        areaListView = (ListView) this.rootView.findViewById(R.id.vertital_listView);
        // Adapters are built before loadProvinces, because both the load and the restore paths
        // assume they exist.
        createAdapters();
        loadProvinces();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_area;
    }

    @Override
    public void setupListeners(Activity activity, View rootView) {
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        districtText.setOnClickListener(this);
        areaListView.setOnItemClickListener(this);
    }

    private void createAdapters() {
        provinceAdapter = new ProvinceAdapter(provinces, activity);
        cityAdapter = new CityAdapter(cities, activity);
        districtAdapter = new DistrictAdapter(districts, activity);
    }

    private void loadProvinces() {
        // The progress shown here is dismissed by the success or failure callback of the first
        // request. On the restore path it stays up until the city or district request returns.
        if (getProgressHandler2() != null) {
            getProgressHandler2().showProgress("加载中...");
        }
        // Because the list is cleared first, the size check below always passes, and the branch
        // depends only on whether a district DN was saved before.
        provinces.clear();
        if (provinces.size()==0&& TextUtils.isEmpty(MHAppPreference.getInstance().sifaForSelectDn.getValue())) {
            LocationUtil.DetailLocation LocationData = LocationUtil.getDetailLocation();
            String currentDn = "";
            if (LocationData != null) {
                // The fixed root DN is used only when LocationUtil returns a location. Otherwise
                // the query runs with an empty base DN.
                currentDn = "ou=86,ou=industry2";
            }
            // The variable must be effectively final so that the anonymous Runnable can capture
            // it.
            final String finalCurrentDn = currentDn;

            ThreadUtil.runOnNewThread(new Runnable() {
                @Override
                public void run() {
                    // Arguments are the callback, base DN, a scope of ONELEVEL (direct children
                    // only), the object classes to return and no extra condition. The same call
                    // shape is used for every level below.
                    SelectAreaServerManager.getInstance().queryAreaServer(new HttpJsonObjectCallback(false) {
                        @Override
                        protected void onSuccess(@Nullable JsonObject json) {
                            MxLog.info2(new Object[]{"Organization", json.toString()});
                            if (getProgressHandler2() != null) {
                                getProgressHandler2().dismissProgress();
                            }
                            // A null response gives an empty list, and a null element is turned
                            // into a Province with empty strings. The loop index becomes the
                            // entry's position.
                            List<AreaOU> areaOUS = parseAreaOUs(json);
                            for (int i = 0; i < areaOUS.size(); i++) {
                                AreaOU areaOU = areaOUS.get(i);
                                provinces.add(new Province(areaOU == null ? "" : areaOU.getName(), areaOU == null ? "" : areaOU.getDn(), areaOU == null ? "" : areaOU.getCode(), i));
                            }

                            // The list is filled off the main thread, but the adapter is created
                            // and attached on the main thread because it touches the ListView.
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    provinceAdapter = new ProvinceAdapter(provinces, activity);
                                    areaListView.setAdapter(provinceAdapter);
                                }
                            });
                        }

                        @Override
                        protected void onFailure(int code, @Nullable JsonObject json) {
                            if (getProgressHandler2() != null) {
                                getProgressHandler2().dismissProgress();
                            }
                            MxLog.info2(new Object[]{"SelectAreaFragment", "1-----onFailure-------code=" + code + "----json=" + json});
                        }
                    }, finalCurrentDn, "ONELEVEL", new String[]{"ORGANIZATIONALUNIT"}, null);
                }
            });
        } else {
            MxLog.info2(new Object[]{"currentDn:" + MHAppPreference.getInstance().sifaForSelectDn.getValue()});
            // A saved district DN exists, so the picker is rebuilt down to the district step
            // instead of showing provinces from scratch.
            restoreProvinceSelection(MHAppPreference.getInstance().sifaForSelectDn.getValue());
        }

    }

    /**
     * Reads data.ORGANIZATIONALUNIT from the response and maps each element to AreaOU by writing
     * it back to JSON and parsing that with Gson. A null json gives an empty list. An element that
     * is not a JSON object makes getAsJsonObject throw.
     */
    private List<AreaOU> parseAreaOUs(JsonObject json) {
        List<AreaOU> localList = new ArrayList<>();
        if (json != null) {
            JsonArray jsonArray = GsonUtil.getJsonArray(GsonUtil.getJsonObject(json, "data"), "ORGANIZATIONALUNIT");
            MxLog.debug(new Object[]{"parseAreaOUJsonToList", String.valueOf(jsonArray)});
            if (jsonArray != null)
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject attribute = jsonArray.get(i).getAsJsonObject();
                    String json_r=new Gson().toJson(attribute);
                    AreaOU areaOU = new Gson().fromJson(json_r, AreaOU.class);
                    localList.add(areaOU);
                    MxLog.info2(new Object[]{"SelectAreaFragment", "areaOU====" + areaOU});
                }
        }
        return localList;
    }

    /**
     * Same mapping as parseAreaOUs, but for the data.APP array and AppInfo. Only the level-2 query
     * asks for APP objects, and only its first element is used.
     */
    private List<AppInfo> parseApps(JsonObject json) {
        List<AppInfo> localList = new ArrayList<>();
        if (json != null) {
            JsonArray jsonArray = GsonUtil.getJsonArray(GsonUtil.getJsonObject(json, "data"), "APP");
            if (jsonArray != null)
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject attribute = jsonArray.get(i).getAsJsonObject();
                    String json_r=new Gson().toJson(attribute);
                    AppInfo appInfo = new Gson().fromJson(json_r, AppInfo.class);
                    localList.add(appInfo);
                    MxLog.info2(new Object[]{"SelectAreaFragment", "appInfo====" + appInfo});
                }
        }
        return localList;
    }

    @Override
    public void onClick(View v) {
        // Tab clicks change only the shown level and tab colours. They start no request and leave
        // the lists as they are, so a tab can show a level that is still empty.
        switch (v.getId()) {
            case R.id.province_selected:
                level = 0;
                provinceText.setTextColor(Color.RED);
                cityText.setTextColor(Color.BLACK);
                districtText.setTextColor(Color.BLACK);
                // The province adapter exposes getSelectedIndex, while the city and district
                // adapters use getSelectedPosition. A value of -1 means nothing was picked, and
                // then no scroll happens.
                if (provinceAdapter.getSelectedIndex() != -1) {
                    areaListView.setSelection(provinceAdapter.getSelectedIndex());
                }
                // The scroll position is set before the adapter is swapped in.
                areaListView.setAdapter(provinceAdapter);
                postIndicatorMove(provinceText);
                break;
            case R.id.city_selected:
                level = 1;
                provinceText.setTextColor(Color.BLACK);
                cityText.setTextColor(Color.RED);
                districtText.setTextColor(Color.BLACK);
                if (cityAdapter.getSelectedPosition() != -1) {
                    areaListView.setSelection(cityAdapter.getSelectedPosition());
                }
                areaListView.setAdapter(cityAdapter);
                postIndicatorMove(cityText);
                break;
            case R.id.district_selected:
                level = 2;
                provinceText.setTextColor(Color.BLACK);
                cityText.setTextColor(Color.BLACK);
                districtText.setTextColor(Color.RED);
                if (districtAdapter.getSelectedPosition() != -1) {
                    areaListView.setSelection(districtAdapter.getSelectedPosition());
                }
                areaListView.setAdapter(districtAdapter);
                postIndicatorMove(districtText);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Each case handles a tap on a row of the level that is showing. The row index is used
        // directly on the matching list.
        switch (level) {
            case 0:
                // Moving to the city level hides the district tab and shows a placeholder city
                // tab, so an earlier city or district choice is dropped from the header.
                level = 1;
                final Province province = provinces.get(position);
                provinceText.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.VISIBLE);
                districtText.setVisibility(View.GONE);
                provinceText.setTextColor(Color.BLACK);
                cityText.setTextColor(Color.RED);
                provinceText.setText(province == null ? "" : province.getName());
                cityText.setText("请选择");

                // The value is stored before it is read back, so the check only guards against the
                // adapter rejecting it.
                provinceAdapter.setSelectedIndex(position);
                if (provinceAdapter.getSelectedIndex() != -1) {
                    areaListView.setSelection(position);
                }


                // Cities are cleared and the city adapter attached before the request, so the list
                // shows empty until the response arrives.
                cities.clear();

                areaListView.setAdapter(cityAdapter);
                if (getProgressHandler2() != null) {
                    getProgressHandler2().showProgress("加载中...");
                }
                ThreadUtil.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        SelectAreaServerManager.getInstance().queryAreaServer(new HttpJsonObjectCallback(false) {
                            @Override
                            protected void onSuccess(@Nullable JsonObject json) {
                                if (getProgressHandler2() != null) {
                                    getProgressHandler2().dismissProgress();
                                }
                                // Parsing happens on the callback's thread. Adding to cities waits
                                // for the main-thread runnable, so the adapter's list changes only
                                // on the main thread.
                                final List<AreaOU> areaOUS = parseAreaOUs(json);


                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < areaOUS.size(); i++) {
                                            AreaOU areaOU = areaOUS.get(i);
                                            cities.add(new City(areaOU == null ? "" : areaOU.getName(), areaOU == null ? "" : areaOU.getDn(), areaOU == null ? "" : areaOU.getCode(), i));
                                        }
                                        areaListView.setAdapter(cityAdapter);
                                        // A new city list resets both the city and district
                                        // choices to -1, because the old positions point into
                                        // lists that no longer match.
                                        cityAdapter.setSelectedPosition(-1);
                                        districtAdapter.setSelectedPosition(-1);
                                        cityAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            protected void onFailure(int code, @Nullable JsonObject json) {
                                if (getProgressHandler2() != null) {
                                    getProgressHandler2().dismissProgress();
                                }
                                MxLog.info2(new Object[]{"SelectAreaFragment", "2-----onFailure-------code=" + code + "----json=" + json});
                            }
                        }, (province == null ? "" : province.getDn()), "ONELEVEL", new String[]{"ORGANIZATIONALUNIT"}, null);
                    }
                });
                // Moved at once, without waiting for the request, because the city tab is already
                // visible and marked active.
                postIndicatorMove(cityText);

                break;
            case 1:
                // Same steps as the province case one level down: show the district tab, mark the
                // city, clear districts and query the city's DN.
                level = 2;
                final City city = cities.get(position);
                provinceText.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.VISIBLE);
                districtText.setVisibility(View.VISIBLE);
                cityText.setTextColor(Color.BLACK);
                districtText.setTextColor(Color.RED);
                cityText.setText(city == null ? "" : city.getName());
                districtText.setText("请选择");
                cityAdapter.setSelectedPosition(position);
                if (cityAdapter.getSelectedPosition() != -1) {
                    areaListView.setSelection(position);
                }
                districts.clear();

                areaListView.setAdapter(districtAdapter);

                if (getProgressHandler2() != null) {
                    getProgressHandler2().showProgress("加载中...");
                }
                ThreadUtil.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        SelectAreaServerManager.getInstance().queryAreaServer(new HttpJsonObjectCallback(false) {
                            @Override
                            protected void onSuccess(@Nullable JsonObject json) {
                                if (getProgressHandler2() != null) {
                                    getProgressHandler2().dismissProgress();
                                }
                                final List<AreaOU> areaOUS = parseAreaOUs(json);


                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < areaOUS.size(); i++) {
                                            AreaOU areaOU = areaOUS.get(i);
                                            districts.add(new District(areaOU == null ? "" : areaOU.getName(), areaOU == null ? "" : areaOU.getDn(), areaOU == null ? "" : areaOU.getCode(), i));
                                        }
                                        // Only the district choice is reset here. The city choice
                                        // made above stays.
                                        districtAdapter.setSelectedPosition(-1);
                                        areaListView.setAdapter(districtAdapter);
                                        districtAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            protected void onFailure(int code, @Nullable JsonObject json) {
                                if (getProgressHandler2() != null) {
                                    getProgressHandler2().dismissProgress();
                                }
                                MxLog.info2(new Object[]{"SelectAreaFragment", "3-----onFailure-------code=" + code + "----json=" + json});
                            }
                        }, (city == null ? "" : city.getDn()), "ONELEVEL", new String[]{"ORGANIZATIONALUNIT"}, null);
                    }
                });

                postIndicatorMove(districtText);

                break;
            case 2:
                // Choosing a district does not change level, so tapping another district runs this
                // case again and sends a new query.
                final District district = districts.get(position);
                provinceText.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.VISIBLE);
                districtText.setVisibility(View.VISIBLE);
                districtText.setTextColor(Color.RED);
                districtText.setText(district == null ? "" : district.getName());

                districtAdapter.setSelectedPosition(position);
                if (districtAdapter.getSelectedPosition() != -1) {
                    areaListView.setSelection(position);
                }

                // Redraws the rows so the new selected position shows, since the list itself has
                // not changed.
                districtAdapter.notifyDataSetChanged();

                postIndicatorMove(districtText);

                // No progress is shown for this request. Its failure only shows a toast.
                ThreadUtil.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        SelectAreaServerManager.getInstance().queryAreaServer(new HttpJsonObjectCallback(false) {
                            @Override
                            protected void onSuccess(@Nullable JsonObject json) {
                                // The query asks for APP objects under the district's DN, filtered
                                // by a JUSTICE condition, to find the app that serves the
                                // district.
                                final List<AppInfo> appInfos = parseApps(json);
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty result shows the same toast as a failed request
                                        // and changes no saved preference.
                                        if (appInfos.size() > 0) {
                                            final AppInfo appInfo = appInfos.get(0);
                                            if (appInfo != null) {
                                                // Computed before any branch, so both dialog paths
                                                // use the value taken at response time, before
                                                // saveAppRegion can change the stored locale.
                                                final boolean isSameLastSelected=isCurrentApp(appInfo.getAppName());
                                                // Three outcomes follow: logged in with a different
                                                // app asks to switch and wipe data, logged in with
                                                // the same app saves at once, and not logged in
                                                // always asks.
                                                if (OpenIMAdapter.loggedIn) {
                                                    if(!isSameLastSelected){//和上次选择区域不一样
                                                        new AlertDialog.Builder(activity)
                                                                .setTitle("提示")
                                                                .setMessage("是否切换到" + appInfo.getAppName() + "版本，切换app即重启，重启后生效")
                                                                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // The province tab text is copied into the AppInfo
                                                                        // before it is serialised and stored below.
                                                                        appInfo.setProvince(provinceText.getText().toString());
                                                                        // Databases, app cache and external cache are
                                                                        // cleared before the new region and app are saved,
                                                                        // so the stored choices are not removed by the wipe.
                                                                        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearDatabases();
                                                                        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearAppCache();
                                                                        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearExternalCache();
                                                                        saveAppRegion(appInfo.getAppName());
                                                                        // The district's code is passed to saveProvinceName,
                                                                        // which stores it as sifaForSelectCode. Empty values
                                                                        // are skipped here and again inside the helper.
                                                                        if (!TextUtils.isEmpty(district.getCode())) {
                                                                            saveProvinceName(String.valueOf(district.getCode()));
                                                                        }
                                                                        MxLog.info2(new Object[]{"district.getDn()",district.getDn()});
                                                                        if (!TextUtils.isEmpty(district.getDn())) {
                                                                            saveAreaDn(district.getDn());
                                                                        }
                                                                        // Takes the value of the third comma-separated part
                                                                        // of the district DN. For "k1=v1,k2=v2,k3=v3,k4=v4",
                                                                        // dropping two parts leaves "k3=v3,k4=v4", and the
                                                                        // text between "=" and the next "," is "v3". A DN
                                                                        // with fewer than four parts has no comma left, and
                                                                        // substring throws.
                                                                        if(!TextUtils.isEmpty(district.getDn())){
                                                                            String dn=district.getDn();
                                                                            dn=dn.substring(dn.indexOf(",")+1);
                                                                            String cityDn=dn.substring(dn.indexOf(",")+1);
                                                                            String cityCode=cityDn.substring(cityDn.indexOf("=")+1,cityDn.indexOf(","));
                                                                            saveCityCode(cityCode);
                                                                            MxLog.info2(new Object[]{"provinceCode",cityCode});
                                                                        }
                                                                        String appInfoJson = GsonUtil.toJson2(appInfo);
                                                                        MxLog.info2(new Object[]{"appInfoJson", appInfoJson});
                                                                        // setAndCommit is used for the app info, while the
                                                                        // other values use setValue.
                                                                        MHAppPreference.getInstance().appInfo.setAndCommit(appInfoJson);
                                                                        MHAppPreference.getInstance().sifaSelectedDistrict.setValue(districtText.getText().toString());
                                                                        dialog.dismiss();
                                                                        // Only this branch sets RESULT_OK before finishing.
                                                                        // The same-app and not-logged-in paths finish with
                                                                        // no result set.
                                                                        activity.setResult(Activity.RESULT_OK);
                                                                        activity.finish();
                                                                    }
                                                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).setCancelable(false).create().show();
                                                    }else{//和上次选择区域一样
                                                        // Same-app path: saves the same code, DN and third
                                                        // DN part as the switch path, with no dialog, no
                                                        // wipe and no app info write.
                                                        if (!TextUtils.isEmpty(district.getCode())) {
                                                            saveProvinceName(String.valueOf(district.getCode()));
                                                        }
                                                        MxLog.info2(new Object[]{"district.getDn()",district.getDn()});
                                                        if (!TextUtils.isEmpty(district.getDn())) {
                                                            saveAreaDn(district.getDn());
                                                        }
                                                        if(!TextUtils.isEmpty(district.getDn())){
                                                            String dn=district.getDn();
                                                            dn=dn.substring(dn.indexOf(",")+1);
                                                            String cityDn=dn.substring(dn.indexOf(",")+1);
                                                            String cityCode=cityDn.substring(cityDn.indexOf("=")+1,cityDn.indexOf(","));
                                                            MxLog.info2(new Object[]{"provinceCode",cityCode});
                                                            saveCityCode(cityCode);
                                                        }

                                                        MHAppPreference.getInstance().sifaSelectedDistrict.setValue(districtText.getText().toString());
                                                        activity.finish();
                                                    }
                                                }else{//还没有登录过
                                                    // When not logged in, a confirmation is always
                                                    // shown, even if the app is unchanged. Only the wipe
                                                    // and the region save depend on isSameLastSelected.
                                                    new AlertDialog.Builder(activity)
                                                            .setTitle("提示")
                                                            .setMessage("是否切换到" + appInfo.getAppName() + "版本")
                                                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    MxLog.info2(new Object[]{"isSameLastSelected",isSameLastSelected});
                                                                    if (!TextUtils.isEmpty(district.getCode())) {
                                                                        saveProvinceName(String.valueOf(district.getCode()));
                                                                    }

                                                                    MxLog.info2(new Object[]{"district.getDn()",district.getDn()});
                                                                    if (!TextUtils.isEmpty(district.getDn())) {
                                                                        saveAreaDn(district.getDn());
                                                                    }
                                                                    if(!TextUtils.isEmpty(district.getDn())){
                                                                        String dn=district.getDn();
                                                                        dn=dn.substring(dn.indexOf(",")+1);
                                                                        String cityDn=dn.substring(dn.indexOf(",")+1);
                                                                        String cityCode=cityDn.substring(cityDn.indexOf("=")+1,cityDn.indexOf(","));
                                                                        MxLog.info2(new Object[]{"provinceCode",cityCode});
                                                                        saveCityCode(cityCode);
                                                                    }
                                                                    // The wipe and the new region come after the code,
                                                                    // DN and third-part saves. The clear calls run after
                                                                    // those saves in this path.
                                                                    if(!isSameLastSelected){
                                                                        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearDatabases();
                                                                        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearAppCache();
                                                                        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearExternalCache();
                                                                        saveAppRegion(appInfo.getAppName());
                                                                    }

                                                                    String appInfoJson = GsonUtil.toJson2(appInfo);
                                                                    MxLog.info2(new Object[]{"appInfoJson", appInfoJson});
                                                                    MHAppPreference.getInstance().appInfo.setAndCommit(appInfoJson);
                                                                    MxLog.info2(new Object[]{"selectAreaFragment:", appInfo.toString()});

                                                                    MHAppPreference.getInstance().sifaSelectedDistrict.setValue(districtText.getText().toString());
                                                                    dialog.dismiss();
                                                                    // The dialog is built on the static activity, and
                                                                    // this finish closes the whole picker.
                                                                    activity.finish();
                                                                }
                                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).setCancelable(false).create().show();

                                                }

                                            }
                                        } else {
                                            WidgetUtil.showToast("未匹配到服务区域");
                                        }
                                    }
                                });
                            }

                            @Override
                            protected void onFailure(int code, @Nullable JsonObject json) {
                                // A failed request and an empty APP result show the same toast, so
                                // nothing is stored in either case.
                                WidgetUtil.showToast("未匹配到服务区域");

                            }
                        }, (district == null ? "" : district.getDn()), "ONELEVEL", new String[]{"APP"},new RequestQueryAreaServer.Condition("JUSTICE"));
                    }
                });

                break;
        }
    }

    /**
     * First step of the restore chain. It reloads the provinces from the fixed root DN and picks
     * the one whose code equals sifaForSelectProvinceCode, the value saveCityCode stored from the
     * third part of the saved DN.
     */
    private void restoreProvinceSelection(final String currentDn) {
        // A one-element array lets the inner callbacks write the index. It starts at 0, so the
        // first province is used when no code matches.
        final int provinceIndex[] = new int[1];
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                SelectAreaServerManager.getInstance().queryAreaServer(new HttpJsonObjectCallback(false) {
                    @Override
                    protected void onSuccess(@Nullable JsonObject json) {
                        // This success path does not dismiss the progress shown in loadProvinces.
                        // restoreCitySelection or loadDistricts dismisses it later.
                        MxLog.info2(new Object[]{"Organization", json.toString()});
                        List<AreaOU> areaOUS = parseAreaOUs(json);
                        for (int i = 0; i < areaOUS.size(); i++) {
                            AreaOU areaOU = areaOUS.get(i);
                            provinces.add(new Province(areaOU == null ? "" : areaOU.getName(), areaOU == null ? "" : areaOU.getDn(), areaOU == null ? "" : areaOU.getCode(), i));
                            // When several codes match, the last one wins, since the loop keeps
                            // overwriting the index.
                            if (MHAppPreference.getInstance().sifaForSelectProvinceCode.getValue().equals(areaOU.getCode())) {
                                provinceIndex[0] = i;
                            }
                        }

                        // Header and adapter changes run on the main thread. The city step starts
                        // only after the province is chosen, so the chain stays in order.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                level=1;
                                // The index is not checked against the list size, so an empty
                                // province list makes this get throw.
                                final Province province = provinces.get(provinceIndex[0]);
                                provinceText.setVisibility(View.VISIBLE);
                                cityText.setVisibility(View.VISIBLE);
                                districtText.setVisibility(View.GONE);
                                provinceText.setTextColor(Color.BLACK);
                                cityText.setTextColor(Color.RED);
                                provinceText.setText(province == null ? "" : province.getName());
                                cityText.setText("请选择");

                                provinceAdapter.setSelectedIndex(provinceIndex[0]);
                                if (provinceAdapter.getSelectedIndex() != -1) {
                                    areaListView.setSelection(provinceIndex[0]);
                                }


                                cities.clear();

                                areaListView.setAdapter(cityAdapter);
                                // The full saved DN is passed on, and restoreCitySelection takes
                                // the city and province DNs from it.
                                restoreCitySelection(currentDn);
                            }
                        });
                    }

                    @Override
                    protected void onFailure(int code, @Nullable JsonObject json) {
                        if (getProgressHandler2() != null) {
                            getProgressHandler2().dismissProgress();
                        }
                        MxLog.info2(new Object[]{"SelectAreaFragment", "1-----onFailure-------code=" + code + "----json=" + json});
                    }
                }, "ou=86,ou=industry2", "ONELEVEL", new String[]{"ORGANIZATIONALUNIT"}, null);
            }
        });

    }

    /**
     * Second step of the restore chain. For a saved DN "k1=v1,k2=v2,k3=v3", cityDn is
     * "k2=v2,k3=v3", cityCode is "v2" and provinceDn is "k3=v3". The cities under provinceDn are
     * loaded and the one with code cityCode is picked.
     */
    private void restoreCitySelection(final String currentDn) {
        // Guard for an empty DN. It also dismisses the progress, since no further request will.
        if(TextUtils.isEmpty(currentDn)){
            if (getProgressHandler2() != null) {
                getProgressHandler2().dismissProgress();
            }
            MxLog.info2(new Object[]{"currentDn数据为空"});
            return;
        }
        // Each substring needs at least one comma where it cuts. If cityDn has no comma, the end
        // index is -1 and substring throws before any request is made.
        final String cityDn = currentDn.substring(currentDn.indexOf(",") + 1);
        final String cityCode = cityDn.substring(cityDn.indexOf("=") + 1, cityDn.indexOf(","));
        final String provinceDn = cityDn.substring(cityDn.indexOf(",") + 1);
        MxLog.info2(new Object[]{"provinceDn" + provinceDn + ",cityDn" + cityDn+"cityCode"+cityCode});
        // Defaults to the first city when no code matches, like provinceIndex.
        final int cityIndex[] = new int[1];

        // Tab state is set on the main thread because this method is called from a main-thread
        // runnable but may also be called elsewhere.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                provinceText.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.VISIBLE);
                districtText.setVisibility(View.GONE);
                provinceText.setTextColor(Color.BLACK);
                cityText.setTextColor(Color.RED);
            }
        });
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                SelectAreaServerManager.getInstance().queryAreaServer(new HttpJsonObjectCallback(false) {
                    @Override
                    protected void onSuccess(@Nullable JsonObject json) {
                        if (getProgressHandler2() != null) {
                            getProgressHandler2().dismissProgress();
                        }
                        final List<AreaOU> areaOUS = parseAreaOUs(json);

                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < areaOUS.size(); i++) {
                                    AreaOU areaOU = areaOUS.get(i);
                                    cities.add(new City(areaOU == null ? "" : areaOU.getName(), areaOU == null ? "" : areaOU.getDn(), areaOU == null ? "" : areaOU.getCode(), i));
                                    // The comparison dereferences areaOU, so a null element would
                                    // throw here even though the line above allows for null.
                                    if (cityCode.equals(areaOU.getCode())) {
                                        cityIndex[0] = i;
                                    }
                                }
                                // The level moves straight to 2, as if the user had tapped the
                                // saved city, so the next row tap is treated as a district choice.
                                level=2;
                                final City city = cities.get(cityIndex[0]);
                                provinceText.setVisibility(View.VISIBLE);
                                cityText.setVisibility(View.VISIBLE);
                                districtText.setVisibility(View.VISIBLE);
                                cityText.setTextColor(Color.BLACK);
                                districtText.setTextColor(Color.RED);
                                cityText.setText(city == null ? "" : city.getName());
                                districtText.setText("请选择");
                                cityAdapter.setSelectedPosition(cityIndex[0]);
                                districts.clear();

                                areaListView.setAdapter(districtAdapter);

                                // The cityDn taken from the saved DN is the base for the district
                                // query, not the DN of the matched City entry.
                                loadDistricts(cityDn);

                            }
                        });
                    }

                    @Override
                    protected void onFailure(int code, @Nullable JsonObject json) {
                        if (getProgressHandler2() != null) {
                            getProgressHandler2().dismissProgress();
                        }
                        MxLog.info2(new Object[]{"SelectAreaFragment", "2-----onFailure-------code=" + code + "----json=" + json});
                    }
                }, provinceDn, "ONELEVEL", new String[]{"ORGANIZATIONALUNIT"}, null);
            }
        });
    }

    /**
     * Last step of the restore chain. It fills the district list from the children of cityDn,
     * leaves no district chosen and moves the indicator only once the list has arrived.
     */
    private void loadDistricts(final String cityDn) {
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                SelectAreaServerManager.getInstance().queryAreaServer(new HttpJsonObjectCallback(false) {
                    @Override
                    protected void onSuccess(@Nullable JsonObject json) {
                        if (getProgressHandler2() != null) {
                            getProgressHandler2().dismissProgress();
                        }
                        final List<AreaOU> areaOUS = parseAreaOUs(json);


                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < areaOUS.size(); i++) {
                                    AreaOU areaOU = areaOUS.get(i);
                                    districts.add(new District(areaOU == null ? "" : areaOU.getName(), areaOU == null ? "" : areaOU.getDn(), areaOU == null ? "" : areaOU.getCode(), i));
                                }
                                // No district is preselected on restore, so the user still has to
                                // tap one to save and leave.
                                districtAdapter.setSelectedPosition(-1);
                                areaListView.setAdapter(districtAdapter);
                                districtAdapter.notifyDataSetChanged();
                                postIndicatorMove(districtText);
                            }
                        });

                    }

                    @Override
                    protected void onFailure(int code, @Nullable JsonObject json) {
                        if (getProgressHandler2() != null) {
                            getProgressHandler2().dismissProgress();
                        }
                        MxLog.info2(new Object[]{"SelectAreaFragment", "2-----onFailure-------code=" + code + "----json=" + json});
                    }
                }, cityDn, "ONELEVEL", new String[]{"ORGANIZATIONALUNIT"}, null);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dismisses any progress still showing, for example when the fragment is destroyed while a
     * request is pending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getProgressHandler2() != null) {
            getProgressHandler2().dismissProgress();
        }
    }

    /**
     * True only when the app name contains one of three name fragments and the stored locale
     * equals the short code that saveAppRegion writes for that fragment. Empty or unmatched names
     * return false, which the caller treats as a different app.
     */
    private boolean isCurrentApp(String appName){
        if(TextUtils.isEmpty(appName)){
            return false;
        }
        if(appName.contains("云南")){
            return "yn".equals(MHAppPreference.getInstance().sifaForLocale.getValue());
        }else if(appName.contains("马尔康")){
            return "mrk".equals(MHAppPreference.getInstance().sifaForLocale.getValue());
        }else if(appName.contains("奎文")){
            return "kw".equals(MHAppPreference.getInstance().sifaForLocale.getValue());
        }
        return false;
    }

    /**
     * Writes the locale code checked by isCurrentApp, using the same three fragments in the same
     * order. An unmatched or empty name leaves the stored locale as it is.
     */
    private void saveAppRegion(String appName){
        if(!TextUtils.isEmpty(appName)){
            if(appName.contains("云南")){
                MHAppPreference.getInstance().sifaForLocale.setValue("yn");
            }else if(appName.contains("马尔康")){
                MHAppPreference.getInstance().sifaForLocale.setValue("mrk");
            }else if(appName.contains("奎文")){
                MHAppPreference.getInstance().sifaForLocale.setValue("kw");
            }
        }
    }

    /**
     * Stores the given value in sifaForSelectCode. It is called with the district's code, and
     * empty values are ignored.
     */
    private void saveProvinceName(String name){
        if(!TextUtils.isEmpty(name)){
            MHAppPreference.getInstance().sifaForSelectCode.setValue(name);
        }
    }

    /**
     * Stores the district DN in sifaForSelectDn. A non-empty value here makes the next
     * loadProvinces take the restore path.
     */
    private void saveAreaDn(String areaDn){
        if(!TextUtils.isEmpty(areaDn)){
            MHAppPreference.getInstance().sifaForSelectDn.setValue(areaDn);
        }
    }

    /**
     * Stores the value in sifaForSelectProvinceCode, which restoreProvinceSelection compares to
     * province codes. Empty values are ignored.
     */
    private void saveCityCode(String cityCode){
        if(!TextUtils.isEmpty(cityCode)){
            MHAppPreference.getInstance().sifaForSelectProvinceCode.setValue(cityCode);
        }
    }


    /**
     * Deferred with post, so getX and getMeasuredWidth are read on a later UI pass rather than
     * during initViews, when the tabs may not be laid out. Only the three tab ids are handled. Any
     * other view is ignored.
     */
    private void postIndicatorMove(final View target){
        rootView.post(new Runnable() {
            @Override
            public void run() {
                switch (target.getId()){
                    case R.id.province_selected:
                        animateIndicator(provinceText);
                        break;
                    case R.id.city_selected:
                        animateIndicator(cityText);
                        break;
                    case R.id.district_selected:
                        animateIndicator(districtText);
                        break;
                }
            }
        });
    }

    private void animateIndicator(View target){
        // Both animators start from the indicator's current X and width. A new call during a
        // running animation starts from wherever the last one left the indicator.
        final ObjectAnimator oa=ObjectAnimator.ofFloat(selectedIndicator,"X",selectedIndicator.getX(),target.getX());
        final ViewGroup.LayoutParams params=selectedIndicator.getLayoutParams();
        // Width is animated through layout params because it has no property setter for
        // ObjectAnimator. Each frame writes params.width and reapplies the params to trigger
        // relayout.
        final ValueAnimator valueAnimator=ValueAnimator.ofInt(params.width,target.getMeasuredWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.width= (int) animation.getAnimatedValue();
                selectedIndicator.setLayoutParams(params);
            }
        });
        AnimatorSet set=new AnimatorSet();
        // One interpolator on the set applies to both animators, so position and width change in
        // step.
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(oa,valueAnimator);
        set.start();
    }
}
