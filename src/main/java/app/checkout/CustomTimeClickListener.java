/*
 * Opens a second dialog where the customer picks a time for the date chosen in the main dialog,
 * and wires its confirm and close buttons. With the order-throttling add-on active, a number
 * picker filled by an OrderThrottlingHelper replaces the clock picker. That helper is stored on
 * the CheckoutDateTimeHelper so the confirm listener can read its choice, and it is disposed when
 * the dialog closes. Otherwise the clock picker is preset from the stored selection or from now
 * plus the offset.
 */
package app.checkout;

import android.app.AlertDialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.OrderThrottlingHelper;

import java.util.Calendar;

class CustomTimeClickListener implements  View.OnClickListener {

    final CheckoutDateTimeHelper helper;
    final int offset;
    final Button timeButton;

    CustomTimeClickListener(CheckoutDateTimeHelper helper,int offset,Button timeButton) {
        this.helper = helper;
        this.offset = offset;
        this.timeButton = timeButton;
    }

    private void initPicker(TimePicker timePicker) {
        if (helper.getSelectedTime() != null) {
            // getSelectedTime gives "HH:mm", so "14:05" yields hour 14 and minute 5.
            int hour = Integer.valueOf(helper.getSelectedTime().split(":")[0]);
            int minute = Integer.valueOf(helper.getSelectedTime().split(":")[1]);
            // TimePicker.setHour and setMinute exist from API 23; older versions use the
            // current-hour setters.
            if (Build.VERSION.SDK_INT > 22) {
                setPickerTime(timePicker,hour,minute);
            } else {
                setPickerTimeLegacy(timePicker,hour,minute);
            }
        } else {
            // A negative offset is treated as zero, so the preset is never earlier than now.
            int customTime = offset > 0 ? offset : 0;
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, customTime);
            // The preset is applied only when now plus the offset falls on the selected day of the
            // month; otherwise the picker keeps its own initial time.
            if (helper.timeSlotAdapter.getDayOfMonth() == cal.get(Calendar.DAY_OF_MONTH)) {
                if (Build.VERSION.SDK_INT > 22) {
                    setPickerTime(timePicker,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
                } else {
                    setPickerTimeLegacy(timePicker,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
                }
            }
        }
    }

    private void setPickerTime(TimePicker timePicker, int hour, int minute) {
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
    }

    private void setPickerTimeLegacy(TimePicker timePicker, int hour, int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
        LayoutInflater inflater = helper.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_checkout_add_info_datetime_dialog_custom_time_box, null);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.customTimePicker);
        Button tBtn = (Button) dialogView.findViewById(R.id.customTimeConfirm);
        LinearLayout progressCircleArea = (LinearLayout) dialogView.findViewById(R.id.progressCircleArea);
        ImageView ibClose = (ImageView) dialogView.findViewById(R.id.customTimeDialogClose);
        NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.customNumberPicker);

        if (BusinessHelper.isBusinessAddOnActivated(PluginSummary.PlugIn.APPLOVA_ORDER_THROTTLING.getId(), helper.activity.getApplicationContext())) {
            timePicker.setVisibility(View.GONE);
            numberPicker.setVisibility(View.VISIBLE);

            // The throttling helper gets the adapter's selected weekday and date, the
            // opening-hours helper, and the confirm button and progress area it controls.
            helper.orderThrottlingHelper = new OrderThrottlingHelper(helper.activity, helper.openHourHelper, numberPicker, helper.timeSlotAdapter.getDayOfWeek(), helper.timeSlotAdapter.getSelectedDate(), tBtn, progressCircleArea);
            helper.orderThrottlingHelper.filterBusinessOperationHours();
            final OrderThrottlingHelper throttling = helper.orderThrottlingHelper;
            // Disposing on dismiss covers both the close icon and the confirm path, since both end
            // by dismissing this dialog.
            alertDialog.setOnDismissListener(dialog -> throttling.dispose());
        } else {
            initPicker(timePicker);
        }

        tBtn.setOnClickListener(new CustomTimeConfirmListener(this, timePicker,alertDialog));
        ibClose.setOnClickListener(new CustomTimeCloseListener(this,alertDialog));
        alertDialog.show();
    }
}
