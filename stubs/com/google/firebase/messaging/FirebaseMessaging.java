// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not served).
// Push is not rebuilt: the registration token is made locally (once per process) and a topic
// subscription completes once its name is valid, so the app's registration flow runs without
// Google's servers. Like Firebase, it needs the default FirebaseApp to be initialized first.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TOPIC_PREFIX = "/topics/";
    private static FirebaseMessaging instance;

    private final String token;

    private FirebaseMessaging(String token) {
        this.token = token;
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseMessaging("local-" + UUID.randomUUID().toString().replace("-", ""));
        }
        return instance;
    }

    /** Completes with this installation's token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /** Topic names may carry the "/topics/" prefix, as Firebase accepts; it is not kept. */
    public Task<Void> subscribeToTopic(String topic) {
        String name = topic.startsWith(TOPIC_PREFIX) ? topic.substring(TOPIC_PREFIX.length()) : topic;
        if (!name.matches("[a-zA-Z0-9_.~%-]{1,900}")) {
            return Tasks.forException(new IllegalArgumentException(
                    "Invalid topic name: " + topic + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}."));
        }
        return Tasks.forResult(null);
    }
}
