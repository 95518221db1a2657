package io.jalrivik.basic.rest.request;

import lombok.Data;

/**
 * Body of the terms acceptance: the channel it was accepted on and details of the device.
 */
@Data
public class UpdateConsumerTermsRequest {
    private String accountReceivedChannel;
    private String appVersion;
    private String ipAddress;
    private String userAgent;
    private boolean newUser;

    /**
     * Channels a consumer can accept the terms on.
     */
    public enum Channel {
        MOBILE
    }
}
