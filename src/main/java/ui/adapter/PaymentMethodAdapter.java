/*
 * Lists the offered payment methods whose ids map to a supported gateway, and starts checkout when
 * a row is tapped. The constructor filters the methods once. A tap goes through a tip check that
 * either dismisses the picker and opens the tip dialog with a preselected percentage, or calls
 * onPaymentMethodSelected at once. onPaymentMethodSelected maps the gateway to a payment method
 * name, sets it on the checkout activity, dismisses the dialog and checks out as pay-now.
 * TipHelper receives this adapter and the chosen method.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.CheckoutActivity2;

import com.facebook.FacebookSdk;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.PaymentMethod;
import io.jalrivik.basic.rest.domain.PaymentSelectionMethod;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.tip.TipHelper;

import app.util.PaymentGateway2;

import java.util.LinkedList;
import java.util.List;

import app.config.TipPromptDisplay;
import app.checkout.OrderSummaryFragment;

public class PaymentMethodAdapter extends BaseAdapter {

    private double tipAmount = 0;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The method picker dialog; every path that leaves the list dismisses it.
     */
    private final AlertDialog dialog;
    private final CheckoutActivity2 checkoutController;
    private final List<PaymentSelectionMethod> methods;
    /**
     * Decides whether the tip prompt appears right after a method is picked.
     */
    private final TipPromptDisplay tipTiming;
    private final Activity activity;
    private OrderSummaryFragment tipController;
    /**
     * Forces the text-config row layout even when the store-front config has no pay-now text.
     */
    private boolean showPayNowText;

    public PaymentMethodAdapter(Context context, CheckoutActivity2 checkoutController,
                                List<PaymentSelectionMethod> onlineOptions, AlertDialog dialog, TipPromptDisplay tipTiming,
                                Activity activity, OrderSummaryFragment tipController,boolean showPayNowText) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialog = dialog;
        this.checkoutController = checkoutController;
        this.methods = filterSupportedMethods(onlineOptions);
        this.tipTiming = tipTiming;
        this.activity = activity;
        this.tipController = tipController;
        this.showPayNowText = showPayNowText;
    }

    /**
     * Keeps the offered order and drops ids whose gateway is unknown or not in the supported set,
     * so getCount counts only supported methods.
     */
    private List<PaymentSelectionMethod> filterSupportedMethods(List<PaymentSelectionMethod> paymentOptions) {
        List<PaymentSelectionMethod> supportedMethods = new LinkedList<>();
        for(int i=0; i<paymentOptions.size(); i++) {
            String agency = paymentOptions.get(i).getId();
            if(isSupportedGateway(agency)) {
                supportedMethods.add(paymentOptions.get(i));
            }
        }
        return supportedMethods;
    }

    /**
     * Both tap handlers take the same path. With tipping enabled and the prompt timed after method
     * selection, the picker closes and the tip dialog opens; in every other case payment starts
     * immediately.
     */
    private void onMethodSelectedWithTip(PaymentSelectionMethod paymentSelectionMethod,View view) {

        if (BusinessHelper.isTippingEnabledBusiness(activity.getApplicationContext())) {
            if (tipTiming.equals(TipPromptDisplay.AFTER_PAYMENT_METHOD_SELECTION)) {
                dialog.dismiss();
                showTipDialog2(paymentSelectionMethod);
            }else {
                onPaymentMethodSelected(paymentSelectionMethod);
            }
        } else {
            onPaymentMethodSelected(paymentSelectionMethod);
        }
    }

    private void onMethodSelected(PaymentSelectionMethod paymentSelectionMethod,View view) {
        if (BusinessHelper.isTippingEnabledBusiness(activity.getApplicationContext())) {
            if (tipTiming.equals(TipPromptDisplay.AFTER_PAYMENT_METHOD_SELECTION)) {
                dialog.dismiss();
                showTipDialog2(paymentSelectionMethod);
            } else {
                onPaymentMethodSelected(paymentSelectionMethod);
            }
        } else {
            onPaymentMethodSelected(paymentSelectionMethod);
        }
    }

    @Override
    public int getCount() {
        return methods.size();
    }

    @Override
    public Object getItem(int i) {
        return methods.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View viewToUse, ViewGroup parent) {
        PaymentSelectionMethod paymentMethod = (PaymentSelectionMethod) getItem(position);
        // Reads a store-front display text through the application context from FacebookSdk; when
        // it is present, rows use the layout with configurable text.
        boolean payNowConfig = BusinessHelper.StoreFrontConfigs.getDisplayTextFromConfig(FacebookSdk.getApplicationContext(),
                "Checkout.PaymentOptions.PayNow.Primary.Text").isPresent();
        LinearLayout view;
        if (payNowConfig||showPayNowText) {
            // Only a null convertView is inflated; a reused one gets its title and click listener
            // set again.
            if (viewToUse == null) {
                viewToUse = inflater.inflate(R.layout.payment_method_item_with_text_config, parent, false);
            }
            TextView paymentMethodTitle = (TextView) viewToUse.findViewById(R.id.paymentName);
            view = (LinearLayout) viewToUse.findViewById(R.id.paymentType);
            // The "tap-cas" id gets a localized label instead of the header sent with the method.
            String name = paymentMethod.getId().equals("tap-cas")?context.getString(R.string.payment_method_dialog_box_cas_payment):paymentMethod.getHeader();
            paymentMethodTitle.setText(name);
            view.setOnClickListener((v)->{onMethodSelectedWithTip(paymentMethod,v);});
        }else {
            if (viewToUse == null) {
                viewToUse = inflater.inflate(R.layout.payment_method_item, parent, false);
            }
            TextView paymentMethodTitle = (TextView) viewToUse.findViewById(R.id.paymentName);
            view = (LinearLayout) viewToUse.findViewById(R.id.paymentType);
            String name = paymentMethod.getId().equals("tap-cas")?context.getString(R.string.payment_method_dialog_box_cas_payment):paymentMethod.getHeader();
            paymentMethodTitle.setText(name);
            view.setOnClickListener((v)->{onMethodSelected(paymentMethod,v);});
        }
        return viewToUse;
    }

    /**
     * Seven gateway constants count as supported. Each also has a case in onPaymentMethodSelected,
     * so every method that passes the filter has a payment path.
     */
    private boolean isSupportedGateway(String agencyName) {
        PaymentGateway2 gateway = PaymentGateway2.fromId(agencyName);
        if (gateway == null) {
            return false;
        }
        switch (gateway) {
            case PAYCORP:
            case APRIVA:
            case NMI:
            case TAP_CASS:
            case IPG_PAYMENT:
            case JALRIVIK_PGW:
            case CREDIT_CALL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Each case sets a payment method name and then checks out with PAY_NOW; CREDIT_CALL uses the
     * world-pay name.
     */
    public void onPaymentMethodSelected(PaymentSelectionMethod pm) {
        PaymentGateway2 gateway = PaymentGateway2.fromId(pm.getId());
        switch (gateway) {
            case JALRIVIK_PGW:
                payWithJalrivikPgw();
                break;
            case PAYCORP:
                payWithPaycorp();
                break;
            case APRIVA:
                payWithApriva();
                break;
            case NMI:
                payWithNmi();
                break;
            case TAP_CASS:
                payWithTapCass();
                break;
            case IPG_PAYMENT:
                payWithIpg();
                break;

            case CREDIT_CALL:
                payWithWorldPay();
                break;
        }
    }

    /**
     * Every payWith method follows the same order: set the method, dismiss the picker, then start
     * checkout, so the dialog is gone before checkout begins.
     */
    private void payWithJalrivikPgw() {
        Log.d("Payment Type ", "Jalrivik PGW");
        checkoutController.setPaymentMethod(PaymentMethod.PAY_WITH_JALRIVIK_PGW.name());
        dialog.dismiss();
        checkoutController.checkout(PaymentMethod.PAY_NOW.name());
    }

    private void payWithPaycorp() {
        Log.d("Payment Type ", "paycorp");
        checkoutController.setPaymentMethod(PaymentMethod.PAY_WITH_PAY_CORP.toString());
        dialog.dismiss();
        checkoutController.checkout(PaymentMethod.PAY_NOW.name());
    }


    private void payWithNmi() {
        Log.d("Payment Type ", "NMI");
        checkoutController.setPaymentMethod(PaymentMethod.PAY_WITH_NMI.name());
        dialog.dismiss();
        checkoutController.checkout(PaymentMethod.PAY_NOW.name());
    }

    private void payWithApriva() {
        Log.d("Payment Type ", "apriva");
        checkoutController.setPaymentMethod(PaymentMethod.PAY_WITH_APRIVA.name());
        dialog.dismiss();
        checkoutController.checkout(PaymentMethod.PAY_NOW.name());
    }

    private void payWithWorldPay() {
        Log.d("Payment Type ", "worldpay");
        checkoutController.setPaymentMethod(PaymentMethod.PAY_WITH_WORLD_PAY.name());
        dialog.dismiss();
        checkoutController.checkout(PaymentMethod.PAY_NOW.name());
    }

    private void payWithTapCass() {
        Log.d("Payment Type ", "tap-cass");
        checkoutController.setPaymentMethod(PaymentMethod.PAY_WITH_CAS.toString());
        dialog.dismiss();
        checkoutController.checkout(PaymentMethod.PAY_NOW.name());
    }

    private void payWithIpg() {
        Log.d("Payment Type ", "ipg-payment");
        checkoutController.setPaymentMethod(PaymentMethod.PAY_WITH_IPG.toString());
        dialog.dismiss();
        checkoutController.checkout(PaymentMethod.PAY_NOW.name());
    }

    /**
     * Preselects the tip option that matches the auto-apply percentage. For example, options
     * [10.0, 15.0, 20.0] with auto-apply 15 give index 1, while 12 or no config keeps index 0.
     */
    private void showTipDialog2(PaymentSelectionMethod pm) {
        Integer selectedItem = 0;

        List<Double> percentageOptions = BusinessHelper.StoreFrontConfigs.getSuggestedTipPercentages(context);

        if (BusinessHelper.StoreFrontConfigs.getAutoApplyTipPercentages(context).isPresent()) {
            Integer autoApplyConfig = (Integer) BusinessHelper.StoreFrontConfigs.getAutoApplyTipPercentages(context).get();
            // The Integer is turned into a Double because the list holds Doubles and contains
            // compares with equals, so 15 must become 15.0 to match.
            if (percentageOptions.contains(Double.valueOf(autoApplyConfig))) {
                selectedItem = percentageOptions.indexOf(Double.valueOf(autoApplyConfig));
            }
        }
        TipHelper tipHelper = new TipHelper(this.activity, this.context, null,
                tipController, null, this, pm, selectedItem, null);
        tipHelper.showTipDialog();
    }


}
