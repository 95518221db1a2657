package app.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryAll;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.realm.Realm;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.SyncCallback;
import app.util.AppPreferences;
import app.util.AsyncFlowHandler;

import java.util.Map;

/**
 * Fetches the whole catalogue of the preferred store and writes it into the Realm cache through
 * BusinessCacheHelper. The request carries the last server sync date as If-Modified-Since, so an
 * unchanged catalogue comes back as null and the cache is kept. With a flow handler, the task then
 * opens the handler's redirection screen; without one it only refreshes the cache.
 * The Realm must belong to the main thread, because the cache is read and written in
 * onPreExecute / onPostExecute.
 */
public class BusinessCachingAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "BusinessCachingAsyncTask";
    private static final String CATALOGUE_PATH = "/business/%s/categories/all";

    private final Context context;
    private final BusinessCacheDateAccessHelper cacheDateHelper;
    private final Realm realm;
    private final AsyncFlowHandler flowHandler;
    /**
     * Set when the request itself failed, so a null result still means "not modified".
     */
    private boolean requestFailed;
    /**
     * When true no If-Modified-Since is sent: the cache is empty, or a store was just chosen and its
     * catalogue must replace whatever the cache holds.
     */
    private boolean fullSync;

    public BusinessCachingAsyncTask(Context context, Realm realm, BusinessCacheDateAccessHelper cacheDateHelper, AsyncFlowHandler flowHandler) {
        this.context = context;
        this.realm = realm;
        this.cacheDateHelper = cacheDateHelper;
        this.flowHandler = flowHandler;
    }

    public BusinessCachingAsyncTask(Context context, BusinessCacheDateAccessHelper cacheDateHelper, Realm realm, AsyncFlowHandler flowHandler) {
        this(context, realm, cacheDateHelper, flowHandler);
    }

    private boolean isCacheEmpty() {
        try {
            return new BusinessCacheHelper(realm).getAllCategories().isEmpty();
        } catch (Exception e) {
            Log.d(TAG, "Cache could not be read " + e.getMessage());
            return true;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fullSync = flowHandler != null || isCacheEmpty();
        if (flowHandler != null && flowHandler.isProgressRequired()) {
            if (flowHandler.getProgressBar() != null) {
                flowHandler.getProgressBar().setVisibility(View.VISIBLE);
            }
            if (flowHandler.getContentView() != null) {
                flowHandler.getContentView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(CATALOGUE_PATH, AppPreferences.getPreferredStore(context));
            String serverDate = fullSync ? null : cacheDateHelper.getLastAccessDate();
            Log.d(TAG, "Sending Request To [" + path + "] since [" + serverDate + "]");
            responseObject = new RestClient(context).getBusinessCacheAllDetails(path, serverDate, cacheDateHelper);
        } catch (Exception e) {
            requestFailed = true;
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (result instanceof BusinessCategoryAll) {
            new BusinessCacheHelper(realm).saveBusinessCategories((BusinessCategoryAll) result, context, new SyncCallback() {
                @Override
                public void onSuccess() {
                    onSyncFinished(true);
                }

                @Override
                public void onError() {
                    onSyncFinished(false);
                }
            });
        } else if (result instanceof ErrorResponse) {
            Log.d(TAG, "Catalogue request failed with " + ((ErrorResponse) result).getCode());
            onSyncFinished(false);
        } else {
            // null: the catalogue is unchanged since the date sent, unless the request threw.
            onSyncFinished(!requestFailed);
        }
    }

    /**
     * Runs on the main thread once the cache is settled. The flow goes on when the sync worked or
     * when an older catalogue is still cached (offline use); otherwise the error is shown.
     */
    protected void onSyncFinished(boolean success) {
        if (flowHandler == null) {
            return;
        }
        if (flowHandler.isProgressRequired()) {
            if (flowHandler.getProgressBar() != null) {
                flowHandler.getProgressBar().setVisibility(View.GONE);
            }
            if (flowHandler.getContentView() != null) {
                flowHandler.getContentView().setVisibility(View.VISIBLE);
            }
        }
        if (success || !isCacheEmpty()) {
            redirect();
        } else {
            String message = context.getString(R.string.internal_error);
            if (flowHandler.getMessageView() != null) {
                flowHandler.getMessageView().setText(message);
                flowHandler.getMessageView().setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void redirect() {
        if (flowHandler.getRedirection() == null) {
            return;
        }
        Context from = flowHandler.getContext() != null ? flowHandler.getContext() : context;
        Intent intent = new Intent(from, flowHandler.getRedirection());
        Map<String, String> extras = flowHandler.getIntentExtraValues();
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        if (from instanceof Activity) {
            // The store screen is closed so Back from the main screen leaves the app.
            ((Activity) from).finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
