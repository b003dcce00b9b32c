/*
 * Abstract keyed cache: subclasses store, look up, remove and clear entries, and report last-seen
 * and expiry times.
 */
package unnamed;

public abstract class DataCache<T, K> {
    public abstract void store(T data);

    public abstract long getLastSeen(T data);

    public abstract long getExpiry(T data);

    public abstract T lookup(K key);

    public abstract void remove(T data);

    public abstract void clear(T data);
}
