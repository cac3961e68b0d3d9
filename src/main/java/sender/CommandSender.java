/*
 * Builds command Intents from the push service to a target package and hands each one to the relay
 * manager's callback to start as a given user. Each send method checks the package name and
 * command, defaults the command's package to the caller's own, lets the command write its extras,
 * then adds fixed marker extras, an AES-encrypted package marker and, through addSecurityExtras,
 * an RSA signature with its public key. sendCommand also requires a receiver for the action from
 * non-service targets and attaches a server-configured wake-up time; sendExtensionMessage uses a
 * fixed action and adds a platform flag by reflection.
 */
package sender;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;

import app.relay.CoreRelayManager;
import app.util2.AesEncryptor;
import app.util2.DeviceFlags;
import app.util2.Logger2;
import app.util2.PackageSelector;
import app.util2.RsaUtils;
import push.message.PushCommand;
import app.crypto.SecurityKeyPairManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CommandSender {

    /**
     * Does nothing when either argument is null. Otherwise it adds this service's package signed
     * with the command key pair, and that pair's encoded public key, which verifies it.
     */
    public static void addSecurityExtras(Context context, Intent intent){
        if(context!=null&&intent!=null){
            try {
                // If loading or parsing the private key or signing throws, only the signature
                // extra is skipped; the public key below is still added.
                intent.putExtra("security_avoid_pull_rsa", RsaUtils.signToBase64("com.vivo.pushservice",
                        RsaUtils.parsePrivateKey(SecurityKeyPairManager.getInstance().getPrivateKey())));
            } catch (Exception e) {
                Logger2.error("CommandBridgeToClient", "addSecurityExtras sign error:", e);
            }
            intent.putExtra("security_avoid_rsa_public_key", SecurityKeyPairManager.getInstance().getPublicKey());
        }
    }
    /**
     * Looks up an int-taking method and a static int field, both by name, on Intent through
     * reflection, and calls the method with the field's value; the null receiver works because the
     * field is static. On a platform lacking either, the exception is logged and the Intent is
     * left unchanged.
     */
    private static void addVivoFlag(Intent intent, String flagName) {
        try {
            Method getMethod = Intent.class.getMethod("addVivoFlags", new Class[]{Integer.TYPE});
            getMethod.setAccessible(true);
            Field vivoExtensionServiceFlagFiled = Intent.class.getField(flagName);
            getMethod.invoke(intent, new Object[]{Integer.valueOf(vivoExtensionServiceFlagFiled.getInt((Object) null))});
            Logger2.e("CommandBridgeToClient", "add vivoFlag success:", flagName);
        } catch (Exception e) {
            Logger2.error("CommandBridgeToClient", "addVivoFlagsToIntent error:", e);
        }

    }

    @SuppressLint({"WrongConstant"})
    @TargetApi(4)
    public static boolean hasBroadcastReceiver(Context context,  String action,  String packageName) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);

        try {
            List<ResolveInfo> receviers = null;
            int flags;

            // The query flag set depends on DeviceFlags.isNewFlagSupported; both values are used
            // as given.
            if (DeviceFlags.isNewFlagSupported()) {
                flags = 787008;
            } else {
                flags = 576;
            }
            Logger2.d("CommandBridgeToClient", "flag=" + flags);
            // A PackageSelector instance, when present, answers the query for the package;
            // otherwise the PackageManager is asked directly.
            if (PackageSelector.getInstance() != null) {
                receviers = PackageSelector.getInstance().queryReceivers(packageName, intent, flags);
            } else {
                receviers = context.getPackageManager().queryBroadcastReceivers(intent, flags);
            }

            // Only a non-null, non-empty receiver list counts as a match; an empty list or any
            // exception from the query yields false.
            if (receviers != null && receviers.size() > 0) {
                return true;
            }

            Logger2.error("CommandBridgeToClient", "action check error：action>>"+action+";pkgname>>"+packageName);
            return false;
        } catch (Exception e) {
            Logger2.error("CommandBridgeToClient", "queryBroadcastReceivers error");
            return false;
        }
    }

    /**
     * Service targets and client targets listen on different receive actions; sendCommandToClient
     * uses this to pick one.
     */
    public static String getReceiveAction(boolean isPushService) {
        if (isPushService) {
            return "com.vivo.pushservice.action.RECEIVE";
        } else {
            return "com.vivo.pushclient.action.RECEIVE";
        }

    }

    @TargetApi(4)
    public static int sendCommandByAction(Context context,  PushCommand pushCommand,  String action,  String packageName,  String className,  int userId) throws Exception {
        // The package name is checked before the command, so when both are missing the
        // package-name exception is thrown.
        if (TextUtils.isEmpty(packageName)) {
            Logger2.i(context, "消息接受者包名为空！");
            throw new Exception("消息接受者包名为空！");
        } else if (pushCommand == null) {
            Logger2.i(context, "sendCommandByAction command为空！");
            throw new Exception("sendCommandByAction command为空！");
        } else {
            if (TextUtils.isEmpty(pushCommand.getPackageName())) {
                pushCommand.setPackageName(context.getPackageName());
            }

            Intent intent = new Intent();
            // setFlags replaces any flags on the new Intent with this single value.
            intent.setFlags(1048576);
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }

            intent.setPackage(packageName);
            // Unlike sendCommand, the component class comes from the caller, and neither a
            // receiver check nor a wake-up time is added.
            intent.setClassName(packageName, className);
            intent.putExtra("security_avoid_pull", AesEncryptor.getInstance(context).encrypt("com.vivo.pushservice"));
            // The command fills its extras first, so the fixed extras put afterwards replace any
            // it wrote under the same names.
            pushCommand.fillIntent(intent);
            intent.putExtra("command_type", "reflect_receiver");
            // Records the monotonic time since boot at which the Intent was built.
            intent.putExtra("ipc_start_time", SystemClock.elapsedRealtime());
            intent.putExtra("core_support_monitor", true);
            addSecurityExtras(context, intent);
            CoreRelayManager.getInstance().getCallback().startCommonAsUser(context, intent, userId);
            return 0;
        }
    }

    @TargetApi(4)
    private static int sendCommand(Context context,  PushCommand pushCommand,  String action, String packageName, boolean isPushService, int userId) throws Exception {
        Logger2.d("CommandBridgeToClient", "userId=" + userId);
        if (TextUtils.isEmpty(packageName)) {
            Logger2.i(context, "消息接受者包名为空！");
            throw new Exception("消息接受者包名为空！");
        } else if (isPushService || hasBroadcastReceiver(context, action, packageName)) {
            if (pushCommand == null) {
                Logger2.i(context, "sendCommandByAction command为空！");
                throw new Exception("sendCommandByAction command为空！");
            } else {
                if (TextUtils.isEmpty(pushCommand.getPackageName())) {
                    pushCommand.setPackageName(context.getPackageName());
                }

                Intent intent = new Intent();
                intent.setFlags(1048576);
                if (!TextUtils.isEmpty(action)) {
                    intent.setAction(action);
                }

                intent.setPackage(packageName);
                // The same flag that chose the receive action in sendCommandToClient picks the
                // service class or the client service class here.
                intent.setClassName(packageName, isPushService ? "com.vivo.push.sdk.service.CommandService" : "com.vivo.push.sdk.service.CommandClientService");
                intent.putExtra("security_avoid_pull", AesEncryptor.getInstance(context).encrypt("com.vivo.pushservice"));
                pushCommand.fillIntent(intent);
                intent.putExtra("command_type", "reflect_receiver");
                intent.putExtra("ipc_start_time", SystemClock.elapsedRealtime());
                intent.putExtra("core_support_monitor", true);
                // The server-configured wake-up process time is attached as vpush_wakeup, which
                // sendCommandByAction does not do.
                int push_wake_up_time = ServerConfigManagerImpl.getInstance(context).getWakeupProcessTime();
                intent.putExtra("vpush_wakeup", push_wake_up_time);
                Logger2.d("CommandBridgeToClient", "push_wake_up_time=" + push_wake_up_time);
                addSecurityExtras(context, intent);
                CoreRelayManager.getInstance().getCallback().startCommonAsUser(context, intent, userId);
                return 0;
            }
        } else {
            return 5018;
        }
    }

    @Deprecated
    public static int sendCommandToClient(Context context,  PushCommand pushCommand,  String packageName, int userId) {
        try {
            // Any exception, including the empty-package and null-command checks in sendCommand,
            // is caught and becomes 5020; an empty packageName returns 5020 instead of throwing.
            boolean isPushService = PackageSelector.supportsPushService(context, packageName);
            return sendCommand(context, pushCommand, getReceiveAction(isPushService), packageName, isPushService, userId);
        } catch (Exception e) {
            Logger2.error("CommandBridgeToClient", "CommandBridge sendCommandToClient exception", e);
            return 5020;
        }
    }

    public static int sendExtensionMessage(Context context,  PushCommand pushCommand,  String packageName, int userId, int wakeUpTime) throws Exception {
        if (TextUtils.isEmpty(packageName)) {
            Logger2.i(context, "消息接受者包名为空！");
            throw new Exception("消息接受者包名为空！");
        } else if (pushCommand == null) {
            Logger2.i(context, "sendCommandByAction command为空！");
            throw new Exception("sendCommandByAction command为空！");
        } else {
            if (TextUtils.isEmpty(pushCommand.getPackageName())) {
                pushCommand.setPackageName(context.getPackageName());
            }

            Intent intent = new Intent();
            // Only the package and a fixed action address this Intent; no class name or flags are
            // set, and the wake-up time comes from the caller rather than from server config.
            intent.setAction("com.vivo.push.sdk.action.receive_extension_message");
            intent.setPackage(packageName);
            intent.putExtra("security_avoid_pull", AesEncryptor.getInstance(context).encrypt("com.vivo.pushservice"));
            pushCommand.fillIntent(intent);
            intent.putExtra("command_type", "reflect_receiver");
            intent.putExtra("ipc_start_time", SystemClock.elapsedRealtime());
            intent.putExtra("core_support_monitor", true);
            intent.putExtra("vpush_extension_wakeup", wakeUpTime);
            // Adding the flag is best effort: if reflection fails, the Intent is still sent
            // without it.
            addVivoFlag(intent, "FLAG_VIVO_EXTENSION_SERVICE");
            addSecurityExtras(context, intent);
            CoreRelayManager.getInstance().getCallback().startCommonAsUser(context, intent, userId);
            Logger2.e("CommandBridgeToClient", "startExtensionService：", packageName, " wakeUpTime:", wakeUpTime);
            return 0;
        }
    }
}
