package hms.iap.api.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/** 
 * Utility class to be used as a <code>Binder</code> interface to send
 * requests to V-AppStore InApp Proxy service. The service
 * (on the server side, V-AppStore) implements this interface and
 * returns it in its <code>onBind()</code> callback method.
 * 
 * The interface {@link AppStoreProxy} describes the requests to send to V-AppStore.
 */
public abstract class AppStoreProxyStub extends Binder implements AppStoreProxy {

    /**
     * The interface descriptor of the V-AppStore InApp Proxy service.
     */
    private static final String DESCRIPTOR = "hms.appstore.android.iap.proxy.protocol.IInAppProxyService";

    /**
     * Codes 1 and 2 must match the codes AppStoreProxyClient passes to transact and those used by
     * the store's service. Otherwise each side runs the wrong method.
     */
    private static final int TRANSACTION_chargeDirectDebit = 1;

    private static final int TRANSACTION_queryPendingDebit = 2;

    /**
     * Returns an interface object that can be used to perform inter-process
     * communication (IPC) with InApp Proxy service of V-AppStore, given an
     * <code>IBinder</code> object. A local implementation is returned directly,
     * otherwise a client proxy wraps the binder.
     *
     * @param obj the IBinder object
     * @return an object that implements the {@link AppStoreProxy} interface
     */
    public static AppStoreProxy asInterface(IBinder obj)
    {
        if (obj == null) {
            return null;
        }

        // Within the same process the binder returns its own implementation, so calls skip
        // parcelling entirely.
        IInterface iin = obj.queryLocalInterface( DESCRIPTOR );
        if (( iin != null ) && ( iin instanceof AppStoreProxy ))
        {
            return (( AppStoreProxy ) iin);
        }

        // For a binder in another process, each call is marshalled by AppStoreProxyClient.
        return new AppStoreProxyClient(obj);
    }

    /**
     * Handles the incoming calls through binder IPC and sends back the
     * reply via the reply object. Transaction 1 charges a direct debit,
     * transaction 2 queries pending direct debits, and the interface
     * transaction replies with the descriptor. Other codes are handed to the
     * parent <code>Binder</code>.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean rv = false;

        switch(code){
            // interface transaction: reply with the descriptor
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                rv = true;
                break;
            }
            // read the optional request, charge it and write the optional response
            case TRANSACTION_chargeDirectDebit: {

                // Throws SecurityException when the parcel's interface token differs from
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                DirectDebitRequest directDebitRequest;
                // The leading int is the client's presence flag; 0 means a null request.
                if (0 != data.readInt()) {
                    directDebitRequest = (DirectDebitRequest) DirectDebitRequest.CREATOR.createFromParcel(data);
                } else {
                    directDebitRequest = null;
                }
                DirectDebitResponse response = ((AppStoreProxy) this) .chargeDirectDebit(directDebitRequest);
                // This must precede the payload, because the client calls readException before
                // reading the presence flag.
                reply.writeNoException();
                if (null != response) {
                    // PARCELABLE_WRITE_RETURN_VALUE equals 1, so it serves as the non-null flag
                    // the client checks before reading the response.
                    reply.writeInt(Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                rv = true;
                break;
            }
            // read the optional request, query pending debits and write the optional response
            case TRANSACTION_queryPendingDebit: {
                data.enforceInterface(DESCRIPTOR);
                PendingDebitRequest pendingDebitRequest;
                if (0 != data.readInt()) {
                    pendingDebitRequest = (PendingDebitRequest) PendingDebitRequest.CREATOR.createFromParcel(data);
                } else {
                    pendingDebitRequest = null;
                }
                DirectDebitResponse response = ((AppStoreProxy) this) .queryPendingDebit(pendingDebitRequest);
                reply.writeNoException();
                if (null != response) {
                    reply.writeInt(Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                rv = true;
                break;
            }
            default: {
                // Binder handles standard codes and returns false for unknown ones.
                rv = super.onTransact(code, data, reply, flags);
                break;
            }
        }

        return rv;
    }

}
