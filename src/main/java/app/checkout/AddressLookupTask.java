/*
 * Looks up a street address for one latitude and longitude pair off the main thread and writes its
 * parts into five form fields. The constructor stores the coordinate, a context for the geocoder,
 * the progress bar and the fields. onPreExecute shows the bar, and doInBackground asks the
 * platform Geocoder for a single match. onPostExecute hides the bar and either fills the fields or
 * shows a toast when nothing was found.
 */
package app.checkout;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;

public class AddressLookupTask extends AsyncTask<String,Activity,Address> {

    private double latitude, longitude;
    private Context context;
    private ProgressBar progressBar;
    private EditText featureNameField, streetField,
            cityField,stateField, postalCodeField;

    public AddressLookupTask(double latitude, double longitude, Context context,
            ProgressBar progressBar, EditText featureNameField, EditText streetField,
            EditText cityField, EditText stateField, EditText postalCodeField
    ) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.context = context;
        this.progressBar = progressBar;
        this.featureNameField = featureNameField;
        this.streetField = streetField;
        this.cityField = cityField;
        this.stateField = stateField;
        this.postalCodeField = postalCodeField;
    }

    @Override
    protected Address doInBackground(String... strings) {

        List<Address> addresses = null;
        Address result = null;

        Geocoder geocoder = new Geocoder(context);
        try {
            // Asks for at most one match. An IOException is printed and leaves addresses null,
            // which ends as a null result just like an empty list does.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            result = addresses.get(0);
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Address address) {
        super.onPostExecute(address);

        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the fields around it
        // don't move.
        progressBar.setVisibility(View.INVISIBLE);

        Gson gsonBuilder = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        // Pretty-printed JSON of the whole Address, used only for the debug log below; for a null
        // address Gson yields the text null, which is never logged.
        String jsonLog = gsonBuilder.toJson(address);

        if (address !=null) {
            Log.d("Address :",jsonLog);
            // getMaxAddressLineIndex is -1 when there are no lines, so this needs at least one
            // address line. With none, the fields are left as they are and no toast is shown.
            if (address.getMaxAddressLineIndex() >= 0) {
                String state = address.getAdminArea();
                String buildingName = address.getFeatureName();
                String street = address.getThoroughfare();
                String city = address.getLocality();
                String postalCode = address.getPostalCode();

                // Any part the geocoder lacks comes back null, and a TextView given null text
                // shows an empty field.
                stateField.setText(state);
                featureNameField.setText(buildingName);
                streetField.setText(street);
                cityField.setText(city);
                postalCodeField.setText(postalCode);

            }
        } else {
            Toast.makeText(context,"Failed to Find Address,Try Again or Manually Enter", Toast.LENGTH_LONG).show();
        }

    }
}
