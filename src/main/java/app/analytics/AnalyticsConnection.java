package app.analytics;

import android.os.Bundle;

/**
 * Lets other parts of the app log analytics events and user properties under their own origin.
 */
public interface AnalyticsConnection {
   void logEvent(String origin, String name, Bundle params);

   void setUserProperty(String origin, String name, Object value);
}
