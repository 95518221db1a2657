/*
 * Lists nutritional elements as name and value rows on alternating white and grey backgrounds,
 * reading straight from the Realm list it was given. fitListToContent builds every row through
 * getView and adds up their measured heights. It then sets that total as the ListView's height, so
 * a list placed inside other scrolling content shows all rows at once.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.cache.NutritionalElementCache;
import io.realm.RealmList;

public class NutritionalAdapter extends BaseAdapter {

	private RealmList<NutritionalElementCache> elements;
	private LayoutInflater inflater;
	private Context context;

	public NutritionalAdapter(Context context, RealmList<NutritionalElementCache> elements) {
		this.elements = elements;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public NutritionalElementCache getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Sizes the list to the summed height of all rows so it needs no scrolling of its own
	public void fitListToContent(ListView listView){
	     int totalHeight = 0;
	     for (int i = 0; i < getCount(); i++) {
	     	View listItem = getView(i, null, listView);
	     	// Each row is measured at most 300 dp wide, which is density times 300 in pixels (900
	     	// px at density 3.0). Height is unspecified, so wrapped text reports its full height.
	     	listItem.measure(View.MeasureSpec.makeMeasureSpec((int) (listView.getResources().getDisplayMetrics().density * 300), View.MeasureSpec.AT_MOST),
			                 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	         totalHeight += listItem.getMeasuredHeight();
	     }
	     ViewGroup.LayoutParams params = listView.getLayoutParams();
	     // Rows measuring 40, 48 and 40 px give a height of 128 px, because only the rows'
	     // measured heights are added.
	     params.height = totalHeight;
	     listView.setLayoutParams(params);
	     listView.requestLayout();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nutritional_element_list_item, parent, false);
		}

		TextView name = (TextView) convertView.findViewById(R.id.tvName);
		TextView value = (TextView) convertView.findViewById(R.id.tvValue);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout);

		name.setText(elements.get(position).getName());
		value.setText(elements.get(position).getValue());
		// Even positions get white and odd positions grey, so rows 0, 1 and 2 come out white,
		// grey, white.
		layout.setBackgroundColor(context.getResources().getColor(
				((position % 2 == 0)) ? R.color.white : R.color.activity_background_grey));

		return convertView;
	}

	@Override
	public int getCount() {
		return elements.size();
	}
}
