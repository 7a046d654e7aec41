/*
 * Hosts fragments as ViewPager pages. The subclass's getItem creates each fragment. A page that
 * leaves is removed, and its saved instance state is kept by position so a recreated page starts
 * from it. Adds and removes made during an update go into one FragmentTransaction, which
 * finishUpdate commits, allowing state loss, and runs at once. Only the primary page's fragment
 * shows its menu. saveState and restoreState carry both the saved states and the live fragments
 * into a new adapter.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Fragment;
import android.app.Fragment.SavedState;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private FragmentTransaction curTransaction;
	/**
	 * Indexed by page position, with null where no state has been saved.
	 */
	private final ArrayList<SavedState> savedStates;
	/**
	 * Live fragments by page position. An entry becomes null once its page is destroyed.
	 */
	private final ArrayList<Fragment> fragments;
	private Fragment currentPrimary;
	private final FragmentManager fragmentManager;

	public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
		this.curTransaction = null;
		this.savedStates = new ArrayList<SavedState>();
		this.fragments = new ArrayList<Fragment>();
		this.currentPrimary = null;
		this.fragmentManager = fragmentManager;
	}
	
	protected abstract Fragment getItem(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment;
		// A page that is still live is returned as is, without touching the transaction.
		if (fragments.size() > position) {
			fragment = fragments.get(position);
			if (fragment != null) {
				return fragment;
			}
		}

		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}

		fragment = getItem(position);
		if (savedStates.size() > position) {
			SavedState savedState = savedStates.get(position);
			if (savedState != null) {
				fragment.setInitialSavedState(savedState);
			}
		}
		// Pad with nulls so set(position) stays in range. A list of size 1 asked for position 3
		// gets three nulls added.
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		// 非当前页不显示菜单
		fragment.setMenuVisibility(false);
		fragments.set(position, fragment);
		curTransaction.add(container.getId(), fragment);


		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}

		while (this.savedStates.size() <= position) {
			this.savedStates.add(null);
		}

		// The state is saved before the removal is queued, while the fragment is still attached to
		// the manager.
		savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
		// The index exists because instantiateItem padded the list when it created this page.
		fragments.set(position, null);

		this.curTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != this.currentPrimary) {
			if (this.currentPrimary != null) {
				this.currentPrimary.setMenuVisibility(false);
			}

			if (fragment != null) {
				fragment.setMenuVisibility(true);
			}
			this.currentPrimary = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// Running pending transactions right away lets the fragments' views exist before
			// isViewFromObject compares them.
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Return true if the value returned from
	 * {@link #instantiateItem(ViewGroup, int)} is the same object as the
	 * {@link View} added to the {@link ViewPager}.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = null;
		if (this.savedStates.size() > 0) {
			state = new Bundle();
			SavedState[] fss = new SavedState[this.savedStates.size()];
			this.savedStates.toArray(fss);
			// The Bundle holds "states" for the saved-state array and one "f"+index key per live
			// fragment, for example "f2".
			state.putParcelableArray("states", fss);
		}
		for (int i = 0; i < this.fragments.size(); i++) {
			Fragment f = this.fragments.get(i);
			if (f != null) {
				if (state == null) {
					state = new Bundle();
				}
				String key = "f" + i;
				fragmentManager.putFragment(state, key, f);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state != null) {
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			Parcelable[] fss = bundle.getParcelableArray("states");
			this.savedStates.clear();
			this.fragments.clear();
			if (fss != null) {
				for (Parcelable parcelable : fss) {
					this.savedStates.add((SavedState) parcelable);
				}
			}
			for (String key : bundle.keySet()) {
				// "states" doesn't start with "f", so only fragment keys are parsed. The rest of
				// each key is the page index.
				if (key.startsWith("f")) {
					int index = Integer.parseInt(key.substring(1));
					Fragment f = fragmentManager.getFragment(bundle, key);
					if (f != null) {
						while (this.fragments.size() <= index) {
							this.fragments.add(null);
						}
						// 非当前页不显示菜单
						f.setMenuVisibility(false);
						this.fragments.set(index, f);
					} else {
						Log.w("FragmentStatePagerAdapter", "Bad fragment at key " + key);
					}
				}
			}
		}
	}
}
