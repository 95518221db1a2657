/*
 * Shows a list of purchase-history records as rows and, when a row is tapped, opens a detail
 * dialog with the order's items, charges, discounts, QR code, tracking link and curbside-arrival
 * controls. getView fills each row and also refreshes businessInfo, which the dialog, reorder and
 * curbside handlers read later, so a row must be bound before any dialog opens. From the dialog,
 * reorder turns the order's entries back into cart items, checks each against the cached product
 * catalog, and adds the available ones to the cart. The curbside form builds input views from the
 * business's dynamic fields and tracks which mandatory ones hold values in shared label lists and
 * maps. On submit, it passes those values and the customer's number to an arrival task.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.CountryData;
import io.jalrivik.basic.rest.domain.DynamicEntries;
import io.jalrivik.basic.rest.domain.DynamicUiDropdown;
import io.jalrivik.basic.rest.domain.NotificationManagementEntry;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.domain.PickupOption;
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.domain.PurchaseHistoryReward;
import io.jalrivik.basic.rest.domain.PurchaseItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.domain.PurchaseOrderItemAddon;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.jalrivik.basic.rest.request.CustomerArrivedDynamicFieldRequest;
import io.jalrivik.basic.rest.response.CheckoutResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.PurchaseHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.BusinessSpecialInformation;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.realm.Realm;
import io.realm.RealmList;

import app.util.AppConstants;
import app.util.AppPreferences;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;

import com.annimon.stream.Stream;

import app.checkout.CheckoutAdditionalInfoDeliveryFragment;
import app.checkout.CurbsideArrivalTask;
import app.checkout.TransactionSyncAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import events.DynamicFieldsEvent;
import events.DynamicFieldsEvent2;

/**
 * A list adapter over a caller-supplied list of purchase histories. It keeps a Realm-backed
 * product cache for reorder availability checks, plus state shared by the curbside arrival form
 * and its dropdown dialogs. The lint suppression covers the long log tag used when date parsing
 * fails.
 */
@SuppressLint("LongLogTag")
public class PurchaseHistoryListAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources, dialogs and starting activities. The tracking and view-cart
     * handlers cast it to Activity and MainActivity, so those paths throw ClassCastException for
     * any other context.
     */
    Context context;
    /**
     * Backing list, held by reference and not copied. It is also handed to the curbside arrival
     * task on submit.
     */
    List<PurchaseHistory> purchases;
    /**
     * Transaction id whose detail dialog opens automatically when its row is bound. It is set to
     * null after the first match.
     */
    String pendingTransactionId = null;
    /**
     * Opened in the constructor and read through productRepository when reorder looks up cached
     * products.
     */
    private Realm realm;
    /**
     * Cached-product lookups that reorder uses to decide whether an old order item can still be
     * added to the cart.
     */
    private BusinessCacheHelper productRepository;
    /**
     * Refreshed on every getView call. The detail dialog, curbside form and call-the-store
     * handlers read it, so it stays null until at least one row has been bound.
     */
    private BusinessInfo businessInfo;
    /**
     * These row views are reassigned on every getView call, so after binding they refer to the
     * most recently bound row.
     */
    TextView trxIdText;
    TextView priceText;
    TextView orderTypeText;
    TextView itemsText;
    TextView monthText;
    TextView dayText;
    TextView yearText;
    LinearLayout statusCompletedArea;
    TextView statusContent;
    View itemView;
    LinearLayout orderItemArea;
    LayoutInflater inflater;
    /**
     * Maps a dynamic field's id to the string form of its input view's id: fieldIdBase + 20 for
     * text inputs, + 30 for dropdown values. updateCurbsideNotes compares this against the id of
     * the view that changed to find which field the change belongs to.
     */
    private Map<String, String> dynamicFieldIds = new HashMap<>();
    /**
     * Maps the string form of an input view id to the field's UI type, for mandatory fields only.
     * It is posted in a DynamicFieldsEvent while the form is built.
     */
    private Map<String, String> dynamicFieldTypes = new HashMap<>();
    /**
     * Labels of mandatory curbside fields, added as the form is built. Opening and closing the
     * form leave it empty.
     */
    private List<String> mandatoryLabels = new ArrayList<>();
    /**
     * Labels of mandatory fields that currently hold a value, maintained by updateCurbsideNotes.
     * Submit needs this to contain the same labels as mandatoryLabels.
     */
    private List<String> missingLabels = new ArrayList<>();
    /**
     * Option most recently picked in a dropdown dialog.
     */
    private DynamicUiDropdown selectedDropdown;
    /**
     * Maps a field label to its entered or picked value. It becomes the dynamic-field payload of
     * the arrival request and is posted in a DynamicFieldsEvent2 after every change.
     */
    private Map<String, String> dynamicFieldValues = new HashMap<>();
    /**
     * Root view of the most recently built curbside form. Dropdown selections look up their value
     * view inside it.
     */
    private View curbsideDialogView;

    /**
     * Looks up the layout inflater once for all rows and opens the Realm that the product cache
     * reads from.
     */
    public PurchaseHistoryListAdapter(Context context, List<PurchaseHistory> purchases, String pendingTransactionId){
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.purchases = purchases;
        this.pendingTransactionId = pendingTransactionId;
        realm = RealmProvider.openRealm(context);
        productRepository = new BusinessCacheHelper(realm);
    }

    @Override
    public int getCount() {
        // The row count is the backing list's size, so the list must not be null.
        return purchases.size();
    }

    @Override
    public PurchaseHistory getItem(int position) {
        return purchases.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, otherwise inflates a new one. The child views
        // are then looked up again because a recycled row may have shown a different purchase.
        View purchaseHistoryView = convertView;
        if (purchaseHistoryView == null) {
            purchaseHistoryView = inflater.inflate(R.layout.purchase_history_item, parent, false);
        }
        itemView  = purchaseHistoryView;
        // Refreshed here rather than in the constructor. The detail dialog and curbside handlers
        // read this field afterwards.
        businessInfo = BusinessHelper.getBusinessInfo(context);
        PurchaseHistory purchaseHistory = getItem(position);

        orderItemArea = (LinearLayout)purchaseHistoryView.findViewById(R.id.orderListItemArea);
        trxIdText = (TextView)purchaseHistoryView.findViewById(R.id.orderListTrxId);
        priceText = (TextView)purchaseHistoryView.findViewById(R.id.orderListPrice);
        orderTypeText = (TextView)purchaseHistoryView.findViewById(R.id.poOrderType);
        itemsText = (TextView)purchaseHistoryView.findViewById(R.id.orderListItems);
        monthText = (TextView)purchaseHistoryView.findViewById(R.id.poMonth);
        dayText = (TextView)purchaseHistoryView.findViewById(R.id.poDay);
        yearText = (TextView)purchaseHistoryView.findViewById(R.id.poYear);
        statusCompletedArea = (LinearLayout)purchaseHistoryView.findViewById(R.id.poStatusCompleted);
        statusContent = (TextView)purchaseHistoryView.findViewById(R.id.poStatusContent);

        // A null entry or one with TEMPORARY status hides the whole item area and skips all
        // binding. If a recycled row is later bound to a real order, the setVisibility(VISIBLE) at
        // the end of the else branch shows it again.
        if (isTemporary(purchaseHistory)) {
            orderItemArea.setVisibility(View.GONE);
        } else {

            // Joins the entries' product names for the summary line, for example "Latte, Muffin".
            itemsText.setText(joinProductNames(purchaseHistory.getPurchaseEntries()));

            orderItemArea.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The area stays unclickable until the dialog's dismiss listener re-enables
                    // it, so repeated taps don't stack several dialogs.
                    orderItemArea.setClickable(false);
                    showPurchaseDetails(purchaseHistory);
                }
            });

            //Auto Expand purchase history item if order info screen is needed
            if (pendingTransactionId != null && purchaseHistory.getTransactionId().equals(pendingTransactionId)){
                showPurchaseDetails(purchaseHistory);
                // Cleared after the first match, so rebinding this row doesn't reopen the dialog
                // on every scroll or refresh.
                pendingTransactionId = null;
            }

            // When the substring_display resource is true, only the first 8 characters of the
            // transaction id are shown. An id shorter than 8 characters would throw
            // StringIndexOutOfBoundsException there.
            if(context.getResources().getBoolean(R.bool.substring_display)==true) {
                trxIdText.setText("#"+purchaseHistory.getTransactionId().substring(0, 8));
            } else {
                trxIdText.setText("#"+purchaseHistory.getTransactionId());
            }
            // The total goes through formatDecimal as a string, and the result is then wrapped by
            // formatCurrency.
            priceText.setText(AppPreferences.formatCurrency(context,AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getTotalAmount()))));

            // valueOf requires the stored strings to match the enum constant names exactly,
            // otherwise it throws IllegalArgumentException.
            CollectionMethod collectionMethod = CollectionMethod.valueOf(purchaseHistory.getCollectionMethod());
            PaymentMethod paymentMethod = PaymentMethod.valueOf(purchaseHistory.getPaymentMethod());
            orderTypeText.setText(buildOrderTypeLabel(purchaseHistoryView, collectionMethod, paymentMethod));

            // On a parse failure, splitDateParts returns an empty map, and the lookups below then
            // return null.
            Map<String, String> dateMap = splitDateParts(purchaseHistory.getPurchaseDate());

            dayText.setText(dateMap.get("day"));
            // The "MMM" pattern gives the month abbreviation in the default locale; here it is
            // upper-cased, so "Mar" becomes "MAR".
            monthText.setText(dateMap.get("month").toUpperCase());
            yearText.setText(dateMap.get("year"));

            // Forced visible because a recycled row may have been styled by an earlier bind.
            statusCompletedArea.setVisibility(View.VISIBLE);

            // Status strings are compared case-sensitively with each enum's toString. COMPLETED,
            // READY, REJECTED, ACCEPTED and PENDING get their own badge; any other status,
            // including unknown ones, gets the void style.
            if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.COMPLETED.toString())){
                statusContent.setBackground(context.getResources().getDrawable(R.drawable.order_completed_lable_style));
                statusContent.setText(context.getResources().getText(R.string.my_purchases_screen_order_status_completed));
            } else if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.READY.toString())){
                statusContent.setBackground(context.getResources().getDrawable(R.drawable.order_ready_lable_style));
                statusContent.setText(context.getResources().getText(R.string.my_purchases_screen_order_status_ready));
            } else if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.REJECTED.toString())){
                statusContent.setBackground(context.getResources().getDrawable(R.drawable.order_rejected_lable_style));
                statusContent.setText(context.getResources().getText(R.string.my_purchases_screen_order_status_reject));
            } else if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.ACCEPTED.toString())){
                statusContent.setBackground(context.getResources().getDrawable(R.drawable.order_accepted_label_style));
                statusContent.setText(context.getResources().getText(R.string.my_purchases_screen_order_status_accept));
            } else if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.PENDING.toString())){
                statusContent.setBackground(context.getResources().getDrawable(R.drawable.order_pending_label_style));
                statusContent.setText(context.getResources().getText(R.string.my_purchases_screen_order_status_pending));
            } else {
                statusContent.setBackground(context.getResources().getDrawable(R.drawable.order_void_label_style));
                statusContent.setText(context.getResources().getText(R.string.my_purchases_screen_order_status_void));
            }

            // Shown again because a recycled row may have been hidden by a temporary entry.
            orderItemArea.setVisibility(View.VISIBLE);

        }

        return purchaseHistoryView;
    }

    /**
     * Builds "<order type> - <payment type>". For example, DELIVER with CASH_ON_COLLECT gives the
     * delivery string, " - ", then the cash-on-delivery string. Any collection method other than
     * DELIVER reads as pickup. Cash on collect is only told apart for DELIVER and PICK_UP; every
     * other payment method falls through to the pay-now string.
     */
    private String buildOrderTypeLabel(View view, CollectionMethod collectionMethod, PaymentMethod paymentMethod) {
        String orderType;
        if (collectionMethod.equals(CollectionMethod.DELIVER)) {
            orderType = view.getResources().getString(R.string.my_purchases_screen_order_type_delivery);
        } else {
            orderType = view.getResources().getString(R.string.my_purchases_screen_order_type_pickup);
        }

        String paymentType;
        if (paymentMethod.equals(PaymentMethod.CASH_ON_COLLECT) && collectionMethod.equals(CollectionMethod.DELIVER)) {
            paymentType = view.getResources().getString(R.string.my_purchases_screen_payment_type_cash_on_delivery);
        } else if (paymentMethod.equals(PaymentMethod.CASH_ON_COLLECT) && collectionMethod.equals(CollectionMethod.PICK_UP)) {
            paymentType = view.getResources().getString(R.string.my_purchases_screen_payment_type_cash_on_pickup);
        } else {
            paymentType = view.getResources().getString(R.string.my_purchases_screen_payment_type_pay_now);
        }

        return orderType + " - " + paymentType;
    }

    private boolean isTemporary(PurchaseHistory purchaseHistory) {
        // A null entry counts as temporary. Otherwise the status must equal TEMPORARY exactly,
        // case included.
        return purchaseHistory == null || purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.TEMPORARY.toString());
    }

    private boolean hasText(String value) {
        // Only null and the empty string count as empty; a string of spaces counts as text.
        return value != null && !value.equals("");
    }

    /**
     * Parses the API date once and splits it into the day, month and year strings used by the
     * row's date badge. The map keys are "day", "month" and "year".
     */
    private Map<String, String> splitDateParts(String dateString) {

        SimpleDateFormat apiDateFormatter = new SimpleDateFormat(AppConstants.API_DATE_FORMAT);
        java.util.Map<String, String> mapData = new HashMap<>();

        try {
            java.util.Date date = apiDateFormatter.parse(dateString);
            SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
            SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM");
            SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");

            mapData.put("day", dayFormatter.format(date));
            mapData.put("month", monthFormatter.format(date));
            mapData.put("year", yearFormatter.format(date));

        } catch (ParseException e) {
            Log.d("PurchaseHistoryListAdapter", "Error Occurred while converting date");
        }

        return  mapData;
    }

    /**
     * Converts an API date into DATE_TIME_FORMAT for the ordered and requested times. If the
     * string doesn't parse, it is returned unchanged, so the raw value is displayed.
     */
    private String formatOrderDate(String dateString) {
        SimpleDateFormat apiDateFormatter = new SimpleDateFormat(AppConstants.API_DATE_FORMAT);
        SimpleDateFormat channelFormatter = new SimpleDateFormat(AppConstants.DATE_TIME_FORMAT);
        String formattedDate = dateString;

        try {
            java.util.Date date = apiDateFormatter.parse(dateString);
            formattedDate = channelFormatter.format(date);
        } catch (ParseException e) {
            Log.d("PurchaseHistoryListAdapter", "Error Occurred while converting date");
        }

        return  formattedDate;
    }

    /**
     * Like formatOrderDate but uses DATE_FORMAT. It is used when only the delivery time is
     * disabled, so just the date is shown. An unparseable input is returned as given.
     */
    private String formatRequestedDate(String dateString) {
        SimpleDateFormat apiDateFormatter = new SimpleDateFormat(AppConstants.API_DATE_FORMAT);
        SimpleDateFormat channelFormatter = new SimpleDateFormat(AppConstants.DATE_FORMAT);
        String formattedDate = dateString;

        try {
            java.util.Date date = apiDateFormatter.parse(dateString);
            formattedDate = channelFormatter.format(date);
        } catch (ParseException e) {
            Log.d("PurchaseHistoryListAdapter", "Error Occurred while converting date");
        }

        return  formattedDate;
    }

    /**
     * Static so it can be used as a method reference in Stream.anyMatch. An order is trackable
     * only with a delivery-gateway tracking URL that is not blank after trimming, and a status of
     * ACCEPTED, READY or PENDING, compared case-insensitively. Completed or rejected orders never
     * get the tracking link.
     */
    private static boolean isTrackable(PurchaseHistory purchaseHistory) {
        return purchaseHistory.getDeliveryInfo() != null &&
                purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo() != null &&
                purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl() != null &&
                !purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl().trim().equals("") &&
                (purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED") || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY") || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING"));
    }

    /**
     * Joins product names with ", " and no leading separator. For example, ["Latte", "Muffin"]
     * gives "Latte, Muffin", and an empty list gives "". A null list throws NullPointerException.
     */
    private String joinProductNames(List<PurchaseOrderItem> purchaseOrderItems) {
        List<String> names = new ArrayList<>();
        for (PurchaseOrderItem item : purchaseOrderItems) {
            names.add(item.getProductName());
        }

        StringBuilder namesString = new StringBuilder();
        String separator = "";
        for (String name : names) {
            namesString.append(separator).append(name);
            separator = ", ";
        }

        return namesString.toString();
    }


    /**
     * Builds and shows the full detail dialog for one purchase. Its tracking, curbside and contact
     * handlers read businessInfo, so getView must have run first. Dismissing the dialog re-enables
     * the row area that was disabled on tap.
     */
    public void showPurchaseDetails(PurchaseHistory purchaseHistory){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with colour 0 is fully transparent, so only the layout's own background
        // shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.purchase_history_detail_dialog_box);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                orderItemArea.setClickable(true);
            }
        });
        RecyclerView recyclerView = dialog.findViewById(R.id.orderItemsRecyclerView);

        // Reward entries are appended to the history's own entry list, not a copy. They are
        // therefore shown in the dialog and also passed to reorder by the re-order button.
        purchaseHistory.getPurchaseEntries().addAll(rewardsToOrderItems(purchaseHistory.getRewards()));

        // Bundled entries are listed first, then the regular entries, which now include the
        // appended rewards.
        List<PurchaseItem> checkedOutItems = new ArrayList<>();
        if (purchaseHistory.getBundledPurchaseEntries() != null) {
            checkedOutItems.addAll(purchaseHistory.getBundledPurchaseEntries());
        }
        if (purchaseHistory.getPurchaseEntries() != null) {
            checkedOutItems.addAll(purchaseHistory.getPurchaseEntries());
        }

        CheckoutItemAdapter checkoutItemAdapter = new CheckoutItemAdapter(checkedOutItems, context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        recyclerView.setAdapter(checkoutItemAdapter);

        View orderFullDetails = dialog.findViewById(R.id.orderFullDetails);
        View orderQRCodeEnlargeArea = dialog.findViewById(R.id.orderQRCodeEnlargeArea);
        LinearLayout orderDetailsHeader = dialog.findViewById(R.id.order_details_header);
        LinearLayout itemContainer = dialog.findViewById(R.id.orderDetailsView);
        TextView orderSubTotal = dialog.findViewById(R.id.orderSubTotal);
        LinearLayout taxView = dialog.findViewById(R.id.taxArea);
        LinearLayout convenienceFeesView = dialog.findViewById(R.id.convenienceFeesArea);
        TextView deliveryChargeAmount = dialog.findViewById(R.id.deliveryChargeAmount);
        View deliveryCharge = dialog.findViewById(R.id.deliveryChargeView);
        TextView promoCodeDiscountAmount = dialog.findViewById(R.id.discountAmount);
        TextView promoCodeDiscountText = dialog.findViewById(R.id.discountText);
        View tipArea = dialog.findViewById(R.id.tipArea);
        TextView tipText = dialog.findViewById(R.id.tipText);
        TextView tipAmount = dialog.findViewById(R.id.tipAmount);
        View discountView = dialog.findViewById(R.id.discountView);
        View promoCodeView = dialog.findViewById(R.id.promoCodeView);
        TextView promoDiscountText = dialog.findViewById(R.id.promoCodeDiscountText);
        TextView promoDiscountAmount = dialog.findViewById(R.id.promoCodeDiscountAmount);
        TextView serviceCharge = dialog.findViewById(R.id.serviceChargeAmount);
        View serviceChargeArea = dialog.findViewById(R.id.serviceChargeArea);
        View pickupDeliverTimeContent = dialog.findViewById(R.id.purchaseDeliveryTimeContent);
        TextView serviceChargeText = dialog.findViewById(R.id.serviceChargeText);
        TextView grandTotalAmount = dialog.findViewById(R.id.grandTotalAmount);
        TextView orderTrxId = dialog.findViewById(R.id.orderTrxId);
        TextView orderPickedBy = dialog.findViewById(R.id.orderPickedBy);
        TextView orderReadyTime = dialog.findViewById(R.id.orderReadyTime);
        TextView pickupDeliverTime = dialog.findViewById(R.id.pickupDeliveryTimeHeader);
        TextView orderedTime = dialog.findViewById(R.id.orderedTime);
        ImageView orderQRCode = dialog.findViewById(R.id.orderQRCode);
        ImageView orderQRCodeEnlarge = dialog.findViewById(R.id.orderQRCodeEnlarge);
        Button reOrderPurchase = dialog.findViewById(R.id.reOrderPurchase);
        // Visibility comes from the purchase_re_ordering_enabled resource, so the button is hidden
        // in builds that disable it.
        setReorderVisibility(reOrderPurchase);
        Button orderFullDetailsBtn = dialog.findViewById(R.id.orderFullDetailsBtn);
        TextView orderListItemHeaderTitle = dialog.findViewById(R.id.header_title);
        // Colours the header and sets its title from the purchase status, using the same status
        // order as the row badge.
        bindStatusHeader(purchaseHistory, orderDetailsHeader, orderListItemHeaderTitle);

        View curbsideMessageLayout = dialog.findViewById(R.id.curbsideMessageLayout);
        TextView curbsideMessage = dialog.findViewById(R.id.curbsideMessage);
        Button amhereBtn = dialog.findViewById(R.id.amhereBtn);
        View contactUsLayout = dialog.findViewById(R.id.contactUsLayout);
        View availableDiscountsView = dialog.findViewById(R.id.discountsView);
        RecyclerView availableDiscountsView2 = dialog.findViewById(R.id.availableDiscounts);
        orderFullDetails.setVisibility(View.VISIBLE);
        orderQRCodeEnlargeArea.setVisibility(View.GONE);

        // One bitmap is generated from the transaction id and shared by the small and enlarged QR
        // views.
        Bitmap qrCode = PurchaseHelper.getQRCode(purchaseHistory.getTransactionId());

        orderQRCode.setImageBitmap(qrCode);
        orderQRCodeEnlarge.setImageBitmap(qrCode);
        if(context.getResources().getBoolean(R.bool.substring_display)==true) {
            orderTrxId.setText("#" + purchaseHistory.getTransactionId().substring(0, 8));
        } else {
            orderTrxId.setText("#" + purchaseHistory.getTransactionId());
        }

        // With at least one discount, the totals discount row and the discount list are made
        // visible. Otherwise the list and its container are hidden.
        if (purchaseHistory.getDiscounts() != null && !purchaseHistory.getDiscounts().isEmpty()) {
            discountView.setVisibility(View.VISIBLE);
            availableDiscountsView2.setVisibility(View.VISIBLE);
            availableDiscountsView2.setLayoutManager(new LinearLayoutManager(context));
            DiscountAdapter availableDiscountsAdapter = new DiscountAdapter(purchaseHistory.getDiscounts(), context);
            availableDiscountsView2.setAdapter(availableDiscountsAdapter);
        } else {
            availableDiscountsView.setVisibility(View.GONE);
            availableDiscountsView2.setVisibility(View.GONE);
        }

        // Shows the purchase time in DATE_TIME_FORMAT, or the raw string if it can't be parsed.
        orderedTime.setText(formatOrderDate(purchaseHistory.getPurchaseDate()));

        View trackOrder = dialog.findViewById(R.id.trackOrderLayout);
        // Tracking needs at least one configured delivery provider and a trackable order.
        // Stream.of over the single purchase is equivalent to calling isTrackable on it. When the
        // test fails, the layout keeps whatever visibility it declares.
        if (businessInfo.getDeliveryProviders() != null && businessInfo.getDeliveryProviders().size() != 0 && Stream.of(purchaseHistory).anyMatch(PurchaseHistoryListAdapter::isTrackable)) {
            trackOrder.setVisibility(View.VISIBLE);
            trackOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Passes the transaction id, delivery estimate, tracking URL and the total as a
                // string to the sync task. The cast requires the context to be an Activity.
                TransactionSyncAsyncTask transactionSyncAsyncTask = new TransactionSyncAsyncTask(
                    purchaseHistory.getTransactionId(),
                    purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getDeliveryEstimatedTime(),
                    purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl(),
                    String.valueOf(purchaseHistory.getTotalAmount()),
                    (Activity) context);
                transactionSyncAsyncTask.execute("");
                }
            });
        }
        // The curbside section appears for CURBSIDE pickups that are ACCEPTED, and for every READY
        // order whatever its pickup subtype; all comparisons ignore case. getPickupMethodSubtype
        // must not be null, because it is dereferenced first.
        if ((purchaseHistory.getPickupMethodSubtype().equalsIgnoreCase(PickupOption.CURBSIDE.toString()) && purchaseHistory.getPurchaseStatus().equalsIgnoreCase(CheckoutResponse.PurchaseOrderStatus.ACCEPTED.toString())) || purchaseHistory.getPurchaseStatus().equalsIgnoreCase(CheckoutResponse.PurchaseOrderStatus.READY.toString())) {
            // Until a CUSTOMER_ARRIVED notification entry exists, the arrival controls are shown.
            // After that, the section switches to the contact-us link.
            if (!Stream.of(purchaseHistory.getNotificationManagement()).anyMatch(PurchaseHistoryListAdapter::isCustomerArrived)) {
                contactUsLayout.setVisibility(View.GONE);
                curbsideMessage.setText(R.string.curbside_pickup_message);
                // When the store configuration enables contacting the store on arrival, the button
                // dials the store instead of opening the arrival form.
                if (isCurbsideContactEnabled(businessInfo)) {
                    amhereBtn.setText(R.string.curbside_pickup_call_us_message);
                    amhereBtn.setOnClickListener(this::callStore);
                } else {
                    amhereBtn.setVisibility(View.VISIBLE);
                    amhereBtn.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View view) {
                           // Together these two checks leave both label lists empty before the
                           // form is rebuilt, whatever an earlier opening left in them.
                           if (missingLabels.size() != 0) {
                               missingLabels.clear();
                               mandatoryLabels.clear();
                           }
                           if (mandatoryLabels.size() != 0) {
                               mandatoryLabels.clear();
                           }
                           LayoutInflater inflater2 = LayoutInflater.from(context);
                           ViewGroup dynamicFieldLayout = (ViewGroup) inflater2.inflate(R.layout.dynamic_field_layout, null);
                           LinearLayout dynamicFieldLayoutSpinnerView = dynamicFieldLayout.findViewById(R.id.dynamicField);
                           ImageView dynamicFieldDialogClose = dynamicFieldLayout.findViewById(R.id.DynamicFieldDialogClose);
                           final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                           alertDialogBuilder.setView(dynamicFieldLayout);

                           final AlertDialog alertDialogAndroid = alertDialogBuilder.create();
                           // Sorts the business's own list in place by its natural ordering. The
                           // form fields are laid out in that order, and updateCurbsideNotes later
                           // walks the same sorted list.
                           if (businessInfo.getDynamicFields() != null) {
                               Collections.sort(businessInfo.getDynamicFields());
                           }
                           TextView mobileNumber = dynamicFieldLayout.findViewById(R.id.mobileNumber);
                           // Looks the country up by the business's country name. If none is
                           // found, the mobile field keeps its layout default.
                           CountryData country = AppPreferences.findCountryByName(businessInfo.getCountry(), context);

                           if (country != null) {
                               // Strips the country dial code from the stored number. For example,
                               // msisdn "447700900123" with dial code "+44" becomes
                               // "+447700900123" and then "7700900123". If the dial code isn't
                               // found, the leading plus survives and is removed below.
                               String mobileNumberValue = "+" + purchaseHistory.getMsisdn();
                               mobileNumber.setText(mobileNumberValue.replace(country.getDialCode(), ""));
                               if (mobileNumber.getText().toString().contains("+")) {
                                   String mn = mobileNumber.getText().toString();
                                   mn = mn.replace("+", "");
                                   mobileNumber.setText(mn);
                               }
                           }

                           // A null field list is iterated as empty. Only fields whose channel
                           // contains MOBILE_ORDER_AHEAD and whose appearance is CURBSIDE_NOTES,
                           // ignoring case, become inputs.
                           for (BusinessSpecialInformation businessSpecialInfo : businessInfo.getDynamicFields() != null ? businessInfo.getDynamicFields() : Collections.<BusinessSpecialInformation>emptyList()) {

                               if (businessSpecialInfo.getChannel().contains("MOBILE_ORDER_AHEAD")) {

                                   if (businessSpecialInfo.getAppearance().equalsIgnoreCase("CURBSIDE_NOTES")) {

                                       // For a text input, the label keeps the fieldIdBase id and
                                       // the EditText gets fieldIdBase + 20. The + 20 id is what
                                       // gets stored in dynamicFieldIds and passed back by
                                       // afterTextChanged.
                                       if (businessSpecialInfo.getUiType().equals("TEXT_INPUT")) {

                                           LinearLayout inputTextLayout = (LinearLayout) inflater2.inflate(R.layout.special_notes_text_view, null, false);
                                           TextView inputTextViewLabel = (TextView) inputTextLayout.getChildAt(0);
                                           // The label's id comes from the field order (fieldIdBase),
                                           // so the order string must parse as an int or inflation
                                           // throws NumberFormatException.
                                           inputTextViewLabel.setId(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()));
                                           LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                           inputTextLayout.setLayoutParams(params);
                                           dynamicFieldLayoutSpinnerView.addView(inputTextLayout);

                                           // getIdentifier returns a purely numeric name as that
                                           // number, so this lookup finds the view whose id was
                                           // just set from fieldIdBase.
                                           TextView curbsideNotesLabel = (TextView) dynamicFieldLayoutSpinnerView.findViewById(context.getResources().getIdentifier(String.valueOf(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder())), "id", context.getPackageName()));
                                           // The layout is expected to hold the label at child 0
                                           // and the EditText at child 1; the casts fail
                                           // otherwise.
                                           EditText edittext = (EditText) inputTextLayout.getChildAt(1);
                                           edittext.setId(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 20);
                                           EditText editText = (EditText) dynamicFieldLayoutSpinnerView.findViewById(context.getResources().getIdentifier(String.valueOf(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 20), "id", context.getPackageName()));
                                           editText.setLayoutParams(params);

                                           dynamicFieldIds.put(businessSpecialInfo.getId(), String.valueOf(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 20));

                                           // A mandatory field's label and type are recorded for
                                           // validation and the event. An optional field's label
                                           // instead gets a grey, italic "(Optional)" suffix
                                           // through HTML.
                                           if (businessSpecialInfo.isMandatory()) {
                                               mandatoryLabels.add(businessSpecialInfo.getLabel());
                                               dynamicFieldTypes.put(String.valueOf(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 20), businessSpecialInfo.getUiType());

                                               curbsideNotesLabel.setText(businessSpecialInfo.getLabel());
                                           } else {
                                               curbsideNotesLabel.setText(Html.fromHtml(new SpannableString(businessSpecialInfo.getLabel()) + "<font color='#c5c5c5'><i> (Optional)</i></font>"));
                                           }

                                           // Each edit passes the whole current text to
                                           // updateCurbsideNotes, which marks the field filled or
                                           // empty and stores its value.
                                           editText.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void afterTextChanged(Editable s) {
                                                   updateCurbsideNotes(dynamicFieldIds, businessInfo.getDynamicFields(), dynamicFieldLayout, editText.getId(), s.toString());
                                               }

                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start, int before, int count) {

                                               }
                                           });
                                           editText.setHint(businessSpecialInfo.getHint());
                                       }
                                       // A separate if, so a field is built as a text input, a
                                       // dropdown, or neither, depending on its exact UI type
                                       // string.
                                       if (businessSpecialInfo.getUiType().equals("TEXT_DROP_DOWN")) {

                                           LinearLayout spinnerLabelEntryLayout = (LinearLayout) inflater2.inflate(R.layout.special_notes_dropdown_view, null, false);
                                           dynamicFieldLayoutSpinnerView.addView(spinnerLabelEntryLayout);

                                           TextView spinnerViewLabel = (TextView) spinnerLabelEntryLayout.getChildAt(0);
                                           // Dropdown labels use fieldIdBase + 40 and values use
                                           // fieldIdBase + 30, keeping them apart from text-input ids
                                           // (fieldIdBase + 20).
                                           spinnerViewLabel.setId(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 40);
                                           TextView curbsideNotesLabel = (TextView) dynamicFieldLayoutSpinnerView.findViewById(context.getResources().getIdentifier(String.valueOf(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 40), "id", context.getPackageName()));
                                           curbsideNotesLabel.setText(businessSpecialInfo.getLabel());

                                           // The dropdown layout is expected to hold a
                                           // RelativeLayout at child 1 whose first child is the
                                           // value TextView. That view gets fieldIdBase + 30, the
                                           // id stored in dynamicFieldIds.
                                           RelativeLayout spinnerEntryLayout = (RelativeLayout) spinnerLabelEntryLayout.getChildAt(1);
                                           TextView spinnerView = (TextView) spinnerEntryLayout.getChildAt(0);
                                           spinnerView.setId(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 30);
                                           spinnerView.setHint(businessSpecialInfo.getHint());
                                           final TextView dropDownView = dynamicFieldLayoutSpinnerView.findViewById(context.getResources().getIdentifier(String.valueOf(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 30), "id", context.getPackageName()));

                                           dynamicFieldIds.put(businessSpecialInfo.getId(), String.valueOf(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 30));

                                           // Mandatory dropdowns are recorded for validation in
                                           // the same way as text inputs. Optional ones get the
                                           // grey "(Optional)" suffix.
                                           if (businessSpecialInfo.isMandatory()) {
                                               mandatoryLabels.add(businessSpecialInfo.getLabel());
                                               dynamicFieldTypes.put(String.valueOf(CheckoutAdditionalInfoDeliveryFragment.fieldIdBase(businessSpecialInfo.getOrder()) + 30), businessSpecialInfo.getUiType());

                                               curbsideNotesLabel.setText(businessSpecialInfo.getLabel());
                                           } else {
                                               curbsideNotesLabel.setText(Html.fromHtml(new SpannableString(businessSpecialInfo.getLabel()) + "<font color='#c5c5c5'><i> (Optional)</i></font>"));
                                           }
                                           // Tapping the value view opens the option list. The
                                           // chosen option is written back into this view and
                                           // reported with this view's id.
                                           dropDownView.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View v) {
                                                   showDropdownDialog(businessSpecialInfo.getLabel(), dropDownView, businessSpecialInfo.getOptions());
                                               }
                                           });

                                       }
                                   }
                               }

                               // Both statements sit inside the loop, so they run once for every
                               // dynamic field, including skipped ones, and each run posts the
                               // same type map. After the loop, the field holds this form's root.
                               curbsideDialogView = dynamicFieldLayout;
                               EventBus.getDefault().post(new DynamicFieldsEvent(dynamicFieldTypes));
                           }

                           // Closing the form clears both label lists, so a new opening starts
                           // validation from scratch.
                           dynamicFieldDialogClose.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View view) {
                                   missingLabels.clear();
                                   mandatoryLabels.clear();
                                   alertDialogAndroid.dismiss();
                               }
                           });
                           Button submit = dynamicFieldLayout.findViewById(R.id.submitCurbsideAdditionalInfo);
                           submit.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View view) {
                                   // The request is given the value map itself, filled by
                                   // updateCurbsideNotes as fields change.
                                   CustomerArrivedDynamicFieldRequest customerArrivedDynamicFieldRequest = new CustomerArrivedDynamicFieldRequest();
                                   customerArrivedDynamicFieldRequest.setDynamicFields(dynamicFieldValues);

                                   String number = mobileNumber.getText().toString();
                                   CountryData country = AppPreferences.findCountryByName(businessInfo.getCountry(), context);
                                   String mobileNo = purchaseHistory.getMsisdn();
                                   if (country != null) {

                                       // Puts the dial code back in front of the number the user
                                       // edited and strips the plus. For example, "+44" and
                                       // "7700900123" become "447700900123". Without a country
                                       // match, the stored msisdn is sent unchanged.
                                       mobileNo = country.getDialCode() + number;
                                       if (mobileNo.contains("+")) {
                                           mobileNo = mobileNo.replace("+", "");
                                       }
                                   }

                                   customerArrivedDynamicFieldRequest.setMsisdn(mobileNo);
                                   // Submission needs the filled labels to equal the mandatory
                                   // labels, in any order, and a non-empty mobile field. With no
                                   // mandatory fields, both lists are empty and compare equal.
                                   // Otherwise a toast asks for the missing input.
                                   if (hasSameItems(missingLabels, mandatoryLabels) && !mobileNumber.getText().toString().equals("")) {
                                       // The arrival task receives the transaction id, business
                                       // id, user token, request, the form dialog and the
                                       // adapter's list.
                                       new CurbsideArrivalTask(purchaseHistory.getTransactionId(), "order-ahead", businessInfo.getBusinessId(), AppPreferences.getUserToken(context), context, customerArrivedDynamicFieldRequest, alertDialogAndroid, purchases).execute("");
                                   } else {
                                       Toast.makeText(context, "Please fill all the mandatory fields!!", Toast.LENGTH_SHORT).show();
                                   }
                               }
                           });
                           alertDialogAndroid.show();
                       }
                    });
                }
            } else {
            // For an order already marked as arrived, the curbside message is hidden and the
            // contact link dials the first business contact number. An empty contact list would
            // throw IndexOutOfBoundsException.
            TextView contactUsMessage = dialog.findViewById(R.id.contactUsMessage);
            curbsideMessageLayout.setVisibility(View.GONE);
            // Html.fromHtml renders the <b> tag, so "Contact us" appears bold.
            Spanned formattedText = Html.fromHtml("Need help with your order? Please <b>Contact us</b>");
            contactUsMessage.setText(formattedText);
            contactUsMessage.setOnClickListener(new View.OnClickListener() {
               @Override
                  public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + businessInfo.getContactNumbers().get(0)));
                        context.startActivity(callIntent);
                    }
                });
            amhereBtn.setVisibility(View.GONE);
        }
        } else {
            // Orders outside the curbside and ready states show neither the arrival controls nor
            // the contact link.
            contactUsLayout.setVisibility(View.GONE);
            curbsideMessageLayout.setVisibility(View.GONE);
            curbsideMessage.setVisibility(View.GONE);
        }

        orderSubTotal.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getSubTotalAmount()))));
        // Each dynamic entry adds a "key : value" row to the details container, in list order. A
        // null list adds nothing.
        List<DynamicEntries> dynamicEntries = purchaseHistory.getDynamicEntries();
        if ( dynamicEntries != null){
            for(DynamicEntries dynamicEntrie : dynamicEntries){
                ViewGroup dynamicFieldLayout = (ViewGroup) inflater.inflate(R.layout.purchase_order_special_notes_view, null, false);
                TextView orderDetailsLabel = (TextView) dynamicFieldLayout.getChildAt(0);
                orderDetailsLabel.setText(dynamicEntrie.getKey() + " : ");
                TextView orderDetailsValue = (TextView) dynamicFieldLayout.getChildAt(1);
                orderDetailsValue.setText(dynamicEntrie.getValue());
                itemContainer.addView(dynamicFieldLayout);
            }
        }
        // The promo row shows only for a positive promo amount. A positive percentage is formatted
        // into the {DC} placeholder; otherwise the title without a percentage is used.
        if (purchaseHistory.getPromo() != null && purchaseHistory.getPromo().getAmount() > 0) {
            String discountTitle;

            if (purchaseHistory.getPromo().getPercentage() > 0) {
                discountTitle = context.getResources().getString(R.string.checkout_screen_promo_discount).replace("{DC}",AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getPromo().getPercentage())));
            } else {
                discountTitle = context.getResources().getString(R.string.checkout_screen_promo_discount_without_percentage);
            }

            promoDiscountText.setText(discountTitle);

            String discount = "- " + AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getPromo().getAmount())));
            promoDiscountAmount.setText(discount);
        } else {
            promoCodeView.setVisibility(View.GONE);
        }
        // Tax and fee rows are filled by helpers that choose between list and single-row layouts.
        bindTaxes(purchaseHistory, taxView);
        bindConvenienceFees(purchaseHistory, convenienceFeesView);

        // getServiceCharge must not be null. The row is hidden when the amount is zero or
        // negative, and otherwise shown with a "+ " prefix.
        if (purchaseHistory.getServiceCharge().getAmount() > 0) {
            String serviceChargeTotalAmount = "+ " + AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getServiceCharge().getAmount())));
            serviceCharge.setText(serviceChargeTotalAmount);
        } else {
            serviceChargeArea.setVisibility(View.GONE);
        }

        if (purchaseHistory.getTip() != null && purchaseHistory.getTip().getAmount() > 0) {
            String tip = "+ " + AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getTip().getAmount())));
            tipArea.setVisibility(View.VISIBLE);
            tipAmount.setText(tip);
        } else {
            tipArea.setVisibility(View.GONE);
        }

        // The {SC} placeholder is replaced with String.valueOf of the percentage, without
        // formatDecimal.
        serviceChargeText.setText(context.getResources().getString(R.string.checkout_screen_service_charge).replace("{SC}", String.valueOf(purchaseHistory.getServiceCharge().getPercentage())));

        // When product-level discounts exist, the row shows the order discount plus the product
        // discount under the product-discount title. For example, 2.00 + 1.50 shows "- " and the
        // formatted 3.50. Otherwise, only the order discount appears, with its percentage in the
        // title. getDiscount must not be null on either path.
        if(purchaseHistory.getTotalProductDiscountAmount() > 0) {
            double totalDiscount = (purchaseHistory.getDiscount().getAmount()) + purchaseHistory.getTotalProductDiscountAmount();
            if (totalDiscount > 0) {
                String discountTitle = context.getResources().getString(R.string.checkout_screen_total_product_discount);
                promoCodeDiscountText.setText(discountTitle);
                String discount = "- " + AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(totalDiscount)));
                promoCodeDiscountAmount.setText(discount);
            } else {
                discountView.setVisibility(View.GONE);
            }
        }else {
            double discountAmount = purchaseHistory.getDiscount().getAmount();
            if (discountAmount > 0) {
                String discountTitle = context.getResources().getString(R.string.checkout_screen_discount).replace("{DC}", AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getDiscount().getPercentage())));
                promoCodeDiscountText.setText(discountTitle);
                String discount = "- " + AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(discountAmount)));
                promoCodeDiscountAmount.setText(discount);
            } else {
                discountView.setVisibility(View.GONE);
            }
        }
        grandTotalAmount.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getTotalAmount()))));

        // The collection method is compared with the enum name. DELIVER fills the delivery fields;
        // every other method takes the pickup branch.
        if (purchaseHistory.getCollectionMethod().equals(CollectionMethod.DELIVER.name())) {
            orderPickedBy.setText(purchaseHistory.getDeliveryInfo().getCollectorName());
            String formattedDeliveryTime = purchaseHistory.getDeliveryInfo().getRequestedDeliveryTime();
            // The time row is shown only when this flag is false and a requested delivery time
            // exists. onlyDeliveryTimeDisabled switches to the date-only format and the date
            // header.
            boolean isPickUpTimeDisabled = BusinessHelper.OrderHeadConfigs.isDeliveryTimeDisabled(context.getApplicationContext());
            boolean onlyDeliveryTimeDisabled = BusinessHelper.isOnlyDeliveryTimeDisabled(context.getApplicationContext());
            if ( isPickUpTimeDisabled == false && hasText(formattedDeliveryTime) ) {
                if (onlyDeliveryTimeDisabled) {
                    orderReadyTime.setText(formatRequestedDate(formattedDeliveryTime));
                } else {
                    orderReadyTime.setText(formatOrderDate(formattedDeliveryTime));
                }
            } else {
                pickupDeliverTimeContent.setVisibility(View.GONE);
            }
            deliveryCharge.setVisibility(View.VISIBLE);
            String deliveryTimeHeader;
            if (onlyDeliveryTimeDisabled) {
                deliveryTimeHeader = context.getResources().getString(R.string.my_purchases_screen_order_delivery__date_header);
            } else {
                deliveryTimeHeader = context.getResources().getString(R.string.my_purchases_screen_order_delivery_header);
            }
            pickupDeliverTime.setText(deliveryTimeHeader);
                // The delivery charge row is hidden when the amount is null or equals the empty
                // string. Otherwise it is formatted with a "+ " prefix.
                if (purchaseHistory.getDeliveryCharge().getAmount() == null || purchaseHistory.getDeliveryCharge().getAmount().equals("")) {
                    deliveryCharge.setVisibility(View.GONE);
                } else {
                    String deliveryChargeTotalAmount = "+ " + AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getDeliveryCharge().getAmount())));
                    deliveryChargeAmount.setText(deliveryChargeTotalAmount);
                }

        } else {
            //Pick up
            boolean isPickUpTimeDisabled = BusinessHelper.OrderHeadConfigs.isPickUpTimeDisabled(context.getApplicationContext());
            // getCollectionInfo must not be null. The requested collection time is shown in
            // date-time format unless pickup time is disabled.
            if (!isPickUpTimeDisabled) {
                orderReadyTime.setText(formatOrderDate(purchaseHistory.getCollectionInfo().getRequestedCollectionTime()));
            } else {
                pickupDeliverTimeContent.setVisibility(View.GONE);
            }
            String pickUpTimeHeader = context.getResources().getString(R.string.my_purchases_screen_order_pickup_header);
            pickupDeliverTime.setText(pickUpTimeHeader);

            deliveryCharge.setVisibility(View.GONE);
            orderPickedBy.setText(purchaseHistory.getCollectionInfo().getCollectorName());
        }

        // Tapping the QR code swaps the details for the enlarged code. The full-details button
        // swaps them back.
        orderQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            orderFullDetails.setVisibility(View.GONE);
            orderQRCodeEnlargeArea.setVisibility(View.VISIBLE);
            }
        });

        orderFullDetailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderQRCodeEnlargeArea.setVisibility(View.GONE);
                orderFullDetails.setVisibility(View.VISIBLE);
            }
        });

        // Rebuilds the cart from the entries, including the appended rewards, then dismisses the
        // dialog, which re-enables the row.
        reOrderPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reorder(purchaseHistory.getPurchaseEntries());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sets the header colour and title from the purchase status, compared case-sensitively.
     * COMPLETED, READY, REJECTED, ACCEPTED and PENDING each have their own pair; any other status
     * gets the void pair.
     */
    private void bindStatusHeader(PurchaseHistory purchaseHistory, LinearLayout orderDetailsHeader, TextView orderListItemHeaderTitle) {
        orderDetailsHeader.setVisibility(View.VISIBLE);

        if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.COMPLETED.toString())) {
            orderDetailsHeader.setBackgroundColor(context.getResources().getColor(R.color.order_status_completed));
            orderListItemHeaderTitle.setText(context.getResources().getText(R.string.my_purchases_screen_completed_header_title));
        } else if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.READY.toString())) {
            orderDetailsHeader.setBackgroundColor(context.getResources().getColor(R.color.order_status_ready));
            orderListItemHeaderTitle.setText(context.getResources().getText(R.string.my_purchases_screen_ready_header_title));
        } else if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.REJECTED.toString())) {
            orderDetailsHeader.setBackgroundColor(context.getResources().getColor(R.color.order_status_rejected));
            orderListItemHeaderTitle.setText(context.getResources().getText(R.string.my_purchases_screen_rejected_header_title));
        } else if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.ACCEPTED.toString())){
            orderDetailsHeader.setBackgroundColor(context.getResources().getColor(R.color.order_status_accepted));
            orderListItemHeaderTitle.setText(context.getResources().getText(R.string.my_purchases_screen_accepted_header_title));
        } else if (purchaseHistory.getPurchaseStatus().equals(CheckoutResponse.PurchaseOrderStatus.PENDING.toString())){
            orderDetailsHeader.setBackgroundColor(context.getResources().getColor(R.color.order_status_pending));
            orderListItemHeaderTitle.setText(context.getResources().getText(R.string.my_purchases_screen_pending_header_title));
        } else {
            orderDetailsHeader.setBackgroundColor(context.getResources().getColor(R.color.order_status_void));
            orderListItemHeaderTitle.setText(context.getResources().getText(R.string.my_purchases_screen_void_header_title));
        }
    }

    /**
     * A non-empty tax summary is shown as a list and the single tax row is hidden. Otherwise the
     * single row shows the tax info amount with a "+" prefix, so getTaxInfo must not be null on
     * that path. Nested scrolling is turned off so the list scrolls with the dialog instead of on
     * its own.
     */
    private void bindTaxes(PurchaseHistory purchaseHistory, LinearLayout taxView) {
        LinearLayout singleTaxView = taxView.findViewById(R.id.singleTaxArea);
        TextView taxAmount = taxView.findViewById(R.id.taxAmount);
        RecyclerView multiTaxView = taxView.findViewById(R.id.multiTaxArea);

        if (purchaseHistory.getTaxSummary() != null && !purchaseHistory.getTaxSummary().isEmpty()) {
            singleTaxView.setVisibility(View.GONE);
            multiTaxView.setVisibility(View.VISIBLE);
            multiTaxView.setLayoutManager(new LinearLayoutManager(context));
            TaxAdapter multiTaxViewAdapter = new TaxAdapter(purchaseHistory.getTaxSummary());
            multiTaxView.setAdapter(multiTaxViewAdapter);
            multiTaxView.setNestedScrollingEnabled(false);
        } else {
            singleTaxView.setVisibility(View.VISIBLE);
            multiTaxView.setVisibility(View.GONE);

            String formattedTaxInfoValue = "+" + AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(purchaseHistory.getTaxInfo().getAmount())));
            taxAmount.setText(formattedTaxInfoValue);
        }
    }

    /**
     * The fee list is shown only when flat fees exist, with nested scrolling off for the same
     * reason as the tax list.
     */
    private void bindConvenienceFees(PurchaseHistory purchaseHistory, LinearLayout convenienceFeesView) {
        RecyclerView convenienceFeesRecyclerView = convenienceFeesView.findViewById(R.id.convenienceFeesList);
        if (purchaseHistory.getFlatFees() != null && !purchaseHistory.getFlatFees().isEmpty()) {
            convenienceFeesRecyclerView.setVisibility(View.VISIBLE);
            convenienceFeesRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            FlatFeeAdapter convenienceFeesViewAdapter = new FlatFeeAdapter(purchaseHistory.getFlatFees());
            convenienceFeesRecyclerView.setAdapter(convenienceFeesViewAdapter);
            convenienceFeesRecyclerView.setNestedScrollingEnabled(false);
        } else {
            convenienceFeesRecyclerView.setVisibility(View.GONE);
        }
    }

    private void setReorderVisibility(Button reorderBtn) {
        int visibility = context.getResources().getBoolean(R.bool.purchase_re_ordering_enabled) ? View.VISIBLE : View.GONE;
        reorderBtn.setVisibility(visibility);
    }

    /**
     * Turns each past entry into a cart item with its variant, first cached image, quantity,
     * currency symbol and add-ons. An item counts as available only if its product is still cached
     * and the add-on check passes. If every item is available, they go straight into the cart.
     * Otherwise a dialog lists all entries with their redeemable flags and adds only the available
     * ones on request.
     */
    private void reorder(List<PurchaseOrderItem> purchaseOrderItems) {
        Boolean hasArrived = true;
        List<CartSingleItem> availableItems = new ArrayList<>();
        List<CartSingleItem> unavailableItems = new ArrayList<>();
        List<PurchaseOrderItem> allItems = new ArrayList<>();

        for (PurchaseOrderItem purchaseOrderItem : purchaseOrderItems) {
            Boolean itemHasArrived = true;
            CartSingleItem cartSingleItem = new CartSingleItem();
            cartSingleItem.setProductId(purchaseOrderItem.getProductId());
            CartItemVariant cartItemVariant = new CartItemVariant();
            ProductCache cachedProduct = productRepository.getProductCache(purchaseOrderItem.getProductId());
            cartItemVariant.setPrice(purchaseOrderItem.getVariantPrice());
            cartItemVariant.setLabel(purchaseOrderItem.getVariantName());
            // The variant name's type part is the text after the first "- ". For example, "Size -
            // Large" gives "Large", and "[base] - [base]" gives "". A name without "- " would
            // throw ArrayIndexOutOfBoundsException.
            cartItemVariant.setTypeName(!purchaseOrderItem.getVariantName().equals("[base] - [base]") ? purchaseOrderItem.getVariantName().split("- ", 2)[1] : "");
            cartItemVariant.setTypeSku(purchaseOrderItem.getVariantId());
            cartSingleItem.setVariant(cartItemVariant);
            cartSingleItem.setProductName(purchaseOrderItem.getProductName());
            if (cachedProduct != null) {
                RealmList<RealmString> images = cachedProduct.getImages();
                // The cart image is the product's first cached image, if it has any.
                if (images.size() > 0) {
                    cartSingleItem.setImage(images.get(0).getVal());
                }
            }
            cartSingleItem.setQuantity(purchaseOrderItem.getCount());
            // The currency symbol is read from business info fetched again for every item.
            cartSingleItem.setCurrency(BusinessHelper.getBusinessInfo(context).getCurrency().getSymbol());

            List<CartItemAddon> cartAddons = new ArrayList<>();
            for (PurchaseOrderItemAddon addon : purchaseOrderItem.getAddOns()) {
                CartItemAddon cartAddon = new CartItemAddon();
                cartAddon.setPrice(addon.getAddOnPrice());
                cartAddon.setAddonSku(addon.getAddOnSubTypeId());
                cartAddon.setSubTypeName(addon.getAddOnSubTypeName().equals("[x1]") ?
                        "" :
                        addon.getAddOnSubTypeName());
                cartAddon.setName(addon.getAddOnTypeName());
                cartAddon.setLabel(addon.getAddOnName());
                cartAddon.setSubTypeName(addon.getAddOnSubTypeName());
                cartAddon.setQuantity(1);

                cartAddons.add(cartAddon);
                // Each add-on must match by name, type name and subtype SKU in the cached product.
                // An item with no add-ons keeps itemHasArrived true, so only the cache lookup
                // decides its availability.
                itemHasArrived = cachedProduct != null && hasMatchingAddon(cachedProduct.getAddOns(), addon);
            }
            boolean redeemable = true;
            cartSingleItem.setAddons(cartAddons);
            if (cachedProduct != null && itemHasArrived) {
                availableItems.add(cartSingleItem);
            } else {
                hasArrived = false;
                unavailableItems.add(cartSingleItem);
                redeemable = false;
            }
            // Marks the original entry so ReorderingItemAdapter can show which items can be
            // re-added. This changes the history's own entries.
            purchaseOrderItem.setRedeemable(redeemable);
            allItems.add(purchaseOrderItem);
        }

        // hasArrived is false if any single item failed, which leads to the partial-reorder
        // dialog.
        if (hasArrived) {
            for (CartSingleItem cartSingleItem : availableItems) {
                CartHelper.addItem(context, cartSingleItem);
            }
            showReorderCartDialog(context);
        } else {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.reordering_items_dialog_box);
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Re-enables the row area here too, because the detail dialog has already been
                    // dismissed when reorder runs.
                    orderItemArea.setClickable(true);
                }
            });
            ListView reorderingItemList = dialog.findViewById(R.id.availableItems);
            Button addAvailableItemsBtn = dialog.findViewById(R.id.addAvailableItems);

            ReorderingItemAdapter showReorderingItemDetails = new ReorderingItemAdapter(context, allItems);
            reorderingItemList.setAdapter(showReorderingItemDetails);

            dialog.show();
            // Only items that passed the checks are added, followed by the cart prompt.
            addAvailableItemsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    for (CartSingleItem cartSingleItem : availableItems) {
                        CartHelper.addItem(context, cartSingleItem);
                    }
                    showReorderCartDialog(context);
                }
            });
        }
    }

    /**
     * Walks the cached add-ons, matching the add-on name and the type name ignoring case, then the
     * subtype SKU exactly against the ordered subtype id. It returns true at the first full match
     * and false when nothing matches or the list is empty.
     */
    private Boolean hasMatchingAddon(RealmList<ProductAddOnCache> productAddOns, PurchaseOrderItemAddon purchaseOrderItemAddon) {

        for (ProductAddOnCache productAddon : productAddOns) {
            if (productAddon.getName().equalsIgnoreCase(purchaseOrderItemAddon.getAddOnName())) {
                for (ProductAddOnTypeCache productAddOnType : productAddon.getTypes()) {
                    if (productAddOnType.getName().equalsIgnoreCase(purchaseOrderItemAddon.getAddOnTypeName())) {
                        for (ProductAddOnSubTypeCache productAddOnSubType : productAddOnType.getSubTypes()) {
                            if (productAddOnSubType.getSku().equals(purchaseOrderItemAddon.getAddOnSubTypeId())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns each loyalty reward into a pseudo order item so it can be listed with the purchased
     * items. The campaign id is the product id, the campaign title is the name, and price and
     * count are zero. A null reward list gives an empty result.
     */
    private ArrayList<PurchaseOrderItem> rewardsToOrderItems(ArrayList<PurchaseHistoryReward> rewards) {

        ArrayList<PurchaseOrderItem> purchaseOrderItems = new ArrayList<>();
        if (rewards != null) {
            for (PurchaseHistoryReward reward: rewards) {
                PurchaseOrderItem purchaseOrderItem = new PurchaseOrderItem();
                purchaseOrderItem.setRedeemable(true);
                purchaseOrderItem.setVariantPrice(0.0);
                purchaseOrderItem.setCount(0);
                purchaseOrderItem.setProductId(reward.getCampaign().getCampaignId());
                String productNames = "";
                for (PurchaseOrderItem item : reward.getPurchaseEntries()) {
                    // Each name is prefixed with ", ". For example, entries "Latte" and "Muffin"
                    // give ", Latte, Muffin", with a leading separator.
                    productNames += ", " + item.getProductName();
                }
                purchaseOrderItem.setVariantName(productNames);
                purchaseOrderItem.setAddOns(new ArrayList<>());
                purchaseOrderItem.setProductName(reward.getCampaign().getCampaignTitle());
                purchaseOrderItems.add(purchaseOrderItem);
            }
        }
        return purchaseOrderItems;
    }

    /**
     * Compares two label lists as multisets. Both null gives true; exactly one null, or different
     * sizes, gives false. Otherwise sorted copies are compared, so ["Bay", "Car"] and ["Car",
     * "Bay"] are equal, while ["Bay", "Bay"] and ["Bay", "Car"] are not. The inputs are not
     * reordered.
     */
    public boolean hasSameItems(List<String> missingLabels, List<String> mandatoryLabels) {
        if (missingLabels == null && mandatoryLabels == null) {
            return true;
        }

        if ((missingLabels == null && mandatoryLabels != null) || (missingLabels != null && mandatoryLabels == null)) {
            return false;
        }
        if (missingLabels.size() != mandatoryLabels.size()) {
            return false;
        }

        List<String> sorted1 = new ArrayList<>(missingLabels);
        List<String> sorted2 = new ArrayList<>(mandatoryLabels);
        Collections.sort(sorted1);
        Collections.sort(sorted2);
        return sorted1.equals(sorted2);
    }

    /**
     * Prompts the user after items were added to the cart. Any dismissal re-enables the row area.
     */
    private void showReorderCartDialog(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.reordering_view_cart_dialog_box);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                orderItemArea.setClickable(true);
            }
        });
        // Shown before the lookups, which still work because the content view is already set.
        dialog.show();
        Button viewCartBtn = dialog.findViewById(R.id.viewCart);
        // The okay button is styled with the cancel-button background.
        Drawable drawable = context.getResources().getDrawable(R.drawable.cancel_button_wrapper);
        TextView addAvailableItemsBtn = dialog.findViewById(R.id.okay);
        addAvailableItemsBtn.setBackground(drawable);

        viewCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the context to be MainActivity, otherwise the cast throws
                // ClassCastException.
                dialog.dismiss();
                ((MainActivity)context).showPurchaseHistoryFragment();
            }
        });

        addAvailableItemsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Static for use as a method reference in anyMatch. The action is compared ignoring case and
     * must not be null.
     */
    private static boolean isCustomerArrived(NotificationManagementEntry notificationManagement) {
        return notificationManagement.getAction().equalsIgnoreCase("CUSTOMER_ARRIVED");
    }

    /**
     * ACTION_DIAL opens the dialer with the first contact number filled in, without placing the
     * call. An empty contact list would throw.
     */
    private void callStore(View v) {
        Uri number = Uri.parse("tel:"+ businessInfo.getContactNumbers().get(0));
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        context.startActivity(callIntent);
    }
    /**
     * The first configuration entry with the contact-on-arrival name decides the result. It is
     * true only if that entry's value is exactly "true"; no such entry, or missing configuration,
     * gives false.
     */
    private boolean isCurbsideContactEnabled(BusinessInfo businessInfo) {
        if(businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null){
            return Stream.of(businessInfo.getStoreFrontConfigurations().getConfigs()).filter(PurchaseHistoryListAdapter::isCurbsideContactField)
                    .map(PurchaseHistoryListAdapter::isTrueValue)
                    .findFirst().orElse(false);
        } else {
            return false;
        }
    }

    private static boolean isCurbsideContactField(AdditionalInfo additionalInfo) {
        // Calling equals on the literal gives false for a null name, with no exception.
        return "Curbside.Contact.Store.On.Arrival.Enabled".equals(additionalInfo.getName());
    }

    private static Boolean isTrueValue(AdditionalInfo additionalInfo) {
        return "true".equals(additionalInfo.getValue());
    }

    /**
     * Finds the curbside field whose stored view id equals the changed view's id, records its
     * value and posts the value map, then stops. Fields whose channel lacks MOBILE_ORDER_AHEAD are
     * skipped. A dropdown always counts as filled once picked. A text field counts as filled when
     * non-empty and as empty again when cleared.
     */
    private void updateCurbsideNotes(Map<String, String> dynamicFieldIds, List<BusinessSpecialInformation> businessSpecialInformationList, View dynamicFieldLayout, int id, String s) {
        for (BusinessSpecialInformation businessSpecialInfo1 : businessSpecialInformationList) {
            if (!businessSpecialInfo1.getChannel().contains("MOBILE_ORDER_AHEAD")) {
                continue;
            }

            Map<String, String> mutableDynamicFieldIds = dynamicFieldIds;
            String dynamicFieldId = mutableDynamicFieldIds.get(businessSpecialInfo1.getId());
            String formglobalIdName;
            boolean change = false;

            // dynamicFieldId is only dereferenced after the appearance and type checks, and every
            // field that passes them was given an entry while the form was built.
            if (businessSpecialInfo1.getAppearance().equals("CURBSIDE_NOTES") && businessSpecialInfo1.getUiType().equals("TEXT_DROP_DOWN") && dynamicFieldId.equals(String.valueOf(id))) {
                formglobalIdName = String.valueOf(id);
                TextView InputTextLabel = dynamicFieldLayout.findViewById(context.getResources().getIdentifier(formglobalIdName, "id", context.getPackageName()));
                if (businessSpecialInfo1.isMandatory()) {
                    if (!missingLabels.contains(businessSpecialInfo1.getLabel())) {
                        missingLabels.add(businessSpecialInfo1.getLabel());
                    }
                }
                // The value is read back from the dropdown value view, which has just been set to
                // the selected option.
                dynamicFieldValues.put(businessSpecialInfo1.getLabel(), (String) InputTextLabel.getText());
                EventBus.getDefault().post(new DynamicFieldsEvent2(dynamicFieldValues));
                break;
            } else {
                change = businessSpecialInfo1.getAppearance().equals("CURBSIDE_NOTES") && businessSpecialInfo1.getUiType().equals("TEXT_INPUT") && dynamicFieldId.equals(String.valueOf(id));
            }

            if (change) {
                formglobalIdName = String.valueOf(id);
                EditText inputText = dynamicFieldLayout.findViewById(context.getResources().getIdentifier(formglobalIdName, "id", context.getPackageName()));
                // Clearing a text field removes its label from the filled list, which blocks
                // submission again if the field is mandatory.
                if (s.equalsIgnoreCase("")) {
                    missingLabels.remove(businessSpecialInfo1.getLabel());
                } else if (businessSpecialInfo1.isMandatory()) {
                    if (!missingLabels.contains(businessSpecialInfo1.getLabel())) {
                        missingLabels.add(businessSpecialInfo1.getLabel());
                    }
                }
                // The value is stored even when empty, so a cleared field is sent as an empty
                // string rather than omitted.
                dynamicFieldValues.put(businessSpecialInfo1.getLabel(), String.valueOf(inputText.getText()));
                EventBus.getDefault().post(new DynamicFieldsEvent2(dynamicFieldValues));
                break;
            }
        }
    }
    /**
     * Opens a list dialog of the field's options, reusing the location-picker layout. The current
     * value is passed in so the adapter can mark it as selected.
     */
    private void showDropdownDialog(String dialogTitle, TextView spinnerEntryView, List<DynamicUiDropdown> dynamicUiDropdownList) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup dynamicFieldLayoutDropDownView = (ViewGroup) inflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog, null);
        LinearLayout dynamicFieldLayoutSpinnerView = (LinearLayout)dynamicFieldLayoutDropDownView.findViewById(R.id.dynamicField);
        final AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);
        alertDialogBuilder2.setView(dynamicFieldLayoutDropDownView);
        final AlertDialog alertDialogAndroid2 = alertDialogBuilder2.create();

        ListView dialogList = (ListView)dynamicFieldLayoutDropDownView.findViewById(R.id.deliveryLocationList);
        ImageView closeBtn = (ImageView)dynamicFieldLayoutDropDownView.findViewById(R.id.dialogCloseBtn);
        TextView dialogTitleView = (TextView)dynamicFieldLayoutDropDownView.findViewById(R.id.dialogTitle);
        String selectedValue = spinnerEntryView.getText().toString();
        DeliveryLocationAdapter2 dialogListAdapter = new DeliveryLocationAdapter2(context, inflater, dynamicUiDropdownList, selectedValue);

        dialogTitleView.setText(dialogTitle);
        dialogList.setAdapter(dialogListAdapter);

        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DynamicUiDropdown selectedDropdownValue = dynamicUiDropdownList.get(position);
                selectedDropdown = selectedDropdownValue;
                spinnerEntryView.setText(selectedDropdownValue.getValue());
                // Passes the value view's own id (fieldIdBase + 30), which matches the entry
                // stored in dynamicFieldIds for this dropdown.
                updateCurbsideNotes(dynamicFieldIds, businessInfo.getDynamicFields(), curbsideDialogView, spinnerEntryView.getId(),selectedDropdownValue.getValue());
                alertDialogAndroid2.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialogAndroid2.dismiss();
            }
        });
        alertDialogAndroid2.show();
    }

}
