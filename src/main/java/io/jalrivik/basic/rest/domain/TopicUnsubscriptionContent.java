package io.jalrivik.basic.rest.domain;

import io.jalrivik.basic.rest.request.Request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Body of a topic unsubscription: the app and the topic.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class TopicUnsubscriptionContent extends Request {
    private String appId;
    private String topicId;
}
