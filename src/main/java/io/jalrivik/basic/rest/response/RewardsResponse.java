/*
 * Holds the campaigns list and stamp card from a rewards reply. With ignoreUnknown = true, Jackson
 * skips JSON properties that have no matching setter instead of failing the whole read.
 */
package io.jalrivik.basic.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.jalrivik.basic.rest.domain.rewards.Campaign;
import io.jalrivik.basic.rest.domain.rewards.StampCard;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardsResponse {
    private ArrayList<Campaign> campaigns;
    /**
     * The name is plural, but the field holds one StampCard, so the "stampCards" property maps to
     * a single object.
     */
    private StampCard stampCards;

    public ArrayList<Campaign> getCampaigns() {
        return campaigns;
    }

    public StampCard getStampCards() {
        return stampCards;
    }

    public void setCampaigns(ArrayList<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    public void setStampCards(StampCard stampCards) {
        this.stampCards = stampCards;
    }
}
