package app.tasks;

import android.content.Context;

import io.jalrivik.basic.rest.domain.GetTopicsBusiness;
import io.jalrivik.basic.rest.response.TopicListResponse;

import app.checkout.TaskCallback;

/**
 * Loads the app's notification topics and the customer's subscriptions; the callback receives a TopicListResponse.
 */
public class TopicsFetchTask extends NotificationServiceTask {

    public TopicsFetchTask(Context context, GetTopicsBusiness content, String authToken, TaskCallback callback) {
        super("TopicsFetchTask", "/notifications/v1/topics", TopicListResponse.class, context, content, authToken, callback);
    }
}
