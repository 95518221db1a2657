/*
 * Shows saved delivery addresses in a list, with one recycled row per entry filled with the
 * address lines, city, state, zip and a tag label. The adapter keeps the caller's list by
 * reference, so a delete tap removes the entry from that same list and then asks the list view to
 * redraw. The delete button is hidden whenever only one entry is left, so the last address can't
 * be removed from a row.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;

import java.util.List;

public class DeliveryLocationAdapter extends BaseAdapter {

    private List<DeliveryLocationCache> items;
    private Context context;
    private LayoutInflater inflater;


    public DeliveryLocationAdapter(List<DeliveryLocationCache> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public DeliveryLocationCache getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A row is inflated only when the list offers none to reuse. A reused row still holds
        // another entry's contents, so every field below is set again for the current entry.
        if (view == null) view = inflater.inflate(R.layout.activity_settings_address_book_item, parent, false);

        final DeliveryLocationCache location = getItem(position);

        LinearLayout locationListItem = view.findViewById(R.id.deliveryLocationItem);

        Button deleteButton = view.findViewById(R.id.deleteButton);
        Button editButton = view.findViewById(R.id.editButton);

        // Visibility is set in both branches because a reused row may still carry the state left
        // by another position.
        if (items.size() == 1) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on each bind so the captured location always matches the row
        // now shown. remove(Object) drops the first element equal to it.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(location);
                notifyDataSetChanged();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView lineOne = view.findViewById(R.id.lineOne);
        TextView lineTwo = view.findViewById(R.id.lineTwo);
        TextView city = view.findViewById(R.id.city);
        TextView state = view.findViewById(R.id.state);
        TextView zipCode = view.findViewById(R.id.zipcode);
        TextView locationTag = view.findViewById(R.id.tag);

        lineOne.setText(location.getLine1());
        lineTwo.setText(location.getLine2());
        city.setText(location.getCity());
        state.setText(location.getState());

        // The marker tag LAST_DELIVERY_LOCATION is replaced with a localized message, and any
        // other tag is shown as stored. getTag must not return null, because equals is called on
        // it.
        String tag = location.getTag().equals("LAST_DELIVERY_LOCATION") ? context.getString(R.string.checkout_last_cached_delivery_location_message) : location.getTag();
        locationTag.setText(tag);
        zipCode.setText(location.getZip());

        return view;
    }
}
