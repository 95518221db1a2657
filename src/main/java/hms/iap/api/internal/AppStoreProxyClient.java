package hms.iap.api.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Simple utility class that implements the {@link AppStoreProxy} AIDL interface
 * on the client side, sending the requests to the V-AppStore InApp Proxy
 * service through the remote binder.
 */
final class AppStoreProxyClient implements AppStoreProxy {

  private IBinder remote;

    AppStoreProxyClient(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * Sends a charging request. readException() re-throws an exception
     * raised by the remote implementation.
     */
    @Override
    public final DirectDebitResponse chargeDirectDebit(DirectDebitRequest directDebitRequest) throws RemoteException {
        Parcel input = Parcel.obtain();
        Parcel output = Parcel.obtain();
        DirectDebitResponse response = null;
        try {
            // Must equal AppStoreProxyStub's DESCRIPTOR, or enforceInterface on the service side
            // rejects the call.
            input.writeInterfaceToken("hms.appstore.android.iap.proxy.protocol.IInAppProxyService");
            if (directDebitRequest != null) {
                input.writeInt(1);
                directDebitRequest.writeToParcel(input, 0);
            } else {
                input.writeInt(0);
            }
            // Code 1 is the stub's chargeDirectDebit transaction. Flags 0 make this a two-way call
            // that waits for the reply.
            this.remote.transact(1, input, output, 0);
            output.readException();
            // A 0 flag means the service returned null, so null is returned here.
            if (0 != output.readInt()) {
                response = (DirectDebitResponse) DirectDebitResponse.CREATOR.createFromParcel(output);
            }
        } finally {
            // Pooled parcels go back even when transact or readException throws.
            output.recycle();
            input.recycle();
        }
        return response;
    }

    /**
     * Sends a pending debit query. readException() re-throws an exception
     * raised by the remote implementation.
     */
    @Override
    public final DirectDebitResponse queryPendingDebit(PendingDebitRequest pendingDebitRequest) throws RemoteException {
        Parcel input = Parcel.obtain();
        Parcel output = Parcel.obtain();
        DirectDebitResponse response = null;
        try {
            input.writeInterfaceToken("hms.appstore.android.iap.proxy.protocol.IInAppProxyService");
            if (null != pendingDebitRequest) {
                input.writeInt(1);
                pendingDebitRequest.writeToParcel(input, 0);
            } else {
                input.writeInt(0);
            }
            // Code 2 is the stub's queryPendingDebit transaction; it also waits for the reply.
            this.remote.transact(2, input, output, 0);
            output.readException();
            if (0 != output.readInt()) {
                response = (DirectDebitResponse) DirectDebitResponse.CREATOR.createFromParcel(output);
            }
        } finally {
            output.recycle();
            input.recycle();
        }
        return response;

    }

}
