package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The client app sent with a purchase: a description of the device and OS, and the app version.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AppClient {
    private String platform;
    private String version;
}
