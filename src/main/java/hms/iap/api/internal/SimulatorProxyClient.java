package hms.iap.api.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Simple utility class that implements the {@link SimulatorProxy} AIDL interface
 * on the client side, sending the requests to the V-AppStore Simulator InApp
 * Proxy service through the remote binder.
 */
final class SimulatorProxyClient implements SimulatorProxy
{

    private IBinder remote;

    SimulatorProxyClient( IBinder iBinder )
    {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder()
    {
        return this.remote;
    }

    /**
     * Sends a charging request. readException() re-throws an exception
     * raised by the remote implementation.
     */
    @Override
    public final DirectDebitResponse chargeDirectDebit( DirectDebitRequest directDebitRequest ) throws RemoteException
    {
        Parcel input = Parcel.obtain();
        Parcel output = Parcel.obtain();
        DirectDebitResponse response = null;
        try {
            // Must match SimulatorProxyStub's DESCRIPTOR, or the simulator's enforceInterface
            // rejects the call.
            input.writeInterfaceToken( "hms.iap.simulator.protocol.IInAppProxyService" );
            if ( directDebitRequest != null )
            {
                input.writeInt( 1 );
                directDebitRequest.writeToParcel( input, 0 );
            }
            else
            {
                input.writeInt( 0 );
            }
            // Code 1 selects charging in the stub. Flags 0 wait for the reply.
            this.remote.transact( 1, input, output, 0 );
            output.readException();
            // 0 means the simulator returned null, and so does this method; SimulatorConnection
            // then delivers a null response.
            if ( 0 != output.readInt() )
            {
                response = ( DirectDebitResponse ) DirectDebitResponse.CREATOR.createFromParcel( output );
            }
        }
        finally {
            // Pooled parcels are released even if transact or readException throws.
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
    public final DirectDebitResponse queryPendingDebit( PendingDebitRequest pendingDebitRequest ) throws RemoteException
    {
        Parcel input = Parcel.obtain();
        Parcel output = Parcel.obtain();
        DirectDebitResponse response = null;
        try {
            input.writeInterfaceToken( "hms.iap.simulator.protocol.IInAppProxyService" );
            if ( null != pendingDebitRequest )
            {
                input.writeInt( 1 );
                pendingDebitRequest.writeToParcel( input, 0 );
            }
            else
            {
                input.writeInt( 0 );
            }
            // Code 2 selects the pending debit query in the stub.
            this.remote.transact( 2, input, output, 0 );
            output.readException();
            if ( 0 != output.readInt() )
            {
                response = ( DirectDebitResponse ) DirectDebitResponse.CREATOR.createFromParcel( output );
            }
        }
        finally {
            output.recycle();
            input.recycle();
        }
        return response;

    }

}
