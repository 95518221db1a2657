package io.jalrivik.basic.rest.domain.rewards;

import java.util.ArrayList;

import lombok.Data;

/**
 * A customer's stamp card: stamps collected and pending toward the milestone, when it expires
 * ("yyyy-MM-dd HH:mm:ss"), the reservation holding its rewards, and the rewards it gives.
 */
@Data
public class StampCard {
    private String stampCardId;
    private String status;
    private int milestone;
    private int completedStamps;
    private int pendingStamps;
    private String cardExpiry;
    private String reserveId;
    private ArrayList<RewardItem> rewardItems;
}
