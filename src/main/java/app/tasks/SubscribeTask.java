package app.tasks;

import android.content.Context;

import io.jalrivik.basic.rest.domain.TopicSubscriptionContent;
import io.jalrivik.basic.rest.response.TopicsResponse;

import app.checkout.TaskCallback;

/**
 * Subscribes the device and user to a notification topic; the callback receives the updated TopicsResponse.
 */
public class SubscribeTask extends NotificationServiceTask {

    public SubscribeTask(Context context, TopicSubscriptionContent content, String authToken, TaskCallback callback) {
        super("SubscribeTask", "/notifications/v1/topics/subscribe", TopicsResponse.class, context, content, authToken, callback);
    }
}
