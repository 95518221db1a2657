package io.jalrivik.basic.rest.request;

import io.jalrivik.basic.rest.domain.rewards.Reward;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Body that reserves the rewards of a completed stamp card: one Reward per reward group, each
 * listing the chosen products.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ReserveStampRequest extends Request {
    private String stampCardId;
    private String businessId;
    private List<Reward> rewards;
}
