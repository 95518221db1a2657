/*
 * Static helpers that load images from resources or URLs into views through four libraries: Glide
 * with preset option sets, Picasso, Universal Image Loader and Fresco. Each Glide preset shows one
 * drawable as both placeholder and error image and turns disk caching off. loadImage picks between
 * Picasso and Universal Image Loader with a static flag, and the Picasso path builds its
 * configured instance on first use. The Universal and Fresco paths set up their library inside
 * each call.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.SecureImageDownloader;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoadHelper {

    private static boolean useUniversalLoader = true;
    private static com.squareup.picasso.Picasso imageLoader;
    /**
     * Base options for most Glide calls: centre-cropped, with the default image while loading and
     * on error.
     */
    private static com.bumptech.glide.request.RequestOptions defaultOptions = (com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions()
            .centerCrop()
            .error(R.drawable.default_image)
            .placeholder(R.drawable.default_image)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    /**
     * The same drawables and cache setting as defaultOptions, with no crop or fit set here.
     */
    private static com.bumptech.glide.request.RequestOptions fallbackOptions = new com.bumptech.glide.request.RequestOptions()
            .error(R.drawable.default_image)
            .placeholder(R.drawable.default_image)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    /**
     * For images with transparency: fitted inside the view, with a transparent placeholder and
     * error image.
     */
    private static com.bumptech.glide.request.RequestOptions transparentOptions = new com.bumptech.glide.request.RequestOptions()
            .centerInside()
            .error(R.drawable.default_image_transparent)
            .placeholder(R.drawable.default_image_transparent)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    /**
     * Brand logo options: cropped to a circle, with the brand logo shown while loading and on
     * error.
     */
    private static com.bumptech.glide.request.RequestOptions brandOptions = (com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions()
            .centerCrop()
            .error(R.drawable.brand_logo)
            .placeholder(R.drawable.brand_logo)
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE);


    /**
     * Builds a Picasso instance with a 52428800-byte (50 MiB) memory LRU cache and installs it as
     * the process-wide singleton, which later Picasso.with calls return.
     */
    private static com.squareup.picasso.Picasso buildImageLoader(Context context){
        com.squareup.picasso.Picasso picasso = new com.squareup.picasso.Picasso.Builder(context)
                .memoryCache(new com.squareup.picasso.LruCache(52428800))
                .build();
        com.squareup.picasso.Picasso.setSingletonInstance(picasso);
        return picasso;
    }

    public static void loadResourceImage(Context context, int imageId, ImageView imageView){
        Glide.with(context)
            .load(imageId)
            .apply(defaultOptions)
            .into(imageView);
    }

    public static void loadResourceImageClearing(Context context, int imageId, ImageView imageView, boolean clearCache){
        com.bumptech.glide.request.RequestOptions options = defaultOptions;
        // Cloning keeps the shared defaultOptions unchanged; the clone fits the image inside the
        // view and skips the memory cache, so a changed image under the same resource id is
        // fetched again.
        if(clearCache){
            options = defaultOptions.clone().centerInside().skipMemoryCache(true);
        }
        Glide.with(context)
                .load(imageId)
                .apply(options)
                .into(imageView);
    }

    public static void loadUrlImage(Context context, String url, ImageView imageView){
        Glide.with(context)
                .load(url)
                .apply(defaultOptions)
                .into(imageView);
    }

    public static void loadUrlImageClearing(Context context, String url, ImageView imageView, boolean clearCache){
        com.bumptech.glide.request.RequestOptions options = defaultOptions;
        // Same cloning as in loadResourceImageClearing, so a changed image at the same URL is not
        // served from the memory cache.
        if(clearCache){
            options = defaultOptions.clone().centerInside().skipMemoryCache(true);
        }
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadUrlImageFallback(Context context, String url, ImageView imageView){
        Glide.with(context)
                .load(url)
                .apply(fallbackOptions)
                .into(imageView);
    }

    public static void loadUrlImageTransparent(Context context, String url, ImageView imageView){
        Glide.with(context)
                .load(url)
                .apply(transparentOptions)
                .into(imageView);
    }

    public static void loadImage(String data, ImageView imageView){
        // useUniversalLoader starts true and is not changed here, so requests go to
        // loadImageWithPicasso; the Universal Image Loader path runs only when the flag is false.
        if(useUniversalLoader){
            loadImageWithPicasso(data, imageView);
        } else {
            loadImageWithUniversal(data, imageView);
        }
    }

    public static void loadImageWithPicasso(String data, ImageView imageView){
        // Only the first call builds and registers the instance; the load itself goes through
        // Picasso.with, which returns that registered singleton.
        if(imageLoader == null){
            imageLoader = buildImageLoader(imageView.getContext());
        }
        com.squareup.picasso.Picasso.with(imageView.getContext())
                .load(data)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(imageView);
    }


    public static void loadBrandImage(Context context, String url, ImageView imageView){
        Glide.with(context)
                .load(url)
                .apply(brandOptions)
                .into(imageView);
    }

    /**
     * Builds display options and a loader configuration on every call and initialises the shared
     * ImageLoader with them before displaying; images are cached in memory and on disk and fade in
     * over 1000 ms.
     */
    public static void loadImageWithUniversal(String imageLink, ImageView imageView){
        ImageLoader imageLoader = ImageLoader.getInstance();
        StorageUtils.getCacheDirectory(imageView.getContext());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .displayer(new FadeInBitmapDisplayer(1000, true, false, false))
                .build();

        // Memory cache limited by use frequency to 10 MiB, images held there capped at 1000x1000
        // pixels, three download threads, and downloads through SecureImageDownloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(imageView.getContext())
                .memoryCacheExtraOptions(1000, 1000)
                .threadPoolSize(3)
                .memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
                .imageDownloader(new SecureImageDownloader(imageView.getContext()))
                .defaultDisplayImageOptions(options)
                .build();

        imageLoader.init(config);
        imageLoader.displayImage(imageLink, imageView, options);
    }

    /**
     * The view shows the default image, centre-cropped, while loading and on failure; the
     * hierarchy is set before the Uri so it applies to this load.
     */
    public static void loadFrescoImage(String imageLink, Context applicationContext, SimpleDraweeView imageView){
        Uri uri = Uri.parse(imageLink);

        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(applicationContext.getResources())
                        .setProgressBarImage(R.drawable.default_image)
                        .setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setFailureImage(R.drawable.default_image)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .build();
        imageView.setHierarchy(hierarchy);
        imageView.setImageURI(uri);
    }

}
