/*
 * Shows categories in a RecyclerView, each row with an id, a name and an image, and opens the
 * products screen for a category when its row is tapped. The list is handed in through
 * setCategories after construction, and until then the adapter reports zero rows. Binding reads
 * the category at the row's position and loads its image, or a bundled default when the image is
 * null. It then sets a click listener that packs the category's id, name and description into the
 * launch intent.
 */
package ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;

import app.util.ImageLoadHelper;
import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Null until setCategories is called, and getItemCount counts null as zero rows.
     */
    private ArrayList<CategoryCache> categories;
    /**
     * Any Context is accepted here, and starting an activity from one that is not an activity
     * requires the new-task flag added below.
     */
    private Context context;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView idView;
        TextView nameView;
        KenBurnsView imageView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            idView = (TextView)itemView.findViewById(R.id.categoryId);
            nameView = (TextView)itemView.findViewById(R.id.categoryName);
            imageView = (KenBurnsView) itemView.findViewById(R.id.categoryImage);
        }
    }

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Declared final so the click listener created further down can capture this row's
        // category.
        final CategoryCache category = categories.get(position);
        if(category.getImage() != null) {
            Log.d("CategoryList", "Loading Image for URL [" + category.getImage() + "]");
            ImageLoadHelper.loadUrlImage(context, category.getImage(), holder.imageView);
        } else {
            // Rows are recycled, so setting the default explicitly keeps a reused row from showing
            // the previous category's image.
            holder.imageView.setImageResource(R.drawable.default_image);
            Log.d("CategoryList", "Invalid Image for URL [" + category.getImage() + "]");
        }
        holder.idView.setText(category.getId());
        holder.nameView.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent categoryItemIntent = new Intent(context, ProductsActivity.class);
                categoryItemIntent.putExtra("CATEGORY_ID_INTENT", category.getId());
                categoryItemIntent.putExtra("CATEGORY_NAME_INTENT", category.getName());
                categoryItemIntent.putExtra("CATEGORY_DESCRIPTION_INTENT", category.getDescription());
                // Required when the held context is not an activity; without it startActivity
                // throws.
                categoryItemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(categoryItemIntent);
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_width and layout_height set on the item's root element are
        // not resolved against the RecyclerView parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_category_list_item, null);

        return new CategoryViewHolder(v);
    }

    /**
     * Only swaps the reference and sends no change notification, so the rows reflect the new list
     * once the caller notifies the adapter or the view lays out again.
     */
    public void setCategories(ArrayList<CategoryCache> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }
}
