package app.map;

import static app.map.ContainerUtils.EMPTY_INTS;
import static app.map.ContainerUtils.EMPTY_OBJECTS;

import androidx.annotation.Nullable;

import java.util.ConcurrentModificationException;
import java.util.Map;

/**
 * Map kept as two parallel arrays. hashes holds key hash codes in ascending order. keysAndValues
 * holds entry i's key at slot 2i and its value at 2i+1. The class is not synchronized: when count
 * changes in the middle of an operation, it throws ConcurrentModificationException instead of
 * continuing.
 */
public class  ArrayMap2<K, V> {

    // Smaller of the two pooled array sizes; BASE_SIZE * 2 is the larger one.
    private static final int BASE_SIZE = 4;

    /**
     * Static free lists shared by every instance and guarded by the PoolLock class lock. Each
     * pooled Object[] holds the next pooled array in slot 0 and its matching hashes array in slot
     * 1. The size fields count the links in each list.
     */
    @Nullable
    static Object[] smallPool;
    static int smallPoolSize;
    @Nullable
    static Object[] bigPool;
    static int bigPoolSize;

    int[] hashes = EMPTY_INTS;

    Object[] keysAndValues = EMPTY_OBJECTS;

    int count = 0;

    public ArrayMap2() {
    }

    /**
     * An out-of-range index during the search is reported as concurrent modification rather than
     * as an index error.
     */
    private static int binarySearch(int[] hashes, int count, int hash) {
        try {
            return ContainerUtils.binarySearch(hashes, count, hash);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Make the array map empty.  All storage is released.
     */
    public void clear() {
        // Fields are reset before recycling, so this map never refers to arrays that already sit
        // in a pool.
        final int osize = count;
        if (osize > 0) {
            final int[] ohashes = hashes;
            final Object[] okeysAndValues = keysAndValues;

            hashes = EMPTY_INTS;
            keysAndValues = EMPTY_OBJECTS;
            count = 0;

            recycleArrays(ohashes, okeysAndValues, osize);
        }
        // A nonzero count here means another thread inserted while the arrays were being released.
        if (count > 0) {
            // Make sure everything is cleaned up.
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Ensure the array map can hold at least <var>minimumCapacity</var>
     * items.
     */
    public void ensureCapacity(int minimumCapacity) {
        // Capacity never shrinks here. Only the first count entries (2 * count key/value slots)
        // are copied. The old arrays are recycled after the copy because recycling overwrites
        // their slots 0 and 1.
        final int osize = count;
        if (hashes.length < minimumCapacity) {
            final int[] ohashes = hashes;
            final Object[] okeysAndValues = keysAndValues;

            allocate(minimumCapacity);

            if (count > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, osize);
                System.arraycopy(okeysAndValues, 0, keysAndValues, 0, osize << 1);
            }

            recycleArrays(ohashes, okeysAndValues, osize);
        }
        if (count != osize) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Returns true if the key exists in the array. This is equivalent to
     * {@link #indexOfKey(Object)} >= 0.
     *
     * @param key The key to search for.
     * @return Returns true if the key exists, else false.
     */
    public boolean containsKey(@Nullable Object key) {
        return indexOfKey(key) >= 0;
    }

    /**
     * Returns the index of a key in the set.
     *
     * @param key The key to search for.
     * @return Returns the index of the key if it exists, else a negative integer.
     */
    public int indexOfKey(@Nullable Object key) {
        return key == null ? indexOfNull() : indexOf(key, key.hashCode());
    }

    /**
     * The binary search lands on any entry with a matching hash, so the run of equal hashes is
     * scanned forward, then backward, with equals. A miss returns ~end, the slot after the run, so
     * a new key goes after keys whose hashes collide with it. Example: hashes [3,5,5,7] and an
     * absent key hashing to 5 give end 3, so the result is -4. An empty map returns -1, which is
     * insertion point 0.
     */
    int indexOf(Object key, int hash) {
        final int N = count;
        if (N == 0) return -1;
        int index = binarySearch(hashes, N, hash);
        if (index < 0) return index;
        if (key.equals(keysAndValues[index << 1])) return index;
        int end;
        for (end = index + 1; end < N && hashes[end] == hash; end++) {
            if (key.equals(keysAndValues[end << 1])) return end;
        }
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (key.equals(keysAndValues[i << 1])) return i;
        }
        return ~end;
    }

    /**
     * Null keys are stored with hash 0 and matched by identity; otherwise this works like indexOf.
     */
    int indexOfNull() {
        final int N = count;
        if (N == 0) return -1;
        int index = binarySearch(hashes, N, 0);
        if (index < 0) return index;
        if (null == keysAndValues[index << 1]) return index;
        int end;
        for (end = index + 1; end < N && hashes[end] == 0; end++) {
            if (null == keysAndValues[end << 1]) return end;
        }
        for (int i = index - 1; i >= 0 && hashes[i] == 0; i--) {
            if (null == keysAndValues[i << 1]) return i;
        }
        return ~end;
    }

    /**
     * Returns true if the value exists in the array.
     *
     * @param value The value to search for.
     * @return Returns true if the value exists, else false.
     */
    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    /**
     * Return the value corresponding to a particular key.
     *
     * @param key The key to look for.
     * @return Returns the corresponding value, or null if none is present.
     */
    public @Nullable V get(Object key) {
        final int index = indexOfKey(key);
        return index >= 0 ? (V) keysAndValues[(index << 1) + 1] : null;
    }

    /**
     * Linear scan over the value slots only (odd indices). Returns the entry index of the first
     * match, e.g. slot 5 gives entry 2, or -1 if none.
     */
    int indexOfValue(Object value) {
        final int N = count * 2;
        final Object[] kvs = keysAndValues;
        if (value == null) {
            for (int i = 1; i < N; i += 2) {
                if (kvs[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for (int i = 1; i < N; i += 2) {
                if (value.equals(kvs[i])) {
                    return i >> 1;
                }
            }
        }
        return -1;
    }

    /**
     * Sums key hash XOR value hash over all entries, the formula java.util.Map specifies. The
     * result therefore does not depend on entry order and agrees with other Map implementations. A
     * null key contributes hash 0.
     */
    @Override
    public int hashCode() {
        final int[] hashes = this.hashes;
        final Object[] keysAndValues = this.keysAndValues;
        int result = 0;
        for (int i = 1, s = 0, n = count; s < n; i += 2, s++) {
            Object value = keysAndValues[i];
            result += hashes[s] ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    /**
     * Return the key at the given index in the array.
     *
     * @param index The desired index, must be between 0 and {@link #size()}-1.
     * @return Returns the key stored at the given index.
     */
    public K keyAt(int index) {
        // The index is not checked against count. An index past the last entry but within capacity
        // returns null instead of throwing.
        return (K) keysAndValues[index << 1];
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    public V removeAt(int index) {
        final Object old = keysAndValues[(index << 1) + 1];
        final int osize = count;
        final int nsize;
        // With at most one entry, index must be 0, and the whole storage goes back to the pool.
        if (osize <= 1) {
            // Now empty.
            recycleArrays(hashes, keysAndValues, osize);
            hashes = EMPTY_INTS;
            keysAndValues = EMPTY_OBJECTS;
            nsize = 0;
        } else {
            nsize = osize - 1;
            int[] ohashes = hashes;
            Object[] okeysAndValues = keysAndValues;
            // Example: capacity 36 with 11 entries (11 < 36 / 3 = 12) reallocates to 11 + 5 = 16
            // slots and copies the 10 remaining entries around index.
            if (ohashes.length > (BASE_SIZE * 2) && osize < ohashes.length / 3) {
                // Shrunk enough to reduce size of arrays, but never below (BASE_SIZE*2).
                final int n = osize > (BASE_SIZE * 2) ? (osize + (osize >> 1)) : (BASE_SIZE * 2);

                allocate(n);

                if (osize != count) {
                    throw new ConcurrentModificationException();
                }

                if (index > 0) {
                    System.arraycopy(ohashes, 0, hashes, 0, index);
                    System.arraycopy(okeysAndValues, 0, keysAndValues, 0, index << 1);
                }
                if (index < nsize) {
                    System.arraycopy(ohashes, index + 1, hashes, index, nsize - index);
                    System.arraycopy(okeysAndValues, (index + 1) << 1, keysAndValues, index << 1,
                            (nsize - index) << 1);
                }
            } else {
                if (index < nsize) {
                    System.arraycopy(ohashes, index + 1, ohashes, index, nsize - index);
                    System.arraycopy(okeysAndValues, (index + 1) << 1, okeysAndValues, index << 1,
                            (nsize - index) << 1);
                }
                // Clears the vacated last pair so the array keeps no reference to the entry that
                // moved down or was removed.
                okeysAndValues[nsize << 1] = null;
                okeysAndValues[(nsize << 1) + 1] = null;
            }
        }
        if (osize != count) {
            throw new ConcurrentModificationException();
        }
        count = nsize;

        return (V) old;
    }

    /**
     * Returns a value for the given index in the ArrayMap.
     *
     * @param index The desired index, must be between 0 and {@link #size()}-1.
     * @return Returns the value associated with the given index.
     */
    public @Nullable V valueAt(int index) {
        return (V) keysAndValues[(index << 1) + 1];
    }

    /**
     * Set the value at a given index in the ArrayMap.
     *
     * @param index The desired index, must be between 0 and {@link #size()}-1.
     * @param value The new value to store at this index.
     * @return Returns the previous value at the given index.
     */
    public V setValueAt(int index, V value) {
        // Converted from entry index to value slot; not checked against count.
        index = (index << 1) + 1;
        V old = (V) keysAndValues[index];
        keysAndValues[index] = value;
        return old;
    }

    /**
     * Return the number of items in this array map.
     */
    public int size() {
        return count;
    }

    /**
     * An existing key has its value replaced in place, the old value is returned, and count is
     * unchanged. A new key is inserted at insertion point ~index, which keeps hashes sorted.
     */
    @Nullable
    public V put(K key, V value) {
        final int osize = count;
        final int index;
        final int hash;
        if (key == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = key.hashCode();
            index = indexOf(key, hash);
        }
        if (index >= 0) {
            int n = (index << 1) + 1;
            V old = (V) keysAndValues[n];
            keysAndValues[n] = value;
            return old;
        }

        final int n = ~index;
        // Growth steps: empty grows to BASE_SIZE (4), 4 to 7 entries grow to BASE_SIZE * 2 (8),
        // and from 8 on capacity grows by half again, so 8 becomes 12 and 12 becomes 18. Only
        // sizes 4 and 8 can come from the pools.
        if (osize >= hashes.length) {
            final int n2 = osize >= (BASE_SIZE * 2) ? (osize + (osize >> 1))
                    : (osize >= BASE_SIZE ? (BASE_SIZE * 2) : BASE_SIZE);

            final int[] ohashes = hashes;
            final Object[] okeysAndValues = keysAndValues;

            allocate(n2);

            if (osize != count) {
                throw new ConcurrentModificationException();
            }

            if (hashes.length > 0) {
                // The whole old arrays are copied; they are never longer than the new ones.
                // Recycling comes after the copy because it overwrites slots 0 and 1 and nulls the
                // rest.
                System.arraycopy(ohashes, 0, hashes, 0, ohashes.length);
                System.arraycopy(okeysAndValues, 0, keysAndValues, 0, okeysAndValues.length);
            }

            recycleArrays(ohashes, okeysAndValues, osize);
        }

        // Entries from n onward move up one slot to open a gap, keeping hash order.
        if (n < osize) {
            System.arraycopy(hashes, n, hashes, n + 1, osize - n);
            System.arraycopy(keysAndValues, n << 1, keysAndValues, (n + 1) << 1, (count - n) << 1);
        }

        if (osize != count || n >= hashes.length) {
            throw new ConcurrentModificationException();
        }

        hashes[n] = hash;
        keysAndValues[n << 1] = key;
        keysAndValues[(n << 1) + 1] = value;
        count++;
        return null;
    }

    /**
     * Remove the key/value mapping for the given key.
     *
     * @param key The key to remove.
     * @return Returns the value that was stored for this key, or null if there
     * was no such key.
     */
    @Nullable
    public V remove(Object key) {
        final int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    /**
     * Accepts another ArrayMap2 or any java.util.Map. A null value matches only when the other map
     * also contains the key, because get returns null for absent keys too. A NullPointerException
     * or ClassCastException from the other map's lookup, which Map.get may throw for unsupported
     * keys, counts as not equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ArrayMap2) {
            ArrayMap2 map = (ArrayMap2) object;
            if (size() != map.size()) {
                return false;
            }

            for (int i = 0; i < count; i++) {
                try {
                    K key = keyAt(i);
                    V mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                } catch (NullPointerException ignored) {
                    return false;
                } catch (ClassCastException ignored) {
                    return false;
                }
            }
            return true;
        } else if (object instanceof Map) {
            Map map = (Map) object;
            if (size() != map.size()) {
                return false;
            }

            for (int i = 0; i < count; i++) {
                try {
                    K key = keyAt(i);
                    V mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                } catch (NullPointerException ignored) {
                    return false;
                } catch (ClassCastException ignored) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation composes a string by iterating over its mappings. If
     * this map contains itself as a key or a value, the string "(this Map)"
     * will appear in its place.
     */
    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }

        // 28 characters per entry is only an initial capacity guess; the builder grows as needed.
        StringBuilder buffer = new StringBuilder(count * 28);
        buffer.append('{');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = keyAt(i);
            // A map containing itself would otherwise recurse without end.
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Only the exact sizes BASE_SIZE and BASE_SIZE * 2 are taken from a pool. A pooled array is
     * unlinked, and its slots 0 and 1 are cleared before use; the remaining slots were nulled when
     * it was recycled. Any other size, or an empty pool, gets fresh arrays.
     */
    private void allocate(int size) {
        if (size == (BASE_SIZE * 2)) {
            synchronized (PoolLock.class) {
                if (bigPool != null) {
                    keysAndValues = bigPool;
                    bigPool = (Object[]) keysAndValues[0];
                    hashes = (int[]) keysAndValues[1];
                    keysAndValues[1] = null;
                    keysAndValues[0] = null;
                    bigPoolSize--;
                    return;
                }
            }
        } else if (size == BASE_SIZE) {
            synchronized (PoolLock.class) {
                if (smallPool != null) {
                    keysAndValues = smallPool;
                    smallPool = (Object[]) keysAndValues[0];
                    hashes = (int[]) keysAndValues[1];
                    keysAndValues[1] = null;
                    keysAndValues[0] = null;
                    smallPoolSize--;
                    return;
                }
            }
        }

        hashes = new int[size];
        keysAndValues = new Object[size << 1];
    }

    /**
     * Pools arrays only when the hashes length is exactly BASE_SIZE or BASE_SIZE * 2, and only
     * while that pool holds fewer than 10; other arrays are simply dropped. Callers must not touch
     * the arrays afterwards, since another map may take them. size is the number of live entries.
     * Slots 2 through 2 * size - 1 are nulled, and slots beyond that are expected to be null
     * already. Example: size 3 clears slots 5 down to 2.
     */
    private static void recycleArrays(int[] hashes, Object[] keysAndValues, int size) {
        if (hashes.length == (BASE_SIZE * 2)) {
            synchronized (PoolLock.class) {
                // Use a maximum of 10 cached entries for each array size
                if (bigPoolSize < 10) {
                    keysAndValues[0] = bigPool;
                    keysAndValues[1] = hashes;

                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        keysAndValues[i] = null;
                    }

                    bigPool = keysAndValues;
                    bigPoolSize++;
                }
            }
        } else if (hashes.length == (BASE_SIZE)) {
            synchronized (PoolLock.class) {
                // Use a maximum of 10 cached entries for each array size
                if (smallPoolSize < 10) {
                    keysAndValues[0] = smallPool;
                    keysAndValues[1] = hashes;

                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        keysAndValues[i] = null;
                    }

                    smallPool = keysAndValues;
                    smallPoolSize++;
                }
            }
        }
    }
}
