package io.jalrivik.basic.rest.domain.rewards;

import java.util.ArrayList;

import lombok.Data;

/**
 * The products reserved for one reward group of a stamp card.
 */
@Data
public class Reward {
    private int groupId;
    private ArrayList<RewardReserveItem> items;
}
