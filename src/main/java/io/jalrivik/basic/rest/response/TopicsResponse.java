package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.Topic;

import java.util.List;

import lombok.Data;

/**
 * The notification topics the customer is subscribed to.
 */
@Data
public class TopicsResponse {
    private List<Topic> subscribeTopics;
}
