package cn.com.dormetra.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

/**
 * Serves a fixed list of fragments to a pager by position, reading the count and each page
 * straight from the list it was given.
 */
public class NavigationAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;
	public NavigationAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}


	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

}
