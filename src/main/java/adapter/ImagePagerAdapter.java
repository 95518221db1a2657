/*
 * The adapter pairs two URL lists by position and hands each pair to an ImagePageFragment through
 * its arguments bundle, which onCreateView reads back to start one Glide request per page. The
 * full image is loaded with the thumbnail as a preview request. The page's progress bar is hidden
 * when Glide reports either success or failure. Because the adapter is state-based, off-screen
 * pages may be destroyed and later rebuilt from those arguments alone.
 */
package adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the full-screen image viewer, one fragment per image URL. A page shows the image's
 * thumbnail, when one is given at the same position, until the full image has loaded.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> imageUrls;
    private final List<String> thumbUrls;

    public ImagePagerAdapter(FragmentManager fm, List<String> imageUrls, List<String> thumbUrls) {
        // Only the page on screen is moved to RESUMED; neighbouring pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // A missing list (an absent intent extra) gives no pages and no thumbnails.
        this.imageUrls = imageUrls == null ? new ArrayList<>() : imageUrls;
        // Both lists are held as passed, so getCount and getItem read whatever they contain when
        // the pager asks.
        this.thumbUrls = thumbUrls == null ? new ArrayList<>() : thumbUrls;
    }

    @Override
    public int getCount() {
        // The page count follows the image list alone; the thumbnail list may be shorter or
        // longer.
        return imageUrls.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // With 3 images and 2 thumbnails, position 2 gets a null thumbnail. Extra thumbnails
        // beyond the image count are never read.
        String thumbUrl = position < thumbUrls.size() ? thumbUrls.get(position) : null;
        // The pager only asks for positions below getCount, so this index is in range.
        return ImagePageFragment.newInstance(imageUrls.get(position), thumbUrl);
    }

    /**
     * One page of the viewer. Public and static with an empty constructor, so the pager can
     * rebuild it from its arguments after a configuration change.
     */
    public static class ImagePageFragment extends Fragment {

        /**
         * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads
         * them.
         */
        private static final String IMAGE_URL = "IMAGE_PAGE_URL";
        private static final String THUMB_URL = "IMAGE_PAGE_THUMB_URL";

        public ImagePageFragment() {
        }

        static ImagePageFragment newInstance(String imageUrl, String thumbUrl) {
            ImagePageFragment fragment = new ImagePageFragment();
            Bundle args = new Bundle();
            args.putString(IMAGE_URL, imageUrl);
            args.putString(THUMB_URL, thumbUrl);
            // The URLs live only in the arguments, which are kept when the fragment is recreated.
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.image_viewer_page, container, false);
            ImageView image = view.findViewById(R.id.imageViewerPageImage);
            ProgressBar progress = view.findViewById(R.id.imageViewerPageProgress);
            String imageUrl = requireArguments().getString(IMAGE_URL);
            String thumbUrl = requireArguments().getString(THUMB_URL);

            // The request is bound to this fragment's lifecycle. default_image replaces the
            // picture when the full image fails.
            RequestBuilder<Drawable> request = Glide.with(this)
                    .load(imageUrl)
                    .error(R.drawable.default_image)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    @NonNull Target<Drawable> target,
                                                    boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            // Returning false leaves Glide to set the error drawable on the view.
                            // Returning true would mark the failure as handled here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource,
                                                       @NonNull Object model,
                                                       Target<Drawable> target,
                                                       @NonNull DataSource dataSource, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    });
            // A null or empty thumbnail adds no preview, so the view stays empty until the full
            // image or the error drawable arrives.
            if (thumbUrl != null && !thumbUrl.isEmpty()) {
                request = request.thumbnail(Glide.with(this).load(thumbUrl));
            }
            request.into(image);
            return view;
        }
    }
}
