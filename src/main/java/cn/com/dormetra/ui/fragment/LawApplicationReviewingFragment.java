/*
 * Shows the screen for a legal-aid application under review; its only interaction is a book icon
 * that opens LawHelpActivity.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LawHelpActivity;

public class LawApplicationReviewingFragment extends BaseFragment {


    @BindView(R.id.icon_book)
    ImageView iconBook;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_law_application_reviewing;
    }

    @Override
    public void initViews(View view) {
        // Populates iconBook from the inflated view, and setupListeners dereferences it, so the
        // binding has to happen first.
        ButterKnife.bind(this, view);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Returned unattached, leaving the fragment machinery to add it to the container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void setupListeners(Activity activity, View rootView) {
        iconBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts the help screen from the hosting activity.
                Intent intent = new Intent(getActivity(), LawHelpActivity.class);
                startActivity(intent);
            }
        });
    }
}
