/*
 * Builds one ViewPager page per stamp card and runs the redeem and cancel flows from those pages.
 * instantiateItem inflates a page, creates click listeners into two shared fields, and then fills
 * the page according to the card's status. To redeem, startRedeem gathers choices into
 * selectedRewards through dialogs, buildReserveRequest groups them by group id, and
 * ReserveStampTask sends them. On success a zero-price cart line tagged with the reservation id is
 * added and the card becomes RESERVE. To cancel, the user confirms, CancelReserveTask runs, the
 * cart lines with that reservation id are removed, and the card goes back to REDEEMABLE. The
 * context is cast to Activity throughout.
 */
package app.rewards.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import com.github.anastr.speedviewlib.TubeSpeedometer;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.domain.rewards.Reward;
import io.jalrivik.basic.rest.domain.rewards.RewardCartItem;
import io.jalrivik.basic.rest.domain.rewards.RewardItem;
import io.jalrivik.basic.rest.domain.rewards.RewardReserveItem;
import io.jalrivik.basic.rest.request.CancelReserveStampRequest;
import io.jalrivik.basic.rest.request.ReserveStampRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.ProductDetailResponse;
import io.jalrivik.basic.rest.response.ReserveStampResponse;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.Rewards.RewardsHelper;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.dao.rewards.RewardItemForFlatMap;
import io.jalrivik.basic.util.helper.dao.rewards.StampCardView;

import app.util.AppPreferences;
import app.util.ColorUtils;
import app.util.ImageLoadHelper;
import app.binding.BaseRewardSelectionDialogBinding;
import app.checkout.TaskCallback;
import app.task.CancelReserveTask;
import app.task.ReserveStampTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages are keyed by their own root view. No page is reused: each instantiateItem inflates a fresh
 * layout, and destroyItem only detaches it.
 */
class StampCardPagerAdapter extends PagerAdapter {

    private final static String TAG = "j";
    /**
     * The adapter's own list. The constructor copies references into it, so later changes to the
     * caller's list do not change the page count. The card objects themselves are shared, so
     * status and reserve id changes made by the click handlers also reach the caller's objects.
     */
    private List<StampCardView> stampCards = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Both listener fields are rebuilt by bindClickListeners for every page that is instantiated
     * and read by the redeemable and reserve binders right after. Each button keeps the instance
     * that was current when it was bound.
     */
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener redeemClickListener;
    /**
     * Parses the expiry string of the card. SimpleDateFormat built without a locale uses the
     * device's default locale and time zone.
     */
    private final DateFormat expiryParseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Format used to show the expiry on the card. The double space is part of the pattern.
     */
    private final DateFormat expiryDisplayFormat = new SimpleDateFormat("hh:mm a  MMM d");
    /**
     * Store id that is sent with every reserve request.
     */
    private String businessId;
    /**
     * Rewards picked in the current redeem flow, read when the reserve request is built. It is
     * reset after every reserve answer (success or error), on a cancel and on closing the list
     * dialog.
     */
    private ArrayList<RewardCartItem> selectedRewards = new ArrayList<>();
    /**
     * Passed through to CartHelper and to the selection adapters when products are turned into
     * cart items.
     */
    private String cartSource;
    /**
     * Notified after each cart change made by a successful reserve or cancel.
     */
    private CartUpdateListener listener;

    public StampCardPagerAdapter(CartUpdateListener listener, List<StampCardView> stampCards, Context context, String cartSource) {
        this.listener = listener;
        this.cartSource = cartSource;
        // Null or empty input leaves the adapter with zero pages.
        if (stampCards != null && stampCards.size() > 0) {
            this.stampCards.addAll(stampCards);
        }
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assigned only here, so a change of the preferred store after construction is not seen by
        // this adapter.
        businessId = AppPreferences.getPreferredStore(context);
    }

    /**
     * Expands each reward item into one entry per unit it grants, so the selection dialogs can ask
     * for one product per unit. For example, group 12 with count 3 becomes three entries with ids
     * "120", "121" and "122". An item with count 0 adds nothing.
     */
    private ArrayList<RewardItemForFlatMap> flattenRewardItems(ArrayList<RewardItem> items) {
        ArrayList<RewardItemForFlatMap> flat = new ArrayList<RewardItemForFlatMap>();
        for (RewardItem it : items) {
            for (int i = 0; i < it.getCount(); i++) {
                RewardItemForFlatMap obj = new RewardItemForFlatMap();
                // The id is the group id as text followed by the copy index, with no separator
                // between them.
                obj.setRewardItemId(String.valueOf(it.getGroupId())+String.valueOf(i));
                obj.setCaption(it.getCaption());
                // Each copy keeps the original count rather than 1.
                obj.setCount(it.getCount());
                obj.setProducts(it.getProducts());
                obj.setGroupId(it.getGroupId());
                flat.add(obj);
            }
        }
        return flat;
    }


    /**
     * Looks up a page's views once. The click listeners capture the holder so that they can swap
     * the buttons and the progress area on that same page later.
     */
    private class StampCardHolder {
        TextView rewardTitle;
        TextView topTextView;
        TextView countTextView;
        TextView bottomTextView;
        TextView processingTextView;
        TubeSpeedometer partialMeter;
        TubeSpeedometer completedMeter;
        RelativeLayout meterLayout;
        Button redeemButton;
        Button cancelButton;
        ImageView bannerImage;
        LinearLayout progressArea;
        RelativeLayout redeemableIndicator;

        StampCardHolder(View root) {
            partialMeter = (TubeSpeedometer) root.findViewById(R.id.tubeMeterPartialReward);
            completedMeter = (TubeSpeedometer) root.findViewById(R.id.tubeMeterCompletedRewards);
            meterLayout = (RelativeLayout) root.findViewById(R.id.tubeMeterLayout);
            rewardTitle = (TextView) root.findViewById(R.id.stampCardRewardTitle);
            topTextView = (TextView) root.findViewById(R.id.stampCardTopText);
            countTextView = (TextView) root.findViewById(R.id.stampCardCountWithMilestone);
            bottomTextView = (TextView) root.findViewById(R.id.stampBottomText);
            processingTextView = (TextView) root.findViewById(R.id.redeemProcessingText);
            redeemButton = (Button) root.findViewById(R.id.redeemButton);
            cancelButton = (Button) root.findViewById(R.id.cancelRedeemBtn);
            bannerImage = (ImageView) root.findViewById(R.id.stampCardBannerImage);
            progressArea = (LinearLayout) root.findViewById(R.id.progressCircleArea);
            redeemableIndicator= (RelativeLayout) root.findViewById(R.id.redeemableIndicatorLayout);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object returned by instantiateItem is the page root, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return stampCards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container by hand at the end of
        // this method.
        View itemView = inflater.inflate(R.layout.my_rewards_stat_card_item, container, false);

        StampCardHolder holder = new StampCardHolder(itemView);
        StampCardView stampCardView = stampCards.get(position);

        // Must run before the status binding, because the redeemable and reserve binders attach
        // whatever listeners the fields hold at that moment.
        bindClickListeners(holder, stampCardView);
        // Hidden by default. Only the redeemable and reserve binders show it.
        holder.redeemableIndicator.setVisibility(View.GONE);

        if (stampCardView != null) {
            StampCardView.Status status = stampCardView.getStatus();
            // COMPLETED keeps the inflated defaults. NEW and ACTIVE fill in progress but attach no
            // button listeners.
            switch (status) {
                case REDEEMABLE:
                    bindRedeemableCard(holder, stampCardView);
                    break;
                case COMPLETED:
                    bindCompletedCard(holder, stampCardView);
                    break;
                case ACTIVE:
                    bindActiveCard(holder, stampCardView);
                    break;
                case NEW:
                    bindNewCard(holder, stampCardView);
                    break;
                case RESERVE:
                    bindReserveCard(holder, stampCardView);
                    break;
            }

            // Title and banner are set for every status.
            holder.rewardTitle.setText(stampCardView.getTitle());
            ImageLoadHelper.loadUrlImage(context, stampCardView.getImageUrl(), holder.bannerImage);
        }

        // The pager expects instantiateItem to add the page itself and return the key that
        // isViewFromObject later compares.
        container.addView(itemView);

        return itemView;
    }

    /**
     * Turns the flat selectedRewards list into one Reward per group id, each holding one reserve
     * item per pick. For example, picks in groups 5, 7 and 5 give Reward 5 with a new item, then
     * Reward 7, then the second group-5 pick is appended to Reward 5, which is then moved last.
     * The result is [7, 5 with two items]. The businessId parameter shadows the field of the same
     * name.
     */
    private ReserveStampRequest buildReserveRequest(String stampCardId, String businessId) {
        ReserveStampRequest request = new ReserveStampRequest();
        request.setStampCardId(stampCardId);
        request.setBusinessId(businessId);
        ArrayList<Reward> rewards = new ArrayList<>();
        // With nothing selected, the request carries an empty rewards list.
        if (selectedRewards.size() > 0) {
            ArrayList<RewardReserveItem> rewardReserveItems = new ArrayList<>();
            for (RewardCartItem rewardCart : selectedRewards) {
                // Searches the list being built, so picks that share a group merge into one
                // Reward.
                Reward rewardItem = findRewardByGroup(rewards, rewardCart.getGroupId());
                if (rewardItem != null) {
                    RewardReserveItem item = new RewardReserveItem();

                    //add data to items
                    item.setProductId(rewardCart.getCartItem().getProductId());
                    item.setAddOnSubTypeIds(new ArrayList<String>());
                    // Each pick is sent as quantity 1 with an empty add-on list, and its variant
                    // SKU comes from the cart item's variant.
                    item.setQuantity(1);
                    item.setVariantId(rewardCart.getCartItem().getVariant().getTypeSku());

                    rewardItem.getItems().add(item);
                    // The found reward is already in the list, so this only moves it to the end.
                    replaceRewardInList(rewardItem, rewards);
                } else {
                    Reward reward = new Reward();
                    reward.setGroupId(rewardCart.getGroupId());

                    RewardReserveItem item = new RewardReserveItem();

                    //add data to items
                    item.setProductId(rewardCart.getCartItem().getProductId());
                    item.setAddOnSubTypeIds(new ArrayList<String>());
                    item.setQuantity(1);
                    item.setVariantId(rewardCart.getCartItem().getVariant().getTypeSku());

                    // A fresh list for every new group, so no two groups share an item list.
                    rewardReserveItems = new ArrayList<>();
                    rewardReserveItems.add(item);
                    reward.setItems(rewardReserveItems);

                    rewards.add(reward);
                }
            }
        }
        request.setRewards(rewards);
        return request;
    }

    /**
     * Linear scan where the first match wins. Returns null when the group is not yet present.
     */
    private Reward findRewardByGroup(ArrayList<Reward> rewards, int groupId) {
        for (Reward r : rewards) {
            if (r.getGroupId() == groupId) return r;
        }
        return null;
    }

    private void bindCompletedCard(StampCardHolder holder, StampCardView cardModel) {
        // Completed cards keep the default layout.
    }

    private void bindNewCard(StampCardHolder holder, StampCardView cardModel) {
        // A new card shows zero progress even if it has completed stamps, while the texts below
        // still use the real counts.
        holder.countTextView.setText("0/"+String.valueOf(cardModel.getMilestone()));
        holder.partialMeter.setSpeedAt(0);
        holder.completedMeter.setSpeedAt(0);
        holder.topTextView.setText(topText(cardModel.getMilestone(), cardModel.getCompletedStamps(), cardModel.getPendingStamps()));
        holder.bottomTextView.setText(pendingBottomText(cardModel.getPendingStamps()));
    }

    /**
     * Returns the pending-order text with the count filled in when stamps are pending. At zero or
     * below, it returns the plain new-order text. Both are parsed as HTML.
     */
    private Spanned pendingBottomText(int pendingStamps) {
        return Html.fromHtml(pendingStamps > 0?String.format(context.getString(R.string.rewards_pending_order_bottom_text), String.valueOf(pendingStamps)):context.getString(R.string.rewards_new_order_bottom_text));
    }

    private void bindActiveCard(StampCardHolder holder, StampCardView cardModel) {
        // Floats keep the ratios below from being cut to 0 by integer division.
        float completed = cardModel.getCompletedStamps();
        float pending = cardModel.getPendingStamps();
        float milestone = cardModel.getMilestone();

        int pendingColor = ColorUtils.applyAlpha(ContextCompat.getColor(context, R.color.theme_main_color), 0.4f);
        int completedColor = ColorUtils.applyAlpha(ContextCompat.getColor(context, R.color.theme_main_color), 1.0f);

        holder.countTextView.setText(String.valueOf(cardModel.getCompletedStamps())+"/"+String.valueOf(cardModel.getMilestone()));
        // The partial meter shows completed plus pending stamps, and the completed meter in front
        // shows confirmed stamps only. For example, 3 completed, 2 pending and a milestone of 10
        // give 50 and 30 percent.
        holder.partialMeter.speedPercentTo((int)(((completed + pending)/milestone)*100f));
        holder.completedMeter.speedPercentTo((int)((completed/milestone)*100f));
        holder.topTextView.setText(topText(cardModel.getMilestone(), cardModel.getCompletedStamps(), cardModel.getPendingStamps()));
        holder.bottomTextView.setText(pendingBottomText(cardModel.getPendingStamps()));
    }

    private void bindRedeemableCard(StampCardHolder holder, StampCardView cardModel) {
        String displayDate;
        try {
            // If parsing fails, the raw expiry string is shown as it is.
            Date date = expiryParseFormat.parse(cardModel.getCardExpiry());
            displayDate = expiryDisplayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            displayDate = cardModel.getCardExpiry();
        }

        holder.redeemButton.setVisibility(View.VISIBLE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.progressArea.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the meter's space in the layout.
        holder.meterLayout.setVisibility(View.INVISIBLE);
        holder.topTextView.setText(Html.fromHtml(context.getString(R.string.rewards_redeemable_order_top_text)));
        holder.bottomTextView.setText(Html.fromHtml(String.format(context.getString(R.string.rewards_redeemable_order_bottom_text), displayDate)));
        // Both listeners are attached, but the cancel button stays hidden until a reserve succeeds
        // and shows it.
        holder.redeemButton.setOnClickListener(redeemClickListener);
        holder.cancelButton.setOnClickListener(cancelClickListener);
        holder.redeemableIndicator.setVisibility(View.VISIBLE);
    }

    private void bindReserveCard(StampCardHolder holder, StampCardView cardModel) {
        String displayDate;
        try {
            Date date = expiryParseFormat.parse(cardModel.getCardExpiry());
            displayDate = expiryDisplayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            displayDate = cardModel.getCardExpiry();
        }

        // Mirror of the redeemable page: a reserved card offers only cancel, with the same texts
        // and expiry.
        holder.redeemButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.progressArea.setVisibility(View.GONE);
        holder.meterLayout.setVisibility(View.INVISIBLE);
        holder.topTextView.setText(Html.fromHtml(context.getString(R.string.rewards_redeemable_order_top_text)));
        holder.bottomTextView.setText(Html.fromHtml(String.format(context.getString(R.string.rewards_redeemable_order_bottom_text), displayDate)));
        holder.cancelButton.setOnClickListener(cancelClickListener);
        holder.redeemButton.setOnClickListener(redeemClickListener);
        holder.redeemableIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the cancel and redeem listeners for one page. They capture that page's holder and
     * card so the results of the network tasks update the right views and model. The card's status
     * is changed in the model, but the page's views are toggled directly, without a redraw.
     */
    private void bindClickListeners(StampCardHolder holder, StampCardView stampCard) {
        cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. Only the confirm callback sends the cancel, using
                // the reserve id stored on the card.
                AppPreferences.showConfirmDialog(null, "Do you want to redeem this reward later? Don't worry, your reward will be available for redeeming right here", null, (Activity) context, AppPreferences.DialogStatus.FAILURE, "Redeem Later", "No", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.cancelButton.setVisibility(View.GONE);
                        holder.progressArea.setVisibility(View.VISIBLE);
                        holder.processingTextView.setText("Cancelling Redeem...");
                        // Any unfinished selection is dropped before the cancel is sent.
                        selectedRewards = new ArrayList<>();
                        CancelReserveStampRequest request = new CancelReserveStampRequest();
                        request.setReserveId(stampCard.getReserveId());
                        new CancelReserveTask(AppPreferences.getUserToken(context), (Activity) context, request, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object response) {
                                // On error the cancel button comes back so the user can try again.
                                if (response instanceof ErrorResponse) {
                                    holder.progressArea.setVisibility(View.GONE);
                                    holder.cancelButton.setVisibility(View.VISIBLE);
                                    AppPreferences.showShortMessage("Error Occured while canceling your redeem", (Activity) context);
                                } else {
                                    // Any response that is not an ErrorResponse counts as success.
                                    // The card becomes redeemable again, and its free cart line is
                                    // removed.
                                    stampCard.setStatus(StampCardView.Status.REDEEMABLE);
                                    ArrayList<CartSingleItem> singleCartItems = CartHelper.getItems(context);
                                    // Matches are collected first and removed after the loop,
                                    // because removing from the list while iterating over it would
                                    // throw ConcurrentModificationException.
                                    ArrayList<CartSingleItem> toRemove = new ArrayList<>();
                                    for (CartSingleItem sItem : singleCartItems) {
                                        // Reservation ids are compared ignoring case, and cart
                                        // lines without a reservation id are always kept.
                                        if (sItem.getReservationId() != null && sItem.getReservationId().equalsIgnoreCase(stampCard.getReserveId())) {
                                            toRemove.add(sItem);
                                        }
                                    }
                                    singleCartItems.removeAll(toRemove);
                                    // Writes the filtered list back in place of the stored cart.
                                    CartHelper.updateListOfSingleCartItems(context, singleCartItems);
                                    listener.onCartUpdated();
                                    holder.progressArea.setVisibility(View.GONE);
                                    holder.redeemButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }).execute("");
                    }
                });
            }
        };
        redeemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // startRedeem calls onReserve only once the choices are complete. Closing a dialog
                // or an empty reward never reaches it, so the redeem button stays visible.
                startRedeem(stampCard, new ReserveCallback() {
                    @Override
                    public void onReserve(ReserveStampRequest request) {
                        holder.redeemButton.setVisibility(View.GONE);
                        holder.progressArea.setVisibility(View.VISIBLE);
                        holder.processingTextView.setText("Redeeming...");
                        new ReserveStampTask(AppPreferences.getUserToken(context), (Activity) context, request, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object response) {
                                // The selection is cleared on both a success and an error, so a
                                // retry starts from an empty list.
                                if (response instanceof ReserveStampResponse) {
                                    selectedRewards = new ArrayList<>();
                                    ReserveStampResponse reserveStamp = (ReserveStampResponse) response;
                                    holder.progressArea.setVisibility(View.GONE);
                                    holder.cancelButton.setVisibility(View.VISIBLE);
                                    // The redeemed reward enters the cart as a one-unit line with
                                    // zero price and tax, an empty variant, and the reservation id
                                    // that later lets cancel find it.
                                    CartSingleItem singleItem = new CartSingleItem();
                                    singleItem.setReservationId(reserveStamp.getReserveId());
                                    singleItem.setProductName(reserveStamp.getCampaign().getName());
                                    singleItem.setRedeemedItem(true);
                                    singleItem.setTax(0d);
                                    singleItem.setAddons(new ArrayList<>());
                                    singleItem.setQuantity(1);
                                    CartItemVariant variant = new CartItemVariant();
                                    variant.setPrice(0d);
                                    variant.setLabel("");
                                    variant.setTypeSku("");
                                    singleItem.setVariant(variant);
                                    singleItem.setImage(reserveStamp.getCampaign().getBannerImageUrl());
                                    CartHelper.addItem(context, singleItem);
                                    // The reserve id stored on the card is what the cancel
                                    // listener sends later.
                                    stampCard.setReserveId(reserveStamp.getReserveId());
                                    stampCard.setStatus(StampCardView.Status.RESERVE);
                                    listener.onCartUpdated();

                                    AppPreferences.showConfirmDialog(null, "Your reward was redeemed \n Successfully", null,
                                            (Activity) context,AppPreferences.DialogStatus.SUCCESS, "View Cart", "Done", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ((MainActivity)context).showPurchaseHistoryFragment();
                                                }
                                            });
                                } else {
                                    // On error the redeem button returns so the user can try
                                    // again.
                                    if (response instanceof ErrorResponse) {
                                        selectedRewards = new ArrayList<>();
                                        holder.progressArea.setVisibility(View.GONE);
                                        holder.redeemButton.setVisibility(View.VISIBLE);
                                        AppPreferences.showShortMessage("Error Occured While Redeeming the reward, Please try again later", (Activity) context);
                                    }
                                }
                            }
                        }).execute("");
                    }
                });
            }
        };
    }

    private Spanned topText(int milestone, int completed, int pending) {
        int toGo = milestone - (completed + pending);
        return Html.fromHtml( toGo > 0?String.format(context.getString(R.string.rewards_pending_order_top_text), String.valueOf(toGo)):context.getString(R.string.rewards_non_pending_order_top_text));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Collects the user's reward choices into selectedRewards and then hands a built request to
     * the callback. One flat entry with one product and one variant type needs no dialog. One
     * product with several types asks for a variant. Several products ask for a product. No
     * products shows a notice and reserves nothing. Zero or several flat entries open the full
     * list dialog.
     */
    private void startRedeem(StampCardView model, final ReserveCallback callback) {
        final ArrayList<RewardItemForFlatMap> flatItems = flattenRewardItems(model.getRewardItems());
        // Exactly one flat entry takes the shortcut paths. Zero or several entries go to the list
        // dialog at the end.
        if (flatItems.size() == 1) {
            RewardItemForFlatMap itm = flatItems.get(0);
            ReserveStampRequest request = new ReserveStampRequest();
            request.setStampCardId(model.getStampCardId());
            request.setBusinessId(businessId);
            // A single product is turned into a cart item, and a reward cart item for the first
            // flat entry is prepared for it.
            if (itm.getProducts().size() == 1) {
                final CartSingleItem cartItem = CartHelper.convertProductDetailResponseToCartItem(itm.getProducts().get(0), cartSource);
                final ProductDetailResponse productDetailResponse = itm.getProducts().get(0);
                final RewardCartItem rewardCartItem = new RewardCartItem();
                rewardCartItem.setCount(1);
                rewardCartItem.setRewardItemId(flatItems.get(0).getRewardItemId());
                rewardCartItem.setGroupId(itm.getGroupId());
                CartItemVariant modelVariant = new CartItemVariant();
                modelVariant.setLabel(productDetailResponse.getVariants().getName());
                // A single variant type is picked automatically, and the reserve starts without
                // any dialog.
                if (flatItems.get(0).getProducts().get(0).getVariants().getTypes().size() == 1) {
                    modelVariant.setTypeName(flatItems.get(0).getProducts().get(0).getVariants().getTypes().get(0).getName());
                    modelVariant.setTypeSku(flatItems.get(0).getProducts().get(0).getVariants().getTypes().get(0).getSku());
                    cartItem.setVariant(modelVariant);
                    rewardCartItem.setCartItem(cartItem);
                    selectedRewards.add(rewardCartItem);
                    callback.onReserve(buildReserveRequest(model.getStampCardId(), businessId));
                } else {
                    // Several variant types: the list shows the types, and choosing one completes
                    // the pick.
                    BaseRewardSelectionDialogBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.my_rewards_redeem_selection_dialog, null, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(dialogBinding.getRoot());
                    final Dialog dialog = builder.create();
                    dialogBinding.dialogTitle.setText("Select Your Choice");
                    dialogBinding.closeButtonImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // There is no confirm button. Picking a variant reserves at once and closes
                    // the dialog.
                    dialogBinding.rewardSelectionCompleteButton.setVisibility(View.GONE);
                    VariantSelectListener listc = new VariantSelectListener() {
                        @Override
                        public void onVariantSelected(CartItemVariant vrt) {
                            cartItem.setVariant(vrt);
                            rewardCartItem.setCartItem(cartItem);
                            selectedRewards.add(rewardCartItem);
                            callback.onReserve(buildReserveRequest(model.getStampCardId(), businessId));
                            dialog.dismiss();
                        }
                    };
                    // The prepared variant, labelled with the product's variant name, is passed as
                    // the current choice.
                    VariantSelectorAdapter hTypeSession = new VariantSelectorAdapter(productDetailResponse.getVariants().getTypes(), modelVariant, listc);
                    dialogBinding.selectionList.setAdapter(hTypeSession);
                    dialog.show();
                }
            } else if (itm.getProducts().size() == 0) {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                View alertView = inflater.inflate(R.layout.activity_stamp_card_reward_empty_dialog, null);
                builder.setView(alertView);
                final android.app.AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                Button button = (Button) alertView.findViewById(R.id.gotItBtn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // Several products under one entry: the user picks one and confirms with the
                // button.
                Log.d(TAG, "More than one item to select");
                // Holds at most one pick, since each selection clears it first.
                final ArrayList<RewardCartItem> mpSelectedList = new ArrayList<>();
                BaseRewardSelectionDialogBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.my_rewards_redeem_selection_dialog, null, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogBinding.getRoot());
                final Dialog dialog = builder.create();

                dialogBinding.dialogTitle.setText("Select Your Reward");
                dialogBinding.closeButtonImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogBinding.rewardSelectionCompleteButton.setText("Add Reward");
                dialogBinding.rewardSelectionCompleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mpSelectedList.size() > 0) {
                            RewardsHelper helper = new RewardsHelper((Activity) context);
                            // A pick whose group is already in selectedRewards replaces that entry
                            // through the helper instead of adding a second one.
                            if (!helper.rewardCartGroupExistsOnSelectedRewardCartItemList(mpSelectedList.get(0), selectedRewards)) {
                                selectedRewards.addAll(mpSelectedList);
                            } else {
                                helper.updateSelectedRewardCartItem(mpSelectedList.get(0), selectedRewards);
                            }
                            callback.onReserve(buildReserveRequest(model.getStampCardId(), businessId));
                            dialog.dismiss();
                        } else {
                            AppPreferences.showShortMessage("Please select a reward product to proceed", (Activity) context);
                        }
                    }
                });

                RewardProductSelectedListener listener = new RewardProductSelectedListener() {
                    @Override
                    public void onRewardProductSelected(RewardCartItem cartItem) {
                        mpSelectedList.clear();
                        mpSelectedList.add(cartItem);
                    }
                };

                // Offers every product of the single flat entry, tagged with its group and item
                // id.
                RewardProductAdapter adapter = new RewardProductAdapter(
                        flatItems.get(0).getGroupId(), flatItems.get(0).getRewardItemId(), flatItems.get(0).getProducts(),
                        context, listener, cartSource
                );
                dialogBinding.selectionList.setAdapter(adapter);
                dialog.show();
            }
        } else {
            // Full list for several flat entries, where each entry needs its own pick.
            BaseRewardSelectionDialogBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.my_rewards_redeem_selection_dialog, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogBinding.getRoot());
            final Dialog dialog = builder.create();
            // Outside touches are ignored, so picks are discarded only through the close button.
            dialog.setCanceledOnTouchOutside(false);
            dialogBinding.dialogTitle.setText("Select Rewards");
            RewardsListAdapter adapter = new RewardsListAdapter(flatItems, context, new RewardsSelectedListener() {
                @Override
                public void onRewardsSelected(ArrayList<RewardCartItem> selectedRewardsList) {
                    // The adapter's list replaces the field by reference, so later changes the
                    // adapter makes to that list are seen here.
                    selectedRewards = selectedRewardsList;
                }
            }, cartSource);
            dialogBinding.selectionList.setAdapter(adapter);
            dialog.show();

            dialogBinding.closeButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing discards any picks so that the next redeem starts empty.
                    selectedRewards = new ArrayList<RewardCartItem>();
                    dialog.dismiss();
                }
            });

            dialogBinding.rewardSelectionCompleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Proceeds only when there are at least as many picks as flat entries. For
                    // example, items with counts 2 and 1 give 3 entries and need 3 picks. With no
                    // entries the check passes at once and the request carries no rewards.
                    if (selectedRewards.size() < flatItems.size()) {
                        AppPreferences.showShortMessage("Please select All reward items to proceed", (Activity) context);
                    } else {
                        dialog.dismiss();
                        callback.onReserve(buildReserveRequest(model.getStampCardId(), businessId));
                    }
                }
            });
        }
    }

    /**
     * Drops every reward with the same group id and appends the given one, so the list ends with
     * exactly one reward for that group, placed last.
     */
    private void replaceRewardInList(Reward reward, ArrayList<Reward> rewards) {
        ArrayList<Reward> toRemove = new ArrayList<>();
        for (Reward r : rewards) {
            if (r.getGroupId() == reward.getGroupId()) {
                toRemove.add(r);
            }
        }
        rewards.removeAll(toRemove);
        rewards.add(reward);
    }
}
