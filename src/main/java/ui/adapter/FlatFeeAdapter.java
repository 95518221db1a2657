/*
 * Binds flat fees into a RecyclerView, one row per fee, with the fee name and its amount as an
 * added charge. The holder finds its two text views once per created row, and binding only writes
 * text. The context needed for currency formatting comes from each row's own view, so the adapter
 * keeps only the fee list.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.FlatFee;

import app.util.AppPreferences;

import java.util.List;

public class FlatFeeAdapter extends RecyclerView.Adapter<FlatFeeAdapter.FlatFeeViewHolder> {

    private final List<FlatFee> fees;

    public static class FlatFeeViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final TextView amountText;

        public FlatFeeViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.flatFeeName);
            amountText = (TextView) v.findViewById(R.id.flatFeeAmount);
        }
    }

    public FlatFeeAdapter(List<FlatFee> fees) {
        this.fees = fees;
    }

    @Override
    public void onBindViewHolder(FlatFeeViewHolder vh, int position) {
        FlatFee fee = fees.get(position);
        vh.nameText.setText(fee.getName());

        // getAmount must not return null, because toString is called on it before decimal
        // formatting.
        String amount = AppPreferences.formatDecimal(fee.getAmount().toString());
        // A "+" goes in front of the formatted currency. For example, a formatted "1.50" is shown
        // as "+1.50".
        String amountText = "+" + AppPreferences.formatCurrency(vh.itemView.getContext(), amount);
        vh.amountText.setText(amountText);
    }

    @Override
    public FlatFeeAdapter.FlatFeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_flat_fee_item, parent, false);
        return new FlatFeeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.fees.size();
    }

}
