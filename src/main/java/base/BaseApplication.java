package base;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * Base of the app's Application (JalrivikApp, named in the manifest). It keeps the screen the user
 * last brought to the front, weakly, so a finished screen is not held.
 */
public abstract class BaseApplication extends Application {

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
