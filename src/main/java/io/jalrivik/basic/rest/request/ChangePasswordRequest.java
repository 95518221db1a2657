package io.jalrivik.basic.rest.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body of a password change by a signed-in user.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ChangePasswordRequest extends Request {
    private String existingPassword;
    private String newPassword;
}
