/*
 * Binder interface with the usual local Stub and remote Proxy split but no methods of its own, so
 * callers can only obtain a binder and its descriptor.
 */
package com.accenture.plugin.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceBinder extends IInterface
{
    abstract class Stub extends Binder implements IRemoteServiceBinder
    {
        /**
         * Identifies this interface both for attachInterface and for queryLocalInterface lookups.
         */
        private static final String DESCRIPTOR = "com.accenture.plugin.util.IRemoteServiceBinder";

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a binder from the same process yields its local Stub, and
         * anything else is wrapped in a Proxy.
         */
        public static IRemoteServiceBinder asInterface(android.os.IBinder obj)
        {
            if (obj == null)
                return null;

            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            return ((iin != null) && (iin instanceof IRemoteServiceBinder)) ? ((IRemoteServiceBinder) iin) : new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Answers the descriptor query itself; every other code gets the default Binder
            // handling.
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Client-side wrapper that holds the remote binder and sends no transactions.
         */
        private static class Proxy implements IRemoteServiceBinder
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
        }
    }
}
