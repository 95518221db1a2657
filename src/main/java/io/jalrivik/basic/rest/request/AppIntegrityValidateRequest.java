package io.jalrivik.basic.rest.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Body of the app integrity check: the integrity token issued to the app on the device.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class AppIntegrityValidateRequest extends Request {
    private String token;
}
