package io.jalrivik.basic.rest.request;

import java.util.List;

import lombok.Data;

/**
 * Body of the order throttling check: the requested date and the time slots to check.
 */
@Data
public class OrderThrottlingRequest {
    private String date;
    private List<String> availableTime;
}
