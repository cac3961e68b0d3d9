/*
 * Decides whether a pushed notification's multi-condition scene rules match the device's current
 * state. The constructor copies the AND and OR condition lists from the message's scene info,
 * falling back to the SceneConfigParser table when the message carries none. parseSceneLists then
 * turns those items into package lists and target states held in fields. checkAllParamsSatisfy
 * rejects a setup whose app conditions resolved to no packages, and isSceneMultipleSatisfy stores
 * the context and earphone flags before testing each item against the foreground app and
 * DeviceStateUtils; parseSceneLists has to run before both, since every package list starts empty
 * and every target at -1.
 */
package push.scene2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.notice.AbeProcessObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import app.push.command.OnNotifyArrivedCommand;
import app.settings.MultiWindowManager;
import app.util2.Logger2;

/**
 * 场景化多条件
 */
public class SceneMultipleController {
    private static final String TAG = "SceneMultipleController";
    /**
     * Stays null until isSceneMultipleSatisfy sets it; while null, isDisplaySceneSatisfied fails
     * every condition.
     */
    private Context mContext = null;
    /**
     * 场景关系
     */
    private int mSetRelation = 0;
    /**
     * 1 支持场景化
     */
    private int mAppSceneState = -1;
    /**
     * 多条件且关系集合
     */
    private List<SceneDisplayInfo> mDisplayAndList = null;
    /**
     * 多条件或关系集合
     */
    private List<SceneDisplayInfo> mDisplayOrList = null;
    /**
     * 多条件应用位于前台关系
     */
    private List<String> mPackageFront = new ArrayList<>();
    /**
     * 多条件或关系应用位于后台
     */
    private List<String> mPackageOrBack = new ArrayList<>();
    /**
     * 多条件且关系应用位于后台
     */
    private List<String> mPackageAndBack = new ArrayList<>();

    /**
     * 多条件应用类型位于前台关系
     */
    private List<String> mAppTypeFront = new ArrayList<>();
    /**
     * 多条件或关系应用类型位于后台
     */
    private List<String> mAppTypeOrBack = new ArrayList<>();
    /**
     * 多条件且关系应用类型位于后台
     */
    private List<String> mAppTypeAndBack = new ArrayList<>();
    /**
     * 耳机状态
     */
    private int mEarState = -1;
    /**
     * 定位状态
     */
    private int mLocationState = -1;
    /**
     * 充电状态
     */
    private int mElectricState = -1;
    /**
     * 蓝牙状态
     */
    private int mBluetoothState = -1;
    /**
     * 网络状态
     */
    private int mNetworkState = -1;
    /**
     * 屏幕状态
     */
    private int mScreenState = -1;
    /**
     * 屏幕分屏状态
     */
    private int mScreenMultiWindow = -1;

    /**
     * 支持场景化
     */
    private int mSceneType;
    /**
     * 有线耳机状态
     */
    private boolean mIsEarWired = false;
    /**
     * 无线耳机状态
     */
    private boolean mIsEarBlue = false;

    /**
     * Null when the constructor returns early; in that case no lists are built, so nothing later
     * dereferences it through parseSceneConfig or toSceneMultipleList.
     */
    private SceneConfigParser mSceneConfig = null;

    /**
     * With a missing command, notification info or scene info, both lists stay null, so
     * checkAllParamsSatisfy returns false and isSatisfySetScene finds nothing to match.
     */
    public SceneMultipleController(OnNotifyArrivedCommand command) {
        if (command == null || command.getNotificationInfo() == null) {
            Logger2.error(TAG, "SceneMultipleController::null == command");
            return;
        }
        MqttPublishPayload.SceneInfo sceneInfo = command.getNotificationInfo().getSceneInfo();
        if (sceneInfo == null) {
            return;
        }
        // Created before parseSceneConfig, which may read its table for the fallback lists and
        // relation.
        mSceneConfig = new SceneConfigParser();
        mSceneType = sceneInfo.getSceneType();
        // Relation 0 requires both the AND and OR sets to pass, 1 accepts either; parseSceneConfig
        // may replace it with the configuration table's value.
        mSetRelation = sceneInfo.getSetRelation();
        Logger2.debug(TAG, "SceneMultipleController mSceneType ==" + mSceneType + " mSetRelation ==" + mSetRelation);
        parseSceneConfig(sceneInfo);
    }

    private boolean checkSceneListEmpty(List<SceneDisplayInfo> list, boolean isSetAnd) {
        // Only the first item whose type id is 1 to 4 decides the result, by whether the package
        // list that item would have filled is empty; other types are skipped, and a list with no
        // app items yields false. Example: an AND list with type ids 5, 3, 1 checks
        // mPackageAndBack only.
        for (SceneDisplayInfo info : list) {
            int sceneTypeId = info.getSceneTypeId();
            if (sceneTypeId == 1) {
                return isEmpty(mPackageFront);
            } else if (sceneTypeId == 2) {
                return isEmpty(mAppTypeFront);
            } else if (sceneTypeId == 3) {
                // Background conditions fill separate lists per set, so isSetAnd picks which one
                // is tested.
                return isSetAnd ? isEmpty(mPackageAndBack) : isEmpty(mPackageOrBack);
            } else if (sceneTypeId == 4) {
                return isSetAnd ? isEmpty(mAppTypeAndBack) : isEmpty(mAppTypeOrBack);
            }
        }
        return false;
    }

    /**
     * 获取条件应用类型
     *
     * @param sceneParam 参数
     * @return 条件应用类型
     */
    private int getAppTypeId(String sceneParam) {
        // Stays -1 only when the parameter cannot be parsed; a valid object without appTypeId
        // gives 0 from optInt, and parseSceneItem ignores both because it accepts only positive
        // ids.
        int appTypeId = -1;
        try {
            JSONObject json = new JSONObject(sceneParam);
            appTypeId = json.optInt("appTypeId");
        } catch (Exception e) {
            Logger2.error(TAG, "getAppTypeId exception: " + e);
        }
        return appTypeId;
    }

    /**
     * 场景关联下的应用包名
     *
     * @param appType 条件应用类型id
     * @return 场景关联下的应用包名
     */
    private List<String> getAppTypePackages(int appType) {
        // Returns null without a configuration parser; parseSceneItem treats null and an empty
        // result alike and adds nothing.
        if (mSceneConfig != null) {
            return mSceneConfig.getAppTypeTargets(appType);
        }
        return null;
    }

    /**
     * 获取场景参数中的App包名
     *
     * @param sceneParam 参数
     * @return App包名
     */
    private String getScenePackageName(String sceneParam) {
        // A missing pkg key gives an empty string from optString and a parse failure leaves null;
        // parseSceneItem drops both through TextUtils.isEmpty.
        String packageName = null;
        try {
            JSONObject json = new JSONObject(sceneParam);
            packageName = json.optString("pkg");
        } catch (Exception e) {
            Logger2.error(TAG, "getScenePackageName exception: " + e);
        }
        return packageName;
    }

    /**
     * 网络等级状态
     *
     * @param sceneParam 网络等级
     * @return 网络等级
     */
    private int getNetworkSceneStatus(String sceneParam) {
        // A missing status key keeps -1, which case 9 then compares directly with the measured
        // network level.
        int sceneStatus = -1;
        try {
            JSONObject json = new JSONObject(sceneParam);
            if (json.has("status")) {
                sceneStatus = json.optInt("status");
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getSceneSwitch exception: " + e);
        }
        return sceneStatus;
    }

    /**
     * 获取耳机，位置信息，充电，蓝牙，屏幕状态
     *
     * @param sceneParam 开关
     * @return 开关状态
     */
    private int getSceneSwitch(String sceneParam) {
        // Status 1 and 2 are the values the earphone, location, charging, Bluetooth, screen and
        // multi-window checks act on; -1 from a missing key or bad JSON, or any other value, makes
        // those checks fail (multi-window excepted below Android R).
        int sceneSwitch = -1;
        try {
            JSONObject json = new JSONObject(sceneParam);
            if (json.has("status")) {
                sceneSwitch = json.optInt("status");
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getSceneSwitch exception: " + e);
        }
        return sceneSwitch;
    }

    private boolean isEmpty(Collection collection) {
        // Treats null and empty alike, so the lists that stay null after an early constructor
        // return need no separate check.
        return collection == null || collection.size() <= 0;
    }

    private boolean isSatisfyAndSetScene() {
        // isSatisfySetScene only reaches this with a non-empty set, so this guard covers direct
        // misuse.
        if (isEmpty(mDisplayAndList)) {
            Logger2.debug(TAG, "isSatisfyAndSetScene mDisplayAndList == null ");
            return false;
        }
        // Every item must pass and the first failing one ends the scan, so a single item with an
        // unknown type id makes the whole AND set fail.
        for (SceneDisplayInfo displayInfo : mDisplayAndList) {
            if (!isDisplaySceneSatisfied(displayInfo, true)) {
                Logger2.debug(TAG, "isSatisfyAndSetScene  false");
                return false;
            }
        }
        return true;
    }

    private boolean isSatisfyOrSetScene() {
        if (isEmpty(mDisplayOrList)) {
            Logger2.debug(TAG, "isSatisfyOrSetScene mDisplayOrList == null ");
            return false;
        }
        // One passing item is enough; items with unknown type ids never pass and are effectively
        // ignored.
        for (SceneDisplayInfo displayInfo : mDisplayOrList) {
            if (isDisplaySceneSatisfied(displayInfo, false)) {
                Logger2.debug(TAG, "isSatisfyOrSetScene  true");
                return true;
            }
        }
        return false;
    }

    /**
     * 多条件场景化解析
     *
     * @param isAndSet true且关系，false或关系
     */
    private boolean isDisplaySceneSatisfied(SceneDisplayInfo displayInfo, boolean isAndSet) {
        // mContext is set only by isSceneMultipleSatisfy, so calling this earlier makes every
        // condition fail.
        if (displayInfo == null || mContext == null) {
            Logger2.debug(TAG, "isSatisfyParseScene displayInfo == null or mContext == null");
            return false;
        }
        boolean isSatisfy = false;
        int sceneTypeId = displayInfo.getSceneTypeId();
        // Read once per item and shared by the four app cases; an empty name fails all of them.
        String foreGroundPkgName = AbeProcessObserver.getInstance().getCurrentForegroundPkgName();
        switch (sceneTypeId) {
            case 1:
                Logger2.debug(TAG, "isSatisfyParseScene app front ForegroundPkgNam == " + foreGroundPkgName);
                if (!isEmpty(mPackageFront)) {
                    if (!TextUtils.isEmpty(foreGroundPkgName) && mPackageFront.contains(foreGroundPkgName)) {
                        Logger2.debug(TAG, "isSatisfyParseScene app front :: " + Arrays.toString(mPackageFront.toArray()));
                        isSatisfy = true;
                    }
                }
                break;
            // For the AND set this holds when the foreground app is none of the listed packages.
            // For the OR set it holds when at least one listed package differs from the foreground
            // app, e.g. list [a, b] with a in front passes because b differs; it fails only when
            // every entry equals the foreground package.
            case 3:
                Logger2.debug(TAG, "isSatisfyParseScene app back ForegroundPkgNam == " + foreGroundPkgName);
                if (!isEmpty(mPackageAndBack)) {
                    if (!TextUtils.isEmpty(foreGroundPkgName)) {
                        if (isAndSet) {
                            Logger2.debug(TAG, "isSatisfyParseScene app back mPackageAndBack :: "
                                    + Arrays.toString(mPackageAndBack.toArray()));
                            if (!mPackageAndBack.contains(foreGroundPkgName)) {
                                isSatisfy = true;
                            }
                        }
                    }
                }
                // Both blocks run, but isAndSet lets only one of them change the result.
                if (!isEmpty(mPackageOrBack)) {
                    if (!TextUtils.isEmpty(foreGroundPkgName)) {
                        if (!isAndSet) {
                            Logger2.debug(TAG, "isSatisfyParseScene app back mPackageOrBack :: " + Arrays.toString(mPackageOrBack.toArray()));
                            for (String pkgName : mPackageOrBack) {
                                if (!pkgName.equals(foreGroundPkgName)) {
                                    isSatisfy = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            // mAppTypeFront holds package names resolved from the configuration table for an app
            // type, so matching is still by foreground package name.
            case 2:
                Logger2.debug(TAG, "isSatisfyParseScene app type front ForegroundPkgNam == " + foreGroundPkgName);
                if (!isEmpty(mAppTypeFront)) {
                    if (!TextUtils.isEmpty(foreGroundPkgName)) {
                        Logger2.debug(TAG, "isSatisfyParseScene app type front  mAppTypeOrFront :: " + Arrays.toString(mAppTypeFront.toArray()));
                        if (mAppTypeFront.contains(foreGroundPkgName)) {
                            isSatisfy = true;
                        }
                    }
                }
                break;
            // Same rules as case 3, applied to packages resolved from app types: the AND set needs
            // the foreground app outside the list, the OR set needs any entry that differs from
            // it.
            case 4:
                Logger2.debug(TAG, "isSatisfyParseScene app type back ForegroundPkgNam == " + foreGroundPkgName);
                if (!isEmpty(mAppTypeAndBack)) {
                    if (!TextUtils.isEmpty(foreGroundPkgName)) {
                        if (isAndSet) {
                            Logger2.debug(TAG, "isSatisfyParseScene app type back mAppTypeAndBack :: "
                                    + Arrays.toString(mAppTypeAndBack.toArray()));
                            if (!mAppTypeAndBack.contains(foreGroundPkgName)) {
                                isSatisfy = true;
                            }
                        }
                    }
                }
                if (!isEmpty(mAppTypeOrBack)) {
                    if (!TextUtils.isEmpty(foreGroundPkgName)) {
                        if (!isAndSet) {
                            Logger2.debug(TAG, "isSatisfyParseScene app type back mAppTypeOrBack :: " + Arrays.toString(mAppTypeOrBack.toArray()));
                            for (String appType : mAppTypeOrBack) {
                                if (!appType.equals(foreGroundPkgName)) {
                                    isSatisfy = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            // Status 1 wants a wired or Bluetooth earphone connected, 2 wants neither; the flags
            // come from the caller of isSceneMultipleSatisfy.
            case 5:
                Logger2.debug(TAG, "isSatisfyParseScene mEarState  mIsEarBlue == " + mIsEarBlue + " mIsEarWired == " + mIsEarWired);
                if (mEarState == 1) {
                    if (mIsEarBlue || mIsEarWired) {
                        isSatisfy = true;
                    }
                } else if (mEarState == 2) {
                    if (!mIsEarBlue && !mIsEarWired) {
                        isSatisfy = true;
                    }
                }
                break;
            // Status 1 passes when DeviceStateUtils.isNotSupported reports true for the context, 2
            // when it reports false; -1 or other values never pass.
            case 6:
                Logger2.debug(TAG, "isSatisfyParseScene mLocationState  mLocationState == " + mLocationState);
                if (mLocationState == 1) {
                    if (DeviceStateUtils.isNotSupported(mContext)) {
                        isSatisfy = true;
                    }
                } else if (mLocationState == 2) {
                    if (!DeviceStateUtils.isNotSupported(mContext)) {
                        isSatisfy = true;
                    }
                }
                break;
            // Status 1 needs the device charging, 2 needs it not charging.
            case 7:
                Logger2.debug(TAG, "isSatisfyParseScene mElectricState  mElectricState == " + mElectricState);
                if (mElectricState == 1) {
                    if (DeviceStateUtils.isCharging(mContext)) {
                        isSatisfy = true;
                    }
                } else if (mElectricState == 2) {
                    if (!DeviceStateUtils.isCharging(mContext)) {
                        isSatisfy = true;
                    }
                }
                break;
            // Status 1 needs Bluetooth on, 2 needs it off; this check does not use the context.
            case 8:
                Logger2.debug(TAG, "isSatisfyParseScene mBluetoothState  mBluetoothState == " + mBluetoothState);
                if (mBluetoothState == 1) {
                    if (DeviceStateUtils.isBluetoothOn()) {
                        isSatisfy = true;
                    }
                } else if (mBluetoothState == 2) {
                    if (!DeviceStateUtils.isBluetoothOn()) {
                        isSatisfy = true;
                    }
                }
                break;
            // Passes only on an exact match; when the status was absent the target stays -1 and
            // passes only if getNetworkLevel also returns -1.
            case 9:
                int netType = DeviceStateUtils.getNetworkLevel(mContext);
                Logger2.debug(TAG, "isSatisfyParseScene mNetworkState  mNetworkState == " + mNetworkState);
                Logger2.debug(TAG, "isSatisfyParseScene mNetworkState  netType == " + netType);
                if (netType == mNetworkState) {
                    isSatisfy = true;
                }
                break;
            // Status 1 needs the screen on, 2 needs it off.
            case 10:
                Logger2.debug(TAG, "isSatisfyParseScene mScreenState  mScreenState == " + mScreenState);
                if (mScreenState == 1) {
                    if (DeviceStateUtils.isScreenOn(mContext)) {
                        isSatisfy = true;
                    }
                } else if (mScreenState == 2) {
                    if (!DeviceStateUtils.isScreenOn(mContext)) {
                        isSatisfy = true;
                    }
                }
                break;
            // Below Android R (API level 30) this always passes whatever the configured status;
            // from R on, 1 needs multi-window mode active and 2 needs it inactive.
            case 11:
                Logger2.debugJoin(TAG, "isSatisfyParseScene mScreenMultiWindow  == ", mScreenMultiWindow);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                    isSatisfy = true;
                    Logger2.debugJoin(TAG, " mScreenMultiWindow  == ", mScreenMultiWindow," Build.VERSION.SDK_INT= ",Build.VERSION.SDK_INT);
                    break;
                }
                if (mScreenMultiWindow == 2) {
                    if (!MultiWindowManager.getInstance().isMultiWindow()) {
                        isSatisfy = true;
                    }
                } else if (mScreenMultiWindow == 1) {
                    if (MultiWindowManager.getInstance().isMultiWindow()) {
                        isSatisfy = true;
                    }
                }
                break;
            // Unknown type ids fall through unsatisfied.
            default:
                break;
        }
        if (!isSatisfy) {
            Logger2.debug(TAG, "isSatisfyParseScene last false");
        }
        return isSatisfy;
    }

    /**
     * 且或关系解析
     *
     * @return true 满足，false不满足
     */
    private boolean isSatisfySetScene() {

        // With both sets present the relation combines them: 0 needs both, 1 needs either, any
        // other value fails. Example: AND set passing and OR set failing gives true only with
        // relation 1.
        if (!isEmpty(mDisplayAndList) && !isEmpty(mDisplayOrList)) {
            if (mSetRelation == 0) {
                if (isSatisfyAndSetScene() && isSatisfyOrSetScene()) {
                    Logger2.debug(TAG, "isSatisfySetScene mSetRelation == 0 :: true");
                    return true;
                }
            } else if (mSetRelation == 1) {
                if (isSatisfyAndSetScene() || isSatisfyOrSetScene()) {
                    Logger2.debug(TAG, "isSatisfySetScene  mSetRelation == 1 :: true");
                    return true;
                }
            }
        } else {
            // With only one set present that set decides alone and mSetRelation is ignored; with
            // neither, the result is false.
            if (!isEmpty(mDisplayAndList)) {
                if (isSatisfyAndSetScene()) {
                    Logger2.debug(TAG, "isSatisfyAndSetScene mDisplayAndList no null true");
                    return true;
                }
            } else if (!isEmpty(mDisplayOrList)) {
                if (isSatisfyOrSetScene()) {
                    Logger2.debug(TAG, "isSatisfyOrSetScene mDisplayOrList no null true");
                    return true;
                }
            }
        }
        Logger2.debug(TAG, "isSatisfySetScene false");
        return false;
    }

    private void parseDisplayLists(List<SceneDisplayInfo> displayAndList, List<SceneDisplayInfo> displayOrList) {
        // AND items are parsed before OR items, so for types 1 and 2, which share one list across
        // both sets, AND packages come first; duplicates are kept.
        if (displayAndList != null && displayAndList.size() > 0) {
            for (SceneDisplayInfo info : displayAndList) {
                parseSceneItem(info, true);
            }
        }
        if (displayOrList != null && displayOrList.size() > 0) {
            for (SceneDisplayInfo info : displayOrList) {
                parseSceneItem(info, false);
            }
        }
    }

    /**
     * App conditions (types 1 to 4) add package names to lists and set mAppSceneState to 1 even
     * when no package was resolved; device conditions (5 to 11) overwrite one target field, so a
     * later item of the same type replaces an earlier one, across the AND and OR sets too.
     */
    private void parseSceneItem(SceneDisplayInfo info, boolean isAndSet) {
        if (info.getSceneTypeId() == 1) {
            String packageInfo = info.getSceneParam();
            String packageName = getScenePackageName(packageInfo);
            if (!TextUtils.isEmpty(packageName)) {
                mPackageFront.add(packageName);
            }
            Logger2.debug(TAG, "parseSceneInfo app front packName ::" + packageName);
            mAppSceneState = 1;
        } else if (info.getSceneTypeId() == 3) {
            String packageInfo = info.getSceneParam();
            String packageName = getScenePackageName(packageInfo);
            if (!TextUtils.isEmpty(packageName)) {
                // Type 3 keeps AND and OR packages apart because the two sets test background apps
                // differently.
                if (isAndSet) {
                    mPackageAndBack.add(packageName);
                } else {
                    mPackageOrBack.add(packageName);
                }
            }
            Logger2.debug(TAG, "parseSceneInfo app back packName ::" + packageName);
            mAppSceneState = 1;
        } else if (info.getSceneTypeId() == 2) {
            int appTypeFront = getAppTypeId(info.getSceneParam());
            Logger2.debug(TAG, "parseSceneInfo app type front appTypeId ::" + appTypeFront);
            if (appTypeFront > 0) {
                // App type ids become package lists through the configuration table; without the
                // parser nothing is added.
                List<String> packageList = getAppTypePackages(appTypeFront);
                if (packageList != null && packageList.size() > 0) {
                    mAppTypeFront.addAll(packageList);
                    Logger2.debug(TAG, "parseSceneInfo app type front  packageList::" + Arrays.toString(packageList.toArray()));
                } else {
                    Logger2.debug(TAG, "parseSceneInfo app type front packageList null");
                }
            }
            mAppSceneState = 1;
        } else if (info.getSceneTypeId() == 4) {
            int appTypeBack = getAppTypeId(info.getSceneParam());
            Logger2.debug(TAG, "parseSceneInfo app type back appTypeId ::" + appTypeBack + " isAndSet == " + isAndSet);
            if (appTypeBack > 0) {
                List<String> packageList = getAppTypePackages(appTypeBack);
                if (packageList != null && packageList.size() > 0) {
                    if (isAndSet) {
                        mAppTypeAndBack.addAll(packageList);
                    } else {
                        mAppTypeOrBack.addAll(packageList);
                    }
                    Logger2.debug(TAG, "parseSceneInfo app type back  packageList::" + Arrays.toString(packageList.toArray()));
                } else {
                    Logger2.debug(TAG, "parseSceneInfo app type back packageList null");
                }
            }
            mAppSceneState = 1;
        } else if (info.getSceneTypeId() == 5) {
            mEarState = getSceneSwitch(info.getSceneParam());
            Logger2.debug(TAG, "parseSceneInfo mEarState == " + mEarState);
        } else if (info.getSceneTypeId() == 6) {
            mLocationState = getSceneSwitch(info.getSceneParam());
            Logger2.debug(TAG, "parseSceneInfo mLocationState == " + mLocationState);
        } else if (info.getSceneTypeId() == 7) {
            mElectricState = getSceneSwitch(info.getSceneParam());
            Logger2.debug(TAG, "parseSceneInfo mElectricState == " + mElectricState);
        } else if (info.getSceneTypeId() == 8) {
            mBluetoothState = getSceneSwitch(info.getSceneParam());
            Logger2.debug(TAG, "parseSceneInfo mBluetoothState == " + mBluetoothState);
        } else if (info.getSceneTypeId() == 9) {
            mNetworkState = getNetworkSceneStatus(info.getSceneParam());
            Logger2.debug(TAG, "parseSceneInfo mNetworkState == " + mNetworkState);
        } else if (info.getSceneTypeId() == 10) {
            mScreenState = getSceneSwitch(info.getSceneParam());
            Logger2.debug(TAG, "parseSceneInfo mScreenState == " + mScreenState);
        } else if (info.getSceneTypeId() == 11) {
            mScreenMultiWindow = getSceneSwitch(info.getSceneParam());
            Logger2.debugJoin(TAG, "parseSceneInfo mScreenMultiWindow == ", mScreenMultiWindow);
        }
    }

    /**
     * 将场景化协议解析获取场景信息
     *
     * @param sceneInfo 场景化协议
     */
    private void parseSceneConfig(MqttPublishPayload.SceneInfo sceneInfo) {
        MqttPublishPayload.SceneAndSet sceneAndSet = sceneInfo.getSceneAndSet();
        MqttPublishPayload.SceneOrSet sceneOrSet = sceneInfo.getSceneOrSet();

        // A set is copied only when the message lists at least one condition for it.
        if (sceneAndSet != null) {
            if (sceneAndSet.getDisplaySceneInfoV2List().size() > 0) {
                mDisplayAndList = toSceneMultipleList(sceneInfo, sceneAndSet.getDisplaySceneInfoV2List(), true);
                Logger2.debug(TAG, "SceneMultipleController mDisplayAndList size ==" + mDisplayAndList);
            }
        }
        if (sceneOrSet != null) {
            if (sceneOrSet.getDisplaySceneInfoV2List().size() > 0) {
                mDisplayOrList = toSceneMultipleList(sceneInfo, sceneOrSet.getDisplaySceneInfoV2List(), false);
                Logger2.debug(TAG, "SceneMultipleController mDisplayOrList size ==" + mDisplayOrList);
            }
        }
        // The configuration table is used only when both sets exist and are empty, or both are
        // absent; with one set absent and the other empty, both lists stay null. In the fallback
        // the table's relation also replaces the message's.
        if ((sceneAndSet != null && sceneAndSet.getDisplaySceneInfoV2List().size() < 1) && (sceneOrSet != null && sceneOrSet.getDisplaySceneInfoV2List().size() < 1)
                || (sceneAndSet == null && sceneOrSet == null)) {
            mDisplayAndList = toSceneMultipleList(sceneInfo, null, true);
            mDisplayOrList = toSceneMultipleList(sceneInfo, null, false);
            mSetRelation = mSceneConfig.getSetRelation();
            Logger2.debug(TAG, "SceneMultipleController sceneInfo config" + mDisplayAndList + "//" + mDisplayOrList);
        }
    }

    private List<SceneDisplayInfo> toSceneMultipleList(MqttPublishPayload.SceneInfo sceneInfo, List<MqttPublishPayload.DisplaySceneInfoV2> displayList, boolean isSetAnd) {
        // An empty displayList with a scene info id of 0 or less returns an empty list, which
        // callers treat like an absent set.
        List<SceneDisplayInfo> list = new ArrayList<>();
        // 场景化协议中条件列表为空时，通过场景配置表获取对应的数据
        if (isEmpty(displayList)) {
            if (sceneInfo.getSceneInfoId() > 0) {
                list = mSceneConfig.getScenes(sceneInfo.getSceneInfoId(), isSetAnd);
                Logger2.debug(TAG, "SceneMultipleController toSceneMultipleList :: " + Arrays.toString(list.toArray()));
            }
        } else {
            int length = displayList.size();
            // Each protocol entry becomes a new SceneDisplayInfo holding its type id and raw
            // parameter string.
            for (int i = 0; i < length; i++) {
                SceneDisplayInfo sceneDisplayInfo = new SceneDisplayInfo();
                sceneDisplayInfo.setSceneParam(displayList.get(i).getSceneParam());
                sceneDisplayInfo.setSceneTypeId(displayList.get(i).getSceneTypeId());
                list.add(sceneDisplayInfo);
            }
            Logger2.debug(TAG, "SceneMultipleController toSceneMultipleList :: " + Arrays.toString(list.toArray()));
        }
        Logger2.debug(TAG, "SceneMultipleController isAndSet :: " + isSetAnd);
        return list;
    }

    /**
     * 上报前置校验
     *
     * @return true满足
     */
    public boolean checkAllParamsSatisfy() {
        // Fails when neither set has items, or when an app condition in either set resolved to no
        // packages as judged by checkSceneListEmpty; device-state conditions are not checked here.
        // Without a prior parseSceneLists call, any set whose first type 1 to 4 item exists fails.
        if (isEmpty(mDisplayAndList) && isEmpty(mDisplayOrList)) {
            Logger2.debug(TAG, "checkAllParamsSatisfy null false");
            return false;
        }
        if (!isEmpty(mDisplayAndList)) {
            if (checkSceneListEmpty(mDisplayAndList, true)) {
                Logger2.debug(TAG, "checkAllParamsSatisfy  mDisplayAndList false");
                return false;
            }
        }
        if (!isEmpty(mDisplayOrList)) {
            if (checkSceneListEmpty(mDisplayOrList, false)) {
                Logger2.debug(TAG, "checkAllParamsSatisfy mDisplayOrList false");
                return false;
            }
        }
        return true;
    }

    /**
     * 1 once parseSceneLists has met an app condition, -1 otherwise.
     */
    public int getAppSceneState() {
        return mAppSceneState;
    }

    /**
     * These getters return the targets set by parseSceneLists: the parsed status for each switch
     * or network condition, or -1 when no such condition was parsed.
     */
    public int getBluetoothState() {
        return mBluetoothState;
    }

    public int getEarState() {
        return mEarState;
    }

    public int getElectricState() {
        return mElectricState;
    }

    public int getNetworkState() {
        return mNetworkState;
    }

    public int getScreenMultiWindow() {
        return mScreenMultiWindow;
    }

    public int getScreenState() {
        return mScreenState;
    }

    public boolean isSceneMultipleSatisfy(Context context, boolean isEarWired, boolean isEarBlue) {
        // Stored in fields because isDisplaySceneSatisfied reads them rather than taking
        // parameters; they persist until the next call.
        mContext = context;
        mIsEarWired = isEarWired;
        mIsEarBlue = isEarBlue;
        // Scene type 0 passes when the conditions match, 1 when they do not, any other type always
        // fails; with type 1 and no usable lists isSatisfySetScene is false, so the result is
        // true.
        if (mSceneType == 0) {
            return isSatisfySetScene();
        }
        if (mSceneType == 1) {
            return !isSatisfySetScene();
        }
        Logger2.debug(TAG, "isSceneMultipleSatisfy false");
        return false;
    }

    /**
     * 解析多条件列表
     */
    public void parseSceneLists() {
        // Must run after construction and before checkAllParamsSatisfy or isSceneMultipleSatisfy;
        // calling it again appends the same packages to the package lists a second time.
        parseDisplayLists(mDisplayAndList, mDisplayOrList);
    }
}
