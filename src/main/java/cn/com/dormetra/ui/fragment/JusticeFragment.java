/*
 * Home screen of justice services with six tiles. A tile starts an application activity, opens the
 * chat session of a matching system group, starts group creation from the address book, or shows a
 * placeholder toast. In the isSifa runtime configuration the screen also shows a title built from
 * the stored app name, plus a location bar that starts SelectServerActivity for a result on the
 * hosting MainActivity. Tile listeners are attached only when the justiceTap preference is true.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.percent.PercentFrameLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.GroupCreatingFromAddressActivity;
import cn.com.dormetra.ui.activity.LawAdvisoryApplicationActivity;
import cn.com.dormetra.ui.activity.LawHelpApplicationActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.layout.LocationView;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ObjectSerializableUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;

import java.util.List;

public class JusticeFragment extends BaseFragment {
    /**
     * These are bound in initViews and used in setupListeners, so initViews must run first.
     */
    PercentFrameLayout askLawLayout,helpLawLayout,mediateLayout,popularizeLawLayout,petitionLayout,notarizationLayout;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_justice_adapter;
    }

    @Override
    public void initViews(View root) {
        askLawLayout= (PercentFrameLayout) root.findViewById(R.id.rl_justice_law_ask);
        helpLawLayout= (PercentFrameLayout) root.findViewById(R.id.rl_justice_law_help);
        popularizeLawLayout= (PercentFrameLayout) root.findViewById(R.id.rl_justice_opularize_law);
        mediateLayout= (PercentFrameLayout) root.findViewById(R.id.rl_justice_mediate);
        notarizationLayout=(PercentFrameLayout)root.findViewById(R.id.rl_justice_notarization);
        petitionLayout=(PercentFrameLayout)root.findViewById(R.id.rl_justice_petition);

        if (MHAppRuntimeInfo.isSifa()){
            AppInfo appInfo=ObjectSerializableUtil.loadObject("app_info",AppInfo.class);

            // A missing saved AppInfo is treated the same as an empty app name.
            String appName=appInfo==null?"":appInfo.getAppName();

            // Only the text before the first 司法 is kept. For example, an app name A司法B gives the
            // title A司法, a name without 司法 becomes the whole name plus 司法, and an empty name falls
            // back to 司法通.
            String [] nameString=TextUtils.isEmpty(appName)?null:appName.split("司法");

            String name=getResources().getString(R.string.fragment_justice_name,nameString!=null?nameString[0]+"司法":"司法通");

            ((TextView)root.findViewById(R.id.fragment_justice_name_tv)).setText(name);

            locationView = (LocationView) root.findViewById(R.id.locate_layout);
            locationView.setVisibility(View.VISIBLE);

            locationView.setOnClickLocateLayoutListener(new LocationView.OnClickLocateLayoutListener() {
                @Override
                public void onClickLocate(String districtName) {
                    // The cast assumes the host is MainActivity. Because the activity starts the
                    // request, the result for code 1111 goes to that activity's onActivityResult,
                    // not to this fragment.
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {

                        Intent intent=new Intent();
                        intent.putExtra("districtName",districtName);
                        intent.setClass(activity,SelectServerActivity.class);
                        activity.startActivityForResult(intent, 1111);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setupListeners(Activity activity, View root) {
        // When the preference is false, no tile responds to taps at all.
        if (!(boolean) MHAppPreference.getInstance().justiceTap.getValue())
            return;

        askLawLayout.setOnClickListener(lawAdvisoryListener);
        popularizeLawLayout.setOnClickListener(popularizeLawListener);
        // The petition tile reuses consultationListener, which starts group creation from the
        // address book.
        petitionLayout.setOnClickListener(consultationListener);
        helpLawLayout.setOnClickListener(lawHelpListener);
        notarizationLayout.setOnClickListener(notarizationListener);

        // The mediation tile only shows a placeholder toast.
        mediateLayout.setOnClickListener(comingSoonListener);
    }
    private View.OnClickListener consultationListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           Intent intent = new Intent(getActivity(), GroupCreatingFromAddressActivity.class);
           startActivity(intent);
        }
    };
    private View.OnClickListener lawAdvisoryListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the isSifa configuration, legal advice opens an application form. In other
            // configurations it opens the system group chat with the matching name.
            if (MHAppRuntimeInfo.isSifa()){
                Intent intent=new Intent(getActivity(),LawAdvisoryApplicationActivity.class);
                startActivity(intent);
            }else{
                openGroupSession("法律咨询");
            }
        }
    };
    private View.OnClickListener lawHelpListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(getActivity(),LawHelpApplicationActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener notarizationListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openGroupSession("公证咨询");
        }
    };
    private View.OnClickListener popularizeLawListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openGroupSession("全民普法");
        }
    };
    private View.OnClickListener comingSoonListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           WidgetUtil.showToast("敬请期待");
        }
    };
    private LocationView locationView;

    /**
     * Works on a copy of the saved groups, so the loop does not iterate the service's own
     * collection. It looks for the first group that is both a system group and an open group and
     * whose name equals title. Only that first match is tried: if it has no session, nothing opens
     * and the search stops.
     */
    private void openGroupSession(String title){
            List<MHIGroup> mhiGroups = new java.util.ArrayList<>(MHCore.getInstance().getGroupService().getSavedGroups());
        for (MHIGroup mhiGroup : mhiGroups) {
            if (!mhiGroup.isSysGroup()||!mhiGroup.isOpenGroup()) continue;

            if (mhiGroup.getName().equals(title)) {
                MHISession group = SessionUtil.getSessionByGroup(mhiGroup);

                if (null != group) {
                    Intent intent = new Intent(getActivity(), SessionActivity.class);
                    intent.putExtra("id", group.getId());
                    startActivity(intent);
                }
                break;
            }
        }
    }

}
