/*
 * Connects an activity to the store's in-app proxy service and turns each request into a response
 * delivered to the activity on the UI thread. sendRequest first checks that the store package is
 * installed at a high enough version. If the service is not bound, it queues the request and
 * binds; once bound, it calls the proxy and unbinds in a finally block. onServiceConnected drains
 * the queue, but each send that reaches the proxy unbinds and clears it, so each binding serves
 * one request and the client rebinds for the rest. Results go into the shared response field,
 * which InAppResponseDispatcher reads later and passes to the listener.
 */
package hms.iap.api.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import hms.iap.api.InAppRequest;
import hms.iap.api.InAppResponse;
import hms.iap.api.InAppServiceConnection;
import hms.iap.api.InAppServiceListener;
import hms.iap.api.ServiceType;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InAppServiceClient implements ServiceConnection, InAppServiceConnection
{

    /**
     * Binding is asynchronous, so the requests queued by sendRequest are sent from here once
     * the proxy exists.
     */
    public void onServiceConnected(ComponentName className, IBinder name)
    {
        Log.d(logTag, "The inAppProxyService is now connected!");
        inAppProxy = AppStoreProxyStub.asInterface(name);
        InAppRequest next;
        // A sendRequest that reaches the proxy nulls inAppProxy in its finally block, so this loop
        // sends at most one request. With two queued, the first is sent, the loop stops, and the
        // check below rebinds for the second.
        while(inAppProxy != null && (next = pendingRequests.poll()) != null)
            sendRequest(next);
        // Leftover requests need a fresh binding; they are sent from the next onServiceConnected.
        if(!pendingRequests.isEmpty())
            connectInAppService();
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        Log.d(logTag, "The connection to the inAppProxyService got disconnected unexpectedly!");
        // Only the proxy is cleared; later sendRequest calls queue their request and bind again.
        inAppProxy = null;
    }

    /**
     * The activity must implement InAppServiceListener; otherwise construction fails with a
     * RuntimeException wrapping the ClassCastException.
     */
    public InAppServiceClient(Activity activity)
    {
        inAppProxy = null;
        request = null;
        response = null;
        this.activity = activity;
        try
        {
            listener = (InAppServiceListener)activity;
        }
        catch(ClassCastException classcastexception)
        {
            Log.e(logTag, "ClassCastException: Passed Activity is not a type of InAppServiceListener", classcastexception);
            throw new RuntimeException(classcastexception);
        }
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // An activity started by a plain-text SEND intent whose text equals its own package name
        // sends a PendingDebitRequest for that package at once; the answer reaches the listener
        // like any other.
        if("android.intent.action.SEND".equals(action) && type != null && "text/plain".equals(type) && activity.getPackageName().equals(intent.getStringExtra("android.intent.extra.TEXT")))
        {
            PendingDebitRequest pendingdebitrequest = new PendingDebitRequest(activity.getPackageName());
            sendRequest(pendingdebitrequest);
        }
    }

    private void disconnectInAppService()
    {
        Log.d(logTag, "disconnectInAppService called");
        // Nothing is unbound when no proxy is held, for example after onServiceDisconnected;
        // clearing the proxy first makes a repeated call do nothing.
        if(inAppProxy != null)
        {
            inAppProxy = null;
            activity.unbindService(this);
            Log.d(logTag, "The connection to the inAppProxyService was closed.!");
        }
    }

    private void connectInAppService()
    {
        Log.d(logTag, "connectInAppService called ");
        // Binds only while no proxy is held; the proxy arrives later in onServiceConnected.
        if(inAppProxy == null)
        {
            Intent intent = new Intent("hms.intent.action.bindInAppProxyService");
            intent.setPackage(activity.getPackageName());
            // The explicit component targets the listener class inside the store package built in
            // the static block.
            intent.setClassName(appStorePackage, "hms.appstore.android.iap.proxy.listener.InAppListener");
            // 1 is Context.BIND_AUTO_CREATE
            activity.bindService(intent, this, 1);
            Log.d(logTag, "The App Store Service will be connected soon (asynchronous call)!");
        }
    }

    private void sendResponseOnUiThread()
    {
        Log.d(logTag, "Sending in-app response on UI thread...");
        // The dispatcher reads the response field when it runs, not now, so the field must still
        // hold this result until the UI thread runs it.
        activity.runOnUiThread(new InAppResponseDispatcher(this));
    }


    public void sendRequest(InAppRequest inapprequest)
    {
        Log.d(logTag, "sendRequest called");
        try
        {
        	// Stored for the error responses built below.
        	request = inapprequest;   		
            Log.d(logTag, "Checking App Store in device...");
            Log.d(logTag, "Using SDK Version :" + IapSdkInfo.sdkVersion);
            Log.d(logTag, "Using SDK for :" + IapSdkInfo.sdkName);
            boolean flag = false;
            // A matching package counts only when its versionCode is at least
            // StoreConstants.sdkVersion, so an older store is treated as absent.
            List list = activity.getPackageManager().getInstalledPackages(4);
            Iterator iterator = list.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                PackageInfo packageinfo = (PackageInfo)iterator.next();
                if(appStorePackage.equals(packageinfo.packageName))
                {
                    Log.d(logTag, (new StringBuilder()).append("Found App Store version: ").append(packageinfo.versionCode).append("This is an older version, please upgrade to do in-app purchasing").toString());
                    if(packageinfo.versionCode >= StoreConstants.sdkVersion)
                    {
                        Log.d(logTag, (new StringBuilder()).append("Found App Store version: ").append(packageinfo.versionCode).toString());
                        flag = true;
                        break;
                    }
                }
            } while(true);
            // Without a usable store the request fails with CONNECTION_ERROR and is neither queued
            // nor bound.
            if(!flag)
            {
                Log.d(logTag, "App Store not found in device...");
                Log.d(logTag, "InAppService not available! ");
                ResponseHelper.postOnUiThread(activity);
                response = ResponseHelper.newResponse(inapprequest.getExternalTrxId(), inapprequest.getServiceType(), ErrorCode.CONNECTION_ERROR);
                sendResponseOnUiThread();
                return;
            }
            // Not yet bound: the request waits in the queue and is re-sent from
            // onServiceConnected, which repeats the store check.
            if(inAppProxy == null)
            {
                Log.d(logTag, "InAppService not Connected ");
                pendingRequests.add(inapprequest);
                connectInAppService();
                return;
            }
            Log.d(logTag, "InAppService already Connected ");
            DirectDebitRequest directdebitrequest;
            try
            {
                // A null service type makes this switch throw; after the finally block unbinds,
                // the outer catch answers with INTERNAL_ERROR.
                switch(inapprequest.getServiceType())
                {
                case DIRECT_DEBIT: 
                    directdebitrequest = (DirectDebitRequest)inapprequest;
                    // Validation and remote failures here become typed error responses; a failed
                    // cast on the line above escapes to the outer catch instead.
                    try
                    {
                        ResponseHelper.validateChargingRequest(directdebitrequest);
                        Log.d(logTag, "Requesting AppStore for charging...");
                        response = inAppProxy.chargeDirectDebit(directdebitrequest);
                    }
                    catch(InvalidParameterException invalidparameterexception2)
                    {
                        response = ResponseHelper.newResponseWithDetail(request.getExternalTrxId(), ServiceType.DIRECT_DEBIT, ErrorCode.INVALID_REQUEST, invalidparameterexception2.toString(), null);
                    }
                    catch(RemoteException remoteexception2)
                    {
                        response = ResponseHelper.newResponse(request.getExternalTrxId(), ServiceType.DIRECT_DEBIT, ErrorCode.CONNECTION_ERROR);
                    }
                    break;

                case QUERY_PENDING_DIRECT_DEBIT: 
                    Log.d(logTag, "calling sendRequest to query pending direct debit...");
                    // This case does not catch a RemoteException locally, so that failure ends as
                    // INTERNAL_ERROR.
                    response = inAppProxy.queryPendingDebit((PendingDebitRequest)inapprequest);
                    break;

                default:
                    Log.e(logTag, "Unsupported request type", null);
                    throw new IllegalStateException("Unsupported request type");
                }
                sendResponseOnUiThread();
            }
            finally
            {
                Log.d(logTag, "Calling disconnectInAppService...");
                // Runs whether the call succeeded or threw, so the binding is released after every
                // request that reached the proxy and the next one must bind again.
                disconnectInAppService();
            }
        }
        catch(Exception exception)
        {
            Log.e(logTag, "Exception", exception);
            response = ResponseHelper.newResponse(inapprequest.getExternalTrxId(), inapprequest.getServiceType(), ErrorCode.INTERNAL_ERROR);
            sendResponseOnUiThread();
        }
    }

    private static final String logTag = InAppServiceClient.class.getCanonicalName();
    private static final String appStorePackage;
    private final Activity activity;
    /**
     * Package-private so InAppResponseDispatcher can read it; it is the activity itself.
     */
    InAppServiceListener listener;
    private AppStoreProxy inAppProxy;
    private InAppRequest request;
    /**
     * Thread-safe queue of requests waiting for a binding; sendRequest fills it and
     * onServiceConnected drains it.
     */
    private final ConcurrentLinkedQueue<InAppRequest> pendingRequests = new ConcurrentLinkedQueue<InAppRequest>();
    /**
     * Latest result; each sendRequest overwrites it and the dispatcher reads it.
     */
    InAppResponse response;

    static 
    {
        // The store package is a fixed prefix followed by the SDK name; it is used for both the
        // installed-package check and the bind intent.
        appStorePackage = (new StringBuilder()).append("hms.appstore.android.").append(IapSdkInfo.sdkName).toString();
    }
}
