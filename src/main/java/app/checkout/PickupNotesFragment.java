/*
 * Builds the pickup version of the checkout additional-info screen. It inflates the layout and
 * wires up the collector name, the pickup time and the free-text comment inputs. It also adds text
 * or dropdown fields taken from the business's dynamic field list for the mobile order-ahead
 * channel. Every view and helper field is assigned in onCreateView, so the getters only work after
 * it has run. Each dynamic field gets a numeric view id derived from its order, and fieldIdMap
 * links the field's id to that view id so edits and dropdown picks can be traced back to their
 * field in publishSpecialNotes. Collected values and the set of mandatory fields leave the
 * fragment as EventBus events, while time selection is handed to CheckoutDateTimeHelper.
 */
package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.adapter.DeliveryLocationAdapter2;

import app.util.DurationFormatter;
import app.util.OrderConfigKey;
import app.util.OrderHeadConfigHelper;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.DynamicUiDropdown;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.BusinessOpenHourHelper;
import io.jalrivik.basic.util.helper.ButtonActionHandleHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.BusinessSpecialInformation;

import org.greenrobot.eventbus.EventBus;
import events.DynamicFieldsEvent;
import events.DynamicFieldsEvent2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the delivery additional-info getters so the shared checkout flow reads the pickup
 * inputs instead; the view fields below stay null until onCreateView assigns them.
 */
public class PickupNotesFragment extends CheckoutAdditionalInfoDeliveryFragment {
    private String orderCollectionMethod;
    private View rootView2;
    private LinearLayout additionalCommentsView2;
    private EditText collectorNameInput;
    private TextView orderReadyTimeView;
    private EditText additionalCommentsInput2;
    private CheckoutDateTimeHelper orderTimeSelector;
    private BusinessInfo businessInfo2;
    private ButtonActionHandleHelper buttonActionHandler;
    private BusinessOpenHourHelper openHourHelper;
    private Activity activity2;
    private DynamicUiDropdown selectedDropdown2;
    private TextView orderTimeChooseView;
    private OrderHeadConfigHelper featureToggleChecker = new OrderHeadConfigHelper();
    /**
     * Holds the latest value of each dynamic field, keyed by its label. It is kept across
     * publishSpecialNotes calls, so each posted event carries every value entered so far; two
     * fields with the same label share one entry.
     */
    private Map<String, String> textValues = new HashMap<>();
    /**
     * Maps a dynamic field's id to the decimal string of the view id that holds its value: the
     * input for text fields and the value view for dropdowns.
     */
    private Map<String, String> fieldIdMap = new HashMap<>();
    /**
     * Uses the same view-id strings as fieldIdMap as keys, with the field's UI type as the value;
     * only mandatory fields are added, and the map is sent in DynamicFieldsEvent.
     */
    private Map<String, String> mandatoryFieldTypes = new HashMap<>();
    private LinearLayout specialNotesView;
    private LinearLayout orderPickupTimeView;
    private boolean pickupEnabled = true;



    @Override

    public void setCollectionMethod(String orderCollectionMethod) {
        this.orderCollectionMethod = orderCollectionMethod;
    }

    @Override
    public String getAdditionalComments() {
        // String.valueOf turns the Editable into plain text; the input only exists once
        // onCreateView has run.
        return String.valueOf(additionalCommentsInput2.getText());
    }

    @Override
    public String getOrderCollectorName() {
        // Reads the same input as getCollectorName; when picker names are disabled the input is
        // hidden but is still read here.
        return String.valueOf(collectorNameInput.getText());

    }

    @Override
    public String getCollectorName() {
        return String.valueOf(collectorNameInput.getText());
    }

    @Override
    public TextView getCollectorNameView() {
        return collectorNameInput;
    }

    @Override
    public TextView getOrderReadyTimeView() {
        return orderReadyTimeView;
    }

    @Override
    public String getRequestedDeliveryTime() {
        return String.valueOf(orderTimeSelector.getSelectedDateTime());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View checkoutScreen = inflater.inflate(R.layout.checkout_fragment_additional_notes_pickup, container, false);

        activity2 = getActivity();
        Bundle arguments = getArguments();

        // The arguments bundle must be present and carry ORDER_COLLECTION_METHOD_INTENT; the value
        // feeds both the open-hour helper and the date-time helper below.
        String orderCollectionMethod = arguments.getString("ORDER_COLLECTION_METHOD_INTENT");
        this.setCollectionMethod(orderCollectionMethod);
        this.orderCollectionMethod = orderCollectionMethod;

        buttonActionHandler = new ButtonActionHandleHelper();

        orderReadyTimeView = (TextView) checkoutScreen.findViewById(R.id.orderReadyTime);
        orderTimeChooseView = (TextView) checkoutScreen.findViewById(R.id.orderTimeChoose);
        TextView orderReadyTimeHeader = checkoutScreen.findViewById(R.id.orderReadyTimeHeader);
        TextView orderCollectorNameTitleText = checkoutScreen.findViewById(R.id.orderCollectorNameTitleText);

        // The caption resource is a format string, and the word Order fills its placeholder.
        orderReadyTimeHeader.setText(String.format(activity2.getResources().getString(R.string.checkout_add_info_screen_time_caption), "Order"));
        orderReadyTimeView.setHint(activity2.getResources().getString(R.string.checkout_add_info_screen_instructions_order_pick_hint));

        orderCollectorNameTitleText.setText(getString(R.string.checkout_add_info_screen_customer_caption_pickup));
        collectorNameInput = (EditText) checkoutScreen.findViewById(R.id.orderCollectorName);

        // A storefront setting can hide both the collector name input and its title together.
        if (BusinessHelper.StoreFrontConfigs.isPickerNameDisabled(getContext())){
            collectorNameInput.setVisibility(View.GONE);
            orderCollectorNameTitleText.setVisibility(View.GONE);
        }

        additionalCommentsInput2 = (EditText) checkoutScreen.findViewById(R.id.additionalComments);

        specialNotesView = checkoutScreen.findViewById(R.id.specialNotesView);
        orderPickupTimeView = checkoutScreen.findViewById(R.id.orderPickupTime);

        rootView2 = checkoutScreen;

        businessInfo2 = BusinessHelper.getBusinessInfo(activity2);
        // Built for the current collection method; later it supplies the preparation-time text
        // shown when scheduled pickup is turned off.
        openHourHelper =  new BusinessOpenHourHelper(BusinessHelper.getBusinessInfo(activity2), orderCollectionMethod, activity2);

        /** =========== Special Note dynamic fields ============ **/


        if (businessInfo2.getDynamicFields() != null){
            // This first pass only decides visibility: the notes container is shown as soon as any
            // field targets the mobile order-ahead channel, even if that field's appearance or
            // type is never rendered below.
            for (BusinessSpecialInformation button : businessInfo2.getDynamicFields()) {
                if (button.getChannel().contains("MOBILE_ORDER_AHEAD")) {
                    specialNotesView.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // This second pass renders only fields whose appearance is PICKUP_NOTES or
            // AT_CHECKOUT; UI types other than TEXT_INPUT and TEXT_DROP_DOWN add nothing.
            for (BusinessSpecialInformation information : businessInfo2.getDynamicFields()) {
                if (information.getChannel().contains("MOBILE_ORDER_AHEAD")) {
                    if (information.getAppearance().equals("PICKUP_NOTES") ||
                            information.getAppearance().equals("AT_CHECKOUT")) {

                        if (information.getUiType().equals("TEXT_INPUT")) {

                            // Inflated without a parent so it can be appended to the notes
                            // container. Children are taken by position, with the label at index 0
                            // and the input at index 1, so the layout's child order must match.
                            final LinearLayout specialNotesTextView = (LinearLayout) inflater.inflate(R.layout.special_notes_text_view,
                                    null, false);

                            TextView textInputTitleView = (TextView) specialNotesTextView.getChildAt(0);

                            // View ids come from the field's order (fieldIdBase), which must parse
                            // as an integer or this throws NumberFormatException. For order "3":
                            // label 3, text input 23, dropdown value 33, dropdown title 43.
                            textInputTitleView.setId(fieldIdBase(information.getOrder()));

                            specialNotesView.addView(specialNotesTextView);

                            // The row is added to the screen before this lookup, so resolving the
                            // decimal id string through getIdentifier can find the label inside
                            // checkoutScreen.
                            final TextView textInputLabelView = (TextView) checkoutScreen.findViewById(getResources().getIdentifier(String.valueOf(fieldIdBase(information.getOrder())),
                                    "id", activity2.getPackageName()));

                            final EditText textInputView = (EditText) specialNotesTextView.getChildAt(1);

                            textInputView.setId(fieldIdBase(information.getOrder()) + 20);

                            final EditText txtInput = (EditText) checkoutScreen.findViewById(getResources().getIdentifier(String.valueOf(fieldIdBase(information.getOrder()) + 20)
                                    , "id", activity2.getPackageName()));

                            // Records where this field's value lives, so publishSpecialNotes can
                            // match an edited view back to its field.
                            fieldIdMap.put(information.getId(), String.valueOf(fieldIdBase(information.getOrder()) + 20));

                            // Mandatory fields show the bare label and are registered with their
                            // UI type. Optional fields get a grey italic (Optional) suffix built
                            // through Html.fromHtml.
                            if (information.isMandatory()){
                                mandatoryFieldTypes.put(String.valueOf(fieldIdBase(information.getOrder()) + 20), information.getUiType());
                                textInputLabelView.setText(information.getLabel());
                            } else {
                                CharSequence optional = Html.fromHtml(new SpannableString(information.getLabel())
                                        +"<font color='#c5c5c5'><i> (Optional)</i></font>");


                                textInputLabelView.setText(optional);
                            }

                            txtInput.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                    // Every text change republishes this field's value, identified
                                    // by the id assigned to the input above.
                                    publishSpecialNotes(fieldIdMap, businessInfo2.getDynamicFields(), checkoutScreen, txtInput.getId());
                                }
                            });

                            txtInput.setHint(information.getHint());
                        }

                        if (information.getUiType().equals("TEXT_DROP_DOWN")) {

                            // In the dropdown layout, index 0 is the title and index 1 is a
                            // RelativeLayout whose first child shows the chosen value.
                            final LinearLayout specialNotesTextView = (LinearLayout) inflater.inflate(R.layout.special_notes_dropdown_view,
                                    null, false);

                            specialNotesView.addView(specialNotesTextView);

                            final TextView linearLayoutChild1 = (TextView) specialNotesTextView.getChildAt(0);
                            linearLayoutChild1.setId(fieldIdBase(information.getOrder()) + 40);

                            final TextView textDropdownTitleView = (TextView) checkoutScreen.findViewById(getResources().getIdentifier(String.valueOf(fieldIdBase(information.getOrder()) + 40)
                                    , "id", activity2.getPackageName()));

                            textDropdownTitleView.setText(information.getLabel());


                            final RelativeLayout linearLayoutChild2 = (RelativeLayout) specialNotesTextView.getChildAt(1);

                            final TextView textViewChild0 = (TextView) linearLayoutChild2.getChildAt(0);

                            textViewChild0.setId(fieldIdBase(information.getOrder()) + 30);

                            textViewChild0.setHint(information.getHint());

                            final TextView textDropdownInputView = (TextView) checkoutScreen.findViewById(getResources().getIdentifier(String.valueOf(fieldIdBase(information.getOrder()) + 30)
                                    , "id", activity2.getPackageName()));

                            // The value view, not the title, is recorded here, because
                            // publishSpecialNotes reads the chosen text from this id.
                            fieldIdMap.put(information.getId(), String.valueOf(fieldIdBase(information.getOrder()) + 30));

                            if (information.isMandatory()){
                                mandatoryFieldTypes.put(String.valueOf(fieldIdBase(information.getOrder()) + 30), information.getUiType());
                                textDropdownTitleView.setText(information.getLabel());
                            } else {
                                CharSequence optional = Html.fromHtml(new SpannableString(information.getLabel())
                                        +"<font color='#c5c5c5'><i> (Optional)</i></font>");


                                textDropdownTitleView.setText(optional);
                            }



                            // Tapping the value opens the option picker, which writes the
                            // selection back into this same view and publishes it.
                            textDropdownInputView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showLocationDialog(information.getLabel(), textDropdownInputView, information.getOptions());
                                }
                            });
                        }
                    }

                }

                rootView2 = checkoutScreen;

                // Posted once for each field visited in this loop, each time with the same growing
                // map, so the last post carries every mandatory field.
                EventBus.getDefault().post(new DynamicFieldsEvent(mandatoryFieldTypes));
            }

        }


        additionalCommentsView2 = (LinearLayout) checkoutScreen.findViewById(R.id.additionalCommentsView);

        // Created only after the views it receives have been found, so it must stay below those
        // findViewById calls.
        orderTimeSelector = new CheckoutDateTimeHelper(
                activity2, orderCollectionMethod, orderReadyTimeView, collectorNameInput, additionalCommentsInput2, null
        );

        orderTimeSelector.updateNoteHint();

        // The preparation time in minutes drives both the fixed ready-time text and the dialog
        // option caption.
        int pickupPreparationTimeInMinutes = BusinessHelper.getBusinessInfo(activity2).getPickUpSetting().getMinimumOrderPreparationTimeInMinutes();

        // The order config flag can hide the whole comment section, but the comment input is still
        // handed to the date-time helper.
        if (featureToggleChecker.isConfigEnabled(OrderConfigKey.PICKUP_NOTES_DISABLED, BusinessHelper.getBusinessInfo(activity2))){
            additionalCommentsView2.setVisibility(View.GONE);
        }

        // With scheduled pickup off, the time picker row is hidden and the ready time shows the
        // preparation-time text, so no dialog choice is needed.
        if (isScheduledPickupDisabled()){
            orderPickupTimeView.setVisibility(View.GONE);

            this.orderReadyTimeView.setText(openHourHelper.getPreparationTime(pickupPreparationTimeInMinutes));
        }

        String pickupTimeDialogOptionText = String.format(activity2.getResources().getString(R.string.checkout_add_info_screen_time_dialogbox_order_preparation_time), DurationFormatter.format(pickupPreparationTimeInMinutes));

        orderReadyTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is made unclickable before the dialog opens, and the same view is then
                // handed to handleDoubleTapButton.
                orderReadyTimeView.setClickable(false);

                orderTimeSelector.showDateTimeDialog(pickupPreparationTimeInMinutes, pickupTimeDialogOptionText, null, orderReadyTimeView, orderTimeChooseView);

                buttonActionHandler.handleDoubleTapButton(orderReadyTimeView);
            }
        });

        // Opens the same dialog with the same arguments as the ready-time field, so either view
        // can start time selection.
        orderTimeChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTimeChooseView.setClickable(false);

                orderTimeSelector.showDateTimeDialog(pickupPreparationTimeInMinutes, pickupTimeDialogOptionText, null, orderReadyTimeView, orderTimeChooseView);

                buttonActionHandler.handleDoubleTapButton(orderTimeChooseView);
            }
        });



        return checkoutScreen;

    }

    /**
     * Reuses the delivery-location picker layout to list a dynamic dropdown's options. The adapter
     * also receives the text currently shown in inputView.
     */
    private void showLocationDialog(String label, final TextView inputView, final List<DynamicUiDropdown> options) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        LayoutInflater dialogLayoutInflater = activity2.getLayoutInflater();
        View dialogView = dialogLayoutInflater.inflate(R.layout.activity_checkout_delivery_location_picker_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        final ListView deliveryAreaOptions = (ListView)dialogView.findViewById(R.id.deliveryLocationList);
        ImageView closeDeliveryDialogBtn = (ImageView)dialogView.findViewById(R.id.dialogCloseBtn);
        TextView dialogTitle = (TextView)dialogView.findViewById(R.id.dialogTitle);
        DeliveryLocationAdapter2 deliveryLocationAdapter2 = new DeliveryLocationAdapter2(activity2, dialogLayoutInflater, options, inputView.getText().toString());

        dialogTitle.setText(label);

        deliveryAreaOptions.setAdapter(deliveryLocationAdapter2);
        deliveryAreaOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes options directly, so the adapter must list the options in
                // the same order as the list it was given.
                DynamicUiDropdown selectedOption = options.get(position);
                selectedDropdown2 = selectedOption;
                inputView.setText(selectedOption.getValue());

                // Published before the dialog is dismissed, once the new text is already set;
                // inputView's id is the dropdown value id recorded in fieldIdMap.
                publishSpecialNotes(fieldIdMap, businessInfo2.getDynamicFields(), rootView2, inputView.getId());
                alertDialog.dismiss();
            }
        });
        closeDeliveryDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Finds the dynamic field whose recorded view id equals id, reads that view's current text and
     * stores it in textValues under the field's label, then posts the whole map as
     * DynamicFieldsEvent2. Fields on other channels are skipped before the map lookup, and the
     * loop stops at the first match. For example, typing into view 23 matches the field mapped to
     * "23", so textValues gets that field's label mapped to the typed text.
     */
    private void publishSpecialNotes(Map<String, String> specialNotesFieldIdMap, List<BusinessSpecialInformation> businessDynamicFields, View rootView, int id) {

        for (BusinessSpecialInformation information : businessDynamicFields) {
            if (!information.getChannel().contains("MOBILE_ORDER_AHEAD")) {
                continue;
            }

            String holdingFieldId = specialNotesFieldIdMap.get(information.getId());

            // The dropdown case accepts the same two appearances that onCreateView renders, and
            // the view is read as a TextView.
            if (information.getAppearance().equals("PICKUP_NOTES") && information.getUiType().equals("TEXT_DROP_DOWN")
                    && holdingFieldId.equals(String.valueOf(id))
                    || information.getAppearance().equals("AT_CHECKOUT") && information.getUiType().equals("TEXT_DROP_DOWN")
                    && holdingFieldId.equals(String.valueOf(id))){

                final TextView dropdownTextView = (TextView) rootView.findViewById(getResources().getIdentifier(String.valueOf(id)
                        , "id", activity2.getPackageName()));

                textValues.put(information.getLabel(), (String) dropdownTextView.getText()); // Map field key 'label' and value
                EventBus.getDefault().post(new DynamicFieldsEvent2(textValues));
                break;
            }

            // The text-input case mirrors the dropdown case but reads an EditText, converting its
            // Editable with String.valueOf.
            if (information.getAppearance().equals("PICKUP_NOTES") && information.getUiType().equals("TEXT_INPUT")
                    && holdingFieldId.equals(String.valueOf(id))
                    || information.getAppearance().equals("AT_CHECKOUT") && information.getUiType().equals("TEXT_INPUT")
                    && holdingFieldId.equals(String.valueOf(id))){

                final EditText mainView = (EditText) rootView.findViewById(getResources().getIdentifier(String.valueOf(id)
                        , "id", activity2.getPackageName()));

                textValues.put(information.getLabel(), String.valueOf(mainView.getText())); // Map field key 'label' and value
                EventBus.getDefault().post(new DynamicFieldsEvent2(textValues));

                break;
            }
        }
    }

    /**
     * Scheduled pickup counts as disabled when either the PICKUP_TIME_DISABLED order config flag
     * is on or the storefront setting turns it off.
     */
    private boolean isScheduledPickupDisabled() {
        boolean appHubDisabled = BusinessHelper.StoreFrontConfigs.isScheduledPickUpDisabled(activity2);

        return featureToggleChecker.isConfigEnabled(OrderConfigKey.PICKUP_TIME_DISABLED, BusinessHelper.getBusinessInfo(activity2))
                || appHubDisabled;
    }
}
