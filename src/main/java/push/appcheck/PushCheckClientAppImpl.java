/*
 * Answers feature-support and privacy-agreement queries from per-app AppBusinessData, read through
 * an LRU cache backed by the AppBusinessDataStore. Each query checks its input, loads the data
 * through getAppBusinessData (cache first, then the store, then a default object), and tests one
 * bit of switchFlags. The save methods change the shared object, persist it, and restore the old
 * value when the store returns a nonzero code, which keeps the cached copy in line with the store.
 * A missing record means no feature bits are set and the privacy statement counts as agreed.
 */
package push.appcheck;

import android.text.TextUtils;
import android.util.LruCache;

import com.vivo.push.IPushInterface.AppIdentity;

import app.util2.Logger2;

public  class PushCheckClientAppImpl implements PushCheckClientApp {
    private static final String TAG = "PushCheckClientAppImpl";

    private AppBusinessDataStore dataDS;
    /**
     * Holds up to 100 entries. An evicted entry is reloaded from the store on its next access.
     */
    private LruCache<AppIdentity, AppBusinessData> cache = new LruCache<>(100);


    public PushCheckClientAppImpl(AppBusinessDataStore dataDS) {
        this.dataDS = dataDS;
    }
    
    
    private AppBusinessData getAppBusinessData(AppIdentity appIdentity){
    
        AppBusinessData cacheData = cache.get(appIdentity);
        if (cacheData != null) return cacheData;
        else
        {
            // Reached only on a cache miss. A stored record is cached as is.
            AppBusinessData dsData = dataDS.loadAppBusinessData(appIdentity);
            if (dsData != null){
                cache.put(appIdentity,dsData);
            }else {
                // With no stored record, a default object is created and cached but not saved, so
                // later lookups skip the store until it is removed or evicted.
                dsData = new AppBusinessData(appIdentity.getPackageName());
                Logger2.d(TAG,"getAppBusinessDataDSByPkg pkg is  " +appIdentity.getPackageName()
                        + " , userId=" + appIdentity.getUserId() + " appBusinessDataDS= " + dsData.writeToJsonStr());
                cache.put(appIdentity,dsData);
            }
            return dsData;
        }
    
    }
 

    
    @Override
    public int saveAppSwitchFlag(String pkg, int appSwitchFlag,int userId) {
        if (TextUtils.isEmpty(pkg))
        {
            Logger2.d(TAG,"saveAppSwitchFlag pkg is null ");
            return -1;
        }
        if (userId < 0)
        {
            Logger2.d(TAG,"saveAppSwitchFlag userId < 0 ");
            return -1;
        }
        AppIdentity appIdentity = new AppIdentity(pkg, userId);

        int code = 0;
        //先看缓存内有没有？ 再看数据库：
        AppBusinessData appDataDS = getAppBusinessData(appIdentity);
        // An unchanged value causes no write and returns code 0.
        if (appSwitchFlag != appDataDS.getSwitchFlags()) {
            int oldSwitchFlag = appDataDS.getSwitchFlags();
            appDataDS.setSwitchFlags(appSwitchFlag);
            code = dataDS.saveAppBusinessData(appIdentity, appDataDS);
            if (code == 0)
            {
                AppBusinessData cacheData = cache.get(appIdentity);
                cacheData.setSwitchFlags(appSwitchFlag);
            }
            else
            {
                // On a failed save, the in-memory flags go back to their old value, and the
                // store's nonzero code is returned.
                appDataDS.setSwitchFlags(oldSwitchFlag);
            }
        }
        Logger2.d(TAG,"saveAppSwitchFlag pkg is  " +  pkg + " userId is "  + userId  + " code= " + code);
        return code;
    }
    
    @Override
    public void removeClientAppSwitchFlag(String pkg, int userId) {
        
        if (TextUtils.isEmpty(pkg))
        {
            Logger2.d(TAG,"pkg is empty");
            return;
        }
        if (userId < 0)
        {
            Logger2.d(TAG,"userId < 0");
            return;
        }
        AppIdentity appIdentity = new AppIdentity(pkg, userId);
        
        // The cache entry is dropped along with the store record, so the next read falls back to
        // the store or to a default.
        if (cache.get(appIdentity) != null) {
            cache.remove(appIdentity);
        }
        int code = dataDS.removeAppBusinessData(appIdentity);
        Logger2.d(TAG,"removeClientAppSwitchFlag code = " + code);

    }
    
    @Override
    public boolean isAppAgreePrivacyStatement(String pkg,int userId) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.d(TAG,"isAppAgreePrivacyStatement pkg is null ");
            // Invalid input counts as agreed (true). The feature checks below return false for
            // invalid input instead.
            return true;
        }
        if (userId < 0) {
            Logger2.d(TAG,"userId < 0");
            return true;
        }
        int privacyAgreeFlag = 1;
        AppIdentity appIdentity = new AppIdentity(pkg, userId);
        //原来数据库内没有存储数据的，按兼容处理，都认为是ok的。此处没有那么分开两种情况，都视为同意(1)。
        //先看缓存内有没有？ 再看数据库：
        AppBusinessData appDataDS = getAppBusinessData(appIdentity);
        privacyAgreeFlag = appDataDS.getPrivacyAgreeFlag();
        
        // Only exactly 1 counts as agreed. For example, 0 or 2 returns false.
        return (privacyAgreeFlag == 1);
    }
    
    
    /**
     * 是否支持查询最近消息
     */
    @Override
    public boolean isQueryRecentMsgSupported(AppIdentity appIdentity) {
        if (!appIdentity.isValid()) {
            Logger2.d(TAG,"isInnerClientSupportQueryRecentMsg appIdentity isNotValid");
            return false;
        } else
        {
            
            int switchFlag = getAppBusinessData(appIdentity).getSwitchFlags();
            int query_recent_msg_test_value = 1 << 4;
            // Tests bit 4, value 16. For example, switchFlags 18 (16+2) gives true, and
            // switchFlags 2 gives false.
            return (switchFlag & query_recent_msg_test_value) != 0;
        }
    }
    
    
    /**
     * 是否支持VOIP消息
     */
    @Override
    public boolean isVOIPMsgSupported(AppIdentity appIdentity__) {
        if (!appIdentity__.isValid()) {
            Logger2.d(TAG,"isSupportVOIPMsg appIdentity isNotValid");
            return false;
        } else
        {
            
            int switchFlag = getAppBusinessData(appIdentity__).getSwitchFlags();
            int query_voip_fullscreen_value = 1 << 6;
            // Tests bit 6, value 64. For example, switchFlags 66 gives true.
            return (switchFlag & query_voip_fullscreen_value) != 0;
        }
    }
    
    
    /**
     * 是否支持隐私声明检测
     */
    
    @Override
    public boolean isCheckPrivacyStatementSupported(String pkg,int userId) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.d(TAG,"isAppSupportCheckPrivacyStatement pkg is null ");
            return false;
        }
        if (userId < 0) {
            Logger2.d(TAG,"isAppSupportCheckPrivacyStatement userId < 0 ");
            return false;
        }
        AppIdentity appIdentity = new AppIdentity(pkg, userId);
        int switchFlag = getAppBusinessData(appIdentity).getSwitchFlags();
        int need_check_privacy_statement = 2;
        // Tests the value 2. For example, switchFlags 6 (4+2) gives true, and switchFlags 4 gives
        // false.
        return (switchFlag & need_check_privacy_statement) != 0;
    }
    
    
    /**
     * 是否支持前台时不展示
     */
    @Override
    public boolean isNoShowOnForegroundSupported (AppIdentity appIdentity) {
        if (!appIdentity.isValid()) {
            Logger2.d(TAG,"isAppSupportNoShowOnForeground appIdentity isNotValid");
            return false;
        } else {
            int switchFlag = getAppBusinessData(appIdentity).getSwitchFlags();
            int app_no_show_on_foreground = 4;
            // Tests the value 4. For example, switchFlags 12 gives true.
            return (switchFlag & app_no_show_on_foreground) != 0;
        }
    }


    @Override
    public int saveAppAgreePrivacyStatementFlag(String pkg, int agreePrivacyStatementFlag,int userId) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.d(TAG,"saveAppAgreePrivacyStatementFlag pkg is null ");
            return -1;
        }
        if (userId < 0) {
            Logger2.d(TAG,"saveAppAgreePrivacyStatementFlag userId < 0 ");
            return -1;
        }
        AppIdentity appIdentity = new AppIdentity(pkg, userId);
        int code = 0;
        //先看缓存内有没有？ 再看数据库：
        AppBusinessData appDataDS = getAppBusinessData(appIdentity);

        // Same change-persist-revert sequence as saveAppSwitchFlag, applied to the agreement flag.
        if(agreePrivacyStatementFlag != appDataDS.getPrivacyAgreeFlag()){
            int oldPrivacyAgreeFlag = appDataDS.getPrivacyAgreeFlag();
            appDataDS.setPrivacyAgreeFlag(agreePrivacyStatementFlag);
            code = dataDS.saveAppBusinessData(appIdentity, appDataDS);
            if(code==0){
                AppBusinessData cacheData = cache.get(appIdentity);
                cacheData.setPrivacyAgreeFlag(agreePrivacyStatementFlag);
            }else{
                // Restores the previous agreement flag in memory when the store reports a failure.
                appDataDS.setPrivacyAgreeFlag(oldPrivacyAgreeFlag);
            }
        }
        Logger2.d(TAG,"saveAppAgreePrivacyStatementFlag pkg is  " +  pkg + " userId is "  + userId  + " code= " + code);

        return code;
    }
    
    
    /**
     * 是否支持透传过程管控
     */
    
    @Override
    public boolean isTransparentControlSupported (AppIdentity appIdentity) {
        if (!appIdentity.isValid()) {
            Logger2.d(TAG,"isAppSupportTransparentControl appIdentity isNotValid");
            return false;
        } else {
            
            int switchFlag = getAppBusinessData(appIdentity).getSwitchFlags();
            int app_support_transparent_control = 8;
            // Tests the value 8. For example, switchFlags 9 gives true.
            return (switchFlag & app_support_transparent_control) != 0;
        }
    }

    /**
     * 是否支持通知栏点击 透传
     */

    @Override
    public boolean isNotifyClickSendToThirdAppSupported (AppIdentity appIdentity) {
        if (appIdentity == null || !appIdentity.isValid()) {
            Logger2.d(TAG,"isSupportNotifyClickSendToThirdApp appIdentity isNotValid");
            return false;
        } else {

            int switchFlag = getAppBusinessData(appIdentity).getSwitchFlags();
            int support_notify_click_send_to_third_app = 1<<7;
            // Tests bit 7, value 128. For example, switchFlags 130 gives true.
            return (switchFlag & support_notify_click_send_to_third_app) != 0;
        }
    }



    /**
     * 是否支持扩展消息
     */

    @Override
    public boolean isExtensionPushSupported (AppIdentity appIdentity) {
        if (!appIdentity.isValid()) {
            Logger2.d(TAG,"isClientSupportExtensionPush appIdentity isNotValid");
            return false;
        } else {

            int switchFlag = getAppBusinessData(appIdentity).getSwitchFlags();
            int client_support_extension_push = 1<<5;
            // Tests bit 5, value 32. For example, switchFlags 48 gives true.
            return (switchFlag & client_support_extension_push) != 0;
        }
    }


}
