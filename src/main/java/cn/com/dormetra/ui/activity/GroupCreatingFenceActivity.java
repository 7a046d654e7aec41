/*
 * Adapts the group-creation screen so the group name comes from the launching intent's "name"
 * extra instead of the hidden name field; with no intent or an empty name the screen closes.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;

import cn.com.dormetra.phonecall.Group;

import unnamed.LogUtil;
import com.telvilix.mhsdk.util.StringUtil;
import unnamed.TaskUtil;

public class GroupCreatingFenceActivity extends GroupCreatingActivity {

  /**
   * 围栏名称
   */
  private String groupName;

  @Override
  public final void initViews() {
    super.initViews();

    nameLayout.setVisibility(View.GONE);

    Intent intent = getIntent();
    if (intent == null) {
      finish();
    } else {

      groupName = intent.getStringExtra("name");

      if (StringUtil.isEmpty(groupName)) {
        finish();
      } else {
        LogUtil.debug(groupName);
      }
    }
  }

  @Override
  final void configureGroup(Group group, boolean isSecretary, TaskUtil.Callback toast) {
    group.setName(groupName);
    group.setFlag(1024, true);
    // The caller's isSecretary argument is ignored, and the parent always receives true.
    super.configureGroup(group, true, toast);
  }
}
