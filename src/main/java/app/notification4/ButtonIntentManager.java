/*
 * Builds the Intent that a notification button opens, picking a builder by the button's skip type.
 * createButtonIntent reads the button's skip type, content, package and message id, then hands
 * them to createIntentForSkipType. That method looks the message up in the MQTT connection's
 * message cache to learn whether it is special and whether it carries a third package. Those two
 * values decide the flags and which explicit components survive. Type 1 and unknown types use the
 * package's launch intent, type 2 a browser VIEW intent for http or https content, and type 4 an
 * intent parsed from the content as a URI. The builders can return null, and callers check for it.
 */
package app.notification4;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.NotificationButton;

import app.push.DependencyManager;
import app.util2.Logger2;

import island.live.SkipInfo;

/**
 * 按钮跳转意图<br>
 * 构建按钮跳转意图<br>
 */

public class ButtonIntentManager {
    // 判断 URI 地址才可以
    private boolean isHttpUrl(String urls) {
        // Null or empty input counts as not http, so createViewIntent yields null for it.
        if (TextUtils.isEmpty(urls)) {
            return false;
        }
        return urls.startsWith("http://") || urls.startsWith("https://");
    }

    /**
     * Parses the content with the intent: scheme and pins it to packageName, then adds the flags
     * and the message id. If parseUri throws, the error is logged and null is returned. If a later
     * step throws, the partly configured intent is returned.
     */
    private Intent createUriIntent(String uri, long messageId, String packageName, String thirdPackage, boolean special) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            // A selector carried in the URI would be resolved in place of this intent, which would
            // sidestep the package pin set below.
            intent.setSelector(null);
            // A component would override the package pin, so one outside the message's package
            // and its declared third package is dropped.
            if (intent.getComponent() != null
                    && !packageName.equals(intent.getComponent().getPackageName())
                    && !intent.getComponent().getPackageName().equals(thirdPackage)) {
                intent.setComponent(null);
            }
            intent.setPackage(packageName);
            // addFlags keeps any flags the URI itself set, unlike createLaunchIntent, where
            // setFlags replaces them.
            intent.addFlags(DependencyManager.getInstance().getChannelManager().getPendingIntentFlags(special));
            intent.putExtra("vivo_push_messageId", messageId);
        } catch (Exception e) {
            Logger2.error("ButtonIntentManager","get open activity error : " + uri, e);
        }
        return intent;
    }

    /**
     * An empty package falls back to this app's own package. The launch intent comes from core
     * settings. The result is null, with a warning, when no launch intent exists for the package.
     */
    private Intent createLaunchIntent(Context context, String packageName, long messageId, boolean special) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        Intent intent = DependencyManager.getInstance().getCoreSettings().getLaunchIntent(packageName);

        if (intent != null) {
            intent.setFlags(DependencyManager.getInstance().getChannelManager().getPendingIntentFlags(special));
            intent.putExtra("vivo_push_messageId", messageId);
        } else {
            // 获取默认意图失败
            Logger2.warn("ButtonIntentManager","get LaunchIntent is null");
        }
        return intent;
    }

    private Intent createViewIntent(String uri) {
        Intent intent = null;
        if (isHttpUrl(uri)) {
            Uri uri2 = Uri.parse(uri);
            intent = new Intent(Intent.ACTION_VIEW, uri2);
            // setFlags leaves NEW_TASK as the only flag; unlike the other two builders, this one
            // adds no channel flags and no message id extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 获取点击意图
     */
     public Intent createButtonIntent(NotificationButton btnInfo, int userId) {
         // A null button yields null before anything is parsed.
         if (btnInfo == null) {
             Logger2.warn("ButtonIntentManager","btn is null");
             return null;
         }

         int openType = btnInfo.getSkipType();
         String skipContent = btnInfo.getSkipContent();
         SkipInfo skipInfo = new SkipInfo(openType, skipContent);
         String openPkg = btnInfo.getMsgPkg();
         Logger2.debug("ButtonIntentManager","openPkg=" + openPkg);
         // Long.parseLong throws NumberFormatException for a null or non-numeric id; it isn't
         // caught here, so the exception reaches the caller.
         long messageId = Long.parseLong(btnInfo.getMsgId());
         // 获取意图
         return createIntentForSkipType(skipInfo, openPkg, messageId, userId);
     }

     /**
      * Public entry point for callers that already hold a SkipInfo. An empty openPkg returns null
      * before any cache lookup.
      */
     public Intent createIntentForSkipType(
             SkipInfo skipInfo, String openPkg, long messageId, int userId) {
         // 包名
         if (TextUtils.isEmpty(openPkg)) {
             return null;
         }

         MessageStore messageCache = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache();
         // 是否为特殊消息
         boolean isSpecial = false;
         String thirdPackage = null;
         if (messageCache != null) {
             // The lookup key is the id as a decimal string plus the user id. With no cache or no
             // stored message, isSpecial stays false and thirdPackage stays null, so in type 4 any
             // component outside openPkg is cleared.
             MessageStore.StoredMessage storedMessage = messageCache.getMessage(String.valueOf(messageId), userId);
             if (storedMessage != null) {
                 isSpecial = storedMessage.isSpecial();
                 // The third package counts only when the message is marked as a third-package
                 // message; otherwise only openPkg's components survive.
                 thirdPackage = storedMessage.isThirdPackageMsg() ? storedMessage.getThirdPackageName() : null;
             }
         }
         // 获取上下文
         Context context = PushCoreController.getInstance().getContext();
         int openType = skipInfo.getSkipType();
         String openContent = skipInfo.getSkipContent();
         Intent intent = null;
         switch (openType) {
             case 1:
                 // 跳转默认
                 intent = createLaunchIntent(context, openPkg, messageId, isSpecial);
                 break;
             case 2:
                 // 跳转web
                 intent = createViewIntent(openContent);
                 break;
             case 4:
                 // 跳转url
                 intent = createUriIntent(openContent, messageId, openPkg, thirdPackage, isSpecial);
                 break;
             // Any type other than 1, 2 or 4, such as 3, is logged and treated like type 1.
             default:
                 Logger2.warn("ButtonIntentManager","skip type error : " + openType + ", default open main");
                 intent = createLaunchIntent(context, openPkg, messageId, isSpecial);
                 break;
         }
         return intent;
     }

}
