/*
 * Loads the preferred store's business details from the REST API in the background and fills a
 * contact screen with them: phone, address, website, email, delivery area, and opening and
 * delivery hours. The constructor looks up every widget once from the given view, and onPreExecute
 * shows the loading view. doInBackground fetches a BusinessInfoResponse for the store.
 * onPostExecute hides the loading view, then either binds the response and wires the call,
 * directions, website and email buttons, or swaps the content for the error view.
 */
package app.checkout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;

import app.util.AppPreferences;
import app.util.PrioritizedItem;

import ui.adapter.OpenHoursAdapter;

import java.util.List;

public class ContactInfoTask extends AsyncTask<String, Activity, Object> {

    Activity activity;
    View view;

    List<String> contactList;
    TextView mobileNumberText, addressText,
            deliveryAreaText, websiteText, emailText;

    LinearLayout contentLayout, errorLayout, deliveryAreaLayout;
    LinearLayout mobileNumberLayout, addressLayout, websiteLayout, emailLayout;
    LinearLayout directionsButton, callButtonLayout, visitLayout, emailButtonLayout;

    LinearLayout openHoursLayout, deliveryHoursLayout;
    RecyclerView openHoursList, deliveryHoursList;

    LinearLayout loadingLayout;

    /**
     * When view is null every widget field stays null, yet onPreExecute and onPostExecute use
     * loadingLayout and other layouts directly, so the task needs a non-null view to run.
     */
    public ContactInfoTask(Activity activity, View view, List<String> contactList) {
        this.activity = activity;
        this.view = view;
        this.contactList = contactList;

        if (view != null) {
            this.mobileNumberText = (TextView) view.findViewById(R.id.contactUsMobileNumberText);
            this.addressText = (TextView) view.findViewById(R.id.contactUsAddressText);
            this.deliveryAreaText = (TextView) view.findViewById(R.id.contactUsDeliverAreaText);

            this.websiteText = (TextView) view.findViewById(R.id.contactUsWebsiteText);
            this.emailText = (TextView) view.findViewById(R.id.contactUsEmailText);

            contentLayout = view.findViewById(R.id.contactUsContent);
            errorLayout = view.findViewById(R.id.contentUsError500);
            deliveryAreaLayout = view.findViewById(R.id.contactUsDeliveryAreaContent);

            mobileNumberLayout = view.findViewById(R.id.contactUsMobileNumberLayout);
            addressLayout = view.findViewById(R.id.contactUsAddressLayout);
            websiteLayout = view.findViewById(R.id.contactUsWebsiteView);
            emailLayout = view.findViewById(R.id.contactUsEmailView);

            directionsButton = view.findViewById(R.id.getDirectionsButton);
            callButtonLayout = view.findViewById(R.id.callContactNumbers);
            visitLayout = view.findViewById(R.id.contactUsVisit);
            emailButtonLayout = view.findViewById(R.id.contactUseEmail);

            openHoursLayout = view.findViewById(R.id.shopOpenHoursView);
            deliveryHoursLayout = view.findViewById(R.id.shopDeliveryHoursView);

            openHoursList = view.findViewById(R.id.shopOpenHours);
            deliveryHoursList = view.findViewById(R.id.deliveryOpenHours);

            loadingLayout = view.findViewById(R.id.contactUsLoadingView);

        }

    }

    /**
     * Returns the first element trimmed, or an empty string for an empty list; later elements are
     * ignored. For [" 555 1234 ", "555 9999"] it returns "555 1234". The list itself must not be
     * null.
     */
    private String firstTrimmed(List<String> list) {
        String result = "";
        if (!list.isEmpty()) {
            result = result+list.get(0);
        }
        return result.trim();
    }

    private void sendEmail(String email) {
        // Builds a mailto: URI from the address; ACTION_SENDTO with that data is answered by apps
        // that handle mailto.
        String emailTo = String.format("mailto:%s",email);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(emailTo));
        try {
            activity.startActivity(emailIntent);
        }catch (ActivityNotFoundException e) {
            // ignored when no email app is installed
        }
    }
    private void openWebsite(String url) {
        // The website text is parsed as it is, with no scheme added, and offered to any app that
        // views that URI.
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        try {
            activity.startActivity(browser);
        }catch (ActivityNotFoundException e) {
            // ignored when no browser handles the url
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        BusinessInfoResponse response = null;
        try {

            // The store id comes from the saved preferred store, so a store id of 42 gives
            // /business/42/details.
            String url = String.format("/business/%s/details",
                    AppPreferences.getPreferredStore(activity));

            RestClient restClient = new RestClient(activity);
            // Any exception in this block is logged and leaves response null, which onPostExecute
            // treats as a failure.
            response = (BusinessInfoResponse) restClient.getObject(url, BusinessInfoResponse.class);

            Log.d("ContactInfoAsyncTask", "Received Request [" + response + "]");

        } catch (Exception e) {
            Log.d("ContactInfoAsyncTask", e.getMessage(), e.fillInStackTrace());

        }

        if (response != null) {
            Log.d("JSON", "JSON object recieved in Async Task  \n >> " + response.toString());
        }

        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Loading is hidden and the content and phone rows are shown before the result is checked,
        // so the failure branches below have to hide the content again.
        loadingLayout.setVisibility(View.GONE);
        mobileNumberLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        if (o != null) {
            if (o instanceof BusinessInfoResponse) {
                BusinessInfoResponse response = (BusinessInfoResponse) o;
                if (view != null) {

                    // Only the first contact number is shown, trimmed; an empty list shows an
                    // empty number.
                    mobileNumberText.setText(firstTrimmed(response.getContactNumbers()));
                    callButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the number from the text view when the button is tapped and
                            // opens the dialer with it filled in; ACTION_DIAL does not place the
                            // call itself.
                            Intent callIntent = new Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:"+mobileNumberText.getText()));
                            activity.startActivity(callIntent);

                        }
                    });
                    addressText.setText(response.getAddress());
                    directionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shown address is encoded as the q parameter of a maps search
                            // URL, so spaces and commas survive in the query string.
                            Uri googleMapsUri = Uri.parse("http://maps.google.co.in/maps?q="+Uri.encode(addressText.getText().toString()));
                            Intent mapCall = new Intent(Intent.ACTION_VIEW,googleMapsUri);
                            try {
                                activity.startActivity(mapCall);
                            }catch (ActivityNotFoundException e) {
                                // ignored when no maps app is installed
                            }
                        }
                    });

                    // Website and email rows are shown only when the response has them; otherwise
                    // their visibility and click handlers stay as the layout defines them.
                    if (response.getWebsite()!=null) {
                        String website = response.getWebsite();
                        websiteText.setText(website);
                        websiteLayout.setVisibility(View.VISIBLE);

                        visitLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openWebsite(website);
                            }
                        });
                    }

                    if (response.getEmail()!=null) {
                        emailLayout.setVisibility(View.VISIBLE);
                        String email = response.getEmail();
                        emailText.setText(email);
                        emailButtonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendEmail(email);
                            }
                        });
                    }

                    errorLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                    List<String> deliveryAreas = response.getDeliveryAreas();

                    // A null or empty delivery-area list hides its section; otherwise only the
                    // first area is shown, trimmed. Both paths skip the work when this view has no
                    // delivery-area layout.
                    if (deliveryAreas == null || deliveryAreas.isEmpty()) {
                        if (deliveryAreaLayout != null) {
                            deliveryAreaLayout.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (deliveryAreaLayout != null) {
                            deliveryAreaText.setText(firstTrimmed(deliveryAreas));
                        }
                    }

                    List<BusinessOpenHours> openHours = response.getOpenHours();

                    if (openHours == null || openHours.isEmpty()) {
                        openHoursLayout.setVisibility(View.GONE);
                    }
                    else {
                        openHoursLayout.setVisibility(View.VISIBLE);
                        // With nested scrolling off, the enclosing scroll view moves this list
                        // together with the rest of the page.
                        openHoursList.setNestedScrollingEnabled(false);

                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
                        openHoursList.setLayoutManager(layoutManager);

                        // The raw entries are converted into PrioritizedItem rows before binding;
                        // the same conversion and adapter also serve the delivery hours below.
                        List<PrioritizedItem> list = AppPreferences.buildDayHours(openHours,activity);

                        OpenHoursAdapter adapter = new OpenHoursAdapter(list,activity);

                        openHoursList.setAdapter(adapter);

                    }

                    List<BusinessOpenHours> deliveryOpenHours = response.getDeliveryHours();

                    // Delivery hours follow the open-hours pattern: null or empty hides the
                    // section, otherwise a fresh vertical layout manager and adapter are set.
                    if (deliveryOpenHours == null || deliveryOpenHours.isEmpty()) {
                        deliveryHoursLayout.setVisibility(View.GONE);
                    }
                    else {
                        deliveryHoursLayout.setVisibility(View.VISIBLE);

                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
                        deliveryHoursList.setLayoutManager(layoutManager);

                        List<PrioritizedItem> list = AppPreferences.buildDayHours(deliveryOpenHours,activity);

                        OpenHoursAdapter adapter = new OpenHoursAdapter(list,activity);

                        deliveryHoursList.setAdapter(adapter);

                    }
                }
            }
            else {
                // Reached when the result is not a BusinessInfoResponse; it is handled exactly
                // like a null result.
                String msg = "Error occurred Getting Contact Info";
                Log.d("ContactInfoAsyncTask", msg);

                // The error view replaces the content only when both views were found; if either
                // is missing, the content made visible above stays shown.
                if (errorLayout != null) {
                    if (contentLayout != null) {
                        contentLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            String msg = "Error occurred Getting Contact Info";
            Log.d("ContactInfoAsyncTask", msg);

            if (errorLayout != null) {
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the loading view appears before the
        // request starts.
        loadingLayout.setVisibility(View.VISIBLE);
    }
}
