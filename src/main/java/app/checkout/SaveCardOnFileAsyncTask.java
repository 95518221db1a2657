package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.request.SaveCardOnFIleRequest;
import io.jalrivik.basic.rest.response.ErrorResponse;

import app.util.AppPreferences;

/**
 * Saves the card used for a paid order as a card on file. The dialog that started it stays open:
 * on success its normal buttons give way to the success button (whose OK closes the dialog), on
 * failure the error view shows why and the buttons come back for another try.
 */
public class SaveCardOnFileAsyncTask extends AsyncTask<String, Activity, Object> {

    private static final String TAG = "SaveCardOnFileAsyncTask";
    private static final String SAVE_CARD_PATH = "/business/%s/purchases/%s/payments/card-on-file/save";

    private final Activity activity;
    private final ProgressBar progressBar;
    private final AlertDialog alertDialog;
    private final SaveCardOnFIleRequest request;
    private final String orderTrxId;
    private final LinearLayout errorView;
    private final LinearLayout contentView;
    private final TextView errorMessage;
    private final LinearLayout successBtnView;
    private final LinearLayout normalBtnView;

    public SaveCardOnFileAsyncTask(Activity activity, ProgressBar progressBar, AlertDialog alertDialog, SaveCardOnFIleRequest request, String orderTrxId,
                                   LinearLayout errorView, LinearLayout contentView, TextView errorMessage, LinearLayout successBtnView,
                                   LinearLayout normalBtnView) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.alertDialog = alertDialog;
        this.request = request;
        this.orderTrxId = orderTrxId;
        this.errorView = errorView;
        this.contentView = contentView;
        this.errorMessage = errorMessage;
        this.successBtnView = successBtnView;
        this.normalBtnView = normalBtnView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            String path = String.format(SAVE_CARD_PATH, AppPreferences.getPreferredStore(activity), orderTrxId);
            Log.d(TAG, "Sending Request To [" + path + "]");
            // A 204 answer comes back as a plain Object; anything else as an ErrorResponse.
            responseObject = new RestClient(activity).postObjectEmptyResponseWithAuthorization(path, AppPreferences.getUserToken(activity), request);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        progressBar.setVisibility(View.GONE);
        if (result != null && !(result instanceof ErrorResponse)) {
            errorView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            normalBtnView.setVisibility(View.GONE);
            successBtnView.setVisibility(View.VISIBLE);
            return;
        }

        String message;
        if (result instanceof ErrorResponse && "E6204".equals(((ErrorResponse) result).getCode())) {
            message = activity.getString(R.string.card_on_file_saved_error_message);
        } else {
            message = activity.getString(R.string.internal_error);
        }
        errorMessage.setText(message);
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        successBtnView.setVisibility(View.GONE);
        normalBtnView.setVisibility(View.VISIBLE);
        // The save button was made unclickable on the first tap; it is enabled again for a retry.
        View saveButton = alertDialog.findViewById(R.id.saveCard);
        if (saveButton != null) {
            saveButton.setClickable(true);
        }
    }
}
