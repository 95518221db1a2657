/*
 * Shows the tax lines of a checkout summary in a RecyclerView with two row kinds. getItemViewType
 * returns a layout resource id, chosen by whether the charge is included in the price.
 * onCreateViewHolder inflates that id directly and picks the holder class from it. Exclusive taxes
 * show a name and a "+" amount, while inclusive taxes show a single label from buildLabel with its
 * bracketed included part greyed.
 */
package ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;
import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.TaxCharge;

import java.util.List;

public class TaxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference without a copy, so changes to the list appear once the caller notifies the
     * adapter.
     */
    private final List<TaxCharge> charges;

    public TaxAdapter(List<TaxCharge> charges)
    {
        this.charges = charges;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is itself a layout id, so it goes straight to inflate.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(viewType, parent, false);

        switch (viewType)
        {
            case R.layout.checkout_tax_inclusive_item:
               return new TaxInclusiveViewHolder(view);
            case R.layout.checkout_tax_exclusive_item:
               return new TaxViewHolder(view);
            // Any other view type falls back to the exclusive holder, though getItemViewType only
            // returns the two layout ids.
            default:
               return new TaxViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TaxCharge item = charges.get(position);

        // Switches on the holder's own view type so each cast matches the holder class created for
        // that type.
        switch (holder.getItemViewType())
        {
            case R.layout.checkout_tax_inclusive_item:
                ((TaxInclusiveViewHolder)holder).summaryView.setText(buildLabel(item, holder.itemView));
                break;
            // The amount is turned into a decimal string, formatted as currency and prefixed with
            // "+".
            case R.layout.checkout_tax_exclusive_item:
                ((TaxViewHolder)holder).nameView.setText(item.getName());
                ((TaxViewHolder)holder).amountView.setText("+" + AppPreferences.formatCurrency(holder.itemView.getContext(),
                                                                                               AppPreferences.formatDecimal(item.getAmount())));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return charges.size();
    }

    @Override
    public int getItemViewType(int position) {
       // A charge included in the price uses the single-label inclusive layout, and any other
       // charge uses the name and amount layout.
       return  charges.get(position).isIncludedInPrice()?
                                                   R.layout.checkout_tax_inclusive_item:
                                                   R.layout.checkout_tax_exclusive_item;

    }

    private static class TaxInclusiveViewHolder extends RecyclerView.ViewHolder
    {
        private TextView summaryView;

        TaxInclusiveViewHolder(View view)
        {
            super(view);
            this.summaryView = view.findViewById(R.id.taxIncludedSummary);
        }
    }

    private static class TaxViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        TextView amountView;

        TaxViewHolder(View view){
            super(view);
            this.nameView = view.findViewById(R.id.taxName);
            this.amountView = view.findViewById(R.id.taxAmount);
        }
    }

    /**
     * Uses the with-rate name format when the rate is non-null and the no-rate format otherwise,
     * then combines the name and the included-amount text as name, space, text in brackets.
     */
    private Spannable buildLabel(TaxCharge charge, View view)
    {
        String name;
        if(charge.getRate() != null){
            name = String.format((String) view.getResources().getString(R.string.checkout_screen_order_summary_tax_name_with_rate),
                                 charge.getName(), charge.getRate());
        }
        else{
            name = String.format(view.getResources().getString(R.string.checkout_screen_order_summary_tax_name_no_rate),
                                 charge.getName());
        }

        String format = "%s (%s)";
        String amount = AppPreferences.formatCurrency(view.getContext(), AppPreferences.formatDecimal(charge.getAmount()));
        String includedText = String.format((String) view.getResources().getString(R.string.checkout_screen_order_summary_tax_included_summary), amount);

        // For a name of length 7, the text is the name, a space at index 7 and "(" at index 8. The
        // span below therefore starts at the bracket and greys everything after it, while the name
        // and the space keep their normal color.
        String text = String.format((String) format, name, includedText);

        // grey out the bracketed "included" part after the tax name
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.light_grey)),
                          name.length() + 1,
                          text.length(),
                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }
}
