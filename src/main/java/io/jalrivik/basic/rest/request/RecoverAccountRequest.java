package io.jalrivik.basic.rest.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body that sets a new password with the code from a recovery link.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RecoverAccountRequest {
    private String code;
    private String username;
    private String password;
}
