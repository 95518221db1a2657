/*
 * Builds the list of order times shown in a NumberPicker for one chosen day.
 * filterBusinessOperationHours takes that day's slots from BusinessOpenHourHelper and, when the
 * date is today, drops slots already past. If a stored throttling config matches the day or
 * "EVERYDAY", the slots go to the availability service and the picker is filled later from the
 * reply. Otherwise the local slots are shown at once. During a request the confirm button is
 * hidden and the progress area shown, and the Observer switches them back. selectedTime follows
 * the picker, and disposables holds the running request so dispose can drop it.
 */
package io.jalrivik.basic.util.helper;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.annimon.stream.Stream;

import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.request.OrderThrottlingRequest;
import io.jalrivik.basic.rest.response.OrderThrottlingConfig;
import io.jalrivik.basic.rest.response.OrderThrottlingResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.di.ActivityComponent2;

import app.service.BusinessService;

import io.reactivex.SingleObserver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OrderThrottlingHelper {
    /**
     * Output looks like yyyy-MM-ddTHH:mm:ss followed by a numeric zone offset such as +0530, which
     * is the date string sent in the request.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    /**
     * Package-private so OrderThrottlingHelper_MembersInjector can assign it; it stays null until
     * inject(this) runs in the constructor.
     */
    BusinessService businessStoreViewModel;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private String selectedDate;
    private BusinessOpenHourHelper businessOpenHourHelper;
    private NumberPicker numberPicker;
    private LinearLayout progressBarArea;
    private Button confirmButton;
    private Date selectedFullDate;
    private String selectedTime;
    private Activity currentActivity;
    ActivityComponent2 businessStoreComponent;

    public OrderThrottlingHelper(Activity context, BusinessOpenHourHelper businessOpenHourHelper,
                                 NumberPicker numberPicker, String datePoint, Date date,
                                 Button confirmButton, LinearLayout progressBarArea) {
        this.currentActivity = context;
        JalrivikApp app = (JalrivikApp) context.getApplicationContext();
        businessStoreComponent = app.appComponent.authInjector().build();
        // Must run before filterBusinessOperationHours, which calls businessStoreViewModel when a
        // config matches.
        businessStoreComponent.inject(this);
        this.businessOpenHourHelper = businessOpenHourHelper;
        this.numberPicker = numberPicker;
        // Stays empty if no slot is ever shown, for example when every slot today has passed.
        this.selectedTime = "";
        this.selectedDate = datePoint;
        this.selectedFullDate = date;
        this.confirmButton = confirmButton;
        this.progressBarArea = progressBarArea;
    }

    // Keeps only the time slots that are still ahead of the current time of day.
    private List<String> filterPastTime(List<String> timeSlots) {
        List<String> slots = new ArrayList<>();
        // 12-hour clock with AM/PM, so "02:30 PM" parses to HOUR_OF_DAY 14 and MINUTE 30.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        Calendar currentTime = Calendar.getInstance();
        // Created after currentTime, and only its hour and minute are overwritten, so it keeps
        // today's date and a seconds value no earlier than now's; a slot in the current minute can
        // still count as later.
        Calendar givenTime = Calendar.getInstance();
        Stream.of(timeSlots).forEach(value -> {
            try {
                Date date = format.parse(value);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                givenTime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                givenTime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                if (givenTime.after(currentTime)) {
                    slots.add(value);
                }
            } catch (ParseException e) {
                // A slot that fails to parse is logged and left out of the result.
                Log.e(getClass().getName(), "Parsing date exception");
            }
        });
        return slots;
    }

    private void onPostAPIRequest() {
        confirmButton.setVisibility(View.VISIBLE);
        progressBarArea.setVisibility(View.GONE);
    }

    private void onPreAPIRequest() {
        confirmButton.setVisibility(View.GONE);
        progressBarArea.setVisibility(View.VISIBLE);
    }

    // Requests the available times only when a throttling config applies to the selected day.
    private boolean sendApiRequestAndGetRequestSendStatus
            (String requestDate, String selectedDay, List<OrderThrottlingConfig> configEntries,
             List<String> businessHours) {
        // Null or empty configs return false, so the caller shows the local slots unchanged.
        if (configEntries == null || configEntries.isEmpty()) {
            return false;
        }
        for (OrderThrottlingConfig configEntry : configEntries) {
            // The first entry whose day equals selectedDay, ignoring case, or is "EVERYDAY"
            // decides; later entries are not checked.
            if (configEntry.getDayOfWeek().equalsIgnoreCase(selectedDay)
                    || configEntry.getDayOfWeek().equalsIgnoreCase("EVERYDAY")) {
                OrderThrottlingRequest request = new OrderThrottlingRequest();
                request.setDate(requestDate);
                request.setAvailableTime(businessHours);
                onPreAPIRequest();
                businessStoreViewModel.getOrderThrottlingAvailability(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OrderThrottlingHelper.Observer());
                // True means only that the request was started; the picker is filled later in
                // Observer.onSuccess or left as is on error.
                return true;
            }
        }
        return false;
    }

    private void updateBusinessOperationHoursList(List<String> value) {
        // An empty list hides the confirm button and leaves the picker untouched, so no time can
        // be confirmed.
        if (!value.isEmpty()) {
            numberPicker.setVisibility(View.VISIBLE);
            // The range indexes displayedValues, so 3 slots give values 0 to 2.
            numberPicker.setMaxValue(value.size() - 1);
            numberPicker.setMinValue(0);
            if (!value.isEmpty()) {
                // Defaults to the first slot, because the listener below only fires when the value
                // changes.
                selectedTime = value.get(0);
            }
            final String[] displayedValues = new String[value.size()];
            value.toArray(displayedValues);
            numberPicker.setDisplayedValues(displayedValues);
            numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                // newVal indexes the array captured in this call, so a later call installs a new
                // listener over the new list.
                selectedTime = displayedValues[newVal];
            });
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    public void filterBusinessOperationHours() {
        String requestDate = DATE_FORMATTER.format(selectedFullDate).toUpperCase();
        List<String> businessOperationHours = businessOpenHourHelper
                .getBusinessOperationHoursAsTimeSlots(selectedDate);
        // Past slots are dropped only for today; future dates keep every slot.
        if (DateUtils.isToday(selectedFullDate.getTime())) {
            businessOperationHours = filterPastTime(businessOperationHours);
        }
        // The local list is shown only when no request was sent; otherwise the Observer shows the
        // server's list.
        if (!sendApiRequestAndGetRequestSendStatus(requestDate, selectedDate,
                BusinessHelper.getOrderThrottlingConfigurations(currentActivity.getApplicationContext()),
                businessOperationHours)) {
            updateBusinessOperationHoursList(businessOperationHours);
        }
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    /**
     * Drops a request still running, so its answer no longer reaches the closed dialog's views.
     */
    public void dispose() {
        disposables.clear();
    }

    /**
     * Its callbacks run on the main thread because of observeOn, so they can change views
     * directly.
     */
    public final class Observer implements SingleObserver<OrderThrottlingResponse> {
        @Override
        public void onError(Throwable throwable) {
            onPostAPIRequest();
            Toast toast = Toast.makeText(currentActivity.getApplicationContext(),
                    "Something went wrong" + throwable.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Kept so dispose() can drop this subscription before it delivers.
            disposables.add(d);
        }

        @Override
        public void onSuccess(OrderThrottlingResponse response) {
            onPostAPIRequest();
            // The server's available times replace the local slots, and an empty reply hides the
            // confirm button.
            updateBusinessOperationHoursList(response.getAvailableTime());
        }
    }
}
