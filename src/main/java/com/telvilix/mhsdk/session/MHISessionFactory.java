package com.telvilix.mhsdk.session;

/**
 * The factory that holds the cached sessions; watchers get CachedSessions.Added/Removed/Cleared
 * from it.
 */
public interface MHISessionFactory extends MHWatch4SessionFactory.MHISessionFactoryWatchable {
}
