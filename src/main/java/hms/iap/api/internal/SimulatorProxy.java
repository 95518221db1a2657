package hms.iap.api.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface to send app store in-app billing requests
 * to the billing service.
 */
public interface SimulatorProxy extends IInterface
{
    /**
     * @param pendingDebitRequest is the pending request parameters
     * @return the Pending debit <code>InAppReponse</code>
     *
     * @throws RemoteException
     */
    DirectDebitResponse queryPendingDebit( PendingDebitRequest pendingDebitRequest ) throws RemoteException;

    /**
     * @param directDebitRequest is the direct debit request parameters
     * @return the in-app response
     *
     * @throws RemoteException
     */
    DirectDebitResponse chargeDirectDebit( DirectDebitRequest directDebitRequest ) throws RemoteException;
}
