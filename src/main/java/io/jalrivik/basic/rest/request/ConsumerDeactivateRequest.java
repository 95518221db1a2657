package io.jalrivik.basic.rest.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of an account deletion; the password confirms it.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ConsumerDeactivateRequest extends Request {
    private String password;
}
