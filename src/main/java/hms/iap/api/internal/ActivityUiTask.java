package hms.iap.api.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Runs on the UI thread when the app store (or its simulator) is missing or too old: tells the
 * user and offers to open the app store's page in the market. The error response itself is
 * delivered separately.
 */
final class ActivityUiTask
    implements Runnable
{

    private static final String logTag = ActivityUiTask.class.getCanonicalName();

    private final Activity activity;

    ActivityUiTask( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // A finishing activity can no longer show a dialog.
        if ( activity.isFinishing() )
        {
            return;
        }
        new AlertDialog.Builder( activity )
            .setTitle( StoreConstants.missingMessage )
            .setMessage( StoreConstants.upgradeMessage )
            .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    dialog.dismiss();
                    openStore();
                }
            } )
            .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    dialog.dismiss();
                }
            } )
            .show();
    }

    private void openStore()
    {
        try
        {
            activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( StoreConstants.storeUrl ) ) );
        }
        catch ( ActivityNotFoundException e )
        {
            // No market app on the device: nothing to open.
            Log.e( logTag, "No activity to open " + StoreConstants.storeUrl, e );
        }
    }

}
