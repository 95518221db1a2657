package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.ConsumerNotificationChannel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of a social sign-in: the provider name, the provider's access token and the push channels
 * of this device.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class OauthUserLoginRequest extends Request {
    private String provider;
    private String token;
    private List<ConsumerNotificationChannel> consumerNotificationChannels;
}
