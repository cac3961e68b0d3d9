package com.vivo.vms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback binder a client app may pass with IPCInvoke.asyncCall. The push service answers
 * through its own commands, so it never calls back; only the binder is carried.
 */
public interface IPCCallback extends IInterface {

    abstract class Stub extends Binder implements IPCCallback {
        private static final String DESCRIPTOR = "com.vivo.vms.IPCCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPCCallback) {
                return (IPCCallback) local;
            }
            return new IPCCallback() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
