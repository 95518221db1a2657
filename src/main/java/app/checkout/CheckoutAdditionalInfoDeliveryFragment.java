package app.checkout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ui.adapter.CountryListAdapter;
import ui.adapter.DeliveryLocationAdapter2;
import ui.adapter.DeliveryLocationNameAdapter;
import ui.adapter.DeliveryQuotationAdapter;
import ui.adapter.DeliveryStateAdapter;
import ui.adapter.StateAdapter;

import app.fragment.BaseCheckoutFragment;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;

import app.di.ActivityComponent;

import app.errors.AppException;
import app.errors.CheckoutErrorMapper;

import events.DynamicFieldsEvent;
import events.DynamicFieldsEvent2;

import io.applova.clermont.app.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.AddressTemplate;
import io.jalrivik.basic.rest.domain.CheckoutItem;
import io.jalrivik.basic.rest.domain.Country;
import io.jalrivik.basic.rest.domain.CountryView;
import io.jalrivik.basic.rest.domain.CustomDeliveryValidationResponse;
import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;
import io.jalrivik.basic.rest.domain.DeliveryLocation;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.rest.domain.DeliverySupportedAreaType;
import io.jalrivik.basic.rest.domain.DynamicUiDropdown;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.rest.domain.State;
import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.request.CustomDeliveryValidationRequest;
import io.jalrivik.basic.rest.request.DeliveryInfoRequest;
import io.jalrivik.basic.rest.request.DeliveryQuotationRequest;
import io.jalrivik.basic.rest.request.DeliverySupportedArea;
import io.jalrivik.basic.rest.request.OrderThrottlingRequest;
import io.jalrivik.basic.rest.response.DeliveryQuotationResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.OrderThrottlingConfig;
import io.jalrivik.basic.rest.response.OrderThrottlingResponse;
import io.jalrivik.basic.util.helper.BusinessDeliveryChangeType;
import io.jalrivik.basic.util.helper.BusinessDeliveryHourHelper;
import io.jalrivik.basic.util.helper.BusinessDeliveryLocationHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.ButtonActionHandleHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.BusinessSpecialInformation;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.service.BusinessService;
import app.service.CheckoutService;


import app.util.AppPreferences;
import app.util.CollectionUtils;
import app.util.DurationFormatter;
import app.util.LocationTracker;
import app.util.OrderConfigKey;
import app.util.OrderHeadConfigHelper;

/**
 * The host activity must implement OnDeliveryInfoListener, OnScheduleTypeListener and
 * OnDeliveryTimeListener, because onAttach casts the context to all three and fails otherwise.
 * Many fields below hold views of dialogs that are rebuilt each time a dialog opens, so they
 * always point at the most recently built dialog.
 */
public class CheckoutAdditionalInfoDeliveryFragment extends BaseCheckoutFragment {
    /**
     * Receives each RxJava subscription from QuotationCallback and ThrottlingCallback in their
     * onSubscribe, so pending requests of both kinds sit in one container.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private BusinessInfo businessInfo;
    private Activity activity;
    private Realm realm;
    private BusinessDeliveryLocationHelper locationHelper;
    private BusinessCacheHelper postalCodeCacheHelper;
    private ButtonActionHandleHelper buttonActionHelper;
    /**
     * Records from the last postal-code lookup in the world-wide dialog. getSuburbList iterates
     * them, so the zip watcher must have run a lookup before suburbs are built; the records belong
     * to the Realm that onDestroyView closes.
     */
    private RealmResults<PostalCodeCache> postalCodeResults;
    /**
     * Becomes true once the current-location button is used. From then on confirmDeliveryAddress
     * takes city, state and zip from the free-text inputs and skips area resolution and the
     * minimum-order check.
     */
    private boolean hasEditedAddress = false;
    private boolean addressConfirmed = false;
    /**
     * True until the first address dialog is dismissed. The first opening preselects the first
     * supported state and locality through restoreDeliveryState; later openings restore the last
     * confirmed address through restoreEditedAddress.
     */
    private boolean firstAddressDialogOpen;
    /**
     * State name from the state picker or from a confirmed address. The city and zip pickers
     * refuse to open while it is null or empty, and they list the localities of this state.
     */
    private String selectedStateName = "";
    /**
     * line1 through countryName hold the last confirmed address. They stay null until a confirm
     * succeeds, and the restore methods copy only the non-null ones back into a reopened dialog.
     */
    private String line1;
    private String line2;
    private String stateName;
    private String cityName;
    private String zipCode;
    private String countryName;
    private OrderHeadConfigHelper featureFlags;
    private DecimalFormat priceFormat;
    private List<String> suburbs;
    /**
     * States by country code. The world-wide state picker reads from here first and falls back to
     * AppPreferences.loadStates when the country has no entry.
     */
    private Map<String, List<State>> statesByCountry;
    /**
     * Current text of each dynamic note field keyed by its label, so two fields with the same
     * label share one entry. saveSpecialNotes posts the whole map on every change.
     */
    private Map<String, String> specialNoteValues;
    /**
     * Maps a dynamic field's id to the view id, as a decimal string, of its text input
     * (fieldIdBase + 20) or of its dropdown value view (fieldIdBase + 30).
     */
    private Map<String, String> specialNoteIds;
    /**
     * Only mandatory dynamic fields land here, keyed by the same view-id string as specialNoteIds
     * and mapped to their UI type; the map goes out in DynamicFieldsEvent so a receiver can check
     * required fields.
     */
    private Map<String, String> mandatoryNoteTypes;
    /**
     * The Z letter writes the zone offset as signed digits, such as +0530, right after the seconds
     * with no separator; this string is the date of a throttling request.
     */
    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    private static final SimpleDateFormat DAY_NAME_FORMAT = new SimpleDateFormat("EEEE", Locale.ENGLISH);
    /**
     * Twelve-hour clock with an English AM/PM marker, so 14:05 becomes 02:05 PM; this string is
     * the single available time sent with a throttling request.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    /**
     * Joins the address parts in buildFullAddress; buildAddressSummary writes the same separator
     * literally.
     */
    private static String ADDRESS_SEPARATOR = ", ";
    private TextView shippingMethodText;
    private TextView orderTimeText;
    private TextView locationText;
    private TextView orderReadyTimeText;
    private TextView deliveryLocationText;
    private DeliveryLocation deliveryLocation;
    /**
     * All three listeners are the host activity, bound in onAttach.
     */
    OnDeliveryInfoListener deliveryInfoListener;
    OnScheduleTypeListener scheduleTypeListener;
    OnDeliveryTimeListener deliveryTimeListener;
    /**
     * Either "ASAP" or "SCHEDULED". It stays null until a time choice is made, and both submit
     * methods send "ASAP" in that case.
     */
    private String scheduledType;
    /**
     * Neither service is assigned in this class; both are used only after onAttach has run the
     * inject call.
     */
    CheckoutService deliveryQuotationService;
    BusinessService deliveryService;
    /**
     * Parts of the delivery-type dialog, reassigned each time showDeliveryTypeDialog builds one.
     * checkOrderThrottling hides the type buttons behind the progress area and ThrottlingCallback
     * either brings them back or closes the dialog.
     */
    LinearLayout deliveryTypesArea;
    LinearLayout progressArea;
    LinearLayout deliverNowButton;
    /**
     * Static, so the value is shared by every instance and outlives this fragment.
     * setDeliveryAreaDetails writes the confirmed area's maximum delivery minutes here, cast to
     * int.
     */
    public static int deliveryTimeMinutes;
    /**
     * Id of the area picked so far. Each picker choice and restoreDeliveryState update it through
     * setDeliveryArea, while deliveryArea changes only when an address is confirmed or addresses
     * are disabled, so the two can differ while a dialog is open.
     */
    private String deliveryAreaId;
    /**
     * Charge of the area that restoreDeliveryState preselects.
     */
    private double deliveryCharge;
    private AlertDialog deliveryTypeDialog;
    private View rootView;
    /**
     * Views of the world-wide dialog, rebound on each opening; the zip watcher, clearCityAndState,
     * updateStateFromPostalCode and the pickers write into them.
     */
    private TextView cityText;
    private TextView stateText;
    private String collectionMethod;
    private DeliverySupportedArea deliveryArea;
    /**
     * Shipping quote picked from a quotation list. In the WORLD_WIDE range
     * proceedWithDeliveryChoice refuses to open a time choice while it is null.
     */
    private DeliveryChargesQuotation deliveryQuotation;
    private CheckoutDateTimeHelper deliveryTimeController;
    private LinearLayout deliveryLocationView;
    /**
     * State object from the world-wide state picker or from a postal-code match; its getState
     * value becomes the delivery location's state on save.
     */
    private State selectedState;
    private DynamicUiDropdown selectedDropdown;
    /**
     * Starts as the business country each time the world-wide dialog opens and changes through the
     * country picker or a cached address. Its code keys the postal lookups and state lists and
     * goes into the saved location.
     */
    private CountryView selectedCountry;
    private ActivityComponent appComponent;
    /**
     * Built only when no quotation check applies and delivery time or scheduled delivery is
     * disabled.
     */
    private BusinessDeliveryHourHelper deliveryHourHelper;
    private EditText orderCollectorNameInput;
    private LinearLayout selectableCityView;
    private LinearLayout editCityView;
    private EditText cityInput;
    private EditText additionalCommentsInput;
    private EditText zipCodeInput;
    private LinearLayout additionalCommentsView;

    /**
     * Creates the maps and helpers before onAttach or onCreateView run, so the dynamic-field maps
     * exist when the first field is built. The "#.00" pattern always prints two decimals and no
     * leading zero: 15 becomes "15.00" and 0.5 becomes ".50".
     */
    public CheckoutAdditionalInfoDeliveryFragment() {
        priceFormat = new DecimalFormat("#.00");
        disposables = new io.reactivex.disposables.CompositeDisposable();
        statesByCountry = new HashMap<>();
        specialNoteValues = new HashMap<>();
        specialNoteIds = new HashMap<>();
        mandatoryNoteTypes = new HashMap<>();
        firstAddressDialogOpen = true;
        featureFlags = new OrderHeadConfigHelper();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application object must be the app class that owns appComponent; an order component
        // is built from it and injects this fragment's fields, which the click handlers use later.
        JalrivikApp app = (JalrivikApp) context.getApplicationContext();
        appComponent = app.appComponent.orderInjector().build();
        appComponent.inject(this);

        // All three casts must succeed, so the host activity must implement every listener; the
        // first failing cast is rethrown with the context's description.
        try {
            deliveryInfoListener = (OnDeliveryInfoListener) context;
            scheduleTypeListener = (OnScheduleTypeListener) context;
            deliveryTimeListener = (OnDeliveryTimeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDeliveryAddressSelectionListener");
        }
    }

    /**
     * Receives the finished request whenever an address is confirmed or a shipping quote is picked
     * through showQuotationPicker.
     */
    public interface OnDeliveryInfoListener {
        void onDeliveryInfoReady(DeliveryInfoRequest deliveryInfo);
    }

    /**
     * Receives "ASAP" or "SCHEDULED" each time the schedule type changes.
     */
    public interface OnScheduleTypeListener {
        void onScheduleTypeChanged(String type);
    }

    /**
     * Handed to CheckoutDateTimeHelper in onCreateView; this class never calls it itself.
     */
    public interface OnDeliveryTimeListener {
        void onDeliveryTimeChanged(String deliveryTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.checkout_fragment_additional_notes_delivery, container, false);

        activity = getActivity();
        // The fragment needs this argument; getArguments returns null when no bundle was set,
        // which throws here.
        collectionMethod = getArguments().getString("ORDER_COLLECTION_METHOD_INTENT");
        setCollectionMethod(collectionMethod);
        // Opened per view and closed in onDestroyView; postalCodeCacheHelper reads through this
        // same instance.
        realm = RealmProvider.openRealm(activity);
        postalCodeCacheHelper = new BusinessCacheHelper(realm);
        buttonActionHelper = new ButtonActionHandleHelper();
        suburbs = new ArrayList<>();
        orderReadyTimeText = rootView.findViewById(R.id.orderReadyTime);
        LinearLayout deliveryTimeView = rootView.findViewById(R.id.deliveryTimeView);
        LinearLayout shippingView = rootView.findViewById(R.id.shippingView);
        orderTimeText = rootView.findViewById(R.id.orderTimeChoose);
        shippingMethodText = rootView.findViewById(R.id.selectedShippingMethodText);
        locationText = rootView.findViewById(R.id.chooseLocation);
        TextView orderReadyTimeHeader = rootView.findViewById(R.id.orderReadyTimeHeader);
        TextView collectorName = rootView.findViewById(R.id.orderCollectorNameTitleText);
        LinearLayout specialNotesView = rootView.findViewById(R.id.specialNotesView);
        String formatStr = activity.getResources().getString(R.string.checkout_add_info_screen_time_caption);
        deliveryLocationView = rootView.findViewById(R.id.deliveryLocationView);
        deliveryLocationText = rootView.findViewById(R.id.deliveryLocation);
        // Loaded once for the view; several methods read it again through
        // BusinessHelper.getBusinessInfo instead of using this field.
        businessInfo = BusinessHelper.getBusinessInfo(activity);

        // Without delivery settings no locationHelper exists, yet the address dialog's pickers,
        // restoreDeliveryState and updateMinimumOrderMessage all call it.
        if (businessInfo.getDeliverySettings() != null) {
            locationHelper = new BusinessDeliveryLocationHelper(businessInfo.getDeliverySettings().getDeliverySupportedAreas());
        }

        // Shows the notes container as soon as one dynamic field targets the MOBILE_ORDER_AHEAD
        // channel; the loop stops at the first such field.
        if (businessInfo.getDynamicFields() != null) {
            for (BusinessSpecialInformation info : businessInfo.getDynamicFields()) {
                if (info.getChannel().contains("MOBILE_ORDER_AHEAD")) {
                    specialNotesView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        // Every dynamic field gets view ids derived from its order through fieldIdBase (label:
        // base or base + 40, input: base + 20, dropdown: base + 30) so its value can be looked up
        // again later
        for (BusinessSpecialInformation info : businessInfo.getDynamicFields() != null ? businessInfo.getDynamicFields() : Collections.<BusinessSpecialInformation>emptyList()) {
            if (info.getChannel().contains("MOBILE_ORDER_AHEAD")) {
                // Fields with any other appearance get no view and no id entries, so
                // saveSpecialNotes never matches them.
                if ((info.getAppearance().equals("DELIVERY_NOTES") || info.getAppearance().equals("AT_CHECKOUT"))) {
                    if (info.getUiType().equals("TEXT_INPUT")) {
                        // The row layout must have the label as child 0 and the EditText as child
                        // 1; the casts below depend on that order.
                        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.special_notes_text_view, null, false);
                        TextView textView = (TextView) linearLayout.getChildAt(0);
                        // Each dynamic field's order must be a decimal integer string;
                        // Integer.parseInt throws NumberFormatException otherwise. The label view
                        // gets fieldIdBase of the order as its id, so order "3" gives label id 3.
                        textView.setId(fieldIdBase(info.getOrder()));
                        specialNotesView.addView(linearLayout);
                        // Fetched back from rootView under the number just set, which needs the
                        // row to be attached by the addView above.
                        TextView textViewLabel = rootView.findViewById(getResources().getIdentifier(String.valueOf(fieldIdBase(info.getOrder())), "id", activity.getPackageName()));
                        EditText editText = (EditText) linearLayout.getChildAt(1);
                        // The input's id is fieldIdBase + 20, so order "3" gives 23. The same
                        // number, as a string, is the key into specialNoteIds and
                        // mandatoryNoteTypes, and saveSpecialNotes matches on it.
                        editText.setId(fieldIdBase(info.getOrder()) + 20);
                        final EditText etext = rootView.findViewById(getResources().getIdentifier(String.valueOf(fieldIdBase(info.getOrder()) + 20), "id", activity.getPackageName()));
                        // This view-id string is what saveSpecialNotes compares with the id of the
                        // view that changed.
                        specialNoteIds.put(info.getId(), String.valueOf(fieldIdBase(info.getOrder()) + 20));
                        // Mandatory fields keep a plain label and are recorded for
                        // DynamicFieldsEvent; optional ones get a grey italic "(Optional)" suffix
                        // added through HTML.
                        if (info.isMandatory()) {
                            mandatoryNoteTypes.put(String.valueOf(fieldIdBase(info.getOrder()) + 20), info.getUiType());
                            textViewLabel.setText(info.getLabel());
                        } else {
                            Spannable optionalText = new SpannableString(info.getLabel());
                            Spanned completeText = Html.fromHtml(optionalText + "<font " + "color='#c5c5c5'><i> (Optional)</i></font>");
                            textViewLabel.setText(completeText);
                        }
                        // Every keystroke re-saves this field and reposts all note values;
                        // etext.getId() is fieldIdBase + 20, the value stored in specialNoteIds.
                        etext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                saveSpecialNotes(specialNoteIds, businessInfo.getDynamicFields(), rootView, etext.getId());
                            }
                        });
                        etext.setHint(info.getHint());
                    }
                    if (info.getUiType().equals("TEXT_DROP_DOWN")) {
                        // The dropdown layout must have the label as child 0 and a RelativeLayout
                        // as child 1 whose child 0 is the value text.
                        LinearLayout linearLayoutDropdown = (LinearLayout) inflater.inflate(R.layout.special_notes_dropdown_view, null, false);
                        specialNotesView.addView(linearLayoutDropdown);
                        TextView textView1 = (TextView) linearLayoutDropdown.getChildAt(0);
                        // Dropdown labels take fieldIdBase + 40 and the value view takes
                        // fieldIdBase + 30. Order "3" gives label 43 and value 33.
                        textView1.setId(fieldIdBase(info.getOrder()) + 40);
                        TextView textViewLabel = rootView.findViewById(getResources().getIdentifier(String.valueOf(fieldIdBase(info.getOrder()) + 40), "id", activity.getPackageName()));
                        RelativeLayout drpWrapper = (RelativeLayout) linearLayoutDropdown.getChildAt(1);
                        TextView textView = (TextView) drpWrapper.getChildAt(0);
                        textView.setId(fieldIdBase(info.getOrder()) + 30);
                        final TextView editText = rootView.findViewById(getResources().getIdentifier(String.valueOf(fieldIdBase(info.getOrder()) + 30), "id", activity.getPackageName()));
                        // For dropdowns the stored view id is fieldIdBase + 30, the clickable
                        // value text. saveSpecialNotes reads the chosen option from that view.
                        specialNoteIds.put(info.getId(), String.valueOf(fieldIdBase(info.getOrder()) + 30));
                        textView.setHint(info.getHint());
                        if (info.isMandatory()) {
                            mandatoryNoteTypes.put(String.valueOf(fieldIdBase(info.getOrder()) + 30), info.getUiType());
                            textViewLabel.setText(info.getLabel());
                        } else {
                            Spannable optionalText = new SpannableString(info.getLabel());
                            Spanned completeText = Html.fromHtml(optionalText + "<font " + "color='#c5c5c5'><i> (Optional)</i></font>");
                            textViewLabel.setText(completeText);
                        }
                        // A tap opens a list of the field's options; picking one writes the option
                        // into this text view and saves the notes under its id.
                        editText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDeliveryLocationDropdown(info.getLabel(), editText, info.getOptions());
                            }
                        });
                    }
                }
            }
            // Assigned inside the loop, so the field stays null when there are no dynamic fields;
            // only the dropdown picker reads it, and that picker exists only after a dropdown was
            // built.
            this.rootView = rootView;
            // Posted once per dynamic field with the same growing map, so the last post carries
            // every mandatory field.
            org.greenrobot.eventbus.EventBus.getDefault().post(new DynamicFieldsEvent(mandatoryNoteTypes));
        }

        // When only the delivery time is disabled the customer picks a date alone, so the caption
        // and hint switch to the date wording.
        if (BusinessHelper.isOnlyDeliveryTimeDisabled(activity)) {
            orderTimeText.setText(activity.getResources().getString(R.string.checkout_add_info_screen_instructions_choose_date_text));
            orderReadyTimeText.setHint(activity.getResources().getString(R.string.checkout_add_info_screen_instructions_time_only_disabled_delivery_pick_hint));
        } else {
            orderReadyTimeText.setHint(activity.getResources().getString(R.string.checkout_add_info_screen_instructions_delivery_pick_hint));
        }

        // The caption resource takes one format argument, filled with "Delivery".
        String orderReadyTimeHeaderedit = String.format(formatStr, "Delivery");
        orderReadyTimeHeader.setText(orderReadyTimeHeaderedit);
        collectorName.setText(this.getString(R.string.checkout_add_info_screen_customer_caption_delivery));

        // With addresses disabled no dialog will run, so an area is fixed here: the first entry of
        // the business's supported areas is looked up by id and stored both as deliveryArea and
        // deliveryAreaId, and deliveryLocation gets empty lines with the business country. This
        // needs delivery settings and at least one area, since get(0) throws on an empty list.
        if (BusinessHelper.isDeliveryAddressDisabled(activity)) {
            deliveryLocationView.setVisibility(View.GONE);
            BusinessDeliveryLocationHelper deliveryLocationHelper = new BusinessDeliveryLocationHelper(businessInfo.getDeliverySettings().getDeliverySupportedAreas());
            DeliverySupportedArea deliverySupportedArea = deliveryLocationHelper
                    .getDeliveryAreaBasedOnId(((DeliverySupportedArea) businessInfo.getDeliverySupportedAreas().get(0)).getDeliveryAreaId());
            deliveryLocation = new DeliveryLocation();
            deliveryLocation.setCity("");
            deliveryLocation.setLine1("");
            deliveryLocation.setLine2("");
            deliveryLocation.setState("");
            deliveryLocation.setZip("");
            deliveryLocation.setZip("");
            deliveryLocation.setCountry(businessInfo.getCountry());
            setDeliveryAreaDetails(deliverySupportedArea);
            setDeliveryArea(deliverySupportedArea);
        } else {
            deliveryLocationView.setVisibility(View.VISIBLE);
        }

        orderCollectorNameInput = rootView.findViewById(R.id.orderCollectorName);

        // Hides both the input and its title when the store config turns the collector name off.
        if (BusinessHelper.StoreFrontConfigs.isCollectorNameDisabled(getContext())) {
            orderCollectorNameInput.setVisibility(View.GONE);
            collectorName.setVisibility(View.GONE);
        }

        additionalCommentsInput = rootView.findViewById(R.id.additionalComments);
        additionalCommentsView = rootView.findViewById(R.id.additionalCommentsView);

        // Only the hint changes here; the visibility block near the end of this method decides
        // which time and shipping views the quotation check shows.
        if (businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled()) {
            orderCollectorNameInput.setHint(getString(R.string.checkout_add_info_screen_instructions_user_hint));
        }

        // The controller owns time selection: it receives the ready-time view and both note
        // inputs, and it reports chosen times through deliveryTimeListener.
        deliveryTimeController = new CheckoutDateTimeHelper(
                activity,
                collectionMethod,
                orderReadyTimeText,
                orderCollectorNameInput,
                additionalCommentsInput,
                deliveryTimeListener
        );

        deliveryTimeController.updateNoteHint();

        // A resource flag can hide the time picker, but the visibility block below can set it
        // visible again for some range types.
        if (!getResources().getBoolean(R.bool.display_time_picker)) {
            deliveryTimeView.setVisibility(View.GONE);
        }

        // The DELIVERY_NOTES_DISABLED order config hides the free-text comments block.
        if (featureFlags.isConfigEnabled(OrderConfigKey.DELIVERY_NOTES_DISABLED, BusinessHelper.getBusinessInfo(activity))) {
            additionalCommentsView.setVisibility(View.GONE);
        }

        // Clicking is switched off before proceeding so a second tap can't open a second dialog;
        // enableEditButtons restores it when the delivery-type dialog is dismissed.
        orderReadyTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderReadyTimeText.setClickable(false);
                proceedWithDeliveryChoice();
                buttonActionHelper.handleDoubleTapButton(orderReadyTimeText);
            }
        });

        orderTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderTimeText.setClickable(false);
                proceedWithDeliveryChoice();
                buttonActionHelper.handleDoubleTapButton(orderTimeText);
            }
        });

        // The shipping row asks for quotations for the confirmed address; fetchDeliveryQuotation
        // shows a toast instead when no area or location is set.
        LinearLayout shippingClick = shippingView;
        shippingClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shippingClick.setClickable(false);
                fetchDeliveryQuotation();
                buttonActionHelper.handleDoubleTapButton(shippingClick);
            }
        });

        // Read once per view and handed to every world-wide dialog as the country picker's list.
        final List<CountryView> countries = AppPreferences.loadCountryViews(getContext());
        // The world-wide dialog opens only when the quotation check is on and the support range is
        // WORLD_WIDE; every other case uses the area-based address dialog, whose dismiss listener
        // makes this view clickable again.
        deliveryLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deliveryLocationText.setClickable(false);
                if (businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled()) {
                    if (businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name())) {
                        showWorldWideLocationDialog(view, countries);
                    } else {
                        showAddressDialog(view);
                    }
                } else {
                    showAddressDialog(view);
                }
                buttonActionHelper.handleDoubleTapButton(deliveryLocationText);
            }
        });
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationText.setClickable(false);
                String msg = "";
                // Logs the postal-code cache size before opening a dialog; it has no effect on
                // which dialog opens.
                if (!postalCodeCacheHelper.hasNoPostalCode()) {
                    long count = realm.where(PostalCodeCache.class).count();
                    msg = "no of items in PostalCodeCache = " + count;
                } else {
                    msg = "PostalCodeCache empty!";
                }
                Log.d("PostalCodeCache", msg);

                if (businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled()) {
                    if (businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name())) {
                        showWorldWideLocationDialog(view, countries);
                    } else {
                        showAddressDialog(view);
                    }
                } else {
                    showAddressDialog(view);
                }
                buttonActionHelper.handleDoubleTapButton(locationText);
            }
        });

        // Quotation check on: WORLD_WIDE shows the time row and hides shipping, other ranges hide
        // the time row and show shipping. Quotation check off: shipping is always hidden, and the
        // time row hides when delivery time or scheduled delivery is disabled.
        if (businessInfo.getDeliverySettings().isDeliveryQuotationCheckEnabled()) {
            if (businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name())) {
                deliveryTimeView.setVisibility(View.VISIBLE);
                shippingView.setVisibility(View.GONE);
            } else {
                deliveryTimeView.setVisibility(View.GONE);
                shippingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (BusinessHelper.isDeliveryTimeDisabled(activity) ||
                    BusinessHelper.StoreFrontConfigs.isScheduledDeliveryDisabled(activity)) {
                deliveryHourHelper = new BusinessDeliveryHourHelper(BusinessHelper.getBusinessInfo(activity),
                        collectionMethod, activity);
                deliveryTimeView.setVisibility(View.GONE);
            } else {
                deliveryTimeView.setVisibility(View.VISIBLE);
            }
            shippingView.setVisibility(View.GONE);
        }

        buttonActionHelper.handleDoubleTapButton(deliveryLocationText);
        return rootView;
    }

    /**
     * Opening discards the shown address and sets deliveryLocation to null, so the previous
     * confirmation no longer counts until the customer confirms again. The save button goes to
     * confirmDeliveryAddress, which fills deliveryLocation and closes the dialog on success.
     */
    public void showAddressDialog(View view) {
        deliveryLocationText.setText("");
        deliveryLocationText.setError(null);
        deliveryLocation = null;
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_add_info_delivery_location_dialog_box, null);
        builder.setView(dialogView);
        final AlertDialog addLookupDialog = builder.create();
        ImageView addLookupDialogClose = dialogView.findViewById(R.id.add2CartDialogClose);
        Button saveLookupDialog = dialogView.findViewById(R.id.setDeliveryLocationReady);
        Button lookupBook = dialogView.findViewById(R.id.getAddressBook);
        LinearLayout cachedView = dialogView.findViewById(R.id.cachedAddressView);
        // Dismissal by any path re-enables both location views and ends the first-open phase, so
        // the next opening restores the last confirmed address.
        addLookupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                deliveryLocationText.setClickable(true);
                locationText.setClickable(true);
                firstAddressDialogOpen = false;
            }
        });
        // The last-address button appears only when a cached address exists and
        // hasValidCachedDelivery finds its area still supported with the cart meeting its minimum.
        ArrayList<DeliveryLocationCache> cachedAddresses = AppPreferences.getDeliveryLocations(getContext());
        if (cachedAddresses.size() > 0 && hasValidCachedDelivery()) {
            cachedView.setVisibility(View.VISIBLE);
        } else {
            cachedView.setVisibility(View.GONE);
        }
        final AddressTemplate addressTemplate = businessInfo.getAddressTemplate();
        final String deliveryRangeType = businessInfo.getDeliverySettings().getDeliverySupportRange();
        final EditText line1Input = dialogView.findViewById(R.id.line1Value);
        TextView line1HelperText = dialogView.findViewById(R.id.lineOneHelperText);
        final EditText line2Input = dialogView.findViewById(R.id.line2Value);
        TextView line2HelperText = dialogView.findViewById(R.id.lineTwoHelperText);
        final TextView citySelectText = dialogView.findViewById(R.id.cityWithSelectedItems);
        TextView citySelectHelperText = dialogView.findViewById(R.id.citySelectHelperText);
        final LinearLayout selectableCityLayout = dialogView.findViewById(R.id.selectableCityView);
        final LinearLayout showMaps = dialogView.findViewById(R.id.showCustomMaps);
        Button showBtn = dialogView.findViewById(R.id.showMaps);
        final TextView stateSelectText = dialogView.findViewById(R.id.selectedStateValue);
        TextView stateSelectableHelperText = dialogView.findViewById(R.id.stateSelectableHelperText);
        final LinearLayout selectedStateLayout = dialogView.findViewById(R.id.selectedStateView);
        TextView zipHelperText = dialogView.findViewById(R.id.zipCodeHelperText);
        final EditText zipValue = dialogView.findViewById(R.id.zipCodeValue);
        final LinearLayout zipEnter = dialogView.findViewById(R.id.zipEnterView);
        final LinearLayout minimumOrderErrorView = dialogView.findViewById(R.id.minimumOrderErrorView);
        final TextView minimumOrderErrorText = dialogView.findViewById(R.id.minimumOrderError);
        final LinearLayout currentLocationBtn = dialogView.findViewById(R.id.chooseCurrentLocation);
        final ProgressBar progressBar = dialogView.findViewById(R.id.progressCircle);
        // A resource flag decides whether the current-location shortcut is offered.
        currentLocationBtn.setVisibility(getResources().getBoolean(R.bool.current_location_picker) ? View.VISIBLE : View.GONE);
        Country country = AppPreferences.getBusinessCountry(getContext());
        LinearLayout zipSelectableView = dialogView.findViewById(R.id.zipCodeView);
        final TextView zipCodeText = dialogView.findViewById(R.id.selectZipValue);
        TextView zipEnterHelperText = dialogView.findViewById(R.id.zipCodeEnterHelperText);
        final EditText stateInput = dialogView.findViewById(R.id.stateValue);
        final LinearLayout stateEditView = dialogView.findViewById(R.id.stateEnterView);
        TextView stateEnterHelperText = dialogView.findViewById(R.id.stateEnterHelperText);
        final EditText cityValueInput = dialogView.findViewById(R.id.cityNameEnterValue);
        TextView cityEnterHelperText = dialogView.findViewById(R.id.cityEnterHelperText);
        final LinearLayout cityView = dialogView.findViewById(R.id.cityNameWithEnterView);
        final LinearLayout loadingView = dialogView.findViewById(R.id.deliveryValidationLoadingView);

        // The business country supplies the local names for the city, state and zip labels;
        // without it the layout's default labels remain.
        if (country != null) {
            applyCountryAkaLabels(line1HelperText, line2HelperText, cityEnterHelperText, citySelectHelperText, stateEnterHelperText,
                    stateSelectableHelperText, zipHelperText, zipEnterHelperText, country);
        }

        updateAddressFieldVisibility(cityView, selectableCityLayout, stateEditView, selectedStateLayout, zipSelectableView, zipEnter, deliveryRangeType);
        // The first time the dialog opens the first supported area is preselected, afterwards the last entered address is restored
        if (firstAddressDialogOpen) {
            // Radius and polygon areas come from server validation at confirm time, so no area is
            // preselected or restored for them.
            if (!deliveryRangeType.equals(DeliverySupportedAreaType.RADIUS_BASED.name()) &&
                    !deliveryRangeType.equals(DeliverySupportedAreaType.POLYGON_BASED.name())) {
                restoreDeliveryState(stateSelectText, citySelectText, zipCodeText, deliveryRangeType, minimumOrderErrorView, minimumOrderErrorText);
            }
        } else if (!deliveryRangeType.equals(DeliverySupportedAreaType.RADIUS_BASED.name()) &&
                !deliveryRangeType.equals(DeliverySupportedAreaType.POLYGON_BASED.name())) {
            // Later openings put the last confirmed address back and refresh the minimum-order
            // message for the current deliveryAreaId.
            restoreEditedAddress(line1Input, line2Input, stateInput, cityValueInput, zipValue,
                    stateSelectText, citySelectText, zipCodeText, minimumOrderErrorView, minimumOrderErrorText);
        }

        // Opening the city list needs a state first; the list holds the localities the helper
        // knows for selectedStateName.
        View.OnClickListener cityClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedStateName == null || selectedStateName.equals("")) {
                    Toast errorMessage = Toast.makeText(getContext(),
                            activity.getResources().getString(R.string.checkout_select_state),
                            Toast.LENGTH_SHORT);
                    errorMessage.show();
                } else {
                    List<String> availableCities = locationHelper.getLocalityFromState(selectedStateName);
                    showLocalityPicker(view, "Select City", citySelectText, availableCities,
                            BusinessDeliveryChangeType.CHANGE_CITY.name(), citySelectText, zipCodeText, minimumOrderErrorView, minimumOrderErrorText);
                }
            }
        };
        citySelectText.setOnClickListener(cityClickListener);

        // The state list comes straight from locationHelper; picking a state resets city and zip
        // to that state's first locality.
        View.OnClickListener stateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> states = locationHelper.getStateList();
                showLocalityPicker(view, "Select State", stateSelectText, states,
                        BusinessDeliveryChangeType.CHANGE_STATE.name(), citySelectText, zipCodeText, minimumOrderErrorView, minimumOrderErrorText);
            }
        };
        stateSelectText.setOnClickListener(stateClickListener);

        // Same gate as the city picker: no state, no list. A pick is applied as CHANGE_ZIP into
        // zipCodeText.
        View.OnClickListener zipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedStateName == null || selectedStateName.equals("")) {
                    Toast errorMessage = Toast.makeText(getContext(),
                            activity.getResources().getString(R.string.checkout_select_state),
                            Toast.LENGTH_SHORT);
                    errorMessage.show();
                } else {
                    List<String> zoneRestrictedZipCodes = locationHelper.getLocalityFromState(selectedStateName);
                    showLocalityPicker(view, "Select Zip Code", zipCodeText, zoneRestrictedZipCodes,
                            BusinessDeliveryChangeType.CHANGE_ZIP.name(), citySelectText, zipCodeText, minimumOrderErrorView, minimumOrderErrorText);
                }
            }
        };
        zipCodeText.setOnClickListener(zipClickListener);

        // All confirmation logic lives in confirmDeliveryAddress, which keeps the dialog open
        // while input is incomplete or the minimum order is not met.
        saveLookupDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeliveryAddress(line1Input, line2Input, cityValueInput, citySelectText, stateInput, stateSelectText, zipValue, addressTemplate, deliveryRangeType, deliveryLocationText, addLookupDialog, zipCodeText, minimumOrderErrorView, minimumOrderErrorText, loadingView, saveLookupDialog);
            }
        });

        // Copies the first cached address into both the free-text and the picker views and takes
        // its area id.
        lookupBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillAddressFromCache(line1Input, line2Input, cityValueInput, citySelectText, stateInput,
                        stateSelectText, zipCodeText, zipValue);
            }
        });

        // Switches the city and state rows to free text and sets hasEditedAddress, so the lookup
        // result that AddressLookupTask writes into those inputs is what confirmation reads.
        currentLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationTracker tracker = new LocationTracker(getContext());
                hasEditedAddress = true;
                cityView.setVisibility(View.VISIBLE);
                selectableCityLayout.setVisibility(View.GONE);
                stateEditView.setVisibility(View.VISIBLE);
                selectedStateLayout.setVisibility(View.GONE);
                AddressLookupTask addressLookupTask = new AddressLookupTask(tracker.getLatitude(),
                        tracker.getLongitude(), getContext(), progressBar, line1Input, line2Input,
                        cityValueInput, stateInput, zipValue);
                addressLookupTask.execute("");
            }
        });

        addLookupDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLookupDialog.dismiss();
            }
        });
        addLookupDialog.show();
    }

    /**
     * Closing the Realm also ends any RealmResults from it, such as postalCodeResults, so they
     * must not be read after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroyView();
    }

    /**
     * The id base of a dynamic field's views: the label takes it, the text input base + 20, the
     * dropdown value base + 30 and the dropdown label base + 40. The order must parse as an
     * integer. Each ten orders take a block of 50 ids, so no two fields share one: order "3"
     * gives 3 (text input 23), order "13" gives 53 (text input 73).
     */
    public static int fieldIdBase(String order) {
        int value = Integer.parseInt(order);
        return value / 10 * 50 + value % 10;
    }

    /**
     * Labels for address lines one and two come from string resources and the rest from the
     * country's own names, all upper-cased; both the free-text and the picker variant of each
     * field get the same label.
     */
    private void applyCountryAkaLabels(TextView line1HelperText, TextView line2HelperText, TextView cityEnterHelperText, TextView citySelectHelperText, TextView stateEnterHelperText, TextView stateSelectableHelperText, TextView zipHelperText, TextView zipEnterHelperText, Country country) {
        line1HelperText.setText(getResources().getString(R.string.based_address_line1).toUpperCase());
        line2HelperText.setText(getResources().getString(R.string.based_address_line2).toUpperCase());
        cityEnterHelperText.setText(country.getCityAka().toUpperCase());
        citySelectHelperText.setText(country.getCityAka().toUpperCase());
        stateEnterHelperText.setText(country.getStateAka().toUpperCase());
        stateSelectableHelperText.setText(country.getStateAka().toUpperCase());
        zipHelperText.setText(country.getZipCodeAka().toUpperCase());
        zipEnterHelperText.setText(country.getZipCodeAka().toUpperCase());
    }

    /**
     * Each saved part is written into the free-text input and the picker text alike, because which
     * one is visible depends on the range type; parts still null are left as they are.
     */
    private void restoreEditedAddress(EditText line1Input, EditText line2Input, EditText stateInput, EditText cityInput, EditText zipInput, TextView stateText, TextView cityText, TextView zipCodeText, LinearLayout minimumOrderErrorView, TextView minimumOrderErrorText) {
        if (line1 != null) {
            line1Input.setText(line1);
        }
        if (line2 != null) {
            line2Input.setText(line2);
        }
        if (stateName != null) {
            stateInput.setText(stateName);
            stateText.setText(stateName);
        }
        if (cityName != null) {
            cityInput.setText(cityName);
            cityText.setText(cityName);
        }
        if (zipCode != null) {
            zipInput.setText(zipCode);
            zipCodeText.setText(zipCode);
        }
        updateMinimumOrderMessage(minimumOrderErrorView, minimumOrderErrorText, deliveryAreaId);
    }

    /**
     * The zip is appended only when the zip_code_validation resource is on, matching
     * isAddressValid, and an empty line two is left out with its separator. With the flag on,
     * "L1", "", "C", "S", "Z" gives "L1, C, S, Z"; with it off, "L1", "L2", "C", "S", "Z" gives
     * "L1, L2, C, S".
     */
    private String buildFullAddress(String line1Value, String line2Value, String city, String state, String zip) {
        if (getResources().getBoolean(R.bool.zip_code_validation)) {
            if (!line2Value.equals("")) {
                return line1Value + ADDRESS_SEPARATOR + line2Value + ADDRESS_SEPARATOR +
                        city + ADDRESS_SEPARATOR + state + ADDRESS_SEPARATOR + zip;
            } else {
                return line1Value + ADDRESS_SEPARATOR + city + ADDRESS_SEPARATOR + state + ADDRESS_SEPARATOR + zip;
            }
        } else {
            if (!line2Value.equals("")) {
                return line1Value + ADDRESS_SEPARATOR + line2Value + ADDRESS_SEPARATOR
                        + city + ADDRESS_SEPARATOR + state;
            } else {
                return line1Value + ADDRESS_SEPARATOR + city + ADDRESS_SEPARATOR + state;
            }
        }
    }

    /**
     * World-wide counterpart of restoreEditedAddress: it fills lines one and two, the state and
     * city texts, the editable city, the zip input and the country text, skipping any part still
     * null.
     */
    private void restoreAddressFields(EditText line1Value, EditText line2Value, TextView countryText, TextView cityText, EditText cityValue,
                                      TextView stateText, EditText zipCodeValue) {
        if (line1 != null) {
            line1Value.setText(line1);
        }
        if (line2 != null) {
            line2Value.setText(line2);
        }
        if (stateName != null) {
            stateText.setText(stateName);
        }
        if (cityName != null) {
            cityText.setText(cityName);
            cityValue.setText(cityName);
        }
        if (zipCode != null) {
            zipCodeValue.setText(zipCode);
        }
        if (countryName != null) {
            countryText.setText(countryName);
        }
    }

    /**
     * Scans every stored country and keeps the last whose code equals code; null when none
     * matches.
     */
    private CountryView findCountryByCode(String code) {
        CountryView countryRet = null;
        List<CountryView> countries = AppPreferences.loadCountryViews(getContext());
        for (CountryView country : countries) {
            if (country.getCode().equals(code)) {
                countryRet = country;
            }
        }

        return countryRet;
    }

    /**
     * Only the first cached entry is used, and deliveryAreaId is taken from it without a new
     * minimum-order check; the button is shown only when hasValidCachedDelivery has already passed
     * that entry.
     */
    private void fillAddressFromCache(EditText line1Value, EditText line2Value, EditText cityInput,
                                      TextView cityText, EditText stateValue, TextView stateText,
                                      TextView zipCodeText, EditText zipCodeValue) {
        ArrayList<DeliveryLocationCache> cachedAddresses = AppPreferences.getDeliveryLocations(getContext());
        if (cachedAddresses.size() > 0) {
            DeliveryLocationCache address = cachedAddresses.get(0);
            line1Value.setText(address.getLine1());
            line2Value.setText(address.getLine2());
            cityInput.setText(address.getCity());
            cityText.setText(address.getCity());
            stateValue.setText(address.getState());
            stateText.setText(address.getState());
            zipCodeText.setText(address.getZip());
            zipCodeValue.setText(address.getZip());
            deliveryAreaId = address.getDeliveryLocationId();
        }
    }

    /**
     * Fills the world-wide dialog from the first cached address and, when its country code is
     * known, switches the city row to free text or the picker and makes that country
     * selectedCountry.
     */
    private void applyCachedAddress(EditText line1Value, EditText line2Value, TextView cityText,
                                    EditText cityValue, TextView stateText, TextView countryText,
                                    EditText zipCodeValue) {
        ArrayList<DeliveryLocationCache> cachedAddresses = AppPreferences.getDeliveryLocations(getContext());
        if (cachedAddresses.size() > 0) {
            DeliveryLocationCache address = cachedAddresses.get(0);
            CountryView country = findCountryByCode(address.getCountry());
            if (country != null) {
                if (country.isCityEditableCountry()) {
                    selectableCityView.setVisibility(View.GONE);
                    editCityView.setVisibility(View.VISIBLE);
                } else {
                    selectableCityView.setVisibility(View.VISIBLE);
                    editCityView.setVisibility(View.GONE);
                }
                selectedCountry = country;
            }
            line1Value.setText(address.getLine1());
            line2Value.setText(address.getLine2());
            cityText.setText(address.getCity());
            cityValue.setText(address.getCity());
            stateText.setText(address.getState());
            zipCodeValue.setText(address.getZip());
            // The cache stores a country code; the label shows its name, or an empty string when
            // the code is unknown.
            countryText.setText(getCountryName(address.getCountry()));
        }
    }

    /**
     * Each range type picks free text or picker per field: CITY_SPECIFIC picks the city and types
     * the zip, ZIPCODE_SPECIFIC picks the zip and types the city, STATE_SPECIFIC and COUNTRY_WIDE
     * type both, and RADIUS_BASED or POLYGON_BASED type city, state and zip. The state is a picker
     * for all but the last two; any other type keeps the state picker and leaves the other rows as
     * they were.
     */
    private void updateAddressFieldVisibility(LinearLayout cityLayout, LinearLayout selectableCity,
                                              LinearLayout stateLayout, LinearLayout selectableState,
                                              LinearLayout zipSelectableView, LinearLayout zipEnter, String deliveryRangeType) {
        stateLayout.setVisibility(View.GONE);
        selectableState.setVisibility(View.VISIBLE);
        if (deliveryRangeType.equals(DeliverySupportedAreaType.CITY_SPECIFIC.name())) {
            zipSelectableView.setVisibility(View.GONE);
            zipEnter.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.GONE);
            selectableCity.setVisibility(View.VISIBLE);
        } else if (deliveryRangeType.equals(DeliverySupportedAreaType.ZIPCODE_SPECIFIC.name())) {
            zipSelectableView.setVisibility(View.VISIBLE);
            zipEnter.setVisibility(View.GONE);
            cityLayout.setVisibility(View.VISIBLE);
            selectableCity.setVisibility(View.GONE);
        } else if (deliveryRangeType.equals(DeliverySupportedAreaType.STATE_SPECIFIC.name()) ||
                deliveryRangeType.equals(DeliverySupportedAreaType.COUNTRY_WIDE.name())) {
            zipSelectableView.setVisibility(View.GONE);
            zipEnter.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.VISIBLE);
            selectableCity.setVisibility(View.GONE);
        } else if (deliveryRangeType.equals(DeliverySupportedAreaType.RADIUS_BASED.name()) ||
                deliveryRangeType.equals(DeliverySupportedAreaType.POLYGON_BASED.name())) {
            stateLayout.setVisibility(View.VISIBLE);
            selectableState.setVisibility(View.GONE);
            cityLayout.setVisibility(View.VISIBLE);
            selectableCity.setVisibility(View.GONE);
            zipSelectableView.setVisibility(View.GONE);
            zipEnter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A generic list picker for state, city or zip. A pick only moves deliveryAreaId and the
     * minimum-order message; deliveryArea itself waits for confirmation.
     */
    private void showLocalityPicker(View view, String textViewHint, TextView selectedText, List<String> localities, String changeType,
                                    TextView cityText, TextView zipCodeText, LinearLayout minimumOrderErrorView, TextView minimumOrderErrorText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        ListView localityList = dialogView.findViewById(R.id.deliveryLocationList);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView title = dialogView.findViewById(R.id.dialogTitle);
        DeliveryLocationNameAdapter adapter = new DeliveryLocationNameAdapter(getContext(), localities, selectedText.getText().toString());
        title.setText(textViewHint);
        localityList.setAdapter(adapter);
        localityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                String selectedValue = localities.get(i);
                DeliverySupportedArea selectedArea;
                // A new state resets both the city and zip texts to the state's first locality, so
                // get(0) needs every listed state to have at least one locality. The area is
                // matched by state for STATE_SPECIFIC and COUNTRY_WIDE and by that first locality
                // otherwise.
                if (BusinessDeliveryChangeType.CHANGE_STATE.name().equals(changeType)) {
                    selectedStateName = selectedValue;
                    String firstLocality = (String) locationHelper.getLocalityFromState(selectedValue).get(0);
                    cityText.setText(firstLocality);
                    zipCodeText.setText(firstLocality);
                    if (!businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.STATE_SPECIFIC.name()) &&
                            !businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.COUNTRY_WIDE.name())) {
                        selectedArea = locationHelper.getDeliveryAreaBasedLocality(firstLocality);
                    } else {
                        selectedArea = locationHelper.getDeliveryAreaBasedState(selectedStateName);
                    }
                    setDeliveryArea(selectedArea);
                    updateMinimumOrderMessage(minimumOrderErrorView, minimumOrderErrorText, selectedArea.getDeliveryAreaId());
                } else if (BusinessDeliveryChangeType.CHANGE_CITY.name().equals(changeType) ||
                        BusinessDeliveryChangeType.CHANGE_ZIP.name().equals(changeType)) {
                    // City and zip picks both resolve the area by the picked locality.
                    selectedArea = locationHelper.getDeliveryAreaBasedLocality(selectedValue);
                    setDeliveryArea(selectedArea);
                    updateMinimumOrderMessage(minimumOrderErrorView, minimumOrderErrorText, selectedArea.getDeliveryAreaId());
                }
                selectedText.setText(selectedValue);
                dialog.dismiss();
            }
        });
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Serves the WORLD_WIDE range: the customer types lines one and two and the zip, picks a
     * country and state, and the city comes either from a suburb list filled by postal-code lookup
     * or from free text in countries whose city is editable. Saving asks for shipping quotes and
     * leaves the dialog open until one is picked.
     */
    private void showWorldWideLocationDialog(View view, List<CountryView> countries) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_add_info_delivery_location_worl_wide_dialog_box, null);
        builder.setView(dialogView);
        final AlertDialog worldWideAddressDialog = builder.create();
        ImageView addLookupDialogClose = dialogView.findViewById(R.id.add2CartDialogClose);
        final Button saveLookupDialog = dialogView.findViewById(R.id.setDeliveryLocationReady);
        saveLookupDialog.setText(activity.getString(R.string.world_wide_delivery_shipping_options));
        final LinearLayout countrySelectableView = dialogView.findViewById(R.id.countryView);
        // Stored in fields because the pickers, the zip watcher and updateStateFromPostalCode use
        // these views outside this method.
        editCityView = dialogView.findViewById(R.id.editCityView);
        selectableCityView = dialogView.findViewById(R.id.selectableCityView);
        final TextView countryText = dialogView.findViewById(R.id.countryItems);
        TextView countryHelperText = dialogView.findViewById(R.id.countryHelperText);
        final EditText line1Input = dialogView.findViewById(R.id.line1Value);
        TextView line1HelperText = dialogView.findViewById(R.id.lineOneHelperText);
        final EditText line2Input = dialogView.findViewById(R.id.line2Value);
        TextView line2HelperText = dialogView.findViewById(R.id.lineTwoHelperText);
        TextView cityEnterHelperText = dialogView.findViewById(R.id.citySelectHelperText);
        TextView cityEditHelperText = dialogView.findViewById(R.id.cityEditHelperText);
        cityText = dialogView.findViewById(R.id.cityWithSelectedItems);
        cityInput = dialogView.findViewById(R.id.editCity);
        stateText = dialogView.findViewById(R.id.selectedStateValue);
        TextView stateSelectableHelperText = dialogView.findViewById(R.id.stateSelectableHelperText);
        zipCodeInput = dialogView.findViewById(R.id.zipCodeValue);
        TextView zipHelperText = dialogView.findViewById(R.id.zipCodeHelperText);
        final LinearLayout progressView = dialogView.findViewById(R.id.progressCircleArea);
        Button lastAddress = dialogView.findViewById(R.id.worldWideLastAddress);
        LinearLayout cachedView = dialogView.findViewById(R.id.cachedAddressView);
        // Unlike the address dialog, any cached address shows the last-address button here; no
        // area check applies.
        ArrayList<DeliveryLocationCache> cachedAddresses = AppPreferences.getDeliveryLocations(getContext());
        if (cachedAddresses.size() > 0) {
            cachedView.setVisibility(View.VISIBLE);
        } else {
            cachedView.setVisibility(View.GONE);
        }
        // The business country must be stored; it fills selectedCountry, the labels and the
        // initial country text.
        Country country = AppPreferences.getBusinessCountry(getContext());
        if (country.isCityEditableCountry()) {
            selectableCityView.setVisibility(View.GONE);
            editCityView.setVisibility(View.VISIBLE);
        }
        CountryView countryShort = new CountryView();
        countryShort.setCode(country.getCode());
        countryShort.setName(country.getName());
        countryShort.setCityEditableCountry(country.isCityEditableCountry());
        selectedCountry = countryShort;
        applyCountryLabels(line1HelperText, line2HelperText, cityEnterHelperText, cityEditHelperText, stateSelectableHelperText,
                zipHelperText, country);
        restoreAddressFields(line1Input, line2Input, countryText, cityText, cityInput, stateText, zipCodeInput);
        // Runs after restoreAddressFields, so the country text always starts as the business
        // country, matching selectedCountry set above.
        countryText.setText(country.getName());
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker(view, "Select Country", countryText, countries, stateText);
            }
        });
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens while no country is selected; otherwise the state list for its
                // code comes from statesByCountry or from preferences.
                if (selectedCountry != null) {
                    List<State> states = statesByCountry.get(selectedCountry.getCode()) == null ?
                            AppPreferences.loadStates(getContext(), selectedCountry.getCode()) :
                            statesByCountry.get(selectedCountry.getCode());

                    showStatePicker("Select State", stateText, states);
                }
            }
        });
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedCountry != null) {
                    showSuburbPicker("Select Suburb", cityText, suburbs);
                }
            }
        });
        lastAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyCachedAddress(line1Input, line2Input, cityText, cityInput, stateText,
                        countryText, zipCodeInput);
            }
        });
        // Each zip edit drives the city and state: a lookup by number and country code fills
        // suburbs, shows the first record's suburb as the city and sets the state from that
        // suburb's record.
        zipCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String zipCodeInput = String.valueOf(editable);
                // A postal lookup starts once more than three characters are typed. Shorter input
                // clears city, state and the suburb choices, as does input that is not all digits
                // (it is parsed as a long, here and when a suburb is picked).
                if (zipCodeInput.length() > 3 && TextUtils.isDigitsOnly(zipCodeInput)) {
                    // Without a selected country a valid zip changes nothing, not even a clear.
                    if (selectedCountry != null) {
                        postalCodeResults = postalCodeCacheHelper.getPostalCodes(
                                Long.parseLong(zipCodeInput), selectedCountry.getCode());
                        if (postalCodeResults.size() == 0) {
                            clearCityAndState();
                            suburbs.clear();
                        } else {
                            suburbs = getSuburbList();
                            if (postalCodeResults.get(0) != null) {
                                cityText.setText(postalCodeResults.get(0).getSuburb());
                                updateStateFromPostalCode(postalCodeResults.get(0).getSuburb());
                            } else {
                                clearCityAndState();
                                suburbs.clear();
                            }
                        }
                    }
                } else {
                    clearCityAndState();
                    suburbs.clear();
                }
            }
        });

        addLookupDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                worldWideAddressDialog.dismiss();
            }
        });

        worldWideAddressDialog.show();

        // The listener is attached after show(); it still takes effect because the button reads it
        // at click time.
        saveLookupDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("LongLogTag")
            public void onClick(View view) {
                String line1Value = line1Input.getText().toString();
                String line2Value = line2Input.getText().toString();
                // Countries with an editable city use the free-text city; others use the suburb
                // picked from the list.
                String city = selectedCountry.isCityEditableCountry() ?
                        cityInput.getText().toString() :
                        cityText.getText().toString();
                String state = stateText.getText().toString();
                String zip = zipCodeInput.getText().toString();
                String countryValue = countryText.getText().toString();

                // Line one and the country text must be filled and isAddressValid must pass; only
                // a blank line one also gets an inline error, while every failure shows the toast.
                if (line1Value == null || line1Value.equals("") || countryValue == null || countryValue.equals("") || !isAddressValid(state, city, zip)) {
                    line1Input.setError(null);
                    if (line1Value == null || line1Value.trim().equals("")) {
                        line1Input.setError("This field can not be blank");
                    }

                    Toast errorMessage = Toast.makeText(getContext(),
                            activity.getResources().getString(R.string.chekout_delivery_location_not_completed),
                            Toast.LENGTH_LONG);
                    errorMessage.show();
                } else {
                    deliveryLocation = new DeliveryLocation();
                    deliveryLocation.setCity(city);
                    deliveryLocation.setLine1(line1Value);
                    deliveryLocation.setLine2(line2Value);
                    deliveryLocation.setZip(zip);

                    // This country name is overwritten below: the request carries a code, from
                    // selectedCountry, else from the cached address, else an empty string.
                    if (!countryValue.trim().equalsIgnoreCase("")) {
                        deliveryLocation.setCountry(countryValue);
                    } else {
                        deliveryLocation.setCountry(country.getName());
                    }

                    String stateCode = null;
                    String countryCode = null;
                    ArrayList<DeliveryLocationCache> deliveryLocationCache = AppPreferences.getDeliveryLocations(activity);
                    // The state is the selected State's name, else the cached state when a cache
                    // exists, else an empty string. For example, no state picked and a cached
                    // entry with state "S" gives "S".
                    if (deliveryLocationCache.size() > 0) {
                        stateCode = deliveryLocationCache.get(0).getState();
                        countryCode = deliveryLocationCache.get(0).getCountry();
                        deliveryLocation.setCountry(selectedCountry != null ? selectedCountry.getCode() : countryCode);
                        deliveryLocation.setState(selectedState != null ? selectedState.getState() : stateCode);
                    } else {
                        deliveryLocation.setCountry(selectedCountry != null ? selectedCountry.getCode() : "");
                        deliveryLocation.setState(selectedState != null ? selectedState.getState() : "");
                    }

                    // Saved so restoreAddressFields can refill the next world-wide dialog, even if
                    // the quote request then fails.
                    line1 = line1Value;
                    line2 = line2Value;
                    stateName = state;
                    selectedStateName = state;
                    cityName = city;
                    zipCode = zip;
                    countryName = countryValue;
                    // The shown address leads with the country name, so with zip validation off
                    // and no line two it reads "N, L1, C, S".
                    String fullAddress = countryValue + ", " + buildFullAddress(line1Value, line2Value, city, state, zip);
                    deliveryLocationText.setText(fullAddress);
                    List<CheckoutItem> checkoutItems = buildCheckoutItems();
                    DeliveryQuotationRequest deliveryQuotationRequest = new DeliveryQuotationRequest();
                    deliveryQuotationRequest.setAddress(deliveryLocation);
                    deliveryQuotationRequest.setPurchases(checkoutItems);
                    Log.d("CheckoutAdditionalInfoDeliveryFragment", deliveryLocation.toString());

                    // The callback gets the dialog, save button and progress area: the button
                    // hides while the request runs, and a non-empty quote list opens
                    // showQuotationPickerWithDialog, whose pick also closes this dialog.
                    deliveryQuotationService.getDeliveryQuote(checkoutItems, deliveryLocation)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new QuotationCallback(worldWideAddressDialog, saveLookupDialog, progressView));
                }
            }
        });
    }

    /**
     * A request goes out only when some config's day matches; while it runs the type buttons are
     * hidden behind the progress area, and ThrottlingCallback decides what happens next.
     */
    private void checkOrderThrottling(String requestedDate, String currentDay, List<OrderThrottlingConfig> currentTimings, List<String> fetchedTime) {
        // A null config list gives an empty stream, so no day matches and no request is sent.
        boolean isValidDay = com.annimon.stream.Stream.ofNullable(currentTimings)
                .anyMatch(throttlingConfig -> isOrderThrottlingDay(currentDay, throttlingConfig));

        if (isValidDay) {
            OrderThrottlingRequest orderThrottlingRequest = new OrderThrottlingRequest();
            orderThrottlingRequest.setDate(requestedDate);
            orderThrottlingRequest.setAvailableTime(fetchedTime);
            deliveryTypesArea.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);
            deliveryService.getOrderThrottling(orderThrottlingRequest)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ThrottlingCallback());
        }
    }

    /**
     * Works on the moment the delivery would arrive, not on now: with now at 23:30 on a Monday and
     * a 45-minute maximum, the day sent is Tuesday and the time 12:15 AM. Needs deliveryArea,
     * which proceedWithDeliveryArea has already checked.
     */
    private void loadOrderThrottling() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, (int) deliveryArea.getMaxDeliveryTimeInMinutes());
        String requestedDate = ISO_DATE_FORMAT.format(calendar.getTime());
        // DAY_NAME_FORMAT gives the English day name, as the configs' dayOfWeek holds it.
        // isOrderThrottlingDay compares it without regard to case against each config's dayOfWeek.
        String currentDay = DAY_NAME_FORMAT.format(calendar.getTime());
        String fetchedTime = TIME_FORMAT.format(calendar.getTime());
        List<OrderThrottlingConfig> currentTimings = BusinessHelper.getOrderThrottlingConfigurations(activity.getApplicationContext());
        // The request carries just this one time as its available slot.
        List<String> timings = Collections.singletonList(fetchedTime);
        checkOrderThrottling(requestedDate, currentDay, currentTimings, timings);
    }

    /**
     * A config whose dayOfWeek is EVERYDAY, in any letter case, applies to every day.
     */
    private static boolean isOrderThrottlingDay(String currentDay, OrderThrottlingConfig throttlingConfig) {
        return throttlingConfig.getDayOfWeek().equalsIgnoreCase("EVERYDAY")
                || throttlingConfig.getDayOfWeek().equalsIgnoreCase(currentDay);
    }

    /**
     * Codes are the keys; if two states share a code, the later one wins.
     */
    private HashMap<String, State> mapStatesByCode(List<State> states) {
        HashMap<String, State> statesByCode = new HashMap<>();
        for (State state : states) {
            statesByCode.put(state.getCode(), state);
        }
        return statesByCode;
    }

    /**
     * Needs selectedCountry and a zip input that parses as a long; the postal record for that zip,
     * country and suburb names a state code, which is mapped to the State shown and kept in
     * selectedState.
     */
    private void updateStateFromPostalCode(String suburb) {
        String countryCode = selectedCountry.getCode();
        HashMap<String, State> stateMap = mapStatesByCode(AppPreferences.loadStates(getContext(), countryCode));
        PostalCodeCache postalCodeResult = postalCodeCacheHelper.findPostalCode(
                Long.parseLong(zipCodeInput.getText().toString()), countryCode, suburb);

        State selectedItemState = stateMap.get(postalCodeResult.getState());
        stateText.setText(selectedItemState.getState());
        selectedState = stateMap.get(postalCodeResult.getState());
    }

    /**
     * Clears only the two texts; selectedState and cityName keep their values.
     */
    private void clearCityAndState() {
        cityText.setText("");
        stateText.setText("");
    }

    /**
     * One entry per postal record in the order the results hold them; duplicate suburb names are
     * kept.
     */
    private List<String> getSuburbList() {
        List<String> classType = new ArrayList<>();
        for (PostalCodeCache result : postalCodeResults) {
            classType.add(result.getSuburb());
        }
        return classType;
    }

    /**
     * Looks up the area by id and shows the error row only when the cart total is below its
     * minimum. For example, currency symbol "$" and a minimum of 20 fill the message with "$20.00"
     * and the area's state or locality label.
     */
    private void updateMinimumOrderMessage(LinearLayout minimumOrderErrorView, TextView minimumOrderErrorText, String deliveryAreaId) {
        DeliverySupportedArea deliveryArea = locationHelper.getDeliveryAreaBasedOnId(deliveryAreaId);
        boolean meetsMinimumOrder = meetsMinimumOrder(deliveryArea);
        if (!meetsMinimumOrder) {
            minimumOrderErrorView.setVisibility(View.VISIBLE);
            String storeRangeType = BusinessHelper.getBusinessInfo(activity).getDeliverySettings().getDeliverySupportRange();
            // Radius and polygon areas use the custom-delivery wording; all other range types use
            // the standard one.
            int checkoutAddInfoScreenMinimumOrderErrorMessage = !(storeRangeType.equals(DeliverySupportedAreaType.RADIUS_BASED.name()) || storeRangeType.equals(DeliverySupportedAreaType.POLYGON_BASED.name())) ? R.string.checkout_add_info_screen_minimum_order_error_message : R.string.checkout_add_info_screen_minimum_order_error_message_for_custom_delivery;
            String minimumOrderErrorMessage = getString(checkoutAddInfoScreenMinimumOrderErrorMessage);
            String deliveryRangeLabel = getLocalityLabel(deliveryArea);
            minimumOrderErrorText.setText(String.format(minimumOrderErrorMessage, businessInfo.getCurrency().getSymbol()
                    + priceFormat.format(deliveryArea.getMinOrderAmount()), deliveryRangeLabel));
        } else {
            minimumOrderErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the address dialog and, on success, stores deliveryLocation, submits delivery info
     * and closes the dialog. There are three paths: a current-location address taken as typed,
     * radius or polygon areas checked by a server task, and area-based ranges checked against the
     * picked area's minimum order.
     */
    @Deprecated
    private void confirmDeliveryAddress(EditText line1Input, EditText line2Input, EditText cityInput, TextView cityText, EditText stateInput, TextView stateText, EditText zipCodeInput, AddressTemplate addressTemplate, String deliveryRangeType, TextView deliveryLocationText, AlertDialog addLookupDialog, TextView zipCodeText, LinearLayout minimumOrderErrorView, TextView minimumOrderErrorText, LinearLayout loadingView, Button saveButton) {
        String line1Value = line1Input.getText().toString();
        String line2Value = line2Input.getText().toString();

        if (line1Value == null || line1Value.equals("")) {
            Toast errorMessage = Toast.makeText(getContext(),
                    activity.getResources().getString(R.string.chekout_delivery_location_not_completed),
                    Toast.LENGTH_LONG);
            errorMessage.show();
        } else {
            // This path keeps whatever area was chosen before; it neither resolves a new area nor
            // checks the minimum order, and the country is always the business country.
            if (hasEditedAddress) {
                String city = cityInput.getText().toString();
                String state = stateInput.getText().toString();
                String zip = zipCodeInput.getText().toString();
                if (!isAddressValid(state, city, zip)) {
                    Toast errorMessage = Toast.makeText(getContext(),
                            activity.getResources().getString(R.string.chekout_delivery_location_not_completed),
                            Toast.LENGTH_LONG);
                    errorMessage.show();
                } else {
                    deliveryLocation = new DeliveryLocation();
                    deliveryLocation.setCity(city);
                    deliveryLocation.setLine1(line1Value);
                    deliveryLocation.setLine2(line2Value);
                    deliveryLocation.setState(state);
                    deliveryLocation.setZip(zip);
                    deliveryLocation.setCountry(businessInfo.getCountry());
                    deliveryLocationText.setText(buildFullAddress(line1Value, line2Value, city, state, zip));
                    line1 = line1Value;
                    line2 = line2Value;
                    stateName = state;
                    selectedStateName = state;
                    cityName = city;
                    zipCode = zip;
                    addressConfirmed = true;
                    submitDeliveryInfo();
                    addLookupDialog.dismiss();
                }
            } else {
                String city = cityInput.getText().toString();
                String zip = zipCodeInput.getText().toString();
                // Radius and polygon ranges, or a business with no supported areas, use the typed
                // state; the others use the picked one.
                String state = (deliveryRangeType.equals(DeliverySupportedAreaType.RADIUS_BASED.name()) ||
                        deliveryRangeType.equals(DeliverySupportedAreaType.POLYGON_BASED.name()) ||
                        BusinessHelper.getBusinessInfo(activity).getDeliverySettings().getDeliverySupportedAreas().size() <= 0) ?
                        stateInput.getText().toString() :
                        stateText.getText().toString();
                String deliveryRangeType1 = BusinessHelper.getBusinessInfo(activity).getDeliverySettings().getDeliverySupportRange();
                final BusinessDeliveryLocationHelper deliveryChargesHelper = new BusinessDeliveryLocationHelper(businessInfo.getDeliverySettings().getDeliverySupportedAreas());
                // The area comes from deliveryAreaId as set by earlier picks or the preselection;
                // if the helper returns null for it, meetsMinimumOrder lets the address through.
                DeliverySupportedArea deliveryArea = deliveryChargesHelper.getDeliveryAreaBasedOnId(deliveryAreaId);

                if (deliveryRangeType.equals(DeliverySupportedAreaType.RADIUS_BASED.name()) ||
                        deliveryRangeType.equals(DeliverySupportedAreaType.POLYGON_BASED.name())) {
                    final CustomDeliveryValidationRequest validationRequest = new CustomDeliveryValidationRequest();
                    validationRequest.setLine1(line1Value);
                    validationRequest.setLine2(line2Value);
                    validationRequest.setCity(city);
                    validationRequest.setState(state);
                    validationRequest.setZip(zip);
                    validationRequest.setCountry(businessInfo.getCountry());

                    if (!isAddressValid(state, city, zip)) {
                        Toast errorMessage = Toast.makeText(getContext(),
                                activity.getResources().getString(R.string.chekout_delivery_location_not_completed),
                                Toast.LENGTH_LONG);
                        errorMessage.show();
                    } else {
                        // The save button is hidden while the task runs; the callback shows it
                        // again and hides loadingView whatever the result.
                        saveButton.setVisibility(View.GONE);
                        final String cityValue = city;
                        final String zipValue = zip;
                        new CustomDeliveryValidationTask(activity, validationRequest, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                loadingView.setVisibility(View.GONE);
                                saveButton.setVisibility(View.VISIBLE);
                                if (result instanceof CustomDeliveryValidationResponse) {
                                    CustomDeliveryValidationResponse validationResponse =
                                            (CustomDeliveryValidationResponse) result;

                                    // The id from the server is stored first because the lookup on
                                    // the next line and updateMinimumOrderMessage read the field.
                                    setDeliveryAreaId(validationResponse.getDeliveryAreaId());
                                    DeliverySupportedArea validatedArea = deliveryChargesHelper.getDeliveryAreaBasedOnId(deliveryAreaId);
                                    boolean meetsMinimumOrder = meetsMinimumOrder(validatedArea);

                                    if (meetsMinimumOrder) {
                                        deliveryLocation = new DeliveryLocation();
                                        deliveryLocation.setCity(cityValue);
                                        deliveryLocation.setLine1(line1Value);
                                        deliveryLocation.setLine2(line2Value);
                                        deliveryLocation.setState(state);
                                        deliveryLocation.setZip(zipValue);
                                        deliveryLocation.setCountry(businessInfo.getCountry());
                                        setDeliveryAreaDetails(validatedArea);
                                        String fullAddress = buildAddressSummary(line1Value, line2Value, cityValue, zipValue, state);
                                        addressConfirmed = true;
                                        addressConfirmed = true;
                                        deliveryLocationText.setText(fullAddress);
                                        submitDeliveryInfo();
                                        addLookupDialog.dismiss();
                                    } else {
                                        updateMinimumOrderMessage(minimumOrderErrorView, minimumOrderErrorText, deliveryAreaId);

                                        String message = String.format(getString(R.string.checkout_add_info_screen_minimum_order_error_message_for_custom_delivery),
                                                businessInfo.getCurrency().getSymbol() + priceFormat.format(validatedArea.getMinOrderAmount()));
                                        AppPreferences.showShortMessage(message, activity);
                                    }
                                } else {
                                    // Any result that is not a validation response is treated as
                                    // an ErrorResponse; two known codes map to localized messages
                                    // and any other code shows the server's own message.
                                    ErrorResponse errorResponse = (ErrorResponse) result;
                                    String errorMessage;

                                    if (errorResponse.getCode().equals("E15002")) {
                                        errorMessage = getString(R.string.custom_delivery_invalid_location_error);
                                    } else if (errorResponse.getCode().equals("E15003")) {
                                        errorMessage = getString(R.string.custom_delivery_not_in_range_error);
                                    } else {
                                        errorMessage = errorResponse.getMessage();
                                    }

                                    AppPreferences.showShortMessage(errorMessage, activity);
                                }
                            }
                        }, loadingView).execute("");
                    }
                } else {
                    // The city source follows the range: picked for CITY_SPECIFIC, typed for
                    // COUNTRY_WIDE and STATE_SPECIFIC; the zip is the picked one for
                    // ZIPCODE_SPECIFIC and the typed one otherwise.
                    if (deliveryRangeType1.equals(DeliverySupportedAreaType.CITY_SPECIFIC.name())) {
                        city = cityText.getText().toString();
                    } else if (deliveryRangeType1.equals(DeliverySupportedAreaType.COUNTRY_WIDE.name()) ||
                            deliveryRangeType1.equals(DeliverySupportedAreaType.STATE_SPECIFIC.name())) {
                        city = cityInput.getText().toString();
                    }
                    if (deliveryRangeType1.equals(DeliverySupportedAreaType.ZIPCODE_SPECIFIC.name())) {
                        zip = zipCodeText.getText().toString();
                    }

                    if (!isAddressValid(state, city, zip)) {
                        Toast errorMessage = Toast.makeText(getContext(),
                                activity.getResources().getString(R.string.chekout_delivery_location_not_completed),
                                Toast.LENGTH_LONG);
                        errorMessage.show();
                    } else {
                        // For example, a cart total of 18.50 against a minimum of 20 fails, shows
                        // the error row and a toast, and keeps the dialog open.
                        boolean meetsMinimumOrder = meetsMinimumOrder(deliveryArea);
                        if (!meetsMinimumOrder) {
                            updateMinimumOrderMessage(minimumOrderErrorView, minimumOrderErrorText, deliveryAreaId);
                            String checkoutAddInfoScreenMinimumOrderErrorMessage = getString(R.string.checkout_add_info_screen_minimum_order_error_message);
                            String deliveryRangeLabel = getLocalityLabel(deliveryArea);
                            String message = String.format(checkoutAddInfoScreenMinimumOrderErrorMessage, businessInfo.getCurrency().getSymbol() + priceFormat.format(deliveryArea.getMinOrderAmount()), deliveryRangeLabel);
                            AppPreferences.showShortMessage(message, activity);
                        } else {
                            deliveryLocation = new DeliveryLocation();
                            deliveryLocation.setCity(city);
                            deliveryLocation.setLine1(line1Value);
                            deliveryLocation.setLine2(line2Value);
                            deliveryLocation.setState(state);
                            deliveryLocation.setZip(zip);
                            deliveryLocation.setCountry(businessInfo.getCountry());
                            setDeliveryAreaDetails(deliveryArea);
                            // buildAddressSummary includes the zip whenever it is non-empty,
                            // regardless of the zip_code_validation flag.
                            String fullAddress = buildAddressSummary(line1Value, line2Value, city, zip, state);
                            line1 = line1Value;
                            line2 = line2Value;
                            stateName = state;
                            selectedStateName = state;
                            cityName = city;
                            zipCode = zip;
                            addressConfirmed = true;
                            deliveryLocationText.setText(fullAddress);
                            submitDeliveryInfo();
                            addLookupDialog.dismiss();
                        }
                    }
                }
            }

            // Runs whenever line one is filled, whatever the branches above decided and right
            // after any radius or polygon validation task is started; it forces ASAP when
            // scheduled delivery is disabled.
            if (BusinessHelper.StoreFrontConfigs.isScheduledDeliveryDisabled(activity)) {
                scheduledType = "ASAP";
                // With delivery providers configured, the controller uses plain ASAP. Without
                // them, the time is set the area's maximum delivery minutes ahead (the first
                // area's while none is set).
                if (!CollectionUtils.isEmpty(businessInfo.getDeliveryProviders())) {
                    deliveryTimeController.setAsap();
                } else {
                    deliveryTimeController.scheduleAfter(deliveryArea != null ? deliveryArea.getMaxDeliveryTimeInMinutes() : getMaxDeliveryTime());
                }
                scheduleTypeListener.onScheduleTypeChanged("ASAP");
            }
        }
    }

    /**
     * City and state must be non-empty, and the zip too when zip_code_validation is on. With the
     * flag off, "S", "C", "" passes; with it on, the same input fails.
     */
    private boolean isAddressValid(String state, String city, String zip) {
        return getResources().getBoolean(R.bool.zip_code_validation) ?
                city != null && !city.equals("") &&
                        state != null && !state.equals("") &&
                        zip != null && !zip.equals("") :
                city != null && !city.equals("") &&
                        state != null && !state.equals("");
    }

    /**
     * Turns the cart into quote lines: product, note, quantity and the variant's SKU, plus the
     * SKUs of every add-on not named "None". An empty cart gives an empty list.
     */
    private List<CheckoutItem> buildCheckoutItems() {
        List<CheckoutItem> checkoutItems = new ArrayList<>();
        for (CartSingleItem cartItem : CartHelper.getItems(getContext())) {
            CheckoutItem checkoutItem = new CheckoutItem();
            checkoutItem.setProductId(cartItem.getProductId());
            checkoutItem.setNote(cartItem.getNote());
            checkoutItem.setQuantity(cartItem.getQuantity());
            checkoutItem.setVariantId(cartItem.getVariant().getTypeSku());

            List<String> addOnSubTypeIds = new ArrayList<>();
            for (CartItemAddon addOn : cartItem.getAddons()) {
                if (!addOn.getName().equals("None")) {
                    addOnSubTypeIds.add(addOn.getAddonSku());
                }
            }
            checkoutItem.setAddOnSubTypeIds(addOnSubTypeIds);
            checkoutItems.add(checkoutItem);
        }
        return checkoutItems;
    }

    /**
     * Finds the field whose stored view id equals textViewId, copies that view's text into
     * specialNoteValues under the field's label and posts the whole map; it stops at the first
     * match and does nothing when none matches.
     */
    private void saveSpecialNotes(Map<String, String> specialNoteIds, List<BusinessSpecialInformation> dynamicFields, View rootView, int textViewId) {
        for (BusinessSpecialInformation information : dynamicFields) {
            if (information.getChannel().contains("MOBILE_ORDER_AHEAD")) {
                String dropdownId = specialNoteIds.get(information.getId());
                if ((information.getAppearance().equals("DELIVERY_NOTES") && information.getUiType().equals("TEXT_DROP_DOWN") && dropdownId.equals(String.valueOf(textViewId))) ||
                        (information.getAppearance().equals("AT_CHECKOUT") && information.getUiType().equals("TEXT_DROP_DOWN") && dropdownId.equals(String.valueOf(textViewId)))) {
                    int specialNoteDropDown = getResources().getIdentifier(String.valueOf(textViewId), "id", activity.getPackageName());
                    TextView textDropDown = rootView.findViewById(specialNoteDropDown);
                    // A dropdown value is read from the value text view and cast straight to
                    // String.
                    specialNoteValues.put(information.getLabel(), (String) textDropDown.getText());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DynamicFieldsEvent2(specialNoteValues));
                    break;
                } else if ((information.getAppearance().equals("DELIVERY_NOTES") && information.getUiType().equals("TEXT_INPUT")
                        && dropdownId.equals(String.valueOf(textViewId))) || (information.getAppearance().equals("AT_CHECKOUT") &&
                        information.getUiType().equals("TEXT_INPUT") && dropdownId.equals(String.valueOf(textViewId)))) {
                    int specialNoteInput = getResources().getIdentifier(String.valueOf(textViewId), "id", activity.getPackageName());
                    EditText specialNoteInputText = rootView.findViewById(specialNoteInput);
                    specialNoteValues.put(information.getLabel(), String.valueOf(specialNoteInputText.getText()));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DynamicFieldsEvent2(specialNoteValues));
                    break;
                }
            }
        }
    }

    /**
     * String.valueOf of the Editable gives its text, an empty string when nothing was typed.
     */
    public String getAdditionalComments() {
        return String.valueOf(additionalCommentsInput.getText());
    }

    public void setCollectionMethod(String collectionMethod) {
        this.collectionMethod = collectionMethod;
    }

    public void setDeliveryAreaId(String deliveryAreaId) {
        this.deliveryAreaId = deliveryAreaId;
    }

    public String getDeliveryAreaId() {
        return deliveryAreaId;
    }

    public TextView getDeliveryLocationText() {
        return deliveryLocationText;
    }

    public TextView getShippingMethodText() {
        return shippingMethodText;
    }

    public String getScheduledType() {
        return scheduledType;
    }

    public String getScheduledDeliveryType() {
        return scheduledType;
    }

    public String getOrderCollectorName() {
        return String.valueOf(orderCollectorNameInput.getText());
    }

    public String getCollectorName() {
        return String.valueOf(orderCollectorNameInput.getText());
    }

    public TextView getCollectorNameView() {
        return orderCollectorNameInput;
    }

    public void setDeliveryQuotation(DeliveryChargesQuotation deliveryQuotation) {
        this.deliveryQuotation = deliveryQuotation;
    }

    public TextView getOrderReadyTimeView() {
        return orderReadyTimeText;
    }

    /**
     * Reads whatever the controller currently holds; submitDeliveryInfo calls this at confirm
     * time, so an address confirmed before a time is picked sends the controller's value as it is
     * then.
     */
    public String getRequestedDeliveryTime() {
        return String.valueOf(deliveryTimeController.getSelectedDateTime());
    }

    public DeliveryChargesQuotation getDeliveryQuotation() {
        return deliveryQuotation;
    }

    public DeliveryLocation getDeliveryLocation() {
        return deliveryLocation;
    }

    /**
     * Picking a country makes it selectedCountry, shows its name and clears the state text, since
     * states belong to a country; the city row turns to free text only for editable-city
     * countries.
     */
    private void showCountryPicker(View view, String textViewHint, TextView deliveryLocationText, List<CountryView> country, TextView stateText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_country_picker_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        ListView countryList = dialogView.findViewById(R.id.countryList);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView title = dialogView.findViewById(R.id.dialogTitle);
        CountryListAdapter adapter = new CountryListAdapter(getContext(), deliveryLocationText.getText().toString(), country);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CountryView countryView = country.get(i);
                if (countryView.isCityEditableCountry()) {
                    selectableCityView.setVisibility(View.GONE);
                    editCityView.setVisibility(View.VISIBLE);
                }
                selectedCountry = countryView;
                deliveryLocationText.setText(countryView.getName());
                stateText.setText("");
                dialog.dismiss();
            }
        });
        title.setText(textViewHint);
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Serves the dynamic dropdown note fields: a pick is kept in selectedDropdown, written into
     * the field's value view and saved by that view's id, fieldIdBase + 30, through
     * saveSpecialNotes.
     */
    private void showDeliveryLocationDropdown(String textViewHint, TextView deliveryLocationText, List<DynamicUiDropdown> locations) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        ListView countryList = dialogView.findViewById(R.id.deliveryLocationList);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView title = dialogView.findViewById(R.id.dialogTitle);
        DeliveryLocationAdapter2 adapter = new DeliveryLocationAdapter2(activity, inflater, locations, deliveryLocationText.getText().toString());
        title.setText(textViewHint);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DynamicUiDropdown dropdown = locations.get(i);
                selectedDropdown = dropdown;
                deliveryLocationText.setText(dropdown.getValue());
                saveSpecialNotes(specialNoteIds, businessInfo.getDynamicFields(), rootView, deliveryLocationText.getId());
                dialog.dismiss();
            }
        });
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The suburb list is the one built from the last postal lookup; a pick sets cityName and the
     * city text, then refreshes the state from the postal record for that suburb.
     */
    private void showSuburbPicker(String textViewHint, TextView cityText, List<String> suburbs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        ListView countryList = dialogView.findViewById(R.id.deliveryLocationList);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView title = dialogView.findViewById(R.id.dialogTitle);
        DeliveryStateAdapter adapter = new DeliveryStateAdapter(activity, suburbs, cityText.getText().toString());
        title.setText(textViewHint);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String suburb = suburbs.get(i);
                cityName = suburb;
                cityText.setText(suburb);
                dialog.dismiss();
                updateStateFromPostalCode(suburb);
            }
        });
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Picking a state stores it as selectedState and clears the city text and suburb list, since
     * those came from an earlier postal lookup.
     */
    private void showStatePicker(String textViewHint, TextView deliveryLocationText, List<State> states) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        ListView countryList = dialogView.findViewById(R.id.deliveryLocationList);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView title = dialogView.findViewById(R.id.dialogTitle);
        StateAdapter adapter = new StateAdapter(activity, states, deliveryLocationText.getText().toString());
        title.setText(textViewHint);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                State state = states.get(i);
                selectedState = state;
                deliveryLocationText.setText(state.getState());
                cityText.setText("");
                suburbs.clear();
                dialog.dismiss();
            }
        });
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same labels as applyCountryAkaLabels, for the world-wide dialog's fields.
     */
    private void applyCountryLabels(TextView line1HelperText, TextView line2HelperText, TextView cityEnterHelperText, TextView cityEditHelperText, TextView stateSelectableHelperText, TextView zipHelperText, Country country) {
        line1HelperText.setText(getResources().getString(R.string.based_address_line1).toUpperCase());
        line2HelperText.setText(getResources().getString(R.string.based_address_line2).toUpperCase());
        cityEnterHelperText.setText(country.getCityAka().toUpperCase());
        cityEditHelperText.setText(country.getCityAka().toUpperCase());
        stateSelectableHelperText.setText(country.getStateAka().toUpperCase());
        zipHelperText.setText(country.getZipCodeAka().toUpperCase());
    }

    /**
     * Rebuilds the ASAP-or-later dialog and rebinds the type, progress and now-button fields;
     * closing it by any path makes both time views clickable again.
     */
    private void showDeliveryTypeDialog(DeliverySupportedArea deliveryArea) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.delivery_method_type_dialog_box, null);
        builder.setView(view);
        deliveryTypeDialog = builder.create();
        deliveryTypesArea = view.findViewById(R.id.deliveryTypesArea);
        progressArea = view.findViewById(R.id.progressCircleArea);
        ImageView closeButton = view.findViewById(R.id.deliverTypeDialogClose);
        deliverNowButton = view.findViewById(R.id.deliverNowButton);
        LinearLayout deliverLater = view.findViewById(R.id.deliverLaterButton);
        final TextView deliveryNowText = view.findViewById(R.id.deliveryNowHint);
        deliveryTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                enableEditButtons(dialogInterface);
            }
        });
        updateDeliveryNowHint(deliveryArea, deliveryNowText);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTypeDialog(v);
            }
        });
        deliverNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAsapDelivery(deliveryArea, v);
            }
        });
        deliverLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseScheduledDelivery(deliveryArea, v);
            }
        });
        deliveryTypeDialog.show();
    }

    private void enableEditButtons(DialogInterface dialogInterface) {
        orderReadyTimeText.setClickable(true);
        orderTimeText.setClickable(true);
    }

    /**
     * The ASAP hint is shown only for businesses without delivery providers.
     */
    private void updateDeliveryNowHint(DeliverySupportedArea deliveryArea, TextView deliveryNowText) {
        String hintDeliverNow;

        if (BusinessHelper.getBusinessInfo(activity).getDeliveryProviders() == null || BusinessHelper.getBusinessInfo(activity).getDeliveryProviders().isEmpty()) {
            deliveryNowText.setVisibility(View.VISIBLE);
        } else {
            deliveryNowText.setVisibility(View.GONE);
        }

        // Ranges other than WORLD_WIDE name the area's state or locality from getLocalityLabel
        // together with its maximum delivery time.
        if (!BusinessHelper.getBusinessInfo(activity).getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name())) {
            String deliverySupportReference = getLocalityLabel(deliveryArea);
            if (deliveryArea == null) {
                return;
            }
            hintDeliverNow = String.format(activity.getResources().getString(R.string.delivery_now_type_hint),
                    deliverySupportReference, DurationFormatter.format(deliveryArea.getMaxDeliveryTimeInMinutes()));
        } else {
            // WORLD_WIDE: with an area the hint names its maximum delivery time, without one a
            // plain ASAP wording is used.
            if (deliveryArea != null) {
                hintDeliverNow = String.format(activity.getResources().getString(R.string.delivery_now__world_wide_type_hint),
                        DurationFormatter.format(deliveryArea.getMaxDeliveryTimeInMinutes()));
            } else {
                hintDeliverNow = activity.getResources().getString(R.string.delivery_now__world_wide_asap_type_hint);
            }
        }
        deliveryNowText.setText(hintDeliverNow);
    }

    /**
     * Falls back to the first configured area's maximum delivery minutes, cast to int, or 0 when
     * there are no areas.
     */
    private int getMaxDeliveryTime() {
        List<DeliverySupportedArea> locations = BusinessHelper.getBusinessInfo(activity).getDeliverySettings().getDeliverySupportedAreas();
        int maxTime = locations.size() > 0 ? (int) locations.get(0).getMaxDeliveryTimeInMinutes() : 0;
        return maxTime;
    }

    /**
     * ASAP still sets a concrete time, the area's maximum delivery minutes from now. Without an
     * area, the first area's maximum time is used.
     */
    private void chooseAsapDelivery(DeliverySupportedArea deliveryArea, View v) {
        scheduledType = "ASAP";
        deliveryTimeController.scheduleAfter(deliveryArea != null ? deliveryArea.getMaxDeliveryTimeInMinutes() : getMaxDeliveryTime());
        scheduleTypeListener.onScheduleTypeChanged("ASAP");
        deliveryTypeDialog.dismiss();
    }

    /**
     * Reports SCHEDULED before opening the date-time dialog; with an area the dialog gets its
     * maximum time and a hint naming its locality, without one it gets the first area's time and
     * no hint.
     */
    private void chooseScheduledDelivery(DeliverySupportedArea deliveryArea, View v) {
        scheduledType = "SCHEDULED";
        scheduleTypeListener.onScheduleTypeChanged("SCHEDULED");
        if (deliveryArea != null) {
            int deliveryDuration = (int) deliveryArea.getMaxDeliveryTimeInMinutes();
            String deliverySupportReference = getLocalityLabel(deliveryArea);
            String dialogHint = String.format(activity.getResources()
                            .getString(R.string.delivery_now_type_hint),
                    deliverySupportReference, DurationFormatter.format(deliveryArea.getMaxDeliveryTimeInMinutes()));
            deliveryTimeController.showDateTimeDialog(deliveryDuration, dialogHint, deliverySupportReference, orderReadyTimeText, orderTimeText);
            deliveryTypeDialog.dismiss();
        } else {
            deliveryTypeDialog.dismiss();
            deliveryTimeController.showDateTimeDialog(getMaxDeliveryTime(), null, "", orderReadyTimeText, orderTimeText);
        }
    }

    /**
     * Called only from the WORLD_WIDE branch of proceedWithDeliveryChoice: the type dialog appears
     * only when the first area's maximum time is a valid offset and the throttling add-on is off,
     * else the date-time dialog opens at once. With an area set this does nothing.
     */
    private void chooseDeliveryNow() {
        if (deliveryArea == null) {
            int deliveryDuration = getMaxDeliveryTime();
            if (deliveryTimeController.isValidTimeOffset(deliveryDuration) &&
                    !BusinessHelper.isBusinessAddOnActivated(PluginSummary.PlugIn.APPLOVA_ORDER_THROTTLING.getId(), activity.getApplicationContext())) {
                showDeliveryTypeDialog(deliveryArea);
            } else {
                deliveryTimeController.showDateTimeDialog(deliveryDuration, null, "", orderReadyTimeText, orderTimeText);
            }
        }
    }

    private void dismissTypeDialog(View v) {
        deliveryTypeDialog.dismiss();
    }

    /**
     * Parameters come as city, zip, state but the text reads city, state, zip; an empty line two
     * and an empty or null zip are left out. For example, "L1", "", "C", "Z", "S" gives "L1, C, S,
     * Z".
     */
    private String buildAddressSummary(String line1Value, String line2Value, String city, String zip, String state) {
        if (zip != null && !zip.equals("")) {
            if (!line2Value.equals("")) {
                return line1Value + ", " + line2Value + ", " + city + ", " + state + ", " + zip;
            } else {
                return line1Value + ", " + city + ", " + state + ", " + zip;
            }
        } else {
            if (!line2Value.equals("")) {
                return line1Value + ", " + line2Value + ", " + city + ", " + state;
            } else {
                return line1Value + ", " + city + ", " + state;
            }
        }
    }

    /**
     * STATE_SPECIFIC, COUNTRY_WIDE and RADIUS_BASED label an area by its state; every other range
     * uses its locality.
     */
    private String getLocalityLabel(DeliverySupportedArea deliveryArea) {
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(activity);
        String storeLocationDeliverySupportRange = businessInfo.getDeliverySettings().getDeliverySupportRange();

        if (storeLocationDeliverySupportRange.equals(DeliverySupportedAreaType.STATE_SPECIFIC.name()) ||
                storeLocationDeliverySupportRange.equals(DeliverySupportedAreaType.COUNTRY_WIDE.name()) ||
                storeLocationDeliverySupportRange.equals(DeliverySupportedAreaType.RADIUS_BASED.name())) {
            return deliveryArea.getState();
        } else {
            return deliveryArea.getLocality();
        }
    }

    /**
     * Needs a resolved area and a confirmed address. The callback is built without dialog views,
     * so no loading state is shown and the result opens showQuotationPicker.
     */
    private void fetchDeliveryQuotation() {
        // deliveryArea is set only by setDeliveryAreaDetails, after a confirmed area-based or
        // validated address, or when addresses are disabled.
        if (deliveryArea == null || deliveryLocation == null) {
            Toast errorMessage = Toast.makeText(getContext(),
                    activity.getResources().getString(R.string.checkout_empty_delivery_address_notification),
                    Toast.LENGTH_SHORT);
            errorMessage.show();
        } else {
            List<CheckoutItem> checkoutItems = buildCheckoutItems();

            DeliveryQuotationRequest deliveryQuotationRequest = new DeliveryQuotationRequest();
            deliveryQuotationRequest.setAddress(deliveryLocation);
            deliveryQuotationRequest.setPurchases(checkoutItems);
            Log.d("CheckoutAdditionalInfoDeliveryFragment", deliveryLocation.toString());

            deliveryQuotationService.getDeliveryQuote(checkoutItems, deliveryLocation)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new QuotationCallback());
        }
    }

    /**
     * Sends the address, the area id, the schedule type and the controller's current time to the
     * host; the quotation version below adds the accepted quote.
     */
    private void submitDeliveryInfo() {
        DeliveryInfoRequest deliveryInfoRequest = new DeliveryInfoRequest();
        deliveryInfoRequest.setDeliveryAddress(deliveryLocation);
        deliveryInfoRequest.setDeliveryArea(deliveryAreaId);
        deliveryInfoRequest.setDeliveryScheduledType(scheduledType != null ? scheduledType : "ASAP");
        deliveryInfoRequest.setRequestedDeliveryTime(getRequestedDeliveryTime());
        deliveryInfoListener.onDeliveryInfoReady(deliveryInfoRequest);
    }

    private void submitDeliveryInfoWithQuotation() {
        DeliveryInfoRequest deliveryInfoRequest = new DeliveryInfoRequest();
        deliveryInfoRequest.setDeliveryAddress(deliveryLocation);
        deliveryInfoRequest.setDeliveryArea(deliveryAreaId);
        deliveryInfoRequest.setAcceptedDeliveryChargeQuotation(deliveryQuotation);
        deliveryInfoRequest.setDeliveryScheduledType(scheduledType != null ? scheduledType : "ASAP");
        deliveryInfoRequest.setRequestedDeliveryTime(getRequestedDeliveryTime());
        deliveryInfoListener.onDeliveryInfoReady(deliveryInfoRequest);
    }

    /**
     * Preselects the first state and its first locality and points deliveryAreaId at the matching
     * area; the second setDeliveryArea call, chosen by range type, is the one that stays. The
     * first state needs at least one locality.
     */
    private void restoreDeliveryState(TextView stateText, TextView cityText, TextView zipCodeText,
                                      String deliveryRangeType, LinearLayout minimumOrderErrorView, TextView minimumOrderErrorText) {
        if (locationHelper.getStateList().size() > 0) {
            String stateText1 = (String) locationHelper.getStateList().get(0);
            List<String> localityFromState = locationHelper.getLocalityFromState(stateText1);
            String deliveryLocalityArea = localityFromState.get(0);
            setDeliveryArea(businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.STATE_SPECIFIC.name()) ||
                    businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.COUNTRY_WIDE.name()) ?
                    locationHelper.getDeliveryAreaBasedState(stateText1) : locationHelper.getDeliveryAreaBasedLocality(deliveryLocalityArea));

            stateText.setText(stateText1);
            if (selectedStateName.equals("") || selectedStateName == null) {
                selectedStateName = stateText1;
            }

            DeliverySupportedArea deliveryArea;
            // City and zip ranges show the locality in their picker text; the other ranges resolve
            // the area by state and write nothing into city or zip.
            if (deliveryRangeType.equals(DeliverySupportedAreaType.CITY_SPECIFIC.name())) {
                deliveryArea = locationHelper.getDeliveryAreaBasedLocality(deliveryLocalityArea);
                deliveryCharge = deliveryArea.getDeliveryCharge();
                cityText.setText(deliveryLocalityArea);
            } else if (deliveryRangeType.equals(DeliverySupportedAreaType.ZIPCODE_SPECIFIC.name())) {
                deliveryArea = locationHelper.getDeliveryAreaBasedLocality(deliveryLocalityArea);
                deliveryCharge = deliveryArea.getDeliveryCharge();
                zipCodeText.setText(deliveryLocalityArea);
            } else {
                deliveryArea = locationHelper.getDeliveryAreaBasedState(stateText1);
                deliveryCharge = deliveryArea.getDeliveryCharge();
            }
            setDeliveryArea(deliveryArea);
            updateMinimumOrderMessage(minimumOrderErrorView, minimumOrderErrorText, deliveryAreaId);
        }
    }

    /**
     * True when the first cached address's area id matches a supported area whose minimum order
     * the cart meets; false without a cache or when delivery is unsupported.
     */
    private boolean hasValidCachedDelivery() {
        boolean hasValidCachedDeliveryLastAddress = false;
        ArrayList<DeliveryLocationCache> addressCache = AppPreferences.getDeliveryLocations(getContext());
        if (addressCache.size() > 0) {
            DeliveryLocationCache lastAddress = addressCache.get(0);
            BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(getContext());

            if (businessInfo.isDeliverySupported()) {
                List<DeliverySupportedArea> deliverySupportedAreas = businessInfo.getDeliverySettings().getDeliverySupportedAreas();
                for (DeliverySupportedArea deliveryArea : deliverySupportedAreas) {
                    if (deliveryArea.getDeliveryAreaId().equals(lastAddress.getDeliveryLocationId())) {
                        boolean meetsMinimumOrder = meetsMinimumOrder(deliveryArea);
                        if (meetsMinimumOrder) {
                            hasValidCachedDeliveryLastAddress = true;
                        }
                    }
                }
            }
        }

        return hasValidCachedDeliveryLastAddress;
    }

    /**
     * Only the id changes here; deliveryArea and deliveryTimeMinutes wait for
     * setDeliveryAreaDetails.
     */
    private void setDeliveryArea(DeliverySupportedArea deliverySupportedArea) {
        this.deliveryAreaId = deliverySupportedArea.getDeliveryAreaId();
    }

    /**
     * Marks the area as confirmed: proceedWithDeliveryChoice and fetchDeliveryQuotation test this
     * field.
     */
    private void setDeliveryAreaDetails(DeliverySupportedArea deliverySupportedArea) {
        this.deliveryArea = deliverySupportedArea;
        deliveryTimeMinutes = (int) deliverySupportedArea.getMaxDeliveryTimeInMinutes();
    }

    /**
     * A null area passes. For example, a total of 19.99 against a minimum of 20 fails, while
     * exactly 20 passes.
     */
    private boolean meetsMinimumOrder(DeliverySupportedArea deliveryArea) {
        if (deliveryArea != null) {
            double minOrderAmount = deliveryArea.getMinOrderAmount();
            double cartTotal = CartHelper.getTotal(activity);
            return cartTotal >= minOrderAmount;
        } else {
            return true;
        }
    }

    /**
     * Linear scan that keeps the name of the last country whose code matches; an empty string when
     * none does.
     */
    private String getCountryName(String country) {
        String countryName = "";
        List<CountryView> countries = AppPreferences.loadCountryViews(getContext());
        for (CountryView countryShort : countries) {
            if (countryShort.getCode().equals(country)) {
                countryName = countryShort.getName();
            }
        }
        return countryName;
    }

    /**
     * Entry point of both time views: WORLD_WIDE needs a picked quote, other ranges need a
     * confirmed area, and each missing prerequisite gives the same empty-address toast.
     */
    private void proceedWithDeliveryChoice() {
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(activity);
        if (businessInfo.getDeliverySettings().getDeliverySupportRange().equals(DeliverySupportedAreaType.WORLD_WIDE.name())) {
            if (deliveryQuotation != null) {
                chooseDeliveryNow();
            } else {
                Toast errorMessage = Toast.makeText(getContext(),
                        activity.getResources().getString(R.string.checkout_empty_delivery_address_notification),
                        Toast.LENGTH_SHORT);
                errorMessage.show();
            }
        } else {
            if (deliveryArea != null) {
                proceedWithDeliveryArea();
            } else {
                Toast errorMessage = Toast.makeText(getContext(),
                        activity.getResources().getString(R.string.checkout_empty_delivery_address_notification),
                        Toast.LENGTH_SHORT);
                errorMessage.show();
            }
        }
    }

    /**
     * When the area's maximum time is a valid offset the customer may choose ASAP or later, and an
     * active throttling add-on also starts a check that can take ASAP away; otherwise the choice
     * is forced to SCHEDULED and the date-time dialog opens directly.
     */
    private void proceedWithDeliveryArea() {
        boolean validTime = deliveryTimeController.isValidTimeOffset((int) deliveryArea.getMaxDeliveryTimeInMinutes());
        int deliveryTime = (int) deliveryArea.getMaxDeliveryTimeInMinutes();
        String deliverySupportReference = getLocalityLabel(deliveryArea);
        String dialogHint = String.format(activity.getResources()
                        .getString(R.string.delivery_now_type_hint),
                deliverySupportReference, DurationFormatter.format(deliveryArea.getMaxDeliveryTimeInMinutes()));
        if (validTime) {
            showDeliveryTypeDialog(deliveryArea);

            // The type dialog is already shown, so checkOrderThrottling can hide its buttons
            // behind the progress area until the answer arrives.
            boolean throttlingActive = BusinessHelper.isBusinessAddOnActivated
                    (PluginSummary.PlugIn.APPLOVA_ORDER_THROTTLING.getId(), activity.getApplicationContext());
            if (throttlingActive) {
                loadOrderThrottling();
            }
        } else {
            scheduledType = "SCHEDULED";
            scheduleTypeListener.onScheduleTypeChanged("SCHEDULED");
            deliveryTimeController.showDateTimeDialog(deliveryTime, dialogHint, deliverySupportReference, orderReadyTimeText, orderTimeText);
        }
    }

    /**
     * Handles the quote request. The no-argument form has no views, so showLoading and showContent
     * do nothing and a success opens showQuotationPicker; the three-argument form toggles the save
     * button and progress area, and a success opens the picker tied to the address dialog.
     */
    private final class QuotationCallback implements io.reactivex.SingleObserver<DeliveryQuotationResponse> {

        private LinearLayout container;
        private AlertDialog dialog;
        private Button button;

        QuotationCallback() {
        }

        QuotationCallback(AlertDialog dialog, Button button, LinearLayout container) {
            this.dialog = dialog;
            this.button = button;
            this.container = container;
        }

        private void showContent () {
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }

            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }

        private void showLoading () {
            if (button != null) {
                button.setVisibility(View.GONE);
            }

            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(final DeliveryQuotationResponse deliveryQuotation) {
            showContent();
            handleQuotationResponse(deliveryQuotation, dialog);
        }

        @Override
        public void onError(final Throwable error) {
            Log.e("CheckoutAdditionalInfoDeliveryFragment", "Error occurred while fetching deliveryQuotation", error);
            showContent();
            handleQuotationError(error);
        }

        @Override
        public void onSubscribe(final io.reactivex.disposables.Disposable disposable) {
            // Loading starts as soon as the request is subscribed; success and error both switch
            // back before handling the result.
            showLoading();
            disposables.add(disposable);
        }
    }

    /**
     * Does nothing once the fragment is detached. A non-empty quote list opens a picker; an empty
     * one shows the not-supported toast and leaves any address dialog open.
     */
    private void handleQuotationResponse(DeliveryQuotationResponse deliveryQuotationResponse, AlertDialog dialog) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (deliveryQuotationResponse.getDeliveryChargesQuotations().size() > 0) {
            String title = context.getString(R.string.select_shipping_options);
            List<DeliveryChargesQuotation> deliveryChargesQuotation = deliveryQuotationResponse.getDeliveryChargesQuotations();
            if (dialog != null) {
                showQuotationPickerWithDialog(title, deliveryChargesQuotation, dialog);
            } else {
                showQuotationPicker(title, deliveryChargesQuotation);
            }
        } else {
            Toast toast = Toast.makeText(context,
                    context.getString(R.string.chekout_delivery_not_supported_location), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Errors already of type AppException are passed on as they are; any other becomes the
     * unsupported-location error, unless the fragment is detached, in which case nothing happens.
     */
    private void handleQuotationError(Throwable error) {
        AppException exception;
        if (error instanceof AppException) {
            exception = (AppException) error;
        } else {
            Context context = getContext();
            if (context == null) {
                return;
            }
            exception = CheckoutErrorMapper.unsupportedLocationError(context);
        }
        handleError(exception);
    }

    /**
     * Unlike showQuotationPicker, a pick here only stores the quote and closes both this list and
     * the address dialog; it does not submit delivery info or set the shipping text.
     */
    private void showQuotationPickerWithDialog(String textViewHint, List<DeliveryChargesQuotation> quotations, AlertDialog dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_quotation_picker_dialog, null);
        builder.setView(dialogView);
        final AlertDialog quotationDialog = builder.create();
        ListView countryList = dialogView.findViewById(R.id.deliveryQuotationList);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView title = dialogView.findViewById(R.id.dialogTitle);
        DeliveryQuotationAdapter adapter = new DeliveryQuotationAdapter(getActivity(), quotations);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener((adapterView, view, i, l) -> {
            setDeliveryQuotation(quotations.get(i));
            quotationDialog.dismiss();
            dialog.dismiss();
        });
        title.setText(textViewHint);
        dialogCloseButton.setOnClickListener((view) -> {
            quotationDialog.dismiss();
        });
        quotationDialog.show();
    }

    /**
     * A pick stores the quote, submits delivery info with it and shows its display name in the
     * shipping row.
     */
    private void showQuotationPicker(String textViewHint, List<DeliveryChargesQuotation> quotations) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_delivery_quotation_picker_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        ListView countryList = dialogView.findViewById(R.id.deliveryQuotationList);
        ImageView dialogCloseButton = dialogView.findViewById(R.id.dialogCloseBtn);
        TextView title = dialogView.findViewById(R.id.dialogTitle);
        DeliveryQuotationAdapter adapter = new DeliveryQuotationAdapter(activity, quotations);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener((adapterView, view, i, l) -> {
            onQuotationSelected(quotations, dialog, adapterView, view, i, l);
        });
        title.setText(textViewHint);
        dialogCloseButton.setOnClickListener((view) -> {
            dismissDialog(dialog, view);
        });
        dialog.show();
    }

    private void onQuotationSelected(List quotations, AlertDialog dialog, AdapterView adapterView, View itemView, int index, long itemId) {
        DeliveryChargesQuotation deliveryQuotation = (DeliveryChargesQuotation) quotations.get(index);
        this.deliveryQuotation = deliveryQuotation;
        submitDeliveryInfoWithQuotation();
        shippingMethodText.setText(deliveryQuotation.getDisplayName());
        dialog.dismiss();
    }

    /**
     * Answers the throttling check started from proceedWithDeliveryArea. Available times bring the
     * ASAP and later buttons back; an empty or null answer closes the type dialog and forces a
     * scheduled time through the date-time dialog, using deliveryArea's maximum minutes.
     */
    public final class ThrottlingCallback implements io.reactivex.SingleObserver<OrderThrottlingResponse> {

        @Override
        public void onSuccess(final OrderThrottlingResponse orderThrottlingResponse) {
            if (orderThrottlingResponse != null && !CollectionUtils.isEmpty(orderThrottlingResponse.getAvailableTime())) {
                deliveryTypesArea.setVisibility(View.VISIBLE);
                progressArea.setVisibility(View.GONE);
            } else {
                deliveryTypeDialog.dismiss();
                scheduledType = "SCHEDULED";
                scheduleTypeListener.onScheduleTypeChanged("SCHEDULED");
                int deliveryDuration = (int) deliveryArea.getMaxDeliveryTimeInMinutes();
                String deliverySupportReference = getLocalityLabel(deliveryArea);
                String dialogHint = String.format(activity.getResources()
                                .getString(R.string.delivery_now_type_hint),
                        deliverySupportReference, DurationFormatter.format(deliveryArea.getMaxDeliveryTimeInMinutes()));
                deliveryTimeController.showDateTimeDialog(deliveryDuration, dialogHint, deliverySupportReference, orderReadyTimeText, orderTimeText);
            }
        }

        @Override
        public void onError(final Throwable e) {
            // On failure only a toast with the error message appears.
            Toast.makeText(activity.getApplicationContext(), "Something went wrong" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSubscribe(final io.reactivex.disposables.Disposable d) {
            disposables.add(d);
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
