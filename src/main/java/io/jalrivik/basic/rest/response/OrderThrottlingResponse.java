package io.jalrivik.basic.rest.response;

import java.util.List;

import lombok.Data;

/**
 * Time slots still open for a date under order throttling.
 */
@Data
public class OrderThrottlingResponse {
    private List<String> availableTime;
}
