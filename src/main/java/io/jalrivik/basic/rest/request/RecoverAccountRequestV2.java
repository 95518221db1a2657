/*
 * Holds one new password string. Lombok generates the accessors, equals, hashCode, toString and a
 * builder for it.
 */
package io.jalrivik.basic.rest.request;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RecoverAccountRequestV2 {
    private String newPassword;

}
