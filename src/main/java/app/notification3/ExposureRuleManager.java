/*
 * Singleton that holds four [group limit, inside limit] pairs used by the clear-all compensation
 * filter. It loads them from the server clear-all rule JSON at construction and reloads them
 * whenever the refresh registry calls onRefresh. It falls back to built-in defaults chosen by the
 * Android 16 device flag. getRule reads the current screen orientation and the control-center
 * merge state and turns them into a two-bit index. It returns a copy of the pair at that index.
 */
package app.notification3;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.RefreshListener;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.settings.ControlCenterMergeManager;
import app.settings.OrientationManager;

import app.util2.DeviceFlags;
import app.util2.Logger2;

public class ExposureRuleManager implements RefreshListener {
    /**
     * Indexed by the two-bit code from computeRuleIndex. getRule only works when this list holds
     * exactly four entries.
     */
    private List<int[]> exposureRules;
    private static class ExposureRuleManagerHolder {
        private static final ExposureRuleManager instance = new ExposureRuleManager();
    }

    public static ExposureRuleManager getInstance() {
        return ExposureRuleManagerHolder.instance;
    }

    private ExposureRuleManager() {
        resetRules();
        // Registering here means every later refresh callback re-parses the server rule.
        ListenerRegistry.getInstance().getRefreshCache().register(this);
    }

    /**
     * Bit 0 marks landscape and bit 1 marks a merged control center. Landscape and merged gives 3,
     * portrait and not merged gives 0, and portrait and merged gives 2.
     */
    private int computeRuleIndex(boolean isHorizontal, boolean isMerged) {
        int code = 0;
        // 第0位：横屏为1，竖屏为0；第1位：控制中心合并为1
        code |= isHorizontal ? 1 : 0;
        code |= isMerged ? 2 : 0;
        return code;
    }

    private void resetRules() {
        String config = DependencyManager.getInstance().getServerConfig().getClearAllExposeRule();
        parseRules(config);
    }

    /**
     * The entries are in index order 0 to 3. On Android 16 the portrait, not-merged case gets {6,
     * 1}, and on other versions it gets {6, 2}.
     */
    private void useDefaultRules() {
        exposureRules = new ArrayList<>();
        if (DeviceFlags.isAndroid16()) {
            exposureRules.add(new int[]{6, 1});
            exposureRules.add(new int[]{3, 1});
            exposureRules.add(new int[]{4, 1});
            exposureRules.add(new int[]{1, 1});
        } else {
            exposureRules.add(new int[]{6, 2});
            exposureRules.add(new int[]{2, 2});
            exposureRules.add(new int[]{4, 2});
            exposureRules.add(new int[]{1, 2});
        }
    }

    /**
     * Expects an object whose key "android16" or "android15" (picked by the device flag) holds an
     * array of two-int arrays. Only the first two ints of each inner array are read. An empty
     * config, a missing key or a non-int value makes the whole list fall back to the defaults.
     */
    private void parseRules(String jsonConfig) {
        if (TextUtils.isEmpty(jsonConfig)) {
            Logger2.debug("ExposureRuleManager", "jsonConfig is null or empty");
            useDefaultRules();
            return;
        }
        try {
            JSONObject config = new JSONObject(jsonConfig);
            JSONArray rules;
            if (DeviceFlags.isAndroid16()) {
                rules = config.getJSONArray("android16");
            } else {
                rules = config.getJSONArray("android15");
            }
            exposureRules = new ArrayList<>();
            for (int i = 0; i < rules.length(); i++) {
                int[] ruleWithFevent = new int[2];
                JSONArray ruleArray = rules.getJSONArray(i);
                ruleWithFevent[0] = ruleArray.getInt(0);
                ruleWithFevent[1] = ruleArray.getInt(1);
                exposureRules.add(ruleWithFevent);
            }
        } catch (Exception e) {
            Logger2.error("ExposureRuleManager", "parse error", e);
            useDefaultRules();
        }
    }

    public int[] getRule() {
        // A config with any count other than four parses without error but makes getRule return
        // null. In that case the clear-all filter reports nothing.
        if (exposureRules == null || exposureRules.size() != 4) {
            return null;
        }
        boolean isHorizontal = OrientationManager.getInstance().isLandscape();
        boolean isControlCenterMerged = ControlCenterMergeManager.getInstance().isMerged();
        Logger2.debugValues("ExposureRuleManager", "isHorizontal:", isHorizontal, "isControlCenterMerged:", isControlCenterMerged);
        int ruleIndex = computeRuleIndex(isHorizontal, isControlCenterMerged);
        if (ruleIndex < 0 || ruleIndex >= exposureRules.size()) {
            return null;
        }
        // Copies the pair so callers cannot change the stored rule.
        int[] ruleWithFevent = new int[2];
        ruleWithFevent[0] = exposureRules.get(ruleIndex)[0];
        ruleWithFevent[1] = exposureRules.get(ruleIndex)[1];
        return ruleWithFevent;
    }

    @Override
    public void onRefresh() {
        Logger2.debug("ExposureRuleManager", "onServerConfigChanged");
        resetRules();
    }
}
