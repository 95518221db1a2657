/*
 * Feeds a list of pickup options to a list view, one row per holder, each with a label and an
 * icon. Tapping a row swaps its background around starting CheckoutActivity, passing the pick-up
 * collection method and the holder's first value as the pickup method.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.rest.domain.CollectionMethod;

import java.util.ArrayList;

class PickupOptionsAdapter implements ListAdapter {

    ArrayList<TripleHolder> items;
    Context context;

    public PickupOptionsAdapter(Context context, ArrayList<TripleHolder> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position, not the holder, so callers get an Integer equal to the
        // index.
        return (Object) position;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final TripleHolder holder = items.get(position);
        View rowView = view;

        // A row is inflated, wired and filled only when no view is handed in; a view that is
        // passed back is returned unchanged.
        if (view == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.pick_up_options_row
                    ,null);
            final View finalRowView = rowView;
            //Handle the OnClick Events
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View selectedView) {

                    // The selected background is set, and the original is restored in the same
                    // call, around starting the checkout.
                    Drawable originalBackground = finalRowView.getBackground();
                    finalRowView.setBackground(finalRowView.getResources().getDrawable(R.drawable.list_item_selected));

                    openCheckout(CollectionMethod.PICK_UP.toString(),holder.first);

                    finalRowView.setBackground(originalBackground);
                }
            });

            //Updating view
            TextView nameText = (TextView) rowView.findViewById(R.id.options);
            ImageView image = (ImageView) rowView.findViewById(com.facebook.R.id.icon);

            nameText.setText(holder.second);
            // The third value holds a drawable resource id as decimal text; text that isn't a
            // number throws NumberFormatException.
            image.setImageResource(Integer.parseInt((holder.third)));
        }

        //Return view
        return rowView;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled view handed back is always one that
        // was built for that same position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per item, with a floor of 1 because ListView needs at least one type: 3
        // items give 3 types, and an empty list gives 1.
        return Math.max(1, items.size());
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    private void openCheckout(String collectionMethod,String pickupMethod) {
        //Opens the checkout Activity.
        //Provides Collection Method and Pickup Method Values.
        Intent checkoutIntent = new Intent(context, CheckoutActivity.class);
        checkoutIntent.putExtra("ORDER_COLLECTION_METHOD_INTENT",collectionMethod);
        checkoutIntent.putExtra("ORDER_PICKUP_METHOD_INTENT",pickupMethod);

        //Starts the checkout activity with these extras
        context.startActivity(checkoutIntent);

    }
}
