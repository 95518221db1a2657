package startup;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Process-start work the Application does before any screen: the default Firebase app, which
 * push registration (FirebaseMessaging) needs.
 */
public final class AppBootstrap {

    private AppBootstrap() {
    }

    public static void init(Application application) {
        FirebaseApp.initializeApp(application);
    }
}
