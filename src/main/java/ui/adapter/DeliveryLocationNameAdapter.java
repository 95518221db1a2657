/*
 * Lists delivery location names as rows. The row whose name equals the name given at construction
 * gets the selected icon, and every other row gets the unselected icon. There is no setter for the
 * selection, so showing a different choice needs a new adapter.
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

import java.util.List;

public class DeliveryLocationNameAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    private List<String> names;
    private String selectedName;

    public DeliveryLocationNameAdapter(Context context, List<String> names, String selectedName) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.names = names;
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        String locationName = (String) getItem(position);

        // Inflates a row only when none is offered for reuse. The name and both icons are set
        // again below, so a reused row drops its old state.
        if (view == null)
            view = inflater.inflate(R.layout.activity_checkout_delivery_location_item, parent, false);

        TextView deliveryLocationName = (TextView) view.findViewById(R.id.deliveryLocationName);
        ImageView selectedIndicator = (ImageView) view.findViewById(R.id.locationSelected);
        ImageView unselectedIndicator = (ImageView) view.findViewById(R.id.locationUnSelected);

        deliveryLocationName.setText(locationName);

        // A null selectedName matches no row, and duplicate names are all marked as selected. Each
        // branch sets both icons because rows are reused.
        if (locationName.equals(selectedName)) {
            selectedIndicator.setVisibility(View.VISIBLE);
            unselectedIndicator.setVisibility(View.GONE);
        } else {
            selectedIndicator.setVisibility(View.GONE);
            unselectedIndicator.setVisibility(View.VISIBLE);
        }


        return view;
    }
}
