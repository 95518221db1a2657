/*
 * Holds a replaceable item list and an enabled flag, which the category adapters check before
 * launching activities on tap.
 */
package app.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

	protected List<T> items;
	protected boolean enabled = true;

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
}
