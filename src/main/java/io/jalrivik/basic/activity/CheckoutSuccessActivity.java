/*
 * Shows the order confirmation after a successful checkout: onCreate clears the cart and the
 * stored checkout, payment and order info, reads the order details from intent extras, and fills
 * in the receipt, QR code, tracking link and configured messages. The extras set the fields that
 * later steps read, so they must be read before showAdditionalMessage and the delayed callbacks
 * run. Once the window is attached, customers with a rewards-enabled business, a stored user token
 * and a rewards enrollment flag get a delayed points request. One of the two inner observers
 * renders its result and offers a retry on failure. Every rewards subscription goes into one
 * CompositeDisposable, which onDestroy disposes.
 */
package io.jalrivik.basic.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.inject.Inject;

import app.checkout.SaveCardOnFileAsyncTask;
import app.checkout.TransactionSyncAsyncTask;
import app.di.RewardsFragmentComponent;
import app.service.RewardsService;
import app.util.AppPreferences;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.AdditionalInfoMessage;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.request.SaveCardOnFIleRequest;
import io.jalrivik.basic.rest.response.AwardPointsForSaleResponse;
import io.jalrivik.basic.rest.response.DraftPointsForSaleResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.PurchaseHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import helper.ProviderNameHelper;

import com.annimon.stream.Optional;

import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class CheckoutSuccessActivity extends BaseJalrivikActivity {

    /**
     * Business settings loaded in onCreate; the tracking row is shown only when their delivery
     * provider list is non-null and non-empty.
     */
    private BusinessInfo businessInfo;

    /**
     * Transaction id from the intent; it keys the QR code, the order id label, delivery tracking,
     * the card-save task and both rewards requests.
     */
    private String orderTrxId;
    private String orderNumber;
    private String orderAmount;
    /**
     * Stays null unless the intent extra has non-blank text, so the tracking task may receive
     * null.
     */
    private String estimatedDeliveryTime;
    private String deliveryTrackingUrl;
    /**
     * Raw enum names from the intent; resolveAdditionalMessage turns them into CollectionMethod
     * and PaymentMethod, while the rewards path compares paymentType by name.
     */
    private String orderType;
    private String paymentType;

    /**
     * Flow defaults to false and the duplicate flag to true when their extras are missing; the
     * save-card dialog needs both to be true.
     */
    private boolean saveCardOnFileFlowEnabled;
    private boolean saveCardOnFileDuplicate;

    private LinearLayout pointsDetailLayout;
    private LinearLayout rewardsLoadingLayout;
    private LinearLayout viewRewardsLayout;
    private LinearLayout pointsRetryLayout;
    private TextView accumulatedPointTitle;
    private TextView accumulatedPointText;
    private RewardsFragmentComponent screenComponent;
    /**
     * Holds the activity itself so anonymous click listeners, where this means the listener, can
     * build intents.
     */
    private Context context;

    @Inject
    RewardsService rewardsService;

    /**
     * Filled by the observers' onSubscribe; disposing it in onDestroy stops pending rewards
     * results from reaching this screen's views after destruction.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private Optional<AdditionalInfoMessage> resolveAdditionalMessage() {
        // The payment tasks that open this screen straight from a gateway's result (Apriva,
        // CreditCall, the saved card, ...) don't send the order type: no configured message then.
        // valueOf throws IllegalArgumentException when it isn't an exact, case-sensitive constant
        // name, out of showAdditionalMessage during onCreate.
        if (orderType == null) {
            return Optional.empty();
        }
        // Example: "PICK_UP" with "CASH_ON_COLLECT" ends in the pick-up pay-later message.
        // Collection methods other than the two cases below reach default and return empty.
        CollectionMethod collectionMethod = CollectionMethod.valueOf(orderType);

        switch (collectionMethod) {
            case DELIVER:

                // paymentType must be non-null here, because Enum.valueOf on a null name throws
                // NullPointerException. Payment methods other than the two cases fall to the break
                // and return empty.
                PaymentMethod payMethod = PaymentMethod.valueOf(paymentType);

                switch (payMethod) {

                    case PAY_NOW:
                        return BusinessHelper.StoreFrontConfigs.getCheckoutSuccessDeliveryPayNowMessage(getApplicationContext());
                    case CASH_ON_COLLECT:
                        return BusinessHelper.StoreFrontConfigs.getCheckoutSuccessDeliveryPayLaterMessage(getApplicationContext());
                }

                break;

            case PICK_UP:
                switch (PaymentMethod.valueOf(paymentType)) {

                    case PAY_NOW:
                        return BusinessHelper.StoreFrontConfigs.getCheckoutSuccessPickUpPayNowMessage(getApplicationContext());
                    case CASH_ON_COLLECT:
                        return BusinessHelper.StoreFrontConfigs.getCheckoutSuccessPickUpPayLaterMessage(getApplicationContext());
                }
                break;
            default:
                break;
        }

        return Optional.empty();
    }

    private void hideLoyaltyCard(BusinessInfo business) {
        // The business argument is not read; the loyalty card is always hidden.
        LinearLayout lcLayout = findViewById(R.id.checkoutLoyaltyCard);
        lcLayout.setVisibility(View.GONE);
    }

    private void startSaveCardOnFile(ProgressBar progressBar, AlertDialog alertDialog, SaveCardOnFIleRequest saveCardOnFIleRequest, LinearLayout errorView,
                                     LinearLayout contentView, TextView errorMessage, LinearLayout successBtnView, LinearLayout normalBtnView) {

        // Hands the dialog, its views and the order's transaction id to the task so its result can
        // be shown inside the same dialog; the task runs with one empty-string parameter.
        SaveCardOnFileAsyncTask saveCardOnFileAsyncTask = new SaveCardOnFileAsyncTask(this, progressBar, alertDialog, saveCardOnFIleRequest, orderTrxId, errorView,
                contentView, errorMessage, successBtnView, normalBtnView);

        saveCardOnFileAsyncTask.execute("");
    }

    private void showSaveCardDialog() {
        // Inflates a custom layout holding a content view, an error view and two button rows, so
        // one dialog can show the offer, progress, error or success.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.card_on_file_save_accept_dialog, null);
        builder.setView(view);
        // The dialog is created before the listeners are attached because the cancel, save and OK
        // handlers all capture it.
        final AlertDialog dialog = builder.create();

        Button cancelSaveBtn = (Button) view.findViewById(R.id.cancelSaveCard);
        cancelSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button saveCardBtn = (Button) view.findViewById(R.id.saveCard);
        Button okBtn = (Button) view.findViewById(R.id.okButton);

        saveCardBtn.setClickable(true);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final LinearLayout errorView = (LinearLayout) view.findViewById(R.id.errorView);
        final LinearLayout contentView = (LinearLayout) view.findViewById(R.id.contentView);
        final TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
        final LinearLayout successBtnView = (LinearLayout) view.findViewById(R.id.successBtnView);
        final LinearLayout normalBtnView = (LinearLayout) view.findViewById(R.id.normalBtnView);

        saveCardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Disabling the button stops a second tap from starting another save while the
                // first runs; nothing in this method turns it back on.
                saveCardBtn.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);

                // The request is sent empty from here; the task gets the transaction id
                // separately.
                SaveCardOnFIleRequest saveCardOnFIleRequest = new SaveCardOnFIleRequest();

                startSaveCardOnFile(progressBar, dialog, saveCardOnFIleRequest, errorView,
                        contentView, errorMessage, successBtnView, normalBtnView);
            }
        });

        // The OK button, like cancel, only dismisses the dialog.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showAdditionalMessage() {

        LinearLayout additionalMessageLayout = findViewById(R.id.checkOutAdditionalMessageLayout);
        TextView additionalMessageLabel = findViewById(R.id.checkOutAdditionalMessageLayoutTitle);
        TextView additionaMessageValue = findViewById(R.id.checkOutAdditionalMessageLayoutText);

        // Depends on orderType and paymentType, so onCreate calls this only after reading them
        // from the intent.
        Optional<AdditionalInfoMessage> optionalMsg = resolveAdditionalMessage();

        // With no configured message, the layout keeps the visibility set in the XML.
        if (!optionalMsg.isEmpty()) {
            additionalMessageLayout.setVisibility(View.VISIBLE);
            AdditionalInfoMessage additionalInfoMessage = optionalMsg.get();

            AdditionalInfoMessage.Message1 title = additionalInfoMessage.getTitle();
            AdditionalInfoMessage.Message1 text = additionalInfoMessage.getText();

            // Only the English text is used. A blank title or text leaves its label untouched, so
            // a message can show a title alone, a text alone or both. Html.fromHtml renders markup
            // in them.
            if (!TextUtils.isEmpty(title.getEn())) {
                additionalMessageLabel.setVisibility(View.VISIBLE);
                additionalMessageLabel.setText(Html.fromHtml(title.getEn()));
            }
            if (!TextUtils.isEmpty(text.getEn())) {
                additionaMessageValue.setVisibility(View.VISIBLE);
                additionaMessageValue.setText(Html.fromHtml(text.getEn()));
            }
        }
    }

    public void openDeliveryTracking() {

        // Passes the transaction id, delivery time, tracking URL and amount to the task; the time
        // and URL may be null when their extras were blank.
        TransactionSyncAsyncTask transactionSyncAsyncTask = new TransactionSyncAsyncTask(orderTrxId, estimatedDeliveryTime, deliveryTrackingUrl, orderAmount, this);
        transactionSyncAsyncTask.execute("");
    }

    public void goToMainScreen() {
        // Opens the main screen on top without finishing this activity; with back disabled, this
        // is how the user leaves.
        Intent mainScreenIntent = new Intent(this, MainActivity.class);
        startActivity(mainScreenIntent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The rewards card appears only when the business has rewards, the stored user token is
        // non-empty and the enrollment extra equals "true" ignoring case. A missing extra fails
        // the null check before equalsIgnoreCase is reached.
        if (BusinessHelper.isRewardsEnabledBusiness(this) && !AppPreferences.getUserToken(this).isEmpty()
                && (getIntent().getStringExtra("IS_CUSTOMER_ENROLLED_FOR_REWARDS")) != null
                && ((getIntent().getStringExtra("IS_CUSTOMER_ENROLLED_FOR_REWARDS"))).equalsIgnoreCase("true")) {
            LinearLayout rewardsLayout = findViewById(R.id.checkoutRewardsCard);
            rewardsLayout.setVisibility(View.VISIBLE);

        } else {
            return;
        }
        // Runs after a delay taken from an integer resource. rewardsService is injected at the end
        // of onCreate, which comes before the window is attached, so it is set when this runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // A pay-later order asks for draft points and any other payment asks for awarded
                // points. A null paymentType makes equalsIgnoreCase false and so takes the award
                // path.
                if (PaymentMethod.CASH_ON_COLLECT.name().equalsIgnoreCase(paymentType)) {
                    rewardsService.getDraftPointsForSale(orderTrxId).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new CheckoutSuccessActivity.DraftPointsObserver());
                } else {
                    rewardsService.awardPointsForSale(orderTrxId).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new CheckoutSuccessActivity.AwardPointsObserver());
                }
            }
        }, getResources().getInteger(R.integer.accumulated_points_retrieval_delay_time));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkout_success_screen);

        // Action bar setup needs setContentView first; getSupportActionBar is assumed non-null for
        // this activity's theme.
        getSupportActionBar().setTitle(this.getString(R.string.checkout_success_screen_title));

        Drawable drawable = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        // Tints the up arrow with the primary button text colour before it becomes the home
        // indicator.
        drawable.setColorFilter(this.getResources().getColor(R.color.primary_button_text_color), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(drawable);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // context is saved early so listeners created later in this method and in the observers
        // can use it.
        businessInfo = BusinessHelper.getBusinessInfo(this);
        context = this;

        //reset cart
        CartHelper.resetCart(this);

        //reset appPreferences
        AppPreferences.resetCheckoutInfo(this);
        // Clears the payment and order preferences as well, so the next checkout starts from empty
        // state; the values this screen needs come from the intent.
        AppPreferences.resetPaymentInfo(this);
        AppPreferences.resetOrderInfo(this);

        //Save the order Trx ID
        orderTrxId = getIntent().getStringExtra("ORDER_TRX_ID_INTENT");
        // Amount, number and transaction id arrive as strings; the amount is parsed only when the
        // total is formatted further down.
        orderAmount = getIntent().getStringExtra("ORDER_AMOUNT_INTENT");
        orderNumber = getIntent().getStringExtra("ORDER_NUMBER_INTENT");
        orderType = getIntent().getStringExtra("CHECKOUT_ORDER_TYPE");
        paymentType = getIntent().getStringExtra("CHECKOUT_PAYMENT_TYPE");

        if (getIntent().getStringExtra("ESTIMATED_DELIVERY_TIME") != null &&
                !getIntent().getStringExtra("ESTIMATED_DELIVERY_TIME").trim().equals("")) {
            estimatedDeliveryTime = getIntent().getStringExtra("ESTIMATED_DELIVERY_TIME");
        }

        if (getIntent().getStringExtra("DELIVERY_TRACKING_URL") != null &&
                !getIntent().getStringExtra("DELIVERY_TRACKING_URL").trim().equals("")) {
            deliveryTrackingUrl = getIntent().getStringExtra("DELIVERY_TRACKING_URL");
        }

        LinearLayout postPickupSuccessMessages = (LinearLayout) findViewById(R.id.postPickupSuccessMessages);
        TextView pickupSuccessMessageText = (TextView) findViewById(R.id.postPickupSuccessMessageText);
        TextView pickupSuccessMessageTitle = (TextView) findViewById(R.id.postPickupSuccessMessageTitle);

        LinearLayout trackMapLayout = (LinearLayout) findViewById(R.id.trackMapLayout);

        // Example: one delivery provider and a URL of "  " hide the map row, because the URL is
        // blank after trim; the URL field is already null in that case.
        if (businessInfo.getDeliveryProviders() != null &&
                businessInfo.getDeliveryProviders().size() != 0 &&
                deliveryTrackingUrl != null && !deliveryTrackingUrl.trim().equals("")) {
            trackMapLayout.setVisibility(View.VISIBLE);
        } else {
            trackMapLayout.setVisibility(View.GONE);
        }

        // The pickup message text is HTML, while the optional title is set as plain text. Without
        // a message, both the container and the text view are hidden.
        if (getIntent().getStringExtra("PICKUP_POST_CHECKOUT_SUCCESS_INTENT") != null) {
            pickupSuccessMessageText.setText(Html.fromHtml(getIntent().getStringExtra("PICKUP_POST_CHECKOUT_SUCCESS_INTENT")));
            if(getIntent().getStringExtra("PICKUP_POST_CHECKOUT_SUCCESS_TITLE") != null) {
                pickupSuccessMessageTitle.setText(getIntent().getStringExtra("PICKUP_POST_CHECKOUT_SUCCESS_TITLE"));
            }
        } else {
            postPickupSuccessMessages.setVisibility(View.GONE);
            pickupSuccessMessageText.setVisibility(View.GONE);
        }

        saveCardOnFileFlowEnabled = getIntent().getBooleanExtra("SAVE_CARD_ONFILE_FLOW_ENALED", false);
        // Defaulting to true means a missing duplicate extra does not block the dialog on its own.
        saveCardOnFileDuplicate = getIntent().getBooleanExtra("SAVE_CARD_ON_FILE_DUPLICATE", true);

        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(this);

        ImageView orderQR = (ImageView) findViewById(R.id.orderQRCode);
        TextView receiptId = (TextView) findViewById(R.id.receiptIdText);
        TextView totalAmountText = (TextView) findViewById(R.id.totalAmountText);

        // Uses the local businessInfo just loaded, which shadows the field of the same name.
        hideLoyaltyCard(businessInfo);

        // The QR code encodes the transaction id, which can be null when the extra is absent.
        orderQR.setImageBitmap(PurchaseHelper.getQRCode(orderTrxId));

        int showDigits = getApplicationContext().getResources().getInteger(R.integer.payment_transaction_show_digits);

        // Example: order number "1042" is shown as "#1042"; without the extra, the whole order
        // number section is hidden.
        if (getIntent().getStringExtra("ORDER_NUMBER_INTENT") != null) {
            receiptId.setText("#" + orderNumber);
        } else {
            findViewById(R.id.orderNumberSection).setVisibility(View.GONE);
        }

        TextView orderIdText = (TextView) findViewById(R.id.orderIdText);
        // The order id string resource is a format template that takes the transaction id as its
        // only argument.
        orderIdText.setText(String.format(getString(R.string.purchase_screen_order_id_text), orderTrxId));

        // The TextView's current layout text is the format template. The parsed and
        // price-formatted amount fills it, and the result is rendered as HTML.
        totalAmountText.setText(Html.fromHtml(String.format(totalAmountText.getText().toString(), AppPreferences.formatPrice(this, AppPreferences.parseAmount(orderAmount)))));

        trackMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeliveryTracking();
            }
        });

        // The save-card offer is shown one second after creation, and only when the flow is
        // enabled and the duplicate flag is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (saveCardOnFileFlowEnabled && saveCardOnFileDuplicate) {
                    showSaveCardDialog();
                }
            }
        }, 1000);

        // Runs after orderType and paymentType are assigned; an unknown enum name throws from here
        // and stops onCreate.
        showAdditionalMessage();

        // Builds a session-scoped component from the application's app component and injects
        // rewardsService into this activity.
        screenComponent = ((JalrivikApp) getApplicationContext()).appComponent.sessionInjector()
                .build();
        screenComponent.inject(this);
    }

    /**
     * Takes a View so it fits an android:onClick handler in a layout.
     */
    public void onGoToHomeClick(View view) {

        goToMainScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes to the main screen, then the super call still sees the item.
        switch (item.getItemId()) {
            case android.R.id.home:
                goToMainScreen();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending rewards subscriptions before the base class tears the activity
        // down.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Renders the awarded-points result for orders paid up front; on failure it shows the retry
     * row.
     */
    private final class AwardPointsObserver implements SingleObserver<AwardPointsForSaleResponse> {

        @Override
        public void onError(Throwable error) {
            // Views are looked up again on each callback and stored in the fields that the retry
            // listener reads.
            rewardsLoadingLayout = (LinearLayout) findViewById(R.id.rewardsLoadingLayout);

            pointsRetryLayout = (LinearLayout) findViewById(R.id.pointsRetryLayout);
            pointsRetryLayout.setVisibility(View.VISIBLE);
            Button pointsRetryBtn = (Button) findViewById(R.id.pointsRetryBtn);

            rewardsLoadingLayout.setVisibility(View.GONE);
            // Each retry hides the retry row, shows loading again and subscribes a new observer,
            // so repeated failures can be retried without limit.
            pointsRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pointsRetryLayout.setVisibility(View.GONE);
                    rewardsLoadingLayout.setVisibility(View.VISIBLE);
                    rewardsService.awardPointsForSale(orderTrxId).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new CheckoutSuccessActivity.AwardPointsObserver());
                }
            });
        }

        @Override
        public void onSuccess(final AwardPointsForSaleResponse resp) {
            String pointsAccumulatedTitle = "";
            String pointsAccumulatedText = "";
            rewardsLoadingLayout = (LinearLayout) findViewById(R.id.rewardsLoadingLayout);
            rewardsLoadingLayout.setVisibility(View.GONE);
            Button pointsRetryBtn;

            // Counts as success only with a non-null response whose success Boolean is true; null
            // or false takes the retry branch below.
            if (resp != null && resp.getSuccess() != null && resp.getSuccess()) {
                pointsDetailLayout = (LinearLayout) findViewById(R.id.pointsDetailLayout);
                pointsDetailLayout.setVisibility(View.VISIBLE);
                // An absent configured message falls back to the pay-now string resources.
                Optional<AdditionalInfoMessage> payNowCheckoutSuccessMessage = BusinessHelper.StoreFrontConfigs.getRewardsPayNowCheckoutSuccessMessage(getApplicationContext());

                accumulatedPointTitle = (TextView) findViewById(R.id.accumulated_point_title);
                accumulatedPointText = (TextView) findViewById(R.id.accumulated_point_text);

                String providerName = "";

                // providerName stays empty unless the configured provider name matches one
                // specific value, ignoring case; only then is it formatted for display.
                Optional<String> rewardsProviderNameOptional = BusinessHelper.getRewardsProviderName(getApplicationContext());
                if (rewardsProviderNameOptional.isPresent() && !rewardsProviderNameOptional.isEmpty()
                        && rewardsProviderNameOptional.get().equalsIgnoreCase("fivestars")) {
                    providerName = ProviderNameHelper.formatProviderName(rewardsProviderNameOptional.orElse(""));
                }

                String rewardsTabName;
                // The configured tab name wins, and the string resource is the fallback. It feeds
                // both the message text and the view-rewards button.
                Optional<String> configuredRewardsTabName = BusinessHelper.StoreFrontConfigs.getRewardsTabName(getApplicationContext());

                if (configuredRewardsTabName.isPresent() && !configuredRewardsTabName.isEmpty()) {
                    rewardsTabName = configuredRewardsTabName.get();
                } else {
                    rewardsTabName = getResources().getString(R.string.title_my_rewards);
                }

                // True exactly when no message is configured. The resource title is formatted with
                // the awarded points and provider name as its two arguments.
                if (!payNowCheckoutSuccessMessage.isPresent() && payNowCheckoutSuccessMessage.isEmpty()) {
                    pointsAccumulatedTitle = String.format(getResources().getString(R.string.pay_now_accumulated_points_success_title_message), String.valueOf(resp.getAwardedPoints()), providerName);
                    pointsAccumulatedText = getResources().getString(R.string.pay_now_accumulated_points_success_text_message);
                } else {

                    AdditionalInfoMessage additionalInfoMessage = payNowCheckoutSuccessMessage.get();

                    AdditionalInfoMessage.Message1 title = additionalInfoMessage.getTitle();
                    AdditionalInfoMessage.Message1 text = additionalInfoMessage.getText();

                    if (!TextUtils.isEmpty(title.getEn())) {
                        // Example: the title "You earned {0} points{1}" with 25 points and an
                        // empty provider name becomes "You earned 25 points". A blank title leaves
                        // it as the empty string.
                        pointsAccumulatedTitle = title.getEn().replace("{0}", String.valueOf(resp.getAwardedPoints())).replace("{1}", providerName);
                    }
                    if (!TextUtils.isEmpty(text.getEn())) {
                        pointsAccumulatedText = text.getEn();

                        // In the body text, {0} stands for the rewards tab name instead of the
                        // points.
                        if (pointsAccumulatedText.contains("{0}")) {
                            pointsAccumulatedText = pointsAccumulatedText.replace("{0}", rewardsTabName);
                        }
                    }
                }

                accumulatedPointTitle.setText(pointsAccumulatedTitle);
                accumulatedPointText.setText(pointsAccumulatedText);

                viewRewardsLayout = (LinearLayout) findViewById(R.id.view_rewards_layout);
                TextView viewRewardsTxt = (TextView) findViewById(R.id.view_rewards_text);
                viewRewardsTxt.setText(String.format(getResources().getString(R.string.view_rewards_btn_text), rewardsTabName));
                // Opens the main screen with an extra naming the rewards tab to show.
                viewRewardsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("MAIN_ACTIVITY_FRAG_INTENT", AppPreferences.NavigationTab.REWARDS_V2.toString());
                        startActivity(intent);
                    }
                });

            } else {

                rewardsLoadingLayout = (LinearLayout) findViewById(R.id.rewardsLoadingLayout);
                pointsRetryLayout = (LinearLayout) findViewById(R.id.pointsRetryLayout);
                pointsRetryLayout.setVisibility(View.VISIBLE);
                pointsRetryBtn = (Button) findViewById(R.id.pointsRetryBtn);

                rewardsLoadingLayout.setVisibility(View.GONE);

                // Retrying after an unsuccessful response requests awarded points again, as the
                // error path does.
                pointsRetryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pointsRetryLayout.setVisibility(View.GONE);
                        rewardsLoadingLayout.setVisibility(View.VISIBLE);
                        rewardsService.awardPointsForSale(orderTrxId).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CheckoutSuccessActivity.AwardPointsObserver());

                    }
                });

            }

        }

        /**
         * Registering each subscription lets onDestroy cancel it.
         */
        @Override
        public void onSubscribe(final Disposable disposable) {
            disposables.add(disposable);
        }
    }

    /**
     * Renders the draft-points result for pay-later orders with the pay-later messages; otherwise
     * it mirrors AwardPointsObserver.
     */
    private final class DraftPointsObserver implements
            SingleObserver<DraftPointsForSaleResponse> {

        @Override
        public void onError(Throwable error) {

            rewardsLoadingLayout = (LinearLayout) findViewById(R.id.rewardsLoadingLayout);
            rewardsLoadingLayout.setVisibility(View.GONE);

            pointsRetryLayout = (LinearLayout) findViewById(R.id.pointsRetryLayout);
            pointsRetryLayout.setVisibility(View.VISIBLE);
            Button pointsRetryBtn = (Button) findViewById(R.id.pointsRetryBtn);

            // Retrying after a draft failure requests draft points again and reports to a
            // DraftPointsObserver.
            pointsRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pointsRetryLayout.setVisibility(View.GONE);
                    rewardsLoadingLayout.setVisibility(View.VISIBLE);
                    rewardsService.getDraftPointsForSale(orderTrxId).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new CheckoutSuccessActivity.DraftPointsObserver());
                }
            });
        }

        @Override
        public void onSuccess(final DraftPointsForSaleResponse resp) {
            String pointsAccumulatedTitle = "";
            String pointsAccumulatedText = "";
            rewardsLoadingLayout = (LinearLayout) findViewById(R.id.rewardsLoadingLayout);
            rewardsLoadingLayout.setVisibility(View.GONE);
            Button pointsRetryBtn;

            // Any non-null response is shown as a result here; no success flag is checked.
            if (resp != null) {
                pointsDetailLayout = (LinearLayout) findViewById(R.id.pointsDetailLayout);
                pointsDetailLayout.setVisibility(View.VISIBLE);
                // An absent configured pay-later message falls back to the pay-later string
                // resources.
                Optional<AdditionalInfoMessage> payLaterCheckoutSuccessMessage = BusinessHelper.StoreFrontConfigs.getRewardsPayLaterCheckoutSuccessMessage(getApplicationContext());

                accumulatedPointTitle = (TextView) findViewById(R.id.accumulated_point_title);
                accumulatedPointText = (TextView) findViewById(R.id.accumulated_point_text);

                String providerName = "";

                Optional<String> rewardsProviderNameOptional = BusinessHelper.getRewardsProviderName(getApplicationContext());
                if (rewardsProviderNameOptional.isPresent() && !rewardsProviderNameOptional.isEmpty()
                        && rewardsProviderNameOptional.get().equalsIgnoreCase("fivestars")) {
                    providerName = ProviderNameHelper.formatProviderName(rewardsProviderNameOptional.orElse(""));
                }

                String rewardsTabName;
                Optional<String> configuredRewardsTabName = BusinessHelper.StoreFrontConfigs.getRewardsTabName(getApplicationContext());

                if (configuredRewardsTabName.isPresent() && !configuredRewardsTabName.isEmpty()) {
                    rewardsTabName = configuredRewardsTabName.get();
                } else {
                    rewardsTabName = getResources().getString(R.string.title_my_rewards);
                }

                // True exactly when no message is configured; the resource title takes the draft
                // points and the provider name.
                if (!payLaterCheckoutSuccessMessage.isPresent() && payLaterCheckoutSuccessMessage.isEmpty()) {
                    pointsAccumulatedTitle = String.format(getResources().getString(R.string.pay_later_accumulated_points_success_title_message), String.valueOf(resp.getAwardedPoints()), providerName);
                    pointsAccumulatedText = getResources().getString(R.string.pay_later_accumulated_points_success_text_message);
                } else {

                    AdditionalInfoMessage additionalInfoMessage = payLaterCheckoutSuccessMessage.get();

                    AdditionalInfoMessage.Message1 title = additionalInfoMessage.getTitle();
                    AdditionalInfoMessage.Message1 text = additionalInfoMessage.getText();

                    if (!TextUtils.isEmpty(title.getEn())) {
                        // Example: "{0} points pending{1}" with 40 points and an empty provider
                        // name becomes "40 points pending".
                        pointsAccumulatedTitle = title.getEn().replace("{0}", String.valueOf(resp.getAwardedPoints())).replace("{1}", providerName);
                    }
                    if (!TextUtils.isEmpty(text.getEn())) {
                        pointsAccumulatedText = text.getEn();

                        if (pointsAccumulatedText.contains("{0}")) {
                            pointsAccumulatedText = pointsAccumulatedText.replace("{0}", rewardsTabName);
                        }
                    }
                }

                accumulatedPointTitle.setText(pointsAccumulatedTitle);
                accumulatedPointText.setText(pointsAccumulatedText);

                viewRewardsLayout = (LinearLayout) findViewById(R.id.view_rewards_layout);
                TextView viewRewardsTxt = (TextView) findViewById(R.id.view_rewards_text);
                viewRewardsTxt.setText(String.format(getResources().getString(R.string.view_rewards_btn_text), rewardsTabName));
                viewRewardsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("MAIN_ACTIVITY_FRAG_INTENT", AppPreferences.NavigationTab.REWARDS_V2.toString());
                        startActivity(intent);
                    }
                });

            } else {

                // Reached only when the response is null.
                rewardsLoadingLayout = (LinearLayout) findViewById(R.id.rewardsLoadingLayout);
                pointsRetryLayout = (LinearLayout) findViewById(R.id.pointsRetryLayout);
                pointsRetryLayout.setVisibility(View.VISIBLE);
                pointsRetryBtn = (Button) findViewById(R.id.pointsRetryBtn);

                rewardsLoadingLayout.setVisibility(View.GONE);

                // This retry listener requests awarded points and reports to an
                // AwardPointsObserver, unlike the onError retry above, which requests draft
                // points.
                pointsRetryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pointsRetryLayout.setVisibility(View.GONE);
                        rewardsLoadingLayout.setVisibility(View.VISIBLE);
                        rewardsService.awardPointsForSale(orderTrxId).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CheckoutSuccessActivity.AwardPointsObserver());

                    }
                });

            }

        }

        /**
         * Adds the subscription to the shared set disposed in onDestroy.
         */
        @Override
        public void onSubscribe(final Disposable disposable) {
            disposables.add(disposable);
        }
    }

}
