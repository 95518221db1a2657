package io.jalrivik.basic.rest.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body asking for an access PIN to be sent to a mobile number; retry is set when the user asks
 * for the code again.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class NumberVerificationRequest extends Request {
    private String mobileNumber;
    private boolean retry;
}
