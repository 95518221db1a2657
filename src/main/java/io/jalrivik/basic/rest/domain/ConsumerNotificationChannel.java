package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A push channel of the consumer, sent at sign-in and sign-up: the device's push token on the
 * Android channel.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsumerNotificationChannel {
    private String channel = "ANDROID";
    private String token;

    public ConsumerNotificationChannel(String token) {
        this.token = token;
    }
}
