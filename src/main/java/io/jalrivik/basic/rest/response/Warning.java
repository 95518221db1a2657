package io.jalrivik.basic.rest.response;

import lombok.Data;

/**
 * A warning returned with a sign-in or sign-up, named by its code.
 */
@Data
public class Warning {
    private String code;
}
