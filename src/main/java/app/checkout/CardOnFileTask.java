/*
 * Fetches the signed-in user's saved cards for the preferred store and either lets the user pick
 * one or falls back to a new-card payment. The constructor captures the checkout views,
 * onPreExecute shows the progress area, and doInBackground makes an authorized GET with the stored
 * user token. onPostExecute hides the progress area and opens a selection dialog when at least one
 * card comes back. Otherwise, and when the user taps the new-card row, processPayment asks
 * CheckoutActivity2 to start an Apriva or CreditCall payment for the selected method.
 */
package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ui.adapter.CardOnFileAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.response.CardOnFileItem;
import io.jalrivik.basic.rest.response.CardOnFileResponse;

import app.util.AppPreferences;

import java.util.List;

@Deprecated
public class CardOnFileTask extends AsyncTask<String, Activity, Object> {
    /**
     * The log tag is the fully qualified class name.
     */
    private static String TAG = CardOnFileTask.class.getName();
    private Activity activity;
    private TextView cardText;
    private String sessionToken;
    private CheckoutActivity2 paymentHandler;
    private LinearLayout loadingView;
    private PaymentMethod selectedMethod;
    private Button payButton;
    private String merchantId;

    /**
     * Started by the checkout screen once the order is placed. The card dialog hands sessionToken
     * and merchantId on to the card charge as the order's transaction id and amount.
     */
    public CardOnFileTask(CheckoutActivity2 paymentHandler, PaymentMethod selectedMethod, String orderTrxId, String amount) {
        this.activity = paymentHandler;
        this.paymentHandler = paymentHandler;
        this.selectedMethod = selectedMethod;
        this.sessionToken = orderTrxId;
        this.merchantId = amount;
        // Views are resolved here, so the task has to be built after the checkout layout is in
        // place.
        this.loadingView = (LinearLayout) paymentHandler.findViewById(R.id.progressCircleArea);
        this.cardText = (TextView) paymentHandler.findViewById(R.id.checkoutProcessingText);
        this.payButton = (Button) paymentHandler.findViewById(R.id.confirmCheckoutButton);
    }

    private void payWithApriva() {
        this.paymentHandler.startAprivaPayment();
    }

    /**
     * The dialog has three exits: the close icon, the new-card row, and the card list handled by
     * CardOnFileAdapter.
     */
    private void showCardOnFileDialog(List<CardOnFileItem> list) {
        final AlertDialog create;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.card_on_file_selection_dialog, null);
        builder.setView(inflate);
        create = builder.create();
        // Outside taps are ignored, so the dialog closes only through its own controls.
        create.setCanceledOnTouchOutside(false);
        ListView listView = (ListView) inflate.findViewById(R.id.myCards);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.useNewCard);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.add2CartDialogClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create.dismiss();
                // Closing the dialog shows the pay button again and starts no payment.
                CardOnFileTask.this.payButton.setVisibility(View.VISIBLE);
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create.dismiss();
                // The new-card row dismisses the dialog and then runs the selected method's own
                // payment flow.
                CardOnFileTask.this.processPayment(CardOnFileTask.this.selectedMethod);
            }
        });
        // The adapter receives the dialog, the progress area and processing text, and both order
        // values passed to the constructor.
        listView.setAdapter(new CardOnFileAdapter(list, this.activity, this.sessionToken, this.merchantId, this.loadingView, this.cardText, create));
        create.show();
    }

    private void processPayment(PaymentMethod paymentMethod) {
        // Only PAY_WITH_APRIVA and PAY_WITH_WORLD_PAY start a payment; any other method returns
        // with nothing started and the progress area already hidden.
        switch (paymentMethod) {
            case PAY_WITH_APRIVA:
                payWithApriva();
                return;
            case PAY_WITH_WORLD_PAY:
                payWithWorldPay();
                return;
            default:
                return;
        }
    }

    private void payWithWorldPay() {
        // The WorldPay choice is served by CheckoutActivity2's CreditCall payment.
        this.paymentHandler.startCreditCallPayment();
    }

    @Override
    protected Object doInBackground(String... strArr) {
        Object obj = null;
        try {
            String userToken = AppPreferences.getUserToken(this.activity);
            // The store in the path is the preferred store, not the internal app id.
            return new RestClient(this.activity).getObjectWithAuthorization(String.format("/business/%s/payments/card-on-file", AppPreferences.getPreferredStore(this.activity)), userToken, CardOnFileResponse.class);
        } catch (Exception e) {
            Log.e(TAG, "Error Occurred while getting apriva initialize Response : " + e.getMessage());
            // An exception yields null, which onPostExecute treats like an empty card list and
            // sends straight to processPayment.
            return obj;
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        List<CardOnFileItem> cardOnFileItems;
        super.onPostExecute(obj);
        // The progress area is hidden on every path before the choice is made.
        this.loadingView.setVisibility(8);
        if (obj != null && (obj instanceof CardOnFileResponse)) {
            cardOnFileItems = ((CardOnFileResponse) obj).getCardOnFileItems();
            Log.d(TAG, "Card on file size [" + cardOnFileItems.size() + "]");
            // For example, two saved cards open the dialog; zero cards, a null result or a result
            // of another type all reach processPayment.
            if (cardOnFileItems.size() > 0) {
                showCardOnFileDialog(cardOnFileItems);
                return;
            }
        }
        processPayment(this.selectedMethod);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.loadingView.setVisibility(View.VISIBLE);
    }
}
