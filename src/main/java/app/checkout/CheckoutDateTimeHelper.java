/*
 * Drives the checkout choice of when an order is collected or delivered. showDateTimeDialog builds
 * a dialog with a horizontal list of orderable dates, and its buttons either confirm the date or
 * open a time picker through CustomTimeClickListener. The chosen moment is kept in
 * selectedDateTime as a "yyyy-MM-dd h:mm a" string, which applyDateSelection, onTimePicked and
 * scheduleAfter write, getSelectedTime and getSelectedDateTime read, and dateTextView displays.
 * Hours are checked through two hour helpers built once in the constructor for the fixed
 * collection method. The timeSlotAdapter field is replaced each time the dialog opens and carries
 * the tapped date to the listener classes, so that dialog must be shown before they run.
 */
package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.CheckoutSelectionDateAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DisabledTimePeriodConfig;
import io.jalrivik.basic.rest.domain.PurchaseUnavailableDates;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.util.helper.BusinessDeliveryHourHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.BusinessOpenHourHelper;
import io.jalrivik.basic.util.helper.CheckoutSelectionDateFormat;
import io.jalrivik.basic.util.helper.OrderThrottlingHelper;

import app.util.AppPreferences;
import app.util.CollectionUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckoutDateTimeHelper {

    private static String pickUpLabel = "Pick Up";
    private static String deliveryLabel = "Delivery";
    private static String timeFormatPattern = "h:mm a";
    /**
     * Set by CustomTimeClickListener when the throttling add-on is active, and read by
     * CustomTimeConfirmListener to get the slot chosen in the number picker.
     */
    OrderThrottlingHelper orderThrottlingHelper;
    private static String logTag = "CheckoutAdditionalCommonHelper";
    /**
     * Storage format of selectedDateTime; getSelectedTime parses it back with the same pattern, so
     * changing it in one place alone makes that parse fail and return null.
     */
    private static String dateTimePattern = "yyyy-MM-dd h:mm a";
    private static String monthDayTimePattern = "MMM dd, h:mm a";
    private static String monthDayPattern = "MMM dd";
    /**
     * Pads hour and minute in getSelectedTime, so 9 becomes "09".
     */
    private static String twoDigitFormat = "%02d";
    /**
     * Starts empty; parsing an empty string throws ParseException, so getSelectedTime returns null
     * until a date or time is chosen, and the time picker then falls back to now plus the offset.
     */
    private String selectedDateTime = "";
    private TextView dateTextView;
    private EditText nameEditText;
    private EditText instructionsEditText;
    /**
     * Compared against the literals "PICK_UP" and "DELIVER" as well as CollectionMethod names, so
     * it must hold exactly those spellings.
     */
    String collectionMethod;
    Activity activity;
    BusinessOpenHourHelper openHourHelper;
    BusinessDeliveryHourHelper deliveryHourHelper;
    /**
     * Null until showDateTimeDialog runs; the custom time listeners read the tapped date, day,
     * month and year from it.
     */
    CheckoutSelectionDateAdapter timeSlotAdapter;
    /**
     * onTimePicked and scheduleAfter pass it the new selectedDateTime string.
     */
    CheckoutAdditionalInfoDeliveryFragment.OnDeliveryTimeListener callback;

public CheckoutDateTimeHelper(
        Activity activity,
        String collectionMethod,
        TextView dateTextView,
        EditText nameEditText,
        EditText instructionsEditText,
        CheckoutAdditionalInfoDeliveryFragment.OnDeliveryTimeListener callback
    ) {

    this.activity = activity;
    this.collectionMethod = collectionMethod;
    this.dateTextView = dateTextView;
    this.nameEditText = nameEditText;
    this.instructionsEditText = instructionsEditText;
    // Both hour helpers get the same business info and collection method, so the method cannot
    // change for the life of this helper.
    openHourHelper = new BusinessOpenHourHelper(BusinessHelper.getBusinessInfo(activity),collectionMethod,activity);
    deliveryHourHelper = new BusinessDeliveryHourHelper(BusinessHelper.getBusinessInfo(activity),collectionMethod,activity);
    this.callback = callback;
}

private boolean isDeliveryTimeDisabled(Context context){
    return BusinessHelper.isOnlyDeliveryTimeDisabled(context);
}

/**
 * Only the literal "PICK_UP" gets the pickup message; every other value, "DELIVER" included, gets
 * the delivery one.
 */
final void showNotAvailable() {
    String message;
    if (this.collectionMethod.equals("PICK_UP"))
        message = activity.getResources().getString(R.string.checkout_not_available_notification);
    else
        message = activity.getResources().getString(R.string.checkout_delivery_not_available_notification);

    AppPreferences.showShortMessage(message, activity);
}

/**
 * Month is the zero-based Calendar month. Seconds and milliseconds are those of the one clock reading,
 * so only date, hour and minute count.
 */
final int minutesUntil(int minute, int hour, int day, int month, int year) {
    Calendar currentTime = Calendar.getInstance();
    Calendar occTime = (Calendar) currentTime.clone();
    occTime.set(Calendar.HOUR_OF_DAY, hour);
    occTime.set(Calendar.MINUTE, minute);
    occTime.set(Calendar.DAY_OF_MONTH, day);
    occTime.set(Calendar.MONTH, month);
    // Calendar recomputes fields only when the time is read, so the order of these set calls does
    // not matter.
    occTime.set(Calendar.YEAR, year);

    long minutes = (occTime.getTimeInMillis() - currentTime.getTimeInMillis()) / (60 * 1000);
    // Positive results get one minute added. For a target of 10:30 at 10:00:20, both readings
    // share the seconds, so the gap is exactly 30 minutes and 31 is returned: the time preset or
    // suggested as now plus the offset passes the "minutes <= offset" check of the confirm listener.
    if (minutes == 0 || minutes <= 0) {
        return (int) minutes;
    } else {
        return (int) (minutes + 1);
    }
}

/* ✅ ONLY SET DATE. NO TIME YET */
private void applyDateSelection(Date selectedDate, AlertDialog dialog) {

    Calendar cal = Calendar.getInstance();
    cal.setTime(selectedDate);

    // Time is set to midnight, so the stored value ends in "12:00 AM" and getSelectedTime returns
    // "00:00"; the time picker then opens at midnight, not at now plus the offset.
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);

    selectedDateTime = formatDate(cal.getTime(), dateTimePattern);

    // "MMM dd" pads single digits, so day 3 shows as the month abbreviation followed by "03rd".
    String daySuffix = ordinalSuffix(cal.get(Calendar.DAY_OF_MONTH));
    String displayDate = formatDate(cal.getTime(), monthDayPattern)
            + daySuffix;

    dateTextView.setText(displayDate);

    // The date text was just set, so this dismisses the dialog and also clears any earlier error
    // on the date field.
    validateAndDismiss(dialog);
}


/* ✅ DATE + TIME TOGETHER */
final void onTimePicked(
        Date selectedDateTime,
        int hour,
        int minute,
        Button setTimeBtn,
        AlertDialog dialog
) {

    Calendar cal = Calendar.getInstance();
    cal.setTime(selectedDateTime);

    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);

    // The parameter shadows the field, so "this." is what stores the result; the date comes from
    // the parameter and the hour and minute from the picker.
    this.selectedDateTime = formatDate(cal.getTime(), dateTimePattern);

    String daySuffix = ordinalSuffix(cal.get(Calendar.DAY_OF_MONTH));

    // The comma in "MMM dd, h:mm a" anchors the suffix: day 21 at 9:05 PM shows as the month,
    // "21st, 9:05 PM".
    String displayText = formatDate(cal.getTime(), monthDayTimePattern)
            .replace(",", daySuffix + ",");

    dateTextView.setText(displayText);
    setTimeBtn.setText(activity.getString(R.string.checkout_time_picked)
            + " "
            + formatDate(cal.getTime(), timeFormatPattern));


    if (callback != null) {
        callback.onDeliveryTimeChanged(this.selectedDateTime);
    }

    // This dismisses the dialog passed in, which CustomTimeConfirmListener sets to the time
    // dialog; the date dialog stays open.
    dialog.dismiss();
}


/**
 * Checks the earliest allowed moment, now plus customOrderTime minutes, against pickup opening
 * hours or delivery hours. Adding to the Calendar rolls over midnight, so 30 minutes at 23:50
 * checks 00:20 of the next day.
 */
private boolean isValidTimeForMethod(String collectionMethod, int customOrderTime) {
    Calendar currentTime = Calendar.getInstance();
    currentTime.add(Calendar.MINUTE, customOrderTime);

    int day = currentTime.get(Calendar.DAY_OF_MONTH);
    int month = currentTime.get(Calendar.MONTH);
    int hour = currentTime.get(Calendar.HOUR_OF_DAY);
    int minute = currentTime.get(Calendar.MINUTE);
    int year = currentTime.get(Calendar.YEAR);

    return collectionMethod.equals(CollectionMethod.PICK_UP.toString())
            ? openHourHelper.isThisValidTime(day, month, year, hour, minute)
            : deliveryHourHelper.isThisValidTime(day, month, year, hour, minute);
}

/* ✅ DISMISS ONLY IF DATE ALREADY SELECTED */
private void validateAndDismiss(AlertDialog dialog) {
    dateTextView.setError(null);
    if (dateTextView.getText() != null && !dateTextView.getText().equals("")) {
        dialog.dismiss();
    } else {
        // The dialog stays open and only a short message asks for a date and time.
        AppPreferences.showShortMessage(
                activity.getResources().getString(R.string.checkout_additonal_choose_date_time), activity);
    }
}


private void showDeliveryDateUnavailable() {
    AppPreferences.showShortMessage(activity.getResources().getString(R.string.checkout_delivery_not_available_date_notification), activity);
}

/**
 * Uses the default locale, unlike buildAvailableDates. On any exception it logs and returns null,
 * and callers pass that null on unchanged.
 */
private String formatDate(Date date, String pattern) {
    DateFormat dateFormat = new SimpleDateFormat(pattern);
    try {
        return dateFormat.format(date);
    } catch (Exception e) {
        Log.e(logTag, "Error Occured while format Date " + e);
    }
    return null;
}

private String ordinalSuffix(int day) {
    // 11, 12 and 13 are checked before the last digit, so 12 gets "th" while 22 gets "nd".
    if (day >= 11 && day <= 13) return "th";
    switch (day % 10) {
        case 1: return "st";
        case 2: return "nd";
        case 3: return "rd";
        default: return "th";
    }
}

/**
 * Lists one entry per day from today for the configured number of future days, dropping days
 * closed all day for this collection method.
 */
private List<CheckoutSelectionDateFormat> buildAvailableDates() {

    int futureDays = BusinessHelper.OrderHeadConfigs.getAllowedFutureDates(activity);

    List<CheckoutSelectionDateFormat> dates = new ArrayList<>();

    String lang = AppPreferences.getLanguageCode(activity);
    // The weekday abbreviation follows the app's language setting and is upper-cased for display.
    Locale locale = new Locale(lang);

    DateFormat dayOfWeekFormat = new SimpleDateFormat("EEE", locale);
    DateFormat fullDateFormat = new SimpleDateFormat(dateTimePattern, locale);

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());

    Calendar endDate = Calendar.getInstance();
    endDate.setTime(new Date());
    // The end is today plus futureDays minus one: 7 gives today and the six following days, 1
    // gives only today, and 0 puts the end at yesterday so the list is empty. calendar is read
    // before endDate, so on the final day it is never later than endDate and that day is included.
    endDate.add(Calendar.DAY_OF_YEAR, futureDays - 1);

    List<PurchaseUnavailableDates> purchaseUnavailableDates =
            BusinessHelper.getBusinessInfo(activity).getPurchaseUnavailableDates();

    while (!calendar.getTime().after(endDate.getTime())) {

        Date currentDate = calendar.getTime();

        String dayOfWeek = dayOfWeekFormat.format(currentDate).toUpperCase();
        String dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String currentReadable = fullDateFormat.format(currentDate);

        CheckoutSelectionDateFormat checkOutDate = new CheckoutSelectionDateFormat();
        checkOutDate.setDateInMonth(dayOfMonth);
        checkOutDate.setDateInWeek(dayOfWeek);
        checkOutDate.setCurrentDate(currentReadable);

        // Advancing before the filter means a skipped day never stalls the loop; currentDate keeps
        // the value of the day being checked.
        calendar.add(Calendar.DATE, 1);

        boolean ignore = false;

        if (!CollectionUtils.isNullOrEmpty(purchaseUnavailableDates)) {
            for (PurchaseUnavailableDates unavailable : purchaseUnavailableDates) {
                // Only the first disabled period of each entry is examined, and
                // getDisabledTimeList must not be empty or get(0) throws.
                DisabledTimePeriodConfig timePeriod =
                        (DisabledTimePeriodConfig) unavailable.getDisabledTimeList().get(0);

                // A day is dropped only when the date matches, the entry's type equals this
                // collection method, and the period spans exactly 00:00 to 23:59; a partial
                // closure keeps the day.
                if (openHourHelper.isSameDay(currentDate, unavailable.getDisabledDate())
                        && collectionMethod.equals(unavailable.getType())
                        && isFullDay(timePeriod.getStartTime(), timePeriod.getEndTime())) {
                    ignore = true;
                }
            }
        }

        if (!ignore) dates.add(checkOutDate);
    }

    Log.d("BusinessDeliveryHourHelper", "Size :" + dates.size());
    return dates;
}

/**
 * If now plus the offset lies within hours, it is suggested directly in lower case, as in "10:45
 * am"; otherwise the helper's next suggested time for the given date is used. The fixed English
 * label is the first format argument.
 */
final String suggestedTimeMessage(String collectionMethod, int minute, int hour, int day, int month, int year, int customOrderTime) {
    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    String suggestedTime;

    if (isValidTimeForMethod(collectionMethod, customOrderTime)) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.add(Calendar.MINUTE, customOrderTime);
        suggestedTime = timeFormat.format(currentTime.getTime()).toLowerCase();
    } else {
        suggestedTime = collectionMethod.equals(CollectionMethod.PICK_UP.toString())
                ? openHourHelper.nextSuggestedTime(day, month, year)
                : deliveryHourHelper.nextSuggestedTime(day, month, year);
    }

    String label = collectionMethod.equals(CollectionMethod.PICK_UP.toString())
            ? pickUpLabel
            : deliveryLabel;

    return String.format(
            activity.getResources().getString(R.string.delivery_suggested_notification),
            label,
            suggestedTime
    );
}

/**
 * Converts the stored value to a 24-hour "HH:mm" string, so "2:05 PM" becomes "14:05"; an empty or
 * unparsable value returns null.
 */
final String getSelectedTime() {

    String dateTime = selectedDateTime;

    SimpleDateFormat sdf = new SimpleDateFormat(dateTimePattern);

    try {
        Date date = sdf.parse(dateTime);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);

        return String.format(twoDigitFormat, hour) + ":" +
                String.format(twoDigitFormat, minutes);

    } catch (ParseException e) {
        return null;
    }
}


private void handleDateSelection(boolean isValid, Date date, AlertDialog datetimeDialog) {
    if (isValid) {
        applyDateSelection(date, datetimeDialog);
    } else {
        showDeliveryDateUnavailable();
    }
}

/**
 * Used when delivery time is disabled, so only a date is chosen. A null weekday from the adapter
 * means no date has been tapped yet.
 */
private void checkDeliveryTime(AlertDialog dialog, int customOrderTime) {
    if (timeSlotAdapter.getDayOfWeek() != null) {
        Date selectedDate = timeSlotAdapter.getSelectedDate();
        int selectedDay = timeSlotAdapter.getDayOfMonth();
        int selectedMonth = timeSlotAdapter.getMonth();
        int selectedYear = timeSlotAdapter.getYear();

        Calendar timeCal = Calendar.getInstance();
        int currentHour = timeCal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = timeCal.get(Calendar.MINUTE);
        // Passing the current hour and minute with the chosen date makes minutesUntil return 0
        // exactly when that date is today.
        int minutesUntilDelivery = minutesUntil(currentMinute, currentHour, selectedDay, selectedMonth, selectedYear);

        boolean isValid;
        // Today is valid only if now plus the offset is within delivery hours; with an offset of
        // 45 at 21:30 it checks 22:15. Other days are valid unless the shop is closed on that
        // date.
        if (minutesUntilDelivery == 0) {
            timeCal.add(Calendar.MINUTE, customOrderTime);
            isValid = deliveryHourHelper.isThisValidTime(
                    selectedDay, selectedMonth, selectedYear,
                    timeCal.get(Calendar.HOUR_OF_DAY), timeCal.get(Calendar.MINUTE)
            );
        } else {
            isValid = !deliveryHourHelper.isShopClosedToday(selectedDay, selectedMonth, selectedYear);
        }

        handleDateSelection(isValid, selectedDate, dialog);
    } else {
        AppPreferences.showShortMessage(
                activity.getResources().getString(R.string.checkout_additonal_choose_date) + " ",
                activity
        );
    }
}

/**
 * Day, month and year come from the shifted calendar, so an offset past midnight checks the next
 * day. Delivery hours are checked whatever collectionMethod holds.
 */
public boolean isValidTimeOffset(int customOrderTime) {
    Calendar timeCal = Calendar.getInstance();
    timeCal.add(Calendar.MINUTE, customOrderTime);

    int selectedDay = timeCal.get(Calendar.DAY_OF_MONTH);
    int selectedMonth = timeCal.get(Calendar.MONTH);
    int selectedYear = timeCal.get(Calendar.YEAR);
    int currentHour = timeCal.get(Calendar.HOUR_OF_DAY);
    int currentMinute = timeCal.get(Calendar.MINUTE);

    return deliveryHourHelper.isThisValidTime(selectedDay, selectedMonth, selectedYear, currentHour, currentMinute);
}

/**
 * Only the exact strings count; "0:00" or "23:59:59" would not be treated as a full day.
 */
public boolean isFullDay(String startTime, String endTime) {
    return startTime.equals("00:00") && endTime.equals("23:59");
}

public void setAsap(){
    // Changes only the displayed text; selectedDateTime keeps whatever it held.
    dateTextView.setText("ASAP");
}

/*
Displays the dialog, where a customer can choose the day and time for ordering

@param customOrderTime minutes from now; earlier times cannot be chosen
@param deliveryHintMessage  text shown as the preparation time note of the dialog

*/
public void showDateTimeDialog(
        final int customOrderTime,
        final String deliveryHintMessage,
        final String orderGuideMessage,
        final TextView view,
        final TextView view2
    ) {

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.activity_checkout_add_info_datetime_dialog_box, null);

    TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
    LinearLayout shopIsClosedLayout = (LinearLayout) dialogView.findViewById(R.id.shopClosedLayout);
    TextView shopIsClosedMessage = (TextView) dialogView.findViewById(R.id.shopClosedMessage);
    TextView shopOpensNext = (TextView) dialogView.findViewById(R.id.shopOpenTime);
    TextView preparationTime = (TextView) dialogView.findViewById(R.id.preparationTimeNote);
    TextView chooseTimePeriod = (TextView) dialogView.findViewById(R.id.chooseTimeHeader);

    // The note text is always set when a hint is given, but only food-truck businesses force it
    // visible; otherwise the layout's own visibility applies.
    if (deliveryHintMessage != null) {
        if(BusinessHelper.isFoodTruckBusiness(activity)) {
            preparationTime.setVisibility(View.VISIBLE);
        }

        preparationTime.setText(deliveryHintMessage);

    } else {
        preparationTime.setVisibility(View.GONE);
    }

    LinearLayout orderTimeRecycleLayout = (LinearLayout) dialogView.findViewById(R.id.orderTimeRecycleLayout);

    LinearLayout dateSelectionView = (LinearLayout) dialogView.findViewById(R.id.dateSelectionView);
    RecyclerView availableOrderDates = (RecyclerView) dialogView.findViewById(R.id.orderAvailableDates);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

    builder.setView(dialogView);
    // Created before the listeners below so each of them can capture and dismiss this dialog.
    final AlertDialog datetimeDialog = builder.create();

    // Closing the dialog by any route, including the close icon, confirmation or back, makes view
    // and view2 clickable again.
    datetimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            view.setClickable(true);
            view2.setClickable(true);
        }
    });

    ImageView ibClose = (ImageView) dialogView.findViewById(R.id.add2CartDialogClose);
    final Button bNowTime = (Button) dialogView.findViewById(R.id.customTimeBtn);

    availableOrderDates.setLayoutManager(linearLayoutManager);

    if(this.collectionMethod.equals(CollectionMethod.DELIVER.toString()) && isDeliveryTimeDisabled(activity)) {
        dialogTitle.setText(activity.getResources().getString(R.string.checkout_add_info_screen_time_only_disabled_dialogbox_title));
    }

    // Food-truck pickup hides the date row; CustomTimeConfirmListener then uses today's date
    // instead of the adapter's selection.
    if(this.collectionMethod.equals(CollectionMethod.PICK_UP.name()) && BusinessHelper.isFoodTruckBusiness(activity)) {
        dialogTitle.setText(activity.getResources().getString(R.string.checkout_add_info_screen_time_only_dialogbox_title));
        dateSelectionView.setVisibility(View.GONE);
    }

    // A new adapter with freshly built dates is made on every showing, and the listeners read this
    // new instance.
    this.timeSlotAdapter = new CheckoutSelectionDateAdapter(buildAvailableDates(),activity,openHourHelper,dateTextView,shopIsClosedLayout,orderTimeRecycleLayout,true,this.collectionMethod,deliveryHourHelper,bNowTime,shopOpensNext,preparationTime,shopIsClosedMessage);

    availableOrderDates.setAdapter(timeSlotAdapter);

    // customOrderTime becomes the offset used to preset the picker and to reject times that are
    // too soon.
    bNowTime.setOnClickListener(new CustomTimeClickListener(this,customOrderTime,bNowTime));
    Button bSetOrderReady = (Button) dialogView.findViewById(R.id.setOrderReadyTimeBtn);

    bSetOrderReady.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Delivery with time disabled validates the chosen date against delivery hours. Any
            // other case only needs non-empty date text, and "ASAP" counts.
            if (collectionMethod.equals(CollectionMethod.DELIVER.toString()) && isDeliveryTimeDisabled(activity)) {
                checkDeliveryTime(datetimeDialog,customOrderTime);
            } else {
                validateAndDismiss(datetimeDialog);
            }
        }
    });

    ibClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            datetimeDialog.dismiss();
        }
    });

    datetimeDialog.show();
}


/**
 * A configured hint is used unless its isEmpty() is true. In that case the hint falls back to one based
 * on category_type. The name field is always filled from the account's first name.
 */
public void updateNoteHint() {
    SessionAccount sessionAccount = AppPreferences.getUserAccountDetails(activity);

    // Only the literals "PICK_UP" and "DELIVER" reach the configured hints; any other method goes
    // straight to the category fallback.
    if (this.collectionMethod.equals("PICK_UP") && !BusinessHelper.OrderHeadConfigs.getPickupCheckoutNoteHint(activity).isEmpty()) {
         instructionsEditText.setHint(BusinessHelper.OrderHeadConfigs.getPickupCheckoutNoteHint(activity).get());
    } else if (this.collectionMethod.equals("DELIVER") && !BusinessHelper.OrderHeadConfigs.getDeliveryCheckoutNoteHint(activity).isEmpty()) {
        instructionsEditText.setHint(BusinessHelper.OrderHeadConfigs.getDeliveryCheckoutNoteHint(activity).get());
    } else {
        if (activity.getString(R.string.category_type).equals("restaurant")) {
            instructionsEditText.setHint(activity.getString(R.string.checkout_add_info_screen_instructions_hint_restaurant));
        } else if(activity.getString(R.string.category_type).equals("shopping")) {
            instructionsEditText.setHint(activity.getString(R.string.checkout_add_info_screen_instructions_hint_shopping));
        } else {
            // Category types other than restaurant and shopping get no hint.
            instructionsEditText.setHint("");
        }
    }

    nameEditText.setText(sessionAccount.getFirstName());
}

public String getSelectedDateTime() {
    return this.selectedDateTime;
}

public void scheduleAfter(long minutes) {
    Calendar cal = Calendar.getInstance();
    // The cast keeps only the int range of minutes. At 12:10, a value of 20 stores the moment
    // 12:30 PM of today.
    cal.add(Calendar.MINUTE, (int) minutes);

    this.selectedDateTime = formatDate(cal.getTime(), dateTimePattern);
    // The field shows "ASAP" while selectedDateTime holds the exact moment passed to the callback.
    dateTextView.setText("ASAP");
    callback.onDeliveryTimeChanged(this.selectedDateTime);
}
}
