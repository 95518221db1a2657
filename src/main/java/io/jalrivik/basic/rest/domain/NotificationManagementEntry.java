package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A notification action recorded on a purchase, such as "CUSTOMER_ARRIVED".
 */
@Data
public class NotificationManagementEntry {
    private String action;
}
