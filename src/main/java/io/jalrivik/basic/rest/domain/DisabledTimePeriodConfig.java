package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * A time range ("HH:mm" to "HH:mm") in which a store takes no orders on an unavailable date.
 */
@Data
public class DisabledTimePeriodConfig {
    private String startTime;
    private String endTime;
}
