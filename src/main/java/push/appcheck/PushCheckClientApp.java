/*
 * Feature checks, a privacy-agreement check, and writers for the per-package, per-user switch and
 * agreement flags. The String-and-userId methods take the package and user separately, while the
 * others take an AppIdentity.
 */
package push.appcheck;

import com.vivo.push.IPushInterface.AppIdentity;

public interface PushCheckClientApp {
    
    boolean isQueryRecentMsgSupported(AppIdentity appIdentity);
    
    boolean isVOIPMsgSupported(AppIdentity appIdentity);
    
    
    boolean isCheckPrivacyStatementSupported(String packageName, int userId);

    boolean isNoShowOnForegroundSupported(AppIdentity appIdentity);
    
    
    boolean isTransparentControlSupported(AppIdentity pkg);

    boolean isNotifyClickSendToThirdAppSupported(AppIdentity pkg);
    
    
    boolean isExtensionPushSupported(AppIdentity pkg);


    boolean isAppAgreePrivacyStatement(String packageName, int userId);
    
    
    //存储app自身开关设置的，支持的开关状态。 目前有几个，查询最近消息，隐私检测，隐藏消息，
    int saveAppSwitchFlag(String pkg, int appSwitchFlag, int userId);
    
    int saveAppAgreePrivacyStatementFlag(String pkg, int agreePrivacyStatementFlag, int userId);
    
    /**
     * Drops both the stored and the cached flags for the package and user.
     */
    void removeClientAppSwitchFlag(String pkg, int userId);



}
