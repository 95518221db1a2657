/*
 * Shows product thumbnails and, when one is tapped, opens ImageViewerActivity with both URL lists
 * and the tapped position. The two lists are read at the same index, and imageUrls sets the row
 * count, so thumbUrls needs at least as many entries.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.ImageViewerActivity;

import app.util.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageThumbnailAdapter extends RecyclerView.Adapter<ImageThumbnailAdapter.ThumbnailViewHolder> {

    private List<String> imageUrls;
    private List<String> thumbUrls;
    Context context;
    Activity activity;

    public ImageThumbnailAdapter(Activity activity, Context context, List<String> imageUrls,
                                 List<String> thumbImageUrls) {
        this.imageUrls = imageUrls;
        this.context = context;
        this.activity = activity;
        this.thumbUrls = thumbImageUrls;
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, final int position) {

        // Both loads target the same ImageView, the thumbnail URL first and then the full image
        // URL.
        ImageLoadHelper.loadUrlImage(context, thumbUrls.get(position), holder.thumbnail);
        ImageLoadHelper.loadUrlImage(context, imageUrls.get(position), holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent imageViewer = new Intent(context, ImageViewerActivity.class);
                // The casts require both lists to be ArrayList instances; any other List type
                // throws ClassCastException when the cell is tapped.
                imageViewer.putStringArrayListExtra("IMAGE_VIEWER_URL_INTENT", (ArrayList<String>) imageUrls);
                imageViewer.putStringArrayListExtra("IMAGE_VIEWER_THUMB_URL_INTENT", (ArrayList<String>) thumbUrls);
                // The position captured at bind time is sent under the click-position key.
                imageViewer.putExtra("IMAGE_VIEWER_CLICK_POSITION_INTENT", position);

                activity.startActivity(imageViewer);
            }
        });

    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the item layout's root layout params are not applied.
        View itemView = inflater.inflate(R.layout.product_detail_screen_tumbnail_image_view, null);
        return new ThumbnailViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (imageUrls != null) {
            return imageUrls.size();
        }

        return 0;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.productThumbNailImageView);
        }
    }
}
