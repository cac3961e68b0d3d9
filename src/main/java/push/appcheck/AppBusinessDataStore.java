/*
 * Persistence contract for AppBusinessData per app identity. PushCheckClientAppImpl treats a save
 * result of 0 as success and a null load as no stored record.
 */
package push.appcheck;

import com.vivo.push.IPushInterface.AppIdentity;

public interface AppBusinessDataStore {
    int saveAppBusinessData(AppIdentity appIdentity, AppBusinessData dataDS);
   
    AppBusinessData loadAppBusinessData(AppIdentity appIdentity);

    int removeAppBusinessData(AppIdentity appIdentity);
}
