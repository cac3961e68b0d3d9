/*
 * Registers the device with the push server and exposes the credentials it gets back.
 * startRegister, registerWithSource, registerDefault and registerRetry all end in requestRegister.
 * requestRegister checks the four-hour block window, marks a ten-second registering window and
 * runs a PushConnectTask whose reply RegisterResultParser parses. onRegisterInfoReceived stores
 * the client id, token and public key in ConnectParamManager, the shared store the getters read.
 * buildConnectParams turns those values into AES- and RSA-encrypted connection fields, and
 * failures are reported as events.
 */
package app.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import ad.memory.CommonParams;
import ad.util.MqttAction;
import app.account.SystemAccountManager;
import app.crypto.AesCbcUtil;
import app.crypto.SecureSettings;
import app.innet.AppInNetReporter;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.netconfig.ConnectInfoParser;
import app.push.DependencyManager;
import app.push.PushSettings;
import app.push.settings.IpsCacheManager;
import app.report.ReporterCenter;
import app.request.ConnectParamManager;
import app.request.ConnectParams2;
import app.request.RequestParams;
import app.result.Callback;
import app.timer.TimerManager;
import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.NumberParser;
import app.util2.PushPreferences;
import app.util2.RsaUtils;
import app.util2.ThreadPools;
import frequency.FrequencyStrategy;
import net.PushConnectTask;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.sdk.util.Wave;

import java.util.HashMap;
import java.util.Map;

public class RegisterControllerImpl implements RegisterController {
    private ReporterCenter eventReporter;
    /**
     * Client id captured when a register request starts; handleRegisterResult compares the
     * server's new id against it.
     */
    private String lastClientId;
    /**
     * Returned unchanged by buildConnectParams when non-null; requestRegister sets it to null so
     * the next build encrypts the fresh credentials.
     */
    private ConnectParams2 connectParams;
    /**
     * Tri-state cache of isLocalDataMismatch where null means not yet computed; isEnvironmentOk
     * resets it to null after each report.
     */
    private Boolean settingsMismatch = null;
    /**
     * True from the start of requestRegister until the ten-second timer fires or cancelRegister
     * runs; volatile so readers on other threads see those writes.
     */
    private volatile boolean registering = false;
    /**
     * Id of the pending ten-second timer, or -1 when none is held; cancelRegister uses it to
     * cancel the timer.
     */
    private int timeoutTaskId = -1;
    private PushSettings pushSettings;

    public RegisterControllerImpl(ReporterCenter reporter, PushSettings settings) {
        this.eventReporter = reporter;
        this.pushSettings = settings;

        // On a pool thread, copies the client id into SecureSettings and into the client_id
        // preference when those stores are empty. getClientId itself falls back to SecureSettings,
        // so the SecureSettings copy only happens when ConnectParams holds the id.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                String currentClientId = getClientId();
                if (isClientIdMissing() && !TextUtils.isEmpty(currentClientId)) {
                    SecureSettings.getInstance().setClientId(currentClientId);
                }
                Context context = PushCoreController.getInstance().getContext();
                String currentClientId2 = PushPreferences.getInstance(context).getString("com.vivo.pushservice.client_id", "");
                Logger2.debug("RegisterImpl", " systemclientid中的clientid =  " + currentClientId2 + " coresdk 的clientid = " + currentClientId);
                if (TextUtils.isEmpty(currentClientId2) && !TextUtils.isEmpty(currentClientId)) {
                    PushPreferences.getInstance(context).putString("com.vivo.pushservice.client_id", currentClientId);

                }
            }
        });

    }

    /**
     * Builds the failure event from the error code, HTTP code, reason and oaid and sends it
     * through eventReporter; nothing is reported when the reporter is null.
     */
    private void reportRegisterFail(int errorCode, int httpCode, String reason) {
        if (this.eventReporter != null) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("error_code", String.valueOf(errorCode));
            paramsMap.put("resaon", reason);
            paramsMap.put("http_error_code", String.valueOf(httpCode));
            paramsMap.put("core_ver", String.valueOf(6800L));
            paramsMap.put("oaid", CommonParams.oaid);
            Logger2.debug("RegisterImpl", "reportRegistFail params " + paramsMap);
            Logger2.toast(PushCoreController.getInstance().getContext(), "reportRegistFail params " + paramsMap);

            OfflineMessage message = ReportMsgFactory.createEvent("00010|050", paramsMap, false);
            this.eventReporter.report(message);
        }
    }

    /**
     * Sends through the ReporterCenter singleton rather than eventReporter, so this report does
     * not depend on the reporter given to the constructor.
     */
    private void reportClientId(String clientId, int regSourceCode) {
        Map<String, String> map = new HashMap<>();
        map.put("client_id", clientId);
        map.put("reg_source_code", String.valueOf(regSourceCode));
        final OfflineMessage reportMessage = ReportMsgFactory.createEvent("00353|050", map, false);
        ReporterCenter.getInstance().report(reportMessage);
    }

    private void clearCachedParams() {
        this.connectParams = null;
    }


    /**
     * Runs after new register info is saved. If the server returned a non-empty client id that
     * differs from lastClientId, it clears subscription backups when the server config enables
     * that, and logs a warning either way.
     */
    private void handleRegisterResult(ConnectInfoParser parser) {
        Logger2.debug("RegisterImpl", " register result oldClientId = " + this.lastClientId + " parserData= " + parser);

        if (parser == null) {
            return;
        }

        if (!TextUtils.isEmpty(parser.getClientId()) && !TextUtils.equals(this.lastClientId, parser.getClientId())) {

            boolean enableClearData = DependencyManager.getInstance().getServerConfig().isClearSubsDataByClientIdUpdate();
            if (enableClearData) {
                DependencyManager.getInstance().getClientState().getSubscribeDao().clearBackups();
            }

            Logger2.warn("RegisterImpl", "clientId has changed, should not happened");
        }
    }


    /**
     * Maps the raw result to an error code where 0 means success, and only 300 is rewritten.
     * Examples: raw 300 with parser code 0 gives 0, raw 300 with parser code 5 gives 5, raw 300
     * without a parser gives 0, and raw 500 stays 500.
     */
    private int resolveResultCode(int rawCode, ConnectInfoParser parser) {
        int finalCode = rawCode;

        if (rawCode == 300) {
            finalCode = 0;
            if (parser != null) {
                int parseCode = parser.getCode();
                finalCode = parseCode != 0 ? parseCode : 0;
            }
        }
        return finalCode;
    }

    private boolean isClientIdMissing() {
        String clientId = SecureSettings.getInstance().getClientId();
        return TextUtils.isEmpty(clientId);
    }

    /**
     * True when no failure timestamp is stored, or when the stored millisecond timestamp formats
     * to a different date than today. A timestamp from earlier today gives false, so
     * isEnvironmentOk reports at most once per day.
     */
    private boolean isLocalDataMismatch() {
        boolean result = false;
        String lastDateString = this.pushSettings.getRegisterCheckFailData();
        if (TextUtils.isEmpty(lastDateString)) {
            result = true;
        } else {
            String currentDateString = DateUtils2.getToday();
            String lastDate = DateUtils2.format(NumberParser.parseLong(lastDateString));
            boolean isSameDay = TextUtils.equals(currentDateString, lastDate);
            if (!isSameDay) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Blocks while now lies within four hours (14,400,000 ms) of the stored illegal-register time,
     * on either side because of Math.abs. Example: a time stored 3 hours ago or 3 hours ahead
     * blocks, while one stored 5 hours ago does not.
     */
    private boolean isRegisterBlocked() {
        long illegalRegisterTime = pushSettings.getIllegalRegisterTime();
        Logger2.verbose("RegisterImpl", "checkIsIllegalTimeRequest getIllegalRegisterTime = " + illegalRegisterTime);
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - illegalRegisterTime) < 4 * 60 * 60 * 1000L) {
            AppInNetReporter.getInstance().recordError("16");
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when all is well, 6008 when PushInterfaceManager reports a non-zero state, or 6006
     * when Wave.loadLibrary fails. The state is checked first, so the library load is only tried
     * when the state is 0.
     */
    private int checkEnvironmentState() {
        int result = 0;
        Context context = PushCoreController.getInstance().getContext();
        int systemState = PushInterfaceManager.getInstance().getState();
        if (systemState != 0) {
            result = 6008;
            Logger2.info("RegisterImpl", "Push is clost by state = " + systemState);
            Logger2.showMessage(context, "系统管控【" + systemState + "】，关闭服务");
            AppInNetReporter.getInstance().recordErrorCode(systemState);
        } else if (!Wave.loadLibrary()) {
            result = 6006;
            Logger2.warn("RegisterImpl", "checkLocalEnvironment Push load library error");
            Logger2.showMessage(context, "checkLocalEnvironment so库加载失败，关闭服务");
            AppInNetReporter.getInstance().recordError("12");
        }
        return result;
    }

    /**
     * Drops the cached IPS entries and the old password bytes that getRegisterSecret reads, before
     * registerWithSource starts a fresh registration.
     */
    private void clearRegisterCaches() {
        Context context = PushCoreController.getInstance().getContext();
        IpsCacheManager.getInstance(context).clear();
        ConnectParamManager.getInstance(context).getConnectParams().setOldPasswordBytes(null);
    }

    @Override
    public boolean isEnvironmentOk() {
        int resultCode = 0;
        boolean result = false;
        resultCode = checkEnvironmentState();
        if (resultCode == 0) {
            result = true;
        } else {
            String result2 = "checkLocalEnvironment code = " + resultCode;
            Logger2.warn("RegisterImpl", result2);
            if (this.settingsMismatch == null) {
                this.settingsMismatch = isLocalDataMismatch();
            }
            if (this.settingsMismatch == true) {
                reportRegisterFail(resultCode, 0, result2);
                pushSettings.setRegisterCheckFailData(String.valueOf(System.currentTimeMillis()));
                this.settingsMismatch = null;
            }
        }
        return result;
    }

    @Override
    public String getServerRegion() {
        // Returns the public key string kept in ConnectParams; buildConnectParams Base64-decodes
        // it into the RSA key, and hasValidCredentials requires it to be non-empty.
        return ConnectParamManager.getInstance(PushCoreController.getInstance().getContext()).getConnectParams().getPublicKey();
    }

    @Override
    public void requestRegister(int registerSourceCode, Callback callback) {
        // While blocked, the request is dropped and the callback is never called.
        if (isRegisterBlocked()) {
            Logger2.info("RegisterImpl", "register  can not request register");
            Logger2.toast(PushCoreController.getInstance().getContext(), "can not request register code 11000");
            return;
        }

        // Drops any prepared connect params so buildConnectParams re-encrypts with the credentials
        // this request brings.
        clearCachedParams();
        final Context context = PushCoreController.getInstance().getContext();
        Logger2.debug("RegisterImpl", "getting register info... registerSourceCode:" + registerSourceCode);
        Logger2.toast(context, "获取注册信息中。。。");
        // Marks the request in flight; the timer clears the flag after 10 s whether or not a reply
        // has arrived.
        registering = true;
        timeoutTaskId = TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                registering = false;
            }
        }, 10 * 1000L);


        Map<String, String> paramsMap = new HashMap<>();
        boolean hasAccount = SystemAccountManager.getInstance().hasAccount();
        // The oi field is sent only when a system account exists, and as an empty string when its
        // tag is empty.
        if (hasAccount) {
            String uniqueTag = SystemAccountManager.getInstance().getUniqueTag();
            paramsMap.put("oi", RequestParams.encodeUtf(TextUtils.isEmpty(uniqueTag) ? "" : uniqueTag));
        }

        paramsMap.put("st", RequestParams.encodeUtf(String.valueOf(ConnectParamManager.getInstance(context).getIpRetryState())));
        paramsMap.put("regDetail", RequestParams.encodeUtf("1"));
        paramsMap.put("supportST", RequestParams.encodeUtf(String.valueOf(2)));
        paramsMap.put("regSourceCode", RequestParams.encodeUtf(String.valueOf(registerSourceCode)));

        // Captured before the request goes out so handleRegisterResult can detect a changed client
        // id.
        lastClientId = getClientId();
        // The parser gets the caller's callback plus ConnectParamManager's connect listener, which
        // its deliver method forwards to.
        RegisterResultParser resultParser = new RegisterResultParser(callback, ConnectParamManager.getInstance(context).getConnectListener(), registerSourceCode);
        PushConnectTask task = new PushConnectTask(context, resultParser, RequestParams.regUrl, paramsMap, 1);
        task.setUseFullKeys(false);
        task.setPriority(2);
        task.execute();
    }

    @Override
    public void registerDefault() {
        // Goes through the same frequency limit and cache reset as registerRetry and differs only
        // in the source code.
        registerWithSource(1024);
    }

    @Override
    public void onRegisterInfoReceived(ConnectInfoParser parser) {
        if (parser == null) {
            Logger2.warn("RegisterImpl", "should not happened");
            return;
        }
        // Stores the client id, token and public key before anything else, so the getters see the
        // new values when the message provider is told and handleRegisterResult compares ids.
        Context context = PushCoreController.getInstance().getContext();
        Logger2.info("RegisterImpl", "获取注册信息成功。");
        Logger2.toast(context, "获取注册信息成功。");
        ConnectParamManager.getInstance(context).saveRegisterInfo(parser.getClientId(), parser.getToken(), parser.getPublicKey());
        // The parser's app id is passed as the reported source code.
        reportClientId(parser.getClientId(), parser.getAppId());
        DependencyManager.getInstance().getMessageProvider().onRegistered();
        handleRegisterResult(parser);
    }

    @Override
    public boolean isRegistered() {
        return !ConnectParamManager.getInstance(PushCoreController.getInstance().getContext()).isUnregistered();
    }

    @Override
    public byte[] getRegisterSecret() {
        // Returns the old password bytes, which clearRegisterCaches sets to null.
        return ConnectParamManager.getInstance(PushCoreController.getInstance().getContext()).getConnectParams().getOldPasswordBytes();
    }


    @Override
    public String getClientId() {
        // Prefers the id in ConnectParams and falls back to SecureSettings when that is empty, so
        // the result is empty only when both stores lack an id.
        String result = ConnectParamManager.getInstance(PushCoreController.getInstance().getContext()).getConnectParams().getClientId();
        if (TextUtils.isEmpty(result)) {
            result = SecureSettings.getInstance().getClientId();
            Logger2.debug("RegisterImpl", "get clientId from secure settings:" + result);
        }
        return result;

    }

    @Override
    public byte[] getPassword() {
        return ConnectParamManager.getInstance(PushCoreController.getInstance().getContext()).getConnectParams().getPasswordBytes();
    }

    @Override
    public String getUserName() {
        String result = ConnectParamManager.getInstance(PushCoreController.getInstance().getContext()).getConnectParams().getUserName();
        return result;
    }

    @Override
    public void cancelRegister() {
        // Clears the flag at once and cancels the pending timer so it cannot fire later; -1
        // records that no timer is pending.
        registering = false;
        if (timeoutTaskId >= 0) {
            TimerManager.getHandlerTimer().cancel(timeoutTaskId);
            timeoutTaskId = -1;
        }
    }

    @Override
    public boolean isRegistering() {
        return registering;
    }

    @Override
    public ConnectParams2 buildConnectParams() {
        // Returns null unless credentials are complete and a password exists. Otherwise the client
        // id and user name are AES-CBC encrypted with the password. The AES key and IV taken from
        // the password are RSA encrypted with the stored public key, and each result is Base64
        // encoded with flag 2 (NO_WRAP).
        ConnectParams2 connectParams2 = null;
        if (hasValidCredentials() && this.getPassword() != null) {
            ConnectParams2 cached = this.connectParams;
            if (cached != null) {
                connectParams2 = cached;
            } else {
                String encryptedClientId = null;
                String encryptedUserName = null;
                String encryptedAesKey = null;
                String encryptedAesIv = null;
                try {
                    encryptedClientId = Base64.encodeToString(AesCbcUtil.encrypt(this.getClientId().getBytes("UTF-8"), this.getPassword()), 2);
                    encryptedUserName = Base64.encodeToString(AesCbcUtil.encrypt(this.getUserName().getBytes("UTF-8"), this.getPassword()), 2);
                    encryptedAesKey = Base64.encodeToString(RsaUtils.encryptWithPublicKey(AesCbcUtil.getKeyBytes(this.getPassword()), RsaUtils.parsePublicKey(Base64.decode(this.getServerRegion(), 2))), 2);
                    encryptedAesIv = Base64.encodeToString(RsaUtils.encryptWithPublicKey(AesCbcUtil.getIv(this.getPassword()), RsaUtils.parsePublicKey(Base64.decode(this.getServerRegion(), 2))), 2);
                } catch (Exception e) {
                    Logger2.error("RegisterImpl", "encrypt connect params failed", e);
                }

                // An exception above leaves that field and all later ones null, so a partly
                // encrypted set yields null instead of incomplete params.
                if (!TextUtils.isEmpty(encryptedClientId) && !TextUtils.isEmpty(encryptedUserName) && !TextUtils.isEmpty(encryptedAesKey) && !TextUtils.isEmpty(encryptedAesIv)) {
                    connectParams2 = new ConnectParams2(encryptedClientId, encryptedUserName, encryptedAesKey, encryptedAesIv);
                    Logger2.debug("RegisterImpl", "encrypt connect params ok");
                } else {
                    connectParams2 = null;
                }
            }
        } else {
            Logger2.warn("RegisterImpl", "has not register or password is null");
        }
        return connectParams2;
    }

    @Override
    public void setPushState(boolean pushState) {
        // Stored as the ready flag of ConnectParams, which isVirtualSimNet reads back.
        ConnectParamManager.getInstance(PushCoreController.getInstance().getContext()).getConnectParams().setReady(pushState);
    }

    @Override
    public boolean isVirtualSimNet() {
        return ConnectParamManager.getInstance(PushCoreController.getInstance().getContext()).getConnectParams().isReady();
    }

    @Override
    public boolean hasValidCredentials() {
        boolean result = false;
        // Requires client id, user name and public key to be non-empty; the password is checked
        // separately in buildConnectParams.
        if (!TextUtils.isEmpty(getClientId())
                && !TextUtils.isEmpty(getUserName())
                && !TextUtils.isEmpty(getServerRegion())) {
            result = true;
        }
        return result;
    }

    @Override
    public void startRegister() {
        final Context context = PushCoreController.getInstance().getContext();
        Logger2.debug("RegisterImpl", " 开始执行注册接口 ");
        Logger2.toast(context, "开始执行注册接口 ");

        // Stops without sending a request when the environment check fails; unlike
        // registerWithSource, this path applies no frequency limit and clears no caches.
        boolean result = isEnvironmentOk();
        if (!result) {
            Logger2.debug("RegisterImpl", "check environment fail, return");
            return;
        }


        // Uses source code 1; the callback maps the result through resolveResultCode and reports
        // any non-zero code with the parser's message, or an empty reason when there is no parser.
        requestRegister(1, new Callback<ConnectInfoParser>() {
            @Override
            public void onResult(int resultCode, int httpCode, ConnectInfoParser data) {
                Logger2.toast(context, "注册httpCode:" + httpCode);
                int errorCode = resolveResultCode(resultCode, data);
                if (errorCode != 0) {
                    reportRegisterFail(errorCode, httpCode, data != null ? data.getMsg() : "");
                }
            }
        });

    }

    @Override
    public void registerWithSource(int sourceCode) {
        // FrequencyStrategy limits how often registration runs; at the limit nothing is cleared
        // and no request is sent.
        boolean canRegister = FrequencyStrategy.getInstance().tryIncrease(1);
        if (!canRegister) {
            Logger2.warn("RegisterImpl", "register times beyond limit.");
            return;
        }

        // Resets state before registering: cached IPS entries and old password, a new MQTT
        // session, then the current connection. A failing newSession is logged and does not stop
        // the later steps.
        clearRegisterCaches();
        try {
            MqttAction.getInstance(PushCoreController.getInstance().getContext()).newSession();
        } catch (Exception e) {
            Logger2.error("RegisterImpl", e);
        }
        MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).clearConnection();

        // This callback only shows the HTTP code; unlike startRegister, failures on this path are
        // not reported.
        requestRegister(sourceCode, new Callback() {
            @Override
            public void onResult(int resultCode, int httpCode, Object data) {
                Logger2.toast(PushCoreController.getInstance().getContext(), "注册httpCode:" + httpCode);
            }
        });
    }

    @Override
    public void registerRetry() {
        // Retry path with source code 2, subject to the same frequency limit and reset.
        registerWithSource(2);
    }
}
