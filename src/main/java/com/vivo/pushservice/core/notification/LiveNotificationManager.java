/*
 * Turns a push message into a posted system notification whose extras carry a nested Bundle tree
 * of island, card, capsule and dynamic-parameter data. showNotify resolves the target app, lets
 * fillNotificationBase set the standard builder fields, then has fillLiveNotification fill the
 * same extras Bundle before building and posting for the message's user. Text that looks like a
 * timer JSON is first checked against per-section flags that registerObservers sets from the ROM
 * version, and a nonzero code stops the post. The same singleton is a ContentObserver that mirrors
 * the switch provider's main, scene and location switches into static state guarded by switchLock.
 * Result listeners are cached under "messageId|userId" for later lookup and removal.
 */
package com.vivo.pushservice.core.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.origin.notice.entity.LiveDynamicParamType;
import com.vivo.pushcommon.util.reflect.ReflectUtils;
import com.vivo.pushservice.core.notification.bean.TimerFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import island.live.AssistInfo;
import island.live.BaseInfo;
import island.live.CapsuleInfo;
import island.live.DynamicParamValue;
import island.live.ImageContent;
import island.live.ImageSkipInfo;
import island.live.IslandContent;
import island.live.LeftIslandContent;
import island.live.LiveNotificationInfo;
import island.live.MappingParameter;
import island.live.PriorityContent;
import island.live.ProgressContent;
import island.live.RightIslandContent;
import island.live.SmallCardContent;
import island.live.TextInfo;

import app.util2.Logger2;
import app.util2.StringUtils;
import app.util2.ThreadPools;
import app.config.DeviceUtils;
import app.config.GradientUtils;
import app.config.PushContext;
import app.info.AppInfoManager;
import app.report4.ReportManager;
import app.crypto.FlowDataManager;
import app.flowanalysis.FlowAnalysisManager;
import app.notification.NotificationManagerDelegate;
import app.engine.CoreTaskScheduler;
import image.ImageLoader;

/**
 * Singleton reached through InstanceHolder; observer callbacks are delivered on the
 * CoreTaskScheduler handler given to the constructor. Until registerObservers has run, the four
 * timer flags are false and the switch caches are empty, so any timer-format text makes
 * checkTimerState return 2258.
 */
public class LiveNotificationManager extends ContentObserver {
    private static final String TAG = "LiveNotificationManager";

    /**
     * Guards writes to mainSwitchOn, sceneSwitches and locationSwitches in updateSwitchCache and
     * refreshSwitches; isMainSwitchOn reads mainSwitchOn without taking it.
     */
    private static final Object switchLock = new Object();

    // 系统开关键值
    private static boolean mainSwitchOn = false;
    /**
     * Scene switch states keyed by their alias when switchKeyAliases has one, otherwise by the raw
     * provider key; refreshSwitches(SCENE) replaces it whole, updateSwitchCache changes one key at
     * a time.
     */
    private static final HashMap<String, Boolean> sceneSwitches = new HashMap<>();
    /**
     * Same layout as sceneSwitches, filled from the display branch of the provider
     * (SwitchType.LOCATION).
     */
    private static final HashMap<String, Boolean> locationSwitches = new HashMap<>();
    /**
     * Result listeners keyed "msgId|userId"; fillLiveNotification adds, getMsgHandlerListener
     * reads, removeMsgHandler deletes, all synchronized on this map. A second message with the
     * same id and user replaces the earlier listener.
     */
    private static final HashMap<String, IPushInterface.HandleResultListener>
            msgHandlerListeners = new HashMap<>();

    // Timer 时机特性开关
    private static boolean priorityTimerCheck = false;
    /**
     * Each flag allows timer JSON in one section: checkTimerState returns 2258 for a disabled
     * section. registerObservers sets them once: island on ROM 15+, priority on ROM 15+ with minor
     * version 5+, base on ROM 14+, assist on ROM 16+.
     */
    private static boolean islandTimerCheck = false;
    private static boolean baseTimerCheck = false;
    private static boolean assistTimerCheck = false;

    // 系统开关Key缩写映射
    private static final Map<String, String> switchKeyAliases = new HashMap<>();

    static {
        // Provider keys that get a short name; the MAIN_SWITCH entry is routed to mainSwitchOn
        // instead of either map. Keys without an entry are cached under their raw name.
        switchKeyAliases.put("superx_notification_selector", "MAIN_SWITCH");
        switchKeyAliases.put("superx_notification_com_eg_android_alipaygphone", "HEALTH_REGISTER");
        switchKeyAliases.put("superx_flight_notification", "FLIGHT");
        switchKeyAliases.put("superx_bdwc_notification", "NAVIGATION");
        switchKeyAliases.put("superx_train_notification", "TRAIN");
        switchKeyAliases.put("superx_express_notification", "DELIVERY");
    }

    /**
     * 是否符合Timer格式, 并根据系统时间正确转换
     *
     * @param rawText 原文
     */
    private String formatTimerText(String rawText) {
        // Rebases the timer's wall-clock base onto SystemClock.elapsedRealtime so it stays correct
        // against the uptime clock; only a countdown still in the future or a count-up already
        // started is rewritten. Any other case, text that is not timer JSON, a null gson result or
        // a parse exception returns rawText unchanged, and null input returns null.
        try {
            if (isTimerJson(rawText)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                TimerFormat tf = gson.fromJson(rawText, TimerFormat.class);
                if (tf != null) {
                    long base = tf.getBase();
                    long nowTime = System.currentTimeMillis();
                    // Note that asc holds isCountDown(), so the first branch handles countdowns.
                    boolean asc = tf.isCountDown();
                    // Countdown example: base = now + 60000 gives elapsedRealtime + 60000, keeping
                    // the same 60 s remaining on the uptime clock.
                    if (base > nowTime && asc) {
                        tf.setBase(base - nowTime + SystemClock.elapsedRealtime());
                        return gson.toJson(tf);
                    } else if (base < nowTime && !asc) {
                        // Count-up example: base = now - 30000 gives elapsedRealtime - 30000, so
                        // the timer shows 30 s already elapsed.
                        tf.setBase(SystemClock.elapsedRealtime() - (nowTime - base));
                        return gson.toJson(tf);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn(TAG, "parseTimerText error:" + e);
        }
        return rawText;
    }

    /**
     * 查询Scene配置
     */
    private Map<String, Boolean> querySceneSwitches(SwitchType type) {
        // Returns an empty map below API 29, where the authority-based ContentResolver.call
        // overload does not exist, and when the provider returns null; the "scene" argument is
        // type.value, 1 for LOCATION and 2 for SCENE.
        Map<String, Boolean> switchMap = new HashMap<>();
        Bundle args = new Bundle();
        args.putInt("scene", type.value);

        Bundle result;
        if (Build.VERSION.SDK_INT >= 29) {
            result = PushContext.getContext().getApplicationContext()
                    .getContentResolver().call("com.vivo.assistant.switchstateprovider",
                            "queryCoreNtScene", null, args);
            if (result != null) {
                switchMap = parseSwitchMap(result.getString("switchState"));
            }
        }

        return switchMap;
    }

    /**
     * 填动态参数
     *
     * @param dynamicParameters 动态参数对象
     * @param bundle            需要填充的bundle
     */
    private void putDynamicParams(List<MappingParameter> dynamicParameters,
                                  Bundle bundle, AppInfo appInfo) {
        // A null or empty list only logs; otherwise each parameter is written independently, and
        // BUNDLE entries call back into this method for their children.
        if (null == dynamicParameters || dynamicParameters.isEmpty()) {
            Logger2.debug(TAG, "The dynamic parameter list is empty!");
        } else {
            Logger2.debug(TAG,
                    "The dynamic parameter list size " + dynamicParameters.size());

            for (MappingParameter parameter : dynamicParameters) {
                putDynamicParam(parameter, bundle, appInfo);
            }
        }
    }

    /**
     * 填充单个动态参数
     */
    private void putDynamicParam(MappingParameter parameter, Bundle bundle, AppInfo appInfo) {
        // Writes one parameter under its key using the Bundle type that matches its declared type,
        // overwriting any earlier value under the same key except for BUNDLE, which merges.
        DynamicParamValue value = parameter.getValue();
        LiveDynamicParamType type = parameter.getType();
        String key = parameter.getKey();
        // Entries missing a value, a type or a non-empty key are dropped silently, leaving the
        // bundle untouched.
        if (value == null || type == null || TextUtils.isEmpty(key)) {
            return;
        }
        Logger2.debug(TAG, "The dynamic parameter dynamicKey "
                + key + " dynamicType = " + type.getValue());

        switch (type) {
            case TEXT_LIST:
                List<TextInfo> strings = value.getTextListValue();
                if (null != strings && !strings.isEmpty()) {
                    // All pieces are merged into one HTML-styled CharSequence by
                    // buildTextSequence, each keeping its own color.
                    bundle.putCharSequence(key, buildTextSequence(strings));
                }
                break;
            case TEXT:
                TextInfo textContent = value.getTextValue();
                if (null != textContent) {
                    // A single text goes through the same builder, so it also gets timer rebasing
                    // and font coloring.
                    bundle.putCharSequence(key, buildTextSequence(Collections.singletonList(textContent)));
                }
                break;
            case INT_LIST:
                List<Integer> ints = value.getIntListValue();
                if (null != ints && !ints.isEmpty()) {
                    // Copied into an ArrayList because Bundle's list setters take ArrayList
                    // specifically.
                    bundle.putIntegerArrayList(key, new ArrayList<>(ints));
                }
                break;
            case INT:
                int anInt = value.getIntValue();
                // Scalar cases always write, even a default value, while list cases skip null or
                // empty lists, so an empty list leaves the key absent.
                bundle.putInt(key, anInt);
                break;
            case LONG_LIST:
                List<Long> longs = value.getLongListValue();
                if (null != longs && !longs.isEmpty()) {
                    // Unboxing into the primitive array requires every element to be non-null; a
                    // null element throws NullPointerException out of this method.
                    long[] longTemp = new long[longs.size()];
                    for (int i = 0; i < longs.size(); i++) {
                        longTemp[i] = longs.get(i);
                    }
                    bundle.putLongArray(key, longTemp);
                }
                break;
            case LONG:
                long aLong = value.getLongValue();
                bundle.putLong(key, aLong);
                break;
            case FLOAT_LIST:
                List<Float> floats = value.getFloatListValue();
                if (null != floats && !floats.isEmpty()) {
                    float[] floatTemp = new float[floats.size()];
                    for (int i = 0; i < floats.size(); i++) {
                        floatTemp[i] = floats.get(i);
                    }
                    bundle.putFloatArray(key, floatTemp);
                }
                break;
            case FLOAT:
                float aFloat = value.getFloatValue();
                bundle.putFloat(key, aFloat);
                break;
            case BOOLEAN_LIST:
                List<Boolean> booleans = value.getBoolListValue();
                if (null != booleans && !booleans.isEmpty()) {
                    boolean[] booleanTemp = new boolean[booleans.size()];
                    for (int i = 0; i < booleans.size(); i++) {
                        booleanTemp[i] = booleans.get(i);
                    }
                    bundle.putBooleanArray(key, booleanTemp);
                }
                break;
            case BOOLEAN:
                boolean aBoolean = value.getBoolValue();
                bundle.putBoolean(key, aBoolean);
                break;
            case BUNDLE:
                List<MappingParameter> bundleValues = value.getBundleValue();
                if (null != bundleValues && !bundleValues.isEmpty()) {
                    Logger2.debug(TAG,
                            "The dynamic parameter bundleValueList = " + bundleValues.size());

                    // An existing inner bundle under the same key is reused, so two BUNDLE
                    // parameters with key "k" leave both sets of children in one inner bundle,
                    // later ones overwriting equal child keys.
                    Bundle innerBundle = bundle.getBundle(key);
                    if (null == innerBundle) {
                        Logger2.debug(TAG, "The dynamic parameter innerBundle == null");
                        innerBundle = new Bundle();
                    }

                    // Recurses with the same appInfo so nested images resolve against the same
                    // package.
                    putDynamicParams(bundleValues, innerBundle, appInfo);
                    bundle.putBundle(key, innerBundle);
                }
                break;
            case DOUBLE_LIST:
                List<Double> doubles = value.getDoubleListValue();
                if (null != doubles && !doubles.isEmpty()) {
                    double[] doubleTemp = new double[doubles.size()];
                    for (int i = 0; i < doubles.size(); i++) {
                        doubleTemp[i] = doubles.get(i);
                    }
                    bundle.putDoubleArray(key, doubleTemp);
                }
                break;
            case DOUBLE:
                double aDouble = value.getDoubleValue();
                bundle.putDouble(key, aDouble);
                break;
            case STRING_LIST:
                List<String> stringListParams = value.getStringListValue();
                if (null != stringListParams && !stringListParams.isEmpty()) {
                    bundle.putStringArrayList(key, new ArrayList<>(stringListParams));
                }
                break;
            case STRING:
                String stringParam = value.getStringValue();
                // Unlike the list cases, a null string is still written under the key.
                bundle.putString(key, stringParam);
                break;
            case COLOR_LIST:
                List<String> colorListParams = value.getColorListValue();
                if (null != colorListParams && !colorListParams.isEmpty()) {
                    ArrayList<Integer> colors = new ArrayList<>();
                    for (String colorParam : colorListParams) {
                        // Colors are parsed in list order, so positions in the Integer list match
                        // the input strings.
                        colors.add(GradientUtils.parseColor(colorParam));
                    }
                    bundle.putIntegerArrayList(key, colors);
                }
                break;
            case COLOR:
                String colorParam = value.getColorValue();
                Integer color = GradientUtils.parseColor(colorParam);
                // An unparseable color leaves the key absent rather than writing a default.
                if (null != color) {
                    bundle.putInt(key, color);
                }
                break;
            case IMAGE:
                // Writes whatever loadIcon returns, including null when the image is missing or
                // has neither name nor uri.
                bundle.putParcelable(key, loadIcon(value.getImageValue(), appInfo, key));
                break;
            case IMAGE_LIST:
                List<ImageContent> imageListParams = value.getImageListValue();
                if (null != imageListParams && !imageListParams.isEmpty()) {
                    ArrayList<Icon> imgList = new ArrayList<>();
                    for (ImageContent image : imageListParams) {
                        // One entry per input image, null included, so indices line up with the
                        // source list.
                        imgList.add(loadIcon(image, appInfo, key));
                    }
                    bundle.putParcelableArrayList(key, imgList);
                }
                break;
            case SKIP:
                PendingIntent pendingIntentParam = value.getSkipValue();
                if (null != pendingIntentParam) {
                    bundle.putParcelable(key, pendingIntentParam);
                }
                break;
            case SKIP_LIST:
                List<PendingIntent> pendingIntentListParams = value.getSkipListValue();
                if (null != pendingIntentListParams && !pendingIntentListParams.isEmpty()) {
                    ArrayList<PendingIntent> pendingIntents = new ArrayList<>(pendingIntentListParams);
                    bundle.putParcelableArrayList(key, pendingIntents);
                }
                break;
            default:
                // Types without a case are logged and skipped; the remaining parameters still get
                // written.
                Logger2.error(TAG, "Unsupported dynamic type: " + type);
                break;
        }

    }

    /**
     * Precondition: message.getLiveNotification() is non-null. Header keys are written first, then
     * the timer checks run in the order base, assist, priority, island; the first nonzero code is
     * returned with only the header keys in the bundle and no listener cached. On success it adds
     * the section bundles, dynamic parameters, listener and flow-accounting task and returns 0.
     */
    public int fillLiveNotification(IPushInterface.Message message, Bundle bundle, final AppInfo appInfo, IPushInterface.HandleResultListener callback) {
        // 动效消息解析
        LiveNotificationInfo notifyInfo = message.getLiveNotification();
        String scene = notifyInfo.getScene();
        int operation = notifyInfo.getOperationType();
        boolean replaceNormal = notifyInfo.getReplaceNormal2();
        int templateType = notifyInfo.getTemplateType();
        PendingIntent pendingIntent = message.getContentIntent();
        int keepDuration = notifyInfo.getKeepDuration2();
        int changeRecord = notifyInfo.getIndex2();
        int display = notifyInfo.getDisplays();
        String customSuperx = notifyInfo.getCustomSuperx();

        Logger2.info(TAG, StringUtils.concat("showLiveNotification operation:",
                operation, " sceneId:", scene, " changeRecord:", changeRecord,
                " isReplaceNormal:", replaceNormal, " templateType:", templateType,
                " keepDuration:", keepDuration, " display:", display));

        bundle.putInt("notification.superx.operation", operation);
        bundle.putBoolean("notification.superx.showNotify", replaceNormal);
        bundle.putInt("notification.superx.template", templateType);
        if (pendingIntent != null) {
            bundle.putParcelable("notification.superx.clickResp", pendingIntent);
        }
        bundle.putString("notification.superx.scene", scene);
        bundle.putInt("notification.superx.keepDuration", keepDuration);
        bundle.putInt("notification.superx.changedRecord", changeRecord);
        // A display value of -100 leaves the displays key out of the bundle entirely.
        if (display != -100) {
            bundle.putInt("notification.superx.displays", display);
        }
        bundle.putString("notification.superx.customSuperx", customSuperx);

        // 使用系统Timer格式, 检测Timer时机特性
        BaseInfo baseInfo = notifyInfo.getBaseContent();
        // These checks must run before the build calls below, because buildTextSequence and
        // formatTimerText would otherwise rebase timer text that is then rejected.
        int checkBaseTimerState = checkBaseTimer(baseInfo);
        if (checkBaseTimerState != 0) {
            return checkBaseTimerState;
        }
        AssistInfo assistInfo = notifyInfo.getAssistContent();
        int checkAssistTimerState = checkAssistTimer(assistInfo);
        if (checkAssistTimerState != 0) {
            return checkAssistTimerState;
        }
        PriorityContent priorityInfo = notifyInfo.getPriorityContent();
        int checkPriorityTimerState = checkPriorityTimer(priorityInfo);
        if (checkPriorityTimerState != 0) {
            return checkPriorityTimerState;
        }
        ProgressContent progressInfo = notifyInfo.getProgressContent();
        SmallCardContent shortInfos = notifyInfo.getSmallCardContent();
        CapsuleInfo capsuleInfo = notifyInfo.getCapsuleContent();

        IslandContent islandInfo = notifyInfo.getIslandContent();
        int checkIslandTimerState = checkIslandTimer(islandInfo);
        if (checkIslandTimerState != 0) {
            return checkIslandTimerState;
        }
        // 填充岛
        bundle.putBundle("notification.superx.island", buildIslandBundle(appInfo, islandInfo));
        // 填展开态大卡
        bundle.putBundle("notification.superx.baseInfos", buildBaseInfoBundle(appInfo, baseInfo, assistInfo));
        // Picks the middle content by templateType: 1 builds from priorityInfo, 2 from
        // progressInfo, and any other value stores null.
        bundle.putBundle("notification.superx.infos", buildInfosBundle(appInfo, priorityInfo, progressInfo, templateType));
        // The original lock icon is loaded before buildShortInfosBundle runs, so its load and any
        // download happen even when shortInfos is null and the result is discarded.
        bundle.putBundle("notification.superx.shortInfos", buildShortInfosBundle(appInfo, shortInfos,
                loadIcon(notifyInfo.getOriginLockIcon(), appInfo, "notification.superx.shortInfos.OriginBImage")));
        // 填胶囊态小卡
        if (capsuleInfo != null) {
            // Unlike the other sections, which store a null bundle when absent, the capsule key is
            // only written when capsule content exists.
            bundle.putBundle("notification.superx.capsule", buildCapsuleBundle(capsuleInfo, appInfo));
        }

        // 填充动态参数
        putDynamicParams(notifyInfo.getMappingParameters(), bundle, appInfo);
        // 缓存回调
        synchronized (msgHandlerListeners) {
            // Key format must match getMsgHandlerListener and removeMsgHandler exactly; the
            // callback stays cached until removeMsgHandler is called.
            msgHandlerListeners.put(message.getMessageId() + "|" + message.getUserId(), callback);
        }

        // 下载流量统计
        bundle.putStringArrayList("remote_image_error", ImageLoader.getInstance().getRemoteErrorList());
        // The remote error list above is read now, but flow accounting runs later on the single
        // push-engine thread, so it attributes whatever the shared ImageLoader has recorded by
        // then to this package and user before clearing the records.
        ThreadPools.runOnPushEngineSingleThread(new Runnable() {
            @Override
            public void run() {
                String pkgName = appInfo.getPkgName();
                int userId = message.getUserId();
                String networkType = FlowDataManager.getInstance().getNetworkType(PushContext.getContext());
                // Each downloaded image's bytes add to the app's one row for the current network.
                for (Long bytes : ImageLoader.getInstance().getDownloadFlow().values()) {
                    FlowAnalysisManager.getInstance().updateFlow(pkgName, userId, bytes, networkType);
                }
                ImageLoader.getInstance().clearRecords();
            }
        });

        // Zero means the bundle is complete and showNotify may post it.
        return 0;
    }

    /**
     * 大卡内容转换成Bundle
     *
     * @param baseInfo BaseInfo
     */
    private Bundle buildBaseInfoBundle(AppInfo appInfo, BaseInfo baseInfo, AssistInfo assistInfo) {
        // A null baseInfo returns null, which also drops the assist content even if assistInfo is
        // present.
        if (baseInfo != null) {
            Bundle baseInfoBundle = new Bundle();
            List<TextInfo> titleStrings = baseInfo.getMainTexts();
            List<TextInfo> contentStrings = baseInfo.getSubTexts();

            // buildTextSequence returns null for a null or empty list, so title and content may be
            // stored as null.
            CharSequence title = buildTextSequence(titleStrings);
            CharSequence content = buildTextSequence(contentStrings);

            baseInfoBundle.putParcelable("notification.superx.baseInfos.icon",
                    loadIcon(baseInfo.getIcon(), appInfo, "notification.superx.baseInfos.icon"));
            baseInfoBundle.putCharSequence("notification.superx.baseInfos.title", title);
            baseInfoBundle.putCharSequence("notification.superx.baseInfos.content", content);
            // Assist content shares this bundle, so its keys sit under the baseInfos prefix.
            putAssistContent(baseInfoBundle, assistInfo, appInfo);
            return baseInfoBundle;
        }
        return null;
    }

    /**
     * 填充副内容类型 以及 副内容
     *
     * @param bundle     Bundle
     * @param assistInfo 副内容对象
     */
    private void putAssistContent(Bundle bundle, AssistInfo assistInfo, AppInfo appInfo) {
        // The type int is always written; types 1 and 2 add text and color, type 2 additionally
        // takes bgColor, type 3 adds one image, type 4 adds parallel image and click lists, and
        // any other value writes nothing more.
        if (assistInfo != null) {
            int assistContentType = assistInfo.getType();
            bundle.putInt("notification.superx.baseInfos.subInfo", assistContentType);
            Logger2.info(TAG, StringUtils.concat("assistContentType:", assistContentType));
            switch (assistContentType) {
                case 1:
                case 2:
                    // Without a text info, types 1 and 2 write neither the text nor the click
                    // intent.
                    if (assistInfo.getTextInfo() != null) {
                        // Timer JSON here is rebased via formatTimerText; a plain string passes
                        // through unchanged.
                        bundle.putString("notification.superx.baseInfos.subText",
                                formatTimerText(assistInfo.getTextInfo().getText()));
                        String textColor = assistInfo.getTextInfo().getColor();
                        if (assistContentType == 2) {
                            String bgColor = assistInfo.getTextInfo().getBgColor();
                            Logger2.info(TAG, StringUtils.concat("textColor:",
                                    textColor, "bgColor:", bgColor));

                            Integer capsuleTextColor = GradientUtils.parseColor(textColor);
                            Integer capsuleTextBgColor = GradientUtils.parseColor(bgColor);
                            if (capsuleTextColor != null) {
                                bundle.putInt("notification.superx.baseInfos.subTextColor", capsuleTextColor);
                            }
                            if (capsuleTextBgColor != null) {
                                bundle.putInt("notification.superx.baseInfos.subCapsuleBgColor", capsuleTextBgColor);
                            }
                        } else {
                            Integer textColorInt = GradientUtils.parseColor(textColor);
                            if (textColorInt != null) {
                                bundle.putInt("notification.superx.baseInfos.subTextColor", textColorInt);
                            }
                        }
                        PendingIntent pendingIntent = assistInfo.getClickIntent();
                        if (pendingIntent != null) {
                            bundle.putParcelable("notification.superx.baseInfos.subInfoClickResp",
                                    pendingIntent);
                        }
                    }
                    break;
                case 3:
                    // The icon is stored even when loadIcon returns null.
                    ImageContent image = assistInfo.getImageInfo();
                    Icon icon = loadIcon(image, appInfo,
                            "notification.superx.baseInfos.subImage");
                    bundle.putParcelable("notification.superx.baseInfos.subImage", icon);

                    PendingIntent pendingIntent = assistInfo.getClickIntent();
                    if (pendingIntent != null) {
                        bundle.putParcelable("notification.superx.baseInfos.subInfoClickResp",
                                pendingIntent);
                    }
                    break;
                case 4:
                    ArrayList<Icon> imageList = new ArrayList<>();
                    ArrayList<PendingIntent> intentList = new ArrayList<>();
                    List<ImageSkipInfo> skipRespList = assistInfo.getImageSkips();
                    // getImageSkips must be non-null here; a null list throws and showNotify
                    // reports 2122. The two lists stay index-aligned, with null click intents kept
                    // as null entries.
                    for (ImageSkipInfo imageSkipInfo : skipRespList) {
                        imageList.add(loadIcon(imageSkipInfo.getImageInfo(), appInfo,
                                "notification.superx.baseInfos.subImageList"));
                        intentList.add(imageSkipInfo.getClickIntent());
                    }
                    Logger2.info(TAG, StringUtils.concat("imageListSize:",
                            imageList.size(), "pendingIntentListSize:", intentList.size()));
                    bundle.putParcelableArrayList("notification.superx.baseInfos.subImageList", imageList);
                    bundle.putParcelableArrayList("notification.superx.baseInfos.subInfoClickRespList", intentList);
                    break;
            }
        }
    }

    /**
     * 大卡中部内容转换成Bundle
     *
     * @param progressInfo 中部进度内容对象
     */
    private Bundle buildInfosBundle(AppInfo appInfo, PriorityContent priorityInfo, ProgressContent progressInfo, int templateType) {
        // Returns null for a template other than 1 or 2, or when the matching content object is
        // null.
        switch (templateType) {
            case 2:
                if (progressInfo != null) {
                    ArrayList<Icon> nodeIcons = new ArrayList<>();
                    List<ImageContent> nodeList = progressInfo.getIcons();
                    // A null or empty node list still writes an empty ArrayList, so the key is
                    // always present for template 2.
                    if (nodeList != null && nodeList.size() > 0) {
                        for (ImageContent imageContent : nodeList) {
                            nodeIcons.add(loadIcon(imageContent, appInfo,
                                    "notification.superx.infos.nodeIcon"));
                        }
                    }
                    Icon indicatorIcon = loadIcon(progressInfo.getIndicatorIcon(), appInfo,
                            "notification.superx.infos.indicatorIcon");
                    int indicatorLoc = progressInfo.getIndicatorLoc();
                    int progress = progressInfo.getProgress();
                    Integer color = GradientUtils.parseColor(progressInfo.getProgressColor());
                    Integer bgColor = GradientUtils.parseColor(progressInfo.getBgColor());
                    Logger2.info(TAG, StringUtils.concat("ProgressContent progress:", progress,
                            " progressColor:", color, " progressBgColor:", bgColor,
                            " indicatorLoc:", indicatorLoc));

                    Bundle progressContentBunudle = new Bundle();
                    progressContentBunudle.putParcelableArrayList("notification.superx.infos.nodeIcon", nodeIcons);
                    progressContentBunudle.putParcelable("notification.superx.infos.indicatorIcon", indicatorIcon);
                    progressContentBunudle.putInt("notification.superx.infos.indicatorLoc", indicatorLoc);
                    progressContentBunudle.putInt("notification.superx.infos.progress", progress);

                    // Unparseable colors leave their keys absent so the renderer keeps its own
                    // default.
                    if (color != null) {
                        progressContentBunudle.putInt("notification.superx.infos.progressColor", color);
                    }
                    if (bgColor != null) {
                        progressContentBunudle.putInt("notification.superx.infos.BgColor", bgColor);
                    }

                    return progressContentBunudle;
                }
                break;
            case 1:
                if (priorityInfo != null) {
                    // Both texts are rebased if they are timer JSON; checkPriorityTimer has
                    // already rejected invalid timers.
                    String describe = formatTimerText(priorityInfo.getAssistText());
                    String coreInfo = formatTimerText(priorityInfo.getPriorityText());
                    PendingIntent imageClickResp = priorityInfo.getSkipIntent();
                    Icon icon = loadIcon(priorityInfo.getImage(), appInfo, "notification.superx.infos.image");
                    // Only the exact value 1 counts as reversed; any other number is false.
                    boolean subReverse = priorityInfo.getSubReverse() == 1;

                    TextInfo titleTextInfo = priorityInfo.getVcardMainText();
                    TextInfo subTextInfo = priorityInfo.getVcardSubText();
                    // A null main or sub text still yields an empty Spanned rather than null,
                    // because the one-element list is non-empty and buildTextSequence only skips
                    // the null entry.
                    CharSequence vTitle = buildTextSequence(Collections.singletonList(titleTextInfo));
                    CharSequence subTitle = buildTextSequence(Collections.singletonList(subTextInfo));
                    Logger2.info(TAG, StringUtils.concat("PriorityContent describe:",
                            describe, " coreInfo:", coreInfo, " subReverse:",
                            subReverse));

                    Bundle priorityContentBundle = new Bundle();
                    priorityContentBundle.putString("notification.superx.infos.describe", describe);
                    priorityContentBundle.putString("notification.superx.infos.coreInfo", coreInfo);
                    priorityContentBundle.putParcelable("notification.superx.infos.image", icon);
                    if (null != imageClickResp) {
                        priorityContentBundle.putParcelable("notification.superx.infos.imageClickResp",
                                imageClickResp);
                    }
                    priorityContentBundle.putBoolean("notification.superx.infos.subReverse", subReverse);
                    priorityContentBundle.putCharSequence("notification.vcard.infos.mainText", vTitle);
                    priorityContentBundle.putCharSequence("notification.vcard.infos.subText", subTitle);

                    return priorityContentBundle;
                }
                break;
        }
        return null;
    }

    /**
     * 胶囊类型数据转换成Bundle
     *
     * @param capsuleInfo 胶囊消息内容对象
     */
    private Bundle buildCapsuleBundle(CapsuleInfo capsuleInfo, AppInfo appInfo) {
        // A state of 0 returns a bundle holding only the state, skipping icon load and text.
        Bundle bundle = new Bundle();
        int capsuleState = capsuleInfo.getState();
        bundle.putInt("notification.superx.capsule.state", capsuleState);
        if (capsuleState == 0x0) {
            return bundle;
        }

        int newNodeState = capsuleInfo.getNewNode();
        Icon icon = loadIcon(capsuleInfo.getIcon(), appInfo, "notification.superx.capsule.icon");
        TextInfo textInfo = capsuleInfo.getPriorityText();
        // Without priority text, content and colors are absent but icon and newNode are still
        // written below.
        if (textInfo != null) {
            String textColor = textInfo.getColor();
            String textBgColor = textInfo.getBgColor();
            String capsuleText = textInfo.getText();
            bundle.putString("notification.superx.capsule.content", capsuleText);

            Integer capsuleTextColor = GradientUtils.parseColor(textColor);
            Integer capsuleTextBgColor = GradientUtils.parseColor(textBgColor);

            Logger2.info(TAG, StringUtils.concat("CapsuleContent text:", capsuleText,
                    " newNode:", newNodeState, " textColor:", capsuleTextColor,
                    " bgColor:", capsuleTextBgColor));

            if (capsuleTextColor != null) {
                bundle.putInt("notification.superx.capsule.contentColor", capsuleTextColor);
            }
            if (capsuleTextBgColor != null) {
                bundle.putInt("notification.superx.capsule.bgColor", capsuleTextBgColor);
            }
        }
        // The icon can be null when the capsule image is missing or has neither name nor uri.
        bundle.putParcelable("notification.superx.capsule.icon", icon);
        bundle.putInt("notification.superx.capsule.newNode", newNodeState);

        return bundle;
    }

    /**
     * 左岛数据转换成Bundle
     *
     * @param leftIslandContent 岛类型消息内容对象
     */
    private Bundle buildLeftIslandBundle(LeftIslandContent leftIslandContent, AppInfo appInfo) {
        // Returns null for absent left content; a null text inside it produces an empty
        // CharSequence, not null.
        if (leftIslandContent != null) {
            Bundle bundle = new Bundle();

            Icon iconIsland = loadIcon(leftIslandContent.getIcon(), appInfo,
                    "island.superx.leftInfo.icon");

            TextInfo leftText = leftIslandContent.getText();
            CharSequence leftCs = buildTextSequence(Collections.singletonList(leftText));
            Logger2.info(TAG, StringUtils.concat("leftIsland text:", leftCs));

            bundle.putParcelable("island.superx.leftInfo.icon", iconIsland);
            bundle.putCharSequence("island.superx.leftInfo.content", leftCs);
            return bundle;
        }
        return null;
    }

    /**
     * 岛右侧类型数据转换成Bundle
     *
     * @param rightIslandContent 岛内容文本对象
     */
    private Bundle buildRightIslandBundle(RightIslandContent rightIslandContent, int templateType,
                                          AppInfo appInfo) {
        // Fills fields by the right template: 4 and 5 icon and text, 2 progress, 1 wave colors, 3
        // loading color, 6 capsule text; any other value yields an empty but non-null bundle.
        Icon iconIsland;
        TextInfo info;
        CharSequence rightCs;
        Bundle bundle;
        if (rightIslandContent != null) {
            bundle = new Bundle();
            switch (templateType) {
                case 4:
                case 5:
                    iconIsland = loadIcon(rightIslandContent.getIcon(), appInfo,
                            "island.superx.rightInfo.icon");
                    info = rightIslandContent.getText();
                    rightCs = buildTextSequence(Collections.singletonList(info));
                    Logger2.debug(TAG, StringUtils.concat("rightIsland text:", rightCs));
                    // The click intent is attached only when an icon exists; loadIcon returns null
                    // only for a missing image or one with neither name nor uri.
                    if (iconIsland != null) {
                        PendingIntent clickResp = rightIslandContent.getSkipIntent();
                        if (clickResp != null) {
                            bundle.putParcelable("island.superx.rightInfo.clickResp",
                                    clickResp);
                        }
                    }
                    bundle.putParcelable("island.superx.rightInfo.icon", iconIsland);
                    bundle.putCharSequence("island.superx.rightInfo.content", rightCs);
                    break;
                case 2:
                    int progressIsland = rightIslandContent.getProgress();
                    Integer progressColor = GradientUtils.parseColor(rightIslandContent.getProgressColor());
                    Integer progressBgColor = GradientUtils.parseColor(rightIslandContent.getProgressBgColor());
                    int progressState = rightIslandContent.getProgressState();

                    Logger2.info(TAG, StringUtils.concat("rightIsland progress:", progressIsland,
                            " progressState:", progressState));
                    bundle.putInt("island.superx.rightInfo.progressValue", progressIsland);
                    if (progressColor != null) {
                        bundle.putInt("island.superx.rightInfo.progressColor", progressColor);
                    }
                    if (progressBgColor != null) {
                        bundle.putInt("island.superx.rightInfo.progressBgColor", progressBgColor);
                    }
                    bundle.putInt("island.superx.rightInfo.progressState", progressState);
                    break;
                case 1:
                    int rightIconState = rightIslandContent.getWaveState();
                    List<String> waveColorList = rightIslandContent.getWaveColors();

                    ArrayList<Integer> waveColorIntList = new ArrayList<>();
                    // getWaveColors must be non-null; each color is parsed in order, so list
                    // positions match the source.
                    for (String stringValue : waveColorList) {
                        waveColorIntList.add(GradientUtils.parseColor(stringValue));
                    }

                    Logger2.info(TAG, StringUtils.concat("rightIsland waveState:", rightIconState));
                    bundle.putIntegerArrayList("island.superx.rightInfo.waveColor", waveColorIntList);
                    bundle.putInt("island.superx.rightInfo.waveState", rightIconState);
                    break;
                case 3:
                    Integer loadingColor = GradientUtils.parseColor(rightIslandContent.getLoadingColor());
                    if (loadingColor != null) {
                        bundle.putInt("island.superx.rightInfo.loadingColor", loadingColor);
                    }
                    break;
                case 6:
                    PendingIntent capsuleClickResp = rightIslandContent.getSkipIntent();
                    TextInfo capsuleTextInfo = rightIslandContent.getText();
                    CharSequence capsuleContent = buildTextSequence(Collections.singletonList(capsuleTextInfo));
                    Integer capsuleTextBgColor = null;
                    // The background color needs a text info to read from; the capsule text itself
                    // is built even when it is null.
                    if (capsuleTextInfo != null) {
                        capsuleTextBgColor = GradientUtils.parseColor(capsuleTextInfo.getBgColor());
                    }
                    Logger2.info(TAG, StringUtils.concat("rightIsland capsule:", capsuleContent, " bgColor:",
                            capsuleTextBgColor));
                    bundle.putCharSequence("island.superx.rightInfo.capsuleContent", capsuleContent);
                    if (capsuleTextBgColor != null) {
                        bundle.putInt("island.superx.rightInfo.capsuleBgColor", capsuleTextBgColor);
                    }
                    if (capsuleClickResp != null) {
                        bundle.putParcelable("island.superx.rightInfo.clickResp", capsuleClickResp);
                    }
                    break;
            }
            return bundle;
        }
        return null;
    }

    /**
     * 岛类型数据转换成Bundle
     *
     * @param islandContent 岛类型消息内容对象
     */
    private Bundle buildIslandBundle(AppInfo appInfo, IslandContent islandContent) {
        // Returns null for absent island content; otherwise templates, flags and show time are
        // always written, while either side bundle may be null.
        if (islandContent != null) {
            Bundle islandBundle = new Bundle();

            int leftTemplate = islandContent.getLeftTemplate();
            LeftIslandContent leftIslandContent = islandContent.getLeftContent();

            int rightTemplate = islandContent.getRightTemplate();
            RightIslandContent rightIslandContent = islandContent.getRightContent();

            boolean forceShow = islandContent.getForceShow();
            boolean forceShowCard = islandContent.getForceShowCard();
            int showTime = islandContent.getShowTime();
            int cardTemplate = islandContent.getCardTemplate();

            Logger2.info(TAG, StringUtils.concat("IslandInfo leftTemplate:", leftTemplate,
                    " rightTemplate:", rightTemplate, " forceShow:", forceShow,
                    " forceShowCard:", forceShowCard, " showTime:", showTime,
                    " cardTemplate:", cardTemplate));

            Bundle bundleLeft = buildLeftIslandBundle(leftIslandContent, appInfo);
            // rightTemplate chooses which fields buildRightIslandBundle reads from the right
            // content.
            Bundle bundleRight = buildRightIslandBundle(rightIslandContent, rightTemplate, appInfo);

            islandBundle.putInt("island.superx.leftTemplate", leftTemplate);
            islandBundle.putBundle("island.superx.leftInfo", bundleLeft);
            islandBundle.putInt("island.superx.rightTemplate", rightTemplate);
            islandBundle.putBundle("island.superx.rightInfo", bundleRight);
            islandBundle.putBoolean("island.superx.forceShow", forceShow);
            islandBundle.putBoolean("island.superx.forceShowCard", forceShowCard);
            islandBundle.putInt("island.superx.template", cardTemplate);
            islandBundle.putInt("island.superx.showTime", showTime);

            return islandBundle;
        }
        return null;
    }

    /**
     * 转换短卡
     *
     * @param shortInfos 短卡消息内容对象
     */
    private Bundle buildShortInfosBundle(AppInfo appInfo, SmallCardContent shortInfos, Icon originIcon) {
        // Returns null for absent short content; images come from loadIcon, and the click intent
        // is added only when present.
        if (shortInfos != null) {
            Bundle shortInfosBundle = new Bundle();

            ImageContent imageParam = shortInfos.getImage();
            Icon icon = loadIcon(imageParam, appInfo, "notification.superx.shortInfos.image");
            PendingIntent imageClickResp = shortInfos.getSkipIntent();

            ImageContent logoParam = shortInfos.getIcon();
            Icon logoIcon = loadIcon(logoParam, appInfo, "notification.superx.shortInfos.icon");
            String coreInfoShort = shortInfos.getMainText();
            String desShort = shortInfos.getSubText();
            shortInfosBundle.putParcelable("notification.superx.shortInfos.image", icon);

            shortInfosBundle.putString("notification.superx.shortInfos.coreInfoShort", coreInfoShort);
            shortInfosBundle.putString("notification.superx.shortInfos.describeShort", desShort);
            shortInfosBundle.putParcelable("notification.superx.shortInfos.icon", logoIcon);
            shortInfosBundle.putParcelable("notification.superx.shortInfos.OriginBImage", originIcon);
            if (null != imageClickResp) {
                shortInfosBundle.putParcelable("notification.superx.shortInfos.imageClickResp",
                        imageClickResp);
            }
            return shortInfosBundle;
        }
        return null;
    }

    /**
     * 计算副内容时机
     *
     * @param assistInfo 副内容对象
     */
    private int checkAssistTimer(AssistInfo assistInfo) {
        // Only the text info is checked, whatever the assist type; a missing text becomes "",
        // which isTimerJson rejects, giving 0.
        if (assistInfo == null) {
            return 0;
        }
        // 解析副文本
        TextInfo assistContent = assistInfo.getTextInfo();
        String assistText = assistContent != null ? assistContent.getText() : "";
        return checkTimerState(assistTimerCheck, assistText);
    }

    /**
     * 检测大卡时机特性
     *
     * @param baseInfo BaseInfo
     */
    private int checkBaseTimer(BaseInfo baseInfo) {
        // Below API N the stream calls are skipped and no check happens. All main texts are
        // concatenated into one string and all sub texts into another; if a list is null the
        // exception is logged and whatever was appended is still checked.
        if (baseInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 拼接标题与内容文本
            StringBuilder titleBuilder = new StringBuilder();
            StringBuilder contentBuilder = new StringBuilder();
            try {
                baseInfo.getMainTexts().stream().map(TextInfo::getText)
                        .collect(Collectors.toList()).forEach(titleBuilder::append);
                baseInfo.getSubTexts().stream().map(TextInfo::getText)
                        .collect(Collectors.toList()).forEach(contentBuilder::append);
            } catch (Exception e) {
                Logger2.warn(TAG, "checkBaseTimerText exception:" + e);
            }
            return checkTimerState(baseTimerCheck, titleBuilder.toString(), contentBuilder.toString());
        }
        return 0;
    }

    /**
     * 计算优先级内容模板核心信息/描述的倒计时时机
     *
     * @param priorityInfo 优先级内容模板对象
     */
    private int checkPriorityTimer(PriorityContent priorityInfo) {
        if (priorityInfo == null) {
            return 0;
        }
        // 计算核心信息/描述的倒计时时机
        String describe = priorityInfo.getAssistText();
        String coreInfo = priorityInfo.getPriorityText();
        // Both strings are checked in this order, and null entries are skipped by isTimerJson.
        String[] params = {describe, coreInfo};
        return checkTimerState(priorityTimerCheck, params);
    }

    /**
     * 计算,岛区域小卡的倒计时时机
     *
     * @param islandInfo 岛区域小卡对象
     */
    private int checkIslandTimer(IslandContent islandInfo) {
        if (islandInfo == null) {
            return 0;
        }
        // 左岛文本
        LeftIslandContent leftIslandInfo = islandInfo.getLeftContent();
        // Missing side content or a missing text object yields null, which checkTimerState skips.
        String leftText = leftIslandInfo != null && leftIslandInfo.getText() != null
                ? leftIslandInfo.getText().getText() : null;
        // 右岛文本
        RightIslandContent rightIslandInfo = islandInfo.getRightContent();
        String rightText = rightIslandInfo != null && rightIslandInfo.getText() != null
                ? rightIslandInfo.getText().getText() : null;
        return checkTimerState(islandTimerCheck, leftText, rightText);
    }

    /**
     * 检测时机
     */
    private int checkTimerState(boolean enableTimerSystem, String... list) {
        // Returns at the first timer-format text: 2258 when the section's flag is off; when on,
        // 2259 for a countdown whose base has passed, a count-up whose base lies ahead, or any
        // parse exception. A valid timer continues the loop, non-timer texts are ignored, and 0
        // means none failed.
        for (String text : list) {
            if (isTimerJson(text)) {
                if (enableTimerSystem) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        TimerFormat tf = gson.fromJson(text, TimerFormat.class);
                        if (tf != null) {
                            long base = tf.getBase();
                            boolean isDescending = tf.isCountDown();
                            long nowTime = System.currentTimeMillis();
                            // && binds tighter than ||; example: countDown true with base = now -
                            // 1000 is an error, while base exactly equal to now passes both ways.
                            boolean nowTimeErr = base < nowTime && isDescending
                                    || base > nowTime && !isDescending;
                            if (nowTimeErr) {
                                return 2259;
                            }
                        }
                    } catch (Exception ignore) {
                        return 2259;
                    }
                } else {
                    return 2258;
                }
            }
        }
        return 0;
    }

    /**
     * 创建圆角矩形图
     *
     * @param bitmap 原始位图
     * @param scale  圆角比例, 大于0时生效
     */
    private Bitmap roundBitmap(Bitmap bitmap, int scale) {
        // Radius is width divided by scale, e.g. width 120 and scale 4 give 30 px; scale 0 or
        // below returns the input bitmap itself. The result is a new ARGB_8888 bitmap of the same
        // size, painted through a clamped shader of the original.
        if (scale > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float roundPx = width * (1.0f / scale);
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
            Canvas canvas = new Canvas(output);
            // Turns on bitmap filtering and anti-aliasing for every draw on this canvas so the
            // curved edge is smoothed.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(
                    0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            Path path = new Path();
            path.reset();
            path = com.torviria.core.utils.RoundRectPathUtils.fillG2RoundCornerPath(path,
                    0.0F, 0.0F, width, height, roundPx, true, true, true, true);
            canvas.drawPath(path, paint);
            return output;
        }
        return bitmap;
    }

    /**
     * The holder class defers construction until the first call, and class initialization makes
     * that creation happen once.
     */
    public static LiveNotificationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 系统开关状态改变监听
     */
    private void onSwitchStateChanged(Uri uri, SwitchType type) {
        // The key is whatever follows the type's base URI and "/", e.g. the scene base plus "/abc"
        // gives "abc"; the provider is then asked for that single item. Below API 29 nothing is
        // queried.
        final String scene;
        if (type.equals(SwitchType.LOCATION)) {
            scene = "content://com.vivo.assistant.switchstateprovider/switchstate/coreNt/display";
        } else {
            scene = "content://com.vivo.assistant.switchstateprovider/switchstate/coreNt/scene";
        }

        Bundle args = new Bundle();
        String key = uri.toString().replace(scene + "/", "");
        String[] keyArr = {key};
        Logger2.info(TAG, StringUtils.concat("SwitchStateChange:", Arrays.toString(keyArr)));

        args.putStringArray("keyNames", keyArr);
        Bundle result;
        if (Build.VERSION.SDK_INT >= 29) {
            result = PushContext.getContext().getApplicationContext().getContentResolver()
                    .call("com.vivo.assistant.switchstateprovider", "queryCoreNtItems", null, args);
            if (result != null) {
                // parseSwitchItem returns null on malformed or empty JSON; updateSwitchCache then
                // throws NullPointerException on the null object, which onChange's catch logs.
                updateSwitchCache(parseSwitchItem(result.getString("switchState")), type);
            }
        }
    }

    /**
     * 更新系统开关
     */
    private void updateSwitchCache(JSONObject semantics, SwitchType type) {
        // The main switch key only changes mainSwitchOn, and reports only when the value actually
        // changes; any other key is aliased, stored in the map for its type and reported on every
        // update, changed or not.
        synchronized (switchLock) {
            try {
                String key = semantics.getString("key");
                boolean value = semantics.getBoolean("value");
                Logger2.info(TAG, StringUtils.concat("updateCacheSwitchStateMap:", key, " value:", value));

                // 系统开关键值Key简化
                String aliasValue = switchKeyAliases.get(key);
                if (!"MAIN_SWITCH".equals(aliasValue)) {
                    if (!TextUtils.isEmpty(aliasValue)) {
                        key = aliasValue;
                    }
                    if (SwitchType.SCENE.equals(type)) {
                        sceneSwitches.put(key, value);
                    } else if (SwitchType.LOCATION.equals(type)) {
                        locationSwitches.put(key, value);
                    }
                    ReportManager.getInstance().reportLiveNotificationSwitchChange(mainSwitchOn, locationSwitches, sceneSwitches);
                } else if (mainSwitchOn != value) {
                    mainSwitchOn = value;
                    ReportManager.getInstance().reportLiveNotificationSwitchChange(mainSwitchOn, locationSwitches, sceneSwitches);
                }
            } catch (JSONException e) {
                Logger2.exception("JSON parse exception:", e);
            }
        }
    }

    /**
     * 刷新开关配置
     */
    private void refreshSwitches(SwitchType type) {
        // The provider is queried outside the lock. An empty result, from a failed query, old API
        // or bad JSON, leaves all caches untouched; otherwise the map for the type is replaced
        // whole and a MAIN_SWITCH entry updates mainSwitchOn instead.
        Map<String, Boolean> switchResult = querySceneSwitches(type);

        synchronized (switchLock) {
            Map<String, Boolean> switchData = new HashMap<>();
            if (switchResult.size() >= 1) {
                for (Map.Entry<String, Boolean> entry : switchResult.entrySet()) {
                    String aliasValue = switchKeyAliases.get(entry.getKey());
                    String key;
                    if (TextUtils.isEmpty(aliasValue)) {
                        key = entry.getKey();
                    } else {
                        key = aliasValue;
                    }
                    Boolean value = entry.getValue();
                    if (!"MAIN_SWITCH".equals(key)) {
                        switchData.put(key, value);
                    } else {
                        mainSwitchOn = value;
                    }
                }
                // 更新缓存
                if (SwitchType.SCENE.equals(type)) {
                    sceneSwitches.clear();
                    sceneSwitches.putAll(switchData);
                } else if (SwitchType.LOCATION.equals(type)) {
                    locationSwitches.clear();
                    locationSwitches.putAll(switchData);
                }
            }
        }
    }

    /**
     * 将文本列表拼接为带颜色的富文本
     */
    private CharSequence buildTextSequence(List<TextInfo> textInfos) {
        // Each non-null entry becomes a font tag with its color around its rebased text; e.g.
        // "Gate" in #FF0000 and " 12" in #000000 give <font color=#FF0000>Gate</font><font
        // color=#000000> 12</font>, parsed as HTML. Flag 0 on API N+ is the legacy mode. A null or
        // empty list returns null.
        StringBuilder builder = new StringBuilder();
        if (textInfos != null && textInfos.size() > 0) {
            for (TextInfo textInfo : textInfos) {
                if (textInfo != null) {
                    String text = formatTimerText(textInfo.getText());
                    builder.append(StringUtils.concat("<font color=", textInfo.getColor(), ">", text, "</font>"));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(builder.toString(), 0);
            }
            return Html.fromHtml(builder.toString());
        }
        return null;
    }

    /**
     * Takes element 0 of a JSON array; malformed text or an empty array throws JSONException,
     * which is logged, and null is returned.
     */
    private JSONObject parseSwitchItem(String semantics) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONArray(semantics).getJSONObject(0x0);
        } catch (JSONException e) {
            Logger2.exception("JSON parse to JsonObj exception:", e);
        }
        return jsonObj;
    }

    /**
     * 获取系统开关状态
     */
    private Map<String, Boolean> parseSwitchMap(String semantics) {
        // Entries are read in order; a malformed entry stops parsing and keeps the pairs read so
        // far. A repeated key keeps its last value.
        Map<String, Boolean> map = new HashMap<>();
        try {
            JSONArray array = new JSONArray(semantics);
            for (int i = 0x0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                map.put(jsonObject.getString("key"),
                        jsonObject.getBoolean("value"));
            }
        } catch (JSONException e) {
            Logger2.exception("JSON parse to Map exception:", e);
        }
        return map;
    }

    /**
     * Prefix check only; iconPath must be non-null.
     */
    private boolean isResourceUri(String iconPath) {
        return iconPath.startsWith("res")
                || iconPath.startsWith("assets");
    }

    /**
     * Uses the same "msgId|userId" key as fillLiveNotification; removing an absent key is a no-op.
     */
    public void removeMsgHandler(long msgId, int userId) {
        synchronized (msgHandlerListeners) {
            msgHandlerListeners.remove(msgId + "|" + userId);
        }
    }

    /**
     * 动效消息 - 展示通知(动态创建NOTIFY)
     *
     * @param msg      消息对象
     * @param callback 回调
     */
    public void showNotify(IPushInterface.Message msg, IPushInterface.HandleResultListener callback) {
        // Reports 2202 for an app unknown for this user, passes a nonzero fill code with notifyId
        // -1, and reports 2122 for any exception; on success it posts with no result report here.
        final long msgId = msg.getMessageId();
        final int notifyId = msg.getNotifyId();
        try {
            Logger2.debug(TAG, StringUtils.concat("showNotify messageId:", msgId,
                    " notifyId:", notifyId));

            String pkgName = msg.getPackageName();
            int userId = msg.getUserId();
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(userId, pkgName);
            if (appInfo == null) {
                String errMsg = StringUtils.concat("This app is not install!!! Package name:", pkgName);
                Logger2.error(TAG, errMsg);
                ReportManager.getInstance().postResult(callback, 2202, errMsg, notifyId);
                return;
            }

            // Builder is created through its (Context, String channelId) constructor with channel
            // "GENERAL", matching the channel_id extra set in fillNotificationBase.
            Notification.Builder builder = (Notification.Builder) ReflectUtils.newInstanceWithArgs(
                    Notification.Builder.class.getName(), new Class[]{Context.class, String.class},
                    PushContext.getContext(), "GENERAL");

            Bundle extras = new Bundle();
            // Base extras go in first and live-notification keys after, into the same Bundle; a
            // failing fill returns before the builder is built or posted.
            fillNotificationBase(msg, builder, appInfo, extras);
            int retcode = fillLiveNotification(msg, extras, appInfo, callback);
            if (retcode != 0) { // 解析动效字段错误
                Logger2.error(TAG, "Live Message intercept");
                ReportManager.getInstance().postResult(callback, retcode, "Live Message intercept", -1);
                return;
            }

            // Extras are set only after both fills so the builder receives the complete Bundle.
            builder.setExtras(extras);
            Notification notify = builder.build();

            NotificationManagerDelegate.getInstance().notifyAsUser(null, notifyId, notify, userId);

        } catch (Exception e) {
            Logger2.exception(TAG, e);
            ReportManager.getInstance().postResult(callback, 2122, "System error!!!", notifyId);
        }
    }

    /**
     * 获取感心开关状态
     */
    public boolean isMainSwitchOn() {
        // Reads without switchLock; the value reflects the last refresh or change notification,
        // and is false before registerObservers runs.
        return mainSwitchOn;
    }

    /**
     * Returns null when no listener is cached for this id and user.
     */
    public IPushInterface.HandleResultListener getMsgHandlerListener(long msgId, int userId) {
        synchronized (msgHandlerListeners) {
            String key = msgId + "|" + userId;
            Logger2.info(TAG, StringUtils.concat("getMsgHandlerListener:", key));
            return msgHandlerListeners.get(key);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The service URI refreshes both caches in full; URIs under the scene or display bases
        // update one key. The service URI does not start with either base, so the two checks never
        // both match. Exceptions are logged, not rethrown.
        super.onChange(selfChange, uri);
        try {
            if (uri != null) {
                String uriStr = uri.toString();
                if ("content://com.vivo.assistant.switchstateprovider/switchstate/service".equals(uriStr)) {
                    refreshSwitches(SwitchType.SCENE);
                    refreshSwitches(SwitchType.LOCATION);
                }
                if (uri.toString().startsWith("content://com.vivo.assistant.switchstateprovider/switchstate/coreNt/scene")) {
                    onSwitchStateChanged(uri, SwitchType.SCENE);
                } else if (uri.toString().startsWith("content://com.vivo.assistant.switchstateprovider/switchstate/coreNt/display")) {
                    onSwitchStateChanged(uri, SwitchType.LOCATION);
                }
            }
        } catch (Exception e) {
            Logger2.errorWithCause(TAG, "onChange: ", e);
        }
    }

    /**
     * The service URI is watched alone, while the scene and display bases also cover descendants
     * so per-key child URIs reach onChange. An exception is swallowed, and any step after it,
     * including the timer flags, is skipped and left as it was.
     */
    public void registerObservers() {
        try {
            ContentResolver contentResolver = PushContext.getContext().getApplicationContext()
                    .getContentResolver();
            contentResolver.registerContentObserver(Uri.parse("content://com.vivo.assistant.switchstateprovider/switchstate/service"),
                    false, this);
            contentResolver.registerContentObserver(Uri.parse("content://com.vivo.assistant.switchstateprovider/switchstate/coreNt/scene"),
                    true, this);
            contentResolver.registerContentObserver(Uri.parse("content://com.vivo.assistant.switchstateprovider/switchstate/coreNt/display"),
                    true, this);
            refreshSwitches(SwitchType.SCENE);
            refreshSwitches(SwitchType.LOCATION);

            float rom = DeviceUtils.getRomVersion();
            islandTimerCheck = rom >= 15.0f;
            priorityTimerCheck = rom >= 15.0f && DeviceUtils.getMinorVersion() >= 0x5;
            baseTimerCheck = rom >= 14.0f;
            assistTimerCheck = rom >= 16.0f;
        } catch (Exception ignored) {

        }
    }

    /**
     * 简单判断是否有Timer格式
     */
    public boolean isTimerJson(String text) {
        // Needs both substrings and a trimmed text that starts with { and ends with }; e.g.
        // {"base":5000,"countDown":true} matches, while "Go {base countDown}" does not. The dot
        // does not match line breaks, so JSON spread over several lines is rejected.
        if (!TextUtils.isEmpty(text) && text.contains("base") && text.contains("countDown")) {
            String regex = "\\{.*\\}";
            return Pattern.matches(regex, text.trim());
        }
        return false;
    }

    /**
     * 加载Icon, 圆角化
     */
    public Icon loadIcon(ImageContent image, final AppInfo appInfo, String bundleKey) {
        // Returns null only when image is null or has neither name nor uri; every other path ends
        // with an icon, using the app's own icon as the last fallback.
        Icon icon = null;
        Bitmap bitmap = null;
        if (image != null) {
            String imgName = image.getName();
            String imgUri = image.getUri();
            // With neither name nor uri nothing is loaded and no app-icon fallback is given.
            if (TextUtils.isEmpty(imgName) && TextUtils.isEmpty(imgUri)) {
                return null;
            }

            int scale = image.getScale();
            String pkgName = appInfo.getPkgName();
            Logger2.info(TAG, StringUtils.concat("loadIcon", " bundleKey:",
                    bundleKey, " scale:", scale));
            // No uri means a local lookup by name; a positive scale tries the bitmap first so it
            // can be rounded, falling back to a plain icon.
            if (TextUtils.isEmpty(imgUri)) {
                if (scale > 0) {
                    bitmap = ImageLoader.getInstance().loadLocalBitmap(pkgName, imgName);
                    if (bitmap == null) {
                        icon = ImageLoader.getInstance().loadLocalIcon(pkgName, imgName);
                    }
                } else {
                    icon = ImageLoader.getInstance().loadLocalIcon(pkgName, imgName);
                }
            } else {
                // A uri starting with res or assets is loaded locally by that uri, with the same
                // scale rule as a name.
                if (isResourceUri(imgUri)) {
                    if (scale > 0) {
                        bitmap = ImageLoader.getInstance().loadLocalBitmap(pkgName, imgUri);
                        if (bitmap == null) {
                            icon = ImageLoader.getInstance().loadLocalIcon(pkgName, imgUri);
                        }
                    } else {
                        icon = ImageLoader.getInstance().loadLocalIcon(pkgName, imgUri);
                    }
                } else {
                    // Other uris are downloaded first, tagged with bundleKey; a download always
                    // takes the bitmap path, and on failure the local name is tried under the same
                    // scale rule.
                    bitmap = ImageLoader.getInstance().loadRemoteBitmap(imgUri, bundleKey);
                    if (bitmap == null) {
                        if (scale > 0) {
                            bitmap = ImageLoader.getInstance().loadLocalBitmap(pkgName, imgName);
                            if (bitmap == null) {
                                icon = ImageLoader.getInstance().loadLocalIcon(pkgName, imgName);
                            }
                        } else {
                            icon = ImageLoader.getInstance().loadLocalIcon(pkgName, imgName);
                        }
                    }
                }
            }

            // Only bitmap results go through roundBitmap; icons loaded directly are not rounded.
            if (bitmap != null) {
                Bitmap roundBitmap = roundBitmap(bitmap, scale);
                icon = Icon.createWithBitmap(roundBitmap);
            }

            if (icon == null) {
                // Last fallback is the app's launcher icon resource from its package.
                icon = Icon.createWithResource(pkgName, appInfo.getIconId());
            }
        }
        return icon;
    }

    private LiveNotificationManager() {
        // The handler decides which thread onChange runs on.
        super(CoreTaskScheduler.getHandler());
    }

    private static class InstanceHolder {
        private static final LiveNotificationManager INSTANCE = new LiveNotificationManager();
    }

    private void fillNotificationBase(IPushInterface.Message message,
                                      Notification.Builder builder,
                                      AppInfo appInfo,
                                      Bundle extras) {
        // Auto-cancel is off, so tapping the notification does not dismiss it; title, subtitle and
        // text are set only when present.
        final String pkgName = message.getPackageName();
        builder.setAutoCancel(false);
        final CharSequence title = message.getNoticeTitile();
        final CharSequence content = message.getNoticeContent();
        builder.setTicker(content);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (message.isHasSubtitle()) {
            String subtitle = message.getSubtitle();
            builder.setSubText(subtitle);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }
        builder.setContentIntent(message.getContentIntent());
        // For system-flagged apps the message supplies the small icon resource and, on API 26+, a
        // summary icon resource in extras; other apps get their app icon.
        if (appInfo.isSystemFlag()) {
            int smallIcon = message.getSmallIcon();
            builder.setSmallIcon(Icon.createWithResource(pkgName, smallIcon));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int notifyIconID = message.getNotifyIcon();
                extras.putInt("vivo.summaryIconRes", notifyIconID);
            }
        } else {
            builder.setSmallIcon(
                    Icon.createWithResource(pkgName, appInfo.getIconId()));
        }
        if (appInfo.isSystemFlag()) {
            int smallIcon = message.getSmallIcon();
            builder.setSmallIcon(Icon.createWithResource(pkgName, smallIcon));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int notifyIconID = message.getNotifyIcon();
                extras.putInt("vivo.summaryIconRes", notifyIconID);
            }
        } else {
            builder.setSmallIcon(
                    Icon.createWithResource(pkgName, appInfo.getIconId()));
        }
        // Extras record the channel, the target package twice under different keys, and the push
        // id, click-report value and user id of the message.
        extras.putString("channel_id", "GENERAL");
        extras.putString("targetApp", pkgName);
        extras.putString("override_pkgname", pkgName);
        extras.putLong("pushId", message.getMessageId());
        extras.putInt("click_report", message.getClickReport());
        extras.putInt("sysUserId", message.getUserId());
    }

    /**
     * The value is sent as the scene argument in querySceneSwitches, and the type chooses the base
     * URI in onSwitchStateChanged and the map that gets updated.
     */
    public enum SwitchType {
        LOCATION(0x1),
        SCENE(0x2);

        int value;

        SwitchType(int value) {
            this.value = value;
        }
    }
}
