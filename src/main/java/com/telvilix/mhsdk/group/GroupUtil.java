/*
 * Public static entry points to the group layer: the group service instance, the group table name
 * and key column that other tables reference, cached or waiting lookups by id, the subset of
 * ppt-type groups, and reloading given ids through MHGroupFactory.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class GroupUtil {

    public static MHIGroupService getGroupService() {
        return MHGroupService.getInstance();
    }

    public static String getTableName() {
        return "TBL_GROUP";
    }

    public static String getKeyColumn() {
        return DbColumn4MHGroup.idColumn.getName();
    }


    /**
     * Looks up a group, logging when it is not cached yet.
     */
    public static MHIGroup getGroupById(String groupId) {
        // A cache miss only logs; either way, the lookup itself is left to the service.
        if (MHGroupFactory.instance.getCachedGroup(groupId) == null) {
            MxLog.warn(groupId, "syncWait default 1000");
        }
        return MHGroupService.getInstance().getGroup(groupId);
    }

    public static MHIGroup getGroupWait(String groupId, long ms) {
        return MHGroupService.getInstance().getGroupSyncWait(groupId, ms);
    }


    public static Set<MHIGroup> getPptGroups() {
        Set<MHGroup> hashSet = MHGroupFactory.getInstance().filterGroups(null, null, null, null, null);
        // Iterator.remove drops non-ppt groups in place without a ConcurrentModificationException,
        // and "ppt".equals also handles a null group type.
        for (Iterator<MHGroup> iterator = hashSet.iterator(); iterator.hasNext();) {
            MHGroup group = iterator.next();
            if (!"ppt".equals(group.getGroupType())) {
                iterator.remove();
            }
        }
        return CollectionUtil.castSet(hashSet);
    }

    public static void reloadGroups(Collection<String> groupIds) {
        MHGroupFactory.instance.syncGroupIds(groupIds);
    }

}
