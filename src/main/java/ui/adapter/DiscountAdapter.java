/*
 * Binds applied discounts into a RecyclerView, one row per discount, showing the discount's name
 * and the applied amount as a deduction. onCreateViewHolder inflates a row and lets the holder
 * find its two text views once. onBindViewHolder then only sets text for the given position.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.DiscountAmount;

import app.util.AppPreferences;

import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder> {

    private List<DiscountAmount> discounts;
    private Context context;

    public DiscountAdapter(List<DiscountAmount> disounts, Context context) {
        this.discounts = disounts;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(DiscountViewHolder holder, int position) {
        final DiscountAmount discount = discounts.get(position);
        holder.nameText.setText(discount.getDiscount().getName());
        // The minus sign is put in front of the formatted string. For example, if formatCurrency
        // returns "2.00", the row reads "-2.00".
        holder.amountText.setText("-" + AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(discount.getAppliedAmount()))));
    }

    @Override
    public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discounts_row, parent, false);
        return new DiscountViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    /**
     * Keeps the two text views found when the row is created, so binding a reused row needs no
     * more lookups.
     */
    public static class DiscountViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView amountText;

        public DiscountViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.discountsText);
            amountText = (TextView) v.findViewById(R.id.discountsAmount);
        }
    }
}
