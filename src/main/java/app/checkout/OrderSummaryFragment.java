/*
 * Builds and shows the order summary for checkout: it turns the stored cart into a
 * CheckoutRequest, asks CheckoutService for a price quote and binds the returned totals, fees,
 * taxes, tip, delivery estimate, promo and rewards rows. checkBill is the central step that every
 * change re-runs: delivery info, promo reservation, reward selection and retry all edit the shared
 * checkoutRequest and then call it again. Each quote arrives on the main thread in
 * CheckQuoteObserver, which stores it in quoteResponse, copies server line item ids back into the
 * cart and passes the quote to CheckoutActivity. Promo codes and rewards are fetched through
 * RxJava Singles whose subscriptions are collected in one CompositeDisposable and disposed in
 * onDetach.
 */
package app.checkout;

import static app.util.AppPreferences.formatCurrency;
import static app.util.AppPreferences.formatDecimal;
import static io.jalrivik.basic.util.helper.BusinessHelper.getTipSelectionPromptDisplay;
import static io.jalrivik.basic.util.helper.CartHelper.getBundledItems;
import static io.jalrivik.basic.util.helper.CartHelper.getEqualProductBundleIndex;
import static io.jalrivik.basic.util.helper.CartHelper.getEqualProductIndex;
import static io.jalrivik.basic.util.helper.CartHelper.getItems;
import static io.jalrivik.basic.util.helper.CartHelper.getTotal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.CheckoutBindingBase;
import app.config.TipPromptDisplay;
import app.data.source.SessionManager;
import app.di.ActivityComponent;
import app.di.RewardsFragmentComponent;
import app.errors.AppException;
import app.errors.PromoError;
import app.errors.PromoErrorMapper;
import app.fragment.BaseCheckoutFragment;
import app.service.CheckoutService;
import app.service.RewardsService;
import app.util.AppPreferences;
import app.util.OrderConfigKey;
import app.util.OrderHeadConfigHelper;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.domain.CashDiscount;
import io.jalrivik.basic.rest.domain.CheckoutBundledItem;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DeliveryGatewayInfo;
import io.jalrivik.basic.rest.domain.DiscountAmount;
import io.jalrivik.basic.rest.domain.PurchaseItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItemAddon;
import io.jalrivik.basic.rest.domain.RewardsCampaign;
import io.jalrivik.basic.rest.request.CheckoutRequest;
import io.jalrivik.basic.rest.request.DeliveryInfoRequest;
import io.jalrivik.basic.rest.request.DeliverySupportedArea;
import io.jalrivik.basic.rest.request.RedeemableRewards;
import io.jalrivik.basic.rest.response.CartQuoteResponse;
import io.jalrivik.basic.rest.response.PromoCodeReserveResponse;
import io.jalrivik.basic.rest.response.RewardsListResponse;
import io.jalrivik.basic.util.helper.BusinessDeliveryLocationHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.Rewards.RewardsHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartBundledItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.tip.TipHelper;

import ui.adapter.CheckoutItemAdapter;
import ui.adapter.FlatFeeAdapter;
import ui.adapter.RewardsBundle;
import ui.adapter.RewardsCampaignAdapter;
import ui.adapter.RewardsRule;
import ui.adapter.TaxAdapter;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Fragment shown as the order summary tab. Most fields are state that the quote cycle shares:
 * checkoutRequest is built once in onCreateView and then changed in place, while quoteResponse,
 * totalAmount, tipAmount, discountedTotal and deliveryGatewayInfo are refreshed from each
 * successful quote and read through the public getters.
 */
public class OrderSummaryFragment extends BaseCheckoutFragment {
    private CheckoutRequest checkoutRequest;
    private BusinessInfo businessInfo;
    private CheckoutBindingBase binding;
    /**
     * Cash-discounted grand total; assigned only in onQuoteLoaded when the quote carries a
     * CashDiscount, and otherwise left at its previous value (0 before any such quote).
     */
    private double discountedTotal;

    /**
     * Views of the eligible rewards dialog. They are reassigned each time the dialog is opened,
     * and EligibleRewardsObserver writes into whichever dialog was opened last.
     */
    private ListView eligibleRewardsList;
    private LinearLayout rewardsFetchingLayout;

    private static final String TAG = "OrderSummaryFragment";
    /**
     * Argument keys used by newInstance; applyCollectionMethod reads the same key name from the
     * activity intent rather than from the fragment arguments.
     */
    private static final String ORDER_PICKUP_METHOD_INTENT = "ORDER_PICKUP_METHOD_INTENT";
    private static final String ORDER_COLLECTION_METHOD_INTENT = "ORDER_COLLECTION_METHOD_INTENT";
    private double totalAmount;
    private double discountedSubTotal;
    /**
     * Tip currently on the order, replaced by the tip in each quote that has one or by
     * setTipAmount.
     */
    private double tipAmount = 0;
    private double deliveryChargeAmount = 0;
    private CheckoutItemAdapter purchaseAdapter;
    private String collectionMethod;
    private String pickupMethod;
    private int pendingCount = 0;
    private int pendingIndex = 0;
    /**
     * Gateway info returned by the last quote that had one. It is copied back into the request's
     * delivery info before re-quoting, and cleared when the delivery info itself changes.
     */
    private DeliveryGatewayInfo deliveryGatewayInfo;
    private TipHelper tipHelper;
    /**
     * Set only in onQuoteLoaded and only to true, when a quote contains a cash discount.
     */
    private boolean hasCashDiscount;
    private SessionManager rewardsEnrollment;
    private String appliedPromoCode;
    private CheckoutActivity checkoutActivity;

    /**
     * Last successful quote, null until the first one arrives. checkBill reads it to copy line
     * item ids, and reservePromoCode passes it to the promo service.
     */
    private CartQuoteResponse quoteResponse = null;
    private OrderHeadConfigHelper featureChecker = new OrderHeadConfigHelper();

    /**
     * Rewards sent with each quote request. It holds at most one entry when chosen in the dialog,
     * because a click clears the list before adding to it.
     */
    private List<RedeemableRewards> redeemableRewards = new ArrayList<>();
    /**
     * In-memory reward choice from the rewards dialog. It is written to AppPreferences only when
     * the dialog's confirm button is pressed.
     */
    private RewardsBundle rewardsSelection = new RewardsBundle();
    /**
     * Collects every Rx subscription made by the observers below so onDetach can cancel any that
     * are still pending.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Inject
    CheckoutService checkoutService;

    @Inject
    RewardsService rewardsService;

    ActivityComponent checkoutInjector;
    RewardsFragmentComponent rewardsInjector;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        checkoutInjector = ((JalrivikApp) context.getApplicationContext()).appComponent.orderInjector().build();
        checkoutInjector.inject(this);
        rewardsInjector = ((JalrivikApp) context.getApplicationContext()).appComponent.sessionInjector().build();
        rewardsInjector.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order in this method matters: the binding and businessInfo must exist before
        // bindPromoSection and hideGroupOrderView, and checkoutRequest must be built before
        // checkBill sends the first quote.
        binding = DataBindingUtil.inflate(inflater, R.layout.checkout_fragment_order_summary_tab, container, false);
        checkoutActivity = (CheckoutActivity)getActivity();
        businessInfo = BusinessHelper.getBusinessInfo(getContext());

        if (getArguments() != null) {
            pickupMethod = getArguments().getString(ORDER_PICKUP_METHOD_INTENT);
            collectionMethod = getArguments().getString(ORDER_COLLECTION_METHOD_INTENT);
        }

        bindPromoSection();

        hideGroupOrderView();

        List<CheckoutItem> checkoutItems = new ArrayList<>();

        List<CartSingleItem> items = getItems(getContext());
        List<CartBundledItem> bundledItems = getBundledItems(getContext());

        // Converts each cart item into a CheckoutItem. Items already marked as redeemed are
        // skipped here; bindQuote adds them back to the displayed list through RewardsHelper.
        for(CartSingleItem item : items){

            if(!item.isRedeemedItem())
            {
                CheckoutItem checkoutItem = new CheckoutItem();
                checkoutItem.setProductId(item.getProductId());
                checkoutItem.setQuantity(item.getQuantity());
                checkoutItem.setNote(item.getNote());
                checkoutItem.setVariantId(item.getVariant().getTypeSku());

                List<String> addOnSubTypeIds = new ArrayList<>();

                for(CartItemAddon addon : item.getAddons()) {

                    // Add-ons named "None" are treated as a placeholder choice and are left out of
                    // the request.
                    if(!addon.getName().equals("None")) {

                        // A quantity above 1 repeats the add-on SKU once per unit, so quantity 3
                        // of SKU A sends [A, A, A]. A quantity of 1 or less, including 0, adds the
                        // SKU exactly once.
                        if(addon.getQuantity()>1)
                        {
                            for(int i=0; i!=addon.getQuantity(); i++)
                            {
                                addOnSubTypeIds.add(addon.getAddonSku());
                            }
                        }
                        else {
                            addOnSubTypeIds.add(addon.getAddonSku());
                        }
                    }
                }

                checkoutItem.setAddOnSubTypeIds(addOnSubTypeIds);
                checkoutItems.add(checkoutItem);
            }
        }

        // Bundles are mapped one-to-one with CheckoutBundledItem.from, with no redeemed-item
        // filter.
        List<CheckoutBundledItem> bundledCheckoutItems = com.annimon.stream.Stream.of(bundledItems).map(CheckoutBundledItem::from).toList();

        bindTipButtons(binding.getRoot());

        //Prepare the checkout request
        checkoutRequest = new CheckoutRequest();
        checkoutRequest.setPurchases(checkoutItems);
        checkoutRequest.setBundledPurchases(bundledCheckoutItems);
        // The current time in milliseconds, as a string, becomes the external transaction id, so
        // each new view of this fragment gets a new id.
        checkoutRequest.setExternalTransactionId(String.valueOf(System.currentTimeMillis()));
        applyCollectionMethod(checkoutRequest);
        if (checkoutRequest.getDeliveryInfo() != null) {
            checkoutRequest.getDeliveryInfo().setDeliveryGatewayInfo(deliveryGatewayInfo);
        }

        // When tips are prompted on this screen and the store has an auto-apply percentage that is
        // one of the suggested ones, that tip is put on the first request and freqTip records its
        // position. For example, with suggestions [10.0, 15.0, 20.0], an auto tip of 15 and a cart
        // total of 40.0, freqTip is 1 and the tip is 40 / 100 * 15 = 6.0. An auto percentage that
        // is not among the suggestions applies no tip and leaves freqTip at 0.
        List<Double> percentages = BusinessHelper.StoreFrontConfigs.getSuggestedTipPercentages(getContext());
        int freqTip = 0;
        if(BusinessHelper.getTipSelectionPromptDisplay(getContext()).equals(TipPromptDisplay.AT_ORDER_SUMMARY_SCREEN) && BusinessHelper.StoreFrontConfigs.getAutoApplyTipPercentages(getContext()).isPresent())
            {
                Integer tip = BusinessHelper.StoreFrontConfigs.getAutoApplyTipPercentages(getContext()).get();

                if(percentages.contains((double)tip))
                {
                    freqTip = percentages.indexOf((double)tip);
                    // This local float hides the tipAmount field, so the field is not changed
                    // here; the field is updated when the quote returns its tip.
                    float tipAmount = Double.valueOf(getTotal(getContext())).floatValue() / 100 * tip;
                    checkoutRequest.setTipAmount(tipAmount);
            }
        }

        checkBill();

        // TipHelper receives this fragment, the shared checkoutRequest and the preselected tip
        // index, and opens the tip dialog from the tip buttons.
        tipHelper = new TipHelper(getActivity(),getContext(),deliveryGatewayInfo, this, checkoutRequest, null, null, freqTip,null);

        rewardsEnrollment = new SessionManager(getActivity());

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the disposables.add calls in every observer's onSubscribe.
        disposables.dispose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An announcement promo code is reserved automatically once the view exists. The first
        // quote may not have returned yet, so quoteResponse can still be null when it is passed
        // on.
        String promo = AppPreferences.getAnnouncementPromoCode(getActivity());

        if (!promo.isEmpty()) {

            reservePromoCode(promo);
        }
    }

    /**
     * Only when the activity intent asks for delivery and the business has delivery addresses
     * disabled, this sets delivery info with just an area id. The area is the business's first
     * supported area, resolved against the delivery settings' area list. Other cases leave the
     * request's delivery info unchanged.
     */
    public void applyCollectionMethod(CheckoutRequest checkoutRequest)
    {
        CheckoutActivity orderSummaryTabCheckoutActivity = (CheckoutActivity)getActivity();

        // This local hides the collectionMethod field and is read from the activity intent, not
        // from the fragment arguments.
        String collectionMethod = orderSummaryTabCheckoutActivity.getIntent().getStringExtra(ORDER_COLLECTION_METHOD_INTENT);

        if (collectionMethod.equals(CollectionMethod.DELIVER.toString()) && BusinessHelper.isDeliveryAddressDisabled(orderSummaryTabCheckoutActivity)){

            DeliverySupportedArea area = new BusinessDeliveryLocationHelper(businessInfo.getDeliverySettings().getDeliverySupportedAreas()).getDeliveryAreaBasedOnId(businessInfo.getDeliverySupportedAreas().get(0).getDeliveryAreaId());

            DeliveryInfoRequest deliveryInfoRequest = new DeliveryInfoRequest();
            deliveryInfoRequest.setDeliveryArea(area.getDeliveryAreaId());

            checkoutRequest.setDeliveryInfo(deliveryInfoRequest);
        }
    }

    /**
     * Re-prices the current request. It shows the loading state, carries line item ids over from
     * the previous quote, applies the collection method, pickup subtype and stored rewards, and
     * then requests a quote asynchronously. The result reaches CheckQuoteObserver on the main
     * thread. Callers that want to keep the delivery gateway must restore it on the request's
     * delivery info before calling this.
     */
    public void checkBill() {

        showCheckBillLoading();

        // Each request item takes the lineItemId of a previous quote entry that has the same
        // product and variant, compared without case, and the same set of add-on ids. When several
        // entries match, the last one wins. On the first call quoteResponse is null and this step
        // is skipped.
        if (hasPurchases(quoteResponse)) {

            for (CheckoutItem checkoutItem : checkoutRequest.getPurchases()) {

                for (PurchaseOrderItem orderPurchaseItem : quoteResponse.getPurchaseEntries()) {

                    List<String> cartAddOnSubTypeIds = new ArrayList<>();

                    if (orderPurchaseItem != null && (orderPurchaseItem.getAddOns() != null)) {

                        for (PurchaseOrderItemAddon addon : orderPurchaseItem.getAddOns()) {

                            cartAddOnSubTypeIds.add(addon.getAddOnSubTypeId());
                        }
                    }

                    if (checkoutItem.getProductId().equalsIgnoreCase(orderPurchaseItem.getProductId()) && checkoutItem.getVariantId().equalsIgnoreCase(orderPurchaseItem.getVariantId()) && listsEqual(checkoutItem.getAddOnSubTypeIds(), cartAddOnSubTypeIds)) {

                        checkoutItem.setLineItemId(orderPurchaseItem.getLineItemId());
                    }
                }
            }
        }

        // DELIVER is forced when delivery info exists or when the argument-supplied method is
        // DELIVER; otherwise the request keeps whatever collection method it already had.
        if(checkoutRequest.getDeliveryInfo()!= null || collectionMethod.equals(CollectionMethod.DELIVER.name()))
        {
            checkoutRequest.setCollectionMethod(CollectionMethod.DELIVER.toString());
        }

        checkoutRequest.setPickupMethodSubtype(pickupMethod);

        // Stored reserved rewards are the source for each quote. Each stored rule becomes a
        // RedeemableRewards through toRedeemable, and with nothing stored the list is emptied so
        // no rewards from an earlier quote are sent.
        if(AppPreferences.getReservedRewardsList(getActivity()) != null)
        {

            redeemableRewards = com.annimon.stream.Stream.ofNullable(AppPreferences.getReservedRewardsList(getActivity()).getItems()).map(OrderSummaryFragment::toRedeemable).collect(com.annimon.stream.Collectors.toList());
            checkoutRequest.setRedeemableRewards(redeemableRewards);
        }
        else {

            redeemableRewards.clear();
            checkoutRequest.setRedeemableRewards(redeemableRewards);
        }

        // The network call runs on the io scheduler and the result is delivered on the Android
        // main thread, which the binding updates in the observer require.
        checkoutService.getCartQuote(checkoutRequest)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CheckQuoteObserver());

    }

    public double getDiscountedTotal() {
        return this.discountedTotal;
    }

    public double getDiscountedSubTotal() {
        return this.discountedSubTotal;
    }

    /**
     * Returns the gateway info captured from the most recent quote that carried one, or null after
     * updateDeliveryInfo has cleared it.
     */
    public DeliveryGatewayInfo getDeliveryGatewayInfo2() {

        return this.deliveryGatewayInfo;
    }

    public double getTotalAmount() { return this.totalAmount; }

    public double getTipAmount() { return this.tipAmount; }

    public String getPromoCode() { return appliedPromoCode; }

    public boolean hasCashDiscountApplied() { return this.hasCashDiscount; }

    /**
     * Replaces the request's delivery info and re-quotes. A new address or area makes the previous
     * gateway info stale, so it is cleared on both the request and the field, and the next quote
     * supplies fresh gateway info. When checkoutRequest is null (the view has not been created
     * yet) the call does nothing.
     */
    public void updateDeliveryInfo(final DeliveryInfoRequest deliveryInfoRequest) {

        Log.d(TAG, "updateDeliveryRequestInfo");

        if (checkoutRequest != null) {

            checkoutRequest.setDeliveryInfo(deliveryInfoRequest);
            if (checkoutRequest.getDeliveryInfo() != null) {
                checkoutRequest.getDeliveryInfo().setDeliveryGatewayInfo(null);
                deliveryGatewayInfo = null;
            }
            checkBill();
        }
    }

    /**
     * Only changes the request and does not re-quote; the new value is sent with the next
     * checkBill. It does nothing until delivery info exists.
     */
    public void updateScheduleType(final String scheduleType) {

        if (checkoutRequest != null && checkoutRequest.getDeliveryInfo() != null) {

            checkoutRequest.getDeliveryInfo().setDeliveryScheduledType(scheduleType);

        }
    }

    public void updateRequestedTime(final String requestedTime) {

        if (checkoutRequest != null && checkoutRequest.getDeliveryInfo() != null) {

            checkoutRequest.getDeliveryInfo().setRequestedDeliveryTime(requestedTime);
        }
    }

    public void setTotalText(final String total) {
        binding.grandTotalAmount.setText(total);
    }


    /**
     * Called with the promo transaction id after a successful reservation. It attaches the id,
     * restores gateway info that checkBill does not add by itself, and re-quotes so the promo
     * discount shows in the totals.
     */
    public void applyPromoReservation(String reservationId) {

        checkoutRequest.setPromoReservationId(reservationId);
        if (checkoutRequest.getDeliveryInfo() != null) {
            checkoutRequest.getDeliveryInfo().setDeliveryGatewayInfo(deliveryGatewayInfo);
        }
        checkBill();
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    private static boolean isRewardDiscount(DiscountAmount amount){

        return amount.getDiscount().isRewardDiscount();
    }

    /**
     * Adds up only the applied amounts of reward discounts, using BigDecimal so the string keeps
     * the decimal digits of each amount. For example, a reward discount of 2.5 and a non-reward
     * discount of 1.0 give "2.5". A non-empty list with no reward discounts gives "0". The result
     * is empty only when the list is null or empty.
     */
    private com.annimon.stream.Optional<String>discountTotal(CartQuoteResponse quoteResponse){

        if (quoteResponse.getDiscounts() != null && !quoteResponse.getDiscounts().isEmpty()) {

            BigDecimal totals = com.annimon.stream.Stream.of(quoteResponse.getDiscounts()).filter(OrderSummaryFragment::isRewardDiscount)
                    .map(DiscountAmount::getAppliedAmount).map(OrderSummaryFragment::toBigDecimal)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            return com.annimon.stream.Optional.ofNullable(totals.toString());
        } else {
            return com.annimon.stream.Optional.empty();
        }
    }

    /**
     * Going through String.valueOf keeps the float's short decimal form: 0.1f becomes 0.1 rather
     * than the long binary expansion that new BigDecimal(float) would give.
     */
    private static BigDecimal toBigDecimal(Float amount){

        return new BigDecimal(String.valueOf(amount));
    }

    /**
     * Hides the content and shows a spinner with the loading text. showCheckBillError and
     * bindQuote later switch this same area to the retry state or back to content.
     */
    private void showCheckBillLoading() {

        binding.loadingRetryArea.setVisibility(View.VISIBLE);
        binding.contentArea.setVisibility(View.GONE);

        binding.progressBar.setVisibility(View.VISIBLE);

        binding.loadingImage.setVisibility(View.GONE);
        binding.checkoutBillRetryButton.setVisibility(View.GONE);
        binding.checkoutLoadingText.setText(checkoutActivity.getString(R.string.checkout_check_bill_loading_text));
    }

    private void showCheckBillError() {

        binding.progressBar.setVisibility(View.GONE);

        binding.loadingImage.setVisibility(View.VISIBLE);
        binding.checkoutBillRetryButton.setVisibility(View.VISIBLE);
        binding.checkoutLoadingText.setText(checkoutActivity.getString(R.string.checkout_check_bill_error_text));
        // The retry click restores the last known gateway info on the delivery info before
        // re-quoting, just as applyPromoReservation does.
        binding.checkoutBillRetryButton.setOnClickListener(v -> {

            if (checkoutRequest.getDeliveryInfo() != null) {
                checkoutRequest.getDeliveryInfo().setDeliveryGatewayInfo(deliveryGatewayInfo);
            }
            checkBill();
        });
    }

    /**
     * The order here matters. Fields are updated first so the getters reflect the new quote.
     * bindQuote then fills the UI and appends redeemed items to the quote's purchase entries.
     * syncLineItemIds persists server line item ids into the stored cart, and only then does the
     * activity receive the quote.
     */
    private void onQuoteLoaded(CartQuoteResponse cartQuoteResponse) {

        quoteResponse = cartQuoteResponse;

        // Gateway info is only replaced when the quote carries some, so a quote without it keeps
        // the previous value.
        if (quoteResponse.getDeliveryInfo() != null && quoteResponse.getDeliveryInfo().getDeliveryGatewayInfo() != null) {
            deliveryGatewayInfo = quoteResponse.getDeliveryInfo().getDeliveryGatewayInfo();
        }

        totalAmount = cartQuoteResponse.getTotalAmount();

        if (cartQuoteResponse.getTip() != null) {
            tipAmount = cartQuoteResponse.getTip().getAmount();
        }

        CashDiscount cashDiscount = cartQuoteResponse.getCashDiscount();

        if (cashDiscount != null) {
            discountedTotal = cashDiscount.getDiscountedTotalAmount();
            discountedSubTotal = cashDiscount.getDiscountedSubTotalAmount();
            hasCashDiscount = true;
        }

        bindQuote(quoteResponse);

        syncLineItemIds(quoteResponse);

        checkoutActivity.setCartQuote(quoteResponse);
    }


    /**
     * Switches from loading to content and fills the totals and item list. The redeemed cart items
     * are added in place to quote.getPurchaseEntries(), so quoteResponse and the quote given to
     * CheckoutActivity contain them too. The displayed list puts bundled entries first, then
     * single entries.
     */
    private void bindQuote(CartQuoteResponse quote) {

        binding.loadingRetryArea.setVisibility(View.GONE);
        binding.contentArea.setVisibility(View.VISIBLE);

        Log.d(TAG, String.valueOf(businessInfo.getTaxPercentage()));

        binding.grandTotalAmount.setText(formatCurrency(checkoutActivity, formatDecimal(String.valueOf(quote.getTotalAmount()))));

        binding.orderSubTotal.setText(formatCurrency(checkoutActivity, formatDecimal(String.valueOf(quote.getSubTotalAmount()))));

        quote.getPurchaseEntries().addAll(new RewardsHelper(getActivity()).convertRedeemableObjectToPurchaseEntries(CartHelper.getItems(getContext())));

        List<PurchaseItem> purchaseItems = new ArrayList<>();
        if (quote.getBundledPurchaseEntries() != null)
            purchaseItems.addAll(quote.getBundledPurchaseEntries());
        if (quote.getPurchaseEntries() != null)
            purchaseItems.addAll(quote.getPurchaseEntries());

        purchaseAdapter = new CheckoutItemAdapter(purchaseItems, getActivity());
        binding.orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.orderItemsRecyclerView.setAdapter(purchaseAdapter);

        bindAmounts(quote);

        showDeliveryEstimate(quote);
    }

    /**
     * The fee area is shown only when the quote lists at least one flat fee.
     */
    private void bindFlatFees(CartQuoteResponse quoteResponse) {
        if (quoteResponse.getFlatFees() != null && !quoteResponse.getFlatFees().isEmpty()) { //Check if the flat fees are not null and not empty
            binding.businessConvenienceFeeArea.setVisibility(View.VISIBLE); //make the convenience fee area available

            binding.convenienceFeesList.setLayoutManager(new LinearLayoutManager(getContext())); //set the layout manager for the flat fees list
            binding.convenienceFeesList.setAdapter(new FlatFeeAdapter(quoteResponse.getFlatFees())); //set the flat fee list adapter

        } else {
            binding.businessConvenienceFeeArea.setVisibility(View.GONE); //hide the convenience fee area
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void bindAmounts(CartQuoteResponse quoteResponse) {

        // The serviceCharge, taxInfo and deliveryCharge objects are read without null checks, so
        // this code expects the quote to always include them. Each amount row is hidden when its
        // value is exactly 0.
        final double serviceCharge = quoteResponse.getServiceCharge().getAmount();
        binding.serviceChargeAmount.setText("+ " + formatCurrency(checkoutActivity, formatDecimal(String.valueOf(serviceCharge))));

        if (serviceCharge == 0) {

            binding.serviceChargeArea.setVisibility(View.GONE);
        } else {

            binding.serviceChargeArea.setVisibility(View.VISIBLE);
        }

        // Discount and promo rows are updated only when the quote includes them. When a quote
        // omits them, their rows keep the visibility left by the previous bind.
        if (quoteResponse.getDiscount() != null) {

            final double discountAmount = quoteResponse.getDiscount().getAmount();
            binding.discountAmount.setText("- " + formatCurrency(checkoutActivity, formatDecimal(String.valueOf(discountAmount))));
            if (discountAmount == 0) {

                binding.discountArea.setVisibility(View.GONE);
            } else {

                binding.discountArea.setVisibility(View.VISIBLE);
            }
        }

        final double taxAmount = quoteResponse.getTaxInfo().getAmount();


        // A positive tax shows either the per-tax list, when a tax summary exists, or a single
        // formatted amount. The check after this block then sets the tax area's final visibility
        // from taxAmount being exactly 0.
        if (taxAmount > 0) {


            binding.taxArea.setVisibility(View.VISIBLE); //make the tax area available
            if (quoteResponse.getTaxSummary() != null && !quoteResponse.getTaxSummary().isEmpty()) { //Check if the taxSummary is not null and not empty

                binding.singleTaxArea.setVisibility(View.GONE); //hide single tax area

                binding.multiTaxArea.setVisibility(View.VISIBLE); //make the listing of taxes available

                binding.multiTaxArea.setLayoutManager(new LinearLayoutManager(getContext())); //set the layout manager for the listing of taxes

                binding.multiTaxArea.setAdapter(new TaxAdapter(quoteResponse.getTaxSummary())); //set the tax list adapter

            } else { //there is no taxSummary, only a single taxAmount

                final String taxAmountRepr = formatCurrency(checkoutActivity, formatDecimal(String.valueOf(taxAmount))); //get the formatted taxAmount

                binding.taxAmount.setText("+" + taxAmountRepr); //Set the taxAmount which has been formatted

                binding.singleTaxArea.setVisibility(View.VISIBLE); //make the single tax area available

                binding.multiTaxArea.setVisibility(View.GONE); //hide the tax summary region
            }
        } else {

            binding.taxArea.setVisibility(View.GONE); //Hide the tax area because there is no tax amount
        }

        if (taxAmount == 0) {
            binding.taxArea.setVisibility(View.GONE);
        } else {

            binding.taxArea.setVisibility(View.VISIBLE);
        }

        // An accepted delivery charge quotation replaces the plain delivery charge row. It shows
        // the literal text "Free" for a zero amount and the quotation's display name in the
        // header. Without an accepted quotation, the shipping row is hidden and the plain delivery
        // charge is shown when it is non-zero.
        if (quoteResponse.getDeliveryInfo() != null && quoteResponse.getDeliveryInfo().getAcceptedDeliveryChargeQuotation() != null) {

            binding.deliveryChargeArea.setVisibility(View.GONE);
            binding.shippingChargeArea.setVisibility(View.VISIBLE);

            final double shippingCharge = Double.valueOf(quoteResponse.getDeliveryInfo().getAcceptedDeliveryChargeQuotation().getAmount());

            if (shippingCharge == 0) {

                binding.shippingChargeAmount.setText("Free");
            } else {

                binding.shippingChargeAmount.setText("+ " + formatCurrency(checkoutActivity, formatDecimal(String.valueOf(shippingCharge))));
            }

            binding.shippingChargeHeader.setText(String.format(getString(R.string.checkout_screen_order_summary_delivery_quotation), quoteResponse.getDeliveryInfo().getAcceptedDeliveryChargeQuotation().getDisplayName()));

        } else {

            binding.shippingChargeArea.setVisibility(View.GONE);

            final double deliveryCharge = Double.valueOf(quoteResponse.getDeliveryCharge().getAmount());
            binding.deliveryChargeAmount.setText("+ " + formatCurrency(checkoutActivity, formatDecimal(String.valueOf(deliveryCharge))));

            if (deliveryCharge == 0) {

                binding.deliveryChargeArea.setVisibility(View.GONE);
            } else {

                binding.deliveryChargeArea.setVisibility(View.VISIBLE);
            }
        }

        if (quoteResponse.getPromo() != null) {
            final double promoDiscount = Double.valueOf(quoteResponse.getPromo().getAmount());
            binding.promoDiscountAmount.setText("- " + formatCurrency(checkoutActivity, formatDecimal(String.valueOf(promoDiscount))));

            if (promoDiscount == 0) {

                binding.promoDiscountArea.setVisibility(View.GONE);
            } else {

                binding.promoDiscountArea.setVisibility(View.VISIBLE);
            }
        }

        // The tip row appears only when tipping is enabled and the prompt is set for this screen.
        // A zero tip offers the add button; a non-zero tip shows the amount with a change button.
        // Here quoteResponse.getTip() is read without a null check.
        if (BusinessHelper.isTippingEnabledBusiness(getContext()) && getTipSelectionPromptDisplay(getContext()).equals(TipPromptDisplay.AT_ORDER_SUMMARY_SCREEN)) {

            binding.tipSelectionArea.setVisibility(View.VISIBLE);

            double tipAmount = Double.valueOf(quoteResponse.getTip().getAmount());

            if (tipAmount == 0) {
                binding.addTipAmountButton.setVisibility(View.VISIBLE);
                binding.changeTipAmountButton.setVisibility(View.GONE);
                binding.tipAmountText.setVisibility(View.GONE);
            } else {
                binding.addTipAmountButton.setVisibility(View.GONE);
                binding.changeTipAmountButton.setVisibility(View.VISIBLE);
                binding.tipAmountText.setVisibility(View.VISIBLE);
            }

            binding.tipAmountText.setText(AppPreferences.formatCurrency(checkoutActivity, AppPreferences.formatDecimal(String.valueOf(tipAmount))));

        } else {

            binding.tipSelectionArea.setVisibility(View.GONE);
        }

        // discountTotal returns a value whenever this same non-empty check passes, so get() here
        // always has a value.
        if (quoteResponse.getDiscounts() != null && !quoteResponse.getDiscounts().isEmpty()) {

            binding.rewardsDiscountArea.setVisibility(View.VISIBLE);

            com.annimon.stream.Optional<String> appliedDiscounts = discountTotal(quoteResponse);

            binding.rewardsDiscountAmount.setText("-" + formatCurrency(checkoutActivity, formatDecimal(appliedDiscounts.get())));
        } else {

            binding.rewardsDiscountArea.setVisibility(View.GONE);
        }

        bindFlatFees(quoteResponse);
    }

    /**
     * Copies the server's line item ids onto the stored cart items so later requests can refer to
     * the same lines. Single items match on product id, variant SKU and add-on set. Bundles are
     * matched with getEqualProductBundleIndex, then each item inside a bundle is matched to the
     * remote bundle's purchases. The cart lists are written back even when the quote has no
     * purchases.
     */
    private void syncLineItemIds(CartQuoteResponse quoteResponse) {

        final ArrayList<CartSingleItem> items = getItems(checkoutActivity);
        final List<CartBundledItem> bundledItems = getBundledItems(checkoutActivity);


        if (hasPurchases(quoteResponse)) {

            for (CartSingleItem cartItem : items) {

                for (PurchaseOrderItem orderPurchaseItem : quoteResponse.getPurchaseEntries()) {

                    List<String> purchaseAddOnSubTypeIds = new ArrayList<>();

                    if (orderPurchaseItem.getAddOns() != null && !orderPurchaseItem.getAddOns().isEmpty()) {

                        for (PurchaseOrderItemAddon addon : orderPurchaseItem.getAddOns()) {

                            purchaseAddOnSubTypeIds.add(addon.getAddOnSubTypeId());
                        }
                    }

                    // Cart add-ons are listed once each, without repeating by quantity. listsEqual
                    // compares sets, so this still matches a quote entry whose add-on ids repeat.
                    final List<String> cartAddOnSubTypeIds = new ArrayList<>();
                    for (CartItemAddon addon : cartItem.getAddons()) {

                        if (!"None".equalsIgnoreCase(addon.getName())) {
                            cartAddOnSubTypeIds.add(addon.getAddonSku());
                        }
                    }

                    final String orderProductId = orderPurchaseItem.getProductId();

                    // Both product ids must be non-null before the comparison. When several quote
                    // entries match, the last one's lineItemId is kept.
                    if (orderProductId != null && cartItem.getProductId() != null && cartItem.getProductId().equalsIgnoreCase(orderProductId) && cartItem.getVariant().getTypeSku().equalsIgnoreCase(orderPurchaseItem.getVariantId()) && listsEqual(cartAddOnSubTypeIds, purchaseAddOnSubTypeIds)) {

                        cartItem.setLineItemId(orderPurchaseItem.getLineItemId());
                    }
                }
            }

            //Process bundled items

            List<CartBundledItem> bundledCartItems = com.annimon.stream.Stream.of(quoteResponse.getBundledPurchaseEntries()).map(CartBundledItem::from).toList();

            for (CartBundledItem bundledItem : bundledItems) {

                final int bundledIndex = getEqualProductBundleIndex(bundledItem, bundledCartItems);

                // A negative index means the remote list has no matching bundle. That bundle, and
                // the items inside it, keep their existing ids.
                if (bundledIndex >= 0) {

                    final CartBundledItem remoteBundle = bundledCartItems.get(bundledIndex);

                    bundledItem.setBundledLineItemId(remoteBundle.getBundledLineItemId());

                    for (CartSingleItem bundleTrackedItem : bundledItem.getPurchases()) {

                        int purchaseIndex = getEqualProductIndex(bundleTrackedItem, remoteBundle.getPurchases());
                        if (purchaseIndex >= 0) {
                            final CartSingleItem remoteBundledProduct = remoteBundle.getPurchases().get(purchaseIndex);
                            bundleTrackedItem.setLineItemId(remoteBundledProduct.getLineItemId());
                        }
                    }
                }
            }
        }

        CartHelper.updateListOfSingleCartItems(checkoutActivity, items);
        CartHelper.updateListOfCartBundledItems(checkoutActivity, bundledItems);
    }

    /**
     * True when a quote exists and at least one of its purchase or bundled lists is non-empty. It
     * gates the line item id copying in checkBill and syncLineItemIds.
     */
    private boolean hasPurchases(CartQuoteResponse cartQuoteResponse) {

        return cartQuoteResponse != null
                && (cartQuoteResponse.getPurchaseEntries() != null || cartQuoteResponse.getBundledPurchaseEntries() != null)
                && (!cartQuoteResponse.getPurchaseEntries().isEmpty() || !cartQuoteResponse.getBundledPurchaseEntries().isEmpty());
    }

    /**
     * Compares contents as sets, so order and repeats are ignored. For example, [A, B, A] equals
     * [B, A], and [A, A, A] equals [A].
     */
    public static <T> boolean listsEqual(List<T> list1, List<T> list2) {

        Set<T> set1 = new HashSet<>(list1);
        Set<T> set2 = new HashSet<>(list2);
        return set1.equals(set2);
    }

    /**
     * The manual promo area is shown only when promo codes are enabled and no announcement promo
     * exists, because onViewCreated reserves an announcement code automatically. The click handler
     * captures the field text at bind time, usually empty. reservePromoCode then falls back to
     * reading the field when the click happens.
     */
    private void bindPromoSection() {


        String promo = AppPreferences.getAnnouncementPromoCode(getActivity());

        if (businessInfo.isPromoCodeEnabled() && (promo == null || promo.isEmpty())) {

            binding.summaryArea.setVisibility(View.VISIBLE);
        } else {

            binding.summaryArea.setVisibility(View.GONE);
        }

        final String promoCode = binding.promoCodeTemplate.promoCode.getText().toString().trim();
        binding.promoCodeTemplate.applyPromoCode.setOnClickListener(v -> onRetryPromoClick(promoCode, v));
    }

    private void onRetryPromoClick(String promoCode, View v) {
        reservePromoCode(promoCode);
    }

    private void onApplyPromoClick(String promoCode, View v) {
        reservePromoCode(promoCode);
    }

    private void showPromoLoading() {

        binding.promoCodeTemplate.applyPromoCode.setVisibility(View.GONE);
        binding.promoCodeTemplate.progressArea.setVisibility(View.VISIBLE);
    }

    private void hidePromoLoading() {

        binding.promoCodeTemplate.progressArea.setVisibility(View.GONE);
    }

    /**
     * An empty or null code is replaced by the current, trimmed promo field text. The reservation
     * is sent with the latest quote, and PromoCodeObserver shows the loading state from
     * onSubscribe until success or error.
     */
    private void reservePromoCode(String promoCode) {

        if (promoCode == null || promoCode.isEmpty()) {
            promoCode = binding.promoCodeTemplate.promoCode.getText().toString().trim();
        }

        checkoutService.reservePromoCode(promoCode, quoteResponse)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new PromoCodeObserver(promoCode));
    }

    /**
     * The apply button is shown again so the user can retry. A PromoError shows its message in the
     * promo dialog. Any other failure goes through showError, either as is when it is already an
     * AppException or mapped by PromoErrorMapper. When the fragment has no context, only the
     * button is restored.
     */
    private void showPromoError(Throwable e) {

        binding.promoCodeTemplate.applyPromoCode.setVisibility(View.VISIBLE);

        Context context = getContext();

        if (context== null) {
           return;
        }

        if (e instanceof PromoError) {

            showPromoErrorDialog(e.getLocalizedMessage(), context);
        } else {

            AppException exception;

            if (e instanceof AppException) {
                exception = (AppException) e;
            } else {

                exception = PromoErrorMapper.promoDefaultError(context, e);
            }

            showError(exception);
        }
    }

    /**
     * Swaps the input for the applied code and the discount text, then starts a new quote through
     * applyPromoReservation. The percentage part of the text is an empty string when the response
     * has no reduction percentage.
     */
    private void showPromoApplied(PromoCodeReserveResponse promo, String promoCode) {

        binding.promoCodeTemplate.applyPromoCode.setVisibility(View.GONE);
        binding.promoCodeTemplate.promoDiscountArea.setVisibility(View.VISIBLE);

        binding.promoCodeTemplate.promoCode.setVisibility(View.GONE);
        binding.promoCodeTemplate.promoCodeSuccessValue.setVisibility(View.VISIBLE);
        binding.promoCodeTemplate.promoCodeSuccessValue.setText(promoCode);

        appliedPromoCode = promoCode;

        if (promo.getReductionPercentage() != null) {
            String discountText = String.format(getString(R.string.checkout_promo_code_discount_content), promo.getReductionPercentage() + "%");
            binding.promoCodeTemplate.promoDiscountValue.setText(discountText);
        } else {
            binding.promoCodeTemplate.promoDiscountValue.setText(String.format(getString(R.string.checkout_promo_code_discount_content), ""));
        }

        applyPromoReservation(promo.getTransactionId());

    }

    private void hideGroupOrderView() {
        if (!businessInfo.isGroupOrderingEnabled()) {
            binding.groupOrderAmountSummary.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the checkout with the stores screen. The activity is finished first, and the stores
     * activity is then started from the same activity.
     */
    private void returnToStores() {

        Intent intent = new Intent(getActivity(), BusinessStoresActivity.class);
        getActivity().finish();
        getActivity().startActivity(intent);
    }

    /**
     * Shows the expected delivery time unless either of the two business settings turns it off.
     * Gateway estimated time takes priority and is parsed as a UTC timestamp with a numeric zone
     * offset. Otherwise the customer's requested time is parsed as a 12-hour date-time. Both are
     * shown in the device's default zone and locale, and any parse failure hides the row.
     */
    private void showDeliveryEstimate(CartQuoteResponse quoteResponse) {

        String expectedTimeFormat = getString(R.string.delivery_expected_time_message);

        boolean isOnlyDeliveryTime = BusinessHelper.isOnlyDeliveryTimeDisabled(checkoutActivity.getApplicationContext());
        boolean isDeliveryDisabled = featureChecker.isConfigEnabled(OrderConfigKey.DELIVERY_TIME_DISABLED, BusinessHelper.getBusinessInfo(checkoutActivity.getApplicationContext()));

        if (isOnlyDeliveryTime || isDeliveryDisabled) return;

        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM, hh:mm a");
        try {

            if (quoteResponse.getDeliveryInfo() != null
                    && quoteResponse.getDeliveryInfo().getDeliveryGatewayInfo() != null
                    && quoteResponse.getDeliveryInfo().getDeliveryGatewayInfo().getDeliveryEstimatedTime() != null) {

                String deliveryGatewayInfo = quoteResponse.getDeliveryInfo().getDeliveryGatewayInfo().getDeliveryEstimatedTime();

                final DateFormat zuluDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                zuluDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Calendar cal = Calendar.getInstance();
                cal.setTime(zuluDateFormat.parse(deliveryGatewayInfo));

                String expectedDateTime = format.format(cal.getTime());
                binding.deliveryExpectedTimeText.setText(Html.fromHtml(String.format(expectedTimeFormat, expectedDateTime)));
                binding.deliveryExpectedTimeArea.setVisibility(View.VISIBLE);

            } else if (quoteResponse.getDeliveryInfo() != null && quoteResponse.getDeliveryInfo().getRequestedDeliveryTime() != null) {

                SimpleDateFormat requestedTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                String expectedDateTime = format.format(requestedTimeFormat.parse(quoteResponse.getDeliveryInfo().getRequestedDeliveryTime()));
                binding.deliveryExpectedTimeText.setText(Html.fromHtml(String.format(expectedTimeFormat, expectedDateTime)));
                binding.deliveryExpectedTimeArea.setVisibility(View.VISIBLE);
            } else {

                binding.deliveryExpectedTimeArea.setVisibility(View.GONE);
            }

        } catch (ParseException e) {
            binding.deliveryExpectedTimeArea.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the shared promo error layout, built from the activity. The rewards observers use it
     * for fetch errors.
     */
    public void showPromoCodeError(String errorMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(checkoutActivity);
        final View view = checkoutActivity.getLayoutInflater().inflate(R.layout.activity_checkout_promo_code_error_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        View onButton = view.findViewById(R.id.onButton);
        final TextView errorMessageView = (TextView) view.findViewById(R.id.errorMessage);

        errorMessageView.setText(errorMessage);

        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog layout as showPromoCodeError, but built from the given context and the
     * fragment's own inflater.
     */
    public void showPromoErrorDialog(String message, Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = getLayoutInflater().inflate(R.layout.activity_checkout_promo_code_error_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        View onButton = view.findViewById(R.id.onButton);
        final TextView errorMessageView = (TextView) view.findViewById(R.id.errorMessage);

        errorMessageView.setText(message);

        onButton.setOnClickListener((v) -> dialogOnClick(dialog, v));

        dialog.show();
    }

    private static void dialogOnClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The rewards row is considered only for rewards-enabled businesses, an enrolled session
     * account and a quote with no promo. With a stored reservation it shows the count in green,
     * wires the change dialog and hides the promo input, so a promo and a reward are not offered
     * together. Without one it restores the promo area and asks the rewards service what the
     * subtotal qualifies for.
     */
    private void bindRewards(CartQuoteResponse quoteResponse) {

        if (BusinessHelper.isRewardsEnabledBusiness(getContext())) {
            if (rewardsEnrollment != null && rewardsEnrollment.getSessionAccount() != null && rewardsEnrollment.getSessionAccount().isEnrolledForRewards() && quoteResponse.getPromo() == null) {
                if (AppPreferences.getReservedRewardsList(getActivity()) != null && AppPreferences.getReservedRewardsList(getActivity()).getItems() != null && !AppPreferences.getReservedRewardsList(getActivity()).getItems().isEmpty()) {

                    showRewardsDialog(quoteResponse);

                    binding.rewardsDetails.setText(checkoutActivity.getResources().getQuantityString(R.plurals.no_of_active_rewards_available, AppPreferences.getReservedRewardsList(getActivity()).getItems().size(), AppPreferences.getReservedRewardsList(getActivity()).getItems().size()));

                    if (businessInfo.isPromoCodeEnabled()) {
                        binding.summaryArea.setVisibility(View.GONE);

                    }

                    binding.rewardsDetails.setTextColor(checkoutActivity.getResources().getColor(R.color.rewards_green_color));

                } else {
                    binding.rewardsSelectionArea.setVisibility(View.GONE);

                    String promo = AppPreferences.getAnnouncementPromoCode(getActivity());

                    if (businessInfo.isPromoCodeEnabled() && (promo == null || promo.isEmpty())) {

                        binding.summaryArea.setVisibility(View.VISIBLE);
                    } else {

                        binding.summaryArea.setVisibility(View.GONE);
                    }

                    final String promoCode = binding.promoCodeTemplate.promoCode.getText().toString().trim();
                    // This replaces the apply listener set in bindPromoSection; both handlers
                    // reserve the code the same way.
                    binding.promoCodeTemplate.applyPromoCode.setOnClickListener(v -> onApplyPromoClick(promoCode, v));

                    rewardsService.getRewardsForAmount(quoteResponse.getSubTotalAmount())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new RewardsFetchObserver());
                }
            } else {

                binding.rewardsSelectionArea.setVisibility(View.GONE);
            }
        } else {

            binding.rewardsSelectionArea.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the rewards row and sets the change button to open a dialog. The dialog starts in its
     * loading state, and a new eligible-rewards request runs each time the button is pressed.
     */
    private void showRewardsDialog(CartQuoteResponse quoteResponse) {
        binding.rewardsSelectionArea.setVisibility(View.VISIBLE);
        binding.changeRewardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.activity_checkout_eligible_rewards_dialog_box, null);
                builder.setView(dialogView);

                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);

                rewardsFetchingLayout = (LinearLayout) dialogView.findViewById(R.id.eligibleRewardsFetchingLayout);
                rewardsFetchingLayout.setVisibility(View.VISIBLE);
                eligibleRewardsList = (ListView) dialogView.findViewById(R.id.eligibleRewardsList);
                eligibleRewardsList.setVisibility(View.GONE);

                // Confirming saves the in-memory selection to AppPreferences, or clears the stored
                // list when nothing is selected. It then re-quotes, since checkBill reads stored
                // rewards to build the request.
                final Button btnCancel = dialogView.findViewById(R.id.confirmRewardsButton);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RewardsListResponse response1 = new RewardsListResponse();
                        if (rewardsSelection.getItems() != null && !rewardsSelection.getItems().isEmpty())
                            AppPreferences.setReservedRewardsList(getActivity(), rewardsSelection);
                        else
                            AppPreferences.clearReservedRewardsList(getActivity());

                        checkBill();
                        dialog.cancel();
                    }
                });

                // Closing without confirming throws away clicks made in the dialog: both
                // redeemableRewards and rewardsSelection are reset from what is stored in
                // AppPreferences.
                final LinearLayout closeButton = dialogView.findViewById(R.id.closeDialogBtn);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (AppPreferences.getReservedRewardsList(getActivity()) != null) {

                            redeemableRewards = com.annimon.stream.Stream.ofNullable(AppPreferences.getReservedRewardsList(getActivity()).getItems()).map(OrderSummaryFragment::toRedeemable).collect(com.annimon.stream.Collectors.toList());

                            rewardsSelection.setItems(com.annimon.stream.Stream.ofNullable(AppPreferences.getReservedRewardsList(getActivity()).getItems()).toList());
                        } else {
                            redeemableRewards.clear();
                            rewardsSelection.setItems(Collections.<RewardsRule>emptyList());
                        }

                        dialog.dismiss();
                    }
                });

                dialog.show();

                rewardsService.getRewardsForAmount(quoteResponse.getSubTotalAmount())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new EligibleRewardsObserver());

            }
        });
    }

    /**
     * Maps a stored rule to the request form. The rule's label holds the campaign's external
     * third-party id, as set by the dialog's item click.
     */
    private static RedeemableRewards toRedeemable(RewardsRule rewardsRule) {

        RedeemableRewards redeemableRewards = new RedeemableRewards();
        redeemableRewards.setRewardsId(rewardsRule.getRuleId());
        redeemableRewards.setThirdPartyExternalId(rewardsRule.getLabel());

        return redeemableRewards;
    }

    /**
     * The add and change buttons share one listener, and both open the TipHelper dialog.
     */
    private void bindTipButtons(View v) {
        final Button addTipAmountBtn = (Button) v.findViewById(R.id.addTipAmountBtn);
        final Button changeTipAmountBtn = (Button) v.findViewById(R.id.changeTipAmountBtn);

        View.OnClickListener onClickListener = v1 -> showTipDialog(v1);

        addTipAmountBtn.setOnClickListener(onClickListener);
        changeTipAmountBtn.setOnClickListener(onClickListener);
    }

    private void showTipDialog(View v) {
        tipHelper.showTipDialog();
    }

    /**
     * Packs the pickup subtype and collection method into arguments; onCreateView reads them back
     * into pickupMethod and collectionMethod.
     */
    public static OrderSummaryFragment newInstance(String pickupMethodSubtype, String collectionMethod) {

        OrderSummaryFragment orderSummaryFragment = new OrderSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_PICKUP_METHOD_INTENT, pickupMethodSubtype);
        args.putString(ORDER_COLLECTION_METHOD_INTENT, collectionMethod);
        orderSummaryFragment.setArguments(args);
        return orderSummaryFragment;
    }

    /**
     * Fills the rewards dialog's list. The stored reward's rule id, when there is one, is passed
     * to the adapter as the preselected row.
     */
    private final class EligibleRewardsObserver implements io.reactivex.SingleObserver<RewardsListResponse> {

        @Override
        public void onSuccess(final RewardsListResponse rewardsListResponse) {

            RewardsCampaignAdapter rewardsCampaignAdapterDup;

            if (AppPreferences.getReservedRewardsList(getActivity()) != null && AppPreferences.getReservedRewardsList(getActivity()).getItems() != null && !AppPreferences.getReservedRewardsList(getActivity()).getItems().isEmpty()) {

                rewardsCampaignAdapterDup = new RewardsCampaignAdapter(rewardsListResponse.getRewardsList(), getActivity(), AppPreferences.getReservedRewardsList(getActivity()).getItems().get(0).getRuleId());
            } else {

                rewardsCampaignAdapterDup = new RewardsCampaignAdapter(rewardsListResponse.getRewardsList(), getActivity(), null);
            }

            rewardsFetchingLayout.setVisibility(View.GONE);
            eligibleRewardsList.setVisibility(View.VISIBLE);

            eligibleRewardsList.setAdapter(rewardsCampaignAdapterDup);

            eligibleRewardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, // The AdapterView where the click happened
                                        View view, // The view within the AdapterView that was clicked
                                        int position, // The position of the view in the adapter
                                        long id // The row id of the item that was clicked
                ) {

                    RewardsRule rewardsRule;

                    RewardsCampaignAdapter rewardsCampaignAdapter ;

                    // Clicking the campaign that is already selected clears the selection;
                    // clicking any other one replaces it, so at most one reward is chosen. The
                    // adapter is rebuilt with the new selected rule id (or null) so the list
                    // redraws its selection.
                    if (com.annimon.stream.Stream.ofNullable(redeemableRewards).anyMatch(redeemableRewards -> isSameCampaign(rewardsListResponse.getRewardsList().get(position), redeemableRewards))) {

                        rewardsCampaignAdapter = new RewardsCampaignAdapter(rewardsListResponse.getRewardsList(), getActivity(), null);
                        redeemableRewards.clear();
                        rewardsSelection.setItems(Collections.<RewardsRule>emptyList());


                    } else {

                        rewardsCampaignAdapter = new RewardsCampaignAdapter(rewardsListResponse.getRewardsList(), getActivity(), rewardsListResponse.getRewardsList().get(position).getRuleId());
                        RedeemableRewards rewards = new RedeemableRewards();
                        rewards.setRewardsId(rewardsListResponse.getRewardsList().get(position).getRuleId());

                        rewards.setThirdPartyExternalId(rewardsListResponse.getRewardsList().get(position).getExternalThirdPartyId());

                        redeemableRewards.clear();
                        redeemableRewards.add(rewards);

                        rewardsRule = new RewardsRule();
                        rewardsRule.setRuleId(rewardsListResponse.getRewardsList().get(position).getRuleId());
                        rewardsRule.setCode(rewardsListResponse.getRewardsList().get(position).getRuleName());

                        // Only amount-based discount rules copy a discount amount, and only when
                        // the campaign has discount rule data; other rule types leave the amount
                        // unset.
                        if (rewardsListResponse.getRewardsList().get(position).getRewardsRuleType().equals(RewardsCampaign.RewardsRuleType.AMOUNT_BASED_DISCOUNT_RULE)) {
                            if (rewardsListResponse.getRewardsList().get(position).getDiscountRuleData() != null) {
                                rewardsRule.setAmount(rewardsListResponse.getRewardsList().get(position).getDiscountRuleData().getAmount());
                            }
                        }

                        rewardsRule.setThreshold(rewardsListResponse.getRewardsList().get(position).getMinimumOrderAmount());
                        rewardsRule.setLabel(rewardsListResponse.getRewardsList().get(position).getExternalThirdPartyId());

                        rewardsRule.setRuleType(rewardsListResponse.getRewardsList().get(position).getRewardsRuleType());

                        List<RewardsRule> rewards1 = new ArrayList<>();
                        rewards1.add(rewardsRule);

                        rewardsSelection.setItems(rewards1);

                    }

                    eligibleRewardsList.setAdapter(rewardsCampaignAdapter);

                }
            });
        }

        /**
         * Campaigns and chosen rewards are matched by rule id only.
         */
        private boolean isSameCampaign(RewardsCampaign campaign, RedeemableRewards rewards) {

           return rewards.getRewardsId().equals(campaign.getRuleId());
        }

        @Override
        public void onError(Throwable throwable) {
            showPromoCodeError("Error occurred while fetching your rewards. Please try again");
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            disposables.add(disposable);
        }
    }

    /**
     * Used when no reward is reserved yet. It only updates the row when the list is non-empty,
     * with a grey count and the change dialog wired up; an empty result leaves the row as it was.
     */
    private final class RewardsFetchObserver implements io.reactivex.SingleObserver<RewardsListResponse> {

        @Override
        public void onSuccess(final RewardsListResponse rewardsListResponse) {

            if (rewardsListResponse != null && rewardsListResponse.getRewardsList() != null && !rewardsListResponse.getRewardsList().isEmpty()) {
                binding.rewardsDetails.setText(checkoutActivity.getResources().getQuantityString(R.plurals.no_of_rewards_available, rewardsListResponse.getRewardsList().size(), rewardsListResponse.getRewardsList().size()));
                binding.rewardsDetails.setTextColor(checkoutActivity.getResources().getColor(R.color.light_grey));

                showRewardsDialog(quoteResponse);

            }
        }

        @Override
        public void onError(Throwable throwable) {

            showPromoCodeError("Error occurred while fetching your rewards. Please try again");
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            disposables.add(disposable);
        }
    }

    /**
     * Keeps the code that was sent, so the success path can show exactly the code that was
     * reserved.
     */
    private final class PromoCodeObserver implements io.reactivex.SingleObserver<PromoCodeReserveResponse> {

        private final String promoCode;

        PromoCodeObserver(String promoCode) {

            this.promoCode = promoCode;
        }

        @Override
        public void onSuccess(PromoCodeReserveResponse response) {

            hidePromoLoading();
            showPromoApplied(response, promoCode);
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "An error occurred while reserving promo code", e);
            hidePromoLoading();
            showPromoError(e);
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            showPromoLoading();
            disposables.add(disposable);
        }
    }


    /**
     * On success the quote is applied first and rewards are bound after, because bindRewards reads
     * the stored reservation and the fresh subtotal. Errors go to handleCheckBillError.
     */
    private final class CheckQuoteObserver implements io.reactivex.SingleObserver<CartQuoteResponse> {
        @Override
        public void onSuccess(CartQuoteResponse cartQuoteResponse) {
            onQuoteLoaded(cartQuoteResponse);
            bindRewards(cartQuoteResponse);
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "Error occurred while performing check bill", e);
            handleCheckBillError(e);
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            disposables.add(disposable);
        }
    }

    /**
     * For an AppException with code E2115, shows the business-not-active message, removes the
     * preferred business and returns to the store list without the retry UI. Other AppExceptions
     * show the retry area and then the error. Non-AppException errors show the retry area and are
     * wrapped as an internal error. When the fragment has no context, the wrapping step and
     * showError are both skipped.
     */
    private void handleCheckBillError(Throwable e) {

        AppException exception = null;

        if (e instanceof AppException) {

            exception = (AppException) e;
            if (exception.getCode().equals("E2115")) {
                AppPreferences.showShortMessage(getActivity().getResources().getString(R.string.business_not_active_message), getActivity());
                BusinessHelper.removePreferredBusinessInfo(getActivity());
                returnToStores();
                return;
            } else {
                showCheckBillError();
            }
        } else {
            showCheckBillError();

            Context context = getContext();
            if (context == null) {
                return;
            }
            exception = AppException.fromInternalError(e, context);
        }

        showError(exception);
    }


}
