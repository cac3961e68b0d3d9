/*
 * Decides whether the push service may use the network on an entry phone, which is detected from a
 * system property. Phones that are not entry phones are always allowed. Entry phones are allowed
 * unless the server config enforces a secure-settings switch and that switch reads "0". The
 * detection result and the switch value are cached; a content observer refreshes the switch. A
 * report is sent at most once per day when an entry phone is detected. The constructor registers
 * the observer, so the push core context must exist before getInstance is first called.
 */
package push.manager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import app.crypto.SecureSettings;
import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.report.ReporterCenter;
import app.timer.TimerManager;
import app.util.DeviceUtil;
import app.util2.DateUtils2;
import app.util2.Logger2;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;

public class EntryPhoneManager {
    /** 是否是入口机 **/
    private volatile Boolean entryPhone = null;
    /**
     * Cached value of the secure switch, null until first read. Any value other than "0",
     * including the default "1", means network use is allowed.
     */
    private volatile String mivaVel = null;

    public static synchronized EntryPhoneManager getInstance() {
        return InstanceHolder.instance;
    }

    private EntryPhoneManager() {
        registerSwitchObserver();
    }

    private static class InstanceHolder {
        private static final EntryPhoneManager instance = new EntryPhoneManager();
    }

    /**
     * 检测是入口机
     * CMCC_RWA CMCC_RWC   FULL_UNICOM_RWA CTCC_RWC
     */
    private boolean checkEntryPhone() {

        // The result is cached on the first call, so the property is read and reportEntryPhone is
        // attempted at most once per instance.
        if(entryPhone != null)
        {
            return entryPhone;
        }

        try {
            String outCard  =DeviceUtil.getSystemProperty("ro.vivo.op.entry","");//ro.vivo.op.entry
            // Only these four property values mark an entry phone; the empty default and any other
            // value fall through to false.
            if(TextUtils.equals("CMCC_RWA",outCard)||TextUtils.equals("CMCC_RWC",outCard)||
                    TextUtils.equals("FULL_UNICOM_RWA",outCard)|| TextUtils.equals("CTCC_RWC",outCard)) {
                entryPhone = Boolean.TRUE;
                reportEntryPhone(outCard);
                return true;
            }
        }catch (Exception e){Logger2.exception("EntryPhoneManager", "isEntryPhone error:", e);}
        // Reached both for a non-matching value and when reading the property throws, so a failed
        // read is also cached as false.
        entryPhone = Boolean.FALSE;
        return false;
    }


    private boolean canUseEntryNet(){
        // If the server does not enforce the settings switch, entry phones may always use the
        // network; the user setting is consulted only when enforcement is on.
        if(!DependencyManager.getInstance().getServerConfig().isAllowEntryPhoneUseNetBySettingsSwitchOn()){
            Logger2.info("EntryPhoneManager", "isEntryPhoneCanUseNet  SwitchOff ");
            return  true;
        }
        //默认开启
        boolean isUseNetOpen = isOpenEntryPhoneUseNetBySettings();
        Logger2.info("EntryPhoneManager", "isCanUseNet  isOpenEntryPhoneUseNet= " + isUseNetOpen);
        if(!isUseNetOpen){
            return false;
        }
        return  true;
    }
    /**
     * 判断记录的值是否与当前值不同
     */
    private boolean isOperatorChanged(){
        // The stored value is the last report date; returns true when none is stored or it differs
        // from today, which limits reporting to one event per day.
        String lastIccId =DependencyManager.getInstance().getPrefs().getEntryPhoneEventReportDate();
        if(TextUtils.isEmpty(lastIccId) ||!lastIccId.equals(DateUtils2.getCurrentDate())){
            return true;
        }
        return  false;
    }

    private  boolean isOpenEntryPhoneUseNetBySettings(){

        // Once cached, the setting is not read again until the content observer replaces the
        // value.
        if(mivaVel!=null){
            Logger2.info("EntryPhoneManager", "isOpenEntryPhoneUseNetBySettings:" + mivaVel);
            return !TextUtils.equals(mivaVel,"0");
        }

        // A missing setting reads as "1" (allowed), and a null result is also stored as "1", so
        // later calls use the cache.
        String isUse =SecureSettings.getInstance().getString("net_enter_common_vpush_networking","1");
        Logger2.info("EntryPhoneManager", "isOpenEntryPhoneUseNetBySettings:" + isUse);
        if(isUse!=null) {
            mivaVel =isUse;
        }else{
            mivaVel ="1";
        }
        return !TextUtils.equals(mivaVel,"0") ;

    }
    private void  registerSwitchObserver(){
        Uri uri = Settings.Secure.getUriFor("net_enter_common_vpush_networking");
         // The observer's handler uses the main looper, and it watches only this exact key because
         // descendant URIs are excluded.
         PushCoreController.getInstance().getContext().getContentResolver().registerContentObserver(uri, false,new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
             public void onChange(boolean selfChange) {
                 Logger2.infoArgs("EntryPhoneManager", "registerContentObserver onChange:", selfChange);
                 // Reads taken before the first change come through
                 // isOpenEntryPhoneUseNetBySettings. After that, this refresh keeps mivaVel
                 // current.
                 TimerManager.getHandlerTimer().schedule(new Runnable() {
                     @Override
                     public void run() {
                         // Unlike the first read, a null result is stored as is, which makes the
                         // next isOpenEntryPhoneUseNetBySettings call read the setting again.
                         mivaVel = SecureSettings.getInstance().getString("net_enter_common_vpush_networking","1");
                         Logger2.infoArgs("EntryPhoneManager", "registerContentObserver mIsEntryPhoneUseNetBySettings:", mivaVel);
                     }
                 },0);

             }
        });
    }

    private void reportEntryPhone(String operator){
        // The date is saved before sending, so a report that fails to send is not retried on the
        // same day.
        if(isOperatorChanged()) {
            //记录当前值并上报
            DependencyManager.getInstance().getPrefs().setEntryPhoneEventReportDate(DateUtils2.getCurrentDate());
            Map<String, String> params = new HashMap<>();
            params.put("op_entry", operator);
            // A failure while reading the switch is only logged, and the event is still sent
            // without the op_net_enter field.
            try {
                String netEnterValue =  SecureSettings.getInstance().getString("net_enter_common_vpush_networking", "1");
                params.put("op_net_enter", TextUtils.isEmpty(netEnterValue) ? "" : netEnterValue);
            } catch (Exception e){
                Logger2.exception("EntryPhoneManager", "reportEvent" ,e);
            }
            OfflineMessage message = new OfflineMessage("00416|050", params);
            ReporterCenter.getInstance().report(message);
        }
    }

    /**
     * 入口机用流量
     */
    public boolean isEntryNetworkAllowed(String pkgName) {
        // Non-entry phones return true here without touching the server config or the switch.
        if (!checkEntryPhone()) {
            return true;
        }
        if(canUseEntryNet()) {
            return true;
        }
        return false;
    }

    /**
     * 入口机用流量
     */
    public boolean isEntryNetworkAllowedFor(String pkgName) {

        // An empty or null package name is refused even on a phone that is not an entry phone,
        // before any detection runs.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        if (!checkEntryPhone()) {
            return true;
        }
        if(canUseEntryNet()) {
            return true;
        }
        return false;
    }

    /**
     * 入口机用流量
     */
    public boolean canEntryUseNet() {
        if (!checkEntryPhone()) {
            return true;
        }
        if(canUseEntryNet()) {
            return true;
        }
        return false;
    }
    /**
     * 入口机用流量
     */
    public boolean canEntryUseNetNow() {
        if (!checkEntryPhone()) {
            return true;
        }
        if(canUseEntryNet()) {
            return true;
        }
        return false;
    }
}
