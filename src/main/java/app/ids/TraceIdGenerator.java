/*
 * Produces ids of the form timestamp-count-hex6, for example "1700000000000-0042-a1b2c3", where
 * the count is zero-padded to at least four digits.
 */
package app.ids;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class TraceIdGenerator {

    private static final AtomicLong counter = new AtomicLong(0);

    private static final Object lock = new Object();

    public static String next() {
        long timestamp;
        synchronized (lock) {
            timestamp = System.currentTimeMillis();
            long count = counter.incrementAndGet();
            // Once the count passes 999999 it restarts at 1. Doing this under the lock keeps the
            // reset and the read consistent between threads.
            if (count > 999999) {
                counter.set(0);
                count = counter.incrementAndGet();
            }
            String uuid6 = UUID.randomUUID().toString().replace("-", "").substring(0, 6);
            return String.format(Locale.getDefault(), "%d-%04d-%s",
                    timestamp, count, uuid6);
        }
    }
}
