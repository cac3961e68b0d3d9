/*
 * Binder plumbing for a process observer callback: an observer receives notices that a process's
 * foreground activities or foreground services changed, that a process was created, or that it
 * died. A caller holding an IBinder goes through Stub.asInterface, which returns the local object
 * in the same process or a Proxy otherwise. The Proxy packs each call's arguments into a Parcel in
 * a fixed order and sends it one-way with a transaction code. On the receiving side,
 * Stub.onTransact reads the arguments back in that same order and calls the matching method that a
 * subclass implements. _Parcel carries the nullable ComponentName, and Default is an
 * implementation whose methods do nothing.
 */
package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVivoProcessObserver extends IInterface {
    /**
     * Receiving-side base class: a subclass supplies the four callbacks, and onTransact turns each
     * incoming transaction into one of those calls.
     */
    public static abstract class Stub extends Binder implements IVivoProcessObserver {
        /**
         * Sending-side wrapper around a remote binder; every method only marshals its arguments
         * and returns without reading a reply.
         */
        private static class Proxy implements IVivoProcessObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor the Stub attaches, so the token this Proxy writes passes
             * the Stub's enforceInterface check.
             */
            public String getInterfaceDescriptor() {
                return IVivoProcessObserver.DESCRIPTOR;
            }

            @Override
            public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String ProcPrior, String topPackagename, ComponentName cn) throws RemoteException {
                // The parcel comes from the shared pool and is recycled in finally, so it goes
                // back to the pool even when transact throws RemoteException.
                Parcel _data = Parcel.obtain();
                try {
                    // The interface token must come first, because the receiver checks it before
                    // reading any argument.
                    _data.writeInterfaceToken(IVivoProcessObserver.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    // The boolean travels as an int (1 or 0); the receiver treats any nonzero
                    // value as true.
                    _data.writeInt(foregroundActivities ? 1 : 0);
                    _data.writeString(ProcPrior);
                    _data.writeString(topPackagename);
                    // Writes a presence marker before the component so that a null ComponentName
                    // arrives as null instead of breaking the parcel layout.
                    _Parcel.writeTypedObject(_data, cn, 0);
                    // Flag 1 is IBinder.FLAG_ONEWAY: the call does not wait for the receiver to
                    // finish and no reply parcel is used, which is why null is passed.
                    this.mRemote.transact(TRANSACTION_onForegroundActivitiesChanged, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String ProcPrior, String topPackagename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IVivoProcessObserver.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    _data.writeInt(serviceTypes);
                    _data.writeString(ProcPrior);
                    _data.writeString(topPackagename);
                    this.mRemote.transact(TRANSACTION_onForegroundServicesChanged, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProcessDied(int pid, int uid, String ProcPrior, String topPackagename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IVivoProcessObserver.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    _data.writeString(ProcPrior);
                    _data.writeString(topPackagename);
                    // Process-died and process-created use the same argument layout (int, int,
                    // String, String), so only the transaction code tells them apart.
                    this.mRemote.transact(TRANSACTION_onProcessDied, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProcessCreated(int pid, int uid, String ProcPrior, String topPackagename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IVivoProcessObserver.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    _data.writeString(ProcPrior);
                    _data.writeString(topPackagename);
                    this.mRemote.transact(TRANSACTION_onProcessCreated, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * These codes must match on both sides. Died is 3 and created is 4; the switch in
         * onTransact uses the names, so the order of these declarations does not matter.
         */
        static final int TRANSACTION_onForegroundActivitiesChanged = 1;
        static final int TRANSACTION_onForegroundServicesChanged = 2;
        static final int TRANSACTION_onProcessCreated = 4;
        static final int TRANSACTION_onProcessDied = 3;

        public Stub() {
            attachInterface(this, IVivoProcessObserver.DESCRIPTOR);
        }

        /**
         * A null binder gives null. If queryLocalInterface finds an object attached under this
         * descriptor (a Stub in the same process), that object is returned and no marshalling
         * happens; otherwise the binder is wrapped in a Proxy.
         */
        public static IVivoProcessObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IVivoProcessObserver.DESCRIPTOR);
            if (iin == null || !(iin instanceof IVivoProcessObserver)) {
                return new Proxy(obj);
            }
            return (IVivoProcessObserver) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int _arg0;
            int _arg1;
            int _arg2;
            String _arg3;
            boolean foregroundActivities;
            String topPackagename;
            ComponentName cn;
            // The interface token is checked only for user transaction codes.
            // INTERFACE_TRANSACTION lies outside this range, so it is answered without a token.
            if (code >= 1 && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IVivoProcessObserver.DESCRIPTOR);
            }
            // Lets a caller ask which interface the binder implements by writing the descriptor
            // into the reply.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IVivoProcessObserver.DESCRIPTOR);
                return true;
            }
            // Each case reads fields in exactly the order the Proxy wrote them. For code 1 that is
            // pid, uid, the flag int, two strings, and then the marker plus the component; reading
            // out of order would shift every later field.
            switch (code) {
                case TRANSACTION_onForegroundActivitiesChanged /*1*/:
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    if (data.readInt() != 0) {
                        foregroundActivities = true;
                    } else {
                        foregroundActivities = false;
                    }
                    _arg3 = data.readString();
                    topPackagename = data.readString();
                    // A marker of 0 yields a null ComponentName; any other marker makes
                    // ComponentName.CREATOR read the fields that follow.
                    cn = _Parcel.readTypedObject(data, ComponentName.CREATOR);
                    onForegroundActivitiesChanged(_arg0, _arg1, foregroundActivities, _arg3, topPackagename, cn);
                    return true;
                case TRANSACTION_onForegroundServicesChanged /*2*/:
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    _arg2 = data.readInt();
                    _arg3 = data.readString();
                    topPackagename = data.readString();
                    onForegroundServicesChanged(_arg0, _arg1, _arg2, _arg3, topPackagename);
                    return true;
                case TRANSACTION_onProcessDied /*3*/:
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    _arg3 = data.readString();
                    topPackagename = data.readString();
                    onProcessDied(_arg0, _arg1, _arg3, topPackagename);
                    return true;
                case TRANSACTION_onProcessCreated /*4*/:
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    _arg3 = data.readString();
                    topPackagename = data.readString();
                    onProcessCreated(_arg0, _arg1, _arg3, topPackagename);
                    return true;
                // Unknown codes go to Binder.onTransact, which handles the system transaction
                // codes and returns false for anything else.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Helpers for the nullable-Parcelable convention: an int marker (0 for absent, 1 for present)
     * followed by the object's own fields when present.
     */
    public static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Fallback whose callbacks ignore every event; asBinder returns null because no binder backs
     * it.
     */
    public static class Default implements IVivoProcessObserver {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String ProcPrior, String topPackagename, ComponentName cn) {
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String ProcPrior, String topPackagename) {
        }

        @Override
        public void onProcessDied(int pid, int uid, String ProcPrior, String topPackagename) {
        }

        @Override
        public void onProcessCreated(int pid, int uid, String ProcPrior, String topPackagename) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static final String DESCRIPTOR = "android.app.IVivoProcessObserver";
    /**
     * The four type values are distinct single bits (1, 2, 4, 8), so they can be ORed into one
     * mask without overlapping.
     */
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_CREATED = 8;
    public static final int TYPE_DIE = 4;
    public static final int TYPE_SERVICE = 2;

    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String procPrior, String topPackageName, ComponentName componentName) throws RemoteException;

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String procPrior, String topPackageName) throws RemoteException;

    void onProcessCreated(int pid, int uid, String procPrior, String topPackageName) throws RemoteException;

    void onProcessDied(int pid, int uid, String procPrior, String topPackageName) throws RemoteException;
}
