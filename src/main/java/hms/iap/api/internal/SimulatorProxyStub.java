package hms.iap.api.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Utility class to be used as a <code>Binder</code> interface to send requests
 * to the V-AppStore Simulator InApp Proxy service. The service (on the
 * server side, the simulator) implements this interface and returns it in
 * its <code>onBind()</code> callback method.
 *
 * The interface {@link SimulatorProxy} describes the requests to send to the simulator.
 */
public abstract class SimulatorProxyStub extends Binder implements SimulatorProxy
{

    /**
     * The interface descriptor of the V-AppStore Simulator InApp Proxy service.
     */
    private static final String DESCRIPTOR = "hms.iap.simulator.protocol.IInAppProxyService";

    /**
     * Codes 1 and 2 must match SimulatorProxyClient's transact calls and the simulator service.
     * Swapping them would charge where a query was meant.
     */
    private static final int TRANSACTION_chargeDirectDebit = 1;

    private static final int TRANSACTION_queryPendingDebit = 2;

    /**
     * Returns an interface object that can be used to perform inter-process
     * communication (IPC) with InApp Proxy service of V-AppStore Simulator,
     * given an <code>IBinder</code> object. A local implementation is returned
     * directly, otherwise a client proxy wraps the binder.
     *
     * @param obj the IBinder object
     * @return an object that implements the {@link SimulatorProxy} interface
     */
    public static SimulatorProxy asInterface( IBinder obj )
    {
        if ( obj == null )
        {
            return null;
        }

        // When the simulator binder is local, its implementation is returned directly and no
        // parcel is written.
        IInterface iin = obj.queryLocalInterface( DESCRIPTOR );
        if ( ( iin != null ) && ( iin instanceof SimulatorProxy ) )
        {
            return ( ( SimulatorProxy ) iin );
        }

        // SimulatorConnection receives this wrapper for a remote binder; every call then crosses
        // processes.
        return new SimulatorProxyClient( obj );
    }

    /**
     * Handles the incoming calls through binder IPC and sends back the
     * reply via the reply object. Transaction 1 charges a direct debit,
     * transaction 2 queries pending direct debits, and the interface
     * transaction replies with the descriptor. Other codes are handed to the
     * parent <code>Binder</code>.
     */
    @Override
    public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException
    {
        boolean rv = false;

        switch ( code )
        {
            // interface transaction: reply with the descriptor
            case INTERFACE_TRANSACTION:
            {
                reply.writeString( DESCRIPTOR );
                rv = true;
                break;
            }
            // read the optional request, charge it and write the optional response
            case TRANSACTION_chargeDirectDebit:
            {

                // Rejects, with SecurityException, a parcel whose token is not this DESCRIPTOR,
                // such as one meant for the store's proxy service.
                data.enforceInterface( DESCRIPTOR );
                DirectDebitRequest directDebitRequest;
                // A 0 flag from the client means a null request was sent.
                if ( 0 != data.readInt() )
                {
                    directDebitRequest = ( DirectDebitRequest ) DirectDebitRequest.CREATOR.createFromParcel( data );
                }
                else
                {
                    directDebitRequest = null;
                }
                DirectDebitResponse response = ( ( SimulatorProxy ) this ).chargeDirectDebit( directDebitRequest );
                // Written before the payload, because the client's readException comes before its
                // readInt.
                reply.writeNoException();
                if ( null != response )
                {
                    // The value 1 marks a non-null response for the client's readInt check.
                    reply.writeInt( Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                    response.writeToParcel( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                }
                else
                {
                    reply.writeInt( 0 );
                }
                rv = true;
                break;
            }
            // read the optional request, query pending debits and write the optional response
            case TRANSACTION_queryPendingDebit:
            {
                data.enforceInterface( DESCRIPTOR );
                PendingDebitRequest pendingDebitRequest;
                if ( 0 != data.readInt() )
                {
                    pendingDebitRequest = ( PendingDebitRequest ) PendingDebitRequest.CREATOR.createFromParcel( data );
                }
                else
                {
                    pendingDebitRequest = null;
                }
                DirectDebitResponse response = ( ( SimulatorProxy ) this ).queryPendingDebit( pendingDebitRequest );
                reply.writeNoException();
                if ( null != response )
                {
                    reply.writeInt( Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                    response.writeToParcel( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                }
                else
                {
                    reply.writeInt( 0 );
                }
                rv = true;
                break;
            }
            default:
            {
                // Binder covers standard codes and returns false for anything else.
                rv = super.onTransact( code, data, reply, flags );
                break;
            }
        }

        return rv;
    }

}
