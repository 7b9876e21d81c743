/*
 * Binder interface between the app and the service, with its marshalling. Stub decodes incoming
 * transactions in onTransact and calls the matching method on the server object. Proxy encodes
 * each call into a Parcel headed by the interface token, sends it with transact and waits for the
 * reply. A task travels as a 1 or 0 presence flag followed by Task's own parcel form, and a
 * callback as a strong binder turned back into IRemoteCallFromService on the receiving side. Every
 * method is a two-way call that returns only after the remote side has run it.
 */
package com.melsabex.assistant.mvcs.aidl;

import android.os.IBinder;

/**
 * The service's side of the route: the app registers its receiver and hands tasks over.
 */
public interface TaskAidl extends android.os.IInterface {
    /**
     * Server side of the interface. attachInterface lets queryLocalInterface return this object to
     * callers in the same process.
     */
    public static abstract class Stub extends android.os.Binder implements com.melsabex.assistant.mvcs.aidl.TaskAidl {
        /**
         * Proxy.begin writes this as the interface token and enforceInterface checks it, so both
         * sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.melsabex.assistant.mvcs.aidl.TaskAidl";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A same-process binder gives back the local object with
         * no parceling; otherwise a Proxy marshals each call.
         */
        public static com.melsabex.assistant.mvcs.aidl.TaskAidl asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the object only when attachInterface was called with this
            // descriptor in the same process.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.melsabex.assistant.mvcs.aidl.TaskAidl))) {
                return ((com.melsabex.assistant.mvcs.aidl.TaskAidl) iin);
            }
            return new com.melsabex.assistant.mvcs.aidl.TaskAidl.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static com.melsabex.assistant.mvcs.aidl.Task readTask(android.os.Parcel data) {
            // A leading 0 means a null task, as in IRemoteCallFromService.
            return (0 != data.readInt()) ? com.melsabex.assistant.mvcs.aidl.Task.CREATOR.createFromParcel(data) : null;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's query for the interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_register: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is wrapped back into a callback, and a null binder gives a null
                    // callback.
                    this.register(com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregister(com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onResult(readTask(data));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_filter: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.filter(readTask(data));
                    reply.writeNoException();
                    // filter's answer goes back as an int after the no-exception marker, which is
                    // what Proxy.filter reads.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_dispatchTask: {
                    data.enforceInterface(DESCRIPTOR);
                    this.dispatchTask(readTask(data));
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.melsabex.assistant.mvcs.aidl.TaskAidl {
            /**
             * Binder of the remote object, used for every transact.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes 1 and then the task, or just 0 for null, to match Stub.readTask.
             */
            private static void writeTask(android.os.Parcel data, com.melsabex.assistant.mvcs.aidl.Task task) {
                if ((task != null)) {
                    data.writeInt(1);
                    task.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * Blocking call: readException rethrows any exception the remote side reported.
             */
            private android.os.Parcel call(int code, android.os.Parcel _data) throws android.os.RemoteException {
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Flags 0 makes this a blocking call that returns once onTransact on the other
                    // side has finished.
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here because the caller never receives it;
                    // the request parcel is recycled by finally in every case.
                    _reply.recycle();
                    throw e;
                } finally {
                    _data.recycle();
                }
                // On success the caller owns the reply and must recycle it.
                return _reply;
            }

            private android.os.Parcel begin() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            @Override
            public void register(com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService callback) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                // A null callback is sent as a null binder.
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(Stub.TRANSACTION_register, _data).recycle();
            }

            @Override
            public void unregister(com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService callback) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(Stub.TRANSACTION_unregister, _data).recycle();
            }

            @Override
            public void onResult(com.melsabex.assistant.mvcs.aidl.Task task) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                writeTask(_data, task);
                call(Stub.TRANSACTION_onResult, _data).recycle();
            }

            @Override
            public boolean filter(com.melsabex.assistant.mvcs.aidl.Task task) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                writeTask(_data, task);
                android.os.Parcel _reply = call(Stub.TRANSACTION_filter, _data);
                // call has already read the exception header, so the next int is filter's answer.
                boolean _result = 0 != _reply.readInt();
                _reply.recycle();
                return _result;
            }

            @Override
            public void dispatchTask(com.melsabex.assistant.mvcs.aidl.Task task) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                writeTask(_data, task);
                call(Stub.TRANSACTION_dispatchTask, _data).recycle();
            }
        }

        /**
         * Both ends must agree on these codes for the calls to be routed.
         */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order, so reordering
         * or inserting one changes the codes of all that follow.
         */
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_filter = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_dispatchTask = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * MVCSManager calls this on connection to hand over the receiver through which the service
     * sends tasks back.
     */
    public void register(com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService callback) throws android.os.RemoteException;

    /**
     * MVCSManager.release calls this before it unbinds.
     */
    public void unregister(com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService callback) throws android.os.RemoteException;

    public void onResult(com.melsabex.assistant.mvcs.aidl.Task task) throws android.os.RemoteException;

    public boolean filter(com.melsabex.assistant.mvcs.aidl.Task task) throws android.os.RemoteException;

    /**
     * MVCSManager.forward sends each task through this.
     */
    public void dispatchTask(com.melsabex.assistant.mvcs.aidl.Task task) throws android.os.RemoteException;
}
