package com.telvilix.mhsdk.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A map with weak keys (an entry goes away once its key is otherwise unreachable) that is safe to
 * use from several threads. {@link #keySet()} returns a copy, so callers may iterate it while the
 * map is changed, also by the code run inside the loop.
 */
public class CopyOnWriteWeakHashMap<K, V> {
    private final WeakHashMap<K, V> map = new WeakHashMap<>();

    public synchronized V get(Object key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(Object key) {
        return map.remove(key);
    }

    public synchronized boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * @return a read-only copy of the keys still reachable now
     */
    public synchronized Set<K> keySet() {
        return Collections.unmodifiableSet(new HashSet<>(map.keySet()));
    }
}
