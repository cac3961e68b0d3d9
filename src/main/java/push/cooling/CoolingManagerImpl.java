/*
 * Tracks timed cooling windows that block subscribe and unsubscribe requests, and answers whether
 * a given request may go ahead. The cool* methods open or renew a window. The two market-wide
 * windows each live in a single CoolingState field. Per-package windows live in six maps, one for
 * each pairing of topic kind (alias, tag, app) with direction (sub, unsub). getCoolingState checks
 * the market window for the request's direction first, then the map chosen by the topic prefix;
 * the is*Cooling methods also fall back to the market window. Windows lapse by clock only, and no
 * code here removes map entries.
 */
package push.cooling;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import app.util2.Logger2;

public class CoolingManagerImpl implements CoolingManager {
    /**
     * Each map is keyed by package name. A package gets its entry on its first valid cooling call,
     * and later calls only update that entry's duration and end time.
     */
    private ConcurrentHashMap<String, CoolingState> appSubStates = new ConcurrentHashMap();
    private ConcurrentHashMap<String, CoolingState> appUnsubStates = new ConcurrentHashMap();
    private ConcurrentHashMap<String, CoolingState> aliasSubStates = new ConcurrentHashMap();
    private ConcurrentHashMap<String, CoolingState> aliasUnsubStates = new ConcurrentHashMap();
    private ConcurrentHashMap<String, CoolingState> tagSubStates = new ConcurrentHashMap();
    private ConcurrentHashMap<String, CoolingState> tagUnsubStates = new ConcurrentHashMap();
    /**
     * Both market windows start disabled, so the market is not cooling until coolMarketSub or
     * coolMarketUnsub runs with a positive time.
     */
    private CoolingState marketSubState = new CoolingState();
    private CoolingState marketUnsubState = new CoolingState();



    /**
     * Opens or renews a per-package window in the given map, with end time set to now plus time.
     * For example, time 30000 at clock 1000000 gives end time 1030000 and duration 30000. An empty
     * package or a non-positive time is logged and ignored.
     */
    private void coolPackage(String pkg, long time, ConcurrentHashMap<String, CoolingState> states) {
        if (TextUtils.isEmpty(pkg) || time <= 0) {
            Logger2.debug("SubCoolingManagerImpl", " onAppCooling mSubCoolingTime param error  = " + time + " pkg= " + pkg);
            return;
        }
        Logger2.debug("SubCoolingManagerImpl", " onAppCooling mSubCoolingTime= " + time + " pkg= " + pkg);
        // A new entry is created enabled. An existing entry keeps its enabled flag and only gets a
        // fresh duration and end time.
        if (states.get(pkg) == null) {
            states.put(pkg, new CoolingState(true, time, time + System.currentTimeMillis(), pkg));
        } else {
            states.get(pkg).setCoolingDuration(time);
            states.get(pkg).setEndTime(time + System.currentTimeMillis());
        }
    }

    /**
     * 应用冷静期状态
     */
    private void applyMarketCooling(CoolingState state, long time) {
        // A non-positive time is logged and leaves the window as it was. Otherwise the state is
        // re-enabled with end time now plus time, so a later call replaces the earlier window
        // instead of adding to it.
        if (time <= 0) {
            Logger2.debug("SubCoolingManagerImpl", " onMarketCooling param error  = " + time);
            return;
        }
        if (state == null) {
            state = new CoolingState(true, time, System.currentTimeMillis() + time);
        } else {
            state.setEnabled(true);
            state.setCoolingDuration(time);
            state.setEndTime(System.currentTimeMillis() + time);
        }
    }

    @Override
    public void coolMarketUnsub(long time) {
        // Once this window is active, every unsubscribe check with a non-empty package reports
        // cooling, in getCoolingState and in the isUnSub*Cooling methods alike.
        Logger2.debug("SubCoolingManagerImpl", " onMarketUnSubCooling mSubCoolingTime= " + time);
        applyMarketCooling(marketUnsubState, time);
    }

    @Override
    public int getCoolingState(String pkg, String topic, boolean isBind) {
        // The result is 0 when the request may proceed, 10083 when the market window for its
        // direction is active, and 10084 when only the package window for its topic kind is
        // active. An empty package or topic gives 0.
        int result = 0;
        Logger2.debug("SubCoolingManagerImpl", "getCoolingState pkg= " + pkg + " topic= " + topic + " isBind= " + isBind);
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(topic)) return result;
        boolean isMarketInSubState;
        if (isBind) {
            //订阅
            isMarketInSubState = isMarketSubCooling();
        } else {
            //退订
            isMarketInSubState = isMarketUnsubCooling();
        }
        // The market check runs first, so an active market window yields 10083 even when a package
        // window is also active.
        if (isMarketInSubState) {
            Logger2.debug("SubCoolingManagerImpl", "getCoolingState isMarketSubCooling = " + isMarketInSubState);
            result = 10083;
        } else {
            boolean isCooling = false;
            // The topic kind comes from its prefix. For example, "tag/news" with isBind false
            // checks the tag unsubscribe map for pkg. A topic with none of the three prefixes
            // leaves isCooling false, so the result is 0.
            if (topic.startsWith("ali/")) {
                if (isBind) {
                    isCooling = isSubAliasCooling(pkg);
                } else {
                    isCooling = isUnSubAliasCooling(pkg);
                }
            } else if (topic.startsWith("tag/")) {
                if (isBind) {
                    isCooling = isSubTagCooling(pkg);
                } else {
                    isCooling = isUnSubTagCooling(pkg);
                }
            } else if (topic.startsWith("app/")) {
                if (isBind) {
                    isCooling =  isSubAppCooling(pkg);
                } else {
                    isCooling = isUnSubAppCooling(pkg);
                }
            }
            if (isCooling) {
                Logger2.debug("SubCoolingManagerImpl", "getCoolingState isAppCooling = " + isCooling);
                result = 10084;
            }
        }
        return result;
    }

    @Override
    public void coolAliasSub(String pkg, long time) {
        // These guards repeat the checks in coolPackage, so invalid input is dropped here without
        // the error log coolPackage would write.
        if (!TextUtils.isEmpty(pkg) && time > 0) {
            Logger2.debug("SubCoolingManagerImpl", " onSubAliasCooling mSubCoolingTime= " + time + " pkg= " + pkg);
            coolPackage(pkg, time, aliasSubStates);
        }
    }

    @Override
    public void coolAppUnsub(String pkg, long time) {
        if (!TextUtils.isEmpty(pkg) && time > 0) {
            Logger2.debug("SubCoolingManagerImpl", " onUnSubAppCooling mSubCoolingTime= " + time + " pkg= " + pkg);
            coolPackage(pkg, time, appUnsubStates);
        }
    }

    @Override
    public void coolAliasUnsub(String pkg, long time) {
        if (!TextUtils.isEmpty(pkg) && time > 0) {
            Logger2.debug("SubCoolingManagerImpl", " onUnSubAliasCooling mSubCoolingTime= " + time + " pkg= " + pkg);
            coolPackage(pkg, time, aliasUnsubStates);
        }
    }

    @Override
    public void coolTagUnsub(String pkg, long time) {
        if (!TextUtils.isEmpty(pkg) && time > 0) {
            Logger2.debug("SubCoolingManagerImpl", " onUnSubTagCooling mSubCoolingTime= " + time + " pkg= " + pkg);
            coolPackage(pkg, time, tagUnsubStates);
        }
    }

    @Override
    public void coolTagSub(String pkg, long time) {
        if (!TextUtils.isEmpty(pkg) && time > 0) {
            Logger2.debug("SubCoolingManagerImpl", " onSubTagCooling mSubCoolingTime= " + time + " pkg= " + pkg);
            coolPackage(pkg, time, tagSubStates);
        }
    }

    @Override
    public boolean isMarketSubCooling() {
        // Delegates to the market subscribe window's clock test. It is true only after
        // coolMarketSub with a positive time, and only while that window lasts.
        return marketSubState == null ? false : marketSubState.isCooling();
    }

    @Override
    public void coolMarketSub(long time) {
        Logger2.debug("SubCoolingManagerImpl", " onMarketSubCooling mSubCoolingTime= " + time);
        applyMarketCooling(marketSubState, time);
    }

    @Override
    public boolean isMarketUnsubCooling() {
        // Same test as isMarketSubCooling, applied to the window set by coolMarketUnsub.
        return marketUnsubState == null ? false : marketUnsubState.isCooling();
    }

    @Override
    public void coolAppSub(String pkg, long time) {
        // Unlike the other per-package cool methods, this logs before validating, so invalid calls
        // are logged here but never reach coolPackage.
        Logger2.debug("SubCoolingManagerImpl", " onSubAppCooling mSubCoolingTime= " + time + " pkg= " + pkg);
        if (!TextUtils.isEmpty(pkg) && time > 0) {
            coolPackage(pkg, time, appSubStates);
        }
    }

    /**
     * An active market subscribe window counts for every non-empty package. Otherwise the
     * package's own alias window decides, and a package with no entry is not cooling.
     */
    public boolean isSubAliasCooling(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.debug("SubCoolingManagerImpl", " getSubAliasCoolingState pkg isempty ");
            return false;
        } else if (isMarketSubCooling()) {
            Logger2.debug("SubCoolingManagerImpl", " isSubAliasCooling is isMarketSubCooling ");
            return true;
        } else if (aliasSubStates.get(pkg) == null || !aliasSubStates.get(pkg).isCooling()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same order as isSubAliasCooling: the market subscribe window first, then the package's app
     * subscribe entry.
     */
    public boolean isSubAppCooling(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.debug("SubCoolingManagerImpl", " getSubAppCoolingState pkg isempty ");
            return false;
        } else if (isMarketSubCooling()) {
            Logger2.debug("SubCoolingManagerImpl", " isSubAppCooling is isMarketSubCooling ");
            return true;
        } else if (appSubStates.get(pkg) == null || !appSubStates.get(pkg).isCooling()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Market subscribe window first, then the package's tag subscribe entry; a missing entry means
     * not cooling.
     */
    public boolean isSubTagCooling(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.debug("SubCoolingManagerImpl", " getSubTagCoolingState pkg isempty ");
            return false;
        } else if (isMarketSubCooling()) {
            Logger2.debug("SubCoolingManagerImpl", " isSubTagCooling is isMarketSubCooling ");
            return true;
        } else if (tagSubStates.get(pkg) == null || !tagSubStates.get(pkg).isCooling()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the market unsubscribe window, not the subscribe one, before checking the package's
     * alias unsubscribe entry.
     */
    public boolean isUnSubAliasCooling(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.debug("SubCoolingManagerImpl", " getUnSubAliasCoolingState pkg isempty ");
            return false;
        } else if (isMarketUnsubCooling()) {
            Logger2.debug("SubCoolingManagerImpl", " isUnSubAliasCooling is isMarketUnSubCooling ");
            return true;
        } else if (aliasUnsubStates.get(pkg) == null || !aliasUnsubStates.get(pkg).isCooling()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Market unsubscribe window first, then the package's app unsubscribe entry.
     */
    public boolean isUnSubAppCooling(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.debug("SubCoolingManagerImpl", " getUnSubAppCoolingState pkg isempty ");
            return false;
        } else if (isMarketUnsubCooling()) {
            Logger2.debug("SubCoolingManagerImpl", " isUnSubAppCooling is isMarketUnSubCooling ");
            return true;
        } else if (appUnsubStates.get(pkg) == null || !appUnsubStates.get(pkg).isCooling()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Market unsubscribe window first, then the package's tag unsubscribe entry.
     */
    public boolean isUnSubTagCooling(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.debug("SubCoolingManagerImpl", " getUnSubTagCoolingState pkg isempty ");
            return false;
        } else if (isMarketUnsubCooling()) {
            Logger2.debug("SubCoolingManagerImpl", " isUnSubTagCooling is isMarketUnSubCooling ");
            return true;
        } else if (tagUnsubStates.get(pkg) == null || !tagUnsubStates.get(pkg).isCooling()) {
            return false;
        } else {
            return true;
        }
    }
}
