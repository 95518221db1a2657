/*
 * Binds a list of PrioritizedItem entries into rows of the open-hours layout, putting each item's
 * title in the day view and its subtitle in the time view. Each row's holder looks up those two
 * views once, when the row is created. Each bind overwrites their text, so a recycled row shows
 * only the current item.
 */
package ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import app.util.PrioritizedItem;

import java.util.List;

public class OpenHoursAdapter extends RecyclerView.Adapter<OpenHoursAdapter.OpenHoursViewHolder> {


    private List<PrioritizedItem> items;
    private Activity activity;

    public OpenHoursAdapter(List<PrioritizedItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(OpenHoursViewHolder viewHolder, int position) {
        PrioritizedItem item = items.get(position);
        viewHolder.dayView.setText(item.getTitle());
        viewHolder.dayTimeView.setText(item.getSubtitle());
    }

    @Override
    public OpenHoursViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_us_open_hours_item, viewGroup, false);
        OpenHoursViewHolder viewHolder = new OpenHoursViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the day and time TextViews found once per row view, so binding does no view lookups.
     */
    public class OpenHoursViewHolder extends RecyclerView.ViewHolder {

        private TextView dayView;
        private TextView dayTimeView;

        public OpenHoursViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.day);
            dayTimeView = itemView.findViewById(R.id.dayTime);
        }
    }

}
