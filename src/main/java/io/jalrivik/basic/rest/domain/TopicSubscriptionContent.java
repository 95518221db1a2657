package io.jalrivik.basic.rest.domain;

import io.jalrivik.basic.rest.request.Request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Body of a topic subscription: the device's push token, the app, the topic and the platform.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class TopicSubscriptionContent extends Request {
    private String token;
    private String appId;
    private String topicId;
    private String platform;
}
