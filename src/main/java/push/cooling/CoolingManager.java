/*
 * Contract for timed cooling windows that block subscribe or unsubscribe requests, either
 * market-wide or per package, split by alias, tag and app topic kinds.
 */
package push.cooling;

public interface CoolingManager {
    void coolMarketUnsub(long time);

    int getCoolingState(String pkg, String topic, boolean isBind);

    void coolAliasSub(String pkg, long time);

    void coolAppUnsub(String pkg, long time);

    void coolAliasUnsub(String pkg, long time);

    void coolTagUnsub(String pkg, long time);

    void coolTagSub(String pkg, long time);

    boolean isMarketSubCooling();

    void coolMarketSub(long time);

    boolean isMarketUnsubCooling();

    void coolAppSub(String pkg, long time);
}
