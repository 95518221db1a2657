package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Status of the store's client apps per platform; the app compares its version with the minimum.
 */
@Data
public class ClientAppStatuses {
    private ClientAppStatus android;
    private ClientAppStatus ios;

    @Data
    public static class ClientAppStatus {
        private String minimumVersion;
    }
}
