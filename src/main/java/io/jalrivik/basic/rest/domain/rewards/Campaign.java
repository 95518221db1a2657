package io.jalrivik.basic.rest.domain.rewards;

import java.util.ArrayList;

import lombok.Data;

/**
 * A stamp-card rewards campaign with the customer's stamp cards in it.
 */
@Data
public class Campaign {
    private String campaignId;
    private String name;
    private String bannerImageUrl;
    private ArrayList<StampCard> stampCards;
}
