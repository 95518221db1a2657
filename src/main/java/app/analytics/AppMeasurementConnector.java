package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.r_2;
import com.google.android.gms.internal.measurement.zzee;

import events.EventSubscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import metrics.MeasurementApi;
import platform.AppInstance;
import platform.DataCollectionChange;

/**
 * One connection per process, built lazily on the first getInstance call. Events and user
 * properties reach the measurement API only when every b_2 check passes. A failing check drops the
 * call with no error.
 */
public class AppMeasurementConnector implements AnalyticsConnection {
   /**
    * Volatile so that the unlocked null check in getInstance sees a fully built instance once it
    * is published.
    */
   private static volatile AnalyticsConnection instance;
   final MeasurementApi measurement;
   final Map listeners;

   AppMeasurementConnector(MeasurementApi measurement) {
      r_2.j(measurement);
      this.measurement = measurement;
      this.listeners = new ConcurrentHashMap();
   }

   public static AnalyticsConnection getInstance(AppInstance app, Context context, EventSubscriber subscriber) {
      r_2.j(app);
      r_2.j(context);
      r_2.j(subscriber);
      r_2.j(context.getApplicationContext());
      // The first check skips the lock once the instance exists. The second check, under the lock,
      // stops two racing threads from both building one.
      if (instance == null) {
         synchronized (AppMeasurementConnector.class) {
            if (instance == null) {
               Bundle bundle = new Bundle(1);
               // Only the default app subscribes and passes its data collection default. Any other
               // app gets an empty bundle.
               if (app.isDefaultApp()) {
                  // Keeps the measurement instance in step with later data collection changes
                  subscriber.subscribe(
                     DataCollectionChange.class, Runnable::run, event -> {
                        boolean collectionEnabled = ((DataCollectionChange)event.getPayload()).enabled;
                        // The handler runs on the delivering thread. A change sent from another
                        // thread during creation waits on this lock until instance is assigned.
                        synchronized (AppMeasurementConnector.class) {
                           ((AppMeasurementConnector)r_2.j(instance)).measurement.setMeasurementEnabled(collectionEnabled);
                        }
                     }
                  );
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
      Bundle safeParams;
      // A null params bundle becomes an empty one, so the checks and logging never receive null.
      if (params == null) {
         safeParams = new Bundle();
      } else {
         safeParams = params;
      }

      if (com.google.firebase.analytics.connector.internal.b_2.d(origin)) {
         if (com.google.firebase.analytics.connector.internal.b_2.c(name, safeParams)) {
            if (com.google.firebase.analytics.connector.internal.b_2.b(origin, name, safeParams)) {
               com.google.firebase.analytics.connector.internal.b_2.a(origin, name, safeParams);
               this.measurement.logEvent(origin, name, safeParams);
            }
         }
      }
   }

   @Override
   public void setUserProperty(String origin, String name, Object value) {
      if (com.google.firebase.analytics.connector.internal.b_2.d(origin)) {
         if (com.google.firebase.analytics.connector.internal.b_2.e(origin, name)) {
            this.measurement.setUserProperty(origin, name, value);
         }
      }
   }
}
