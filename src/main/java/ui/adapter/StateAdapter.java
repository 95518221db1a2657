/*
 * Lists states for a delivery address and marks the row whose name equals the selected state with
 * a selected icon, giving every other row an unselected icon. The match is an exact,
 * case-sensitive comparison of the state name, so a null selection marks no row.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.State;

import java.util.List;

public class StateAdapter extends BaseAdapter {
	private Context context;
	private List<State> states;
	/**
	 * Set only in the constructor and never changed, so showing a different selection takes a new
	 * adapter.
	 */
	private String selectedState;
	private LayoutInflater inflater;
	
	public StateAdapter(Context context, List<State> states, String selectedState) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.states = states;
		this.selectedState = selectedState;
	}

	@Override
	public int getCount() {
		return this.states.size();
	}

	@Override
	public Object getItem(int position) {
		return this.states.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final State state = (State) getItem(position);
		
		// Rows are reused, but both icons are set on every call, so a reused row never keeps an
		// earlier row's selection mark.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.activity_checkout_delivery_location_state_item,
					parent, false);
		}
		
		TextView stateName = (TextView) convertView.findViewById(R.id.stateName);
		ImageView stateSelected = (ImageView) convertView.findViewById(R.id.stateSelected);
		ImageView stateUnSelected = (ImageView) convertView.findViewById(R.id.stateUnSelected);
		
		stateName.setText(state.getState());
		
		if (state.getState().equals(selectedState)) {
			stateSelected.setVisibility(View.VISIBLE);
			stateUnSelected.setVisibility(View.GONE);
		} else {
			stateSelected.setVisibility(View.GONE);
			// Unselected rows show the unselected icon in place of the selected one.
			stateUnSelected.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
