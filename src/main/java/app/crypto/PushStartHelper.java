/*
 * Static helpers that, at push start, send registrar commands to bring the server in line with
 * local state: the system account binding and the system version. The last build version is kept
 * in push preferences. updateBuildVersion compares the current version against it,
 * saveBuildVersion writes the current one, and runPendingTask resets and releases the migration
 * handler.
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.account.SystemAccountManager;
import app.model.AccountItem;
import app.push.DependencyManager;
import registrar.PushRegistrar;
import app.push.command.BindSystemAccountCommand;
import app.push.command.BindSystemVersionCommand;
import app.push.settings.AccountCacheManager;
import app.push.settings.ClientSubscribeManager;
import app.util2.DeviceInfo;
import app.util2.PushPreferences;

public class PushStartHelper {

    public static void startPushIfNeeded(Context context) {
        // The local open id is cleared before either branch runs.
        SystemAccountManager.getInstance().clearLocalOpenId();
        AccountCacheManager accountCacheManager = AccountCacheManager.getInstance(context);
        // Without a system account, the cached account list is sent as it is, with the false flag,
        // but only when the cache holds something.
        if(!SystemAccountManager.getInstance().hasAccount()) {
            String accounts = accountCacheManager.getAccountsString();
            if(!TextUtils.isEmpty(accounts)) {
                BindSystemAccountCommand command = new BindSystemAccountCommand(false);
                command.setAccountClients(accounts);
                PushRegistrar.sendCommand(context, context.getPackageName(),
                    command);
            }
        } else {
            String uniqueId = SystemAccountManager.getInstance().getUniqueTag();
            if(!TextUtils.isEmpty(uniqueId)) {
                AccountItem accountItem = accountCacheManager.findAccount(uniqueId);
                // With an account, a command is sent only when the cache lacks it or holds it
                // disabled. The command carries just that one account, enabled, with the true
                // flag.
                if(accountItem == null || !accountItem.isEnabled()) {
                    List<AccountItem> accountItems = new ArrayList<>();
                    accountItems.add(new AccountItem(uniqueId,true));
                    String accountStr = accountCacheManager.serializeAccounts(accountItems);
                    BindSystemAccountCommand command = new BindSystemAccountCommand(true);
                    command.setAccountClients(accountStr);
                    PushRegistrar.sendCommand(context, context.getPackageName(),
                        command);
                }
            }
        }
    }

    public static void runPendingTask() {
        // Connect-time subscribing first, then the stored sub-state uploads that waited for it.
        DependencyManager.getInstance().getClientState().getMigrationHandler().reset();
        DependencyManager.getInstance().getClientState().getMigrationHandler().release();
    }

    public static void updateBuildVersion(Context context) {
        String metaSysVer = getBuildVersion(context);
        String sysVerName = DeviceInfo.getSystemVersion();
        // A null stored version never equals a non-null current one, so the first run sends the
        // command. A null current version sends nothing.
        if (sysVerName != null) {
            if (!sysVerName.equals(metaSysVer)) {
                BindSystemVersionCommand cmd = new BindSystemVersionCommand();
                cmd.setSystemVersion(sysVerName);
                PushRegistrar.sendCommand(context, context.getPackageName(),
                    cmd);
            }
        }
    }

    private static String getBuildVersion(Context context) {
        return PushPreferences.getInstance(context).getString("com.vivo.pushservice.build_version");
    }

    public static boolean needsRefresh(Context context) {
        // True when a build version is stored, the account cache is not available, or no
        // subscriptions exist; any one of these is enough.
        return !TextUtils.isEmpty(getBuildVersion(context))|| !AccountCacheManager.getInstance(context).isAvailable()||
            !ClientSubscribeManager.getInstance(context).hasSubscriptions();
    }

    public static void saveBuildVersion(Context context) {
        PushPreferences sp = PushPreferences.getInstance(context);
        String sysVer = DeviceInfo.getSystemVersion();
        // Stores the current version that updateBuildVersion later compares against.
        sp.putString("com.vivo.pushservice.build_version", sysVer);
    }
}
