/*
 * Reads scene configuration JSON strings from the PushConfigController store. getAppTypeTargets
 * finds the entry whose appTypeId matches and splits its comma-separated targets into a new list.
 * getDisplayScenes finds the entry whose sceneInfoId matches and appends its "and" and "or" scene
 * sets into this instance's list fields, also recording setRelation. getScenes reuses those fields
 * once either list has entries, so each parser instance holds the result of its earlier parses.
 */
package push.scene2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import config.SceneMultipleConfig;

import push.config.PushConfigController;

import app.util2.AppLogger;

public class SceneConfigParser {

    /**
     * These lists are appended to and never cleared, and callers receive these same list objects.
     */
    private List<SceneDisplayInfo> andSceneList = new ArrayList<>();
    private List<SceneDisplayInfo> orSceneList = new ArrayList<>();
    /**
     * Taken from the matched entry; optInt yields 0 when the key is missing.
     */
    private int setRelation = 0;

    /**
     * For example, "a,b" adds "a" and "b", and "a,b," also adds just those two, since String.split
     * drops trailing empty strings. A null or empty string adds nothing.
     */
    private void appendTargets(List<String> targets, String pkgList) {
        if (TextUtils.isEmpty(pkgList)) {
            AppLogger.logError("SceneMultipleConfigUtil", "getAppTypeIdPackageList TextUtils.isEmpty(listString)");
            return;
        }
        String[] array = pkgList.split(",");
        if (array == null) {
            AppLogger.logError("SceneMultipleConfigUtil", "getAppTypeIdPackageList array == null");
            return;
        }
        for (String pkg : array) {
            targets.add(pkg);
        }
    }

    private boolean isSceneListEmpty(List<SceneDisplayInfo> list) {
        return list == null || list.size() <= 0;
    }

    /**
     * Expects
     * {"setRelation":n,"setInfo":{"sceneAndSet":[{"sceneTypeId":..,"sceneParam":{..}}],"sceneOrSet":[..]}},
     * and stores each sceneParam as its JSON text. A missing setInfo, array element or sceneParam
     * throws NullPointerException, which the catch below logs, so entries added before the failure
     * remain in the lists.
     */
    private void parseSceneSet(JSONObject sceneInfoIdObj) {
        try {

            // setRelation is stored before the arrays are read, so it keeps its value even if
            // parsing fails later.
            setRelation = sceneInfoIdObj.optInt("setRelation");
            JSONObject setInfoObj = sceneInfoIdObj.optJSONObject("setInfo");

            JSONArray andArray = setInfoObj.optJSONArray("sceneAndSet");
            if (andArray != null && andArray.length() > 0) {
                for (int i = 0; i < andArray.length(); i++) {
                    SceneDisplayInfo sceneInfo = new SceneDisplayInfo();
                    JSONObject andSceneListObj = andArray.optJSONObject(i);
                    sceneInfo.setSceneTypeId(andSceneListObj.optInt("sceneTypeId"));
                    sceneInfo.setSceneParam(andSceneListObj.optJSONObject("sceneParam").toString());
                    andSceneList.add(sceneInfo);
                }
            }

            JSONArray orArray = setInfoObj.optJSONArray("sceneOrSet");
            if (orArray != null && orArray.length() > 0) {
                for (int i = 0; i < orArray.length(); i++) {
                    SceneDisplayInfo sceneInfo = new SceneDisplayInfo();
                    JSONObject orSceneListObj = orArray.optJSONObject(i);
                    sceneInfo.setSceneTypeId(orSceneListObj.optInt("sceneTypeId"));
                    sceneInfo.setSceneParam(orSceneListObj.optJSONObject("sceneParam").toString());
                    orSceneList.add(sceneInfo);
                }
            }
        } catch (Exception e) {
            AppLogger.logError("SceneMultipleConfigUtil", "parseSceneInfoId exception: " + e);
        }
    }

    /**
     * Returns null when the store or its package string is missing. Returns an empty list when no
     * entry matches or the JSON fails to parse. Only the first matching entry is used.
     */
    public List<String> getAppTypeTargets(int appTypeId) {
        SceneMultipleConfig sceneMultipleConfig = PushConfigController.getInstance().getPushStore();
        if (sceneMultipleConfig == null) {
            AppLogger.logError("SceneMultipleConfigUtil", "getAppTypeList sceneMultipleConfig == null");
            return null;
        }
        String jsonString = sceneMultipleConfig.getScenePackageInfo();
        if (TextUtils.isEmpty(jsonString)) {
            AppLogger.logError("SceneMultipleConfigUtil", "getAppTypeList TextUtils.isEmpty(jsonString");
            return null;
        }
        List<String> targetList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            if (jsonArray.length() < 0) {
                AppLogger.logError("SceneMultipleConfigUtil", "getAppTypeList jsonArray == null");
                return null;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (jsonObj.optInt("appTypeId") == appTypeId) {
                    appendTargets(targetList, jsonObj.optString("targets"));
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logError("SceneMultipleConfigUtil", "getAppTypeList exception: " + e);
        }
        return targetList;
    }

    /**
     * Returns the "and" list if it has entries, otherwise the "or" list if it has entries,
     * otherwise null. Because the lists are fields, entries from earlier calls on the same
     * instance count toward this result. A parse error is logged and falls through to these
     * checks.
     */
    public List<SceneDisplayInfo> getDisplayScenes(int sceneInfoId) {
        SceneMultipleConfig sceneMultipleConfig = PushConfigController.getInstance().getPushStore();
        if (sceneMultipleConfig == null) {
            AppLogger.logError("SceneMultipleConfigUtil", "getDisplayList sceneMultipleConfig == null");
            return null;
        }
        String jsonString = sceneMultipleConfig.getSceneSetInfo();
        if (TextUtils.isEmpty(jsonString)) {
            AppLogger.logError("SceneMultipleConfigUtil", "getDisplayList TextUtils.isEmpty(jsonString");
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            if (jsonArray.length() < 0) {
                AppLogger.logError("SceneMultipleConfigUtil", "getDisplayList jsonArray == null");
                return null;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (sceneInfoId == jsonObj.optInt("sceneInfoId")) {
                    parseSceneSet(jsonObj);
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logError("SceneMultipleConfigUtil", "getDisplayAndList exception: " + e);
        }
        if (!isSceneListEmpty(andSceneList)) {
            return andSceneList;
        }
        if (!isSceneListEmpty(orSceneList)) {
            return orSceneList;
        }
        return null;
    }

    /**
     * Once either list has entries, this returns the requested list without parsing, so the result
     * can be empty. For example, a config with only "or" entries gives an empty list for
     * getScenes(id, true).
     */
    public List<SceneDisplayInfo> getScenes(int sceneInfoId, boolean isAnd) {
        // Parse the configuration only when nothing has been parsed yet
        if (isAnd) {
            if (!isSceneListEmpty(andSceneList) || !isSceneListEmpty(orSceneList)) {
                return andSceneList;
            }
        } else {
            if (!isSceneListEmpty(orSceneList) || !isSceneListEmpty(andSceneList)) {
                return orSceneList;
            }
        }
        // The return value is ignored; the call is made only for filling the list fields.
        getDisplayScenes(sceneInfoId);
        if (isAnd) {
            return andSceneList;
        } else {
            return orSceneList;
        }
    }

    public int getSetRelation() {
        return setRelation;
    }
}
