/*
 * On the main thread, onPreExecute first shows a blocking progress dialog. doInBackground then
 * posts the request and returns a NumberStatus, an ErrorResponse, or null when the call threw.
 * onPostExecute dismisses the dialog and picks the outcome from the result's type.
 */
package app.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.AccessVerificationActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.NumberStatus;
import io.jalrivik.basic.rest.request.NumberVerificationRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;

import app.util.AppPreferences;

/**
 * Asks the server to send an access PIN to a mobile number. The answer is the number's status,
 * which is stored as the user number (Gson JSON, as AccessVerificationActivity reads it). A
 * pending number goes on to PIN entry; an already verified one goes straight to the main screen.
 * From AccessVerificationActivity (a resend) the screen stays and a confirmation is shown.
 */
public class NumberVerificationAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "NumberVerificationAsyncTask";
    private static final String REQUEST_PIN_PATH = "/jalrivik/user/register/requestPin";

    private final NumberVerificationRequest request;
    private final Activity activity;
    /**
     * Created in onPreExecute and kept so onPostExecute can dismiss it.
     */
    private ProgressDialog progressDialog;

    public NumberVerificationAsyncTask(NumberVerificationRequest request, Activity activity) {
        this.request = request;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.async_task_executing));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot leave the screen while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(String... params) {
        Object response = null;
        try {
            Log.d(TAG, "Sending Request To [" + REQUEST_PIN_PATH + "]");
            // Any exception is logged and swallowed, which leaves the result null.
            response = new RestClient(activity).postObject(REQUEST_PIN_PATH, request, NumberStatus.class);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A NumberStatus with no status is handled like a null result and shows the internal
        // error.
        if (result instanceof NumberStatus && ((NumberStatus) result).getStatus() != null) {
            NumberStatus numberStatus = (NumberStatus) result;
            if (numberStatus.getMobileNumber() == null) {
                // When the server omits the number, the one that was sent is filled in, so the
                // stored JSON always carries it.
                numberStatus.setMobileNumber(request.getMobileNumber());
            }
            // The old number is cleared before the new status is stored.
            AppPreferences.clearUserNumber(activity);
            AppPreferences.storeUserNumber(activity, new Gson().toJson(numberStatus));
            if (NumberStatus.Status.VERIFIED.equals(numberStatus.getStatus())) {
                open(MainActivity.class);
            } else if (activity instanceof AccessVerificationActivity) {
                AppPreferences.showShortMessage(activity.getString(R.string.mobile_number_retry_verifiy_success), activity);
            } else {
                open(AccessVerificationActivity.class);
            }
        } else if (result instanceof ErrorResponse) {
            Log.d(TAG, "PIN request refused with " + ((ErrorResponse) result).getCode());
            AppPreferences.showShortMessage(activity.getString(R.string.invalid_mobile_number), activity);
        } else {
            // Reached for a null result or a status-less NumberStatus.
            AppPreferences.showInternalError(activity);
        }
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        // The current screen is finished first, so Back from the opened screen does not return to
        // it.
        activity.finish();
        activity.startActivity(intent);
    }
}
