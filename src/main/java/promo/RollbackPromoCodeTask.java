/*
 * Releases one promo reservation by id and then chains the next reservation. doInBackground sends
 * a delete to the reservation path of the preferred store. onPostExecute clears the stored promo
 * item only on a success response, logs the other outcomes, and only afterwards executes the next
 * reserve task, so the release completes before the new reservation is requested.
 */
package promo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.PromoCodeCallBackSuccessResponse;

import app.util.AppPreferences;

/**
 * Releases a stored promo code reservation, then starts the reservation that replaces it. A
 * released reservation is cleared from storage; a failed release is only logged, and the new
 * reservation goes ahead either way (its stored item replaces the old one).
 */
public class RollbackPromoCodeTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "RollbackPromoCodeTask";
    private static final String RESERVATION_PATH = "/business/%s/promoCodes/reserve/%s";

    private final String reservationId;
    private final CheckoutActivity checkoutActivity;
    /**
     * May be null, in which case only the release runs. It must not have been executed already,
     * because an AsyncTask instance can be executed once.
     */
    private final PromoCodeReserveTask nextReserveTask;

    public RollbackPromoCodeTask(String reservationId, CheckoutActivity checkoutActivity, PromoCodeReserveTask nextReserveTask) {
        this.reservationId = reservationId;
        this.checkoutActivity = checkoutActivity;
        this.nextReserveTask = nextReserveTask;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            // Store abc and reservation r1 give /business/abc/promoCodes/reserve/r1.
            String path = String.format(RESERVATION_PATH, AppPreferences.getPreferredStore(checkoutActivity), reservationId);
            Log.d(TAG, "Sending Request To [" + path + "]");
            responseObject = new RestClient(checkoutActivity).deletePromoCodeWithAuthorization(path, AppPreferences.getUserToken(checkoutActivity));
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (result instanceof PromoCodeCallBackSuccessResponse) {
            AppPreferences.clearPromoCodeItem(checkoutActivity);
        } else if (result instanceof ErrorResponse) {
            Log.d(TAG, "Promo reservation release refused with " + ((ErrorResponse) result).getCode());
        } else {
            Log.d(TAG, "Promo reservation release failed for " + reservationId);
        }
        if (nextReserveTask != null) {
            // Called from onPostExecute, so execute runs on the main thread as AsyncTask requires;
            // the "" argument is ignored by the reserve task's doInBackground.
            nextReserveTask.execute("");
        }
    }
}
