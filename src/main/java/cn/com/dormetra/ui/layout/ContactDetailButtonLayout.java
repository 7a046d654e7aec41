/*
 * A RelativeLayout that pairs an icon with a text label for a contact-detail button. Callers set
 * the icon background and label text, then switch the label between a normal and a focused color.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.R;

public class ContactDetailButtonLayout extends RelativeLayout {

  /**
   * Kept from the constructor so setContent and setFocus can resolve strings and colors.
   */
  private Context context = null;
  private ImageView icon = null;
  private TextView label = null;

  public ContactDetailButtonLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public void setContent(int resBackground, int resId)
  {
    icon.setBackgroundResource(resBackground);
    label.setText(context.getString(resId));
    label.setTextColor(context.getResources().getColor(R.color.edit_plus_text_color));
  }

  public void setFocus(boolean focus, int resBackground)
  {
    icon.setBackgroundResource(resBackground);
    // Focused uses item_title_color; unfocused goes back to the color setContent applies.
    if (focus)
      label.setTextColor(context.getResources().getColor(R.color.item_title_color));
    else
      label.setTextColor(context.getResources().getColor(R.color.edit_plus_text_color));
  }

}
