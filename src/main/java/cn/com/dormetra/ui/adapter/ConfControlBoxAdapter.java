/*
 * ArrayAdapter over conference contacts that shows each contact's sort key and photo. Rows are
 * built from the layout resource passed to the constructor, and a ViewHolder kept in the row's tag
 * caches the text and image views for reuse.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;

public class ConfControlBoxAdapter extends ArrayAdapter {
    private ArrayList<MHIContact> contacts = new ArrayList<>();
    private Context context;
    private int layoutResId;


    /**
     * The same list object goes to ArrayAdapter and to this field, so the superclass count and the
     * rows drawn here come from one list.
     */
    public ConfControlBoxAdapter(Context context, int resource, ArrayList<MHIContact> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutResId = resource;
        this.contacts = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so this adapter needs an
            // Activity context.
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mx_conf_layout_select_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.mx_conf_layout_select_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MHIContact contact = contacts.get(position);
        // Shows the contact's sort key as the row text.
        holder.textView.setText(contact.getSortKey());
        // ContactPhotoHelper loads the photo for this contact into the row's image view, which is
        // reset on every bind, including for recycled rows.
        ContactPhotoHelper.getInstance(contact).showPhoto(true, holder.imageView);
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
