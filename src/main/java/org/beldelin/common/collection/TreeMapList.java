/*
 * A sorted multimap: putValue creates a key's list on its first value, and allValues joins the
 * lists into a new list in key order, each list kept in insertion order.
 */
package org.beldelin.common.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A TreeMap holding a list of values for each key.
 */
public class TreeMapList<K, V> extends TreeMap<K, List<V>> {

    /**
     * Adds a value to the list of the key.
     */
    public void putValue(K key, V value) {
        computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /**
     * @return the values of all keys
     */
    public List<V> allValues() {
        List<V> all = new ArrayList<>();
        for(List<V> l : values())
            all.addAll(l);
        return all;
    }
}
