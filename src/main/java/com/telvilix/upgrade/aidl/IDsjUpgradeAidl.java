/*
 * Binder plumbing for three string queries that take no arguments. A caller turns an IBinder into
 * the interface with Stub.asInterface. Each Proxy method writes the descriptor token, sends a
 * fixed transaction code and reads back either a remote exception or the string. Stub.onTransact
 * checks the token, calls the matching abstract method and writes a no-exception header followed
 * by the string. Both sides must therefore agree on the descriptor and on the order of the codes.
 */
package com.telvilix.upgrade.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface that LauncherUpgradeService offers to the launcher, written out in the form the AIDL
 * compiler gives it (this build has no aidl tool): every call takes no arguments and returns a
 * string. Stub is the service side, Proxy the caller side of the binder.
 */
public interface IDsjUpgradeAidl extends IInterface {

    String getUpgradeInfo() throws RemoteException;

    String getUpgradeState() throws RemoteException;

    String getLoginUser() throws RemoteException;

    abstract class Stub extends Binder implements IDsjUpgradeAidl {
        /**
         * Must be the same string on both sides: writeInterfaceToken and enforceInterface compare
         * it, and queryLocalInterface finds the local object by it.
         */
        private static final String DESCRIPTOR = "com.telvilix.upgrade.aidl.IDsjUpgradeAidl";

        /**
         * Codes are numbered by position from FIRST_CALL_TRANSACTION, so reordering these
         * constants breaks callers built with the old numbering.
         */
        static final int TRANSACTION_getUpgradeInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getUpgradeState = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLoginUser = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor, so that asInterface in the same process
            // returns it directly instead of wrapping it in a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy that sends
         * each call across the binder.
         */
        public static IDsjUpgradeAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDsjUpgradeAidl) {
                return (IDsjUpgradeAidl) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                // INTERFACE_TRANSACTION asks for the descriptor itself; here no token is checked
                // and no exception header is written.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getUpgradeInfo:
                    data.enforceInterface(DESCRIPTOR);
                    result = getUpgradeInfo();
                    break;
                case TRANSACTION_getUpgradeState:
                    data.enforceInterface(DESCRIPTOR);
                    result = getUpgradeState();
                    break;
                case TRANSACTION_getLoginUser:
                    data.enforceInterface(DESCRIPTOR);
                    result = getLoginUser();
                    break;
                // Codes this interface does not know fall through to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // The no-exception header must come before the result, because the proxy's
            // readException reads it first.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements IDsjUpgradeAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getUpgradeInfo() throws RemoteException {
                return call(TRANSACTION_getUpgradeInfo);
            }

            @Override
            public String getUpgradeState() throws RemoteException {
                return call(TRANSACTION_getUpgradeState);
            }

            @Override
            public String getLoginUser() throws RemoteException {
                return call(TRANSACTION_getLoginUser);
            }

            private String call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote, before any string is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
