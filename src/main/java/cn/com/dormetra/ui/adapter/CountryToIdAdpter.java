/*
 * Lists countries with their numeric codes, grouped into sections by each country's sort letter.
 * buildSections runs once from the constructor: it sorts the given list in place by Country's
 * natural order, then appends sections. bindView fills both text views through a ViewHolder kept
 * in the row's tag.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dormetra.entity.Country;
import cn.com.dormetra.phonecall.R;

import java.util.Collections;
import java.util.List;

public class CountryToIdAdpter extends SectionAdapter<Country> {

    Activity activity;

    /**
     * A null or empty dataSet gives an adapter with no sections.
     */
    public CountryToIdAdpter(List<Country> dataSet, Activity activity) {
        this.activity = activity;
        buildSections(dataSet);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        int layoutId = R.layout.item_country_to_id;
        return bindView(position, convertView, parent, layoutId);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        Country country = (Country) getItem(position);
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            viewHolder.countryView = (TextView) convertView.findViewById(R.id.item_each_country);
            viewHolder.idView = (TextView) convertView.findViewById(R.id.item_each_country_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.countryView.setText(country.getCountry());
        // Appending "" turns the code into a String, so the CharSequence overload of setText is
        // used rather than the one that takes a string resource id.
        viewHolder.idView.setText(country.getCountryCode() + "");

        return convertView;
    }

    private void buildSections(List<Country> dataSet) {
        if (dataSet != null && dataSet.size() > 0) {

            Collections.sort(dataSet);

            // Sorting puts equal sort letters together, so a section opens only when the letter
            // changes, and '\0' makes the first country always open one. Letters C, C, D give
            // section "C" with two countries and "D" with one.
            char lastChar = '\0';
            int sectionNumber = 0;
            for (Country country : dataSet) {
                char firstChar = country.getSortLetter((Character) null);
                if (firstChar != lastChar) {
                    sectionNumber = appendSection(String.valueOf(firstChar));
                    lastChar = firstChar;
                }
                addItem(sectionNumber, country);
            }
        }
    }

    public static final class ViewHolder {
        public TextView countryView;
        public TextView idView;
    }
}
