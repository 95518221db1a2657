/*
 * Lists dine-in areas as rows, showing each area's name with a selected or unselected icon. The
 * selected area is passed in as a name when the adapter is built. Rows are matched against it by
 * area name, not by object, so two areas with equal names are both marked as selected.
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
import io.jalrivik.basic.util.helper.CheckoutDineInSizeSelectionFormat;

import java.util.List;

public class DineInAreaAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CheckoutDineInSizeSelectionFormat> areas;
    private String selectedArea;


    public DineInAreaAdapter(Context context, List<CheckoutDineInSizeSelectionFormat> areas, String selectedAreaName) {
        this.context = context;
        this.areas = areas;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedArea = selectedAreaName;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        CheckoutDineInSizeSelectionFormat area = (CheckoutDineInSizeSelectionFormat) getItem(position);

        // Inflates a row only when the list offers none to reuse. The name and icons below are
        // always set again, so nothing carries over from the position the row showed before.
        if (view == null)
            view = inflater.inflate(R.layout.checkout_fragment_additional_notes_reservation_area_item, parent, false);


        TextView dineInAreaName = (TextView) view.findViewById(R.id.dineInAreaName);
        ImageView selectedIcon = (ImageView) view.findViewById(R.id.areaSelected);
        ImageView unselectedIcon = (ImageView) view.findViewById(R.id.areaUnSelected);

        dineInAreaName.setText(area.getAreaName());


        // getAreaName must not return null, because equals is called on it. A null selectedArea
        // matches no row, so every row then shows the unselected icon. Each branch sets both icons
        // because rows are reused.
        if (area.getAreaName().equals(selectedArea)) {
            selectedIcon.setVisibility(View.VISIBLE);
            unselectedIcon.setVisibility(View.GONE);
        } else {
            selectedIcon.setVisibility(View.GONE);
            unselectedIcon.setVisibility(View.VISIBLE);
        }


        return view;
    }
}
