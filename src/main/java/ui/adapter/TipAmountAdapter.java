/*
 * Renders tip percentages as selectable labels, coloring the selected one with the theme color and
 * the rest grey. A tap stores the tapped position in selectedPosition and passes the percentage
 * and position to the TipSelectionListener. It then rebinds every item, so only the new choice
 * stays highlighted. The first selection comes from the constructor, and a position matching no
 * item leaves all labels grey.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.app.R;

import java.text.DecimalFormat;
import java.util.List;

import listener.TipSelectionListener;

/**
 * tip amount adapter
 */

public class TipAmountAdapter extends RecyclerView.Adapter<TipAmountAdapter.TipViewHolder> {

    private final Activity activity;
    private final List<Double> percentages;
    TipSelectionListener listener;
    /**
     * Written by the view holder on each tap; onBindViewHolder compares every position against it
     * to choose the background color.
     */
    public int selectedPosition ;

    public TipAmountAdapter(List<Double> list,Activity activity, int selectedPosition, TipSelectionListener listener) {
        this.percentages = list;
        this.activity = activity;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }
    @Override
    public void onBindViewHolder(@NonNull TipViewHolder holder, int position) {
        // A default DecimalFormat drops a zero fraction, so 15.0 shows as "15%" and 12.5 as
        // "12.5%".
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        holder.percentageText.setText(decimalFormat.format(percentages.get(position)) + "%");
        holder.percentageText.setBackgroundColor(selectedPosition == position ? activity.getResources()
                .getColor(R.color.theme_main_color) : activity.getResources().getColor(R.color.darker_grey));
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflated with no parent, so the item root's layout attributes are not resolved against
        // the RecyclerView.
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_screen_tip_amount_item, null);

        return new TipViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // A null list yields zero items instead of failing.
        return percentages != null ? percentages.size() : 0;
    }
    public class TipViewHolder extends RecyclerView.ViewHolder {
        private final TextView percentageText;

        public TipViewHolder(@NonNull View itemView) {
            super(itemView);

            percentageText = itemView.findViewById(R.id.tipPercentageTxt);

            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getOuter().selectedPosition = getAdapterPosition();
                    listener.onTipSelected(percentages.get(getAdapterPosition()), getAdapterPosition());
                    // Rebinding the whole range, not just the tapped item, clears the highlight
                    // from the previously selected label.
                    notifyItemRangeChanged(0, percentages.size());

                }
            };
            itemView.setOnClickListener(onClickListener);
            percentageText.setOnClickListener(onClickListener);
        }

        private TipAmountAdapter getOuter()
        {
            return TipAmountAdapter.this;
        }
    }



}
