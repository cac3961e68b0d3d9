/*
 * Content provider that serves traffic-usage queries and two call-based requests. query answers
 * only one calling package, and only after FBE migration is done and the push context exists; it
 * then delegates to FlowAnalysisManager. insert, update, delete and getType ignore their input and
 * return null or 0. call dispatches on the method and arg strings: one path forwards call-state
 * extras to ReportManager, and the other decides whether an app is under control. Both reply with
 * a Bundle whose "result" is 1 or 0.
 */
package com.vivo.pushservice.core.flowanalysis;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.push.config.PushConfig2;

import com.vivo.push.appinfo.AppInfo;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.PushInterfaceManager;

import app.flowanalysis.FlowAnalysisManager;

import app.report4.ReportManager;

import app.util2.Logger2;

import app.info.AppInfoManager;

import app.fbe.FbeAdapterManager;

import app.config.PushContext;

public class FlowAnalysisProvider extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        // All three conditions must hold. Any other caller, or a call made before migration
        // finishes or before the push context is set, gets a null cursor instead of data.
        if ("com.iqoo.secure".equals(getCallingPackage()) && FbeAdapterManager.getInstance().isMigrationDone() && PushContext.getContext() != null) {
            return FlowAnalysisManager.getInstance().queryFlow(strArr, str, strArr2, str2);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Both paths return false. The catch keeps a Throwable thrown while building PushContext
        // from escaping provider creation.
        try {
            Logger2.info("FlowAnalysisProvider", "onCreate");
            PushContext.getInstance(getContext());
            return false;
        }
        catch (Throwable th) {
            return false;
        }
    }

    /**
     * The method string acts as a fixed key. Any other method, or an arg naming neither handler,
     * returns null rather than a result Bundle.
     */
    @Override
    public Bundle call(String str, String str2, String str3, Bundle bundle) {
        if (!TextUtils.equals(str, "com.vivo.push.provider.flow.analysis")) {
            return null;
        }
        if (TextUtils.equals("voipservice", str2)) {
            return handleVoipService(bundle);
        }
        if (TextUtils.equals("queryAppIsControl", str2)) {
            return queryAppIsControl(bundle);
        }
        return null;
    }

    /**
     * Result 1 means the extras were handed to reportCallState; result 0 means no extras were
     * supplied, so nothing was reported.
     */
    private Bundle handleVoipService(Bundle bundle) {
        Bundle bundle2 = new Bundle();
        if (bundle == null) {
            bundle2.putInt("result", 0);
            return bundle2;
        }
        ReportManager.getInstance().reportCallState(bundle);
        bundle2.putInt("result", 1);
        return bundle2;
    }

    /**
     * Works through a fixed order of early exits, each giving result 0: no extras, an empty "ap"
     * package, the non-vpush control switch off, the package on the white list, or no AppInfo for
     * that user. The system-app test runs only after all of these.
     */
    private Bundle queryAppIsControl(Bundle bundle) {
        Bundle bundle2 = new Bundle();
        if (bundle == null) {
            bundle2.putInt("result", 0);
            Logger2.d("FlowAnalysisProvider", "queryAppIsControl extras is null, return 0");
            return bundle2;
        }
        String string = bundle.getString("ap");
        // If "userId" is absent, the process's own user id is used.
        int i10 = bundle.getInt("userId", PushInterfaceManager.getInstance().getMyUserId());
        if (TextUtils.isEmpty(string)) {
            bundle2.putInt("result", 0);
            Logger2.d("FlowAnalysisProvider", "queryAppIsControl packageName is empty, return 0");
            return bundle2;
        }
        Logger2.e("FlowAnalysisProvider", "queryAppIsControl packageName:", string, " userId:", i10);
        PushConfig2 pushConfig2Instance = ServerConfigManagerImpl.getInstance(getContext());
        if (!pushConfig2Instance.isNonVpushAppControlOpen()) {
            bundle2.putInt("result", 0);
            Logger2.d("FlowAnalysisProvider", "queryAppIsControl total switch closed, return 0");
            return bundle2;
        }
        if (pushConfig2Instance.getNotVpushAppControlWhiteList().contains(string)) {
            bundle2.putInt("result", 0);
            Logger2.d("FlowAnalysisProvider", "queryAppIsControl in whiteList, return 0");
            return bundle2;
        }
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(i10, string);
        if (appInfo == null) {
            bundle2.putInt("result", 0);
            Logger2.d("FlowAnalysisProvider", "queryAppIsControl appInfo is null, return 0");
            return bundle2;
        }
        // Apps with neither the system flag nor a system signature are always checked. System apps
        // are checked only when inner-app control is on. For example, a system-signed app with
        // inner control off falls through to the final return 0.
        if ((!appInfo.isSystemFlag() && !appInfo.isSystemSig()) || pushConfig2Instance.isInnerAppControlOpen()) {
            // Push apps are exempt even when checked, so result 1 comes only from a checked app
            // that is not a push app.
            if (appInfo.isPush()) {
                bundle2.putInt("result", 0);
                Logger2.d("FlowAnalysisProvider", "queryAppIsControl is push app, return 0");
                return bundle2;
            }
            bundle2.putInt("result", 1);
            Logger2.d("FlowAnalysisProvider", "queryAppIsControl need control, return 1");
            return bundle2;
        }
        bundle2.putInt("result", 0);
        Logger2.d("FlowAnalysisProvider", "queryAppIsControl is inner app but inner control closed, return 0");
        return bundle2;
    }
}
