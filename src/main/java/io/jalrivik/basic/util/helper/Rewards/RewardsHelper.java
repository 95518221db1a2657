package io.jalrivik.basic.util.helper.Rewards;

import android.app.Activity;

import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.domain.rewards.Campaign;
import io.jalrivik.basic.rest.domain.rewards.RewardCartItem;
import io.jalrivik.basic.rest.domain.rewards.StampCard;
import io.jalrivik.basic.rest.response.RewardsResponse;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.dao.RewardsViewPagerListView;
import io.jalrivik.basic.util.helper.dao.rewards.CampaignViewSwiper;
import io.jalrivik.basic.util.helper.dao.rewards.StampCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the customer's stamp-card rewards into what the screens show and what the cart holds:
 * pager pages per campaign, free cart lines for reserved rewards, order lines for redeemed items,
 * and the bookkeeping of the rewards picked in the redeem dialog (one pick per reward group).
 */
public class RewardsHelper {

    private final Activity activity;

    public RewardsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * One pager page per campaign, each swiping through the campaign's stamp cards. A card takes
     * the campaign's name and banner; an unknown status counts as ACTIVE. No campaigns give no
     * pages.
     */
    public RewardsViewPagerListView prepRewardsResponseForViewPagerList(RewardsResponse response) {
        List<Object> pages = new ArrayList<>();
        if (response != null && response.getCampaigns() != null) {
            for (Campaign campaign : response.getCampaigns()) {
                CampaignViewSwiper swiper = new CampaignViewSwiper();
                List<StampCardView> cards = new ArrayList<>();
                if (campaign.getStampCards() != null) {
                    for (StampCard stampCard : campaign.getStampCards()) {
                        cards.add(toStampCardView(campaign, stampCard));
                    }
                }
                swiper.setStampCardViews(cards);
                pages.add(swiper);
            }
        }
        RewardsViewPagerListView listView = new RewardsViewPagerListView();
        listView.setCampaignViews(pages);
        return listView;
    }

    private StampCardView toStampCardView(Campaign campaign, StampCard stampCard) {
        StampCardView view = new StampCardView();
        view.setStampCardId(stampCard.getStampCardId());
        view.setTitle(campaign.getName());
        view.setImageUrl(campaign.getBannerImageUrl());
        view.setStatus(statusOf(stampCard.getStatus()));
        view.setMilestone(stampCard.getMilestone());
        view.setCompletedStamps(stampCard.getCompletedStamps());
        view.setPendingStamps(stampCard.getPendingStamps());
        view.setCardExpiry(stampCard.getCardExpiry());
        view.setReserveId(stampCard.getReserveId());
        view.setRewardItems(stampCard.getRewardItems() != null ? stampCard.getRewardItems() : new ArrayList<>());
        return view;
    }

    private static StampCardView.Status statusOf(String status) {
        if (status != null) {
            for (StampCardView.Status value : StampCardView.Status.values()) {
                if (value.name().equals(status.trim().toUpperCase(Locale.ENGLISH))) {
                    return value;
                }
            }
        }
        return StampCardView.Status.ACTIVE;
    }

    /**
     * A free cart line for every stamp card whose reward is reserved (status RESERVE with a
     * reserve id): quantity 1, no tax, no add-ons, a zero-priced variant, named and pictured after
     * its campaign and carrying the reserve id, the same line the redeem flow adds.
     */
    public ArrayList<CartSingleItem> convertRewardResponseToCart(RewardsResponse response) {
        ArrayList<CartSingleItem> items = new ArrayList<>();
        if (response == null || response.getCampaigns() == null) {
            return items;
        }
        for (Campaign campaign : response.getCampaigns()) {
            if (campaign.getStampCards() == null) {
                continue;
            }
            for (StampCard stampCard : campaign.getStampCards()) {
                if (statusOf(stampCard.getStatus()) != StampCardView.Status.RESERVE
                        || stampCard.getReserveId() == null || stampCard.getReserveId().isEmpty()) {
                    continue;
                }
                CartSingleItem item = new CartSingleItem();
                item.setReservationId(stampCard.getReserveId());
                item.setProductName(campaign.getName());
                item.setRedeemedItem(true);
                item.setTax(0d);
                item.setAddons(new ArrayList<>());
                item.setQuantity(1);
                CartItemVariant variant = new CartItemVariant();
                variant.setPrice(0d);
                variant.setLabel("");
                variant.setTypeSku("");
                item.setVariant(variant);
                item.setImage(campaign.getBannerImageUrl());
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Order lines for the redeemed (free) items of the cart, to list beside the priced ones:
     * redeemable, zero-priced, with the item's name, variant and quantity. Other items are left
     * out.
     */
    public List<PurchaseOrderItem> convertRedeemableObjectToPurchaseEntries(List<CartSingleItem> cartItems) {
        List<PurchaseOrderItem> entries = new ArrayList<>();
        if (cartItems == null) {
            return entries;
        }
        for (CartSingleItem item : cartItems) {
            if (!item.isRedeemedItem()) {
                continue;
            }
            PurchaseOrderItem entry = new PurchaseOrderItem();
            entry.setRedeemable(true);
            entry.setProductId(item.getProductId());
            entry.setProductName(item.getProductName());
            if (item.getVariant() != null) {
                entry.setVariantId(item.getVariant().getTypeSku());
                entry.setVariantName(item.getVariant().getTypeName());
            }
            entry.setImage(item.getImage());
            entry.setCount(item.getQuantity());
            entry.setItemPrice(0d);
            entry.setVariantPrice(0d);
            entry.setAddOns(new ArrayList<>());
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Whether a reward from the same group as cartItem is already picked.
     */
    public boolean rewardCartGroupExistsOnSelectedRewardCartItemList(RewardCartItem cartItem, List<RewardCartItem> selected) {
        if (cartItem == null || selected == null) {
            return false;
        }
        for (RewardCartItem picked : selected) {
            if (picked.getGroupId() == cartItem.getGroupId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the pick of cartItem's group with cartItem, in place; adds it when the group has
     * none.
     */
    public void updateSelectedRewardCartItem(RewardCartItem cartItem, List<RewardCartItem> selected) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getGroupId() == cartItem.getGroupId()) {
                selected.set(i, cartItem);
                return;
            }
        }
        selected.add(cartItem);
    }
}
