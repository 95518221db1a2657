/*
 * Connects callers to the measurement SDK through one shared connector that getInstance builds
 * around the object returned by zzee.zzg(...).zzd(). logEvent and setUserProperty forward calls to
 * that object after they pass the filters. For the default app, getInstance also passes the app's
 * current data-collection default in the startup bundle. It also subscribes to
 * DataCollectionDefaultChange events, which turn measurement on or off on the shared instance from
 * then on.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzee;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One connection per process, built lazily on the first getInstance call. Events and user
 * properties reach the measurement API only when every ConnectorRules check passes. A failing check drops the
 * call with no error.
 */
public class AppMeasurementConnector implements AnalyticsConnection {
   /**
    * Volatile is needed for the double-checked locking in getInstance: without it, a thread on the
    * unlocked fast path could see a non-null reference before the connector's fields are visible.
    */
   private static volatile AnalyticsConnection instance;
   final AppMeasurementSdk measurement;
   final Map listeners;

   /**
    * Package-private, so callers outside the package go through getInstance; a null measurement
    * throws here before any field is set.
    */
   AppMeasurementConnector(AppMeasurementSdk measurement) {
      Preconditions.checkNotNull(measurement);
      this.measurement = measurement;
      this.listeners = new ConcurrentHashMap();
   }

   public static AnalyticsConnection getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
      Preconditions.checkNotNull(app);
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(subscriber);
      // All four checks run on every call, even once the instance exists, so a null argument
      // always throws.
      Preconditions.checkNotNull(context.getApplicationContext());
      // The first null test skips the lock once the connector exists; the second, inside the lock,
      // keeps two threads that both saw null from each building one.
      if (instance == null) {
         synchronized (AppMeasurementConnector.class) {
            if (instance == null) {
               // Capacity 1 fits the single flag; for a non-default app the bundle stays empty.
               Bundle bundle = new Bundle(1);
               if (app.isDefaultApp()) {
                  // Keeps the measurement instance in step with later data collection changes
                  subscriber.subscribe(
                     DataCollectionDefaultChange.class, Runnable::run, event -> {
                        // Runnable::run makes the handler run on the thread that publishes the
                        // event.
                        boolean collectionEnabled = ((DataCollectionDefaultChange)event.getPayload()).enabled;
                        // The class lock makes a handler on another thread wait until getInstance
                        // has left its synchronized block, by which time instance has been
                        // assigned.
                        synchronized (AppMeasurementConnector.class) {
                           ((AppMeasurementConnector)Preconditions.checkNotNull(instance)).measurement.setMeasurementEnabled(collectionEnabled);
                        }
                     }
                  );
                  // Only the value at startup goes in the bundle; later changes arrive through the
                  // subscription above.
                  bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
               }

               instance = new AppMeasurementConnector(zzee.zzg(context, null, null, null, bundle).zzd());
            }
         }
      }

      return instance;
   }

   @Override
   public void logEvent(String origin, String name, Bundle params) {
      // A null params is replaced by an empty Bundle, so the rule checks and the SDK always
      // receive a non-null bundle.
      Bundle safeParams;
      if (params == null) {
         safeParams = new Bundle();
      } else {
         safeParams = params;
      }

      // Checks run in order: origin, then event, then event for this origin. applyOriginRules is
      // called with the same bundle object that is then logged.
      if (com.google.firebase.analytics.connector.internal.ConnectorRules.isOriginAllowed(origin)) {
         if (com.google.firebase.analytics.connector.internal.ConnectorRules.isEventAllowed(name, safeParams)) {
            if (com.google.firebase.analytics.connector.internal.ConnectorRules.isEventAllowedForOrigin(origin, name, safeParams)) {
               com.google.firebase.analytics.connector.internal.ConnectorRules.applyOriginRules(origin, name, safeParams);
               this.measurement.logEvent(origin, name, safeParams);
            }
         }
      }
   }

   @Override
   public void setUserProperty(String origin, String name, Object value) {
      // Only origin and name are checked; value reaches the SDK unchanged, null included.
      if (com.google.firebase.analytics.connector.internal.ConnectorRules.isOriginAllowed(origin)) {
         if (com.google.firebase.analytics.connector.internal.ConnectorRules.isUserPropertyAllowed(origin, name)) {
            this.measurement.setUserProperty(origin, name, value);
         }
      }
   }
}
