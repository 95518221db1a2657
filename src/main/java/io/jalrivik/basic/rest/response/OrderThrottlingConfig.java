package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * A day on which orders are throttled, as listed in the business details; dayOfWeek is a day name or EVERYDAY.
 */
@Data
public class OrderThrottlingConfig {
    private String dayOfWeek;
}
