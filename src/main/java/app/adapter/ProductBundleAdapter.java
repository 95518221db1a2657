/*
 * Binds product bundle records to list rows in one of two layouts, picked once per adapter by the
 * useParentLayout flag given to the constructor. onCreateViewHolder inflates the matching layout,
 * and the inner view holder reads the same flag so it looks up only that layout's views. In the
 * parent layout the image is held as categoryImage; otherwise the same view id is held as a
 * KenBurnsView in backgroundImage. onBindViewHolder fills in the name and first image and attaches
 * click listeners, and every listener ends in openBundle, which starts ProductBundleActivity with
 * the bundle's id, name and description as extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;

import app.ui.adapter.BaseListAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.productbundle.ProductBundleActivity;
import io.jalrivik.basic.rest.domain.cache.ProductBundleCache;

import app.util.ImageLoadHelper;
import app.util.CollectionUtils;

public class ProductBundleAdapter extends BaseListAdapter<ProductBundleAdapter.ProductBundleViewHolder, ProductBundleCache> {

    /**
     * Used both for loading images and for launching ProductBundleActivity in openBundle.
     */
    private Context context;
    /**
     * Set only in the constructor; the layout choice, the view lookups and the binding all branch
     * on it.
     */
    private boolean useParentLayout;

    public ProductBundleAdapter(Context context, boolean useParentLayout) {
        this.context = context;
        this.useParentLayout = useParentLayout;
    }

    @Override
    public ProductBundleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(useParentLayout ? R.layout.category_list_v2_item : R.layout.category_list_item, parent, false);
        return new ProductBundleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductBundleViewHolder holder, int position) {
        ProductBundleCache item = items.get(position);

        // A null or invalid item returns before any name, image or click listener is set in this
        // call.
        if (item == null || !item.isValid()) {
            return;
        }

        // Only the first image is shown; an empty list falls back to the default_image drawable in
        // whichever image view the layout uses.
        if (!CollectionUtils.isEmpty(item.getImages())) {
            if (useParentLayout) {
                ImageLoadHelper.loadUrlImage(context, item.getImages().first(),
                        holder.categoryImage);
            } else {
                ImageLoadHelper.loadUrlImage(context, item.getImages().first(),
                        holder.backgroundImage);
            }

        } else {
            if (useParentLayout) {
                holder.categoryImage.setImageResource(R.drawable.default_image);
            } else {
                holder.backgroundImage.setImageResource(R.drawable.default_image);
            }
        }

        holder.nameView.setText(item.getName());

        // The parent layout gets listeners on both the parent view and the image, the other layout
        // only on the whole row; each lambda captures this position's item, so a recycled holder
        // opens the item it was last bound to.
        if (useParentLayout) {
            holder.parentView.setOnClickListener(view -> onParentClicked(item, view));
            holder.categoryImage.setOnClickListener(view -> onImageClicked(item, view));
        } else {
            holder.itemView.setOnClickListener(view -> onItemClicked(item, view));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private void onParentClicked(ProductBundleCache item, View view) {
        openBundle(item);
    }

    private void onImageClicked(ProductBundleCache item, View view) {
        openBundle(item);
    }

    private void onItemClicked(ProductBundleCache item, View view) {
        openBundle(item);
    }

    private void openBundle(ProductBundleCache item) {
        final Intent intent = new Intent(context, ProductBundleActivity.class);
        intent.putExtra("PRODUCT_BUNDLE_ID_INTENT", item.getBundleId());
        intent.putExtra("PRODUCT_BUNDLE_NAME_INTENT", item.getName());
        intent.putExtra("PRODUCT_BUNDLE_DESCRIPTION_INTENT", item.getDescription());
        // The intent is always built, but the activity starts only while the inherited enabled
        // flag is true; otherwise the click does nothing.
        if (enabled) {
            context.startActivity(intent);
        }
    }

    public class ProductBundleViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView categoryImage;

        TextView idView;
        KenBurnsView backgroundImage;
        TextView itemCountView;
        LinearLayout itemCountArea;

        View parentView;

        public ProductBundleViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.categoryName);
            if (useParentLayout) {
                parentView = view.findViewById(R.id.parentView);
                categoryImage = view.findViewById(R.id.categoryImage);
            } else {
                idView = view.findViewById(R.id.categoryId);
                backgroundImage = view.findViewById(R.id.categoryImage);
                itemCountArea = view.findViewById(R.id.categoryItemCountArea);
                itemCountView = view.findViewById(R.id.categoryItemCount);
            }
        }
    }
}
