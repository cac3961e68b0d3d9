/*
 * Talks to an external system service over a raw binder to ask that a package or process be kept
 * alive for a time. init binds the service once per process, and the connection callback stores
 * the binder that noteNoKill and keepProcessAlive use for hand-written transactions.
 * isPemNoKillEnabled caches the first probe result in noKillCache; a reconnect clears that cache,
 * and a later successful note can switch it to true. isKeepProcessAliveSupported separately caches
 * whether the service's package declares a support entry in its metadata.
 */
package app.crypto;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import app.util2.CollectionUtils;
import app.util2.Logger2;

public class PemServiceManager {
    /**
     * Static and cleared on the first init, so the service is bound only once per process.
     */
    private static boolean initialized = true;
    private Context appContext;
    private IBinder pemBinder = null;
    /**
     * null until first checked, then holds the cached metadata answer.
     */
    private Boolean pemKeepAliveSupported;
    /**
     * Tri-state: null means not yet probed.
     */
    private Boolean noKillCache;
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger2.debug("PEMServiceManager", "onServiceConnected name = " + name.toString());
            pemBinder = binder;
            // Cleared so the next isPemNoKillEnabled call asks the newly connected service.
            noKillCache = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.debug("PEMServiceManager", "onServiceDisconnected name = " + name.toString());
            pemBinder = null;
        }
    };

    private void connectPem() {
        try {
            Intent intent = new Intent("com.vivo.pem.PemService");
            intent.setPackage("com.vivo.pem");
            // Flag 1 is BIND_AUTO_CREATE, so binding also starts the service if it is not running.
            // The result only says whether the bind request was accepted.
            boolean bound = this.appContext.bindService(intent, this.connection, 1);
            Logger2.debug("PEMServiceManager", "connectPEM result = " + bound);
        } catch (Exception e) {
            Logger2.errorWithCause("PEMServiceManager", "bindService:", e);
        }

    }

    public static PemServiceManager getInstance() {
        return PemServiceHolder.instance;
    }

    private static class PemServiceHolder {
        private static final PemServiceManager instance = new PemServiceManager();

        private PemServiceHolder() {
        }
    }

    private PemServiceManager() {
    }

    /**
     * Divides by 1000 in integers before the float division, then rounds up. For example, 90500 ms
     * gives 90 s, then 1.5, then 2 minutes; 999 ms gives 0.
     */
    private int minutesFromMillis(int millis) {
        float minutes = (float) (millis / 1000) / 60.0F;
        return (int) Math.ceil((double) minutes);
    }

    public void noteNoKillDefault(String pkgName) {
        this.noteNoKill(pkgName, 0);
    }


    public synchronized void init(Context context) {
        // Only the first context is kept; later calls neither replace it nor bind again.
        if (this.appContext == null) {
            this.appContext = context;
        }

        if (initialized) {
            initialized = false;
            connectPem();
        }
    }

    public boolean isPemNoKillEnabled() {
        if (noKillCache == null) {
            // Probes using the push service package and a time of 1. noteNoKill fills the cache
            // itself, and this assignment stores the same value.
            noKillCache = this.noteNoKill("com.vivo.pushservice", 1);
        }
        return noKillCache;
    }

    public boolean isKeepProcessAliveSupported() {
        if (this.pemKeepAliveSupported != null) {
            return this.pemKeepAliveSupported;
        } else {
            // Reads the metadata once; any non-null value, of any type, counts as supported.
            Object metaData = CollectionUtils.getPackageMetaData(PushCoreController.getInstance().getContext(), "com.vivo.pem", "vivo.keepAlive.process_support");
            if (metaData != null) {
                this.pemKeepAliveSupported = Boolean.TRUE;
            } else {
                this.pemKeepAliveSupported = Boolean.FALSE;
            }

            Logger2.debug("PEMServiceManager", "isSupportPEMKeepProcessAlive:" + metaData);
            return this.pemKeepAliveSupported;
        }
    }

    public boolean noteNoKillMinutes(String pkgName, int millis) {
        int minutes = minutesFromMillis(millis);
        return noteNoKill(pkgName, minutes);
    }

    public boolean noteNoKill(String packageName, int keepAliveTime) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean kept = false;
        try {
            data.writeInterfaceToken("com.vivo.pem.IPemr");
            data.writeInt(106);
            data.writeInt(keepAliveTime);
            data.writeString(packageName);
            // If the service has not connected yet, pemBinder is null, the call throws inside the
            // try, and the result stays false.
            this.pemBinder.transact(7, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply before the result int is
            // read; a nonzero result means kept.
            reply.readException();
            if (reply.readInt() != 0) {
                kept = true;
            }
        } catch (Exception e) {
            Logger2.errorWithCause("PEMServiceManager", "noteNoKill error:", e);
        } finally {
            // Both parcels are recycled whether or not the call succeeded.
            reply.recycle();
            data.recycle();
        }

        // The first result of any note fills the cache. After that the cache can only move from
        // false to true, until a reconnect clears it.
        if (noKillCache == null) {
            noKillCache = kept;
        }
        if (kept && !noKillCache) {
            noKillCache = Boolean.TRUE;
        }

        Logger2.debug("PEMServiceManager", "keepAppAlive=" + kept + " packageName=" + packageName + "keepAliveTime=" + keepAliveTime);
        return kept;
    }

    public boolean keepProcessAlive(String processName, int keepAliveSecond) {
        Logger2.info("PEMServiceManager", "keepProcessAlive processName=" + processName + " keepAliveSecond=" + keepAliveSecond);
        // An empty or null name returns false without touching the binder.
        if (TextUtils.isEmpty(processName)) {
            return false;
        } else {
            boolean kept = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.vivo.pem.IPemr");
                data.writeInt(151);
                data.writeInt(keepAliveSecond);
                data.writeString(processName);
                this.pemBinder.transact(7, data, reply, 0);
                reply.readException();
                if (reply.readInt() != 0) {
                    kept = true;
                } else {
                    kept = false;
                }

                // Logged as ok whenever the transaction returns without throwing, even if the
                // service answered 0.
                Logger2.infoPair("PEMServiceManager", "keepProcessAlive processName=" + processName + " keepAliveSecond=" + keepAliveSecond, " ok!");
            } catch (Exception e) {
                Logger2.errorWithCause("PEMServiceManager", "keepProcessAlive error:", e);
                Logger2.infoPair("PEMServiceManager", "keepProcessAlive processName=" + processName + " keepAliveSecond=" + keepAliveSecond, " error!");
            } finally {
                reply.recycle();
                data.recycle();
            }

            Logger2.infoPair("PEMServiceManager", "processName=" + processName + "keepAliveSecond=" + keepAliveSecond, " keepAppAliveResult=" + kept);
            return kept;
        }
    }
}
