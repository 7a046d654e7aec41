// Stand-in for the IconContextMenu library (yuku.iconcontextmenu): a context menu of icon items,
// read from a menu resource and shown as a list dialog. The chosen item goes to the listener
// together with the info object given to the menu.
package yuku.iconcontextmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IconContextMenu {

    /** Told which item was chosen, with the menu's info object. */
    public interface IconContextItemSelectedListener {
        void a(MenuItem item, Object info);
    }

    private final Context context;
    private final Menu menu;
    private IconContextItemSelectedListener itemSelectedListener;
    private DialogInterface.OnDismissListener dismissListener;
    private CharSequence title;
    private Object info;

    public IconContextMenu(Context context, int menuId) {
        this.context = context;
        MenuBuilder builder = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(menuId, builder);
        this.menu = builder;
    }

    /** The menu's items, to show, hide or change before the menu is shown. */
    public Menu a() {
        return menu;
    }

    /** Sets the listener for the chosen item. */
    public void a(IconContextItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /** Sets the listener told when the menu closes. */
    public void a(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Sets the menu's title. */
    public void a(CharSequence title) {
        this.title = title;
    }

    /** Sets the object handed to the listener with the chosen item. */
    public void a(Object info) {
        this.info = info;
    }

    /** Shows the visible items as a list; choosing one tells the listener and closes the menu. */
    public void b() {
        final List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
            }
        }
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(context,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                view.setText(item.getTitle());
                view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                view.setCompoundDrawablePadding(padding);
                return view;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (itemSelectedListener != null) {
                            itemSelectedListener.a(items.get(which), info);
                        }
                    }
                })
                .setOnDismissListener(dismissListener);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
