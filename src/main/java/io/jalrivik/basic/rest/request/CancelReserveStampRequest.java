package io.jalrivik.basic.rest.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body that releases a stamp-card reward reservation.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class CancelReserveStampRequest extends Request {
    private String reserveId;
}
