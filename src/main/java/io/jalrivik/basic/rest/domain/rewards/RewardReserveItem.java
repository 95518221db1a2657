package io.jalrivik.basic.rest.domain.rewards;

import java.util.ArrayList;

import lombok.Data;

/**
 * A product reserved as a reward, with its variant and add-on sub-types.
 */
@Data
public class RewardReserveItem {
    private String productId;
    private String variantId;
    private int quantity;
    private ArrayList<String> addOnSubTypeIds;
}
