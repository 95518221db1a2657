package app.tasks;

import android.content.Context;

import io.jalrivik.basic.rest.domain.TopicUnsubscriptionContent;
import io.jalrivik.basic.rest.response.TopicsResponse;

import app.checkout.TaskCallback;

/**
 * Unsubscribes the user from a notification topic; the callback receives the updated TopicsResponse.
 */
public class UnsubscribeTask extends NotificationServiceTask {

    public UnsubscribeTask(Context context, TopicUnsubscriptionContent content, String authToken, TaskCallback callback) {
        super("UnsubscribeTask", "/notifications/v1/topics/unsubscribe", TopicsResponse.class, context, content, authToken, callback);
    }
}
