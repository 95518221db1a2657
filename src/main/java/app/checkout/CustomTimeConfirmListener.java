/*
 * Confirms the custom time dialog. It reads hour and minute from the throttling number picker or
 * the clock picker, chooses which date to check, and validates the time against opening or
 * delivery hours. processTime then rejects a past time, suggests a later time when the choice
 * falls within the required offset, stores a valid choice through onTimePicked, or reports the
 * time as unavailable. All shared state, including the adapter, the throttling helper and the hour
 * helpers, is read through the CheckoutDateTimeHelper held by the click listener that created this
 * one.
 */
package app.checkout;

import android.app.AlertDialog;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.util.helper.BusinessHelper;

import app.util.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class CustomTimeConfirmListener implements  View.OnClickListener {
    final CustomTimeClickListener clickListener;
    final TimePicker picker;
    final AlertDialog dialog;

    CustomTimeConfirmListener(CustomTimeClickListener clickListener,TimePicker picker,AlertDialog dialog) {
        this.clickListener = clickListener;
        this.picker = picker;
        this.dialog = dialog;
    }

    private void processTime(int hour, int minute, Date date, int day, int month, int year, boolean isValid) {
        // Validate if the selected time is not passed and above plus valid
        int minutes = clickListener.helper.minutesUntil(minute, hour, day, month, year);
        String msg = null;

        // A negative count means the time has passed on that date; the message is shown and the
        // dialog stays open.
        if (minutes < 0) {
            msg = clickListener.helper.activity.getResources().getString(R.string.checkout_select_passed_time);
        } else if (minutes <= clickListener.offset && clickListener.offset > 0 && isValid) {
            // The chosen time is within the required offset
            // Calculate the suggested time that can be used
            msg = clickListener.helper.suggestedTimeMessage(clickListener.helper.collectionMethod, minute, hour, day, month, year, clickListener.offset);
        } else {
            // Reached when the time is more than the offset ahead, when the offset is zero or
            // less, or when the time is invalid. With an offset of 30, a valid time 45 minutes
            // ahead is stored, and an invalid one gets the not-available message.
            if (isValid) {
                clickListener.helper.onTimePicked(date,hour,minute, clickListener.timeButton, this.dialog);
            } else {
                clickListener.helper.showNotAvailable();
            }
        }

        if (msg != null) {
            AppPreferences.showShortMessage(msg, clickListener.helper.activity);
        }
    }

    @Override
    public void onClick(View v) {
        int hour;
        int minute;

        if (BusinessHelper.isBusinessAddOnActivated(PluginSummary.PlugIn.APPLOVA_ORDER_THROTTLING.getId(), clickListener.helper.activity.getApplicationContext())) {
            // The throttling picker's text is parsed with an English locale, so "02:15 PM" gives
            // hour 14 and minute 15.
            SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
            Date date = null;
            try {
                date = df.parse(clickListener.helper.orderThrottlingHelper.getSelectedTime());
                Calendar calendar = Calendar.getInstance(); // creates calendar
                calendar.setTime(date);                     // sets calendar time/date
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } catch (ParseException e) {
                Log.e(getClass().getName(), "Parsing date exception" + clickListener.helper.orderThrottlingHelper.getSelectedTime());
                // On a parse failure the time falls back to midnight, which is then validated like
                // any other choice.
                hour = minute = 0;
            }

        } else {
            if (Build.VERSION.SDK_INT > 22) {
                hour = picker.getHour();
                minute = picker.getMinute();
            } else {
                hour = picker.getCurrentHour();
                minute = picker.getCurrentMinute();
            }
        }

        Calendar selectedTime = Calendar.getInstance();
        Date currentTime = selectedTime.getTime();
        int day;
        int month;
        int year;
        boolean isValid;
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");

        // Food-truck businesses always use today's weekday, which is never null; others need a
        // date tapped in the date list, otherwise the choose-date message is shown.
        String dayOfWeek = BusinessHelper.isFoodTruckBusiness(clickListener.helper.activity) ? sdf.format(currentTime).toUpperCase() : clickListener.helper.timeSlotAdapter.getDayOfWeek();
        if (dayOfWeek != null) {
            if (BusinessHelper.isFoodTruckBusiness(clickListener.helper.activity)) {
                day = selectedTime.get(Calendar.DAY_OF_MONTH);
                month = selectedTime.get(Calendar.MONTH);
                year = selectedTime.get(Calendar.YEAR);
                // Food-truck choices are checked against opening hours for today whatever the
                // collection method.
                isValid = clickListener.helper.openHourHelper.isThisValidTime(day, month, year, hour, minute);
            } else {
                // The adapter's date replaces the current time so onTimePicked combines the chosen
                // date with the picked hour and minute.
                currentTime = clickListener.helper.timeSlotAdapter.getSelectedDate();
                day = clickListener.helper.timeSlotAdapter.getDayOfMonth();
                month = clickListener.helper.timeSlotAdapter.getMonth();
                year = clickListener.helper.timeSlotAdapter.getYear();
                isValid = false;
                if (clickListener.helper.collectionMethod.equals(CollectionMethod.PICK_UP.toString())) {
                    isValid = clickListener.helper.openHourHelper.isThisValidTime(day, month, year, hour, minute);
                } else {
                    isValid = clickListener.helper.deliveryHourHelper.isThisValidTime(day, month, year, hour, minute);
                }
            }
            processTime(hour, minute, currentTime, day, month, year, isValid);
        } else {
            AppPreferences.showShortMessage(clickListener.helper.activity.getResources().getString(R.string.checkout_additonal_choose_date)+ " ", clickListener.helper.activity);
        }

    }
}
