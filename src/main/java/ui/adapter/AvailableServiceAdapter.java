/*
 * Shows service names in a RecyclerView, one text row per string; the given list is stored as is,
 * so changes to it appear only after the caller notifies the adapter.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import java.util.List;

public class AvailableServiceAdapter extends RecyclerView.Adapter<AvailableServiceAdapter.ServiceViewHolder> {

    List<String> services;

    public AvailableServiceAdapter(List<String> services) {
        this.services = services;
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int i) {
        // Position i indexes straight into the list, and the row shows the string unchanged.
        String service = services.get(i);
        holder.serviceNameText.setText(service);
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.available_service_item, parent, false);

        return new ServiceViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView serviceNameText;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            // Looked up once per inflated row and reused on every bind.
            serviceNameText = itemView.findViewById(R.id.serviceNameText);
        }
    }
}
