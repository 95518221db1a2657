/*
 * Fetches the current FCM token on the IntentService worker thread, saves it through
 * AppPreferences, subscribes to one topic named by the internal app id string, and records the
 * outcome in the "sentTokenToServer" shared preference. Every path ends by sending a local
 * "registrationComplete" broadcast: success, a failed token task or a thrown exception. Receivers
 * can read the flag once the broadcast arrives. The token request completes asynchronously, so
 * onHandleIntent usually returns before the listener runs.
 */
package io.jalrivik.basic.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import app.util.AppPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RegistrationIntentService extends IntentService
{
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService()
    {
        // The tag also names the worker thread.
        super(TAG);
    }

    /**
     * Subscribe to the app's topics.
     */
    private void subscribeToTopics()
    {
        // The array holds a single topic, the app's internal id.
        String[] topics = new String[]{(getString(R.string.internal_app_id))};
        for (String topic : topics)
        {
            // Each topic name gets the "/topics/" prefix before subscribing.
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try
        {
            // The lock is held only while the listener is registered, not while the callback later
            // runs.
            synchronized (TAG) {
                // The token arrives asynchronously; the flag and the completion broadcast are
                // written from this callback.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            // On failure the flag is cleared and the broadcast still goes out, so
                            // anyone waiting for it gets an answer.
                            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
                            sendRegistrationComplete();
                            return;
                        }
                        String token = task.getResult();
                        Log.i(TAG, "GCM Registration Token: " + token);
                        // The token is stored before subscribing, so it is saved even if the
                        // subscription step misbehaves.
                        AppPreferences.setGcmToken(getApplicationContext(),token);

                        subscribeToTopics();
                        sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
                        sendRegistrationComplete();
                    }
                });
            }

        }
        catch(Exception ex)
        {
            // This covers exceptions thrown while the token request is being set up and gives the
            // same result as a failed task.
            Log.d(TAG, "Failed to complete token refresh", ex);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            sendRegistrationComplete();
        }

    }

    private void sendRegistrationComplete()
    {
        // Receivers must register for this exact action string through LocalBroadcastManager.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
    }
}
