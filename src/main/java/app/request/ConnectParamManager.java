/*
 * Prepares the data a push connection needs (client id, user name, public key, a connection
 * password and a server IP list) and then decides whether to connect or retry. connect() picks a
 * path from the stored registration state: with complete params it reuses or refreshes the cached
 * IPs, otherwise it asks the session manager to register. Results come back through the two
 * BaseResult listeners exposed by getters. Most outcomes end in onConnectParamPrepared or
 * onIpLoadSuccess, which send ConnectCommand, ConfigUpdateCommand or RetryCommand and clear
 * mIsConnecting. The instance fields are mutable state shared by connect(), both listeners and
 * saveIpList.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.push.DependencyManager;
import app.push.command.ConnectCommand;
import app.push.command.RetryCommand;
import app.push.command2.ConfigUpdateCommand;
import app.push.settings.IpsCacheManager;
import app.crypto.AesCbcUtil;
import app.crypto.AesGcmUtil;
import app.crypto.ConnectionStatus;
import app.crypto.PushStartHelper;
import app.crypto.SecureSettings;
import app.message.OfflineMessage;
import app.netconfig.ConnectInfoParser;
import app.report6.ReportManager;
import app.result.BaseResult;
import app.util2.CacheRegistry;
import app.util2.Logger2;
import app.util2.PreferenceUtils;
import app.util2.PushPreferences;
import app.util2.RsaUtils;
import ad.memory.CommonParams;
import net.selladex.SSLManager;
import push.message.PushCommand;
import registrar.PushRegistrar;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectParamManager {

    /**
     * Monitor for creating and replacing the singleton; getInstance also holds the class lock, so
     * creation is serialized by both.
     */
    private static final Object lock = new Object();
    private static ConnectParamManager instance;

    private Context mContext;
    private ConnectParams mConnectParams;
    /**
     * Only 0 or 1 in this code. At 1, a return code other than 1 in the IP response is final and
     * ends as failure 8 instead of triggering a re-registration.
     */
    private int mIpRetryState= 0;
    /**
     * Outcome of the latest fetch. It starts true and is read by onConnectParamPrepared and
     * onIpLoadSuccess to choose between connecting and retrying.
     */
    private boolean mIsGetDataSucc = true;
    /**
     * Set by connect() when params are complete. The IP listener uses it to allow one
     * re-registration after a failed signature check, then clears it.
     */
    private boolean mHasRegisterInfo = false;
    /**
     * Lets only one connect cycle run at a time; it is cleared only in onConnectParamPrepared and
     * onIpLoadSuccess.
     */
    private boolean mIsConnecting = false;

    /**
     * Loads identity from preferences, then makes sure a connection password exists. When the
     * cache holds none, a new AES secret is generated, recorded through rotatePassword and cached.
     * Old password bytes are set only on that generation path; a cached password leaves them null.
     */
    private ConnectParamManager(Context context) {
        mContext = ContextDelegate.getContext(context);
        IpsCacheManager ipsCacheManager = IpsCacheManager.getInstance(mContext);
        mConnectParams = new ConnectParams();
        initConnectParams(mConnectParams);
        byte[] connCachedPwd = ipsCacheManager.getCachedBytes();
        byte[] connOldPwd = null;
        if (connCachedPwd == null || connCachedPwd.length < 1) {
            try {
                // 无缓存密码,首次生成密码
                connCachedPwd = AesCbcUtil.generateSecret();
                connOldPwd = rotatePassword(connCachedPwd);
            } catch (Exception e) {
                Logger2.error("ConnectParamManager", "ConnectParamManager:" + e);
            }
            // Runs even when generation threw, so the cache is written with whatever connCachedPwd
            // holds at that point.
            ipsCacheManager.setCachedBytes(connCachedPwd);
        }

        List<String> coreIps = ipsCacheManager.getIpList();
        mConnectParams.setPasswordBytes(connCachedPwd);
        mConnectParams.setOldPasswordBytes(connOldPwd);
        mConnectParams.setIps(coreIps);
    }
    /**
     * Lazily creates the shared instance; the context passed on later calls is not used.
     */
    public static synchronized ConnectParamManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectParamManager(context);
                }
            }
        }
        return instance;
    }

    // 重新创建单例
    public static void resetInstance(Context context) {
        // Unlike getInstance, this always builds a new instance, re-reading preferences and the
        // password; callers holding the old instance keep it.
        synchronized (lock) {
            instance = new ConnectParamManager(context);
        }
    }

    public boolean isUnregistered() {
        // Asks the current singleton, not necessarily this object, so after resetInstance the
        // answer reflects the new instance.
        return !getInstance(mContext).isConnectParamsComplete();
    }

    /**
     * Complete means client id, user name and public key are all non-empty; null and "" both count
     * as missing.
     */
    private boolean isConnectParamsComplete() {
        return !TextUtils.isEmpty(mConnectParams.getClientId())
                && !TextUtils.isEmpty(mConnectParams.getUserName())
                && !TextUtils.isEmpty(mConnectParams.getPublicKey());
    }

    public void connect() {
        // A second call while a cycle is running does nothing.
        if (!mIsConnecting) {
            mIsConnecting = true;
            // Must run before startIpRequest, which branches on the mHasRegisterInfo value set
            // here.
            updateConnectState();
            startIpRequest();
        }
    }

    public boolean shouldRefreshIps() {
        // True when params are incomplete or the IP cache reports itself unusable.
        return !isConnectParamsComplete() || !IpsCacheManager.getInstance(mContext).isUsable();
    }

    private void initConnectParams(ConnectParams connectParams) {
        // The plain preferences are read first; the encrypted config below overrides them when the
        // AES-GCM path applies.
        String clientId = PushPreferences.get(mContext).getString("com.vivo.pushservice.client_id");
        String userName = PushPreferences.get(mContext).getString("com.vivo.pushservice.channel_id");
        String publicKey = loadChannelToken();

        // 现在支持aes算法的只有com.vivo.pushservice
        if (AesGcmUtil.getInstance().isSupported() && "com.vivo.pushservice".equals(mContext.getPackageName())) {
            String connectConfig = PreferenceUtils.getStore().getString("com.vivo.push.connect.config", null);
            try {
                if (!TextUtils.isEmpty(connectConfig)) {
                    JSONObject jsonObject = new JSONObject(AesGcmUtil.getInstance().decrypt(connectConfig));
                    String clientIdJson = jsonObject.getString("com.vivo.pushservice.client_id");
                    // A stored client id that differs is rewritten from the blob and mirrored into
                    // CommonParams.clientId.
                    if (!clientIdJson.equals(clientId)) {
                        PushPreferences.get(mContext)
                                .putString("com.vivo.pushservice.client_id", (clientId = clientIdJson));
                        CommonParams.clientId = clientId;
                        Logger2.debug("ConnectParamManager", "client id is replace by sp");
                    }
                    userName = jsonObject.getString("com.vivo.pushservice.channel_id");
                    publicKey = jsonObject.getString("com.vivo.pushservice.channel_token_rsa");
                } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(publicKey)) {
                    Logger2.debug("ConnectParamManager", "connect params sp is null");
                    saveConnectParams(clientId, userName, publicKey);
                    // 清除用户名和公钥
                    PushPreferences.get(mContext).putString("com.vivo.pushservice.channel_id", "");
                    PushPreferences.get(mContext).putString("com.vivo.pushservice.channel_token_rsa", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.errorWithCause("ConnectParamManager", "load connect", e);
                PreferenceUtils.getStore().remove("com.vivo.push.connect.config");
                // Any exception removes the blob and nulls all three values, so params are
                // incomplete and connect() registers again. If the migration write threw, the
                // plain entries remain, but this run still starts with nulls.
                clientId = null;
                userName = null;
                publicKey = null;
            }
        }
        connectParams.setClientId(clientId);
        connectParams.setUserName(userName);
        connectParams.setPublicKey(publicKey);

    }

    /**
     * Updates the in-memory params first, then persists them using the same package and AES-GCM
     * test used when loading. A later initConnectParams therefore reads them back from the
     * matching store.
     */
    public void saveRegisterInfo(String clientId, String userName, String publicKey) {
        Logger2.debugValue("ConnectParamManager", "setRegister clientId: ", clientId);
        mConnectParams.setClientId(clientId);
        mConnectParams.setUserName(userName);
        mConnectParams.setPublicKey(publicKey);
        if (AesGcmUtil.getInstance().isSupported() && "com.vivo.pushservice".equals(mContext.getPackageName())) {
            try {
                saveConnectParams(clientId, userName, publicKey);
                // Written after the blob, so if encryption fails the stored client id stays
                // unchanged while memory already holds the new one.
                PushPreferences.get(mContext).putString("com.vivo.pushservice.client_id", clientId);
            } catch (Exception e) {
                Logger2.errorWithCause("ConnectParamManager", "save connect param error", e);
            }
        } else {
            PushPreferences.get(mContext).putString("com.vivo.pushservice.client_id", clientId);
            PushPreferences.get(mContext).putString("com.vivo.pushservice.channel_id", userName);
            // Non-encrypted path: the public key is stored through encryptByCompatibility, while
            // the user name and client id are stored as plain strings.
            savePublicKeyToken(publicKey);
        }

        SecureSettings.getInstance().setClientId(clientId);
    }

    /**
     * Sends the state as the policyId parameter through the same request-limiter call that
     * doIPRequest uses.
     */
    public void requestPolicy(int state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("policyId", String.valueOf(state));
        postRequest(params);
    }

    public BaseResult getConnectListener() {
        return mConnectListener;
    }

    public ConnectParams getConnectParams() {
        return mConnectParams;
    }

    public BaseResult getIpListener() {
        return mIpListener;
    }

    /**
     * Counter read from preferences, default 0; every successful IP load resets it, and
     * doIPRequest sends it as parameter n.
     */
    public int getIpAttempts() {
        return PushPreferences.get(mContext).getInt("com.vivo.push.ips_attempts", 0);
    }

    public int getIpRetryState() {
        return mIpRetryState;
    }


    /**
     * Handles the registration response. With complete data it hands the data to the session
     * manager and stores the returned IPs. An empty IP list falls back to a separate IP request,
     * and missing fields end as failure.
     */
    private final BaseResult mConnectListener = new BaseResult() {
        @Override
        public void onParse(int requestType, Object obj) {
            // 解析结果，解析成功后存储于本地
            DependencyManager.getInstance().getSessionManager().cancelRegister();
            CacheRegistry.record(mContext, "ConnectParamManager_onParse");
            if (obj == null) {
                handleFailure(null, 1, "obj is null");
                return;
            }
            ConnectInfoParser connectInfoParser = (ConnectInfoParser) obj;
            int code = connectInfoParser.getCode();
            Logger2.info("ConnectParamManager", "结果code = " + code + " msg= " + connectInfoParser.getMsg());
            // Code 11000 stamps the illegal-register time with the current time; any other code
            // resets it to 0.
            if (code == 11000) {
                long curTime = System.currentTimeMillis();
                DependencyManager.getInstance().getPrefs().setIllegalRegisterTime( curTime );
            } else {
                DependencyManager.getInstance().getPrefs().setIllegalRegisterTime( 0 );
            }

            // 服务器返回的数据不全时按失败处理
            if (TextUtils.isEmpty(connectInfoParser.getClientId())
                    || TextUtils.isEmpty(connectInfoParser.getToken())
                    || TextUtils.isEmpty(connectInfoParser.getPublicKey())) {
                handleFailure(connectInfoParser, 5, "(clientID or token or publicKey) is empty");
                return;
            }

            // Cleared so that a later IP signature failure ends as failure instead of triggering
            // another re-registration.
            mHasRegisterInfo = false;
            DependencyManager.getInstance().getSessionManager().onRegisterInfoReceived(connectInfoParser);

            List<String> ipList = connectInfoParser.getIpList();
            if (ipList == null || ipList.isEmpty()) {
                // 如果ip为空不进行连接，开始重新拉取IP
                setResult(3, "ip list is empty");
                reportErrorCode(3);
                Logger2.warn("ConnectParamManager", "获取ip失败！ip数据为空。");
                Logger2.reportFailure(mContext, "获取ip失败！ip数据为空。");
                mIsGetDataSucc = false;
                // mHasRegisterInfo is false here, so beforeIPReq always issues doIPRequest rather
                // than connecting on cached IPs.
                beforeIPReq();
                return;
            }
            // 正常IP拉取
            setResult(0, "success");

            Logger2.debug("ConnectParamManager", "获取ip成功。");
            Logger2.reportSuccess(mContext, "获取ip成功。");

            // Same prefixing as the signed-IP path, so cached entries have one form whichever
            // response produced them.
            ipList = SSLManager.addTcpPrefixToAll(ipList);

            // 保存ip，解析成功后存储于本地
            IpsCacheManager ipsCacheManager = IpsCacheManager.getInstance(mContext);
            ipsCacheManager.setIps(ipList);

            mConnectParams.setIps(ipList);
            PushPreferences.get(mContext).putInt("com.vivo.push.ips_attempts", 0);
            mIsGetDataSucc = true;
            onConnectParamPrepared();
        }

        @Override
        public void onResult(BaseResult baseResult) {

        }

        // Shared failure end: it reports the code and still calls onConnectParamPrepared. That
        // call connects anyway if memory already holds complete params and a non-empty IP list;
        // otherwise it retries.
        private void handleFailure(ConnectInfoParser info, int errorCode, String errorMessage) {
            setResult(errorCode, errorMessage);
            ConnectionStatus.getInstance().setStatusCode((byte) 10);
            reportErrorCode(errorCode);
            Logger2.debugValue("ConnectParamManager", "get regist info fail ！register data = ", (info == null ? "nothing" : info.toString()));
            Logger2.reportFailure(mContext, "获取注册信息失败！register data = " + (info != null ? info.toString() : "nothing"));
            mIsGetDataSucc = false;
            onConnectParamPrepared();
        }
    };

    /**
     * Queues an offline report carrying the numeric code under the event id shown; the codes
     * passed in this class are 1, 3 and 5 to 10.
     */
    private void reportErrorCode(int code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("error_code", String.valueOf(code));
        OfflineMessage message = new OfflineMessage("00010|050", params);
        ReportManager.getInstance().reportOffline(this.mContext, message);

    }

    // 重新申请ip
    private void beforeIPReq() {
        // With a usable cache and registration info, it connects on the cached IPs without any
        // request; in every other case it asks for fresh IPs.
        Logger2.debug("ConnectParamManager", "beforeIPReq");
        IpsCacheManager ipsCacheManager = IpsCacheManager.getInstance(mContext);
        // 本地ip数据可用
        if (ipsCacheManager.isUsable()) {
            //已有注册信息时直接连接
            if (mHasRegisterInfo) {
                mIsGetDataSucc = true;
                onConnectParamPrepared();
            } else {
                //已经拉取注册信息，尝试更新ip
                Logger2.debug("ConnectParamManager", "注册信息已从服务器拉取成功，将尝试刷新ip信息");
                Logger2.reportSuccess(mContext, "注册信息已从服务器拉取成功，将尝试刷新ip信息");
                doIPRequest();
            }
        } else {
            doIPRequest();
        }
    }

    /**
     * Handles the IP response, which must be a list of exactly three strings: a
     * semicolon-separated IP string, a return code and a Base64 signature. A return code other
     * than 1, or a failed signature, may trigger one re-registration. Other failures end in
     * onConnectParamPrepared, and success ends in onIpLoadSuccess.
     */
    private final BaseResult mIpListener = new BaseResult() {
        @Override
        public void onParse(int requestType, Object object) {
            CacheRegistry.record(mContext, "ConnectParamManager_onParse");
            if (object == null) {
                ConnectionStatus.getInstance().setStatusCode((byte) 20);
                setResult(6, "obj is null");
                reportErrorCode(6);
                Logger2.debug("ConnectParamManager", "获取ip失败！");
                Logger2.reportFailure(mContext,  "获取ip失败！");
                mIsGetDataSucc = false;
                onConnectParamPrepared();
                return;
            }
            // 拉取到ip后的处理
            ArrayList ipInfoList = (ArrayList) object;
            int listSize = ipInfoList.size();
            if (listSize != 3) {
                setResult(7, "IP count is illegal");
                reportErrorCode(7);
                Logger2.debugValue("ConnectParamManager", "ip校验失败！ipInfoList.size() = ", listSize);
                Logger2.reportFailure(mContext,  "ip校验失败！ipInfoList.size() = " + listSize);
                mIsGetDataSucc = false;
                onConnectParamPrepared();
                return;
            }

            String ipStr = (String) ipInfoList.get(0);
            String returnCodeStr = (String) ipInfoList.get(1);
            String ipToken = (String) ipInfoList.get(2);
            Logger2.verbose("ipStr = " + ipStr + ", returnCode = " + returnCodeStr + ", sign = " + ipToken);

            // An empty or non-numeric code becomes 1, the accepted value, so the response then
            // rests on the signature check alone.
            int returnCode;
            try {
                if (!TextUtils.isEmpty(returnCodeStr)) {
                    try {
                        returnCode = Integer.parseInt(returnCodeStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        returnCode = 1;
                    }
                } else {
                    returnCode = 1;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                returnCode = 1;
            }
            // The first rejection sets mIpRetryState to 1 and re-registers; a second rejection
            // while the state is 1 ends as failure 8. connect() may also start with the state
            // already at 1.
            if (returnCode != 1) {
                if (mIpRetryState == 1) {
                    setResult(8, "ip校验失败！服务器返回类型错误。");
                    reportErrorCode(8);
                    Logger2.debug("ConnectParamManager", "ip校验失败！服务器返回类型错误。");
                    Logger2.reportFailure(mContext,  "ip校验失败！服务器返回类型错误。");
                    mIsGetDataSucc = false;
                    onConnectParamPrepared();
                    return;
                }
                setResult(9, "ip校验失败！需要重新注册。");
                reportErrorCode(9);
                Logger2.debug("ConnectParamManager", "ip校验失败！需要重新注册。");
                Logger2.reportFailure(mContext,  "ip校验失败！需要重新注册。");
                mHasRegisterInfo = false;
                mIpRetryState = 1;
                // 第一次校验token失败之后立即进行ip注册
                DependencyManager.getInstance().getSessionManager().registerWithSource(2048);
                // Returns without calling onConnectParamPrepared, so mIsConnecting stays set on
                // this path.
                return;
            }
            if (TextUtils.isEmpty(ipStr)) {
                setResult(3, "获取ip失败！ip数据为空。");
                reportErrorCode(3);
                Logger2.debug("ConnectParamManager", "获取ip失败！ip数据为空。");
                Logger2.reportFailure(mContext,  "获取ip失败！ip数据为空。");
                mIsGetDataSucc = false;
                onConnectParamPrepared();
                return;
            }

            String publicKey = mConnectParams.getPublicKey();
            boolean isVerifySucc1 = verifySignature(ipStr.replace(";", "") + returnCodeStr, publicKey, ipToken);
            Logger2.debugValue("ConnectParamManager", "isVerifySucc1=", isVerifySucc1 );
            if (isVerifySucc1) {
                setResult(0, "success");
                Logger2.debug("ConnectParamManager", "获取ip成功。");
                Logger2.reportSuccess(mContext, "获取ip成功。");
                Logger2.verbose("ipStr = " + ipStr);
                List<String> ipList = new ArrayList<>();
                if (!TextUtils.isEmpty(ipStr)) {
                    // Each semicolon-separated entry becomes one list item after
                    // SSLManager.addTcpPrefix; String.split drops trailing empty entries, so a
                    // final ";" adds nothing.
                    for (String anIpList : ipStr.split(";")) {
                        Logger2.verbose("anIpList = " + anIpList);
                        ipList.add(SSLManager.addTcpPrefix(anIpList));
                    }
                }

                IpsCacheManager ipsCacheManager = IpsCacheManager.getInstance(mContext);
                ipsCacheManager.setIps(ipList);


                mConnectParams.setIps(ipList);
                PushPreferences.get(mContext).putInt("com.vivo.push.ips_attempts", 0);
                mIsGetDataSucc = true;
                onIpLoadSuccess();
            } else {
                setResult(10, "获取ip失败！token校验失败。");
                reportErrorCode(10);
                // 经过注册处理之后，不需要在进行一次ip注册请求
                if (!mHasRegisterInfo) {
                    Logger2.debug("ConnectParamManager", "获取ip失败！token校验失败。");
                    Logger2.reportFailure(mContext,  "获取ip失败！token校验失败。");
                    mIsGetDataSucc = false;
                    onConnectParamPrepared();
                } else {
                    // Re-registration is allowed once: the flag is cleared so that a second
                    // signature failure ends as failure.
                    mHasRegisterInfo = false;
                    // 新生成的取出来的ip的token校验失败，进行注册，不能老用旧id和token
                    DependencyManager.getInstance().getSessionManager().registerWithSource(4096);
                }
            }
        }

        @Override
        public void onResult(BaseResult baseResult) {

        }
    };


    /**
     * Ends a connect cycle. On success, or when memory still holds complete params and at least
     * one IP, it sends a config update followed by ConnectCommand; otherwise it sends a single
     * RetryCommand. mIsConnecting is cleared last so the next connect() can start.
     */
    private void onConnectParamPrepared() {
        Logger2.debugValue("ConnectParamManager", "onConnectParamPrepared, mIsGetDataSucc=", mIsGetDataSucc);
        List<String> ipList = mConnectParams.getIps();
        // 拉取注册信息失败，并且 ipList 为空时重试
        PushCommand iCommand;
        if (mIsGetDataSucc || (ipList != null && ipList.size() > 0 && isConnectParamsComplete())) {
            PushRegistrar.sendCommand(mContext, mContext.getPackageName(), new ConfigUpdateCommand());
            iCommand = new ConnectCommand();
        } else {
            iCommand = new RetryCommand(1);
        }
        PushRegistrar.sendCommand(mContext, mContext.getPackageName(), iCommand);
        mIsConnecting = false;
    }

    /**
     * Its only caller sets mIsGetDataSucc to true just before, so the config update is sent on
     * that path.
     */
    private void onIpLoadSuccess() {
        Logger2.debug("ConnectParamManager", "onLoadIpSuccess: mIsGetDataSucc=" + mIsGetDataSucc);
        List<String> ipList = mConnectParams.getIps();
        if (mIsGetDataSucc || (ipList != null && ipList.size() > 0 && isConnectParamsComplete())) {
            ConfigUpdateCommand registerCommand = new ConfigUpdateCommand();
            PushRegistrar.sendCommand(mContext, mContext.getPackageName(), registerCommand);
        }
        // Dispatched even when the config update was sent just above.
        RetryCommand iCommand = new RetryCommand(1);
        PushRegistrar.sendCommand(mContext, mContext.getPackageName(), iCommand);
        mIsConnecting = false;
    }

    /**
     * Without a context nothing is stored; an empty encryption result also leaves the previously
     * stored value in place.
     */
    private void savePublicKeyToken(String publicKey) {
        if (mContext == null) {
            Logger2.error("ConnectParamManager", "setPublicKey mContext == null");
            return;
        }
        String value = AesGcmUtil.getInstance().encryptByCompatibility(mContext, publicKey);
        if (!TextUtils.isEmpty(value)) {
            PushPreferences.get(mContext).putString("com.vivo.pushservice.channel_token_rsa", value);
        }
    }

    /**
     * Null or empty values are returned as read, without decryption.
     */
    private String loadChannelToken() {
        String channelToken = PushPreferences.get(mContext).getString("com.vivo.pushservice.channel_token_rsa");
        if (TextUtils.isEmpty(channelToken)) {
            return channelToken;
        }
        return AesGcmUtil.getInstance().decryptByCompatibility(mContext, channelToken);
    }

    /**
     * Stores all three values as one JSON object encrypted with AES-GCM; encryption and JSON
     * errors propagate to the caller, which then decides what to keep.
     */
    private void saveConnectParams(String clientId, String userName, String publicKey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject savedContent = new JSONObject();
        savedContent.put("com.vivo.pushservice.client_id", clientId);
        savedContent.put("com.vivo.pushservice.channel_id", userName);
        savedContent.put("com.vivo.pushservice.channel_token_rsa", publicKey);
        PreferenceUtils.getStore().putString("com.vivo.push.connect.config", AesGcmUtil.getInstance().encrypt(savedContent.toString()));
    }

    /**
     * Keeps a two-step history. The previous new password moves to the old key and is returned
     * decoded, and the given bytes, Base64-encoded with default flags, become the new one. With no
     * previous value, null is returned.
     */
    private byte[] rotatePassword(byte[] newPassword) {
        String lastPassword = PreferenceUtils.getStore().getString("com.vivo.push.connect.password_new", null);
        byte[] oldPasswordBytes = null;
        if (!TextUtils.isEmpty(lastPassword)) {
            PreferenceUtils.getStore().putString("com.vivo.push.connect.password_old", lastPassword);
            oldPasswordBytes = Base64.decode(lastPassword, 0);
        }
        PreferenceUtils.getStore().putString("com.vivo.push.connect.password_new", Base64.encodeToString(newPassword, 0));
        return oldPasswordBytes;
    }

    // 使用公钥校验签名
    public static boolean verifySignature(String content, String publicKey, String sign) {
        // The key and signature are decoded with Base64 NO_WRAP (flag 2), and the content is
        // encoded with the platform default charset. Any exception, such as bad Base64 or a null
        // key, yields false.
        try {
            return RsaUtils.verify(content.getBytes(), RsaUtils.parsePublicKey(Base64.decode(publicKey, 2)), Base64.decode(sign, 2));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * mIpRetryState becomes 1 only when params are incomplete and PushStartHelper.needsRefresh is
     * true; complete params always give 0.
     */
    private void updateConnectState() {
        boolean isConnectParamsComplete = isConnectParamsComplete();
        boolean needsRefresh = PushStartHelper.needsRefresh(mContext);
        mHasRegisterInfo = isConnectParamsComplete;
        mIpRetryState = !isConnectParamsComplete && needsRefresh ? 1 : 0;
    }

    //开始ip请求
    private void startIpRequest() {
        if (mHasRegisterInfo ) {
            //已有注册信息,则重新去拉取ip信息
            beforeIPReq();
        } else {
            //开始拉取注册信息
            DependencyManager.getInstance().getSessionManager().registerDefault();
        }
    }

    /**
     * Sends the current IPs plus the attempt counter as n. Each IP is passed through
     * SSLManager.stripProtocol and the results are joined by commas, so entries A and B give "A,B"
     * after stripping. With no IPs the ip parameter is left out.
     */
    private void doIPRequest() {
        Logger2.debug("ConnectParamManager", "doIPRequest");
        HashMap<String, String> params = new HashMap<>();
        List<String> ips = mConnectParams.getIps();

        if (ips != null && ips.size() > 0) {
            StringBuffer s = new StringBuffer();

            int lastIndex = ips.size();

            for(int i = 0; i < lastIndex; ++i) {
                if (i == 0) {
                    s.append(SSLManager.stripProtocol(ips.get(i)));
                } else {
                    s.append(",");
                    s.append(SSLManager.stripProtocol(ips.get(i)));
                }
            }
            params.put("ip", RequestParams.encodeUtf(s.toString()));
        }

        params.put("n", RequestParams.encodeUtf(String.valueOf(getIpAttempts())));

        postRequest(params);
    }

    private void postRequest(HashMap<String, String> params) {
        // Every request from this class goes through the request limiter's fetchIp with the same
        // two trailing arguments; only the parameter map differs.
        DependencyManager.getInstance().getRequestLimiter().fetchIp(params, 2, null);
    }

    //保存ip列表
    public void saveIpList(String ipList) {
        // Replaces the cache with the given string and reloads the parsed list into params. It
        // marks success but sends no command and leaves mIsConnecting as it is.
        IpsCacheManager ipsCacheManager = IpsCacheManager.getInstance(mContext);
        ipsCacheManager.clear();
        ipsCacheManager.addIp(ipList);
        mConnectParams.setIps(ipsCacheManager.getIpList());
        PushPreferences.get( mContext )
                .putInt("com.vivo.push.ips_attempts", 0);
        mIsGetDataSucc = true;
    }

    public boolean isIpListEmpty() {
        List<String> ipList = mConnectParams.getIps();
        return ipList == null || ipList.isEmpty();
    }



}
