/*
 * Shows a row of selectable dates for checkout and keeps the panels around it in step: the time
 * layout, a closed notice with its message, an opening-hours line and an availability note. The
 * constructor fills the panels for today through updateDisplay, using the pick-up hour helper or
 * the delivery hour helper according to the collection method. A cell is painted as selected when
 * it is the tapped position or, while a time is marked selected, when it falls on today's day of
 * month; the second case also stores that date. A tap clears the chosen time, stores the tapped
 * date's parts for the getters, resets the panels and redraws every cell.
 */
package ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.DeliverySupportedAreaType;
import io.jalrivik.basic.util.helper.BusinessDeliveryHourHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.BusinessOpenHourHelper;
import io.jalrivik.basic.util.helper.CheckoutSelectionDateFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckoutSelectionDateAdapter extends RecyclerView.Adapter<CheckoutSelectionDateAdapter.DateViewHolder> {

    private static String LOG_TAG = "CheckoutSelectionDateAdapter";
    private static String DAY_OF_WEEK_FORMAT = "EEEE";
    /**
     * Pattern of each item's date string: year, month and day, then the hour without a leading
     * zero, minutes and an AM/PM marker. It is parsed without an explicit locale, so the AM/PM
     * text must match the default locale.
     */
    private static String DATE_TIME_FORMAT = "yyyy-MM-dd h:mm a";
    private List<CheckoutSelectionDateFormat> items;
    private Activity activity;
    private BusinessOpenHourHelper openHourHelper;
    private BusinessDeliveryHourHelper deliveryHourHelper;
    /**
     * Adapter position of the tapped cell, -1 until the first tap; it is public, so the owning
     * screen can read or reset it.
     */
    public int selectedPosition = -1;
    /**
     * These date parts stay zero and selectedDate stays null until a tap or a bind that matches
     * today stores a date.
     */
    private int dayOfMonth;
    private int month;
    private int year;
    private Date selectedDate;
    private String dayOfWeek;
    private TextView selectedTimeView, openTimeText, availabilityText, messageText;
    private LinearLayout closedLayout, timeLayout;
    /**
     * True while a time is marked selected; a tap sets it false, which stops binds from
     * re-selecting today's cell.
     */
    private boolean timeSelected;
    /**
     * Compared against CollectionMethod.PICK_UP's string, and any other value takes the delivery
     * branches; isDeliveryTimeDisabled alone checks for DELIVER. It must be non-null, because the
     * constructor already calls equals on it.
     */
    private String collectionMethod;
    private Button chooseTimeButton;

    public CheckoutSelectionDateAdapter(List<CheckoutSelectionDateFormat> items, Activity activity,
                                        BusinessOpenHourHelper openHourHelper, TextView selectedTimeView,
                                        LinearLayout closedLayout, LinearLayout timeLayout, boolean timeSelected,
                                        String collectionMethod,
                                        BusinessDeliveryHourHelper deliveryHourHelper,
                                        Button chooseTimeButton, TextView openTimeText,
                                        TextView availabilityText, TextView messageText) {

        this.items = items;
        this.activity = activity;
        this.openHourHelper = openHourHelper;
        this.selectedTimeView = selectedTimeView;
        this.closedLayout = closedLayout;
        this.timeLayout = timeLayout;
        this.timeSelected = timeSelected;
        this.collectionMethod = collectionMethod;
        this.deliveryHourHelper = deliveryHourHelper;
        this.chooseTimeButton = chooseTimeButton;
        this.openTimeText = openTimeText;
        this.availabilityText = availabilityText;
        this.messageText = messageText;

        // Runs before any bind, so the panels show today's state as soon as the adapter is built;
        // the layouts, texts and helpers it uses must be non-null by then.
        updateDisplay();
    }

    /**
     * Only the day-of-month fields are compared. For example, an item on the 5th is selected
     * whenever today is also the 5th and timeSelected is true. Because this runs during binding,
     * scrolling that cell into view rewrites the stored date parts. A parse failure is logged and
     * returns false, so the cell is drawn as unselected.
     */
    private boolean selectIfToday(String currentDate) {
        DateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
        boolean selected = false;

        try {
            Date date = dateTimeFormat.parse(currentDate);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            Date today = new Date();
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(today);

            if (todayCal.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH) && timeSelected) {
                updateAvailability(todayCal.get(Calendar.DAY_OF_MONTH));
                updateSelectedDate(date);
                selected = true;
            }

        } catch (ParseException pe) {
            Log.e(LOG_TAG, "Error Occured while format date" + pe);
        }

        return selected;
    }

    /**
     * Stores the weekday, day, month and year of the given date. The weekday is formatted in
     * English, as onDateSelected does, and upper-cased in the default locale.
     */
    private void updateSelectedDate(Date date) {
        DateFormat dayOfWeekFormat = new SimpleDateFormat(DAY_OF_WEEK_FORMAT, Locale.ENGLISH);
        DateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);

        String dayOfWeek = dayOfWeekFormat.format(date).toUpperCase();
        setDayOfWeek(dayOfWeek);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        setDayOfMonth(dayOfMonth);
        setMonth(month);
        setYear(year);

        // Formatting and re-parsing with a pattern that stops at minutes drops the seconds and
        // milliseconds, so the stored Date is the start of that minute; a failure is only logged
        // and keeps the previous selectedDate.
        String selectedDate = dateTimeFormat.format(date);
        try {
            setSelectedDate(dateTimeFormat.parse(selectedDate));
        } catch (Exception e) {
            Log.d(LOG_TAG, "Error Occured While Format Date :" + e);
        }
    }

    /**
     * Hides the note when the day is not today or delivery has a world-wide range. When the day is
     * today and the helper's start-to-end check is true, the note is shown. When that check is
     * false, the method returns without touching the note, so it keeps its previous visibility.
     */
    private void updateAvailability(int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        int todayDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        if (todayDayOfMonth == dayOfMonth) {
            if (collectionMethod.equals(CollectionMethod.PICK_UP.toString())) {
                if (openHourHelper.isCurrentDayBetweenStartAndEndDate()) {
                    availabilityText.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                // Each call reads the delivery support range from the business info that
                // BusinessHelper returns for the activity.
                String supportedDeliveryRange = BusinessHelper.getBusinessInfo(activity).getDeliverySettings().getDeliverySupportRange();
                if (!supportedDeliveryRange.equals(DeliverySupportedAreaType.WORLD_WIDE.name())) {
                    if (deliveryHourHelper.isCurrentDayBetweenStartAndEndDate()) {
                        availabilityText.setVisibility(View.VISIBLE);
                    }
                    return;
                }

            }
        }
        availabilityText.setVisibility(View.GONE);
    }

    private void updateDisplay() {
        /**
         * Update Time Layout
         */
        Calendar cal = Calendar.getInstance();
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // Delivery can have time choice switched off; then the time layout stays hidden even on an
        // open day.
        if (isDeliveryTimeDisabled()) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
        }

        // The closed notice starts hidden and only the closed branches below show it.
        closedLayout.setVisibility(View.GONE);

        // There are two closed cases. If the day is closed, the general closed message is shown.
        // If the day is open but the helper returns no opening wording, the closed-today message
        // is shown. Both cases hide the time layout.
        boolean todayClosed;
        if (collectionMethod.equals(CollectionMethod.PICK_UP.toString())) {
            todayClosed = openHourHelper.isShopClosedToday(dayOfMonth, month, year);
        } else { //Delivery
            todayClosed = deliveryHourHelper.isShopClosedToday(dayOfMonth, month, year);
        }

        if (todayClosed) {
            closedLayout.setVisibility(View.VISIBLE);
            showClosedMessage();
            timeLayout.setVisibility(View.GONE);
        } else {
            openTimeText.setVisibility(View.VISIBLE);

            String openTimeWording;
            if (collectionMethod.equals(CollectionMethod.PICK_UP.toString())) {
                // The helper receives the Calendar for now, and its wording is rendered as HTML
                // through Html.fromHtml.
                openTimeWording = openHourHelper.getBusinessOpenTimeWording(cal);
                if (openTimeWording != null) {
                    openTimeText.setText(Html.fromHtml(openTimeWording));
                } else {
                    closedLayout.setVisibility(View.VISIBLE);
                    showClosedTodayMessage();
                    timeLayout.setVisibility(View.GONE);
                }
            } else {
                openTimeWording = deliveryHourHelper.getBusinessOpenTimeWording(cal);
                if (openTimeWording != null) {
                    openTimeText.setText(Html.fromHtml(openTimeWording));
                } else {
                    closedLayout.setVisibility(View.VISIBLE);
                    showClosedTodayMessage();
                    timeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showClosedMessage() {
        if (collectionMethod.equals(CollectionMethod.PICK_UP.toString())) {
            messageText.setText(activity.getString(R.string.checkout_add_info_screen_instructions_shop_closed));
        } else {
            messageText.setText(activity.getString(R.string.checkout_add_info_screen_instructions_delivery_closed));
        }
    }

    /**
     * Called only by updateDisplay when today has no opening wording; onDateSelected shows
     * showClosedMessage for that same case.
     */
    private void showClosedTodayMessage() {
        if (collectionMethod.equals(CollectionMethod.PICK_UP.toString())) {
            messageText.setText(activity.getString(R.string.checkout_add_info_screen_instructions_shop_closed_today));
        } else {
            messageText.setText(activity.getString(R.string.checkout_add_info_screen_instructions_delivery_closed_today));
        }
    }

    /**
     * Only DELIVER consults the business setting; pick-up and any other method report time
     * selection as enabled.
     */
    private boolean isDeliveryTimeDisabled() {
        boolean deliveryTimeDisabled = false;

        if (collectionMethod.equals(CollectionMethod.DELIVER.toString())) {
            deliveryTimeDisabled = BusinessHelper.isOnlyDeliveryTimeDisabled(activity);
        }

        return deliveryTimeDisabled;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the item layout's root layout params are not applied.
        View itemView = inflater.inflate(R.layout.checkout_screen_order_date, null);
        return new DateViewHolder(itemView);
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (items != null) {
            size = items.size();
        }

        return size;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getMonth() {
        return month;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public int getYear() {
        return year;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        CheckoutSelectionDateFormat item = items.get(position);
        holder.dayOfWeekText.setText(item.getDateInWeek());
        holder.dayOfMonthText.setText(item.getDateInMonth());

        // Because of the short-circuit, selectIfToday and its side effect of storing today's date
        // run only for cells other than the tapped one. With selectedPosition still -1 and
        // timeSelected true, today's cell is highlighted and its date stored during binding.
        if (position == selectedPosition || selectIfToday(item.getCurrentDate())) {
            holder.dayLayout.setBackgroundColor(activity.getResources().getColor(R.color.theme_main_color));
        } else {
            holder.dayLayout.setBackgroundColor(activity.getResources().getColor(R.color.darker_grey));
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout dayLayout;
        private TextView dayOfWeekText;
        private TextView dayOfMonthText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dayLayout = (LinearLayout) itemView.findViewById(R.id.checkoutDayLayout);
            dayOfMonthText = (TextView) itemView.findViewById(R.id.checkoutDayOfMonth);
            dayOfWeekText = (TextView) itemView.findViewById(R.id.checkoutDayOfWeek);

            // Order matters: timeSelected is cleared before the redraw so that binds stop
            // highlighting today, and selectedPosition is set before notifyItemRangeChanged so the
            // tapped cell draws in the theme color and every other cell in grey.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timeSelected = false;
                    chooseTimeButton.setText(activity.getString(R.string.choose_time_text));
                    selectedTimeView.setText("");

                    selectedPosition = getAdapterPosition();
                    CheckoutSelectionDateFormat item = items.get(selectedPosition);
                    String selectedDate = item.getCurrentDate();
                    onDateSelected(selectedDate);

                    // The previous selected position has already been overwritten, so every cell
                    // is redrawn to clear the old highlight.
                    notifyItemRangeChanged(0, items.size());
                }
            };

            itemView.setOnClickListener(click);
            dayLayout.setOnClickListener(click);
        }

        /**
         * Parses the tapped item's date in the default locale, as selectIfToday does (the dates
         * are formatted in the app's language, which is the default locale), stores its parts,
         * then sets the panels for that date. Any exception other than ParseException, including
         * failures from the hour helpers, is shown as closed with the time layout hidden. A parse
         * failure is only logged and leaves the panels as they were.
         */
        private void onDateSelected(String selectedDate) {
            DateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
            DateFormat dayOfWeekFormat = new SimpleDateFormat(DAY_OF_WEEK_FORMAT, Locale.ENGLISH);
            try {
                Date date = dateTimeFormat.parse(selectedDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);

                // The parts are stored before any panel work, so the getters reflect the tap even
                // if a later step throws.
                setMonth(month);
                setDayOfMonth(dayOfMonth);
                setYear(year);
                setSelectedDate(date);

                String dayOfWeek = dayOfWeekFormat.format(date).toUpperCase();
                setDayOfWeek(dayOfWeek);

                if (isDeliveryTimeDisabled()) {
                    timeLayout.setVisibility(View.GONE);
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                }
                closedLayout.setVisibility(View.GONE);

                // A fresh Calendar for the selected date, which is also the one passed to the hour
                // helpers for the opening wording.
                cal = Calendar.getInstance();
                cal.setTime(date);
                int selectedDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                int selectedMonth = cal.get(Calendar.MONTH);
                int selectedYear = cal.get(Calendar.YEAR);

                // The availability note depends on whether the tapped date is today; see
                // updateAvailability.
                updateAvailability(selectedDayOfMonth);

                boolean todayClosed;
                if (collectionMethod.equals(CollectionMethod.PICK_UP.toString())) {
                    todayClosed = openHourHelper.isShopClosedToday(selectedDayOfMonth, selectedMonth, selectedYear);
                } else { //Delivery
                    todayClosed = deliveryHourHelper.isShopClosedToday(selectedDayOfMonth, selectedMonth, selectedYear);
                }

                // An open day with wording shows that wording. A closed day, or an open day
                // without wording, shows the closed notice and hides the time layout; the
                // opening-hours line keeps its current text.
                if (!todayClosed) {
                    openTimeText.setVisibility(View.VISIBLE);

                    if (collectionMethod.equals(CollectionMethod.PICK_UP.toString())) {
                        String openTimeWording = openHourHelper.getBusinessOpenTimeWording(cal);
                        if (openTimeWording != null) {
                            openTimeText.setText(Html.fromHtml(openTimeWording));
                        } else {
                            closedLayout.setVisibility(View.VISIBLE);
                            showClosedMessage();
                            timeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        String openTimeWording = deliveryHourHelper.getBusinessOpenTimeWording(cal);
                        if (openTimeWording != null) {
                            openTimeText.setText(Html.fromHtml(openTimeWording));
                        } else {
                            closedLayout.setVisibility(View.VISIBLE);
                            showClosedMessage();
                            timeLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    closedLayout.setVisibility(View.VISIBLE);
                    showClosedMessage();
                    timeLayout.setVisibility(View.GONE);
                }
            } catch (ParseException pe) {
                Log.e(LOG_TAG, "Error Occurred while format date" + pe);
            } catch (Exception e) {
                closedLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                Log.e(LOG_TAG, "Error Occurred " + e);
            }

        }

    }
}
