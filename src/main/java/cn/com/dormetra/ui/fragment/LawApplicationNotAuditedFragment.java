/*
 * Shows the screen for a user with no legal-aid application: two fixed instruction paragraphs and
 * a book icon that opens LawHelpActivity.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LawHelpActivity;

public class LawApplicationNotAuditedFragment extends BaseFragment {
    @BindView(R.id.textView1)
    TextView textView1;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(R.id.icon_book)
    ImageView iconBook;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_law_application_not_audited;
    }

    @Override
    public void initViews(View view) {
        // Binding must come first, because the two setText calls below use the bound TextViews.
        ButterKnife.bind(this, view);
        // Each paragraph starts with four tab characters as a first-line indent, and both texts
        // are set here each time the view is built.
        textView1.setText("\t\t\t\t您尚未申请法律援助服务，法律援助服务暂不可用。请您带齐身份证、经济状况证明、案件相关材料到就近司法所进行申请。");
        textView2.setText("\t\t\t\t如您是代理人，请带齐申请人身份证、申请人经济状况证明、申请人案件相关材料、代理人委托书、代理人身份证。");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the container only supplies layout parameters.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void setupListeners(Activity activity, View rootView) {
        iconBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new help screen from this fragment's activity.
                Intent intent = new Intent(getActivity(), LawHelpActivity.class);
                startActivity(intent);
            }
        });
    }
}
