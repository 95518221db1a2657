package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A notification topic the consumer can subscribe to; selected marks a subscribed topic.
 */
@Data
public class Topic {
    private String id;
    private String name;
    private String description;
    private boolean selected;
}
