/*
 * Sends in-app billing requests to a separately installed simulator app through a bound AIDL
 * service and hands each response to the activity on its UI thread. sendRequest stores the request
 * and checks that the simulator package is installed with at least the minimum version code; if no
 * proxy is bound yet it binds the service, and onServiceConnected sets the proxy and calls
 * sendRequest again with the stored request. With a proxy present the request is validated, sent
 * and answered, and the service is unbound. The activity must implement InAppServiceListener, and
 * a matching share intent at construction starts a pending-debit query.
 */
package hms.iap.api.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import hms.iap.api.InAppRequest;
import hms.iap.api.InAppResponse;
import hms.iap.api.InAppServiceConnection;
import hms.iap.api.InAppServiceListener;
import hms.iap.api.ServiceType;

/**
 * This class is the implementation of <code>InAppServiceConnection</code> to
 * send in-app billing request
 *
 * via InApp simulation.
 */
public class SimulatorConnection implements ServiceConnection, InAppServiceConnection
{

    private static final String logTag = SimulatorConnection.class.getCanonicalName();

    // in-app billing request
    private InAppRequest request;

    /**
     * Set before every deliverResponse call, which hands this connection to the runnable posted on
     * the UI thread.
     */
    InAppResponse response;

    private final Activity activity;

    InAppServiceListener listener;

    /**
     * Non-null only while bound; sendRequest uses it to choose between binding and sending, and
     * disconnectService uses it to decide whether to unbind.
     */
    private SimulatorProxy proxy;

    /**
     * The SDK target from IapSdkInfo is appended, so each target looks for its own simulator
     * package.
     */
    private static final String simulatorPackage = "hms.iap.simulator." + IapSdkInfo.sdkTarget;

    public SimulatorConnection( Activity activity )
    {
        this.activity = activity;

        // check if the passed activity implements the listener interface
        try {
            // A failed cast is rethrown as a RuntimeException, so construction fails when the
            // activity does not implement the listener.
            listener = ( InAppServiceListener ) activity;
        }
        catch ( ClassCastException ex ) {
            Log.e( logTag, "ClassCastException: Passed Activity is not a type of InAppServiceListener", ex );
            throw new RuntimeException( ex );
        }

        // A text/plain SEND intent carrying this package name triggers a pending debit query
        Intent in = activity.getIntent();
        String action = in.getAction();
        String type = in.getType();

        if ( Intent.ACTION_SEND.equals( action ) && type != null )
        {
            if ( "text/plain".equals( type ) )
            {
                String newText = in.getStringExtra( Intent.EXTRA_TEXT );
                // Only shared text equal to this app's own package name starts the query; any
                // other text is ignored.
                if ( activity.getPackageName().equals( newText ) )
                {
                    sendRequest( new PendingDebitRequest( activity.getPackageName() ) );
                }
            }
        }
    }

    /**
     * Disconnects the AIDL service connection with InApp Simulator.
     */
    private void disconnectService()
    {

        Log.d( logTag, "disconnectInAppService called" );

        // The null check makes a second call do nothing; proxy is cleared first so the next
        // sendRequest binds again.
        if ( proxy != null )
        {

            proxy = null;
            activity.unbindService( this );
            Log.d( logTag, "The connection to the inAppProxySimulatorService was closed.!" );
        }
    }

    /**
     * Send the received response to the activity.
     */
    private void deliverResponse()
    {

        Log.d( logTag, "Sending in-app response on UI thread..." );
        // The listener is called on the UI thread, whichever thread set response.
        activity.runOnUiThread( new ResponseDeliveryRunnable( this ) );
    }

    @Override
    public void onServiceConnected( ComponentName className, IBinder service )
    {

        Log.d( logTag, "The inAppProxySimulatorService is now connected!" );

        // Resending the stored request now takes the branch with a proxy; the request must have
        // been stored by an earlier sendRequest call.
        proxy = SimulatorProxyStub.asInterface( service );
        // use proxy service to send request
        sendRequest( request );
    }

    @Override
    public void onServiceDisconnected( ComponentName className )
    {

        Log.d( logTag, "The connection to the inAppProxySimulatorService got disconnected unexpectedly!" );
        // Clearing proxy makes the next sendRequest bind again instead of using a dead binder.
        proxy = null;
    }

    /**
     * Sends the request to the simulator, binding to its service first if it
     * is not connected yet.
     */
    @Override
    public void sendRequest( InAppRequest requestObj )
    {

        Log.d( logTag, "sendRequest called" );

        try
        {

            // kept so it can be resent once the service is connected
            this.request = requestObj;
            Log.d( logTag, "Checking Simulator in device..." );
            Log.d( logTag, "Using SDK Version :" + IapSdkInfo.sdkVersionName );
            Log.d( logTag, "Using SDK for :" + IapSdkInfo.sdkTarget );

            // The loop stops at the first entry of the simulator package whose versionCode reaches
            // StoreConstants.minVersionCode; e.g. with a minimum of 5, an installed version 4
            // leaves this false.
            boolean simulatorAvailable = false;
            PackageManager pm = activity.getPackageManager();
            for ( PackageInfo pi : pm.getInstalledPackages( PackageManager.GET_SERVICES ) )
            {
                if ( simulatorPackage.equals( pi.packageName ) )
                {
                    Log.d( logTag, "Found App Store Simulator version: " + pi.versionCode + "This is an older version, please upgrade to do in-app purchasing" );
                    if ( pi.versionCode >= StoreConstants.minVersionCode )
                    {
                        Log.d( logTag, "Found App Store Simulator version: " + pi.versionCode );
                        simulatorAvailable = true;
                        break;
                    }
                }
            }

            // Check if the simulator is present...
            if ( !simulatorAvailable )
            {
                Log.d( logTag, "Simulator not found in device..." );
                Log.d( logTag, "InAppService Simulator not available! " );
                ResponseHelper.postOnUiThread( activity );
                // Without the simulator the caller gets a CONNECTION_ERROR response carrying the
                // same external id and service type, and no binding is tried.
                response = ResponseHelper.newResponse( requestObj.getExternalTrxId(), requestObj.getServiceType(), ErrorCode.CONNECTION_ERROR );
                deliverResponse();
                return;
            }

            // check if the service is already connected
            if ( proxy == null )
            {

                Log.d( logTag, "InAppService not Connected " );

                // Binding is asynchronous: this call returns with no response delivered, and the
                // stored request is sent from onServiceConnected.
                connectInAppService();
            }
            else
            {
                Log.d( logTag, "InAppService already Connected " );

                try {


                    switch ( requestObj.getServiceType() )
                    {

                        case DIRECT_DEBIT:
                            Log.d( logTag, "calling sendChargingRequest..." );
                            // A request of this type that is not a DirectDebitRequest throws
                            // ClassCastException here; the finally block unbinds and the outer
                            // catch sends INTERNAL_ERROR.
                            DirectDebitRequest debitRequest = ( DirectDebitRequest ) requestObj;
                            try {
                                // Validate the request
                                ResponseHelper.validateChargingRequest( debitRequest );
                                Log.d( logTag, "Requesting AppStore(Simulator) for charging..." );
                                response = proxy.chargeDirectDebit( debitRequest );

                            }
                            catch ( InvalidParameterException iEx ) {
                                // ResponseHelper appends the validation error text to the
                                // INVALID_REQUEST message; request here is the same object as
                                // requestObj.
                                response = ResponseHelper.newResponseWithDetail( request.getExternalTrxId(), ServiceType.DIRECT_DEBIT, ErrorCode.INVALID_REQUEST, iEx.toString(), null );
                            }
                            catch ( RemoteException e ) {
                                response = ResponseHelper.newResponse( request.getExternalTrxId(), ServiceType.DIRECT_DEBIT, ErrorCode.CONNECTION_ERROR );
                            }
                            break;

                        case QUERY_PENDING_DIRECT_DEBIT:
                            Log.d( logTag, "calling sendRequest to query pending direct debit..." );
                            PendingDebitRequest pendingDebitRequest = ( PendingDebitRequest ) requestObj;
                            response = proxy.queryPendingDebit( pendingDebitRequest );
                            break;
                        default:
                            Log.e( logTag, "Unsupported request type" );
                            // Thrown before deliverResponse: the finally block unbinds, then the
                            // outer catch sends an INTERNAL_ERROR response.
                            throw new IllegalStateException( "Unsupported request type: " + requestObj.getServiceType() );
                    }
                    // A null result from the proxy is delivered as it is.
                    deliverResponse();
                }
                finally {
                    Log.d( logTag, "Calling disconnectInAppService..." );
                    // Unbinding after each sent request means the next sendRequest binds again.
                    disconnectService();
                }

            }
        }
        catch ( Exception e ) {
            Log.e( logTag, "Exception", e );
            response = ResponseHelper.newResponse( requestObj.getExternalTrxId(), requestObj.getServiceType(), ErrorCode.INTERNAL_ERROR );
            deliverResponse();
        }
    }

    /**
     * Connects to the InApp Simulator service.
     *
     * @see ServiceConnection#onServiceConnected(android.content.ComponentName,
     * IBinder)
     */
    private void connectInAppService()
    {

        Log.d( logTag, "connectInAppService called " );

        if ( proxy == null )
        {
            // The simulator package and class name pick the service component; BIND_AUTO_CREATE
            // starts it if needed, and onServiceConnected follows later.
            Intent serviceIntent = new Intent( "hms.intent.action.bindInAppProxyService.Simulation" );
            serviceIntent.setPackage( activity.getPackageName() );
            serviceIntent.setClassName( simulatorPackage, "hms.iap.simulator.listener.InAppListener" );
            activity.bindService( serviceIntent, this, Context.BIND_AUTO_CREATE );

            Log.d( logTag, "The SimulatorService will be connected soon (asynchronous call)!" );
        }

    }

}
