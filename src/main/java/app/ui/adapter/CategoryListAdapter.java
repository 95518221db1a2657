/*
 * Binds categories into one of two row layouts chosen at construction. The legacy layout has a
 * panning KenBurnsView image, an id and an item-count badge; the V2 layout switches between an
 * image panel and a name-only panel. The holder looks up only the views of the active layout, so
 * every bind branch tests the same useV2Layout flag. Valid entries get an image, text and tap
 * listeners that open ProductsActivity with the category's id, name and description.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;

import app.util.ImageLoadHelper;

public class CategoryListAdapter extends BaseListAdapter<CategoryListAdapter.CategoryViewHolder, CategoryCache> {

	/**
	 * Set only in the constructor, and holders rely on it staying fixed because they skip the
	 * other layout's views.
	 */
	private boolean useV2Layout;
	private Context context;

	public CategoryListAdapter(Context context, boolean useV2Layout) {
		this.context = context;
		this.useV2Layout = useV2Layout;
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		CategoryCache cache = items.get(position);
		// A null or invalid entry clears the row.
		if(cache !=null && cache.isValid()) {
			// Only null counts as no image, so an empty string still goes to the loader. In V2 the
			// image panel is shown and the name-only panel hidden, and the reverse in the else
			// branch.
			if (cache.getImage() != null) {
				Log.d("CategoryList", "Loading Image for URL [" + cache.getImage() + "]");
				if(useV2Layout){
					ImageLoadHelper.loadUrlImage(context, cache.getImage(), holder.imageView);
					holder.imageAvailableView.setVisibility(View.VISIBLE);
					holder.imageNotAvailableView.setVisibility(View.GONE);
				}else {
					ImageLoadHelper.loadUrlImage(context, cache.getImage(), holder.kenBurnsImage);
				}
			} else {
				if(useV2Layout){
					holder.imageView.setImageResource(R.drawable.default_image);
					holder.imageAvailableView.setVisibility(View.GONE);
					holder.imageNotAvailableView.setVisibility(View.VISIBLE);
				}else {
					holder.kenBurnsImage.setImageResource(R.drawable.default_image);
				}
				Log.d("CategoryList", "Invalid Image for URL [" + cache.getImage() + "]");
			}
			holder.nameText.setText(cache.getName());

			// The count badge is hidden for zero or negative counts. V2 instead copies the name
			// into the text shown when there is no image.
			if(!useV2Layout) {
				holder.idText.setText(cache.getId());
				if (cache.getItemCount() <= 0) {
					holder.itemCountArea.setVisibility(View.GONE);
				}
				else {
					holder.itemCountArea.setVisibility(View.VISIBLE);
					holder.itemCountText.setText(String.valueOf(cache.getItemCount()));
				}
			}else {
				holder.nameNoImageText.setText(cache.getName());
			}

			// In V2 both the parent view and the image open the category. In the legacy layout
			// only the row view does.
			View openCategoryView = null;
			if(useV2Layout){
				holder.parentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCategory(cache);
					}
				});
				openCategoryView = holder.imageView;
			}else {
				openCategoryView = holder.itemView;
			}
			openCategoryView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCategory(cache);
				}
			});
		} else {
			// Resets the same views and listeners the valid branch sets, so a recycled row keeps
			// no stale name, image or tap target.
			holder.nameText.setText(null);
			if(useV2Layout){
				holder.nameNoImageText.setText(null);
				holder.imageView.setImageResource(R.drawable.default_image);
				holder.parentView.setOnClickListener(null);
				holder.imageView.setOnClickListener(null);
			}else {
				holder.idText.setText(null);
				holder.kenBurnsImage.setImageResource(R.drawable.default_image);
				holder.itemCountArea.setVisibility(View.GONE);
				holder.itemView.setOnClickListener(null);
			}
		}
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = useV2Layout? R.layout.category_list_v2_item:R.layout.category_list_item;
		View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		CategoryViewHolder vh = new CategoryViewHolder(v);
		return vh;
	}

	@Override
	public int getItemCount() {
		return (items != null) ? items.size() : 0;
	}

	/**
	 * enabled is checked on each tap, so disabling the adapter blocks navigation from rows already
	 * bound.
	 */
	private void openCategory(CategoryCache cache) {
		Intent intent = new Intent(context,ProductsActivity.class);
		intent.putExtra("CATEGORY_ID_INTENT",cache.getId());
		intent.putExtra("CATEGORY_NAME_INTENT",cache.getName());
		intent.putExtra("CATEGORY_DESCRIPTION_INTENT",cache.getDescription());
		if(enabled) {
			context.startActivity(intent);
		}
	}
	/**
	 * Non-static so its constructor can read the adapter's useV2Layout. The fields of the unused
	 * layout stay null.
	 */
	public class CategoryViewHolder extends RecyclerView.ViewHolder {

		TextView idText;
		TextView nameText;
		KenBurnsView kenBurnsImage;
		ImageView imageView;
		LinearLayout itemCountArea;
		TextView itemCountText;
		TextView nameNoImageText;
		View parentView;
		RelativeLayout imageAvailableView;
		RelativeLayout imageNotAvailableView;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.categoryName);
			if(!useV2Layout){
				idText = (TextView) itemView.findViewById(R.id.categoryId);
				kenBurnsImage = (KenBurnsView) itemView.findViewById(R.id.categoryImage);
				itemCountArea = (LinearLayout) itemView.findViewById(R.id.categoryItemCountArea);
				itemCountText = (TextView) itemView.findViewById(R.id.categoryItemCount);
			}else {
				parentView = itemView.findViewById(R.id.parentView);
				imageView = (ImageView) itemView.findViewById(R.id.categoryImage);
				nameNoImageText = (TextView) itemView.findViewById(R.id.categoryNameNoImage);
				imageAvailableView = (RelativeLayout) itemView.findViewById(R.id.imageAvailableView);
				imageNotAvailableView = (RelativeLayout) itemView.findViewById(R.id.imageNotAvailableView);
			}
		}
	}
}
