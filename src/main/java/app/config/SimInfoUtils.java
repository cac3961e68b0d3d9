/*
 * Builds a mobile-network template object for a subscription, choosing how to build it by SDK
 * level through delegate objects for the template, its builder, and the telephony and subscription
 * managers. Results are returned as plain Object. Older levels build a mobile-all template and
 * normalize it against merged subscriber ids. SDK 30 to 33 first check whether subId is among the
 * available subscriptions and otherwise fall back to the default subscription, using per-level
 * template builders.
 */
package app.config;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.milevio.reflect.NetworkTemplateBuilderDelegate;
import net.milevio.reflect.NetworkTemplateDelegate;
import sysprop.PropertyReader;
import telephony.SubscriptionManagerDelegate;
import telephony.TelephonyManagerDelegate;

public class SimInfoUtils {
    /**
     * The system property test.subscriberid overrides the telephony subscriber id. The default is
     * read from TelephonyManager before the property lookup, because Java evaluates arguments
     * first.
     */
    private static String getSubscriberId2() {
        return PropertyReader.getPropertyWithDefault("test.subscriberid", TelephonyManagerDelegate.getInstance().getTelephonyManager().getSubscriberId());
    }

    // 获取 SIM 卡相关信息
    public static Object getSimInfo(int subId) {
        // SDK 23 and below ignore subId. 24 to 28, 29, and 30 to 33 each take their own path, and
        // anything newer returns null.
        int sdkVersion = Build.VERSION.SDK_INT;
        // 根据 Android 版本调用相应的方法
        if (sdkVersion <= 23) {
            // Android 6.0 及以下版本
            return getSimInfoLegacy();
        } else if (sdkVersion <= 28) {
            // Android 7.0 至 9
            return getSimInfoPreP(subId);
        } else if (sdkVersion <= 29) {
            // Android 10
            return getSimInfoSdk24(subId);
        } else if (sdkVersion <= 33) {
            return getSimInfoSdk30(subId);
        } else return null;
    }

    // Android 6.0 及以下版本
    private static Object getSimInfoLegacy() {
        // Uses the process-wide subscriber id (or the property override), then normalizes the
        // template against the delegate's merged subscriber ids.
        Object networkTemplate = NetworkTemplateDelegate.getInstance().buildTemplateMobileAll(getSubscriberId2());
        return NetworkTemplateDelegate.getInstance().normalize(networkTemplate,
            TelephonyManagerDelegate.getInstance().getMergedSubscriberIds());
    }

    // Android 7.0 至 9
    private static Object getSimInfoPreP(int subId) {
        // Same as the legacy path, except the subscriber id comes from the given subscription.
        @SuppressLint("MissingPermission") Object networkTemplate = NetworkTemplateDelegate.getInstance().buildTemplateMobileAll(TelephonyManagerDelegate.getInstance().getSubscriberId(subId));
        return NetworkTemplateDelegate.getInstance().normalize(networkTemplate,
            TelephonyManagerDelegate.getInstance().getMergedSubscriberIds());
    }

    // Android 10
    @SuppressLint("MissingPermission")
    private static Object getSimInfoSdk24(int subId) {
        // Guards direct calls; reached through getSimInfo, this runs only on SDK 29.
        if (Build.VERSION.SDK_INT < 24) {
            return null;
        }
        SubscriptionInfo info = SubscriptionManagerDelegate.getInstance().getSubscriptionManager().getActiveSubscriptionInfo(subId);
        Object networkTemplate = NetworkTemplateDelegate.getInstance().buildTemplateMobileAll(TelephonyManagerDelegate.getInstance().getSubscriberId(subId));
        // Without active subscription info, the template is returned without normalization.
        // Otherwise the merged ids come from a TelephonyManager bound to subId through
        // createForSubscriptionId.
        if (info == null) {
            return networkTemplate;
        } else {
            TelephonyManager subscriptionManager = TelephonyManagerDelegate.getInstance().getTelephonyManager().createForSubscriptionId(subId);
            return NetworkTemplateDelegate.getInstance().normalize(networkTemplate,
                    TelephonyManagerDelegate.getInstance().getMergedSubscriberIdsFrom(subscriptionManager));
        }
    }

    // Android 11 至 13
    private static Object getSimInfoSdk30(int subId) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 30) {
            return null;
        }
        // The default subscription id is the fallback whenever subId is not among the available
        // subscriptions or the list itself is null.
        int defaultSubId = TelephonyManagerDelegate.getInstance().getSubscriptionId();
        List<SubscriptionInfo> availableList = SubscriptionManagerDelegate.getInstance().getAvailableSubscriptionInfoList();
        // A null list takes the same per-level fallback as an absent subId further down.
        if (availableList == null) {
            if (sdkVersion == 30) {
                return getSimInfoSdk30Default(defaultSubId);
            } else if (sdkVersion == 31 || sdkVersion == 32) {
                return getSimInfoByString(defaultSubId);
            } else if (sdkVersion == 33) {
                return getSimInfoSdk33(defaultSubId);
            }
            return null;
        }
        boolean containSubId = false;
        // Null entries are skipped, and the scan stops at the first match.
        for (SubscriptionInfo subscriptionInfo : availableList) {
            if (subscriptionInfo != null && subscriptionInfo.getSubscriptionId() == subId) {
                containSubId = true;
                break;
            }
        }
        if (containSubId) {
            return getSimInfoBySubId(subId);
        } else {
            if (sdkVersion == 30) {
                return getSimInfoSdk30Default(defaultSubId);
            } else if (sdkVersion == 31 || sdkVersion == 32) {
                return getSimInfoByString(defaultSubId);
            } else if (sdkVersion == 33) {
                return getSimInfoSdk33(defaultSubId);
            }
        }
        return null;
    }

    // Android 11
    private static Object getSimInfoSdk30Default(int subId) {
        // SDK 30 fallback: builds a mobile-all template for the subscription's subscriber id, with
        // no normalization.
        return NetworkTemplateDelegate.getInstance().buildTemplateMobileAll(TelephonyManagerDelegate.getInstance().getSubscriberId(subId));
    }

    // Android 12，使用字符串表示
    private static Object getSimInfoByString(int subId) {
        @SuppressLint("MissingPermission") String subscriberId = TelephonyManagerDelegate.getInstance().getSubscriberId(subId);
        // A known subscriber id gives a carrier-metered template; otherwise a mobile-all template
        // is built with a null id.
        if (subscriberId != null) {
            return NetworkTemplateDelegate.getInstance().buildTemplateCarrierMetered(subscriberId);
        } else {
            return NetworkTemplateDelegate.getInstance().buildTemplateMobileAll(null);
        }
    }

    // Android 13 (T) 及以上版本
    private static Object getSimInfoSdk33(int subId) {
        @SuppressLint("MissingPermission") String subscriberId = TelephonyManagerDelegate.getInstance().getSubscriberId(subId);
        Object networkTemplateBuilder;
        Object networkTemplate;
        // Both branches create a builder with meteredness 1. Without a subscriber id, the builder
        // takes match rule 1 and no ids; with one, it takes match rule 10 and a one-element id
        // set. A null builder makes the method return null.
        if (subscriberId == null) {
            networkTemplateBuilder = NetworkTemplateBuilderDelegate.getInstance().newBuilder(1);
            if (networkTemplateBuilder != null) {
                NetworkTemplateBuilderDelegate.getInstance().setMeteredness(
                    networkTemplateBuilder, 1);
                networkTemplate = NetworkTemplateBuilderDelegate.getInstance().build(networkTemplateBuilder);
                return networkTemplate;
            } else {
                return null;
            }
        } else {
            networkTemplateBuilder = NetworkTemplateBuilderDelegate.getInstance().newBuilder(10);
            if (networkTemplateBuilder != null) {
                Set<String> subscriberIds = new HashSet<>();
                subscriberIds.add(subscriberId);
                NetworkTemplateBuilderDelegate.getInstance().setSubscriberIds(networkTemplateBuilder, subscriberIds);
                NetworkTemplateBuilderDelegate.getInstance().setMeteredness(
                    networkTemplateBuilder, 1);
                networkTemplate = NetworkTemplateBuilderDelegate.getInstance().build(networkTemplateBuilder);
                return networkTemplate;
            } else {
                return null;
            }
        }
    }

    private static Object getSimInfoBySubId(int subId) {
        Object networkTemplate = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 24) {
            return null;
        } else {
            // The initial template comes from the same per-level builders used for the
            // default-subscription fallback.
            if (sdkVersion == 30) {
                networkTemplate = getSimInfoSdk30Default(subId);
            } else if (sdkVersion == 31 || sdkVersion == 32) {
                networkTemplate = getSimInfoByString(subId);
            } else if (sdkVersion == 33) {
                networkTemplate = getSimInfoSdk33(subId);
            }
            TelephonyManager subscriptionManager = TelephonyManagerDelegate.getInstance().getTelephonyManager().createForSubscriptionId(subId);
            // These are the IMSIs merged across the subscription's group, read from a
            // TelephonyManager bound to subId. A null or empty result leaves the template as built
            // above.
            String[] subIds = TelephonyManagerDelegate.getInstance().getMergedImsisFromGroup(subscriptionManager);
            if (subIds == null || subIds.length <= 0) {
                return networkTemplate;
            }
            // SDK 33 rebuilds the template through filterSimInfo; the other levels use normalize.
            if (sdkVersion == 33) {
                networkTemplate = filterSimInfo(networkTemplate, subIds);
            } else {
                networkTemplate = NetworkTemplateDelegate.getInstance().normalize(networkTemplate, subIds);
            }
        }
        return networkTemplate;
    }

    /**
     * Widens a template to a whole group only when the template's first subscriber id, in the
     * set's iteration order, appears in availableSubIds. Example: template ids {A} with group [A,
     * B] gives a new template with ids {A, B}, the same match rule and the same meteredness. Group
     * [B, C] returns the input unchanged, as do an empty id set and a null builder.
     */
    private static Object filterSimInfo(Object inputTemplate, String[] availableSubIds) {
        Object filteredTemplate = inputTemplate;
        Set<String> subscriberIds = NetworkTemplateDelegate.getInstance().getSubscriberIds(inputTemplate);
        if (!subscriberIds.isEmpty()) {
            String defaultId = subscriberIds.iterator().next();
            Set<String> availableSet = new HashSet<>(Arrays.asList(availableSubIds));
            if (availableSet.contains(defaultId)) {
                int matchRule = NetworkTemplateDelegate.getInstance().getMatchRule(inputTemplate);
                Object builder = NetworkTemplateBuilderDelegate.getInstance().newBuilder(matchRule);
                if (builder != null) {
                    NetworkTemplateBuilderDelegate.getInstance().setSubscriberIds(builder, availableSet);
                    NetworkTemplateBuilderDelegate.getInstance().setMeteredness(builder, NetworkTemplateDelegate.getInstance().getMeteredness(inputTemplate));
                    filteredTemplate = NetworkTemplateBuilderDelegate.getInstance().build(builder);
                }
            }
        }
        return filteredTemplate;
    }
}
