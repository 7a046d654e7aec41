/*
 * Overrides only loadGroups, filtering the SDK's saved groups into a fresh list; the rest of the
 * list behaviour comes from GroupAdapter.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;

/**
 * The group list of GroupListActivity: only the system public groups (isOpenGroup) and the
 * groups the user saved to the contact list (isSaved, set by addToSavedList).
 */
public class GroupAdapterForSaved extends GroupAdapter {

    public GroupAdapterForSaved(Context context) {
        super(context);
    }

    @Override
    public void loadGroups() {
        groups = new ArrayList<>();
        for (MHIGroup group : MHCore.getInstance().getGroupService().getSavedGroups()) {
            // A group that is open, saved or both is kept; one that is neither is dropped.
            if (group.isOpenGroup() || group.isSaved()) {
                groups.add(group);
            }
        }
    }
}
