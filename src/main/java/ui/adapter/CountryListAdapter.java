/*
 * Backs a list of countries with one row layout per entry, writing the country name into the row
 * and showing one of two indicators. A row counts as selected when its name equals selectedCountry
 * exactly, case included; a null name is never selected. The list and the selection are fixed at
 * construction.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.CountryView;

import java.util.List;

/**
 * Lists the delivery countries by name and marks the one whose name equals selectedCountry (the
 * text of the country field, so "" marks none).
 */
public class CountryListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String selectedCountry;
    private List<CountryView> countries;

    public CountryListAdapter(Context context, String selectedCountry, List<CountryView> countries) {
        this.context = context;
        // The inflater is fetched once from the context's system service and reused for every new
        // row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedCountry = selectedCountry;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public CountryView getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same country only while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        CountryView country = getItem(position);

        // A recycled view is reused as it is, so every part of it is set again below.
        if (view == null)
            view = inflater.inflate(R.layout.activity_checkout_delivery_location_item, parent, false);

        TextView countryName = (TextView) view.findViewById(R.id.deliveryLocationName);
        ImageView selectedIndicator = (ImageView) view.findViewById(R.id.locationSelected);
        ImageView unselectedIndicator = (ImageView) view.findViewById(R.id.locationUnSelected);

        countryName.setText(country.getName());

        // Both indicators are set in each branch because a recycled row may still show the
        // previous row's state.
        if (country.getName() != null && country.getName().equals(selectedCountry)) {
            selectedIndicator.setVisibility(View.VISIBLE);
            unselectedIndicator.setVisibility(View.GONE);
        } else {
            selectedIndicator.setVisibility(View.GONE);
            unselectedIndicator.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
