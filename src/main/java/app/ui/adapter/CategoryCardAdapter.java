/*
 * Shows categories as coloured cards whose image side alternates by row: even positions use the
 * left-image layout and odd positions the right-image one. Colours are resolved once in the
 * constructor and cycled by position. Each bound card gets its name and either an image or a
 * transparent placeholder. A tap opens ProductsActivity only if the inherited enabled flag is set
 * at tap time.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;

import app.util.ImageLoadHelper;

import androidx.core.content.res.ResourcesCompat;

public class CategoryCardAdapter extends BaseListAdapter<CategoryCardAdapter.CardViewHolder, CategoryCache> {

	private static final String TAG = "f";

	private Context context;
	/**
	 * Holds blue, purple, red and yellow in that order, indexed by position modulo length.
	 */
	private int[] cardColors;

	public CategoryCardAdapter(Context context) {
		this.context = context;
		cardColors = buildCardColors();
	}

	/**
	 * An entry failing isValid() is skipped, and the holder is not touched.
	 */
	@Override
	public void onBindViewHolder(CardViewHolder holder, int position) {
		CategoryCache cache = items.get(position);
		if (cache.isValid()) {
			bindCard(holder, position, cache);
			setCardClickListener(holder, cache);
		}
	}

	@Override
	public int getItemCount() {
		return (items != null) ? items.size() : 0;
	}

	/**
	 * Returns 0 for even positions and 1 for odd ones, and onCreateViewHolder maps these to the
	 * left-image and right-image layouts.
	 */
	@Override
	public int getItemViewType(int position) {
		return position % 2 == 0 ? 0 : 1;
	}

	@Override
	public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout;
		if (viewType == 1) {
			layout = R.layout.category_list_item_v3_right_image;
		} else {
			layout = R.layout.category_list_item_v3_left_image;
		}
		View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		applyElevation(v);
		return new CardViewHolder(v);
	}

	/**
	 * enabled is read when the tap happens, so a setEnabled call after binding still takes effect.
	 */
	private void setCardClickListener(CardViewHolder holder, final CategoryCache cache) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductsActivity.class);
				intent.putExtra("CATEGORY_ID_INTENT",cache.getId());
				intent.putExtra("CATEGORY_NAME_INTENT",cache.getName());
				if(enabled) {
					context.startActivity(intent);
				}
			}
		});
	}

	private int[] buildCardColors() {
		int[] colors = new int[4];
		colors[0] = ResourcesCompat.getColor(context.getResources(), R.color.category_card_blue,null);
		colors[1] = ResourcesCompat.getColor(context.getResources(), R.color.category_card_purple,null);
		colors[2] = ResourcesCompat.getColor(context.getResources(), R.color.category_card_red, null);
		colors[3] = ResourcesCompat.getColor(context.getResources(), R.color.category_card_yellow,null);
		return colors;
	}

	/**
	 * A null, empty or whitespace-only URL shows the transparent drawable instead of calling the
	 * loader.
	 */
	private void bindCard(CardViewHolder holder, int position, CategoryCache cache) {
		applyCardColor(holder, position);
		holder.nameText.setText(cache.getName());
		if (cache.getImage() != null && !cache.getImage().trim().equals("")) {
			Log.d(TAG, "Loading Image for URL [" + cache.getImage() + "]");
			ImageLoadHelper.loadUrlImageTransparent(context, cache.getImage(), holder.imageView);
		} else {
			holder.imageView.setImageResource(R.drawable.transparent_background);
		}
	}

	/**
	 * Position 5 gets 5 % 4 = 1, the purple entry.
	 */
	private void applyCardColor(CardViewHolder holder, int position) {
		int colorPos = position % cardColors.length;
		CardView cardView = (CardView) holder.itemView.findViewById(R.id.categoryCard);
		cardView.setCardBackgroundColor(cardColors[colorPos]);
	}

	/**
	 * Runs once per inflated view, raising the image and the name to the theme elevation.
	 */
	private void applyElevation(View v) {
		View imageView = v.findViewById(R.id.categoryImage);
		View nameTextView = v.findViewById(R.id.categoryName);
		float elevation = context.getResources().getDimension(R.dimen.theme3_above_card_elevation);
		imageView.setElevation(elevation);
		nameTextView.setElevation(elevation);
	}

	public static class CardViewHolder extends RecyclerView.ViewHolder {

		TextView nameText;
		ImageView imageView;

		public CardViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.categoryImage);
			nameText = (TextView) itemView.findViewById(R.id.categoryName);
		}
	}
}
