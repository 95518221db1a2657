/*
 * Runs the checkout tip dialog and applies the chosen tip. showTipDialog builds the dialog from
 * the order summary totals and offers configured or default tip percentages through an adapter,
 * plus a custom amount field that reads typed digits as cents. While the dialog is open, choices
 * change only tempTipAmount and tempSelectedTipPosition. The OK button copies them into the
 * committed fields, then either continues checkout with the chosen payment method or writes the
 * tip into the checkout request and rechecks the bill, depending on the configured prompt display.
 * setCashOnCollect should be called before showing the dialog, because it decides whether
 * cash-discounted totals are used.
 */
package io.jalrivik.basic.util.helper.tip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.checkout.CheckoutActivity2;

import app.checkout.OrderSummaryFragment;

import ui.adapter.TipAmountAdapter;
import ui.adapter.PaymentMethodAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.DeliveryGatewayInfo;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.domain.PaymentSelectionMethod;
import io.jalrivik.basic.rest.request.CheckoutRequest;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;

import app.util.AppPreferences;

import java.util.Arrays;
import java.util.List;

import app.config.TipPromptDisplay;

public class TipHelper {
    /**
     * When true and a cash discount is applied, the dialog uses discounted totals and OK continues
     * with cash on collect.
     */
    private boolean isCashOnCollect;
    /**
     * Committed tip, changed only by the OK button; reopening the dialog starts from it.
     */
    private double tipAmount = 0.00;
    /**
     * Working tip while the dialog is open, dropped unless OK is pressed.
     */
    private double tempTipAmount = 0.00;
    private TipAmountAdapter tipPercentagesAdapter;
    private final OrderSummaryFragment orderSummaryFragment;
    private final DeliveryGatewayInfo deliveryGatewayInfo;
    private final Activity activity;
    private final Context context;
    private final PaymentSelectionMethod paymentSelectionMethod;
    private final PaymentMethodAdapter paymentMethodSelectAdapter;
    private final CheckoutRequest checkoutRequest;
    /**
     * Index into the tip percentage list, or -1 for a custom amount.
     */
    private int selectedTipPosition;
    private int tempSelectedTipPosition = 0;
    private CheckoutActivity2 checkoutActivityCommon ;



    public TipHelper(Activity activity, Context context, DeliveryGatewayInfo deliveryGatewayInfo, OrderSummaryFragment orderSummaryFragment, CheckoutRequest checkoutRequest, PaymentMethodAdapter paymentMethodSelectAdapter, PaymentSelectionMethod paymentSelectionMethod, int selectedTipPosition, CheckoutActivity2 checkoutActivityCommon) {
        this.activity = activity;
        this.context = context;
        this.deliveryGatewayInfo = deliveryGatewayInfo;
        this.orderSummaryFragment = orderSummaryFragment;
        this.checkoutRequest = checkoutRequest;
        this.paymentMethodSelectAdapter = paymentMethodSelectAdapter;
        this.paymentSelectionMethod = paymentSelectionMethod;
        this.selectedTipPosition = selectedTipPosition;
        this.checkoutActivityCommon = checkoutActivityCommon;
    }

    /**
     * The tip for a chosen percentage is subTotal / 100 * percentage, so 40.00 at 15 gives 6.00.
     * The shown grand total is that tip plus the tip-free grand total, so 6.00 on 50.00 shows
     * 56.00. A selection changes only the working values, not the committed ones.
     */
    private TipAmountAdapter getTipPercentagesAdapter(EditText tipCalculatedAmountEditText, TextView grandTotalText, double grandTotal, double subTotalValue, List<Double> tipPercentages, int selectedPosition) {
        return new TipAmountAdapter(tipPercentages, activity,selectedPosition, (percentage, position) -> {
            double tempTipAmount = subTotalValue / 100 * percentage;
            this.tempTipAmount = tempTipAmount;
            this.tempSelectedTipPosition = position;
            double value = (tempTipAmount + grandTotal);
            String grandTotalAmountValue = AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(value)));
            grandTotalText.setText(grandTotalAmountValue);
            tipCalculatedAmountEditText.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(this.tempTipAmount))));
            updateGrandTotalInOrderSummary(grandTotalAmountValue);
        });
    }

    /**
     * The order summary total follows the dialog only when the tip is chosen after the payment
     * method; in the other mode the summary is left alone.
     */
    private void updateGrandTotalInOrderSummary(String grandTotalAmountValue) {
        if(BusinessHelper.getTipSelectionPromptDisplay(context).equals(TipPromptDisplay.AFTER_PAYMENT_METHOD_SELECTION)) {
            orderSummaryFragment.setTotalText(grandTotalAmountValue);
        }
    }

    public boolean isCashOnCollect() {
        return isCashOnCollect;
    }

    public void setCashOnCollect(boolean cashOnCollect) {
        isCashOnCollect = cashOnCollect;
    }

    public void showTipDialog() {
        AlertDialog.Builder tipDialogBuilder = new AlertDialog.Builder(activity);
        View tipView = activity.getLayoutInflater().inflate(R.layout.activity_checkout_tip_amount_dialog_box, null);
        RecyclerView predefinedTipAmountRecyclerView = tipView.findViewById(R.id.predefinedTipAmountRecyclerView);
        TextView subTotalTxt = tipView.findViewById(R.id.subTotalTxt);
        EditText tipAmountCalculatedEditTxt = tipView.findViewById(R.id.tipAmountCalculatedEditTxt);
        Button customTipAmountBtn = tipView.findViewById(R.id.customTipAmountBtn);
        Button okBtn = tipView.findViewById(R.id.confirmButton);
        LinearLayout closeDialogBtn = tipView.findViewById(R.id.closeDialogBtn);
        LinearLayout splitLine = tipView.findViewById(R.id.splitLine);
        LinearLayout grandTotalArea = tipView.findViewById(R.id.grandTotalArea);
        TextView grandTotalAmount = tipView.findViewById(R.id.grandTotalAmount);

        // This base total excludes any tip; the discounted total is used only when a cash discount
        // is applied and payment is cash on collect.
        double grandTotal = orderSummaryFragment.hasCashDiscountApplied() && isCashOnCollect ? orderSummaryFragment.getDiscountedTotal() : orderSummaryFragment.getTotalAmount();
        
        // With custom input disabled the amount field is display-only, so tips come solely from
        // the percentage list.
        if(BusinessHelper.StoreFrontConfigs.isCustomTipAmountInputDisabled(context)){
            customTipAmountBtn.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            tipAmountCalculatedEditTxt.setFocusable(false);
        }

        // The grand total row is hidden when tipping happens on the order summary screen, where
        // the bill is recalculated after OK instead.
        if(BusinessHelper.getTipSelectionPromptDisplay(context).equals(TipPromptDisplay.AT_ORDER_SUMMARY_SCREEN)){
            grandTotalArea.setVisibility(View.GONE);
        }
        // Percentages apply to this subtotal, which follows the same cash-discount choice as the
        // grand total above.
        double subTotalValue = orderSummaryFragment.hasCashDiscountApplied() && isCashOnCollect ? orderSummaryFragment.getDiscountedSubTotal() : CartHelper.getTotal(context);
        subTotalTxt.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(subTotalValue))));
        tipAmountCalculatedEditTxt.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(tipAmount))));
        // Working values are reset to the committed ones, so a dialog closed without OK leaves
        // nothing applied on the next open.
        tempTipAmount = tipAmount;
        tempSelectedTipPosition = selectedTipPosition;

        List<Double> predefinedTipPercentages = BusinessHelper.StoreFrontConfigs.getSuggestedTipPercentages(context);
        List<Double> defaultTipPercentages = Arrays.asList(0.00, 10.00, 15.00, 18.00, 20.00);
        // Configured percentages are used unless they are null or empty.
        List<Double> tipPercentages = predefinedTipPercentages != null && !predefinedTipPercentages.isEmpty() ? predefinedTipPercentages : defaultTipPercentages;
        tipPercentagesAdapter = getTipPercentagesAdapter(tipAmountCalculatedEditTxt,grandTotalAmount,grandTotal,subTotalValue, tipPercentages,selectedTipPosition);
        // A preselected percentage overrides the committed tipAmount shown just above by
        // recomputing the tip from the current subtotal; the position must be a valid index into
        // tipPercentages.
        if(selectedTipPosition>-1){
            tempTipAmount = subTotalValue / 100 * tipPercentages.get(selectedTipPosition);
            double value = (tempTipAmount + grandTotal);
            String grandTotalAmountValue = AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(value)));
            grandTotalAmount.setText(grandTotalAmountValue);
            tipAmountCalculatedEditTxt.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(tempTipAmount))));
            updateGrandTotalInOrderSummary(grandTotalAmountValue);
        }
        predefinedTipAmountRecyclerView.setAdapter(tipPercentagesAdapter);
        tipDialogBuilder.setView(tipView);
        AlertDialog customTipDialog = tipDialogBuilder.create();
        customTipDialog.show();

        // OK commits the working values before acting on them.
        okBtn.setOnClickListener(v -> {
            customTipDialog.dismiss();
            tipAmount = tempTipAmount;
            selectedTipPosition =  tempSelectedTipPosition;
            // In this mode the tip is shown on the summary and checkout proceeds at once, using
            // either cash on collect or the payment method passed to the constructor.
            if(BusinessHelper.getTipSelectionPromptDisplay(context).equals(TipPromptDisplay.AFTER_PAYMENT_METHOD_SELECTION)) {
                orderSummaryFragment.setTipAmount(tempTipAmount);
                if (isCashOnCollect) {
                    checkoutActivityCommon.checkout(PaymentMethod.CASH_ON_COLLECT.name());
                } else {
                    paymentMethodSelectAdapter.onPaymentMethodSelected(paymentSelectionMethod);
                }
            }else{
                // Delivery gateway info is attached only when the request already has delivery
                // info.
                if(checkoutRequest.getDeliveryInfo()!=null) {
                    checkoutRequest.getDeliveryInfo().setDeliveryGatewayInfo(deliveryGatewayInfo);
                }
                // The tip is narrowed to float for the request, and checkBill then recalculates
                // the bill with it.
                checkoutRequest.setTipAmount((float) tempTipAmount);
                orderSummaryFragment.checkBill();
            }
        });

        // Closing restores the summary total without a tip and commits nothing.
        closeDialogBtn.setOnClickListener(v -> {
            updateGrandTotalInOrderSummary(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(grandTotal))));
            customTipDialog.dismiss();
        });

        // Custom entry clears the percentage selection by rebuilding the adapter with position -1
        // and starts the amount at zero.
        customTipAmountBtn.setOnClickListener(v -> {
            this.tempSelectedTipPosition = -1;
            tipPercentagesAdapter = getTipPercentagesAdapter(tipAmountCalculatedEditTxt,grandTotalAmount,grandTotal,subTotalValue, tipPercentages,tempSelectedTipPosition);
            predefinedTipAmountRecyclerView.setAdapter(tipPercentagesAdapter);
            tipAmountCalculatedEditTxt.requestFocus();
            this.tempTipAmount = 0.00;
            tipAmountCalculatedEditTxt.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(this.tempTipAmount))));

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(tipAmountCalculatedEditTxt, InputMethodManager.SHOW_IMPLICIT);
            // The caret goes to the end so typed digits append.
            tipAmountCalculatedEditTxt.setSelection(tipAmountCalculatedEditTxt.getText().length());
        });

        // Typed digits are read as cents and the field is reformatted as a currency amount
        tipAmountCalculatedEditTxt.addTextChangedListener(new TextWatcher() {

            // Last text this watcher wrote, used to tell its own setText echo apart from user
            // input.
            String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!s.toString().equals(current)) {
                    // The listener is removed while the field is rewritten; otherwise setText
                    // would re-enter this method.
                    tipAmountCalculatedEditTxt.removeTextChangedListener(this);
                    // The bracket is a character class, so every '$', ',', '.', 'R' and 's'
                    // character is removed, leaving the digits.
                    String cleanString = s.toString().replaceAll("[$,.,Rs]", "");
                    double parsed = cleanString.isEmpty() ? 0.0 : Double.parseDouble(cleanString);
                    // Digits count as cents: typing 1, 2, 5 yields 125 / 100 = 1.25.
                    double tempTipAmountValue = parsed / 100;
                    tempTipAmount = tempTipAmountValue;
                    String formatted = AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(tempTipAmountValue)));

                    current = formatted;
                    tipAmountCalculatedEditTxt.setText(formatted);
                    // The caret is kept at the end so each new digit shifts the amount left.
                    tipAmountCalculatedEditTxt.setSelection(formatted.length());

                    tipAmountCalculatedEditTxt.addTextChangedListener(this);
                    // Only the dialog's grand total is updated here; the order summary is not.
                    double value = (tempTipAmount + grandTotal);
                    grandTotalAmount.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(value))));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
