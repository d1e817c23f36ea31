/*
 * Declares a binder interface with no methods, laid out in the usual Android Stub and Proxy form,
 * so a service can hand out a binder whose identity and death other components can check.
 */
package com.elnotra.nga.mobile;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRestartService extends IInterface {

    abstract class Stub extends Binder implements IRestartService {
        private static final String DESCRIPTOR = "com.elnotra.nga.mobile.IRestartService";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when the caller
            // is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRestartService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A same-process binder resolves to the stub itself; any other binder is wrapped in a
            // Proxy.
            if (iin != null && iin instanceof IRestartService) {
                return (IRestartService)iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Only the descriptor query is answered here; every other code falls through to
                // the Binder default.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IRestartService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
