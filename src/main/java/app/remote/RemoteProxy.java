/*
 * Wraps a binder handle and its interface descriptor, and offers helpers that build request
 * parcels and run synchronous transactions on that binder. A caller takes a parcel from
 * newRequestParcel, which already carries the descriptor token, writes its arguments, then passes
 * it to one transact method. Each transact method recycles the request parcel, so the caller must
 * not touch it after the call. transactOneway also recycles the reply, while transactAndRead and
 * transactForResult return the reply, which the caller then owns and must recycle. The kind value
 * changes neither what asBinder returns nor what newRequestParcel builds.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {

    public final IBinder remote;
    public final int kind;
    public final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor, int kind) {
        this.kind = kind;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        switch (this.kind) {
            case 0:
            case 1:
            default:
                return this.remote;
        }
    }

    public void transactOneway(Parcel data, int transaction) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(transaction, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply, before
            // the caller reads a result.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public Parcel transactAndRead(Parcel data, int transaction) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(transaction, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    public Parcel transactForResult(Parcel data, int transaction) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(transaction, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    public Parcel newRequestParcel() {
        switch (this.kind) {
            case 1: {
                Parcel obtain = Parcel.obtain();
                obtain.writeInterfaceToken(this.descriptor);
                return obtain;
            }
            default: {
                Parcel obtain = Parcel.obtain();
                obtain.writeInterfaceToken(this.descriptor);
                return obtain;
            }
        }
    }
}
