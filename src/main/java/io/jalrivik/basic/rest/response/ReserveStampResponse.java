package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.rewards.Campaign;

import lombok.Data;

/**
 * Result of reserving a stamp-card reward: the reservation id and the campaign.
 */
@Data
public class ReserveStampResponse {
    private String reserveId;
    private Campaign campaign;
}
