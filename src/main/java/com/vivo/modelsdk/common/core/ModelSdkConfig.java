package com.vivo.modelsdk.common.core;

import android.content.Context;

import com.google.gson.Gson;
import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.modelsdk.common.http.BaseHttpRequester;
import com.vivo.modelsdk.common.interfaces.IIdentifier;
import com.vivo.modelsdk.impl.DefaultNetworkProvider;
import com.vivo.modelsdk.impl.ModelParamsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings of the model SDK, filled once by ModelUpgradeHelper.initialize. The SDK
 * counts as initialized only after completeInit.
 */
public final class ModelSdkConfig {
    private static final ModelSdkConfig INSTANCE = new ModelSdkConfig();
    private Context context;
    private volatile boolean sdkInitialized;
    private IIdentifier identifier;
    private Class<?> upgradeInfoClass;
    private ModelParamsProvider modelParamsProvider;
    private Gson jsonParser;
    private DefaultNetworkProvider networkProvider;
    private Class<?> serverParserClass;
    private Class<? extends BaseHttpRequester> requesterClass;
    private String appId;
    private String publicKey;
    private HashMap upgradeModes;
    private boolean reportEnabled = true;
    private String customRequestParamJson;
    private final Reporter reporter = new Reporter();

    /**
     * Sends the SDK's own events to the analytics tracker as single events, unless reporting is
     * off.
     */
    public final class Reporter {
        public void report(String eventId, Map<String, String> params) {
            if (!reportEnabled) {
                return;
            }
            VivoTracker.onDelayEvent(new SingleEvent(eventId, String.valueOf(System.currentTimeMillis()), "0",
                    params == null ? new HashMap<String, String>() : params));
        }
    }

    public static ModelSdkConfig getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return sdkInitialized;
    }

    public boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public boolean initContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return this.context != null;
    }

    public void completeInit() {
        sdkInitialized = true;
    }

    public Context getContext() {
        return context;
    }

    public IIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(IIdentifier identifier) {
        this.identifier = identifier;
    }

    public void registerUpgradeInfoClass(Class<?> upgradeInfoClass) {
        this.upgradeInfoClass = upgradeInfoClass;
    }

    public ModelParamsProvider getModelParamsProvider() {
        return modelParamsProvider;
    }

    public void setModelParamsProvider(ModelParamsProvider modelParamsProvider) {
        this.modelParamsProvider = modelParamsProvider;
    }

    public void setJsonParser(Gson jsonParser) {
        this.jsonParser = jsonParser;
    }

    public DefaultNetworkProvider getNetworkProvider() {
        return networkProvider;
    }

    public void setNetworkProvider(DefaultNetworkProvider networkProvider) {
        this.networkProvider = networkProvider;
    }

    public Class<?> getServerParserClass() {
        return serverParserClass;
    }

    public void setServerParserClass(Class<?> serverParserClass) {
        this.serverParserClass = serverParserClass;
    }

    public Class<? extends BaseHttpRequester> getRequesterClass() {
        return requesterClass;
    }

    public void setRequesterClass(Class<? extends BaseHttpRequester> requesterClass) {
        this.requesterClass = requesterClass;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setUpgradeModes(HashMap upgradeModes) {
        this.upgradeModes = upgradeModes;
    }

    /**
     * The level-to-upgrade-class map given to setUpgradeModes.
     */
    public HashMap getUpgradeType() {
        return upgradeModes;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setReportEnable(boolean enable) {
        this.reportEnabled = enable;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * No setter is offered, so query results are never served from the local cache.
     */
    public long getCacheDuration() {
        return 0;
    }

    public String getCustomRequestParamJson() {
        return customRequestParamJson;
    }

    public void setCustomRequestParamJson(String customRequestParamJson) {
        this.customRequestParamJson = customRequestParamJson;
    }
}
