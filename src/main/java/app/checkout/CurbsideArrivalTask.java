/*
 * Tells the server that the customer has arrived for a curbside pickup and, on success, replaces
 * the arrival dialog with a message dialog. onPreExecute finds the submit button and progress area
 * inside the given dialog and swaps their visibility. doInBackground posts the arrival request for
 * the purchase with the auth token. onPostExecute either shows the store's curbside arrival
 * instructions for the user's language, read from the store-front configuration, or restores the
 * submit button after a failure; the message dialog's OK button then opens MainActivity.
 */
package app.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import com.annimon.stream.Stream;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.PickupOption;
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.request.CustomerArrivedDynamicFieldRequest;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.PickupMethodSubType;

import app.util.AppPreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class CurbsideArrivalTask extends AsyncTask<String, Activity, Object> {
    private static final String LOG_TAG = CurbsideArrivalTask.class.getName();

    List<PurchaseHistory> purchases;
    private Dialog dialog;
    private Context context;
    private String purchaseId, businessId, storeId, authToken;

    private CustomerArrivedDynamicFieldRequest arrivalRequest;

    private Button submitButton;
    private LinearLayout progressLayout;
    private TextView progressText;

    private BusinessInfo businessInfo;

    public CurbsideArrivalTask(String purchaseId, String businessId, String storeId, String authToken, Context context,
                               CustomerArrivedDynamicFieldRequest arrivalRequest, Dialog dialog,
                               List<PurchaseHistory> purchases) {
        this.purchaseId = purchaseId;
        this.businessId = businessId;
        this.storeId = storeId;
        this.authToken = authToken;
        this.context = context;
        this.arrivalRequest = arrivalRequest;
        this.dialog = dialog;
        this.purchases = purchases;
    }


    /**
     * Acts only on the configuration entry named PickUp.CollectionMethodSubTypes.Supported,
     * compared without case, whose value is parsed as a JSON array of subtypes. It replaces the
     * array held in the reference, so if several entries match, the last one wins. The
     * AtomicReference lets the lambda in onPostExecute, which can only capture effectively final
     * locals, hand back a result.
     */
    private static void collectSubTypes(AtomicReference reference, AdditionalInfo info) {
        if (info.getName().equalsIgnoreCase("PickUp.CollectionMethodSubTypes.Supported")) {
            Gson gson = new Gson();
            PickupMethodSubType[] result = gson.fromJson(info.getValue(), PickupMethodSubType[].class);
            reference.set(new AtomicReferenceArray(result));
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        PurchaseHistory purchaseHistory;
        try {
            RestClient restClient = new RestClient(context);
            // For business b1, store s2 and purchase p3 this gives
            // /business/b1/s2/purchases/p3/mark-customer-arrived-at-store.
            String url = String.format("/business/%s/%s/purchases/%s/mark-customer-arrived-at-store", businessId, storeId, purchaseId);
            // Any exception is logged and yields null. A null result makes onPostExecute show the
            // submit button again and hide the progress area.
            purchaseHistory = (PurchaseHistory) restClient.postObjectWithAuthorization(url,
                    authToken,
                    arrivalRequest,
                    PurchaseHistory.class);

        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage(), e.fillInStackTrace());
            purchaseHistory = null;
        }

        return purchaseHistory;
    }

    @Override
    protected void onPostExecute(Object o) {
        Context context = this.context;
        String language = AppPreferences.getLanguageCode(context);
        // Only a PurchaseHistory counts as success; any other result, null included, takes the
        // failure branch.
        if (o != null && o instanceof PurchaseHistory) {
            businessInfo = BusinessHelper.getBusinessInfo(context);
            dialog.dismiss();

            ViewGroup layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.curbside_customer_arrival_message_view,null);
            TextView msg = layout.findViewById(R.id.customerArraivalMessage);
            Button okButton = layout.findViewById(R.id.gotItBtn);


            // Starts as an empty array, so the length check below is simply false when no
            // configuration matches.
            AtomicReference<AtomicReferenceArray<PickupMethodSubType>> pickupMethodSubTypes = new AtomicReference<>(new AtomicReferenceArray<>(new PickupMethodSubType[0]));

            // Missing store-front configurations give null here, and the scan is skipped.
            List<AdditionalInfo> configurations = businessInfo.getStoreFrontConfigurations() == null ? null : businessInfo.getStoreFrontConfigurations().getConfigs();

            if (configurations != null) {
                Stream.of(configurations).forEach(info -> collectSubTypes(pickupMethodSubTypes, info));
            }

            if (pickupMethodSubTypes.get().length()!=0) {
                for(int i=0;i<pickupMethodSubTypes.get().length();i++) {
                    // Only a subtype that is enabled for order ahead and whose type equals
                    // CURBSIDE, ignoring case, supplies a message.
                    if (pickupMethodSubTypes.get().get(i).getAvailability().isEnabledForOrderAhead() && pickupMethodSubTypes.get().get(i).getType().equalsIgnoreCase(PickupOption.CURBSIDE.toString())) {
                        // first non-blank arrival message in the current language
                        for (Map.Entry<String, PickupMethodSubType.MessageData> entry : pickupMethodSubTypes.get().get(i).getData().getMessages().entrySet()) {
                            // Message keys are language codes compared without case against the
                            // app's language. A blank instruction is skipped so another entry can
                            // supply one; if none fits, the text from the layout stays.
                            if (entry.getKey().equalsIgnoreCase(language)) {
                                if (!entry.getValue().getCustomerArrivedInstructions().trim().equalsIgnoreCase("")) {
                                    msg.setText(entry.getValue().getCustomerArrivedInstructions());

                                    // Leaves only the message loop; later curbside subtypes are
                                    // still scanned and can replace the text.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

            alertDialog.setView(layout);

            // show() builds and displays the dialog at once; its handle is kept so the OK button
            // can dismiss it.
            AlertDialog shownDialog = alertDialog.show();

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shownDialog.dismiss();
                    Intent mainNav = new Intent(context,MainActivity.class);
                            context.startActivity(mainNav);
                }
            });

        } else {
            // These views are set in onPreExecute, which AsyncTask runs before this method, so
            // they exist here.
            submitButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPreExecute() {

        // These views belong to the dialog's own layout, so they are looked up in the dialog
        // rather than in an activity.
        submitButton = dialog.findViewById(R.id.submitCurbsideAdditionalInfo);
        progressLayout = dialog.findViewById(R.id.progressCircleArea);
        progressText = dialog.findViewById(R.id.checkoutProcessingText);

        submitButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

    }
}
