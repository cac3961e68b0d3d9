package app.util2;

/**
 * Compares version numbers.
 */
public class VersionUtil {
    public static boolean isBelow(long version, long limit) {
        return version < limit;
    }

    /** False for an unknown (null) version. */
    public static boolean isAtLeast(Long version, long limit) {
        return version != null && version >= limit;
    }
}
