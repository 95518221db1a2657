package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.Topic;

import java.util.List;

import lombok.Data;

/**
 * The notification topics of the app: every topic offered, and those the customer is subscribed
 * to.
 */
@Data
public class TopicListResponse {
    private List<Topic> topics;
    private List<Topic> subscribeTopics;
}
