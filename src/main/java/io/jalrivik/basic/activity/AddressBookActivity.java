/*
 * Shows the delivery locations saved in app preferences as a list and gives the action bar an up
 * arrow that acts like Back. Everything is built once in onCreate. The list gets an adapter only
 * when at least one location is stored.
 */
package io.jalrivik.basic.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import ui.adapter.DeliveryLocationAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;

import app.util.AppPreferences;

import java.util.ArrayList;

public class AddressBookActivity extends BaseJalrivikActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_address_book_layout);

        this.getSupportActionBar().setTitle("Address Book");

        // SRC_ATOP keeps the arrow's shape but paints it in the app bar text colour, so it matches
        // the title.
        final Drawable upArrow = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
                        upArrow.setColorFilter(getResources().getColor(R.color.app_bar_text_color),
                        PorterDuff.Mode.SRC_ATOP);
        this.getSupportActionBar().setHomeAsUpIndicator(upArrow);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        ListView listView = (ListView) this.findViewById(R.id.addressBook);
        ArrayList<DeliveryLocationCache> deliveryLocations = AppPreferences.getDeliveryLocations(getApplicationContext());
        // With zero saved locations no adapter is set, so the ListView stays empty.
        if (deliveryLocations.size() > 0) {
            listView.setAdapter(new DeliveryLocationAdapter(deliveryLocations, getApplicationContext()));
        }

    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
}
