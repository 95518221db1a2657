package base;

import android.app.Application;

/**
 * Base of the app's Application (JalrivikApp, named in the manifest).
 */
public abstract class BaseApplication extends Application {
}
