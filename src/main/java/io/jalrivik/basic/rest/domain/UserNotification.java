package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A message of the consumer's notification inbox. event names what it is about (a
 * NotificationEvent name), correlationId the purchase, product or category it points to.
 */
@Data
public class UserNotification {
    private long messageId;
    private String event;
    private String correlationId;
    private String message;
    private String receivedDate;
}
