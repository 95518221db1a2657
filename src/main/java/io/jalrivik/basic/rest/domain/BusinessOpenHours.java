package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Opening hours of one day: dayOfWeek is a day name such as "MONDAY" or "EVERYDAY", from and to
 * are "HH:mm" times.
 */
@Data
public class BusinessOpenHours {
    private String dayOfWeek;
    private String from;
    private String to;
}
