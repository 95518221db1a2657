/*
 * Lombok data object holding the customer's inbox entries, with generated accessors and equality.
 */
package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.UserNotification;

import java.util.List;

import lombok.Data;

/**
 * The customer's notification inbox.
 */
@Data
public class UserNotificationResponse {
    private List<UserNotification> consumerInboxEntries;
}
