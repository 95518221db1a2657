/*
 * Shows product bundles as colored cards whose image alternates sides from row to row.
 * getItemViewType maps even positions to type 0 and odd positions to type 1. onCreateViewHolder
 * inflates the left- or right-image layout for that type and raises the image and name.
 * onBindViewHolder sets the card color, name, first image and a click listener that opens
 * ProductBundleActivity for the bound item. Card colors are resolved once in the constructor and
 * reused for every bind.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BaseListAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.productbundle.ProductBundleActivity;
import io.jalrivik.basic.rest.domain.cache.ProductBundleCache;

import app.util.ImageLoadHelper;

import androidx.core.content.res.ResourcesCompat;

public class ProductBundleCardAdapter extends BaseListAdapter<ProductBundleCardAdapter.CardViewHolder, ProductBundleCache> {

    private Context context;
    private int[] cardColors;

    public ProductBundleCardAdapter(Context context) {
        this.context = context;
        // Runs after context is assigned, because loadCardColors reads resources through it.
        cardColors = loadCardColors();
    }

    private void bindCardColor(CardViewHolder holder, int position) {
        // Colors repeat every four rows: position 5 gives 5 % 4 = 1, the purple entry, so together
        // with the alternating image side the whole pattern also repeats every four rows.
        int index = position % cardColors.length;
        ((CardView) holder.itemView.findViewById(R.id.categoryCard)).setCardBackgroundColor(cardColors[index]);
    }

    private void applyElevation(View view) {
        View icon = view.findViewById(R.id.categoryImage);
        View name = view.findViewById(R.id.categoryName);

        // Applied once at inflation, so recycled holders keep it and binding never sets it again;
        // both views get the same dimension value.
        float elevation = context.getResources().getDimension(R.dimen.theme3_above_card_elevation);
        icon.setElevation(elevation);
        name.setElevation(elevation);
    }

    private int[] loadCardColors() {
        return new int[] {
                ResourcesCompat.getColor(context.getResources(), R.color.category_card_blue, null),
                ResourcesCompat.getColor(context.getResources(), R.color.category_card_purple, null),
                ResourcesCompat.getColor(context.getResources(), R.color.category_card_red, null),
                ResourcesCompat.getColor(context.getResources(), R.color.category_card_yellow, null)
        };
    }

    private void bindItem(CardViewHolder holder, int position, ProductBundleCache item) {
        bindCardColor(holder, position);
        holder.nameView.setText(item.getName());

        // A null or empty image list shows the transparent_background drawable instead, which also
        // replaces any image left from the holder's previous item.
        if (item.getImages() != null && !item.getImages().isEmpty()) {
            ImageLoadHelper.loadUrlImageTransparent(context, item.getImages().first(), holder.categoryImage);
        } else {
            holder.categoryImage.setImageResource(R.drawable.transparent_background);
        }
    }

    private void setItemClickListener(CardViewHolder holder, ProductBundleCache item) {
        // A new listener replaces the previous one on every bind, so a recycled card opens the
        // item now at its position; the intent comes from ProductBundleActivity.createIntent.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProductBundleActivity.createIntent(context, item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        ProductBundleCache item = items.get(position);

        // Invalid items are skipped before color, text, image or listener is set.
        if (!item.isValid()) {
            return;
        }

        bindItem(holder, position, item);
        setItemClickListener(holder, item);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // Alternates between the left-image and right-image layouts.
    @Override
    public int getItemViewType(int position) {
        return (position % 2 == 0) ? 0 : 1;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // Type 1, from odd positions, takes the right-image layout; any other value, so type 0,
        // takes the left-image one.
        if (viewType == 1) {
            layoutId = R.layout.category_list_item_v3_right_image;
        } else {
            layoutId = R.layout.category_list_item_v3_left_image;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        applyElevation(view);

        return new CardViewHolder(view);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        TextView nameView;

        public CardViewHolder(View view) {
            super(view);

            categoryImage = view.findViewById(R.id.categoryImage);
            nameView = view.findViewById(R.id.categoryName);
        }
    }
}
