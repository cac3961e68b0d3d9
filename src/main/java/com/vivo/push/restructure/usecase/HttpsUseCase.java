/*
 * Diagnostic checks for the push engine's network and crypto paths, each returning 0 on pass and a
 * nonzero code otherwise. init must be called first because most checks read mContext, which it
 * fills from the core controller. Most asynchronous checks share one pattern. A one-count
 * CountDownLatch and a one-element array are written from the callback. The caller waits at most
 * five seconds and then returns whatever the array holds, so a callback that never arrives leaves
 * the default -1. rsaSign chains four private helpers that pass data to each other through the
 * mSignContent and mEncrypt fields.
 */
package com.vivo.push.restructure.usecase;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import ad.util.MqttAction;

import app.account.SystemAccountManager;

import app.logging.MsgTraceInfo;
import app.logging.UploadTraceManager;

import mqtt.MqttActionListener;
import mqtt.MqttToken;

import app.netconfig.ConnectInfoParser;

import app.push.DependencyManager;

import app.push.settings.IpsCacheManager;

import app.result.BaseResult;
import app.result.Callback;
import app.result.ResultListener;

import app.security.CryptoHelper;

import app.util2.Logger2;

import com.vivo.push.PushServer;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.client.mqttv3.internal.ExceptionHelper;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.vivoannotations.VivoBeforeTest;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import dispatch.InnerCommandDispatcher;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.ConnectTask;

import net.selladex.SSLManager;

@VivoUseCase(name = "https接口请求")
public class HttpsUseCase {

    private static final String TAG = "HttpsUseCase";

    /**
     * Plaintext for the encrypt/decrypt round trip. decrypt() passes only if decryption gives back
     * exactly this string.
     */
    private static final String ENCRYPT_PARAM = "推送引擎的包名：com.vivo.pushservice";
    /**
     * Data that sign() signs and verify() checks, as UTF-8 bytes in verify().
     */
    private static final String SIGN_PARAM = "com.vivo.pushservice";

    /**
     * Null until init() runs. Every crypto helper and most checks build their calls from it.
     */
    private Context mContext;

    //加密
    private String mEncrypt;
    //签名内容
    private String mSignContent;

    /**
     * Takes the context from PushCoreController and initializes PushServer and
     * SystemAccountManager with it. Checks that use mContext depend on this having run.
     */
    @VivoBeforeTest
    public void init() {
        mContext = PushCoreController.getInstance().getContext();
        PushServer.getInstance().init(mContext);
        SystemAccountManager.getInstance().init(mContext);
    }

    /**
     * 签名
     * @return 0表示正常 -1 表示有异常信息
     */
    private int sign() {
        // verify() later decodes this value as NO_WRAP Base64. A null or empty signature counts as
        // failure, because TextUtils.isEmpty treats both as empty.
        mSignContent = CryptoHelper.getInstance().forContext(mContext).sign(SIGN_PARAM);
        return TextUtils.isEmpty(mSignContent) ? -1 : 0;
    }

    /**
     * 验签
     * @return 0表示正常 -1 表示有异常信息
     */
    private int verify() {
        // Without a stored signature there is nothing to check, so verify() must follow a
        // successful sign().
        if (TextUtils.isEmpty(mSignContent)) {
            return -1;
        }

        boolean result = false;
        try {
            // Checks the signature against the helper's own public key. Any exception leaves
            // result false and maps to -1. This covers bad Base64, a missing UTF-8 charset or a
            // crypto error.
            result = CryptoHelper.getInstance().forContext(mContext).verify(SIGN_PARAM.getBytes("UTF-8"), CryptoHelper.getInstance().forContext(mContext).getPublicKey(), Base64.decode(mSignContent, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result ? 0 : -1;
    }

    /**
     * 加密
     * @return 0表示正常 -1 表示有异常信息
     */
    private int encrypt() {
        try {
            // NO_WRAP keeps the ciphertext on one line so decrypt() can decode it unchanged. On an
            // exception the stack trace is printed, and the emptiness check below decides the
            // result.
            mEncrypt = Base64.encodeToString(
                    CryptoHelper.getInstance().forContext(mContext).encrypt(ENCRYPT_PARAM.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(mEncrypt) ? -1 : 0;
    }

    /**
     * 解密
     * @return 0表示正常 -1 表示有异常信息
     */
    private int decrypt() {
        // decrypt() depends on encrypt() having stored ciphertext first.
        if (TextUtils.isEmpty(mEncrypt)) {
            return -1;
        }

        String decryptStr = "";
        try {
            decryptStr = new String(
                    CryptoHelper.getInstance().forContext(mContext).decrypt(Base64.decode(mEncrypt, Base64.NO_WRAP)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passes only when the round trip restores ENCRYPT_PARAM and the stored ciphertext string
        // differs from that plaintext.
        return (ENCRYPT_PARAM.equals(decryptStr) && !ENCRYPT_PARAM.equals(mEncrypt)) ?
                0 : -1;
    }

    @VivoTest(id = 4, name = "建立长连接")
    public int connect() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        int[] code = new int[]{-1};
        try {
            // Nothing can count the latch down yet, because the listener is created below. This
            // wait therefore always lasts the full five seconds unless the thread is interrupted.
            countDownLatch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MqttAction.getInstance(mContext).getClientStore().changeRegStatues(null, ExceptionHelper.createMqttException(0));
        MqttAction.getInstance(mContext)
                .connect(new MqttActionListener() {

                    @Override
                    public void onSuccess(MqttToken mqttToken) {
                        // Only success writes 0. onFailure just releases the waiter, so the result
                        // stays -1.
                        code[0] = 0;
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailure(MqttToken mqttToken, Throwable throwable) {
                        countDownLatch.countDown();
                    }
                });

        try {
            // If neither callback fires within five seconds, the method returns -1. A countDown
            // that happens before the await returns makes the callback's array write visible to
            // this thread.
            countDownLatch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return code[0];
    }

    @VivoTest(id = 1, name = "注册")
    public int register() {
        String cmd = "ping -c " + 2 + " -w " + 3 + " " + "203.0.113.11";
        Logger2.d("TAG", "str=" + cmd);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        int[] code = {-1};
        // Maps the callback to a result. A non-null parser with code2 equal to 300 passes as 0.
        // Anything else returns code2 itself. Example: code2 500 gives 500, and code2 300 with a
        // null parser gives 300.
        DependencyManager.getInstance().getRequestLimiter().register(new Callback<ConnectInfoParser>() {
            @Override
            public void onResult(int code2, int code1, ConnectInfoParser obj) {
                if (obj != null && code2 == 300) {
                    code[0] = 0;
                } else {
                    code[0] = code2;
                }
                Logger2.info(TAG, "Thread.name="+Thread.currentThread().getName());
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Still -1 if the callback missed the five-second window.
        return code[0];
    }

    @VivoTest(id = 2, name = "请求TCP协议的IP")
    public int requestTcpIP() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        int[] ip = new int[1];
        ip[0] = -1;

        // Fetches server IPs. The second argument, 1 here and 2 in requestSSLIP, is the only
        // difference between the two requests.
        DependencyManager.getInstance().getRequestLimiter().fetchIp(null, 1, new ConnectTask.OnParseListener() {
            @Override
            public void onParse(int code, Object obj) {

            }

            @Override
            public void onResult(BaseResult result) {
                if (result != null) {
                    // A null result keeps -1. The value stored here is overwritten by the cache
                    // check below.
                    ip[0] = result.getCode();
                }
                countDownLatch.countDown();
            }
        });


        try {
            countDownLatch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The final verdict depends only on the cache: its first URL must satisfy
        // SSLManager.isTcpUrl. A null or empty list gives -1.
        List<String> serverUrlList = IpsCacheManager.getInstance(mContext).getIpList();
        if (serverUrlList == null || serverUrlList.isEmpty()) {
            ip[0] = -1;
        } else {
            if (SSLManager.isTcpUrl(serverUrlList.get(0))) {
                ip[0] = 0;
            } else {
                ip[0] = -1;
            }
        }

        return ip[0];
    }

    @VivoTest(id = 3, name = "请求SSL协议的IP")
    public int requestSSLIP() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        int[] ip = new int[1];
        ip[0] = -1;

        // Same flow as requestTcpIP, with 2 as the fetch argument.
        DependencyManager.getInstance().getRequestLimiter().fetchIp(null, 2, new ConnectTask.OnParseListener() {
            @Override
            public void onParse(int code, Object obj) {

            }

            @Override
            public void onResult(BaseResult result) {
                if (result != null) {
                    ip[0] = result.getCode();
                }
                countDownLatch.countDown();
            }
        });


        try {
            countDownLatch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Passes only if the first cached URL satisfies SSLManager.isSslUrl after the fetch.
        List<String> serverUrlList = IpsCacheManager.getInstance(mContext).getIpList();
        if (serverUrlList == null || serverUrlList.isEmpty()) {
            ip[0] = -1;
        } else {
            if (SSLManager.isSslUrl(serverUrlList.get(0))) {
                ip[0] = 0;
            } else {
                ip[0] = -1;
            }
        }

        return ip[0];
    }

    @VivoTest(id = 5, name = "检查本地ip。本地存在ip则用例通过")
    public int checkLocalIp() {
        // Passes if the cache holds at least one IP. A null or empty list fails.
        List<String> ipList = IpsCacheManager.getInstance(mContext).getIpList();
        if (ipList != null && ipList.size() > 0) {
            return 0;
        }
        return -1;
    }

    @VivoTest(name = "触发SSL错误上报， 分别上报1,2,3 错误码 并重新获取tcp协议ip")
    public int reportSSLError() {
        String serverIP = "";
        // Uses the first cached IP, or an empty string when none is cached.
        String[] ips = IpsCacheManager.getInstance(mContext).getIps();
        if (ips != null && ips.length > 0) {
            serverIP = ips[0];
        }
        // Reports SSL error codes 1, 2 and 3 in that order through the shared request limiter. The
        // method returns 0 whatever these calls do.
        SSLManager.onSSLError(1, DependencyManager.getInstance().getRequestLimiter(), serverIP, "不支持打开sessionTickets功能");
        SSLManager.onSSLError(2, DependencyManager.getInstance().getRequestLimiter(), serverIP, "不支持设置SSLSessionCache");
        SSLManager.onSSLError(3, DependencyManager.getInstance().getRequestLimiter(), serverIP, "证书校验失败");
        return 0;
    }

    @VivoTest(name = "SessionTickets Cache Timeout 必须大于等于1天")
    public int checkSessionTimeout() {
        int timeout = ServerConfigManagerImpl.getInstance(mContext).getSessionTicketsTimeout();
        // 24*3600 is 86400. A value of exactly 86400 passes, and 86399 fails.
        if (timeout >= 24*3600) {
            return 0;
        }
        return -1;
    }

    @VivoTest(name = "系统是否支持SSL SessionTickets 功能")
    public int checkSystemSupportSessionTickets() {
        // Builds a fresh SSLManager and returns the result of initSessionCache unchanged as the
        // check's code.
        SSLManager sslManager = new SSLManager(mContext, ServerConfigManagerImpl.getInstance(mContext));
        return sslManager.initSessionCache();
    }

    @VivoTest(name = "校验targetSDK 是不是等于35")
    public int checkTargetSdkVersion() {
        // VANILLA_ICE_CREAM is API level 35. Only an exact match passes, so a higher target also
        // returns -1.
        boolean isAllowed = mContext.getApplicationInfo().targetSdkVersion
                == Build.VERSION_CODES.VANILLA_ICE_CREAM;
        return isAllowed ? 0 : -1;
    }

    @VivoTest(name = "内部指令-IP重新定向-通过策略id发起IP请求")
    public int innerCommandGetIp() {
        // The latch is never counted down, so the await below is a fixed three-second pause for
        // the dispatched command to take effect.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        int[] ip = new int[1];
        ip[0] = -1;
        String innerCmd = "{\"info\":{\"policyId\":123," +
                "\"ip\":{\"ip\":\"203.0.113.10\",\"port\":4430," +
                "\"protocol\":\"ssl://\"}}," +
                "\"crc32\":\"xxx\",\"action\":2}";

        InnerCommandDispatcher.dispatchCommandJson(mContext, innerCmd);

        try {
            countDownLatch.await(3 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Passes if the first cached URL is an SSL URL after the pause.
        List<String> serverUrlList = IpsCacheManager.getInstance(mContext).getIpList();
        if (serverUrlList == null || serverUrlList.isEmpty()) {
            ip[0] = -1;
        } else {
            if (SSLManager.isSslUrl(serverUrlList.get(0))) {
                ip[0] = 0;
            } else {
                ip[0] = -1;
            }
        }

        return ip[0];
    }

    @VivoTest(name = "内部指令-IP重新定向-使用后台下发的IP")
    public int innerCommandUseServerIP() {
        String innerCmd1 = "{\"info\":{\"policyId\":123," +
                "\"ip\":{\"ip\":\"203.0.113.10\",\"port\":20030}}," +
                "\"crc32\":\"xxx\",\"action\":1}";
        // The cache is read right after dispatching with no wait. This check relies on
        // dispatchCommandJson updating the IP list before it returns.
        InnerCommandDispatcher.dispatchCommandJson(mContext, innerCmd1);
        List<String> serverUrlList = IpsCacheManager.getInstance(mContext).getIpList();
        if (!serverUrlList.get(0).equals("tcp://203.0.113.10:20030")) {
            return -1;
        }

        String innerCmd2 = "{\"info\":{\"policyId\":123," +
                "\"ip\":{\"ip\":\"203.0.113.10\",\"port\":4430," +
                "\"protocol\":\"ssl://\"}}," +
                "\"crc32\":\"xxx\",\"action\":1}";
        InnerCommandDispatcher.dispatchCommandJson(mContext, innerCmd2);
        serverUrlList = IpsCacheManager.getInstance(mContext).getIpList();
        if (!serverUrlList.get(0).equals("ssl://203.0.113.10:4430")) {
            return -1;
        }

        return 0;
    }

    @VivoTest(name = "RSA签名、验签、加密、解密")
    public int rsaSign() {
        // Order matters: verify reads the signature sign stored, and decrypt reads the ciphertext
        // encrypt stored. The first failing step ends the check with -1.
        if (sign() != 0) {
            return -1;
        }

        if (verify() != 0) {
            return -1;
        }

        if (encrypt() != 0) {
            return -1;
        }

        if (decrypt() != 0) {
            return -1;
        }

        return 0;
    }

    @VivoTest(id = 126, name = "上报在线诊断日志")
    public int uploadTraceResultLog() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        int[] result = new int[1];
        result[0] = -1;

        Context context = PushCoreController.getInstance().getContext();
        // A trace record with fixed log and message id, the current client id, and type 0.
        // uploadUseCaseLog builds the same record with type 1.
        MsgTraceInfo msgTraceInfo = new MsgTraceInfo.Builder()
                .setLog("test")
                .setMsgId("123")
                .setClient(DependencyManager.getInstance().getChannelManager().getClientId())
                .setType(0)
                .build();
        // Returns the upload listener's code, or -1 if it does not answer within five seconds.
        UploadTraceManager.getInstance(context).upload(msgTraceInfo, new ResultListener() {
            @Override
            public void onResult(int code) {
                result[0] = code;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    @VivoTest(id = 127, name = "上报用例执行结果")
    public int uploadUseCaseLog() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        int[] result = new int[1];
        result[0] = -1;

        Context context = PushCoreController.getInstance().getContext();
        MsgTraceInfo msgTraceInfo = new MsgTraceInfo.Builder()
                .setLog("test")
                .setMsgId("123")
                .setClient(DependencyManager.getInstance().getChannelManager().getClientId())
                .setType(1)
                .build();
        // Same flow as uploadTraceResultLog; only the record type differs.
        UploadTraceManager.getInstance(context).upload(msgTraceInfo, new ResultListener() {
            @Override
            public void onResult(int code) {
                result[0] = code;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }
}
