/*
 * Lets the user pick a country from an indexed list during login. The host passes the list through
 * setCountries, and initViews builds the adapter over it. An alphabet bar scrolls the list to a
 * letter's section, and tapping a country sends its code and name back to LoginActivity and leaves
 * the fragment.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.entity.Country;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.adapter.CountryToIdAdpter;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;

import java.util.List;

public class LoginSelectCountryFragment extends BaseFragment {
    ListView listView;
    QuickAlphabeticBar alphabeticBar;
    TextView bigTextView;
    private List<Country> countries;
    private CountryToIdAdpter adapter;

    /**
     * Maps a touched index symbol to a list position: the arrow goes to the very top, the star
     * goes to the first row after any header views, and a letter goes to its adapter section plus
     * the header count. For example, with one header and section C at adapter position 5, the list
     * scrolls to row 6, while a letter with no section (-1) leaves the list where it is.
     */
    private QuickAlphabeticBar.OnTouchingLetterChangedListener letterChangedListener =
            new QuickAlphabeticBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            char firstChar = 0;
            int headCount = listView.getHeaderViewsCount();
            if (s.equals("↑")) {
                // 返回顶部 把listview的第一个item显示在界面最上面
                listView.setSelection(0);
            } else if (s.equals("☆")) {
                // 把listview的headerview之后的一个item显示在界面最上面
                listView.setSelection(headCount);
            } else {
                if (s.length() != 0)
                    firstChar = s.charAt(0);
                int position = adapter.getSectionPosition(String.valueOf(firstChar));
                if (position != -1) {
                    // 如果listview中包含了headerview,就要加上headerview的数量作为偏移量
                    listView.setSelection(position + headCount);
                }
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions include header views, so the instanceof check lets only real Country rows
            // through; the cast assumes the host activity is LoginActivity.
            if (listView.getItemAtPosition(position) instanceof Country) {
                Country country =(Country) listView.getItemAtPosition(position);
                ((LoginActivity)getActivity()).setCounrtyId(country.getCountryCode(),country.getCountry());
                goBack();
            }

        }
    };
    @Override
    public int getLayoutId() {
        return R.layout.fragment_countrys_id;
    }

    /**
     * Must be called before initViews, which wraps this list in the adapter.
     */
    public void setCountries(List countries){
        this.countries = countries;
    }

    @Override
    public void initViews(View view) {
        listView = view.findViewById(R.id.listview_countryid);
        adapter = new CountryToIdAdpter(countries,getActivity());
        listView.setAdapter(adapter);

        alphabeticBar = view.findViewById(R.id.alphabeticbar_country);
        bigTextView = view.findViewById(R.id.tv_big_cuntry);
        // The bar is given the large TextView so it has a view in which to show the touched
        // letter.
        alphabeticBar.setTextView(bigTextView);
    }

    @Override
    public void setupListeners(Activity activity, View view) {
        listView.setOnItemClickListener(itemClickListener);
        alphabeticBar.setOnTouchingLetterChangedListener(letterChangedListener);
    }
}
