/*
 * Lists provinces read from a bundled JSON asset and, once the user confirms a choice, clears
 * local data, stores the matching app configuration and finishes the host activity with RESULT_OK.
 * initViews calls loadProvinces, which starts a worker thread; that thread reads the asset through
 * loadAppInfoFromAssets, lets parseAppInfos fill appInfos, builds one Province per non-null entry,
 * and then posts the adapter to the list on the main thread. A click on a province looks its
 * AppInfo up again by province name. setEducationVersion then turns that name into an
 * education-version preference.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ProvinceAdapter;
import cn.com.dormetra.ui.entity.Province;
import cn.com.dormetra.util.DataCleanManager;
import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SelectProvinceFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private View rootView;
    private static Activity activity;
    private List<Province> provinces = new ArrayList<>();  //省列表
    /**
     * Parsed asset entries, filled by parseAppInfos on the worker thread; they are the source for
     * provinces and for the name lookup in onItemClick.
     */
    private List<AppInfo> appInfos = new ArrayList<>();
    private ProvinceAdapter adapter;

    public static SelectProvinceFragment newInstance(Activity activtiy) {
        SelectProvinceFragment selectProvinceFragment = new SelectProvinceFragment();
        // The activity goes into a static field, so every instance shares the last one passed
        // here; the fragment itself is created with no arguments.
        activity = activtiy;
        return selectProvinceFragment;
    }

    @Override
    public void initViews(View view) {
        this.rootView = view;
        listView = (ListView) rootView.findViewById(R.id.vertital_listView);
        // Returns as soon as the worker thread starts; the adapter built on the next line reaches
        // the list only when that thread posts back to the main thread.
        loadProvinces();
        // The adapter wraps the same provinces list that the worker thread fills.
        adapter = new ProvinceAdapter(provinces, getActivity());

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_province;
    }

    @Override
    public void setupListeners(Activity activity, View rootView) {
        listView.setOnItemClickListener(this);
    }

    /**
     * 初始化省数据
     */
    private void loadProvinces() {
        // The progress handler may be absent, so both showing and dismissing it are guarded by a
        // null check.
        if (getProgressHandler2() != null) {
            getProgressHandler2().showProgress("\u52a0\u8f7d\u4e2d...");
        }
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                loadAppInfoFromAssets();
                if (appInfos != null){
                    for (int i = 0; i < appInfos.size();i++){
                        AppInfo appInfo = appInfos.get(i);
                        if (appInfo != null){
                            // Each Province gets the province name, two empty strings and i, the
                            // index of its AppInfo in appInfos.
                            provinces.add(new Province(appInfos.get(i).getProvince(),"","",i));
                        }
                    }
                }
                // The ListView must be touched on the main thread, so setting the adapter is
                // posted there.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //显示数据
                        if (listView != null){
                            listView.setAdapter(adapter);
                        }
                    }
                });
                // Runs right after the post, on the worker thread, so the progress can be
                // dismissed before the adapter is actually set.
                if (getProgressHandler2() != null){
                    getProgressHandler2().dismissProgress();
                }

            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes provinces directly because this list has no header rows.
        Province province = provinces.get(position);
        if (province != null){
            final String provinceName = province.getName();
            AppInfo tempAppInfo = null;
            // Linear scan that breaks on the first AppInfo whose province equals the clicked name,
            // leaving tempAppInfo on it; an empty name never satisfies the test.
            for (int i = 0; i < appInfos.size();i++ ){
                tempAppInfo =  appInfos.get(i);
                if (!TextUtils.isEmpty(provinceName) && tempAppInfo != null && provinceName.equals(tempAppInfo.getProvince())){
                    break;
                }

            }
            if (tempAppInfo != null){
                // Final copy so the dialog's button listener can capture it.
                final AppInfo appInfo = tempAppInfo;

                final Activity activity = getActivity();
                // The dialog is not cancelable, so it closes only through one of its two buttons.
                new AlertDialog.Builder(activity)
                        .setTitle("\u63d0\u793a")
                        .setMessage("\u662f\u5426\u5207\u6362\u5230" + provinceName + "\u6559\u80b2\u7248\u672c\uff0c\u4e4b\u540e\u5e94\u7528\u5c06\u91cd\u542f")
                        .setPositiveButton("\u597d\u7684", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                //执行删除数据操作
                                //清空数据缓存
                                DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearDatabases();
                                //清除app缓存
                                DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearAppCache();
                                //清除外部文件夹缓存
                                DataCleanManager.getInstance(PhoneCallApplication.getInstance()).clearExternalCache();
                                //保存appInfo,并保存appInfo的json值到Preference
                                String appInfoJson = GsonUtil.toJson2(appInfo);
                                // The JSON is committed immediately; the education key below is
                                // written with setValue rather than setAndCommit.
                                MHAppPreference.getInstance().appInfo.setAndCommit(appInfoJson);
                                //根据不同省，设置教育版本
                                setEducationVersion(provinceName);
                                MxLog.info2("appInfoJson---",appInfoJson);
                                dialog.dismiss();
                                // Only the positive button returns RESULT_OK and finishes; the
                                // negative button just closes the dialog and leaves the list open.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        })
                        .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }

        }
    }

    /**
     * 根据省名字设置教育版本
     */
    private void setEducationVersion(String provinceName) {
        // A null or empty name leaves the preference untouched.
        if (!TextUtils.isEmpty(provinceName)){
            // The first substring that matches wins, in this fixed order; a name that matches none
            // of them leaves the preference unchanged.
            if (provinceName.contains("\u6c5f\u897f")){
                MHAppPreference.getInstance().commonEducationForLocale.setValue("jiangxi_province_education");
            }else if (provinceName.contains("\u56db\u5ddd")){
                MHAppPreference.getInstance().commonEducationForLocale.setValue("sichuan_province_education");
            }else if (provinceName.contains("\u7518\u8083")){
                MHAppPreference.getInstance().commonEducationForLocale.setValue("gansu_province_education");
            }else if(provinceName.contains("\u901a\u7528")){
                MHAppPreference.getInstance().commonEducationForLocale.setValue("mingxin_province_education");
            }
        }


    }


    private void loadAppInfoFromAssets() {

        InputStream localInputStream = null;
        BufferedReader localBufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            // A path is chosen only in common-education mode; otherwise the empty path goes to
            // open and any exception lands in the catch below.
            String appInfosJsonPath = "";
            if (MHAppRuntimeInfo.isCommonEducation()){
                appInfosJsonPath = "common_education_appinfos/province_for_info.json";
            }
            localInputStream = PhoneCallApplication.getInstance().getAssets().open(appInfosJsonPath);
            localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
            // Lines are joined without separators, which still yields valid JSON wherever line
            // breaks were only whitespace between tokens.
            while (true) {
                String str = localBufferedReader.readLine();
                if (str == null) {
                    break;
                }
                sb.append(str);
            }
            // Parsing starts only once the whole file has been read into sb.
            parseAppInfos(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one thrown while parsing, is only logged, and appInfos keeps
            // whatever entries were added before it.
            Log.e("SelectProvinceFragment","e.getMessage()-----" +  e.getMessage());
        } finally {
            // Each close has its own try, so a failure closing one object still lets the other be
            // closed.
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (Exception localException7) {
                    localException7.printStackTrace();
                }
            }
            if (localBufferedReader != null)
                try {
                    localBufferedReader.close();
                } catch (Exception localException8) {
                    localException8.printStackTrace();
                }
        }

    }


    /**
     * Expects a top-level object with an "appinfos" array; a missing array adds nothing, and an
     * element that is not an object makes the cast throw, which the caller's catch absorbs.
     */
    private void parseAppInfos(String appinfosJson) {
        JsonObject jsonObject = GsonUtil.parseObject(appinfosJson);
        JsonArray jsonArray = GsonUtil.getJsonArray(jsonObject, "appinfos");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject appInfoJson = (JsonObject) jsonArray.get(i);
                if (appInfoJson != null) {
                    Gson gson = new Gson();
                    // Each object is mapped by Gson field names onto AppInfo and appended, in
                    // array order, to appInfos.
                    AppInfo appInfo = gson.fromJson(appInfoJson, AppInfo.class);
                    MxLog.info2("appInfo---" + appInfo);
                    appInfos.add(appInfo);
                }
            }
        }

    }

}
