package app.checkout;

import android.app.Activity;

import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.realm.Realm;

/**
 * Catalogue sync run before checkout. Same request and cache write as BusinessCachingAsyncTask,
 * without a redirection; the callback runs on the main thread once the cache is settled, with
 * Boolean.TRUE when the sync worked (or nothing changed) and Boolean.FALSE otherwise.
 */
public class CatalogFetchTask extends BusinessCachingAsyncTask {

    private final TaskCallback callback;

    public CatalogFetchTask(Activity activity, BusinessCacheDateAccessHelper cacheDateHelper, Realm realm, TaskCallback callback) {
        super(activity, cacheDateHelper, realm, null);
        this.callback = callback;
    }

    @Override
    protected void onSyncFinished(boolean success) {
        super.onSyncFinished(success);
        if (callback != null) {
            callback.onTaskCompleted(success);
        }
    }
}
