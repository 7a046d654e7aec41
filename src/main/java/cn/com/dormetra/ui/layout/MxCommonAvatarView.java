/*
 * Shows either one avatar image or up to four member avatars in a 2x2 grid. The constructor
 * inflates the layout and collects the four slot views and the single view, skipping the lookups
 * in the layout editor. onLayout sizes the slots. setGroup, setContact and setSession store their
 * input and redraw through updateAvatars, where a stored group takes priority over a stored
 * contact.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.Session;

import java.util.List;

/**
 * 多人/一人头像显示 <br>
 * 多人显示下<br>
 * 当人数为1-4人时显示1-4个头像 <br>
 * 当人数大于4人，显示前4个头像<br>
 * 单人显示下，显示单个头像
 */
public class MxCommonAvatarView extends RelativeLayout {

  private int[] avatarIds = new int[] {
      R.id.avatar_1,
      R.id.avatar_2,
      R.id.avatar_3,
      R.id.avatar_4
  };

  private ImageView[] avatarViews;
  private ViewGroup placeholderContainer;
  private ImageView defaultAvatar;

  private Group group;
  private Contact contact;

  public MxCommonAvatarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.layout_avatar, this);

    // In edit mode the view references stay null, which is why onLayout also returns early there.
    if (isInEditMode()) {
      return;
    }

    placeholderContainer = (ViewGroup) findViewById(R.id.avatar_container);

    avatarViews = new ImageView[avatarIds.length];
    for (int i = 0; i < avatarIds.length; i++) {

      avatarViews[i] = (ImageView) findViewById(avatarIds[i]);
    }

    defaultAvatar = (ImageView) findViewById(R.id.avatar_default);

    defaultAvatar.setAlpha(1f);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (isInEditMode()) {
      super.onLayout(changed, l, t, r, b);
      return;
    }

    int width = r - l;
    int height = b - t;
    // parts is the grid's side length, 2 for four slots, so a 120x100 view gets 60x50 slots.
    int parts = (int) Math.sqrt(avatarIds.length);
    for (int i = 0; i < avatarIds.length; i++) {
      ViewGroup.LayoutParams params = avatarViews[i].getLayoutParams();
      params.width = width / parts;
      params.height = height / parts;
      avatarViews[i].setLayoutParams(params);
    }

    super.onLayout(changed, l, t, r, b);
  }


  public void setGroup(Group group) {
    this.group = group;
    updateAvatars();
  }

  /**
   * Neither setter clears the other field, so a group set earlier keeps priority over a contact
   * set later.
   */
  public void setContact(Contact contact) {
    this.contact = contact;
    updateAvatars();
  }

  public void setSession(Session session) {
    this.group = session.getGroup();
    this.contact = session.getContact();
    updateAvatars();
  }


  private void updateAvatars() {
    if (group != null) {
      // A group flagged for the default avatar shows one fixed group image instead of member
      // avatars.
      if (group.usesDefaultAvatar()) {
        setAvatarsVisible(false);
        defaultAvatar.setImageResource(R.drawable.fc_avatar_default);
      } else {
        setAvatarsVisible(true);

        List<Contact> members = group.getMembers();
        for (int i = 0; i < avatarViews.length; i++) {
          if (i < members.size()) {
            ImageView imageView = avatarViews[i];
            Contact contact = members.get(i);
            imageView.setVisibility(View.VISIBLE);
            // The first argument is true when the slot's larger side is over 64 px. Before layout
            // the size is 0, so it is false.
            contact.loadAvatar(Math.max(imageView.getWidth(), imageView.getHeight()) > 64, imageView);
          } else {
            avatarViews[i].setVisibility(View.GONE);
          }
        }
      }
    } else {
      // Without a group, the single view shows the contact's avatar, or a generic avatar when no
      // contact is set either.
      setAvatarsVisible(false);
      if (contact != null) {
        contact.loadAvatar(true, defaultAvatar);
      } else {
        defaultAvatar.setImageResource(R.drawable.avatar);
      }
    }
  }

  /**
   * 1人/多人아바따내용을 표시하는지 여부를 설정한다
   *
   * @param visible
   */
  private void setAvatarsVisible(boolean visible) {
    // The grid and the single avatar are never shown together.
    placeholderContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    defaultAvatar.setVisibility(visible ? View.GONE : View.VISIBLE);
  }
}
