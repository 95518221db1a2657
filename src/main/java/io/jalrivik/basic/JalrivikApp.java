/*
 * Application subclass that sets up process-wide services at startup. The dependency component is
 * built as the object is constructed. onCreate then publishes the singleton, initializes Fresco
 * and the bootstrap code, and gets analytics. It also registers AppLifecycleObserver on the
 * process lifecycle, so the cache service follows foreground and background changes.
 */
package io.jalrivik.basic;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;

import app.util.AppConstants;

import startup.AppBootstrap;

import app.di.AppComponentImpl;

import base.BaseApplication;

import app.di.AppComponent;

public class JalrivikApp extends BaseApplication {
    private static final String LOG_TAG = AppConstants.analyticsTrackingId;

    public static int counter = 0;
    private FirebaseAnalytics analytics;
    private LifecycleObserver lifecycleObserver;

    /**
     * Built during field initialization, before onCreate runs, with this application as the
     * context.
     */
    public final AppComponent appComponent = AppComponentImpl.builder().setContext(this).build();

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized JalrivikApp getInstance() {
        return instance;
    }

    private static JalrivikApp instance;

    /**
     * Stores into a static field, so each call replaces the previous listener.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        ConnectivityReceiver.listener = listener;
    }

    public void setRealmDbUpdateListener(RealmDbUpdateReceiver.RealmDbUpdateListener listener) {
        RealmDbUpdateReceiver.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        AppBootstrap.init(this);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        lifecycleObserver = new AppLifecycleObserver(getApplicationContext());
        // ProcessLifecycleOwner reports app-wide start and stop, not per-activity events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);

    }
}
