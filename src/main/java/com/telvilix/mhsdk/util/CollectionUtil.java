package com.telvilix.mhsdk.util;

import java.util.List;
import java.util.Set;

/**
 * Unchecked up-casts of collections, e.g. List&lt;MHContact&gt; to List&lt;MHIContact&gt;. The
 * result is the same collection object; whoever gets it must only read it as T (adding a T of
 * another class would break the owner's list).
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> castList(List<? extends T> list) {
        return (List<T>) list;
    }

    @SuppressWarnings("unchecked")
    public static <T> Set<T> castSet(Set<? extends T> set) {
        return (Set<T>) set;
    }
}
