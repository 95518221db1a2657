/*
 * Shows party-size options as tappable text cells and tracks one selected index. A tap stores the
 * holder's adapter position in selectedPosition and rebinds every row. Binding gives the matching
 * row the selected background and every other row the normal one. Callers read the choice through
 * getSelectedPosition or the public field, where -1 means nothing is chosen.
 */
package ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import java.util.List;

public class ReservationSizeAdapter extends RecyclerView.Adapter<ReservationSizeAdapter.SizeViewHolder> {

    private List<String> items;
    private Activity activity;
    /**
     * -1 matches no row position, so every row starts with the normal background.
     */
    public int selectedPosition =  -1;

    public ReservationSizeAdapter(List<String> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }


    public int getSelectedPosition(){

        return selectedPosition;
    }



    @Override
    public void onBindViewHolder(@NonNull ReservationSizeAdapter.SizeViewHolder vh, int position) {
        String item = this.items.get(position);

        vh.sizeText.setText(item);

        if(this.selectedPosition == position){
            // toggle
            vh.sizeText.setBackground(activity.getResources().getDrawable(R.drawable.checkout_fragment_reservation_number_ui_selected_style));
        }else {
            vh.sizeText.setBackground(activity.getResources().getDrawable(R.drawable.checkout_fragment_reservation_number_ui_style));
        }

    }

    @NonNull
    @Override
    public ReservationSizeAdapter.SizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.checkout_fragment_additional_notes_reservation_size_item, null);

        return new ReservationSizeAdapter.SizeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {

        return this.items != null ? this.items.size() : 0;
    }

    public class SizeViewHolder extends RecyclerView.ViewHolder {

        private TextView sizeText;

        public SizeViewHolder(@NonNull View itemView) {
            super(itemView);

            this.sizeText = itemView.findViewById(R.id.dineInMaximumSize);
            this.sizeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remember the selected position
                    selectedPosition = getAdapterPosition();

                    // Rebinds every row so the previous selection loses its highlight; if
                    // getAdapterPosition returns NO_POSITION (-1) during a layout change, no row
                    // is highlighted.
                    notifyItemRangeChanged(0, items.size());

                }
            });
        }

    }
}
