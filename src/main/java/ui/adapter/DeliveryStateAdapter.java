/*
 * Supplies a list of state names to a list view, marking the name equal to the selected state with
 * a selected icon and every other name with an unselected icon. The selected name is set only in
 * the constructor, so a different choice needs a new adapter.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import java.util.List;

public class DeliveryStateAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> states;

    private String selectedState;

    public DeliveryStateAdapter(Context context, List<String> states, String selectedState) {
        this.context = context;
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.states = states;
        this.selectedState = selectedState;
    }

    @Override
    public int getCount() {
        // The states list must be non-null; an empty list yields no rows.
        return states.size();
    }

    @Override
    public Object getItem(int location) {
        return states.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String stateName = (String) getItem(position);

        // Row views are recycled, so both icons' visibility is set on every call, not only for the
        // selected row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_checkout_delivery_location_state_item, parent, false);
        }

        TextView stateNameText = (TextView) convertView.findViewById(R.id.stateName);
        ImageView selectedState = (ImageView) convertView.findViewById(R.id.stateSelected);
        ImageView unSelectedState = (ImageView) convertView.findViewById(R.id.stateUnSelected);

        stateNameText.setText(stateName);

        // Matching is exact and case-sensitive through String.equals; a null selected state
        // matches no row.
        if (stateName.equals(this.selectedState)) {
            selectedState.setVisibility(View.VISIBLE);
            unSelectedState.setVisibility(View.GONE);
        } else {
            selectedState.setVisibility(View.GONE);
            // Unselected rows show the unselected icon in place of the selected one.
            unSelectedState.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
