/*
 * Shows the shopping cart, filling the shared cartItems list with single items followed by bundled
 * items from CartHelper and drawing it through CartAdapter and CartHelper.renderCartView. Tapping
 * the checkout area leads to an alcohol age dialog, an order-ahead error dialog, or
 * startCheckoutRecommendation, which may show a cross-sell dialog before proceedToCheckout.
 * proceedToCheckout checks reserved amount-based rewards against the cart total, logs Facebook and
 * Firebase checkout events, and either sends the user to sign-in or starts CheckoutLoader.
 * onCreateView must run before onResume and the click handlers, because it opens the Realm, builds
 * the adapter and finds the views they use, and onDestroyView closes that Realm.
 */
package app.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.checkout.CheckoutLoader;
import app.checkout.TaskCallback;
import cache.CacheDataAccess;
import app.melvitro.RealmProvider;
import app.util.AppPreferences;
import app.util.GridSpacingDecoration;
import app.util.JsonUtil;

import com.annimon.stream.Stream;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.FacebookProductItem;
import io.jalrivik.basic.rest.domain.ProductDetailsForRecommendation;
import io.jalrivik.basic.rest.domain.ProductRecommendationSummaryAtCheckout;
import io.jalrivik.basic.rest.domain.RewardsCampaign;
import io.jalrivik.basic.rest.request.RecommendationRequest;
import io.jalrivik.basic.rest.response.ProductResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartBundledItem;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.realm.Realm;

import listener.CartItemChangeListener;

import recommendation.RecommendationTask2;

import ui.adapter.CartAdapter;
import ui.adapter.ProductGridAdapter4;
import ui.adapter.RewardsRule;

import recommendation.RecommendationType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartFragment extends Fragment {

    CartAdapter cartAdapter;
    /**
     * Holds single items first and then bundled items; onResume refills this same instance with
     * clear and addAll, and it is the list given to CartAdapter, renderCartView, the alcohol check
     * and both analytics loggers.
     */
    List<CartItem> cartItems = new ArrayList<>();
    private LinearLayout checkoutButtonArea;
    /**
     * Opened in onCreateView and closed in onDestroyView; repository wraps it and is passed on to
     * CheckoutLoader.
     */
    private Realm realm;
    private CacheDataAccess repository;
    private View rootView;
    private TextView taxView;
    private TextView checkoutButtonText;
    private RecyclerView cartList;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Default age used in the alcohol warning text; onCreateView replaces it with the value of the
     * first store front config named PurchaseRestrictedAge when that value is non-null.
     */
    private String restrictedAge = "21";
    private BusinessInfo businessInfo;
    /**
     * Set to businessInfo in onCreateView when no preferred business is stored, so recommendation
     * and filtering code can use it without a fallback of its own.
     */
    private BusinessInfo preferredBusinessInfo;
    /**
     * Created in onCreateView; logFacebookCheckout depends on it having been set.
     */
    private AppEventsLogger facebookLogger;

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    /**
     * When a checkout request is sent, and if recommendation is enabled show a pop up with
     * recommended products.
     */
    private void startCheckoutRecommendation() {

        // When the preferred business has recommendations turned off, the else branch goes
        // directly to proceedToCheckout with no request and no progress display.
        if (BusinessHelper.isProductRecommendationEnabled(preferredBusinessInfo.getPluginSummary())) {

            final LinearLayout progressArea = ((LinearLayout) rootView.findViewById(R.id.progressCircleArea));
            final LinearLayout checkoutArea = ((LinearLayout) rootView.findViewById(R.id.checkoutBtnArea));
            final TextView textViewProgress = (TextView) rootView.findViewById(R.id.checkoutProcessingText);

            // The checkout button is swapped for the progress area while the request runs; every
            // branch of the callback below swaps them back before continuing.
            checkoutArea.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);

            textViewProgress.setText(getActivity().getString(R.string.pre_order_screen_initiate_checkout));
            RecommendationRequest request = new RecommendationRequest();
            List<ProductDetailsForRecommendation> baseProductList = new ArrayList<>();

            // Only single items form the base product list, so bundles have no effect on the
            // recommendations; this local list hides the cartItems field inside this method.
            ArrayList<CartSingleItem> cartItems = CartHelper.getItems(getActivity());
            for (CartSingleItem item : cartItems) {
                ProductDetailsForRecommendation recommend = new ProductDetailsForRecommendation();
                recommend.setProductId(item.getProductId());
                recommend.setVariantId(item.getVariant().getTypeSku());
                baseProductList.add(recommend);
            }

            request.setBaseProductList(baseProductList);

            // Any result other than a ProductRecommendationSummaryAtCheckout, including null,
            // reaches the last else and checkout continues with no dialog.
            new RecommendationTask2(getActivity(), request, preferredBusinessInfo, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object o) {

                    if (o instanceof ProductRecommendationSummaryAtCheckout) {
                        checkoutArea.setVisibility(View.VISIBLE);
                        progressArea.setVisibility(View.GONE);
                        List<ProductResponse> recommendationList = new ArrayList<>();
                        // filterRecommendations removes entries from the summary's own list and
                        // returns it, and the survivors are then copied into recommendationList.
                        recommendationList.addAll(filterRecommendations(((ProductRecommendationSummaryAtCheckout) o).getProductList()));

                        // The dialog appears only when at least one product is left after
                        // filtering; an empty result continues straight to checkout.
                        if (recommendationList.size() > 0) {
                            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());

                            LayoutInflater inflater = getLayoutInflater();
                            final View dialogView = inflater.inflate(R.layout.product_recommendation_fragment, null);
                            final RecyclerView productRecommendationListView = (RecyclerView) dialogView.findViewById(R.id.recommendation);
                            final Button noThanksButton = (Button) dialogView.findViewById(R.id.skipRecommendation);
                            noThanksButton.setVisibility(View.GONE);

                            final LinearLayout upsell = (LinearLayout) dialogView.findViewById(R.id.upsellingCartLayout);
                            upsell.setVisibility(View.GONE);
                            final RelativeLayout recommendation = (RelativeLayout) dialogView.findViewById(R.id.recommendationContainer);
                            recommendation.setVisibility(View.GONE);

                            upsell.setVisibility(View.VISIBLE);
                            recommendation.setVisibility(View.VISIBLE);

                            final TextView crossSellLabel = (TextView) dialogView.findViewById(R.id.crossSellLabel);
                            crossSellLabel.setVisibility(View.VISIBLE);

                            ((TextView) dialogView.findViewById(R.id.upsellLabel)).setVisibility(View.GONE);

                            noThanksButton.setVisibility(View.VISIBLE);

                            // A custom cross-sell title is applied only when the configured text
                            // for CROSS_SELL_CHECKOUT is not blank after trimming; otherwise the
                            // label keeps the layout's own text.
                            if (!BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.CROSS_SELL_CHECKOUT.name(), getContext()).trim().equals("")) {
                                crossSellLabel.setText(BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig(preferredBusinessInfo, RecommendationType.CROSS_SELL_CHECKOUT.name(), getContext()));
                            }

                            productRecommendationListView.setDrawingCacheEnabled(true);
                            productRecommendationListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            dialogBuilder.setView(dialogView);

                            final android.app.AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.setView(dialogView);

                            // The adapter receives the dialog as well as the products, so code in
                            // the adapter can act on the dialog.
                            RecyclerView.Adapter<ProductGridAdapter4.ProductViewHolder> productGridAdapter
                                    = new ProductGridAdapter4(getActivity(), preferredBusinessInfo, recommendationList, alertDialog);
                            productRecommendationListView.setAdapter(productGridAdapter);

                            // Lays the products out in two columns, and the decoration spaces them
                            // by 20 with the outer edges included.
                            productRecommendationListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            int spacing = 20;
                            boolean includeEdge = true;
                            productRecommendationListView.addItemDecoration(new GridSpacingDecoration(2, spacing, includeEdge));
                            productGridAdapter.notifyDataSetChanged();

                            // In this dialog, the no-thanks button dismisses it and continues to
                            // proceedToCheckout.
                            noThanksButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    proceedToCheckout(getActivity());
                                }
                            });
                            alertDialog.show();
                        } else {
                            checkoutArea.setVisibility(View.VISIBLE);
                            progressArea.setVisibility(View.GONE);
                            proceedToCheckout(getActivity());
                        }
                    } else {
                        checkoutArea.setVisibility(View.VISIBLE);
                        progressArea.setVisibility(View.GONE);
                        proceedToCheckout(getActivity());
                    }
                }
            }).execute("");

        } else {
            proceedToCheckout(getActivity());
        }
    }

    /**
     * Entry point for checkout after the recommendation step; it runs directly on the activity
     * passed in and may end by finishing that activity.
     */
    public void proceedToCheckout(Activity activity) {

        // When rewards can't be used, the final else runs the same
        // analytics-then-sign-in-or-checkout steps without any threshold check.
        if (canUseRewards(activity)) {

            double total = CartHelper.getTotal(activity);
            boolean hasAmountBasedDiscount = false;
            double amount = 0;
            double threshold = 0;

            // Every reserved rule of type AMOUNT_BASED_DISCOUNT_RULE adds its amount and its
            // threshold to running totals; rules of other types are skipped.
            List<RewardsRule> reward = AppPreferences.getReservedRewardsList(activity).getRules();
            for (RewardsRule item : reward) {

                if (item.getRuleType().name().equalsIgnoreCase(RewardsCampaign.RewardsRuleType.AMOUNT_BASED_DISCOUNT_RULE.name())) {
                    hasAmountBasedDiscount = true;

                    // The sums go through BigDecimal built from strings, so 0.1 plus 0.2 gives 0.3
                    // rather than the binary double result 0.30000000000000004.
                    amount = new BigDecimal(String.valueOf(amount)).add(new BigDecimal(String.valueOf(item.getAmount()))).doubleValue();
                    threshold = new BigDecimal(String.valueOf(threshold)).add(new BigDecimal(String.valueOf(item.getThreshold()))).doubleValue();
                }
            }

            if (hasAmountBasedDiscount) {
                // Example: thresholds of 10 and 15 give a combined threshold of 25; a total of 20
                // compares below it and shows the dialog, while a total of exactly 25 goes on to
                // checkout.
                if (new BigDecimal(String.valueOf(total)).compareTo(new BigDecimal(String.valueOf(threshold))) < 0) {
                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.remove_rewards_at_checkout, null);
                    final Button removeReward = dialogView.findViewById(R.id.rewardRemoveBtn);
                    final Button addMoreProduct = dialogView.findViewById(R.id.addMoreProduct);

                    dialogBuilder.setView(dialogView);

                    final android.app.AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.setView(dialogView);

                    removeReward.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removing the reward clears the reserved list and redraws the cart
                            // but does not go on to checkout; the user has to tap the checkout
                            // button again.
                            AppPreferences.clearReservedRewardsList(activity);
                            CartHelper.renderCartView(activity, rootView, cartItems);
                            alertDialog.dismiss();
                        }
                    });

                    addMoreProduct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Adding more products closes this activity and opens MainActivity in
                            // its place.
                            alertDialog.dismiss();
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.finish();
                            activity.startActivity(intent);
                        }
                    });
                    alertDialog.show();
                    // Returning here means no sign-in, no CheckoutLoader and no analytics for this
                    // attempt.
                    return;
                }

                if (BusinessHelper.isFacebookAnalyticsEnabled(activity)) {
                    logFacebookCheckout();
                }

                // An empty user token means no signed-in user, so sign-in is opened with an extra
                // that names the CART tab.
                if (AppPreferences.getUserToken(activity).isEmpty()) {
                    Intent intent = new Intent(activity, SignInActivity.class);
                    intent.putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT", AppPreferences.NavigationTab.CART.toString());
                    activity.finish();
                    startActivity(intent);
                } else {
                    // The loader receives the cache repository, the adapter and the root view.
                    new CheckoutLoader(activity, repository, cartAdapter, rootView).execute("");
                }
                // Returning here skips logBeginCheckout when Google Analytics is off; the Facebook
                // event has already been logged by then.
                if (!BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
                    return;
                }
            } else {

                // Rewards are usable here but no rule is amount-based, so there is no threshold to
                // check.
                if (BusinessHelper.isFacebookAnalyticsEnabled(activity)) {
                    logFacebookCheckout();
                }

                if (AppPreferences.getUserToken(activity).isEmpty()) {
                    Intent intent = new Intent(activity, SignInActivity.class);
                    intent.putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT", AppPreferences.NavigationTab.CART.toString());
                    activity.finish();
                    startActivity(intent);
                } else {
                    new CheckoutLoader(activity, repository, cartAdapter, rootView).execute("");
                }
                if (!BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
                    return;
                }
            }
        } else {
            // No rewards apply: the user isn't signed in, isn't enrolled, has no reserved rules,
            // or the business has rewards turned off.
            if (BusinessHelper.isFacebookAnalyticsEnabled(activity)) {
                logFacebookCheckout();
            }

            if (AppPreferences.getUserToken(activity).isEmpty()) {
                Intent intent = new Intent(activity, SignInActivity.class);
                intent.putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT", AppPreferences.NavigationTab.CART.toString());
                activity.finish();
                startActivity(intent);
            } else {
                new CheckoutLoader(activity, repository, cartAdapter, rootView).execute("");
            }
            if (!BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
                return;
            }
        }

        // For enhanced ecommerce begin_checkout in google Analytics
        logBeginCheckout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the reset-cart action is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_reset_cart:
                showResetCartDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so it holds only this fragment's
        // reset action.
        menu.clear();
        inflater.inflate(R.menu.actionbar_actions_reset_cart, menu);

        // The reset action is hidden when there are no single items; bundled items are not counted
        // in this check.
        if ((CartHelper.getItems(getActivity())).size() == 0) {
            MenuItem action_reset_cart = menu.findItem(R.id.action_reset_cart);

            if (action_reset_cart != null) {
                action_reset_cart.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MyCartFragment","OnCreateView MyCartFragment");
        facebookLogger = AppEventsLogger.newLogger(getActivity());
        // Keeps the soft keyboard hidden while the cart is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A new Realm is opened each time the view is created, and onDestroyView closes it.
        realm = RealmProvider.openRealm(getActivity());
        repository = new CacheDataAccess(realm);
        rootView = inflater.inflate(R.layout.cart_list_v2, container, false);

        RecyclerView rv = rootView.findViewById(R.id.cartItemList);
        this.cartList = rv;

        taxView = (TextView) rootView.findViewById(R.id.taxView);
        checkoutButtonText = (TextView) rootView.findViewById(R.id.cartCheckOutBtnText);
        checkoutButtonText.setText(BusinessHelper.OrderHeadConfigs.getCartCheckoutButtonText(getContext()));
        setHasOptionsMenu(true);

        businessInfo = BusinessHelper.getBusinessInfo(getActivity());
        preferredBusinessInfo = BusinessHelper.getPreferredBusinessInfo(getActivity());
        preferredBusinessInfo = preferredBusinessInfo == null ? businessInfo : preferredBusinessInfo;

        // The tax line is hidden only when the tax percentage is exactly 0.
        if (businessInfo.getTaxPercentage() == 0) {
            taxView.setVisibility(View.GONE);
        }

        // The age lookup runs only when both the configurations object and its config list exist;
        // otherwise the default age stays.
        if ((businessInfo.getStoreFrontConfigurations() != null) && (businessInfo.getStoreFrontConfigurations().getConfigs() != null)) {
            // Retrieve the purchase restricted age from business configurations

            AdditionalInfo configInfo = Stream.of(businessInfo.getStoreFrontConfigurations().getConfigs())
                    .filter(x -> isAgeRestrictionInfo(x)).findFirst().orElse(null);

            if ((configInfo != null) && (configInfo.getValue() != null)) {
                restrictedAge = configInfo.getValue();
            }
        }

        ArrayList<CartSingleItem> cartSingleItems = CartHelper.getItems(getActivity());
        List<CartBundledItem> cartBundles = CartHelper.getBundledItems(getActivity());

        // Singles are added before bundles; the adapter is built after the first render from this
        // same list.
        cartItems.addAll(cartSingleItems);
        cartItems.addAll(cartBundles);
        CartHelper.renderCartView(getActivity(), rootView, cartItems);

        cartAdapter = new CartAdapter(cartItems, getActivity(), rootView);

        cartList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        cartList.setAdapter(cartAdapter);

        checkoutButtonArea = (LinearLayout) rootView.findViewById(R.id.checkoutBtnArea);
        // Accepting the alcohol dialog continues directly to startCheckoutRecommendation; without
        // alcohol items, the order-ahead setting decides between checkout and the error dialog.
        checkoutButtonArea.setClickable(true);
        checkoutButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (hasAlcoholItems()) {
                    showAlcoholWarningDialog();
                } else if (isOrderAheadRequired()) {
                    startCheckoutRecommendation();
                } else {
                    showOrderAheadErrorDialog();
                }
            }
        });

        // Redeemable stamp items are checked only for stamp-enabled businesses with a signed-in
        // user; the callback refreshes the adapter and redraws using the list it is given.
        if (BusinessHelper.isStampCartEnabledBusiness(getContext()) && !AppPreferences.getUserToken(getContext()).isEmpty()) {
            CartHelper.updateCartViewWithRedeemableItem(getContext(), rootView, cartItems, new CartItemChangeListener() {
                @Override
                public void onItemsChanged(List<CartItem> cartItems) {
                    cartAdapter.notifyDataSetChanged();
                    CartHelper.renderCartView(getActivity(), rootView, cartItems);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Closing only an open Realm makes a repeated call do nothing.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        // Reloads the cart from CartHelper on every resume, so changes made on other screens
        // appear; it depends on onCreateView having set cartAdapter and checkoutButtonArea.
        getActivity().setTitle(R.string.title_pre_order);

        ArrayList<CartSingleItem> cartSingleItems = CartHelper.getItems(getActivity());
        List<CartBundledItem> cartBundles = CartHelper.getBundledItems(getActivity());

        cartItems.clear();
        cartItems.addAll(cartSingleItems);
        cartItems.addAll(cartBundles);
        CartHelper.renderCartView(getActivity(), rootView, cartItems);
        cartAdapter.notifyDataSetChanged();

        // The checkout area is made clickable again each time the fragment resumes.
        checkoutButtonArea.setClickable(true);

        super.onResume();
    }

    private static boolean canUseRewards(Context context) {


        // Short-circuit order matters: enrollment is read only for a signed-in user, and the rules
        // are checked for null before isEmpty; a missing or empty rule list gives false.
        return BusinessHelper.isRewardsEnabledBusiness(context) && !AppPreferences.getUserToken(context).isEmpty()
                && AppPreferences.getUserAccountDetails(context).isEnrolledForRewards()
                && AppPreferences.getReservedRewardsList(context) != null
                && AppPreferences.getReservedRewardsList(context).getRules() != null
                && !AppPreferences.getReservedRewardsList(context).getRules().isEmpty();
    }

    /**
     * The below method removes product which is associated for down sell / cross sell
     *
     * @param list
     * @return List<ProductResponse> list
     */
    public List<ProductResponse> filterRecommendations(List<ProductResponse> list) {

        // The two filtering blocks below are exclusive: the first runs when the cart has single
        // items and the list is not empty, and the second runs only when the cart has no single
        // items.
        List<CartSingleItem> cartSingleItems = CartHelper.getItems(getActivity());
        List<ProductResponse> removeList = new ArrayList<>();

        if (cartSingleItems.size() > 0 && list.size() > 0) {

            for (ProductResponse productResponse : list) {

                for (CartSingleItem singleItem : cartSingleItems) {

                    // Because && binds tighter than ||, a product is dropped either when its
                    // product id and first variant SKU both match a cart item (ignoring case), or
                    // when it is not active for order ahead. Example: cart holds P with SKU S1, so
                    // P whose first variant is S1 is dropped and P whose first variant is S2 is
                    // kept.
                    if (productResponse.getProductId().equalsIgnoreCase(singleItem.getProductId()) &&
                            productResponse.getVariants().getTypes().get(0).getSku()
                                    .equalsIgnoreCase(singleItem.getVariant().getTypeSku())
                            || !productResponse.isActiveForOrderAhead()) {
                        // The same product can be added once for each cart item it meets;
                        // removeAll later takes out every occurrence, so the repeats do no harm.
                        removeList.add(productResponse);
                    }
                }

                boolean visibility = true;

                // Visibility stays true unless the preferred business defines duration-based price
                // groups that disable the first variant at the current time in the business's
                // timezone.
                if (preferredBusinessInfo!=null && preferredBusinessInfo.getDurationBasePriceGroups()!=null) {
                    visibility = CartHelper.getDurationGroupVisibility(
                            productResponse.getVariants().getTypes().get(0).getDisabledGroups(),
                            preferredBusinessInfo.getDurationBasePriceGroups(),
                            preferredBusinessInfo.getTimezoneId(), getContext());
                }

                if (!visibility) {
                    removeList.add(productResponse);
                }
            }

            // removeAll changes the caller's list in place, and that same instance is returned.
            list.removeAll(removeList);
        }

        // With no single items there is nothing to match against, so products are dropped only for
        // being inactive for order ahead or hidden by a duration price group.
        if (cartSingleItems.size() == 0) {

            for (ProductResponse productResponse : list) {
                if (!productResponse.isActiveForOrderAhead()) {
                    removeList.add(productResponse);
                }

                boolean timeGroupVisibility = CartHelper.getDurationGroupVisibility(productResponse.getVariants().getTypes().get(0).getDisabledGroups(),
                            preferredBusinessInfo.getDurationBasePriceGroups(),
                        preferredBusinessInfo.getTimezoneId(), getContext());

                if (!timeGroupVisibility){
                    removeList.add(productResponse);
                }
            }

            list.removeAll(removeList);
        }

        return list;
    }

    private boolean hasAlcoholItems() {

        // Checks every cart entry, bundles included, so a single alcoholic item is enough to show
        // the warning.
        return Stream.of(cartItems).anyMatch(x -> x.isAlcoholicProduct());
    }

    private void showAlcoholWarningDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.alcohol_products_warning_dialog, null);
        dialogBuilder.setView(dialogLayout);

        final AlertDialog dialog = dialogBuilder.create();
        final ImageView close = (ImageView) dialogLayout.findViewById(R.id.alcoholProductWarningDialogClose);
        final Button acceptButton = (Button) dialogLayout.findViewById(R.id.acceptAlcoholProductsButton);
        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.cancelAlcoholProductsButton);
        final LinearLayout transparentArea = (LinearLayout) dialogLayout.findViewById(R.id.alcoholWarningAlertAlphaBg);
        final TextView restrictedAgeText = (TextView) dialogLayout.findViewById(R.id.alcoholWarningText);

        // The configured or default restricted age is inserted into the warning text's format
        // placeholder.
        restrictedAgeText.setText(String.format(getString(R.string.alcohol_products_warning_dialog_text), restrictedAge));
        // The background uses the theme's main color at 10% opacity.
        transparentArea.setBackgroundColor(CommonHelper.adjustAlpha(ContextCompat.getColor(getActivity(), R.color.theme_main_color), 0.1f));

        // Close and cancel only dismiss; accept dismisses and then starts the recommendation step.
        close.setOnClickListener(x -> onAlcoholWarningClose(dialog, x));
        cancelButton.setOnClickListener(x -> onAlcoholWarningCancel(dialog, x));
        acceptButton.setOnClickListener(x -> onAcceptAlcohol(dialog, x));

        dialog.show();
    }

    private boolean isOrderAheadRequired() {

        // Reads the preferred business from preferences on each call instead of using the field,
        // falling back to businessInfo when none is stored.
        BusinessInfo preferredBusinessInfo = BusinessHelper.getPreferredBusinessInfo(getContext());
        BusinessInfo business = preferredBusinessInfo == null ? businessInfo:preferredBusinessInfo;
        return BusinessHelper.isOrderAheadAppsEnabled(business.getPluginSummary());
    }

    private static void onAlcoholWarningClose(AlertDialog dialog, View v) {

        dialog.dismiss();
    }

    private static void onAlcoholWarningCancel(AlertDialog dialog, View v) {

        dialog.dismiss();
    }

    private void onAcceptAlcohol(AlertDialog dialog, View v) {

        dialog.dismiss();
        startCheckoutRecommendation();
    }

    private double sumItemPrices(List<FacebookProductItem> items) {

        // Adds the per-unit prices with addPrices and gives 0 for an empty list; quantities are
        // not multiplied in, so an item at 5.0 with quantity 2 and one at 3.0 with quantity 1 add
        // up to 8.0.
        return Stream.of(items)
                .map(x -> x.getItemPrice())
                .reduce((x, y) -> addPrices(x, y)).orElse(0d);
    }

    private void openBusinessStores() {

        Intent i = new Intent(getContext(), BusinessStoresActivity.class);
        // The extra uses the same string as both its key and its value.
        i.putExtra("STORE_ACTIVITY_SIGN_IN_FRAG_INTENT", "STORE_ACTIVITY_SIGN_IN_FRAG_INTENT");
        startActivity(i);
    }

    private static Double addPrices(Double x, Double y) {

        return x + y;
    }

    private static boolean isSingleItem(CartItem item) {

        return item instanceof CartSingleItem;
    }

    private static CartSingleItem asSingleItem(CartItem item) {

        return (CartSingleItem) item;
    }

    private static FacebookProductItem toFacebookItem(CartSingleItem singleItem) {

        // Unit price is the variant price plus each addon's price times its quantity: a variant at
        // 4.00 with an addon at 0.50 times 2 gives 5.00, and the item quantity is passed along
        // separately.
        double price = singleItem.getVariant().getPrice();

        for (CartItemAddon addon : singleItem.getAddons()) {

            price = price + (addon.getPrice() * addon.getQuantity());
        }

        return new FacebookProductItem(singleItem.getProductId(), singleItem.getQuantity(), price);
    }

    private static boolean isAgeRestrictionInfo(AdditionalInfo info) {

        // Matches the config name exactly and with case, and a null name doesn't match.
        return "PurchaseRestrictedAge".equals(info.getName());
    }

    private void onRedirectToStore(AlertDialog dialog, View v) {

        dialog.dismiss();
        openBusinessStores();
    }

    private void showOrderAheadErrorDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.order_ahead_business_error_dialog, null);
        dialogBuilder.setView(view);
        AlertDialog dialog = dialogBuilder.create();
        // Touching outside doesn't dismiss this dialog; its button dismisses it and opens the
        // business stores screen.
        dialog.setCanceledOnTouchOutside(false);

        final Button redirectToStore = (Button) view.findViewById(R.id.redirectToStore);

        String issueText = getResources().getString(R.string.order_ahead_issue);
        BusinessInfo businessInfo = BusinessHelper.getPreferredBusinessInfo(getContext());
        businessInfo = businessInfo == null ? this.businessInfo : businessInfo;
        // The {0} placeholder in the message is replaced with the name of the preferred business,
        // or of businessInfo when no preferred business is stored.
        issueText = issueText.replace("{0}", businessInfo.getBusinessName());

        ((TextView) view.findViewById(R.id.orderAheadErrorReason)).setText(issueText);
        redirectToStore.setOnClickListener(x -> onRedirectToStore(dialog, x));
        dialog.show();
    }

    private void logFacebookCheckout() {

        // Only single items are reported; bundled items are left out of the content, the item
        // count and the value.
        List<FacebookProductItem> items = Stream.of(cartItems)
                .filter(x -> isSingleItem(x))
                .map(x -> asSingleItem(x))
                .map(x -> toFacebookItem(x)).toList();

        Bundle params = new Bundle();
        params.putString("fb_content_type", "product_group");
        params.putString("fb_content", JsonUtil.toJson(items));
        // The currency code comes from businessInfo, not from the preferred business.
        params.putString("fb_currency", businessInfo.getCurrency().getCode());
        params.putString("fb_num_items", String.valueOf(items.size()));
        params.putString("fb_payment_info_available", String.valueOf(0));

        Log.d("MyCartFragment", String.format("Logging initiate checkout facebook event %s", params));
        // The event value is the sum of unit prices from sumItemPrices, and the params carry the
        // items as JSON.
        facebookLogger.logEvent("fb_mobile_initiated_checkout", sumItemPrices(items), params);
    }

    private void logBeginCheckout() {

        // Logs one begin_checkout event for each single item, using that item's bundle as the
        // event parameters; bundled items produce no event.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle singleproductBundle;
        for (CartItem cartItem : cartItems) {
            if (cartItem instanceof CartSingleItem) {

                CartSingleItem item = (CartSingleItem) cartItem;

                singleproductBundle = new Bundle();
                singleproductBundle.putString("item_id", item.getProductId());
                singleproductBundle.putString("item_name", item.getProductName());
                // A variant type named [base] (ignoring case) is reported under the product name;
                // any other type name, including null, is reported as it is.
                singleproductBundle.putString("item_variant"
                        , item.getVariant().getTypeName() != null
                                && item.getVariant().getTypeName().equalsIgnoreCase("[base]") ?
                                item.getProductName() : item.getVariant().getTypeName());

                // Price is built the same way as in toFacebookItem: variant price plus each
                // addon's price times its quantity, per unit.
                double totalPrice = item.getVariant().getPrice();

                for (CartItemAddon addon : item.getAddons()) {

                    totalPrice = totalPrice + (addon.getPrice() * addon.getQuantity());
                }

                singleproductBundle.putDouble("price", totalPrice);
                singleproductBundle.putString("currency", item.getCurrency());
                singleproductBundle.putLong("quantity", item.getQuantity());

                ArrayList<Bundle> arrayList = new ArrayList<Bundle>();
                arrayList.add(singleproductBundle);

                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList("item", arrayList);

                firebaseAnalytics.logEvent("begin_checkout", singleproductBundle);
            }
        }
    }

    private void showResetCartDialog() {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.remove_from_cart_dialog_box, null);
        dialogBuilder.setView(dialogLayout);
        final android.app.AlertDialog dialog = dialogBuilder.create();
        ImageView close = (ImageView) dialogLayout.findViewById(R.id.removeItemDialogClose);
        TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.dialogTitle);
        TextView dialogMessage = (TextView) dialogLayout.findViewById(R.id.removeItemMessage);

        dialogTitle.setText(getString(R.string.cart_screen_reset_cart_title));
        dialogMessage.setText(getString(R.string.cart_screen_reset_cart_message));

        Button dialogAddToCartButton =  (Button) dialogLayout.findViewById(R.id.removeItemButton);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogAddToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes cart items that have no redeemable status, saves the remaining list
                // through CartHelper and redraws the cart with it.
                firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                //remove items from cart with no redeemable status
                CartHelper.updateListOfCartItems(getContext(), CartHelper.removeNonRedeemableCartItems(cartItems,firebaseAnalytics, getContext()));
                // Filtering runs a second time on cartItems to get the list to draw, and the
                // dialog is closed afterwards.
                CartHelper.renderCartView(getActivity(), rootView, CartHelper.removeNonRedeemableCartItems(cartItems, firebaseAnalytics, getContext()));
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
