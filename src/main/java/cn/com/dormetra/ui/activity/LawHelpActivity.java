/*
 * Shows a fixed legal-aid guide text by reusing the simple list layout: the list is hidden, and
 * its empty-text view is made visible to carry the guide.
 */
package cn.com.dormetra.ui.activity;

import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

/**
 * The legal-aid guide opened from the book icon of the application status pages.
 */
public class LawHelpActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_simple_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setTitle("法律援助指南");
        TextView guideView = (TextView) findViewById(R.id.tv_simple_empty);
        guideView.setText("提交法律援助申请后，工作人员将进行审核；审核通过后会为您指派律师，您可以在申请页面直接呼叫律师。");
        findViewById(R.id.lv_simple_list).setVisibility(android.view.View.GONE);
        guideView.setVisibility(android.view.View.VISIBLE);
    }
}
