/*
 * Binder interface with one call, handleTask, that carries a Task between processes. asInterface
 * returns the Stub itself when the binder lives in the caller's process, and otherwise wraps it in
 * a Proxy. The Proxy writes the interface token, a presence flag and the parcelled task. The
 * Stub's onTransact checks the token, reads the flag and task back, and calls handleTask on the
 * implementation.
 */
package com.melsabex.assistant.mvcs.aidl;

import android.os.IBinder;

public interface IRemoteCallFromService extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService {
        private static final java.lang.String DESCRIPTOR = "com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the object attached under DESCRIPTOR in the constructor,
            // so same-process callers skip parcelling and get the task object itself.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService))) {
                return ((com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService) iin);
            }
            return new com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_handleTask: {
                    data.enforceInterface(DESCRIPTOR);
                    com.melsabex.assistant.mvcs.aidl.Task _arg0;
                    // A leading int of 0 means the sender passed null; otherwise the Task follows
                    // and is read through its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = com.melsabex.assistant.mvcs.aidl.Task.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.handleTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than these two go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handleTask(com.melsabex.assistant.mvcs.aidl.Task task) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((task != null)) {
                        _data.writeInt(1);
                        task.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make the call wait for the reply, so readException can rethrow a
                    // failure reported by the other side.
                    mRemote.transact(Stub.TRANSACTION_handleTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from the pool and go back to it even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Call codes start at FIRST_CALL_TRANSACTION; handleTask is the first and only one.
         */
        static final int TRANSACTION_handleTask = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void handleTask(com.melsabex.assistant.mvcs.aidl.Task task) throws android.os.RemoteException;
}
