/*
 * Runs one promo-code reservation as an AsyncTask. onPreExecute locks the promo views,
 * doInBackground posts the prepared request for the preferred store, and onPostExecute routes the
 * result. A PromoCodeReserveResponse stores the upper-cased code with its transaction id, swaps
 * the input for the applied-code views and hands the transaction id to the order summary. An
 * ErrorResponse or a null result ends in showError, which restores the views. The views passed in
 * are shared with the caller, and showError may be called without execute to reset them.
 */
package promo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.OrderSummaryFragment;
import app.errors.PromoErrorMapper;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.PromoCodeReserveRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.PromoCodeReserveResponse;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;

import app.util.AppPreferences;

/**
 * Reserves the promo code typed on the checkout summary. On success the reservation is stored
 * (code plus reservation id), the promo views show the applied code and its reduction, and the
 * order summary re-quotes with the reservation. On failure the apply button comes back and the
 * error is shown in the summary's promo error dialog.
 */
public class PromoCodeReserveTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "PromoCodeReserveTask";
    private static final String RESERVE_PATH = "/business/%s/promoCodes/reserve";

    /**
     * Built by the caller and sent unchanged; the task never writes the typed code into it.
     */
    private final PromoCodeReserveRequest request;
    private final LinearLayout progressCircleArea;
    private final LinearLayout promoDiscountArea;
    private final CheckoutActivity checkoutActivity;
    private final TextView promoCodeApplyBtn;
    private final TextView promoDiscountValue;
    private final TextView promoCodeSuccessValue;
    private final EditText promoCode;
    /**
     * May be null; errors then go to a short message on the activity, and nothing is asked to
     * re-price after a success.
     */
    private final OrderSummaryFragment orderSummaryFragment;

    public PromoCodeReserveTask(PromoCodeReserveRequest request, LinearLayout progressCircleArea, LinearLayout promoDiscountArea,
                                CheckoutActivity checkoutActivity, TextView promoCodeApplyBtn, TextView promoDiscountValue,
                                TextView promoCodeSuccessValue, EditText promoCode, OrderSummaryFragment orderSummaryFragment) {
        this.request = request;
        this.progressCircleArea = progressCircleArea;
        this.promoDiscountArea = promoDiscountArea;
        this.checkoutActivity = checkoutActivity;
        this.promoCodeApplyBtn = promoCodeApplyBtn;
        this.promoDiscountValue = promoDiscountValue;
        this.promoCodeSuccessValue = promoCodeSuccessValue;
        this.promoCode = promoCode;
        this.orderSummaryFragment = orderSummaryFragment;
    }

    /**
     * Puts the promo views back to "enter a code" and shows the message. Also used directly by the
     * caller for an empty code, without running the task.
     */
    public void showError(String message) {
        progressCircleArea.setVisibility(View.GONE);
        promoCodeApplyBtn.setVisibility(View.VISIBLE);
        promoCode.setEnabled(true);
        if (orderSummaryFragment != null) {
            orderSummaryFragment.showPromoCodeError(message);
        } else {
            AppPreferences.showShortMessage(message, checkoutActivity);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The input is disabled while the request runs, so its text cannot change before
        // onPostExecute reads it back as the applied code.
        progressCircleArea.setVisibility(View.VISIBLE);
        promoCodeApplyBtn.setVisibility(View.GONE);
        promoCode.setEnabled(false);
    }

    @Override
    protected Object doInBackground(String... params) {
        // Stays null if the call throws, and onPostExecute then shows the internal error text. The
        // execute params are never read.
        Object responseObject = null;
        try {
            // The path is relative and carries only the store, e.g. store abc gives
            // /business/abc/promoCodes/reserve.
            String path = String.format(RESERVE_PATH, AppPreferences.getPreferredStore(checkoutActivity));
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(checkoutActivity).postObjectWithAuthorization(path, AppPreferences.getUserToken(checkoutActivity), request,
                    PromoCodeReserveResponse.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Three outcomes: the typed response, a server ErrorResponse, or anything else, including
        // the null left by a failed call.
        if (result instanceof PromoCodeReserveResponse) {
            PromoCodeReserveResponse response = (PromoCodeReserveResponse) result;
            // The helper sends the code upper-cased, so the stored and shown code is the same.
            String code = promoCode.getText().toString().toUpperCase();
            // The code and the transaction id are stored together as one item.
            AppPreferences.setPromoCodeItem(checkoutActivity, new PromoCodeSaveItem(code, response.getTransactionId()));

            progressCircleArea.setVisibility(View.GONE);
            promoCode.setVisibility(View.GONE);
            promoCodeSuccessValue.setText(code);
            promoCodeSuccessValue.setVisibility(View.VISIBLE);
            // A missing percentage fills the placeholder with an empty string; a percentage of 15
            // gives "15%" in the discount text.
            String reduction = response.getReductionPercentage() != null ? response.getReductionPercentage() + "%" : "";
            promoDiscountValue.setText(String.format(checkoutActivity.getString(R.string.checkout_promo_code_discount_content), reduction));
            promoDiscountArea.setVisibility(View.VISIBLE);

            // Only the fragment re-quotes with the reservation; without it the discount views
            // change but no total is refreshed.
            if (orderSummaryFragment != null) {
                orderSummaryFragment.applyPromoReservation(response.getTransactionId());
            }
        } else if (result instanceof ErrorResponse) {
            // The server's error code picks the message, and showError puts the apply button and
            // the editable input back.
            showError(errorMessage((ErrorResponse) result));
        } else {
            // Covers both a null result from a thrown exception and any unexpected response type.
            showError(checkoutActivity.getString(R.string.internal_error));
        }
    }

    /**
     * Same code-to-message table as the order summary's promo errors.
     */
    private String errorMessage(ErrorResponse errorResponse) {
        // A null code becomes "" because a switch on a null String throws a NullPointerException;
        // "" then falls to the default message.
        String code = errorResponse.getCode() == null ? "" : errorResponse.getCode();
        switch (code) {
            case "EAP0112":
                return PromoErrorMapper.promoMinimumAmountError(checkoutActivity).getMessage();
            case "EAP0105":
                return PromoErrorMapper.promoNotYetStartedError(checkoutActivity).getMessage();
            case "EAP0106":
                return PromoErrorMapper.promoNotAvailableError(checkoutActivity).getMessage();
            case "EAP0107":
                return PromoErrorMapper.promoNotEligibleError(checkoutActivity).getMessage();
            case "EAP0110":
                return PromoErrorMapper.promoProductsUnavailableError(checkoutActivity).getMessage();
            case "EAP0103":
                return PromoErrorMapper.promoInvalidCodeError(checkoutActivity).getMessage();
            case "EAP0104":
                return PromoErrorMapper.promoExpiredError(checkoutActivity).getMessage();
            case "EAP0101":
                return PromoErrorMapper.promoAlreadyUsedError(checkoutActivity).getMessage();
            default:
                // Any code not listed above, including the empty one, gets the generic promo
                // message.
                return PromoErrorMapper.promoDefaultError(checkoutActivity, null).getMessage();
        }
    }
}
