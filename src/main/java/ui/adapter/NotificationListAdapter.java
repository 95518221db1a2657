/*
 * Shows the user's notifications in a list, each row with an icon and status title chosen by event
 * name, the message and a reformatted received date. Tapping a row opens a dialog with the full
 * message. For events other than custom sales orders and broadcasts, the dialog also has a button
 * that routes through openTarget. openTarget picks product detail, purchase history, the products
 * screen or the starter screen from the event name and correlation id. A message id given at
 * construction makes the matching row open its dialog by itself the first time it is bound.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.cart.PurchaseHistoryFragment;

import io.applova.clermont.app.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.rest.domain.UserNotification;

import app.util.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import notification.NotificationEvent;

public class NotificationListAdapter extends BaseAdapter {
    /**
     * Public so a host can supply its own manager; when it is left null, openTarget fills it from
     * the context, which must then be a FragmentActivity.
     */
    public FragmentManager fragmentManager;
    ImageView iconView;
    private List<UserNotification> notifications;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Id of the notification whose dialog should open on first bind; -1 means none, and getView
     * sets it back to -1 after showing the dialog so it appears only once.
     */
    private long highlightMessageId;
    /**
     * These widget fields, like iconView, are reassigned in every getView call, so they refer to
     * whichever row was bound last.
     */
    private LinearLayout listArea;
    private TextView messageText;
    private TextView dateText;
    private TextView titleText;

    public NotificationListAdapter(Context context, List<UserNotification> notifications, long highlightMessageId) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notifications = notifications;
        this.highlightMessageId = highlightMessageId;
    }

    /**
     * Parses stringDate with the app-wide pattern and rebuilds it as a month abbreviation followed
     * by day and 12-hour time. With an English default locale, 14:30 on 5 March becomes "Mar" + "
     * " + "05 02:30 PM".
     */
    @SuppressLint("LongLogTag")
    private String formatDate(String stringDate) {
        String format = AppConstants.dateTimeFormat;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd hh:mm a");
        SimpleDateFormat dateNameFormatter = new SimpleDateFormat("MMM");

        String result = "";
        String dateString = "";
        try {
            Date date = simpleDateFormat.parse(stringDate);
            dateString = dateNameFormatter.format(date);
            result = simpleDateFormat1.format(date);
        } catch (ParseException ex) {
            // A parse failure is only logged: both parts stay empty and the method returns a
            // single space instead of throwing.
            Log.d("UserNotificationListAdapter", "Error Occurred while converting date");
        }

        return dateString + " " + result;
    }

    /**
     * Builds a new dialog on each call, with a scrollable full message and the same event-based
     * title that setTitle maps.
     */
    private void showDetailDialog(UserNotification notification) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = inflater.inflate(R.layout.notification_view_dialog_box, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        ImageView close = (ImageView) dialogView.findViewById(R.id.removeItemNotificationClose);
        TextView fullMessage = (TextView) dialogView.findViewById(R.id.fullmessageContent);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
        Button btnRedirect = (Button) dialogView.findViewById(R.id.redirectButton);

        fullMessage.setText(notification.getMessage());
        fullMessage.setMovementMethod(new ScrollingMovementMethod());

        setTitle(dialogTitle, notification);

        // Custom sales order and broadcast notifications never reach openTarget, so their redirect
        // button is hidden.
        if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_CUSTOM.toString()) || notification.getEvent().equals(NotificationEvent.BROADCAST.toString())
                || notification.getEvent().equals(NotificationEvent.TOPICS_BROADCAST.toString())) {
            btnRedirect.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });

        btnRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the event check before routing; the dialog is dismissed in every case.
                if (!notification.getEvent().equals(NotificationEvent.SALES_ORDER_CUSTOM.toString()) && !notification.getEvent().equals(NotificationEvent.BROADCAST.toString())
                            && !notification.getEvent().equals(NotificationEvent.TOPICS_BROADCAST.toString())) {
                    openTarget(notification.getCorrelationId(), notification.getEvent());

                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Chooses the destination by event name. Product promo opens product detail with the product
     * id, and order status events open purchase history for the order id. Category promo opens the
     * product list for the category. Anything else, or a null event or correlation, opens the
     * starter screen. Each match returns early, so only the fallback reaches the final
     * startActivity.
     */
    private void openTarget(String correlation, String event) {
        Intent intent;
        if (fragmentManager == null) {
            // Caches the host's manager in the field, so later calls skip the cast.
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }


        if (event != null && correlation != null) {
            //load product detail activity once the user clicks the notification
            if (event.equals(NotificationEvent.PRODUCT_PROMO.name())) {
                intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("PRODUCT_ID_INTENT", correlation);
                context.startActivity(intent);
                return;
            } else if (event.equals(NotificationEvent.SALES_ORDER_ACCEPTED.name()) | event.equals(NotificationEvent.SALES_ORDER_READY.name()) | event.equals(NotificationEvent.SALES_ORDER_REJECTED.name()) | event.equals(NotificationEvent.SALES_ORDER_COMPLETED.name())
                            | event.equals(NotificationEvent.SALES_ORDER_VOID.name()) ) {

                // The correlation id travels as the order transaction id in the fragment arguments
                // under ORDER_TRX_ID_INTENT. The fragment then replaces the main content area,
                // which needs the context to be a MainActivity.
                Fragment detailScreenFragment = PurchaseHistoryFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("ORDER_TRX_ID_INTENT", correlation);
                detailScreenFragment.setArguments(bundle);

                //Load the fragment here
                if (fragmentManager != null) {
                    ((MainActivity) context).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_content_layout, detailScreenFragment)
                            .commit();
                } else {
                    // Without a fragment manager, MainActivity is started instead, with the order
                    // id under the same extra key.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("ORDER_TRX_ID_INTENT", correlation);
                    context.startActivity(intent);
                }
                return;
            } else if (event.equals(NotificationEvent.CATEGORY_PROMO.name())) {
                intent = new Intent(context, ProductsActivity.class);
                intent.putExtra("CATEGORY_ID_INTENT", correlation);
                context.startActivity(intent);
                return;
            }
            // A non-null event matching no case falls through to the starter screen.
            intent = new Intent(context, StarterActivity.class);
        } else {
            intent = new Intent(context, StarterActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Maps the event name to a dialog title and uses a default string for unrecognised events. It
     * covers the same events as bindStatus, but sets no icon.
     */
    private void setTitle(TextView title, UserNotification notification) {
        if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_READY.name())) {
            title.setText(context.getResources().getText(R.string.my_purchases_screen_order_status_ready));
        } else if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_REJECTED.name())) {
            title.setText(context.getResources().getText(R.string.user_notifications_screen_order_status_reject));
        } else if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_COMPLETED.name())) {
            title.setText(context.getResources().getText(R.string.user_notifications_screen_order_status_completed));
        } else if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_ACCEPTED.name())) {
            title.setText(context.getResources().getText(R.string.user_notifications_screen_order_status_accept));
        } else if (notification.getEvent().equals(NotificationEvent.PRODUCT_PROMO.name())) {
            title.setText(context.getResources().getText(R.string.user_notifications_screen_product_promo));
        } else if (notification.getEvent().equals(NotificationEvent.CATEGORY_PROMO.name())) {
            title.setText(context.getResources().getText(R.string.user_notifications_screen_category_promo));
        } else if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_VOID.name())) {
            title.setText(context.getResources().getText(R.string.user_notifications_screen_order_status_void));
        } else if (notification.getEvent().equals(NotificationEvent.TOPICS_BROADCAST.name())) {
            title.setText(context.getResources().getText(R.string.user_notifications_screen_topics_notification));
        } else {
            title.setText(context.getResources().getText(R.string.user_notifications_screen_default));
        }
    }

    /**
     * Sets a row's status title and icon from the event name. Ready, accepted and completed orders
     * share one icon, while rejected and void share another. Promos and unknown events use the
     * default icon, and topic broadcasts have their own.
     */
    private void bindStatus(TextView statusTitle, ImageView iconView, UserNotification notification) {
        if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_READY.name())) {
            statusTitle.setText(context.getString(R.string.my_purchases_screen_order_status_ready));
            iconView.setImageResource(R.drawable.ic_notification_order_ready);
        } else if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_REJECTED.name())) {
            iconView.setImageResource(R.drawable.ic_notification_order_rejected);
            statusTitle.setText(context.getString(R.string.user_notifications_screen_order_status_reject));
        } else if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_ACCEPTED.name())) {
            iconView.setImageResource(R.drawable.ic_notification_order_ready);
            statusTitle.setText(context.getString(R.string.user_notifications_screen_order_status_accept));
        } else if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_COMPLETED.name())) {
            iconView.setImageResource(R.drawable.ic_notification_order_ready);
            statusTitle.setText(context.getString(R.string.user_notifications_screen_order_status_completed));
        } else if (notification.getEvent().equals(NotificationEvent.PRODUCT_PROMO.name())) {
            iconView.setImageResource(R.drawable.ic_notification_default);
            statusTitle.setText(context.getString(R.string.user_notifications_screen_product_promo));
        } else if (notification.getEvent().equals(NotificationEvent.CATEGORY_PROMO.name())) {
            iconView.setImageResource(R.drawable.ic_notification_default);
            statusTitle.setText(context.getString(R.string.user_notifications_screen_category_promo));
        } else if (notification.getEvent().equals(NotificationEvent.SALES_ORDER_VOID.name())) {
            iconView.setImageResource(R.drawable.ic_notification_order_rejected);
            statusTitle.setText(context.getString(R.string.user_notifications_screen_order_status_void));
        } else if (notification.getEvent().equals(NotificationEvent.TOPICS_BROADCAST.name())) {
            iconView.setImageResource(R.drawable.ic_topics_notification);
            statusTitle.setText(context.getString(R.string.user_notifications_screen_topics_notification));
        } else {
            iconView.setImageResource(R.drawable.ic_notification_default);
            statusTitle.setText(context.getString(R.string.user_notifications_screen_default));
        }
    }

    @Override
    public int getCount() {
        // Counts every entry, including null ones, which getView collapses instead of dropping.
        return notifications.size();
    }

    @Override
    public UserNotification getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses recycled rows; each visible field is set again below so the previous row's
        // content does not stay.
        if (view == null) {
            view = inflater.inflate(R.layout.notification_list_item, viewGroup, false);
        }

        final UserNotification notification = getItem(i);

        listArea = (LinearLayout) view.findViewById(R.id.notificationListArea);
        messageText = (TextView) view.findViewById(R.id.notification_message);
        dateText = (TextView) view.findViewById(R.id.notificationDate);
        titleText = (TextView) view.findViewById(R.id.notificationTitle);
        iconView = (ImageView) view.findViewById(R.id.notificationIcon);

        // A null entry keeps its slot, but its row area is collapsed.
        if (notification == null) {
            listArea.setVisibility(View.GONE);
        } else {
            listArea.setVisibility(View.VISIBLE);
            messageText.setText(notification.getMessage());
            bindStatus(titleText, iconView, notification);
            dateText.setText(formatDate(notification.getReceivedDate()));
        }

        // A new listener is set on every bind, so a recycled row opens the dialog for the
        // notification it currently shows.
        listArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailDialog(notification);
            }
        });

        //if there is a highlighted message, display dialog and reset highlight id
        if (highlightMessageId != -1 && notification != null) {
            // getView can run several times for the same row, so resetting the id right after
            // showing the dialog stops it from reopening on later rebinds or scrolls.
            if (notification.getMessageId() == highlightMessageId) {
                showDetailDialog(notification);
                highlightMessageId = -1;
            }
        }

        return view;
    }
}
