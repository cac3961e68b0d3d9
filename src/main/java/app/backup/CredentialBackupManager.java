/*
 * Gives a manager backed by its own store in the context that ContextDelegate returns, initialised
 * with the credential flag true; if that context is null, init never runs and the store stays
 * null.
 */
package app.backup;

import android.content.Context;

import com.vivo.push.UserPackageManager;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.push.DeviceInfoProvider;

public class CredentialBackupManager extends BackupManager{


    public CredentialBackupManager(Context context, DeviceInfoProvider callback, UserPackageManager pushController){
        Context deContext = ContextDelegate.getInstance().createCredentialProtectedStorageContext(context, true);
        if (deContext != null) {
            init(deContext, true, callback, pushController);
        }
    }
}
