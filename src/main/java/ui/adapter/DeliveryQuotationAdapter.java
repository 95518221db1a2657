/*
 * Shows delivery charge quotations as rows, each with a display name and a price. The price is the
 * quotation amount turned into a string, passed through AppPreferences.formatDecimal and then to
 * formatCurrency with the stored context.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.DeliveryChargesQuotation;

import app.util.AppPreferences;

import java.util.List;

public class DeliveryQuotationAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    private List<DeliveryChargesQuotation> quotations;


    public DeliveryQuotationAdapter(Context context, List<DeliveryChargesQuotation> quotations) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.quotations = quotations;
    }

    @Override
    public int getCount() {
        return quotations.size();
    }

    @Override
    public Object getItem(int position) {
        return quotations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DeliveryChargesQuotation quotation = (DeliveryChargesQuotation) getItem(position);

        // Inflates a row only when none is offered for reuse. Both text fields are written on
        // every call, so a reused row never keeps another quotation's values.
        if (view == null)
            view = inflater.inflate(R.layout.activity_checkout_delivery_quotation_item, parent, false);

        TextView deliveryQuotationName = (TextView) view.findViewById(R.id.quotationName);
        TextView deliveryQuotationPrice = (TextView) view.findViewById(R.id.quotationPrice);


        deliveryQuotationName.setText(quotation.getDisplayName());
        // formatDecimal gets the plain String.valueOf form of the amount, and formatCurrency gets
        // its result. The order matters because the currency step works on the already formatted
        // decimal string.
        deliveryQuotationPrice.setText(AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(quotation.getAmount()))));

        return view;
    }
}
