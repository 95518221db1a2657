/*
 * Lets the user finish or abandon a payment that was saved for retry. onCreate shows the date,
 * transaction id and amount of the first saved retry item. retryPayment swaps the content for a
 * progress area and starts a gateway-specific task, chosen by the item's payment type prefix,
 * passing it the progress area and status text to update. The cancel button, the back key and the
 * toolbar home arrow all open one confirmation dialog, whose confirm clears every saved retry and
 * opens MainActivity. Only the first saved item is shown or retried.
 */
package io.jalrivik.basic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CommonHelper;

import app.util.AppPreferences;
import app.util.PaymentGateway;
import app.util.PaymentRetryItem;
import app.util.RetryType;

import app.payment.async.JalrivikPgwPaymentTask;
import app.payment.async.AprivaPaymentCompleteTask;
import app.payment.async.CasPaymentCompleteTask;
import app.payment.async.CreditCallValidateAsyncTask;
import app.payment.async.IpgPaymentTask;
import app.payment.async.NmiPaymentCompleteTask;
import app.payment.async.PayCorpPaymentCompleteTask;

import java.util.ArrayList;

public class InCompletePaymentsActivity extends BaseJalrivikActivity {
    /**
     * contentArea and progressCircleArea are swapped so that one is visible while the other is
     * GONE; retryPayment restores contentArea whenever it starts no task.
     */
    private LinearLayout contentArea;
    private LinearLayout progressCircleArea;
    private ProgressBar progressBar;
    private TextView checkoutProcessingText;
    /**
     * Builds the dialog from a custom layout. Confirm dismisses it, clears the stored retries
     * through AppPreferences and starts MainActivity, while the close icon only dismisses it and
     * leaves the retry data in place.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_retry_incomplete_payment_cancel_dialog, null);
        builder.setView(dialogView);
        AlertDialog ad = builder.create();
        ad.show();
        Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
        ImageView closeDialogBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                AppPreferences.clearRetryPayments(InCompletePaymentsActivity.this.getApplicationContext());
                Intent mainActivityIntent = new Intent(InCompletePaymentsActivity.this, MainActivity.class);
                startActivity(mainActivityIntent);
            }
        });
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
        ad.show();
    }

    public void cancelRetryPayment(View view) {
        showCancelDialog();
    }

    /**
     * The back key never leaves directly; leaving requires confirming the dialog, which clears the
     * stored retries.
     */
    @Override
    public void onBackPressed()
    {
        showCancelDialog();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomplete_payments);
        getSupportActionBar().setTitle(getString(R.string.complete_payment_title));
        // The back arrow is tinted with app_bar_text_color using SRC_ATOP, which keeps the icon's
        // shape and replaces its color.
        Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        icon.setColorFilter(getResources().getColor(R.color.app_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView dateView = (TextView)findViewById(R.id.date);
        TextView transactionIdView = (TextView)findViewById(R.id.transactionId);
        TextView amountView = (TextView)findViewById(R.id.amount);
        contentArea = (LinearLayout) findViewById(R.id.contentArea);
        progressCircleArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        checkoutProcessingText = (TextView) findViewById(R.id.checkoutProcessingText);
        ArrayList<PaymentRetryItem> retryPayments = AppPreferences.getRetryPayments(getApplicationContext());
        // With an empty list the three labels keep their layout text.
        if(retryPayments.size() > 0) {
            dateView.setText(retryPayments.get(0).getAdditionalDetails().getDate());
            transactionIdView.setText(retryPayments.get(0).getAdditionalDetails().getTransactionId());
            // The stored amount is a string parsed with Double.valueOf, so a non-numeric value
            // throws NumberFormatException here. For example, "12.5" becomes 12.5, goes through
            // formatPrice, and the result is placed after the business currency symbol.
            amountView.setText(BusinessHelper.getBusinessInfo(this).getCurrency().getSymbol() + CommonHelper.formatPrice(Double.valueOf(retryPayments.get(0).getAdditionalDetails().getAmount())));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow opens the cancel dialog, and the call still goes on to super, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                showCancelDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the stored retries again instead of reusing what onCreate displayed, so it acts on
     * whatever item is first now.
     */
    public void retryPayment(View view) {
        contentArea.setVisibility(View.GONE);
        progressCircleArea.setVisibility(View.VISIBLE);
        ArrayList<PaymentRetryItem> retryPayments = AppPreferences.getRetryPayments(getApplicationContext());
        if(retryPayments.size() > 0) {
            PaymentRetryItem firstPayment = retryPayments.get(0);
            // Payment types are matched by prefix in the order of these branches, and the first
            // match wins. Each branch takes the transaction id and amount from the additional
            // details.
            if (firstPayment.getPaymentType().startsWith(PaymentGateway.APRIVA.name())) {
                String orderTrxId = firstPayment.getAdditionalDetails().getTransactionId();
                String orderAmount = firstPayment.getAdditionalDetails().getAmount();
                String retryUrl = firstPayment.getAdditionalDetails().getRetryUrl();

                // Only this Apriva branch clears the stored retries before starting its task, and
                // it reads the retry URL from the additional details instead of getUrl.
                AppPreferences.clearRetryPayments(getApplicationContext());
                // Each task receives this activity plus the progress area and status text, so what
                // the screen shows after the call depends on the task.
                new AprivaPaymentCompleteTask(this, orderTrxId, orderAmount, progressCircleArea, retryUrl, checkoutProcessingText, PayCorpPaymentCompleteTask.RetryState.PAYMENT_RETRY).execute("");
            } else if(firstPayment.getPaymentType().startsWith(PaymentGateway.PAY_CORP.name())) {
                String orderTrxId = firstPayment.getAdditionalDetails().getTransactionId();
                String orderAmount = firstPayment.getAdditionalDetails().getAmount();
                String retryUrl = firstPayment.getUrl();
                new PayCorpPaymentCompleteTask(this, retryUrl, orderTrxId, orderAmount, progressCircleArea, checkoutProcessingText, PayCorpPaymentCompleteTask.RetryState.PAYMENT_RETRY).execute("");
            } else if(firstPayment.getPaymentType().startsWith(PaymentGateway.NMI.name())) {
                String orderTrxId = firstPayment.getAdditionalDetails().getTransactionId();
                String orderAmount = firstPayment.getAdditionalDetails().getAmount();
                String retryUrl = firstPayment.getUrl();
                new NmiPaymentCompleteTask(this, retryUrl, orderTrxId, orderAmount, progressCircleArea, checkoutProcessingText, PayCorpPaymentCompleteTask.RetryState.PAYMENT_RETRY).execute("");
            } else if(firstPayment.getPaymentType().startsWith(PaymentGateway.JALRIVIK_PGW.name())) {
                String orderTrxId = firstPayment.getAdditionalDetails().getTransactionId();
                String orderAmount = firstPayment.getAdditionalDetails().getAmount();
                String retryUrl = firstPayment.getUrl();

                // The JALRIVIK_PGW task takes the retry URL as its last argument, while the
                // PayCorp and NMI constructors take it right after the activity.
                new JalrivikPgwPaymentTask(this, orderTrxId, orderAmount, progressCircleArea, checkoutProcessingText, PayCorpPaymentCompleteTask.RetryState.PAYMENT_RETRY, retryUrl).execute("");
            } else if(firstPayment.getPaymentType().startsWith(PaymentGateway.CAS.name())) {
                String orderTrxId = firstPayment.getAdditionalDetails().getTransactionId();
                String orderAmount = firstPayment.getAdditionalDetails().getAmount();
                String retryUrl = firstPayment.getUrl();
                // The CAS and IPG tasks take the amount first and use RetryType instead of the
                // PayCorp RetryState enum.
                new CasPaymentCompleteTask( orderAmount, orderTrxId, retryUrl, this, progressCircleArea, checkoutProcessingText, RetryType.PAYMENT_RETRY ).execute("");
            } else if(firstPayment.getPaymentType().startsWith(PaymentGateway.IPG.name())) {
                String orderTrxId = firstPayment.getAdditionalDetails().getTransactionId();
                String orderAmount = firstPayment.getAdditionalDetails().getAmount();
                String retryUrl = firstPayment.getUrl();
                new IpgPaymentTask( orderAmount, orderTrxId, retryUrl, this, progressCircleArea, checkoutProcessingText, RetryType.PAYMENT_RETRY ).execute("");
            } else if(firstPayment.getPaymentType().startsWith(PaymentGateway.CREDIT_CALL.name())) {
                String orderTrxId = firstPayment.getAdditionalDetails().getTransactionId();
                String orderAmount = firstPayment.getAdditionalDetails().getAmount();
                String reversalUrl = firstPayment.getUrl();
                // This branch passes USER_RETRY and false, and gives the task no URL.
                new CreditCallValidateAsyncTask(this, orderTrxId, orderAmount, progressCircleArea, checkoutProcessingText, PayCorpPaymentCompleteTask.RetryState.USER_RETRY, false).execute("");
            } else {
                // Unmatched types get a fixed English message, and the content comes back so the
                // user can still cancel.
                AppPreferences.showShortMessage("Other Payments not Supported Yet",this);
                contentArea.setVisibility(View.VISIBLE);
                progressCircleArea.setVisibility(View.GONE);
            }
        } else {
            // With no stored retry, the progress area is hidden again and nothing is started.
            contentArea.setVisibility(View.VISIBLE);
            progressCircleArea.setVisibility(View.GONE);
        }
    }
}
