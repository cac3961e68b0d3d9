/*
 * Holds numeric limits for timeouts, page size, retries, cache lifetime and a score range.
 */
package app.config2;

public class ModelLimits {
    static int timeoutMs = 180000;
    static int pageSize = 2300;
    static int maxRetryCount = 12000;
    static long cacheTtlMs = 700L;
    static float minScore = 1.5f;
    static float maxScore = 2.0f;
}
