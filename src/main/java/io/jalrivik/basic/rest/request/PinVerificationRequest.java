package io.jalrivik.basic.rest.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of the access PIN check: the number, the PIN the user typed and the app id.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class PinVerificationRequest extends Request {
    private String msisdn;
    private String pin;
    private String appId;
}
