/*
 * Wraps another map and silently drops writes whose key or value is null or has an empty
 * toString(), so entries added through this wrapper are never empty. Reads, size, views and clear
 * go straight to the delegate. The returned views are the delegate's own, so writes through them
 * bypass the filter.
 */
package app.helper;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class NonEmptyMap implements Map {
    private Map delegate;

    public NonEmptyMap(Map delegate) {
        this.delegate = delegate;
    }

    @Override // java.util.Map
    public void clear() {
        this.delegate.clear();
    }

    @Override // java.util.Map
    public boolean containsKey(Object key) {
        return this.delegate.containsKey(key);
    }

    @Override // java.util.Map
    public boolean containsValue(Object value) {
        return this.delegate.containsValue(value);
    }

    @Override // java.util.Map
    public Set entrySet() {
        return this.delegate.entrySet();
    }

    @Override // java.util.Map
    public Object get(Object key) {
        return this.delegate.get(key);
    }

    @Override // java.util.Map
    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override // java.util.Map
    public Set keySet() {
        return this.delegate.keySet();
    }

    @Override // java.util.Map
    public Object put(Object key, Object value) {
        // Returns null for a dropped pair, the same as for a new key, so callers cannot tell a
        // drop from an insert. For example, put("g", "") leaves the map unchanged.
        if (key == null || key.toString().isEmpty() || value == null || value.toString().isEmpty()) {
            return null;
        }
        return this.delegate.put(key, value);
    }

    @Override // java.util.Map
    public void putAll(Map m) {
        if (m != null) {
            // Each entry goes through put, so the filter applies one entry at a time; a null map
            // is ignored rather than throwing.
            for (Entry entry : (Set<Entry>) m.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override // java.util.Map
    public Object putIfAbsent(Object key, Object value) {
        if (key == null || key.toString().isEmpty() || value == null || value.toString().isEmpty()) {
            return null;
        }
        // Returns null both when the key was absent and is now stored and when the key already
        // existed and nothing changed.
        return this.delegate.containsKey(key) ? null : this.delegate.put(key, value);
    }

    @Override // java.util.Map
    public Object remove(Object key) {
        // A null key returns null without reaching the delegate.
        if (key == null) {
            return null;
        }
        return this.delegate.remove(key);
    }

    @Override // java.util.Map
    public int size() {
        return this.delegate.size();
    }

    @Override // java.lang.Object
    public String toString() {
        return this.delegate.toString();
    }

    @Override // java.util.Map
    public Collection values() {
        return this.delegate.values();
    }
}
