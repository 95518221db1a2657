package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.DynamicUiDropdown;

import java.util.List;

/**
 * Lists the options of a dynamic dropdown field and marks the selected one. Selection is by value,
 * so an empty or unknown selectedValue marks none. Rows follow the list's order, so a position
 * maps straight back to the caller's option.
 */
public class DeliveryLocationAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DynamicUiDropdown> options;
    private String selectedValue;

    public DeliveryLocationAdapter2(Context context, LayoutInflater inflater, List<DynamicUiDropdown> options, String selectedValue) {
        this.context = context;
        this.inflater = inflater;
        this.options = options;
        this.selectedValue = selectedValue;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public DynamicUiDropdown getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DynamicUiDropdown option = getItem(position);

        if (view == null)
            view = inflater.inflate(R.layout.activity_checkout_delivery_location_item, parent, false);

        TextView optionName = (TextView) view.findViewById(R.id.deliveryLocationName);
        ImageView selectedIndicator = (ImageView) view.findViewById(R.id.locationSelected);
        ImageView unselectedIndicator = (ImageView) view.findViewById(R.id.locationUnSelected);

        optionName.setText(option.getValue());

        // Both indicators are set in each branch because a recycled row may still show the
        // previous row's state.
        if (option.getValue() != null && option.getValue().equals(selectedValue)) {
            selectedIndicator.setVisibility(View.VISIBLE);
            unselectedIndicator.setVisibility(View.GONE);
        } else {
            selectedIndicator.setVisibility(View.GONE);
            unselectedIndicator.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
