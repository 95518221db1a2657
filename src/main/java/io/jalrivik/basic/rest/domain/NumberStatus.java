package io.jalrivik.basic.rest.domain;

import lombok.Data;

/**
 * Verification state of the mobile number used for access verification.
 */
@Data
public class NumberStatus {
    private String mobileNumber;
    private Status status;

    public enum Status { PENDING_VERIFICATION, VERIFIED }
}
