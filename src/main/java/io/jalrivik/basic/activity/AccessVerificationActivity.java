/*
 * Lets the user confirm the mobile number kept in app preferences by entering a PIN, or ask for
 * the number check to be run again. A verify click builds a PinVerificationRequest from the stored
 * number, the typed PIN and the app id, then runs PinVerificationTask. The task shows a progress
 * dialog, posts the request off the main thread and, on the main thread, acts on the reply: on
 * SUCCESS it overwrites the stored number as VERIFIED and opens MainActivity. If no number status
 * is stored, both click handlers only log.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.NumberStatus;
import io.jalrivik.basic.rest.domain.ResponseStatus;
import io.jalrivik.basic.rest.request.NumberVerificationRequest;
import io.jalrivik.basic.rest.request.PinVerificationRequest;
import io.jalrivik.basic.rest.response.PinVerificationResponse;

import app.util.AppPreferences;

import app.checkout.NumberVerificationAsyncTask;

public class AccessVerificationActivity extends BaseJalrivikActivity {

    private EditText pinEditText;
    private Button submitButton;

    /**
     * Calling finish before startActivity still launches MainActivity, and it takes this screen
     * off the back stack, so Back from the main screen does not return to PIN entry.
     */
    public void openMainActivity() {
        Intent intent = new Intent(AccessVerificationActivity.this, MainActivity.class);
        AccessVerificationActivity.this.finish();
        this.startActivity(intent);
    }

    /**
     * Sends a NumberVerificationRequest for the stored number with the retry flag set, through the
     * shared NumberVerificationAsyncTask rather than the inner task.
     */
    public void OnClickRetryVerificationCode(View view) {
        NumberStatus userNumberStatus = AppPreferences.getUserNumberStatus(this);

        Log.d("AccessVerificationActivity", "Received User Number - " + userNumberStatus);

        if (userNumberStatus != null) {

            Log.d("AccessVerificationActivity", "Received Number Status - "+ userNumberStatus.toString());

            final NumberVerificationRequest request = new NumberVerificationRequest();
            request.setMobileNumber(userNumberStatus.getMobileNumber());
            request.setRetry(true);
            new NumberVerificationAsyncTask(request, this).execute("");
        }
        else {
            Log.d("AccessVerificationActivity", "Invalid Number " + userNumberStatus);
        }
    }

    /**
     * The PIN is sent exactly as typed, with no check for empty or short input; the server reply
     * decides whether it is accepted.
     */
    public void onClickVerifyCode(View view) {
        String enteredPin = this.pinEditText.getText().toString();

        Log.d("AccessVerificationActivity", "Received Pin");

        NumberStatus userNumberStatus = AppPreferences.getUserNumberStatus(this);

        Log.d("AccessVerificationActivity", "Received User Number - " + userNumberStatus);

        if (userNumberStatus != null) {

            Log.d("AccessVerificationActivity", "Received Number Status - "+ userNumberStatus.toString());

            final PinVerificationRequest request = new PinVerificationRequest();
            request.setMsisdn(userNumberStatus.getMobileNumber());
            request.setPin(enteredPin);
            // The app id comes from a string resource, so the same request class can be used by
            // builds with different ids.
            request.setAppId(getResources().getString(R.string.internal_app_id));
            new PinVerificationTask(request, this).execute("");
        }
        else {
            Log.d("AccessVerificationActivity", "Invalid Number " + userNumberStatus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_access_verification);

        this.pinEditText = (EditText) findViewById(R.id.pinVerificationEditText);
        this.submitButton = (Button) findViewById(R.id.pinVerificationSubmitButton);
    }

    /**
     * An inner (non-static) class, so onPostExecute can call the enclosing activity's
     * openMainActivity and getResources directly.
     */
    public class PinVerificationTask extends AsyncTask<String, Activity, Object> {
        PinVerificationRequest request;
        ProgressDialog progressDialog;
        Activity activity;

        public PinVerificationTask(PinVerificationRequest request, Activity activity) {
            this.request = request;
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(String... uri) {
            RestClient restClient;
            Object response = null;
            try {
                restClient = new RestClient(activity);
                response = restClient.postObject("/jalrivik/user/register/validatePin", this.request,
                        PinVerificationResponse.class);

                Log.d("PinVerificationAsyncTask", "Sending Request To [" + response.toString() + "]");

            } catch (Exception e) {
                Log.d("PinVerificationAsyncTask", e.getMessage(), e.fillInStackTrace());
            }

            Log.d("JSON", "JSON object recieved in Async Task  \n >> " + null);

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog is never null here because AsyncTask always runs onPreExecute before the
            // background work.
            this.progressDialog.dismiss();

            // Both a null result and a result of any other type fall through to the internal error
            // message.
            if (result instanceof PinVerificationResponse) {
                PinVerificationResponse pinVerificationResponse = (PinVerificationResponse) result;

                // The status string is compared with enum names, so a status that is neither
                // SUCCESS nor INCORRECT_PIN gives the user no feedback at all.
                if (ResponseStatus.SUCCESS.name().equals(pinVerificationResponse.getStatus())) {
                    // The stored record is cleared and rewritten with the msisdn that was actually
                    // sent, so later reads of the user number status see VERIFIED for that number.
                    AppPreferences.clearUserNumber(this.activity);
                    NumberStatus userNumberStatus = new NumberStatus();
                    userNumberStatus.setMobileNumber(this.request.getMsisdn());
                    userNumberStatus.setStatus(NumberStatus.Status.VERIFIED);
                    String json = new Gson().toJson(userNumberStatus);
                    AppPreferences.storeUserNumber(this.activity, json);
                    openMainActivity();
                }
                else if (ResponseStatus.INCORRECT_PIN.name().equals(pinVerificationResponse.getStatus())) {
                    AppPreferences.showShortMessage(getResources().getString(R.string.invalid_pin), this.activity);
                }
            } else {
                AppPreferences.showInternalError(this.activity);
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setMessage(getString(R.string.async_task_executing));
            this.progressDialog.setIndeterminate(true);
            // The user can dismiss the dialog with Back, but the request keeps running and its
            // result is still handled.
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        }
    }
}
