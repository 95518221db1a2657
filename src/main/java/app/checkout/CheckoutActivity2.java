/*
 * Runs a two-page checkout screen. The first page holds a collection-details fragment picked from
 * the intent's collection method, and the second holds the order summary, which appears only when
 * the bill summary is enabled. continueCheckout and onCheckoutSubmit ask CheckoutValidator for a
 * status. On failure, handleValidationStatus marks the offending fields. On success, a payment
 * method is chosen directly or through a dialog, and checkout builds a CheckoutRequest from the
 * cart and both fragments and sends it through CheckoutService. The stored paymentMethod string
 * must be set before checkout runs, because onCheckoutSuccess reads it to pick the next step:
 * success screen, gateway init, PayPal activity or card-on-file task. Shared state includes the
 * collection, payment and pickup strings, the cart quote set through setCartQuote, the last
 * CheckoutResponse, and dynamic-field maps that arrive as EventBus events.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import ui.adapter.CartStockAdapter;
import ui.adapter.PaymentMethodAdapter;
import ui.adapter.RewardsBundle;
import ui.adapter.RewardsRule;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import app.data.source.SessionManager;

import io.applova.clermont.app.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.JalrivikPgwPaymentCompleteActivity;
import io.jalrivik.basic.activity.BaseJalrivikActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivity;
import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.AppClient;
import io.jalrivik.basic.rest.domain.CheckoutBundledItem;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DeliveryProvider;
import io.jalrivik.basic.rest.domain.DeliverySupportedAreaType;
import io.jalrivik.basic.rest.domain.FacebookProductItem;
import io.jalrivik.basic.rest.domain.PayPalPaymentMainResponse;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.domain.PaymentProviders;
import io.jalrivik.basic.rest.domain.PaymentSelectionMethod;
import io.jalrivik.basic.rest.domain.PickupOption;
import io.jalrivik.basic.rest.domain.PurchaseCollectionInfo;
import io.jalrivik.basic.rest.request.AprivaPaymentInitRequest;
import io.jalrivik.basic.rest.request.CheckoutRequest;
import io.jalrivik.basic.rest.request.DeliveryInfoRequest;
import io.jalrivik.basic.rest.request.RecordPayPalPaymentRequest;
import io.jalrivik.basic.rest.request.RedeemableRewards;
import io.jalrivik.basic.rest.response.AprivaInitResponse;
import io.jalrivik.basic.rest.response.CartQuoteResponse;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.rest.response.ErrorMessage;
import io.jalrivik.basic.rest.response.PayCorpPaymentInitializeResponse;
import io.jalrivik.basic.util.helper.BusinessDeliveryHourHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.BusinessOpenHourHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CartStockHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.dao.CartStockItem;
import io.jalrivik.basic.util.helper.dao.PickupMethodSubType;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;
import io.jalrivik.basic.util.helper.tip.TipHelper;
import io.realm.Realm;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CollectionUtils;
import app.util.DeviceCompatibilityChecker;
import app.util.JsonUtil;
import app.util.OrderConfigKey;
import app.util.OrderHeadConfigHelper;
import app.util.PaymentGateway2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;


import app.payment.async.AprivaPaymentInitTask;
import app.payment.async.RecordPayPalPaymentAsyncTask;
import app.payment.async.WorldPayInitAsyncTask;

import io.reactivex.schedulers.Schedulers;

import app.di.ActivityComponent;

import app.pager.CheckoutPagerAdapter;

import app.service.CheckoutService;

import app.errors.AppException;
import app.errors.CheckoutErrorMapper;
import app.errors.PurchaseError;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;

import io.reactivex.SingleObserver;

import cart.CartQuoteHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.DynamicFieldsEvent;
import events.DynamicFieldsEvent2;

import app.config.TipPromptDisplay;

/**
 * Implements the three delivery-fragment listener interfaces. Their callbacks
 * (onDeliveryInfoReady, onScheduleTypeChanged, onDeliveryTimeChanged) only forward the new value
 * to summaryFragment, so the summary page stays in step with edits on the first page.
 */
public class CheckoutActivity2 extends BaseJalrivikActivity implements
    CheckoutAdditionalInfoDeliveryFragment.OnDeliveryInfoListener,
    CheckoutAdditionalInfoDeliveryFragment.OnScheduleTypeListener,
    CheckoutAdditionalInfoDeliveryFragment.OnDeliveryTimeListener {
  private static final String TAG = "CheckoutActivity";

  /**
   * Twelve-hour pattern ("hh" is 01-12, "a" is the AM/PM marker). The fragment's requested time is
   * parsed with it in isPickupTimePassed and toDisplayDate, so a time string in any other shape
   * fails to parse there.
   */
  private static String pickupTimePattern = "yyyy-MM-dd hh:mm a";

  /**
   * The 'T' and 'Z' are quoted literals, so they are written as plain text and no zone offset is
   * applied. Formatting and parsing both use the device's default zone, which is why
   * isPickupTimePassed can round-trip through it without shifting times.
   */
  private static String isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  protected Activity activity;
  /**
   * Not assigned anywhere in this class; onCreate calls appComponent.inject(this) before any use.
   * Each call returns an RxJava Single, and every caller here subscribes on the IO scheduler and
   * observes on the Android main thread.
   */
  CheckoutService checkoutService;

  /**
   * Opened in onCreate and closed in onDestroy. Between those points showReorderDialog reads it
   * through BusinessCacheHelper, so it must not be used after the activity is destroyed.
   */
  private Realm realm;

  /**
   * Every callback class in this activity adds its Disposable here in onSubscribe. onDestroy
   * disposes the whole set, so results of requests still in flight are not delivered to a finished
   * activity.
   */
  private CompositeDisposable disposables = new CompositeDisposable();
  private Button confirmButton;
  private ActivityComponent appComponent;
  protected OrderSummaryFragment summaryFragment;
  private CheckoutAdditionalInfoDeliveryFragment deliveryFragment;
  protected BusinessInfo businessInfo;
  private SessionManager sessionManager;
  /**
   * Holds a CollectionMethod constant name as received from the intent. It is compared as a string
   * throughout and parsed back with CollectionMethod.valueOf in CheckoutValidator.getStatus.
   */
  private String collectionMethod;
  /**
   * Holds the chosen payment method as a PaymentMethod string, or the empty string when
   * toPaymentMethod finds no match. onCheckoutSuccess branches on it after the server accepts the
   * order.
   */
  private String paymentMethod;
  private String pickupMethod;
  private BusinessOpenHourHelper openHourHelper;
  private BusinessDeliveryHourHelper deliveryHourHelper;
  public ViewPager viewPager;
  private View rootView;
  private TabLayout orderTabLayout;
  private Button continueButton;
  private LinearLayout progressArea;
  private TextView processingText;
  /**
   * An inner (non-static) class instance, because its checks read deliveryFragment, businessInfo,
   * featureFlags and the dynamic-field maps of this activity.
   */
  protected CheckoutValidator checkoutValidator = new CheckoutValidator();
  private OrderHeadConfigHelper featureFlags = new OrderHeadConfigHelper();
  private CheckoutResponse checkoutResponse;

  /**
   * Derived together with cartQuoteResponse in setCartQuote. Until that setter is called, the flag
   * is false and the quote is null, so isZeroTotal is false and no discount text is shown.
   */
  private boolean cashDiscountApplied;
  private CartQuoteResponse cartQuoteResponse;

  /**
   * Static and set only by setupPayPal. onCheckoutSuccess passes it to the PayPal PaymentActivity,
   * so the PayPal branch relies on setupPayPal having run with a non-null client id.
   */
  private static PayPalConfiguration paypalConfig;

  private FirebaseAnalytics firebaseAnalytics;

  /**
   * Both maps are replaced wholesale by the two EventBus handlers. The types decide which views
   * hasEmptyRequiredNotes inspects, and the values are sent as the request's dynamic fields.
   */
  private Map<String, String> dynamicFieldValues = new HashMap<>();
  private Map<String, String> dynamicFieldTypes = new HashMap<>();
  /**
   * Rebuilt on every hasEmptyRequiredNotes call. handleValidationStatus reads them to place error
   * marks, so they describe only the most recent validation.
   */
  List<android.widget.EditText> emptyTextInputs = new ArrayList<>();
  List<android.widget.TextView> emptyTextViews = new ArrayList<>();

  private AppEventsLogger facebookLogger;
  /**
   * Reset to a new list each time the payment dialog is built, then filled by addPaymentOptions.
   */
  protected List<PaymentSelectionMethod> paymentSelectionMethods;
  private DeviceCompatibilityChecker paymentHelper;
  /**
   * Stays 0 when the business has no pickup setting. checkPickupStatus adds it to the current time
   * when pickup-time choice is disabled.
   */
  int minimumPrepTimeMinutes = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    activity = this;

    facebookLogger = AppEventsLogger.newLogger(this);

    // The cast requires the application object to be a JalrivikApp; any other Application class
    // throws ClassCastException here. Injection runs before super.onCreate and before any view or
    // service use.
    appComponent = ((JalrivikApp) getApplicationContext()).appComponent
        .orderInjector()
        .build();
    appComponent
        .inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_checkout_screen);
    realm = RealmProvider.openRealm(this.activity);

    // The launching intent must carry the collection-method extra. The equals calls further down
    // dereference the stored value, and the hour helpers below are built from it, which is why
    // these setters come first.
    setCollectionMethod(getIntent().getStringExtra("ORDER_COLLECTION_METHOD_INTENT"));
    setPickupMethod(getIntent().getStringExtra("ORDER_PICKUP_METHOD_INTENT"));

    businessInfo = BusinessHelper.getBusinessInfo(this);

    // Without a pickup setting, the minimum preparation time keeps its default of 0.
    if (businessInfo.getPickUpSetting() != null) {
      minimumPrepTimeMinutes = businessInfo.getPickUpSetting().getMinimumOrderPreparationTimeInMinutes();
    }

    continueButton = (Button) findViewById(R.id.continueCheckoutButton);
    confirmButton = (Button) findViewById(R.id.confirmCheckoutButton);

    // Registration is paired with unregister in onDestroy. The two @Subscribe handlers below
    // receive the dynamic-field events only while the activity is registered.
    EventBus.getDefault().register(this);

    openHourHelper 		  = new BusinessOpenHourHelper(businessInfo, collectionMethod, this);
    deliveryHourHelper    = new BusinessDeliveryHourHelper(businessInfo, collectionMethod, this);

    // Defaults to the pickup title and is replaced for DELIVER and DINE_IN. The result becomes the
    // first tab's title in setupViewPager.
    String additionalInfo = getString(R.string.checkout_screen_order_summary_additional_title_pickup);
    String openTime		  = String.valueOf(BusinessHelper.getBusinessInfo(getApplicationContext()).getStoreOpenTime());
    TextView checkoutInstructions = (TextView) findViewById(R.id.checkoutInstructions);
    paymentHelper = new DeviceCompatibilityChecker();

    String instructionMessage;

    if (getCollectionMethod2().equals(CollectionMethod.DELIVER.toString())) {
      additionalInfo      = getString(R.string.checkout_screen_order_summary_additional_title_delivery);
      instructionMessage  = BusinessHelper.OrderHeadConfigs.getDeliveryHeaderMessage(getApplicationContext());
    } else if (getCollectionMethod2().equals(CollectionMethod.DINE_IN.toString())) {
      additionalInfo      = getString(R.string.checkout_screen_order_summary_additional_title_reservation);
      instructionMessage  = getString(R.string.checkout_screen_instructions_reservation);
    } else {
      instructionMessage = BusinessHelper.OrderHeadConfigs.getPickUpHeaderMessage(getApplicationContext());
    }

    checkoutInstructions.setText(instructionMessage);
    rootView = findViewById(R.id.rootView);

    getSupportActionBar().setTitle(getString(R.string.checkout_screen_title));

    // SRC_ATOP keeps the arrow's shape but paints it in the navigation bar text colour.
    Drawable upArrow = this.getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
    upArrow.setColorFilter(
        this.getResources().getColor(R.color.navigation_bar_text_color),
        PorterDuff.Mode.SRC_ATOP);

    getSupportActionBar().setHomeAsUpIndicator(upArrow);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Picks the first-page fragment. DELIVER uses the delivery fragment itself, PICK_UP uses
    // PickupNotesFragment, and any other value falls to ReservationNotesFragment. Both
    // alternatives are assigned to a CheckoutAdditionalInfoDeliveryFragment field, so all later
    // calls go through that type.
    if (getCollectionMethod2().equals(CollectionMethod.DELIVER.toString())) {
      deliveryFragment = new CheckoutAdditionalInfoDeliveryFragment();
    } else if (getCollectionMethod2().equals(CollectionMethod.PICK_UP.toString())) {
      deliveryFragment = new PickupNotesFragment();
    } else {
      deliveryFragment = new ReservationNotesFragment();
    }

    // Built before setupViewPager, because the pager adapter adds this instance as the second
    // page.
    summaryFragment     = OrderSummaryFragment.newInstance(pickupMethod, collectionMethod);

    // Arguments are attached before the fragment is handed to the pager adapter, so they are
    // present when the fragment is created.
    passCollectionArguments(deliveryFragment);

    viewPager           = (ViewPager) findViewById(R.id.viewPager);
    setupViewPager(viewPager, additionalInfo);

    orderTabLayout      = (TabLayout) findViewById(R.id.orderTabLayout);
    orderTabLayout.setupWithViewPager(viewPager);
    progressArea        = (LinearLayout) findViewById(R.id.progressCircleArea);
    processingText      = (TextView) findViewById(R.id.checkoutProcessingText);
    firebaseAnalytics   = FirebaseAnalytics.getInstance(this);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // Hides the soft keyboard on every scroll-state change, so a field left focused on one
        // page does not keep the keyboard over the other.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
      }

      @Override
      public void onPageSelected(int position) {
        // Clears the error marks that handleValidationStatus may have set, so a page switch starts
        // without stale errors.
        deliveryFragment.getOrderReadyTimeView()
            .setError(null);
        deliveryFragment.getCollectorNameView().setError(null);

        // Page 0 shows Continue and page 1 shows Confirm. Arriving on page 1 also refreshes the
        // bill through checkBill.
        if (position == 0) {
          continueButton.setVisibility(View.VISIBLE);
          confirmButton.setVisibility(View.GONE);
        } else if (position == 1) {
          summaryFragment.checkBill();
          continueButton.setVisibility(View.GONE);
          confirmButton.setVisibility(View.VISIBLE);
        }
      }
    });

    // Reassigns the same reference set at the start of onCreate. sessionManager is read later by
    // openCashOnCollectSuccess for the rewards-enrolment flag.
    activity = this;
    sessionManager = new SessionManager(this);
  }

  /**
   * Stops the PayPal service that setupPayPal may have started.
   */
  @Override
  public void onDestroy() {
    // Stop service when done
    stopService(new Intent(this, PayPalService.class));
    // Unregistering happens before super.onDestroy, while disposing subscriptions and closing
    // Realm happen after it. No callback can use the closed Realm once disposables are gone.
    EventBus.getDefault().unregister(this);
    super.onDestroy();

    disposables.dispose();
    realm.close();
  }

  @Subscribe
  public void onEvent(DynamicFieldsEvent event) {
    dynamicFieldTypes = event.getFieldTypes();
  }

  @Subscribe
  public void onEvent(DynamicFieldsEvent2 event) {
    dynamicFieldValues = event.getFieldValues();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Refreshes the bill, then validates. On success it swaps Continue for Confirm. With the bill
   * summary disabled, setupViewPager never adds a second page, so the order is submitted at once
   * through onCheckoutSubmit, which validates again. On failure the status is turned into field
   * errors and a snackbar.
   */
  public void continueCheckout(View view) {
    summaryFragment.checkBill();
    final CheckoutStatus status = checkoutValidator.getStatus();

    if (status.isSuccess()) {
      continueButton.setVisibility(View.GONE);
      confirmButton.setVisibility(View.VISIBLE);

      if (!BusinessHelper.StoreFrontConfigs.isBillSummaryDisabled(activity.getApplicationContext())) {
        showSecondPage();
      } else {
        onCheckoutSubmit(view);
      }
    } else {
      handleValidationStatus(view, status);
    }
  }

  /**
   * The paymentMethod parameter is what goes into the request, and it is a PaymentMethod name such
   * as PAY_NOW or CASH_ON_COLLECT. The paymentMethod field, holding the specific gateway, decides
   * what happens after success. When the package lookup fails, versionName stays "".
   */
  public void checkout(String paymentMethod) {
    String versionName = "";
    try {
      versionName = activity.getPackageManager()
          .getPackageInfo(activity.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    List<CheckoutItem> items = new ArrayList<>();
    List<CartSingleItem> cartItems = CartHelper.getItems(this);
    List<String> reservationIds = new ArrayList<>();

    // Redeemed items are not sent as purchases. Only their reservation ids are collected, and
    // those go out as stamp-card reservation ids further down.
    for (CartSingleItem item : cartItems) {
      if (item.isRedeemedItem()) {
        reservationIds.add(item.getReservationId());
      } else {
        CheckoutItem checkoutItem = new CheckoutItem();
        checkoutItem.setProductId(item.getProductId());
        checkoutItem.setQuantity(item.getQuantity());
        checkoutItem.setNote(item.getNote());
        checkoutItem.setVariantId(item.getVariant().getTypeSku());

        List<String> addons = new ArrayList<>();

        // Each add-on becomes one SKU entry per unit, and add-ons named "None" are skipped. For
        // example, a quantity of 3 adds the same SKU three times. A quantity of 1, or any value
        // not above 1, adds it once through the line after the inner loop.
        for (CartItemAddon itemAddon : item.getAddons()) {
          if (!itemAddon.getName().equals("None")) {
            if (itemAddon.getQuantity() > 1) {
              for (int addonCount = 0; addonCount != itemAddon.getQuantity(); addonCount++) {
                addons.add(itemAddon.getAddonSku());
              }

              continue;
            }

            addons.add(itemAddon.getAddonSku());
          }
        }

        checkoutItem.setAddOnSubTypeIds(addons);
        checkoutItem.setLineItemId(item.getLineItemId());

        items.add(checkoutItem);

        if (BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
          Bundle bundleData = new Bundle();
          bundleData.putString(FirebaseAnalytics.Param.ITEM_ID, item.getProductId());
          bundleData.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getProductName());
          bundleData.putString(FirebaseAnalytics.Param.ITEM_VARIANT, item.getVariant().getTypeName());
          bundleData.putString(FirebaseAnalytics.Param.CURRENCY, businessInfo.getCurrency().getCode());
          bundleData.putLong(FirebaseAnalytics.Param.QUANTITY, item.getQuantity());

          ArrayList<Bundle> itemsBundle = new ArrayList<>();
          itemsBundle.add(bundleData);

          Bundle addOnsBundle = new Bundle();
          addOnsBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, itemsBundle);
        }
      }
    }

    CheckoutRequest checkoutRequest = new CheckoutRequest();
    // Bundled cart items are mapped separately with CheckoutBundledItem::from and sent as bundled
    // purchases, next to the plain purchases built above.
    List<CheckoutBundledItem> bundledItems = Stream.of(CartHelper.getBundledItems(getApplicationContext()))
        .map(CheckoutBundledItem::from)
        .toList();

    // A millisecond timestamp rendered as a decimal string. It is created once here and reused
    // unchanged if submitCheckout resends the same request after out-of-stock items are removed.
    String externalTransactionId = String.valueOf(System.currentTimeMillis());
    checkoutRequest.setExternalTransactionId(externalTransactionId);
    checkoutRequest.setPurchases(items);
    checkoutRequest.setBundledPurchases(bundledItems);
    checkoutRequest.setAdditionalComments(deliveryFragment.getAdditionalComments());
    checkoutRequest.setCollectionMethod(collectionMethod);
    checkoutRequest.setPaymentMethod(paymentMethod);
    checkoutRequest.setPickupMethodSubtype(pickupMethod);
    checkoutRequest.setClient(new AppClient(String.format("Android os - %s running on %s", Build.VERSION.RELEASE, Build.MODEL), versionName));

    // Both helpers read from summaryFragment: the promo reservation is added only when its code
    // matches the saved one, and the tip is taken from the summary's current amount.
    addPromoReservation(checkoutRequest);

    applyTip(checkoutRequest);

    RewardsBundle rewardsBundle = AppPreferences.getReservedRewardsList(this);

    // Rewards are set only for a non-empty reserved list. Otherwise the field is left unset on the
    // request rather than sent as an empty list.
    if (rewardsBundle != null && rewardsBundle.getItems() != null && !rewardsBundle.getItems().isEmpty()) {
      checkoutRequest.setRedeemableRewards(
          Stream.ofNullable(rewardsBundle.getItems())
          .map(rule -> toRedeemableRewards(rule))
          .collect(Collectors.toList())
      );
    }

    // Converts the fragment's time from pickupTimePattern into AppConstants.dateTimeFormat. An
    // unparseable or empty time becomes "", which is what gets sent when no time was chosen.
    String timeRequested = toDisplayDate(deliveryFragment.getRequestedDeliveryTime());

    if (collectionMethod.equals(CollectionMethod.DELIVER.toString())) {
      DeliveryInfoRequest deliveryInfoRequest = new DeliveryInfoRequest();
      deliveryInfoRequest.setCollectorName(deliveryFragment.getOrderCollectorName());
      deliveryInfoRequest.setDeliveryAddress(deliveryFragment.getDeliveryLocation());
      deliveryInfoRequest.setAcceptedDeliveryChargeQuotation(deliveryFragment.getDeliveryQuotation());
      deliveryInfoRequest.setDeliveryArea(deliveryFragment.getDeliveryAreaId());
      deliveryInfoRequest.setDeliveryScheduledType(deliveryFragment.getScheduledType());

      if (summaryFragment.getDeliveryGatewayInfo2() != null) {
        deliveryInfoRequest.setDeliveryGatewayInfo(summaryFragment.getDeliveryGatewayInfo2());
      }

      // When the delivery-time config flag is on, the literal "-" replaces any converted time.
      if (checkoutValidator.isDeliveryTimeDisabled()) {
        deliveryInfoRequest.setRequestedDeliveryTime("-");
      } else {
        deliveryInfoRequest.setRequestedDeliveryTime(timeRequested);
      }

      checkoutRequest.setDeliveryInfo(deliveryInfoRequest);
    } else {
      PurchaseCollectionInfo collectionInfo = new PurchaseCollectionInfo();
      collectionInfo.setCollectorName(deliveryFragment.getOrderCollectorName());

      // With pickup-time choice disabled, the customer never picks a time. The request instead
      // carries now plus the business's minimum preparation time, formatted and then converted
      // like a picked time. For example, a 20-minute minimum sends the time 20 minutes from now.
      if (checkoutValidator.isPickupTimeDisabled()) {
        String pickupTimeRequstedToSend = getPickupTimeString(businessInfo.getPickUpSetting().getMinimumOrderPreparationTimeInMinutes());
        collectionInfo.setRequestedCollectionTime(toDisplayDate(pickupTimeRequstedToSend));
      } else {
        collectionInfo.setRequestedCollectionTime(timeRequested);
      }

      checkoutRequest.setCollectionInfo(collectionInfo);
    }

    // Set only when at least one redeemed item was found. An empty list is never sent.
    if (reservationIds.size() > 0) {
      checkoutRequest.setStampCardReservationIds(reservationIds);
    }

    // The map comes from the latest DynamicFieldsEvent2. The null check covers an event that
    // carried no map.
    if (dynamicFieldValues != null) {
      checkoutRequest.setDynamicFields(dynamicFieldValues);
    }

    // The confirm button is hidden and the spinner shown until a callback restores them. On
    // checkout failure, CheckoutCallback.onError does this. On success, the gateway callbacks call
    // showCheckoutButton, while the other success paths leave the screen.
    showProgressArea();

    checkoutService.checkout(checkoutRequest)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CheckoutCallback(checkoutRequest));
  }

  /**
   * Overrides the base-class hook so that errors are shown in this screen's own dialog layout.
   */
  @Override
  public void showError(AppException error) {
    showErrorDialog(error);
  }

  /**
   * Switches to the first page first, because every field that can take an error mark lives on
   * that fragment. Statuses not listed in the switch, such as SUCCESS and UNSUPPORTED, return
   * without a snackbar.
   */
  protected void handleValidationStatus(View view, CheckoutStatus status) {
    showFirstPage();

    String statusMessage;

    switch (status) {
      case ORDER_PICKING_CUSTOMER_NOT_SET:
        deliveryFragment.getCollectorNameView()
            .setError(
                activity.getString(R.string.checkout_enter_order_picker_name_message));

        statusMessage = activity.getString(R.string.checkout_delivery_option_message);
        break;
      case DELIVERY_LOCATION_NOT_SET:
        deliveryFragment.getDeliveryLocationText()
            .setError(
                activity.getString(R.string.checkout_empty_delivery_location_message));

        statusMessage = activity.getString(R.string.checkout_delivery_locations_not_completed_message);
        break;
      case DELIVERY_QUOTATION_NOT_SET:
        deliveryFragment.getShippingMethodText()
            .setError(
                activity.getString(R.string.checkout_click_to_select_shipping_quotation_message));

        statusMessage = activity.getString(R.string.checkout_empty_shipping_quotation_message);
        break;
      case PICKUP_TIME_NOT_SET:
        deliveryFragment.getOrderReadyTimeView()
            .setError(
                activity.getString(R.string.checkout_click_to_choose_time_message));

        statusMessage = activity.getString(R.string.checkout_pickup_node_not_completed_message);
        break;
      case ORDER_READY_TIME_NOT_SET:
        deliveryFragment.getOrderReadyTimeView()
            .setError(
                activity.getString(R.string.checkout_click_to_choose_time_message));

        // The same status gets a different message when the business has delivery time disabled,
        // because the customer then cannot pick a time at all.
        if (BusinessHelper.isDeliveryTimeDisabled(getApplicationContext())) {
          statusMessage = activity.getString(R.string.checkout_delivery_not_avialable);
        } else {
          statusMessage = activity.getString(R.string.checkout_delivery_node_not_completed_message);
        }

        break;
      case PICKUP_TIME_PASSED:
        deliveryFragment.getOrderReadyTimeView()
            .setError(
                activity.getString(R.string.checkout_click_to_update_time_message));

        statusMessage = activity.getString(R.string.checkout_pickup_time_error_message);
        break;
      case DELIVERY_TIME_PASSED:
        deliveryFragment.getOrderReadyTimeView()
            .setError(
                activity.getString(R.string.checkout_click_to_update_time_message));

        statusMessage = activity.getString(R.string.checkout_delivery_time_error_message);
        break;
      case SHOP_CLOSED_AT_PICKUP_TIME:
        statusMessage = activity.getString(R.string.business_closed_notification);
        break;
      case DELIVERY_NOT_AVAILABLE_AT_THE_MOMENT:
        statusMessage = activity.getString(R.string.delivery_not_available_notification);
        break;
      case DELIVERY_ADDRESS_NOT_SUPPORTED:
        statusMessage = activity.getString(R.string.checkout_delivery_address_supported);
        break;
      case REQUIRED_NOTES_EMPTY:
        // Marks exactly the views collected by hasEmptyRequiredNotes during the validation that
        // produced this status.
        if (emptyTextViews != null) {
          for (TextView emptyView : emptyTextViews) {
            emptyView.setError(
                activity.getString(R.string.checkout_click_to_add_required_fields_message));
          }
        }

        if (emptyTextInputs != null) {
          for (EditText emptyInput : emptyTextInputs) {
            emptyInput.setError(
                activity.getString(R.string.checkout_click_to_add_required_fields_message));
          }
        }

        statusMessage = activity.getString(R.string.checkout_click_to_add_required_fields_toast_message);
        break;
      default:
        return;
    }

    showSnackbar(statusMessage, view);
  }

  public CheckoutResponse getCheckoutResponse() {
    return checkoutResponse;
  }

  public String getCollectionMethod2() {
    return collectionMethod;
  }

  public String getPaymentMethod2() {
    return paymentMethod;
  }

  /**
   * Maps a payment-provider id to the PaymentMethod string used by onCheckoutSuccess. For example,
   * CREDIT_CALL becomes PAY_WITH_WORLD_PAY and TAP_CASS becomes PAY_WITH_CAS. A gateway outside
   * these seven cases yields "".
   */
  protected String toPaymentMethod(String paymentGatewayId) {
    final PaymentMethod paymentMethod;

    switch (PaymentGateway2.fromId(paymentGatewayId)) {
      case PAYCORP:
        paymentMethod = PaymentMethod.PAY_WITH_PAY_CORP;
        break;
      case APRIVA:
        paymentMethod = PaymentMethod.PAY_WITH_APRIVA;
        break;
      case NMI:
        paymentMethod = PaymentMethod.PAY_WITH_NMI;
        break;
      case TAP_CASS:
        paymentMethod = PaymentMethod.PAY_WITH_CAS;
        break;
      case IPG_PAYMENT:
        paymentMethod = PaymentMethod.PAY_WITH_IPG;
        break;
      case CREDIT_CALL:
        paymentMethod = PaymentMethod.PAY_WITH_WORLD_PAY;
        break;
      case JALRIVIK_PGW:
        paymentMethod = PaymentMethod.PAY_WITH_JALRIVIK_PGW;
        break;
      default:
        return "";
    }

    return paymentMethod.toString();
  }

  @Override
  public void onDeliveryTimeChanged(String timeRequested) {
    summaryFragment.updateRequestedTime(timeRequested);
  }

  public void setCollectionMethod(String collectionMethod) {
    this.collectionMethod = collectionMethod;
  }

  public void setPaymentMethod(String paymentMethod) {
    this.paymentMethod = paymentMethod;
  }

  @Override
  public void onScheduleTypeChanged(String scheduledType) {
    summaryFragment.updateScheduleType(scheduledType);
  }

  public void setPickupMethod(String pickupMethod) {
    this.pickupMethod = pickupMethod;
  }

  /**
   * Re-runs validation, because this can be reached from the Confirm button without passing
   * through continueCheckout. When payment options are disabled, no dialog is shown and the method
   * is chosen from the business settings. Otherwise a non-zero cart total opens the payment dialog
   * and returns, and the dialog's buttons call checkout later.
   */
  public void onCheckoutSubmit(View view) {
    final CheckoutStatus status = checkoutValidator.getStatus();
    boolean isDisablePayOption   = BusinessHelper.StoreFrontConfigs.isCheckoutPaymentOptionsDisabled(getApplicationContext());

    if (status.isSuccess()) {

      PaymentMethod method;

      if (isDisablePayOption) {
        if (!businessInfo.isCashOnCollectEnabled() && !isZeroTotal()) {
          // Uses the first configured payment provider, so this path needs at least one. The
          // stored field gets that gateway's mapped string, while the request itself is sent as
          // PAY_NOW.
          setPaymentMethod(toPaymentMethod(businessInfo.getPaymentProviders().get(0).getPaymentProvider()));
          method = PaymentMethod.PAY_NOW;
        } else {
          method = PaymentMethod.CASH_ON_COLLECT;
          setPaymentMethod(method.toString());
        }
      } else {
        // Uses the cart's own total here, while isZeroTotal below reads the server quote. A cart
        // total of 0 or less skips the dialog and checks out as cash on collect.
        if (CartHelper.getTotal(activity) > 0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          // Get the layout inflater
          LayoutInflater inflater = getLayoutInflater();
          View dialogView = inflater.inflate(R.layout.payment_method_dialog_box, null);
          View itemView = inflater.inflate(R.layout.payment_method_item_with_text_config, null);

          builder.setView(dialogView);

          final AlertDialog dialog = builder.create();
          ImageView closeDialogBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
          TextView cashOnCollectTextConfig = (TextView) dialogView.findViewById(R.id.cashOnCollectText);
          TextView cashOnCollectTextConfigWithConfig = (TextView) dialogView.findViewById(R.id.cashOnCollectTextwithConfig);
          LinearLayout payNowView = (LinearLayout) dialogView.findViewById(R.id.payNowView);
          LinearLayout payLaterDueAmountView = (LinearLayout) dialogView.findViewById(R.id.payLaterDueAmountView);
          TextView dueAmountTextView = (TextView) dialogView.findViewById(R.id.dueAmountText);
          LinearLayout payNowDueAmountView = (LinearLayout) dialogView.findViewById(R.id.payNowDueAmountView);
          TextView payNowDueAmountTextView = (TextView) dialogView.findViewById(R.id.payNowDueAmountText);
          TextView secondaryTextConfig = (TextView) dialogView.findViewById(R.id.cashOnCollectSecondaryText);
          TextView paymentSecondaryText = (TextView) dialogView.findViewById(R.id.secondaryConfigText);
          LinearLayout cashOnCollectBtn = (LinearLayout) dialogView.findViewById(R.id.cashOnCollectBtn);
          LinearLayout paypalPayButton = (LinearLayout) dialogView.findViewById(R.id.payWithPaypalBtn);
          ListView paymentTypeView = (ListView) dialogView.findViewById(R.id.paymentTypes);

          closeDialogBtn.setOnClickListener(v -> dismissDialog(dialog, v));

          // Rebuilt on every dialog, so providers from an earlier dialog do not accumulate.
          paymentSelectionMethods = new ArrayList<>();

          // With a zero quote total, no pay-now providers are listed, and the empty-list check
          // further down then hides the whole pay-now section.
          if (!isZeroTotal()) {
            addPaymentOptions(businessInfo.getPaymentProviders());
          }

          Optional<String> secondaryText = BusinessHelper.StoreFrontConfigs.getDisplayTextFromConfig(getApplicationContext(),
              "Checkout.PaymentOptions.PayNow.Secondary.Text");

          if (secondaryText.isPresent()) {
            paymentSecondaryText.setText(secondaryText.get());
          } else {
            paymentSecondaryText.setVisibility(View.GONE);
          }

          // With a cash discount, both amounts are shown: the pay-later row carries the discounted
          // total and the pay-now row the full quote total. For example, a quote of 20.00 with a
          // 1.00 discount shows 19.00 under pay later and 20.00 under pay now.
          if (cashDiscountApplied) {
            double dueImmediately = cartQuoteResponse.getTotalAmount();
            float dueAmount = cartQuoteResponse.getCashDiscount().getDiscountedTotalAmount();
            payLaterDueAmountView.setVisibility(View.VISIBLE);
            payNowDueAmountView.setVisibility(View.VISIBLE);
            dueAmountTextView.setText(AppPreferences.formatCurrency(activity, String.valueOf(dueAmount)));
            payNowDueAmountTextView.setText(AppPreferences.formatCurrency(activity, String.valueOf(dueImmediately)));
          } else {
            payLaterDueAmountView.setVisibility(View.GONE);
            payNowDueAmountView.setVisibility(View.GONE);
          }

          TipPromptDisplay tipPromptDisplay = BusinessHelper.getTipSelectionPromptDisplay(getApplicationContext());

          if (CollectionUtils.isEmpty(paymentSelectionMethods)) {
            payNowView.setVisibility(View.GONE);
          }


          // The list rows come from paymentSelectionMethods. The adapter also receives the dialog,
          // the summary fragment, the tip prompt setting and the discount flag.
          PaymentMethodAdapter adapter = new PaymentMethodAdapter(this, this,
              paymentSelectionMethods, dialog, tipPromptDisplay, activity, summaryFragment, cashDiscountApplied);
          paymentTypeView.setAdapter(adapter);

          // Each call either wires its button or hides it, depending on whether PayPal has a
          // client id and whether cash on collect is enabled.
          setupPayPal(paypalPayButton, businessInfo.getPaypalClientId(), dialog);
          setupCashOnCollect(cashOnCollectBtn, businessInfo.isCashOnCollectEnabled(), dialog);

          Optional<String> payLaterText = BusinessHelper.StoreFrontConfigs.getDisplayTextFromConfig(getApplicationContext(),
              "Checkout.PaymentOptions.PayLater.Primary.Text");


           // Sets the pay-later texts in three cases. A non-zero total with configured primary
           // text uses the config text views. A non-zero total without it uses the plain text
           // view. A zero total replaces everything with the zero-total label.
           if (!isZeroTotal()) {
             if (payLaterText.isPresent()) {
               cashOnCollectTextConfig.setVisibility(View.GONE);

                 if (getCollectionMethod2().equals(CollectionMethod.DELIVER.toString())) {
                   boolean isPayOnDeliverSupported = false;

                   // Pay later on delivery is kept if any provider has a
                   // "Pay.On.Delivery.Supported" entry whose value is "true", with both compared
                   // ignoring case. The break leaves only the inner loop, but the flag stays set.
                   // With no providers at all, the button is kept with the cash-on-delivery text.
                   if (businessInfo != null && businessInfo.getDeliveryProviders() != null && businessInfo.getDeliveryProviders().size() != 0) {
                     List<DeliveryProvider> deliveryProviders = businessInfo.getDeliveryProviders();

                     for (DeliveryProvider deliveryProvider : deliveryProviders) {
                       for (Map.Entry<String, String> deliveryProvidersEntry : deliveryProvider.getAdditionalInfo().entrySet()) {
                         if (deliveryProvidersEntry.getKey().equalsIgnoreCase("Pay.On.Delivery.Supported")) {
                           if ((deliveryProvidersEntry.getValue().equalsIgnoreCase("true")) ) {
                             isPayOnDeliverSupported = true;
                             break;
                           }
                         }
                       }
                     }

                     if (!isPayOnDeliverSupported) {
                       cashOnCollectBtn.setVisibility(View.GONE);
                     } else {
                       cashOnCollectTextConfigWithConfig.setText(getString(R.string.payment_method_dialog_box_cash_on_delivery));
                     }
                   } else {
                     cashOnCollectTextConfigWithConfig.setText(getString(R.string.payment_method_dialog_box_cash_on_delivery));
                   }
                 } else {
                   // Outside delivery, the secondary line comes from config when present.
                   // Otherwise it shows the cash-discount percentage, or it is hidden when no
                   // discount applies.
                   cashOnCollectTextConfigWithConfig.setText(payLaterText.get());

                   Optional<String> payLaterSecondaryText = BusinessHelper.StoreFrontConfigs.getDisplayTextFromConfig(getApplicationContext(),
                       "Checkout.PaymentOptions.PayLater.Secondary.Text");

                   if (payLaterSecondaryText.isPresent()) {
                     secondaryTextConfig.setText(payLaterSecondaryText.get());
                   } else {
                     if (cashDiscountApplied) {
                       float discount = cartQuoteResponse.getCashDiscount().getPercentage();
                       String secondary = String.format(activity.getString(R.string.cash_discount_percentage_display_text),
                           Float.toString(discount));
                       secondaryTextConfig.setText(secondary);
                     } else {
                       secondaryTextConfig.setVisibility(View.GONE);
                     }
                   }
                 }
             } else {
               // Without configured pay-later text, the config text views are hidden first. The
               // plain text view is then labelled for delivery, cash discount or pickup.
               cashOnCollectTextConfigWithConfig.setVisibility(View.GONE);
               secondaryTextConfig.setVisibility(View.GONE);

               // For delivery, paying later is offered only when a delivery provider supports pay on delivery
               if (getCollectionMethod2().equals(CollectionMethod.DELIVER.toString())) {
                 boolean isPayOnDeliverSupported = false;

                 if (businessInfo != null && businessInfo.getDeliveryProviders() != null && businessInfo.getDeliveryProviders().size() != 0) {
                   List<DeliveryProvider> deliveryProviders = businessInfo.getDeliveryProviders();

                   for (DeliveryProvider deliveryProvider : deliveryProviders) {
                     for (Map.Entry<String, String> deliveryProvidersEntry : deliveryProvider.getAdditionalInfo().entrySet()) {
                       if (deliveryProvidersEntry.getKey().equalsIgnoreCase("Pay.On.Delivery.Supported")) {
                         if ((deliveryProvidersEntry.getValue().equalsIgnoreCase("true")) ) {
                           isPayOnDeliverSupported = true;
                           break;
                         }
                       }
                     }
                   }

                   if (!isPayOnDeliverSupported) {
                     cashOnCollectBtn.setVisibility(View.GONE);
                   } else {
                     cashOnCollectTextConfig.setText(getString(R.string.payment_method_dialog_box_cash_on_delivery));
                   }
                 } else {
                   cashOnCollectTextConfig.setText(getString(R.string.payment_method_dialog_box_cash_on_delivery));
                 }
               } else {
                 // The discount case switches from the plain view to the config views, so the
                 // discount wording and its secondary line can be shown together.
                 if (cashDiscountApplied) {
                   cashOnCollectTextConfig.setVisibility(View.GONE);
                   cashOnCollectTextConfigWithConfig.setVisibility(View.VISIBLE);
                   cashOnCollectTextConfigWithConfig.setText(activity.getString(R.string.cash_discount_pay_later_text));
                   secondaryTextConfig.setVisibility(View.VISIBLE);
                   Optional<String> payLaterSecondaryText = BusinessHelper.StoreFrontConfigs.getDisplayTextFromConfig(getApplicationContext(),
                       "Checkout.PaymentOptions.PayLater.Secondary.Text");
                   if (payLaterSecondaryText.isPresent()) {
                     secondaryTextConfig.setText(payLaterSecondaryText.get());
                   } else {
                     float discount = cartQuoteResponse.getCashDiscount().getPercentage();
                     String secondary = String.format(activity.getString(R.string.cash_discount_percentage_display_text),
                         Float.toString(discount));
                     secondaryTextConfig.setText(secondary);
                   }
                 } else {
                   String collectionMethodRemark = getString(R.string.payment_method_dialog_box_cash_on_pickup);
                   cashOnCollectTextConfig.setText(collectionMethodRemark);
                 }
               }
             }
           } else {
             // A zero total shows only the zero-total label in the plain text view.
             cashOnCollectTextConfigWithConfig.setVisibility(View.GONE);
             secondaryTextConfig.setVisibility(View.GONE);

             String collectionMethodRemark = getString(R.string.my_purchases_screen_payment_type_pay_on_zero_total);
             cashOnCollectTextConfig.setText(collectionMethodRemark);
           }

          // Returns here because the dialog is non-blocking. The checkout call happens later from
          // the PayPal, cash-on-collect or adapter row handlers.
          dialog.show();
          return;
        }

          // Reached only when the cart total is not above 0, so the order is placed as cash on
          // collect without asking.
          method = PaymentMethod.CASH_ON_COLLECT;
          setPaymentMethod(method.toString());
      }

      // Passes the enum name as the request's payment method, which differs from the field for
      // gateway payments (PAY_NOW against the specific gateway string).
      checkout(method.name());
    } else {
      handleValidationStatus(view, status);
    }
  }

  /**
   * A zero quote total enables the button even when cash on collect is off, so a free order can
   * always be placed from the dialog. Otherwise the status flag decides between wiring and hiding.
   */
  protected void setupCashOnCollect(LinearLayout cashOnCollectBtn, boolean status, final AlertDialog dialog) {
    if (isZeroTotal() ? true : status) {
      cashOnCollectBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PaymentMethod method = PaymentMethod.CASH_ON_COLLECT;
          setPaymentMethod(method.toString());

          dialog.dismiss();

          // The tip dialog replaces an immediate checkout only when all of these hold: a business
          // domain is present, it is neither of the two excluded values, the tip prompt is set to
          // appear after payment-method selection, and the total is not zero. In every other case,
          // checkout runs straight away with CASH_ON_COLLECT.
          Optional<String> tipDisplayText = BusinessHelper.getBusinessDomain(activity.getApplicationContext());

          if (tipDisplayText.isPresent() && !tipDisplayText.get().equals("clover") && !tipDisplayText.get().equals("heartland") &&
              BusinessHelper.getTipSelectionPromptDisplay(activity.getApplicationContext()).equals(TipPromptDisplay.AFTER_PAYMENT_METHOD_SELECTION)) {
            if(!isZeroTotal()) {
              showTipDialog();
            } else {
              checkout(method.name());
            }
          } else {
            checkout(method.name());
          }
        }
      });
    } else {
      cashOnCollectBtn.setVisibility(View.GONE);
    }
  }

  /**
   * Only the null check uses the parameter; the configuration reads the client id from
   * businessInfo again. The PayPal service is started now, while the dialog is open, and stopped
   * in onDestroy.
   */
  protected void setupPayPal(LinearLayout payWithPaypalBtn, String paypalClientId, final AlertDialog dialog) {
    if (paypalClientId != null) {
      String truncatedUrl = AppPreferences.getPaypalUsername(this.activity);
      // The business flag picks the PayPal SDK environment string: "live" or "sandbox".
      String paypalEnvironment = businessInfo.isPaypalLiveApp() ? "live" : "sandbox";

      Log.d(TAG, "Paypal Environment : " + paypalEnvironment);
      paypalConfig = new PayPalConfiguration()
          .environment(paypalEnvironment)
          .clientId(businessInfo.getPaypalClientId())
          .defaultUserEmail(truncatedUrl)
          .rememberUser(false)
          .acceptCreditCards(false);

      Intent intent = new Intent(this, PayPalService.class);
      intent.putExtra("com.paypal.android.sdk.paypalConfiguration", paypalConfig);

      startService(intent);

      // Stores PAY_WITH_PAYPAL for onCheckoutSuccess but sends PAY_NOW in the request. The PayPal
      // screen opens only after the server accepts the order.
      payWithPaypalBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setPaymentMethod(PaymentMethod.PAY_WITH_PAYPAL.toString());
          dialog.dismiss();

          checkout(PaymentMethod.PAY_NOW.name());
        }
      });
    } else {
      payWithPaypalBtn.setVisibility(View.GONE);
    }
  }

  public void setCheckoutResponse(CheckoutResponse checkoutResponse) {
    this.checkoutResponse = checkoutResponse;
  }

  /**
   * Adds the minutes to the current time. For example, 45 gives the moment 45 minutes from now.
   * The pattern's single "h" drops the leading zero of the hour, and toDisplayDate still parses
   * that with its "hh" pattern.
   */
  public String getPickupTimeString(int minutes) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.MINUTE, minutes);
    Date recommendedPickupTime = calendar.getTime();

    return formatDate(recommendedPickupTime, "yyyy-MM-dd h:mm a");
  }

  public String getPickupMethod() {
    return pickupMethod;
  }


  /**
   * The statuses CheckoutValidator can report. handleValidationStatus maps each failure status to
   * a field error and a snackbar message.
   */
  protected enum CheckoutStatus {
    SUCCESS,
    ORDER_PICKING_CUSTOMER_NOT_SET,
    DELIVERY_LOCATION_NOT_SET,
    DELIVERY_QUOTATION_NOT_SET,
    PICKUP_TIME_NOT_SET,
    ORDER_READY_TIME_NOT_SET,
    PICKUP_TIME_PASSED,
    DELIVERY_TIME_PASSED,
    REQUIRED_NOTES_EMPTY,
    SHOP_CLOSED_AT_PICKUP_TIME,
    DELIVERY_ADDRESS_NOT_SUPPORTED,
    DELIVERY_NOT_AVAILABLE_AT_THE_MOMENT,
    UNSUPPORTED;

    /**
     * Compares against SUCCESS only; any other constant counts as a failure.
     */
    public boolean isSuccess() {
      return equals(SUCCESS);
    }
  }

  /**
   * Holds the check order for each collection method. The first check that fails decides the
   * returned status, so reordering the checks changes which message the user sees when several
   * fields are wrong.
   */
  protected class CheckoutValidator {

    /**
     * valueOf throws IllegalArgumentException for a name that is not a CollectionMethod constant.
     * Only PICK_UP and DELIVER produce a status; any other constant reaches the default and
     * throws.
     */
    CheckoutStatus getStatus() {
      CollectionMethod parsed = CollectionMethod.valueOf(getCollectionMethod2());

      switch (parsed) {
        case PICK_UP:
          return checkPickupStatus();
        case DELIVER:
          return checkDeliveryStatus();
        default:
          throw new IllegalArgumentException("This collection method is not supported: " + parsed);
      }
    }

    /**
     * Only the exact string "ASAP" counts. A null type is treated as scheduled.
     */
    private boolean isAsapTime() {
      String scheduledDeliveryType = deliveryFragment.getScheduledDeliveryType();
      return ((scheduledDeliveryType != null) && scheduledDeliveryType.equals("ASAP"));
    }

    /**
     * Checks run in this order: collector name, then location, then quotation or time, then time
     * passed, then delivery hours, then required notes. The quotation check and the ready-time
     * check exclude each other. For example, a worldwide business with no quotation gets
     * DELIVERY_QUOTATION_NOT_SET even when the time is also empty.
     */
    private CheckoutStatus checkDeliveryStatus() {
      if (isCustomerMissing()) {
        return CheckoutStatus.ORDER_PICKING_CUSTOMER_NOT_SET;
      }

      if (isDeliveryLocationMissing()) {
        return CheckoutStatus.DELIVERY_LOCATION_NOT_SET;
      }

      // The time-missing branch also needs the time picker to be shown. It is skipped when the
      // business has delivery providers and scheduled delivery is disabled.
      if (isWorldWideDelivery() || isQuotationCheckEnabled()) {
        if (isQuotationMissing()) {
          return CheckoutStatus.DELIVERY_QUOTATION_NOT_SET;
        }
      } else if(!isDeliveryTimeDisabled() && isTimePickerDisplayed() && !hasDeliveryProvidersAndScheduled() && isPickupTimeMissing()) {
        return CheckoutStatus.ORDER_READY_TIME_NOT_SET;
      }

      // The passed-time check is skipped for ASAP orders. It also finds nothing to flag when the
      // time string cannot be parsed, since isPickupTimePassed then returns false.
      if (!isAsapTime() && isPickupTimePassed()) {
        return CheckoutStatus.DELIVERY_TIME_PASSED;
      }

      // With scheduled delivery off, the delivery hours must cover now plus the fragment's static
      // deliveryTimeMinutes.
      if (isScheduledDeliveryDisabled() && !isTimeValidForDelivery(CheckoutAdditionalInfoDeliveryFragment.deliveryTimeMinutes)) {
        return CheckoutStatus.DELIVERY_NOT_AVAILABLE_AT_THE_MOMENT;
      }

      if (hasEmptyRequiredNotes()) {
        return CheckoutStatus.REQUIRED_NOTES_EMPTY;
      }

      return CheckoutStatus.SUCCESS;
    }

    private boolean isDeliveryLocationMissing() {
      return deliveryFragment.getDeliveryLocation() == null;
    }

    private boolean isQuotationCheckEnabled() {
      return businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled();
    }

    private boolean isQuotationMissing() {
      return deliveryFragment.getDeliveryQuotation() == null;
    }

    /**
     * Reads a fresh BusinessInfo from BusinessHelper on each call instead of the field loaded in
     * onCreate.
     */
    private boolean isDeliveryTimeDisabled() {
      return featureFlags.isConfigEnabled(OrderConfigKey.DELIVERY_TIME_DISABLED, BusinessHelper.getBusinessInfo(activity));
    }

    private boolean isWorldWideDelivery() {
      // Compares the configured range string with the enum constant's name, so the stored value
      // must match that name exactly.
      return businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name());
    }

    private boolean isCustomerMissing() {
      String orderCollectorName = deliveryFragment.getCollectorName();
      return (orderCollectorName == null) || orderCollectorName.isEmpty();
    }

    private boolean isPickupTimeMissing() {
      String pickupTimeRequested = deliveryFragment.getRequestedDeliveryTime();
      return (pickupTimeRequested == null) || pickupTimeRequested.isEmpty();
    }

    /**
     * Pickup time counts as disabled when either the order-head flag or the store-front
     * scheduled-pickup setting says so.
     */
    private boolean isPickupTimeDisabled() {
      return featureFlags.isConfigEnabled(OrderConfigKey.PICKUP_TIME_DISABLED, BusinessHelper.getBusinessInfo(activity)) || BusinessHelper.StoreFrontConfigs.isScheduledPickUpDisabled(activity);
    }

    /**
     * Applies the same null-or-empty test to the same fragment value as isPickupTimeMissing.
     */
    private boolean isPickupTimeNotSet() {
      String pickupTimeRequested = deliveryFragment.getRequestedDeliveryTime();
      return (pickupTimeRequested == null) || pickupTimeRequested.isEmpty();
    }

    private boolean isTimePickerDisplayed() {
      return getResources().getBoolean(R.bool.display_time_picker);
    }

    /**
     * Rebuilds both empty-view lists from scratch. Only fields typed TEXT_INPUT or TEXT_DROP_DOWN
     * are checked; other types are ignored. A whitespace-only value counts as empty. A filled
     * field has its error cleared, so earlier marks disappear once the user fills it.
     */
    private boolean hasEmptyRequiredNotes() {
      Boolean hasEmpty = false;
      emptyTextInputs = new ArrayList<>();
      emptyTextViews = new ArrayList<>();

      for (String fieldName : dynamicFieldTypes.keySet()) {
        if (dynamicFieldTypes.get(fieldName)
            .equals("TEXT_INPUT")) {
          // The view id is looked up by the field name, so every dynamic field name must match an
          // id resource that is present in the current layout.
          EditText view = (EditText) findViewById(getResources().getIdentifier(fieldName, "id", activity.getPackageName()));

          if (String.valueOf(view.getText())
              .trim()
              .equals("")) {
            emptyTextInputs.add(view);
            hasEmpty = true;
          } else {
            view.setError(null);
          }
        }

        if (dynamicFieldTypes.get(fieldName)
            .equals("TEXT_DROP_DOWN")) {
          TextView view = (TextView) findViewById(getResources().getIdentifier(fieldName, "id", activity.getPackageName()));

          if (String.valueOf(view.getText())
              .trim()
              .equals("")) {
            emptyTextViews.add(view);
            hasEmpty = true;
          } else {
            view.setError(null);
          }
        }
      }

      return hasEmpty;
    }

    private boolean isScheduledDeliveryDisabled() {
      return BusinessHelper.StoreFrontConfigs.isScheduledDeliveryDisabled(activity);
    }

    /**
     * Parses the requested time, then formats and reparses both it and the current time through
     * the ISO pattern, so the two Dates are compared in the same form. A time equal to now is not
     * passed. An unparseable time logs the ParseException and counts as not passed.
     */
    private boolean isPickupTimePassed() {
      @SuppressLint("SimpleDateFormat") SimpleDateFormat isoDateTimeFormat =
          new SimpleDateFormat(CheckoutActivity2.isoDateTimePattern);

      Boolean pickupTimePassed = false;
      String pickupTime = deliveryFragment.getRequestedDeliveryTime();

      String currentTimeString = isoDateTimeFormat.format(new Date());
      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pickupTimePattern);
        Date pickupTimeDate = dateFormat.parse(pickupTime);
        Date currentTimeDate = isoDateTimeFormat.parse(currentTimeString);

        String pickupDateTimeString = isoDateTimeFormat.format(pickupTimeDate);
        Date pickupDateTime = isoDateTimeFormat.parse(pickupDateTimeString);

        if (pickupDateTime.before(currentTimeDate)) {
          pickupTimePassed = true;
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      return pickupTimePassed;
    }

    /**
     * True when the business lists delivery providers and scheduled delivery is off.
     * checkDeliveryStatus then does not require a picked time.
     */
    private boolean hasDeliveryProvidersAndScheduled() {
      return !CollectionUtils.isEmpty(businessInfo.getDeliveryProviders()) && isScheduledDeliveryDisabled();
    }

    /**
     * Adds the offset and reads the resulting calendar fields, so day, month and year roll over
     * when needed. For example, 23:50 plus 30 minutes is checked as 00:20 on the next day. The
     * month is Calendar's zero-based value, passed unchanged.
     */
    private boolean isTimeValidForDelivery(int after) {
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.MINUTE, after);
      int date = calendar.get(Calendar.DATE);
      int month = calendar.get(Calendar.MONTH);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      int year = calendar.get(Calendar.YEAR);

      return deliveryHourHelper.isThisValidTime(date, month, year, hour, minute);
    }

    /**
     * Order: collector name, then shop hours when pickup time is disabled, then a missing time
     * when it is enabled, then a passed time, then required notes.
     */
    private CheckoutStatus checkPickupStatus() {
      if (isCustomerMissing()) {
        return CheckoutStatus.ORDER_PICKING_CUSTOMER_NOT_SET;
      }

      // With pickup time disabled, the shop must be open at now plus the minimum preparation time.
      // For example, with a 15-minute minimum at 21:50 and closing at 22:00, the check looks at
      // 22:05.
      if (isPickupTimeDisabled() && !isTimeValidForPickup(minimumPrepTimeMinutes)) {
        return CheckoutStatus.SHOP_CLOSED_AT_PICKUP_TIME;
      }

      if (!isPickupTimeDisabled() && isPickupTimeNotSet()) {
        return CheckoutStatus.PICKUP_TIME_NOT_SET;
      }

      if (!isPickupTimeDisabled() && isTimePickerDisplayed() && isPickupTimeNotSet()) {
        return CheckoutStatus.PICKUP_TIME_NOT_SET;
      }

      // Runs even when pickup time is disabled. An empty requested time then fails to parse and
      // counts as not passed.
      if (isPickupTimePassed()) {
        return CheckoutStatus.PICKUP_TIME_PASSED;
      }

      if(hasEmptyRequiredNotes()) {
        return CheckoutStatus.REQUIRED_NOTES_EMPTY;
      }

      return CheckoutStatus.SUCCESS;
    }

    /**
     * Same rollover behaviour as isTimeValidForDelivery, but the open hours come from
     * openHourHelper instead of the delivery hours.
     */
    private boolean isTimeValidForPickup(int after) {
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.MINUTE, after);
      int date = calendar.get(Calendar.DATE);
      int month = calendar.get(Calendar.MONTH);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      int year = calendar.get(Calendar.YEAR);

      return openHourHelper.isThisValidTime(date, month, year, hour, minute);
    }
  }


  /**
   * Needs a CheckoutResponse already stored by onCheckoutSuccess. The amount is the plain total,
   * with no cash-discount adjustment. Delivery estimate and tracking extras are added only when
   * the summary holds gateway info, and the tracking URL only when it is not blank.
   */
  private void launchPayCorpComplete(PayCorpPaymentInitializeResponse payCorpInfo) {
    Intent intent = new Intent(this, PayCorpPaymentCompleteActivity.class);
    intent.putExtra("ORDER_TRX_ID_INTENT", getCheckoutResponse().getTransactionId());
    intent.putExtra("ORDER_AMOUNT_INTENT", String.valueOf(getCheckoutResponse().getTotalAmount()));
    intent.putExtra("ORDER_NUMBER_INTENT", getCheckoutResponse().getOrderNumber());
    intent.putExtra("PAY_CORP_PAYMENT_WINDOW_URL", payCorpInfo.getPaymentUrl());

    if (summaryFragment.getDeliveryGatewayInfo2() != null) {
      intent.putExtra("ESTIMATED_DELIVERY_TIME", summaryFragment.getDeliveryGatewayInfo2().getDeliveryEstimatedTime());

      if (summaryFragment.getDeliveryGatewayInfo2().getTrackingUrl() != null && !summaryFragment.getDeliveryGatewayInfo2().getTrackingUrl().trim().equals("")) {
        intent.putExtra("DELIVERY_TRACKING_URL", summaryFragment.getDeliveryGatewayInfo2().getTrackingUrl());
      }
    }

    String selectedLanguage = AppPreferences.getLanguageCode(this.activity);

    // Post-checkout pickup instructions are looked up only for a real pickup subtype: not null,
    // not a single space, and not NONE.
    if(getPickupMethod() != null && !getPickupMethod().equalsIgnoreCase(" ") && !getPickupMethod().equalsIgnoreCase(PickupOption.NONE.toString())) {
      // The AtomicReference is just a replaceable holder that the static parser can update. It
      // starts with an empty array, so the length check further down is valid when no config
      // matches.
      AtomicReference<AtomicReferenceArray<PickupMethodSubType>> availablePickupSubtypes = new AtomicReference<>(new AtomicReferenceArray<PickupMethodSubType>(new PickupMethodSubType[0]));

      if (businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null) {
        for (AdditionalInfo config : businessInfo.getStoreFrontConfigurations().getConfigs()) {
          parsePickupSubTypes(availablePickupSubtypes, config);
        }

        // Walks every parsed subtype whose type is not NONE, matches the pickup method ignoring
        // case, and is enabled for order ahead. The message for the selected language supplies the
        // instructions, and its title gets " Instructions" appended. A later match overwrites the
        // extras of an earlier one.
        if(availablePickupSubtypes.get().length() > 0) {
          for (int pickupSubtypesCount = 0; pickupSubtypesCount < availablePickupSubtypes.get().length(); pickupSubtypesCount++) {
            if (!availablePickupSubtypes.get().get(pickupSubtypesCount).getType().equalsIgnoreCase("NONE")) {
              if (getPickupMethod().equalsIgnoreCase(availablePickupSubtypes.get().get(pickupSubtypesCount).getType())) {
                if (availablePickupSubtypes.get().get(pickupSubtypesCount).getAvailability().isEnabledForOrderAhead()){
                  Map<String, PickupMethodSubType.MessageData> messageMap = availablePickupSubtypes.get().get(pickupSubtypesCount).getData().getMessages();

                  for (Map.Entry<String, PickupMethodSubType.MessageData> messageDataEntry : messageMap.entrySet()) {
                    if (messageDataEntry.getKey().equalsIgnoreCase(selectedLanguage)) {
                      if (!messageDataEntry.getValue().getPostCheckoutInstructions().trim().equals("")) {
                        if (!messageDataEntry.getValue().getTitle().trim().equals("")) {
                          intent.putExtra("PICKUP_POST_CHECKOUT_SUCCESS_TITLE", messageDataEntry.getValue().getTitle() + " Instructions");
                        }

                        intent.putExtra("PICKUP_POST_CHECKOUT_SUCCESS_INTENT", messageDataEntry.getValue().getPostCheckoutInstructions());
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    startActivity(intent);
  }

  /**
   * Replaces the holder's array with the config value parsed by Gson as a PickupMethodSubType
   * array. When several configs carry this name, the last one wins. Each config must have a
   * non-null name, since getName() is dereferenced.
   */
  private static void parsePickupSubTypes(AtomicReference<AtomicReferenceArray<PickupMethodSubType>> availableSubtypes, AdditionalInfo config) {
    if (config != null && config.getName().equalsIgnoreCase("PickUp.CollectionMethodSubTypes.Supported")) {
      availableSubtypes.set(new AtomicReferenceArray<>(new Gson().fromJson(config.getValue(), PickupMethodSubType[].class)));
    }
  }

  /**
   * Uses getPaymentAmount, so a cash-on-collect order with a cash discount passes the discounted
   * total. The rewards flag is added only for a logged-in session.
   */
  public void openCashOnCollectSuccess() {
    String selectedLanguage = AppPreferences.getLanguageCode(this.activity);

    Intent intent = new Intent(this, CheckoutSuccessActivity.class);
    intent.putExtra("ORDER_TRX_ID_INTENT", getCheckoutResponse().getTransactionId());
    intent.putExtra("ORDER_AMOUNT_INTENT", getPaymentAmount(getCheckoutResponse()));
    intent.putExtra("ORDER_NUMBER_INTENT", getCheckoutResponse().getOrderNumber());
    intent.putExtra("CHECKOUT_PAYMENT_TYPE", getCheckoutResponse().getPaymentMethod());
    intent.putExtra("CHECKOUT_ORDER_TYPE", getCheckoutResponse().getCollectionMethod());

    if (sessionManager != null && sessionManager.getSessionAccount() != null) {
      intent.putExtra("IS_CUSTOMER_ENROLLED_FOR_REWARDS", String.valueOf(sessionManager.getSessionAccount().isEnrolledForRewards()));
    }

    if(getPickupMethod() != null && !getPickupMethod().equalsIgnoreCase(" ") && !getPickupMethod().equalsIgnoreCase(PickupOption.NONE.toString())) {
      AtomicReference<AtomicReferenceArray<PickupMethodSubType>> availablePickupSubtypes = new AtomicReference<>(new AtomicReferenceArray<PickupMethodSubType>(new PickupMethodSubType[0]));

      if (businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null) {
        Stream.of(businessInfo.getStoreFrontConfigurations().getConfigs())
                .forEach(config -> parsePickupSubTypesForSuccess(availablePickupSubtypes, config));

        if(availablePickupSubtypes.get().length() > 0) {
          for (int pickupSubtypesCount = 0; pickupSubtypesCount < availablePickupSubtypes.get().length(); pickupSubtypesCount++) {
            if (!availablePickupSubtypes.get().get(pickupSubtypesCount).getType().equalsIgnoreCase("NONE")) {
              if (getPickupMethod().equalsIgnoreCase(availablePickupSubtypes.get().get(pickupSubtypesCount).getType())) {
                if (availablePickupSubtypes.get().get(pickupSubtypesCount).getAvailability().isEnabledForOrderAhead()){
                  Map<String, PickupMethodSubType.MessageData> messageMap = availablePickupSubtypes.get().get(pickupSubtypesCount).getData().getMessages();

                  for (Map.Entry<String, PickupMethodSubType.MessageData> messageDataEntry : messageMap.entrySet()) {
                    if (messageDataEntry.getKey().equalsIgnoreCase(selectedLanguage)) {
                      if (!messageDataEntry.getValue().getPostCheckoutInstructions().trim().equals("")) {
                        if (!messageDataEntry.getValue().getTitle().trim().equals("")) {
                          intent.putExtra("PICKUP_POST_CHECKOUT_SUCCESS_TITLE", messageDataEntry.getValue().getTitle() + " Instructions");
                        }

                        intent.putExtra("PICKUP_POST_CHECKOUT_SUCCESS_INTENT", messageDataEntry.getValue().getPostCheckoutInstructions());
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // Analytics run before finishAffinity, while the current checkout response and cart are still
    // readable.
    if (BusinessHelper.isGoogleAnalyticsEnabled(this.activity)) {
      PurchaseHistoryAsyncTask purchaseHistoryAsyncTask = new PurchaseHistoryAsyncTask(getCheckoutResponse().getTransactionId(), this.activity);
      purchaseHistoryAsyncTask.execute("");
    }

    if (BusinessHelper.isFacebookAnalyticsEnabled(this.activity)) {
      logFacebookCheckout(getCheckoutResponse());
    }

    // Finishes this activity and the ones below it that share its affinity, then starts the
    // success screen. Pressing back from the success screen therefore does not return to checkout.
    finishAffinity();

    startActivity(intent);
  }

  /**
   * Same parsing as parsePickupSubTypes, used for the success screen.
   */
  private static void parsePickupSubTypesForSuccess(AtomicReference<AtomicReferenceArray<PickupMethodSubType>> availableSubtypes, AdditionalInfo config) {
    if (config != null && config.getName().equalsIgnoreCase("PickUp.CollectionMethodSubTypes.Supported")) {
      availableSubtypes.set(new AtomicReferenceArray<>(new Gson().fromJson(config.getValue(), PickupMethodSubType[].class)));
    }
  }

  /**
   * Starts the PGW flow through checkoutService.initApriva. Its AprivaCallback then opens the PGW
   * completion screen with the returned payment URL. Requires a stored CheckoutResponse.
   */
  public void startJalrivikPgwPayment() {
    final String orderTransactionId = getCheckoutResponse().getTransactionId();
    Log.d(TAG, String.format("/business/%s/purchases/%s/payments/jalrivik-pgw/init",
        getString(R.string.internal_app_id), orderTransactionId));

    double totalAmount = getCheckoutResponse().getTotalAmount();

    checkoutService.initApriva(orderTransactionId, totalAmount)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new AprivaCallback());
  }

  /**
   * Sends the total twice: as a number in the init request and as a string to the task, along with
   * the order's transaction id.
   */
  public void startAprivaPayment() {
    AprivaPaymentInitRequest aprivaInitRequest = new AprivaPaymentInitRequest();
    aprivaInitRequest.setAmount(getCheckoutResponse().getTotalAmount());

    String amount = String.valueOf(getCheckoutResponse().getTotalAmount());
    AprivaPaymentInitTask aprivaPaymentTask = new AprivaPaymentInitTask(this, getCheckoutResponse().getTransactionId(), amount, aprivaInitRequest);
    aprivaPaymentTask.execute("");
  }

  /**
   * On success, PayCorpCallback restores the confirm button and opens the PayCorp completion
   * screen with the payment URL.
   */
  public void startPayCorpPayment() {
    String orgTransactionId = getCheckoutResponse().getTransactionId();

    double totalAmount = getCheckoutResponse().getTotalAmount();
    checkoutService.initPayCorp(orgTransactionId, totalAmount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new PayCorpCallback());
  }

  /**
   * Runs the WorldPay init task only on devices that report TLS 1.2 support. Otherwise the
   * compatibility error is shown for this transaction.
   */
  @Deprecated
  public void startCreditCallPayment() {
    final String orderTransactionId = getCheckoutResponse().getTransactionId();
    Log.d(TAG, String.format("/business/%s/purchases/%s/payments/creditcall/init",
        getString(R.string.internal_app_id), orderTransactionId));

    double totalAmount = getCheckoutResponse().getTotalAmount();

    WorldPayInitAsyncTask worldPayInitAsyncTask =
        new WorldPayInitAsyncTask(this, orderTransactionId, String.valueOf(totalAmount));

    if (DeviceCompatibilityChecker.isTls12Supported()) {
      worldPayInitAsyncTask.execute("");
    } else {
      paymentHelper.showCompatibilityError(this, orderTransactionId, null, null);
    }
  }

  @Override
  public void onDeliveryInfoReady(DeliveryInfoRequest deliveryInfo) {
    summaryFragment.updateDeliveryInfo(deliveryInfo);
  }

  /**
   * Copies the rule id to the rewards id and the rule label to the third-party external id; no
   * other fields are set.
   */
  private static RedeemableRewards toRedeemableRewards(RewardsRule rule) {
    RedeemableRewards redeemableRewards = new RedeemableRewards();
    redeemableRewards.setRewardsId(rule.getRuleId());
    redeemableRewards.setThirdPartyExternalId(rule.getLabel());

    return redeemableRewards;
  }

  /**
   * False until a quote has been set. Otherwise true only when the quote total is exactly 0.
   */
  private boolean isZeroTotal() {
    return (cartQuoteResponse != null) && (cartQuoteResponse.getTotalAmount() == 0);
  }

  /**
   * Keeps the request it was created for, so a stock failure can offer to resubmit that same
   * request after items are removed.
   */
  private final class CheckoutCallback implements SingleObserver<CheckoutResponse> {
    private final CheckoutRequest request;

    private CheckoutCallback(CheckoutRequest request) {
      this.request = request;
    }

    @Override
    public void onSuccess(CheckoutResponse checkoutResponse) {
      onCheckoutSuccess(checkoutResponse);
    }

    /**
     * The button is restored before the error is handled, so every failure leaves Confirm usable
     * again.
     */
    @Override
    public void onError(Throwable throwable) {
      Log.e(TAG, "An error occured while doing checkout", throwable);

      showConfirmButton();
      handleCheckoutFailure(throwable, request);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
      disposables.add(disposable);
    }
  }

  /**
   * Stores the response first, because every branch below reads it through getCheckoutResponse.
   */
  private void onCheckoutSuccess(CheckoutResponse checkoutResponse) {
    setCheckoutResponse(checkoutResponse);

    // Only cash on collect, PayCorp, PayPal, the PGW method, Apriva and WorldPay (both through the
    // saved cards) continue from here. Any other value in paymentMethod goes to paymentFailedError
    // after checkout has already succeeded. That includes the "" returned by toPaymentMethod.
    if (getPaymentMethod2().equals(PaymentMethod.CASH_ON_COLLECT.toString())) {
      if (BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
        Bundle bundle = new Bundle();
      }

      openCashOnCollectSuccess();
    } else if (getPaymentMethod2().equals(PaymentMethod.PAY_WITH_PAY_CORP.toString())) {
      if (BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
        Bundle bundle = new Bundle();
      }

      startPayCorpPayment();
    } else if (getPaymentMethod2().equals(PaymentMethod.PAY_WITH_JALRIVIK_PGW.toString())) {
      if (BusinessHelper.isGoogleAnalyticsEnabled(activity)) {
        Bundle bundle = new Bundle();
      }

      startJalrivikPgwPayment();
    } else if (getPaymentMethod2().equals(PaymentMethod.PAY_WITH_PAYPAL.toString())) {
      // The amount passes through getPaymentAmount as a decimal string into BigDecimal, and the
      // order number is the payment's description. Request code 1 is the value onActivityResult
      // checks for.
      PayPalPayment payment = new PayPalPayment(new java.math.BigDecimal(getPaymentAmount(checkoutResponse)),
          businessInfo.getCurrency().getCode(), checkoutResponse.getOrderNumber(), PayPalPayment.PAYMENT_INTENT_SALE);
      startActivityForResult(new Intent(this, PaymentActivity.class)
          .putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig)
          .putExtra(PaymentActivity.EXTRA_PAYMENT, payment), 1);
    } else if (getPaymentMethod2().equals(PaymentMethod.PAY_WITH_APRIVA.toString())
        || getPaymentMethod2().equals(PaymentMethod.PAY_WITH_WORLD_PAY.toString())) {
      // valueOf turns the stored string back into the constant, so the value saved by
      // setPaymentMethod must equal the constant's name exactly.
      new CardOnFileTask(this, PaymentMethod.valueOf(getPaymentMethod2()), checkoutResponse.getTransactionId(),
          String.valueOf(checkoutResponse.getTotalAmount())).execute("");
    } else {
      handleError(CheckoutErrorMapper.paymentFailedError(getApplicationContext()));
    }
  }

  /**
   * Purchase errors go to handleApiError, which shows dialogs only for its listed codes. Any other
   * Throwable is reused when it is already an AppException, or otherwise wrapped, and then shown
   * through handleError.
   */
  private void handleCheckoutFailure(Throwable throwable, CheckoutRequest request) {
    if (throwable instanceof PurchaseError) {
      handleApiError((PurchaseError) throwable, request);
    } else {
      AppException error = (throwable instanceof AppException) ?
          (AppException)throwable :
          AppException.fromInternalError(throwable, getApplicationContext());
      handleError(error);
    }
  }

  /**
   * The static type of error is AppException, so the call resolves to the
   * handleError(AppException) overload, not back to this Throwable version.
   */
  private void handleError(Throwable throwable) {
    AppException error = (throwable instanceof AppException) ?
        (AppException)throwable :
        AppException.fromInternalError(throwable, getApplicationContext());
    handleError(error);
  }

  /**
   * The reservation id is sent only when the summary's promo code is non-empty, a saved promo
   * exists, and its code matches exactly. Any mismatch sends no reservation.
   */
  private void addPromoReservation(CheckoutRequest request) {
    String promoCode = summaryFragment.getPromoCode();
    PromoCodeSaveItem savedPromoCode = AppPreferences.getSavedPromoCode(this);

    if (promoCode != null && !promoCode.equals("") && savedPromoCode != null && savedPromoCode.getPromoCode().equals(promoCode)) {
      request.setPromoReservationId(savedPromoCode.getPromoReservationId());
    }
  }

  /**
   * "PUR-E-1003" opens the monthly-expired dialog, "PUR-E-1006" the reorder dialog, and
   * "PUR-E-1011" the order-limit dialog. Any other code shows nothing.
   */
  private void handleApiError(PurchaseError error, CheckoutRequest request) {
    switch (error.getCode()) {
      case "PUR-E-1003":
        showMonthlyExpiredDialog();
        break;
      case "PUR-E-1006":
        // The reorder dialog opens only when there is at least one stock error message. With none,
        // nothing is shown for this code.
        if (error.getErrorMessages().size() > 0) {
          showReorderDialog(error.getErrorMessages(), request);
        }
        break;
      case "PUR-E-1011":
          showOrderLimitDialog();
          break;
      default:
        break;
    }
  }

  /**
   * The summary's tip amount is narrowed to float for the request.
   */
  private void applyTip(CheckoutRequest request) {
    request.setTipAmount((float) summaryFragment.getTipAmount());
  }

  /**
   * Both outcomes restore the confirm button, since the progress area shown before checkout is
   * still visible when the init result arrives.
   */
  private final class PayCorpCallback implements SingleObserver<PayCorpPaymentInitializeResponse> {
    @Override
    public void onSubscribe(Disposable disposable) {
      disposables.add(disposable);
    }

    @Override
    public void onSuccess(PayCorpPaymentInitializeResponse response) {
      showCheckoutButton();
      launchPayCorpComplete(response);
    }

    @Override
    public void onError(Throwable error) {
      showCheckoutButton();
      handleError(error);
    }
  }

  /**
   * Used by startJalrivikPgwPayment: a successful init opens the PGW completion screen.
   */
  private final class AprivaCallback implements SingleObserver<AprivaInitResponse> {
    @Override
    public void onSubscribe(Disposable disposable) {
      disposables.add(disposable);
    }

    @Override
    public void onSuccess(AprivaInitResponse aprivaInitResponse) {
      showCheckoutButton();
      launchJalrivikPgwComplete(aprivaInitResponse);
    }

    @Override
    public void onError(Throwable throwable) {
      Log.e(TAG, "An error occurred while initializing payment", throwable);
      showCheckoutButton();
      handleError((throwable instanceof AppException) ?
          (AppException) throwable : AppException.fromInternalError(throwable, getApplicationContext()));
    }
  }

  /**
   * Builds the same extras as launchPayCorpComplete, except that there is no order number and the
   * URL goes under the PGW key.
   */
  public void launchJalrivikPgwComplete(AprivaInitResponse aprivaInitResponse) {
    Intent intent = new Intent(this, JalrivikPgwPaymentCompleteActivity.class);
    intent.putExtra("ORDER_TRX_ID_INTENT", getCheckoutResponse().getTransactionId());
    intent.putExtra("ORDER_AMOUNT_INTENT", String.valueOf(getCheckoutResponse().getTotalAmount()));
    intent.putExtra("JALRIVIK_PGW_PAYMENT_WINDOW_URL", aprivaInitResponse.getPaymentUrl());

    if (summaryFragment.getDeliveryGatewayInfo2() != null) {
      intent.putExtra("ESTIMATED_DELIVERY_TIME", summaryFragment.getDeliveryGatewayInfo2().getDeliveryEstimatedTime());

      if (summaryFragment.getDeliveryGatewayInfo2().getTrackingUrl() != null && !summaryFragment.getDeliveryGatewayInfo2().getTrackingUrl().trim().equals("")) {
        intent.putExtra("DELIVERY_TRACKING_URL", summaryFragment.getDeliveryGatewayInfo2().getTrackingUrl());
      }
    }

    String selectedLanguage = AppPreferences.getLanguageCode(this.activity);

    if(getPickupMethod() != null && !getPickupMethod().equalsIgnoreCase(" ") && !getPickupMethod().equalsIgnoreCase(PickupOption.NONE.toString())) {
      AtomicReference<AtomicReferenceArray<PickupMethodSubType>> availablePickupSubtypes = new AtomicReference<>(new AtomicReferenceArray<PickupMethodSubType>(new PickupMethodSubType[0]));

      if (businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null) {
        Stream.of(businessInfo.getStoreFrontConfigurations().getConfigs())
                .forEach(config -> parsePickupSubTypesForJalrivik(availablePickupSubtypes, config));

        if(availablePickupSubtypes.get().length() > 0) {
          for (int pickupSubtypesCount = 0; pickupSubtypesCount < availablePickupSubtypes.get().length(); pickupSubtypesCount++) {
            if (!availablePickupSubtypes.get().get(pickupSubtypesCount).getType().equalsIgnoreCase("NONE")) {
              if (getPickupMethod().equalsIgnoreCase(availablePickupSubtypes.get().get(pickupSubtypesCount).getType())) {
                if (availablePickupSubtypes.get().get(pickupSubtypesCount).getAvailability().isEnabledForOrderAhead()){
                  Map<String, PickupMethodSubType.MessageData> messageMap = availablePickupSubtypes.get().get(pickupSubtypesCount).getData().getMessages();

                  for (Map.Entry<String, PickupMethodSubType.MessageData> messageDataEntry : messageMap.entrySet()) {
                    if (messageDataEntry.getKey().equalsIgnoreCase(selectedLanguage)) {
                      if (!messageDataEntry.getValue().getPostCheckoutInstructions().trim().equals("")) {
                        if (!messageDataEntry.getValue().getTitle().trim().equals("")) {
                          intent.putExtra("PICKUP_POST_CHECKOUT_SUCCESS_TITLE", messageDataEntry.getValue().getTitle() + " Instructions");
                        }

                        intent.putExtra("PICKUP_POST_CHECKOUT_SUCCESS_INTENT", messageDataEntry.getValue().getPostCheckoutInstructions());
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    startActivity(intent);
  }

  /**
   * Same parsing as parsePickupSubTypes, used for the PGW completion screen.
   */
  private static void parsePickupSubTypesForJalrivik(AtomicReference<AtomicReferenceArray<PickupMethodSubType>> availableSubtypes, AdditionalInfo config) {
    if (config != null && config.getName().equalsIgnoreCase("PickUp.CollectionMethodSubTypes.Supported")) {
      availableSubtypes.set(new AtomicReferenceArray<>(new Gson().fromJson(config.getValue(), PickupMethodSubType[].class)));
    }
  }

  /**
   * Keeps the quote and its discount flag in step. isZeroTotal, the payment dialog texts and
   * getPaymentAmount all read both values.
   */
  public void setCartQuote(CartQuoteResponse cartQuoteResponse) {
    this.cartQuoteResponse = cartQuoteResponse;
    cashDiscountApplied = CartQuoteHelper.hasCashDiscount(cartQuoteResponse);
  }

  private void showSecondPage() {
    viewPager.setCurrentItem(1);
  }

  private void showFirstPage() {
    viewPager.setCurrentItem(0);
  }

  /**
   * The summary page is added only when the bill summary is enabled. Otherwise the pager has a
   * single page and showSecondPage has no second page to move to.
   */
  private void setupViewPager(ViewPager viewPager, String addtionalInfoTitle) {
    CheckoutPagerAdapter adapter = new CheckoutPagerAdapter(getSupportFragmentManager());

    adapter.addFragment(deliveryFragment, addtionalInfoTitle);

    if (!BusinessHelper.StoreFrontConfigs.isBillSummaryDisabled(activity.getApplicationContext())) {
      adapter.addFragment(summaryFragment, getString(R.string.checkout_screen_order_summary_main_title));
    }

    viewPager.setAdapter(adapter);
  }

  /**
   * The view argument only fits the click-listener lambda; only the dialog is used.
   */
  private static void dismissDialog(AlertDialog dialog, View currentView) {
    dialog.dismiss();
  }

  /**
   * Shows the throwable's message in the common dialog with its header left visible. Done only
   * dismisses it.
   */
  private void showErrorDialog(Throwable throwable) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Get the layout inflater
    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.common_message_dialog_box, null);

    builder.setView(dialogView);

    final AlertDialog dialog = builder.create();
    TextView messageTextView = (TextView) dialogView.findViewById(R.id.commonDialogMessegeText);
    LinearLayout dialogBoxHeader = (LinearLayout) dialogView.findViewById(R.id.dialogBoxHeader);
    Button doneBtn = (Button) dialogView.findViewById(R.id.dialogBoxDoneBtn);

    messageTextView.setText(throwable.getMessage());

    doneBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * Same as dismissDialog; it takes the clicked view to fit the listener lambda.
   */
  private static void dismissAlert(AlertDialog dialog, View currentView) {
    dialog.dismiss();
  }

  private void showSnackbar(String message, View view) {
    final Snackbar snackbar = Snackbar.make(view,
        String.format(message), Snackbar.LENGTH_LONG);

    snackbar.show();
  }

  /**
   * The message names the app. When the business lists contact numbers, only the first is
   * appended.
   */
  private void showMonthlyExpiredDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Get the layout inflater
    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.common_message_dialog_box, null);

    builder.setView(dialogView);

    final AlertDialog dialog = builder.create();
    TextView messageTextView = (TextView) dialogView.findViewById(R.id.commonDialogMessegeText);
    LinearLayout dialogBoxHeader = (LinearLayout) dialogView.findViewById(R.id.dialogBoxHeader);
    Button doneBtn = (Button) dialogView.findViewById(R.id.dialogBoxDoneBtn);

    // Set the dialog header view to gone
    dialogBoxHeader.setVisibility(View.GONE);

    String messageText = String.format(activity.getString(R.string.checkout_scree_screen_error_monthly_transaction_expired_1),
        activity.getString(R.string.app_name));

    BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(activity);

    if (businessInfo != null && !CollectionUtils.isEmpty(businessInfo.getContactNumbers())) {
      messageText += String.format(activity.getString(R.string.checkout_scree_screen_error_monthly_transaction_expired_2), businessInfo.getContactNumbers().get(0));
    }

    messageTextView.setText(messageText);

    doneBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // Finishing the affinity after dismissal closes the whole checkout task, not just this
        // screen.
        activity.finishAffinity();
      }
    });

    dialog.show();
  }

  /**
   * Removes each out-of-stock item from the cart by product and variant id.
   */
  private void removeOutOfStockItems(List<CartStockItem> stockItems) {
    for (CartStockItem item : stockItems) {
      CartHelper.removeItem(activity, item.getProductId(), item.getVariantId(), null);
    }
  }

  /**
   * Replaces only the purchases with the cart's current items and resends the rest of the original
   * request unchanged, including its transaction id, promo and delivery details.
   */
  private void submitCheckout(CheckoutRequest request) {
    request.setPurchases(CartHelper.getUpdatedCheckoutItems(activity));

    checkoutService.checkout(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CheckoutCallback(request));
  }

  /**
   * Turns the server's stock errors into cart stock items through the Realm-backed cache and lists
   * them. Proceed removes those items and resubmits; Got it removes them and returns to the main
   * screen; Cancel and close leave the cart as it is.
   */
  private void showReorderDialog(List<ErrorMessage> stockErrors, CheckoutRequest checkoutRequest) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    // Get the layout inflater
    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.cart_reorder_dialog, null);

    builder.setView(dialogView);

    RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.cartReorderItems);
    Button proceedButton = (Button) dialogView.findViewById(R.id.proceedButton);
    ImageView closeDialogBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
    Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelButton);
    Button gotItBtn = (Button) dialogView.findViewById(R.id.gotItBtn);

    LinearLayout multipleStockErrorHandleArea = (LinearLayout) dialogView.findViewById(R.id.multipleHandleArea);
    LinearLayout singleStockErrorHandleArea = (LinearLayout) dialogView.findViewById(R.id.fullCompleteBtnArea);

    TextView dialogHeader = (TextView) dialogView.findViewById(R.id.dialogTitle);
    TextView noteContent = (TextView) dialogView.findViewById(R.id.noteContent);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

    BusinessCacheHelper businessCacheHelper = new BusinessCacheHelper(realm);
    CartStockHelper stockHelper             = new CartStockHelper(businessCacheHelper);
    // The stock items found here also decide the button area below, and they are the items removed
    // by both the proceed and got-it handlers.
    List<CartStockItem> stockCartItems      = stockHelper.getCartStockItems(activity, stockErrors);
    CartStockAdapter adapter                = new CartStockAdapter(stockCartItems, activity);

    dialogHeader.setText(activity.getString(R.string.card_re_order_dialog_stock_title_header));
    dialogHeader.setTextSize(15);

    recyclerView.setAdapter(adapter);
    noteContent.setText(R.string.card_re_order_dialog_stock_note);

    // Compares the cart size with the number of stock problems. For example, 3 cart items with 1
    // problem leaves 2, so proceed and cancel are shown; 2 items with 2 problems leaves 0, so only
    // Got it is shown.
    final AlertDialog dialog = builder.create();

    // Offer to proceed only when other items remain in the cart
    if ((CartHelper.getItems(activity).size() - stockCartItems.size()) > 0) {
      multipleStockErrorHandleArea.setVisibility(View.VISIBLE);
      singleStockErrorHandleArea.setVisibility(View.GONE);
    } else {
      multipleStockErrorHandleArea.setVisibility(View.GONE);
      singleStockErrorHandleArea.setVisibility(View.VISIBLE);
    }

    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    proceedButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        removeOutOfStockItems(stockCartItems);

        dialog.dismiss();

        submitCheckout(checkoutRequest);
      }
    });

    gotItBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        removeOutOfStockItems(stockCartItems);

        dialog.dismiss();

        goToMain();
      }
    });

    closeDialogBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * Used after a checkout failure; it has the same effect as showCheckoutButton.
   */
  private void showConfirmButton() {
    confirmButton.setVisibility(View.VISIBLE);
    progressArea.setVisibility(View.GONE);
  }

  private void showCheckoutButton() {
    confirmButton.setVisibility(View.VISIBLE);
    progressArea.setVisibility(View.GONE);
  }

  /**
   * The reverse of the two methods above; checkout calls it just before sending the request.
   */
  private void showProgressArea() {
    confirmButton.setVisibility(View.GONE);
    progressArea.setVisibility(View.VISIBLE);
  }

  /**
   * Uses the same key as the intent extra, so the fragment reads the collection method under the
   * name the activity received it with.
   */
  private void passCollectionArguments(Fragment fragment) {
    Bundle bundle = new Bundle();
    bundle.putString("ORDER_COLLECTION_METHOD_INTENT", collectionMethod);
    fragment.setArguments(bundle);
  }

  /**
   * The auto-applied percentage preselects its position in the suggested list. For example,
   * suggestions [10.0, 15.0, 20.0] with auto-apply 15 select index 1. With no auto-apply value, or
   * one not in the list, index 0 is selected.
   */
  private void showTipDialog() {
    List<Double> suggestedTipPercentages = BusinessHelper.StoreFrontConfigs.getSuggestedTipPercentages(activity.getApplicationContext());
    int selectedTipItem = 0;

    if (BusinessHelper.StoreFrontConfigs.getAutoApplyTipPercentages(activity.getApplicationContext()).isPresent()) {
      Integer autoApplyTipPercentage = BusinessHelper.StoreFrontConfigs.getAutoApplyTipPercentages(activity.getApplicationContext()).get();

      if (suggestedTipPercentages.contains(autoApplyTipPercentage.doubleValue())) {
        selectedTipItem = suggestedTipPercentages.indexOf(autoApplyTipPercentage.doubleValue());
      }
    }

    // The helper is told this is a cash-on-collect payment and receives this activity and the
    // summary fragment.
    TipHelper tipHelper = new TipHelper(activity, activity.getApplicationContext(), null, summaryFragment, null, null, null, selectedTipItem, this);
    tipHelper.setCashOnCollect(true);
    tipHelper.showTipDialog();
  }

  /**
   * Shows the slot-full message without a header. OK only dismisses it and leaves the user on
   * checkout.
   */
  public void showOrderLimitDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Get the layout inflater
    final LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.common_message_dialog_box, null);

    builder.setView(dialogView);

    final AlertDialog dialog = builder.create();

    TextView messageTextView = (TextView) dialogView.findViewById(R.id.commonDialogMessegeText);
    LinearLayout dialogBoxHeader = (LinearLayout) dialogView.findViewById(R.id.dialogBoxHeader);
    Button doneBtn = (Button) dialogView.findViewById(R.id.dialogBoxDoneBtn);
    doneBtn.setText(R.string.purchase_disabled_alert_ok_button_label);

    // Set the dialog header view to gone
    dialogBoxHeader.setVisibility(View.GONE);
    messageTextView.setText(activity.getApplicationContext().getString(R.string.order_throttling_slot_full_error_message));

    doneBtn.setOnClickListener(dialogView1 -> dismissAlert(dialog, dialogView1));

    dialog.show();
  }

  /**
   * Handles only request code 1, the one used when the PayPal PaymentActivity is launched.
   * Cancellation and other result codes are only logged.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        PaymentConfirmation confirmation = data
            .getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");

        if (confirmation != null) {
          try {
            // The confirmation's JSON is mapped with Gson to extract the payment id, which is then
            // recorded through the async task. Any exception along the way is logged and
            // swallowed.
            PayPalPaymentMainResponse paypalPaymentMainResponse = new Gson().fromJson(confirmation.toJSONObject().toString(), PayPalPaymentMainResponse.class);

            RecordPayPalPaymentRequest recordPayPalPaymentRequest = new RecordPayPalPaymentRequest(paypalPaymentMainResponse.getResponse().getId());
            RecordPayPalPaymentAsyncTask recordPayPalPaymentAsyncTask = new RecordPayPalPaymentAsyncTask(this, recordPayPalPaymentRequest);
            recordPayPalPaymentAsyncTask.execute("");
          } catch (Exception e) {
            Log.e(TAG, "an extremely unlikely failure occurred: ", e);
          }
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        Log.i(TAG, "The user canceled.");
      } else if (resultCode == 2) {
        Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
      }
    }
  }

  /**
   * The parameter shadows the static field of the same name. A formatting failure is logged and
   * returns null.
   */
  private String formatDate(Date date, String pickupTimePattern) {
    DateFormat format = new SimpleDateFormat(pickupTimePattern);
    String formattedDate = null;

    try {
      formattedDate = format.format(date);
    } catch(Exception exception) {
      Log.e(TAG, "Error in formatting date");
    }

    return formattedDate;
  }

  /**
   * Adds one entry per provider, keyed by its provider id. Every entry gets the same header: the
   * configured pay-now text, or the default string. A null list adds nothing.
   */
  protected void addPaymentOptions(List<PaymentProviders> paymentProviders) {
    if (paymentProviders != null) {
      for (PaymentProviders value : paymentProviders) {
        PaymentSelectionMethod method = new PaymentSelectionMethod();
        method.setId(value.getPaymentProvider());

        Optional<String> headerConfig = BusinessHelper.StoreFrontConfigs.getDisplayTextFromConfig(getApplicationContext(), "Checkout.PaymentOptions.PayNow.Primary.Text");
        String header = headerConfig.isPresent() ? headerConfig.get() : getString(R.string.payment_method_dialog_box_pay_corp);

        method.setHeader(header);

        paymentSelectionMethods.add(method);
      }
    }
  }

  /**
   * Parses with pickupTimePattern and reformats with AppConstants.dateTimeFormat. An input that
   * cannot be parsed returns "".
   */
  @SuppressLint("LongLogTag")
  private String toDisplayDate(String rawDisplayDate) {
    SimpleDateFormat inputFormatTest   = new SimpleDateFormat(AppConstants.dateTimeFormat);
    SimpleDateFormat outputFormat      = new SimpleDateFormat(CheckoutActivity2.pickupTimePattern);

    String displayDate = "";

    try {
      displayDate = inputFormatTest.format(outputFormat.parse(rawDisplayDate));
    } catch (ParseException e) {
      Log.d("PurchaseHistoryListAdapter", "Error Occurred while converting date");
    }

    return displayDate;
  }

  /**
   * Clears this task's affinity stack, then opens MainActivity on its own.
   */
  private void goToMain() {
    Intent homeIntent = new Intent(activity, MainActivity.class);
    activity.finishAffinity();
    activity.startActivity(homeIntent);
  }

  /**
   * Only a cash-on-collect order with a cash discount uses the discounted total. For example, 20.0
   * discounted to 19.0 returns "19.0", and every other case returns the full total as a string.
   */
  private String getPaymentAmount(CheckoutResponse checkoutResponse) {
    if(cashDiscountApplied && "CASH_ON_COLLECT".equals(checkoutResponse.getPaymentMethod())) {
      return String.valueOf(checkoutResponse.getCashDiscount().getDiscountedTotalAmount());
    } else {
      return String.valueOf(checkoutResponse.getTotalAmount());
    }
  }

  /**
   * The price is per unit: the variant price plus each add-on's price times its quantity. For
   * example, 5.00 plus an add-on at 0.50 with quantity 2 gives 6.00. The cart quantity is passed
   * separately.
   */
  private static FacebookProductItem toFacebookProductItem(CartSingleItem cartSingleItem) {
    double totalAmount = cartSingleItem.getVariant().getPrice();

    for (CartItemAddon itemAddon : cartSingleItem.getAddons()) {
      totalAmount += (itemAddon.getPrice() * itemAddon.getQuantity());
    }

    return new FacebookProductItem(
            cartSingleItem.getProductId(),
        cartSingleItem.getQuantity(),
        totalAmount
    );
  }

  /**
   * Reads the cart as it stands when called, which is before openCashOnCollectSuccess finishes the
   * activity. fb_num_items counts cart lines, not units.
   */
  private void logFacebookCheckout(CheckoutResponse checkoutResponse) {
    List<CartSingleItem> cartItems = CartHelper.getItems(this);
    List<FacebookProductItem> productItems = Stream.of(cartItems)
        .map(CheckoutActivity2::toFacebookProductItem)
        .toList();

    Bundle bundle = new Bundle();
    bundle.putString("fb_content_type", "product_group");
    bundle.putString("fb_content", JsonUtil.toJson(productItems));
    bundle.putString("fb_currency", businessInfo.getCurrency().getCode());
    bundle.putString("fb_num_items", String.valueOf(cartItems.size()));

    Log.d(TAG, String.format("Logging checkout complete facebook event %s", bundle));

    // The logged value is the checkout's plain total, without the cash-discount adjustment.
    facebookLogger.logEvent("fb_mobile_initiated_checkout", checkoutResponse.getTotalAmount(), bundle);
  }
}
