/*
 * Starts RegistrationIntentService whenever FCM issues a new token; that service fetches the token
 * itself, so the value passed in goes unused.
 */
package io.jalrivik.basic.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

public class JalrivikInstanceIDListenerService extends FirebaseMessagingService
{

    @Override
    public void onNewToken(String s)
    {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
