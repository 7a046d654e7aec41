package com.telvilix.mhsdk.group;

/**
 * The group factory as seen from outside the package: the cache of group objects, watchable for
 * groups being added, removed or cleared (MHWatch4GroupFactory.CachedGroups).
 */
public interface MHIGroupFactory extends MHWatch4GroupFactory.MHIGroupFactoryWatchable {
}
