/*
 * Ties BusinessCacheService to the whole app's visibility. On process ON_STOP the service is
 * stopped; on ON_START it is started again and the user's last-accessed date is recorded.
 */
package io.jalrivik.basic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.jalrivik.basic.util.helper.BusinessCacheService;
import io.jalrivik.basic.util.helper.UserHelper;

class AppLifecycleObserver implements LifecycleObserver {
    /**
     * Used for both service intents and the date update; JalrivikApp passes the application
     * context here.
     */
    private final Context context;

    AppLifecycleObserver(Context appContext) {
        this.context = appContext;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackgrounded() {

        Log.i("JalrivikApp","Application has been backgrounded");
        Intent intent = new Intent(context, BusinessCacheService.class);
        context.stopService(intent);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForegrounded() {
        Log.i("JalrivikApp","Application has been foregrounded");
        Intent intent = new Intent(context, BusinessCacheService.class);
        context.startService(intent);
        UserHelper.updateLastAccessedDate(context);
    }
}
