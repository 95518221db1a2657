/*
 * Starts a card payment through the creditcall init endpoint, then opens a web view on the payment
 * page that the server returns. doInBackground sends an authorized POST with an empty Request body
 * and returns the parsed WorldPayInitResponse, or null if the call throws. The progress area is
 * looked up from the activity in onPreExecute. Because of this, onPostExecute relies on
 * onPreExecute having run first, which execute ensures.
 */
package app.payment.async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.WorldPayPaymentWebViewActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.Request;
import io.jalrivik.basic.rest.response.WorldPayInitResponse;

import app.util.AppPreferences;

@Deprecated
public class WorldPayInitAsyncTask extends AsyncTask<String, Activity, Object> {

    private String transactionId;
    private String amount;
    private Activity activity;
    /**
     * Not passed in; onPreExecute fills it from the activity's progressCircleArea view.
     */
    private LinearLayout progressArea;
    private static String TAG = WorldPayInitAsyncTask.class.getName();

    public WorldPayInitAsyncTask(Activity activity, String transactionId, String amount) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.amount = amount;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;

        try {
            String userToken = AppPreferences.getUserToken(activity);
            String initUrl = String.format("/business/%s/purchases/%s/payments/creditcall/init",
                    AppPreferences.getPreferredStore(activity),
                    transactionId);
            // The request body is a bare new Request(), with no fields set here.
            response = new RestClient(activity).postObjectWithAuthorization(initUrl, userToken, new Request(),
                    WorldPayInitResponse.class);
        } catch (Exception e) {
            Log.e(TAG, "Error Occurred while getting worldpay initialize Response : " + e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        progressArea.setVisibility(View.GONE);

        // A null result shows the internal error, while a result of an unexpected type shows a
        // short toast instead.
        if (o != null) {

            if (o instanceof WorldPayInitResponse) {
                WorldPayInitResponse response = (WorldPayInitResponse) o;

                Intent intent = new Intent(activity, WorldPayPaymentWebViewActivity.class);

                intent.putExtra("ORDER_TRX_ID_INTENT", transactionId);
                intent.putExtra("ORDER_AMOUNT_INTENT", amount);
                intent.putExtra("WORLD_PAY_PAYMENT_WINDOW_URL", response.getPaymentUrl());
                // This flag is always true from this task; it is not taken from the caller.
                intent.putExtra("SAVE_CARD_ON_FILE_DUPLICATE", true);
                activity.startActivity(intent);

            } else {

                Toast.makeText(activity, activity.getString(R.string.failed_to_do_transaction), Toast.LENGTH_SHORT).show();
            }

        } else {
            AppPreferences.showInternalError(activity);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressArea = (LinearLayout) activity.findViewById(R.id.progressCircleArea);
        progressArea.setVisibility(View.VISIBLE);
    }
}
