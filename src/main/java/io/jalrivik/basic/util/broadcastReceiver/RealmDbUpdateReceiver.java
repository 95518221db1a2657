/*
 * Broadcast receiver that routes intents to one shared listener: the update action calls
 * onProgress, the complete action calls onComplete, and any other action calls onFailed. When no
 * listener is set, the receiver only logs.
 */
package io.jalrivik.basic.util.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RealmDbUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = RealmDbUpdateReceiver.class.getName();
    /**
     * Static and public, so every receiver instance calls whichever listener was assigned most
     * recently, until it is replaced or cleared.
     */
    public static RealmDbUpdateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("io.jalrivik.realm.db.update")) {
            Log.d(TAG, "Realm Db Progress");
            if (listener != null)
                listener.onProgress();
        } else if (intent.getAction().equals("io.jalrivik.realm.db.complete")) {
            Log.d(TAG, "Realm Db Complete");
            if (listener != null)
                listener.onComplete();
        } else {
            Log.d(TAG, "Realm Db Failed");
            if (listener != null)
                listener.onFailed();
        }
    }

    public interface RealmDbUpdateListener {
        void onProgress();

        void onFailed();

        void onComplete();
    }
}
