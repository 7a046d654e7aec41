/*
 * Builds a rows-by-columns grid of member views in code instead of taking them from the layout.
 * setupViews adds a PercentFrameLayout to the inflated FrameLayout root and places one bordered
 * cell per grid position, each holding a new MHMemberView. The views are stored row by row in
 * memberViews, which getMemberViews returns. Grids no larger than 2x2 request MEDIUM streams and
 * larger ones request LOW, and extraMembersAllowed can limit visibility to the first index.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;

public class ConferenceMainLayout_NxN extends ConferenceMainLayout {
	MHMemberView[] memberViews;
	/**
	 * Set only by newInstance; they decide the size of the array and each cell's share of the
	 * screen.
	 */
	int rows,columns;
	/**
	 * When false, isIndexVisible reports only index 0 as visible.
	 */
	boolean extraMembersAllowed = true;

	public static ConferenceMainLayout_NxN newInstance(ConferenceMainFragment conferenceMainFragment, IMHConference currentConference, int rows, int columns) {
		ConferenceMainLayout_NxN fragment = new ConferenceMainLayout_NxN();
		fragment.fragment = conferenceMainFragment;
		fragment.rows = rows;
		fragment.columns = columns;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.conf_main_layout_nxn, container, false);
	}

	@Override
	void setupViews(View v) {
		buildGrid(v);
	}

	private void buildGrid(View root) {
		// The root of conf_main_layout_nxn must be a FrameLayout, or this cast throws.
		FrameLayout rootLayout = ((FrameLayout) root);
		// Uses the owning fragment's activity as the context, so that fragment must be attached
		// when the grid is built.
		Activity context = fragment.getActivity();
		PercentFrameLayout pfl = new PercentFrameLayout(context);
		rootLayout.addView(pfl,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// With rows or columns of 0, the array is empty and no cell is created.
		memberViews = new MHMemberView[rows * columns];
		for(int r = 0;r<rows;r++)
		{
			for (int c = 0; c<columns;c++)
			{
				// The 0x0 base size is overridden by the percent values. Example for rows=2,
				// columns=3: every cell is 1/3 wide and 1/2 high, and the cell at r=1, c=2 starts
				// at left 2/3, top 1/2.
				PercentFrameLayout.LayoutParams percentLayoutParams = new PercentFrameLayout.LayoutParams(0,0);
				PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = ((percentLayoutParams).getPercentLayoutInfo());
				percentLayoutInfo.widthPercent = 1f / columns;
				percentLayoutInfo.heightPercent = 1f / rows;
				percentLayoutInfo.leftMarginPercent = 1f / columns * c;
				percentLayoutInfo.topMarginPercent = 1f / rows * r;
				FrameLayout frameLayout = new FrameLayout(context);
				// A cell draws a divider on its right unless it is in the last column, and at its
				// bottom unless it is in the last row. The bottom-right cell gets resource 0,
				// which means no background.
				if (r == rows - 1) {
					if (c == columns - 1) {
						frameLayout.setBackgroundResource(0);
					} else {
						frameLayout.setBackgroundResource(R.drawable.shape_bg_line_right);
					}
				} else {
					if (c == columns - 1) {
						frameLayout.setBackgroundResource(R.drawable.shape_bg_line_bottom);
					} else {
						frameLayout.setBackgroundResource(R.drawable.shape_bg_line_bottom_right);
					}
				}
				pfl.addView(frameLayout, percentLayoutParams);

				FrameLayout.LayoutParams memberParam = new
						FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The 1-pixel margin leaves the cell's divider background visible around the
				// member view.
				memberParam.setMargins(1, 1, 1, 1);

				// For rows=2, columns=3, the view for the cell at r=1, c=2 lands at index 1*3+2=5.
				MHMemberView memberView = new MHMemberView(fragment.getActivity(), null);

				frameLayout.addView(memberView,memberParam);

				// cells are stored row by row
				memberViews[r*columns+c] = memberView;
			}
		}
	}
	@NonNull
	@Override
	MHMemberView[] getMemberViews() {
		return memberViews;
	}

	@Override
	boolean isIndexVisible(int index) {
		// With extraMembersAllowed false, index 0 stays visible and index 1 is hidden. With it
		// true, the base rule decides, and that rule returns true.
		return !(index > 0 && !extraMembersAllowed)&&super.isIndexVisible(index);
	}

	@Override
	MHStreamDescription.LevelEnum getStreamLevel(MHMemberView view) {
		// A 2x2 or 2x1 grid gives MEDIUM. A 3x3 or 1x3 grid gives LOW, because one dimension
		// exceeds 2.
		if(columns <=2&&rows <= 2) {
			return MHStreamDescription.LevelEnum.MEDIUM;
		}
		else{
			return MHStreamDescription.LevelEnum.LOW;
		}
	}
	@Override
	public void onPrepareMemberMenu(MHMemberView memberview, IMHParticipant participant, Menu menu) {
		super.onPrepareMemberMenu(memberview, participant, menu);
		// Hides the show-in-main entry for every member of the grid; the item must exist in the
		// menu passed in.
		menu.findItem(R.id.menu_show_in_main).setVisible(false);
	}
}
