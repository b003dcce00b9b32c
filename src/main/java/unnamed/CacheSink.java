/*
 * Holds an OkHttp InternalCache reference and implements Closeable and Flushable, with empty close
 * and flush bodies.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;

import okhttp3.internal.cache.InternalCache;

public final class CacheSink implements Closeable, Flushable {
    public InternalCache internalCache;

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }
}
