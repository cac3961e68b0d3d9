/*
 * In-memory CacheStore backed by a Hashtable. init ignores its name and path and creates a fresh
 * table, so init must run before any other method, or they throw NullPointerException. Hashtable
 * rejects null keys and values. close only clears the table, and the store stays usable
 * afterwards.
 */
package app.store;

import app.cache.CacheStore;
import app.cache.CacheValue;

import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableCache implements CacheStore {

    private Hashtable<String, CacheValue> keys;

    @Override
    public Enumeration<String> keys() {
        return this.keys.keys();
    }

    @Override
    public CacheValue get(String key) {
        return this.keys.get(key);
    }

    @Override
    public void put(String key, CacheValue value) {
        this.keys.put(key, value);
    }

    @Override
    public void clear() {
        this.keys.clear();
    }

    @Override
    public void close() {
        this.keys.clear();
    }

    @Override
    public void init(String name, String path) {
        this.keys = new Hashtable<>();
    }

    @Override
    public boolean contains(String key) {
        return this.keys.containsKey(key);
    }

    @Override
    public void remove(String key) {
        this.keys.remove(key);
    }
}
