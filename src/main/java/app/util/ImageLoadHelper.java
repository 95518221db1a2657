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

import q1.j_2;

public class ImageLoadHelper {

    private static boolean useUniversalLoader = true;
    private static y7.t_2 imageLoader;
    private static g2.g_2 defaultOptions = (g2.g_2) new g2.g_2()
            .f()
            .n(R.drawable.default_image)
            .Z(R.drawable.default_image)
            .l(j_2.d);
    private static g2.g_2 fallbackOptions = new g2.g_2()
            .n(R.drawable.default_image)
            .Z(R.drawable.default_image)
            .l(j_2.d);
    private static g2.g_2 transparentOptions = new g2.g_2()
            .g()
            .n(R.drawable.default_image_transparent)
            .Z(R.drawable.default_image_transparent)
            .l(j_2.d);
    private static g2.g_2 brandOptions = (g2.g_2) new g2.g_2()
            .f()
            .n(R.drawable.brand_logo)
            .Z(R.drawable.brand_logo)
            .h()
            .l(j_2.d);


    private static y7.t_2 buildImageLoader(Context context){
        y7.t_2 picasso = new y7.t_2.b_2(context)
                .b(new y7.m_2(52428800))
                .a();
        y7.t_2.m(picasso);
        return picasso;
    }

    public static void loadResourceImage(Context context, int imageId, ImageView imageView){
        Glide.t(context)
            .s(imageId)
            .c(defaultOptions)
            .A0(imageView);
    }

    public static void loadResourceImageClearing(Context context, int imageId, ImageView imageView, boolean clearCache){
        if(clearCache){
            defaultOptions.g();
        }
        Glide.t(context)
                .s(imageId)
                .c(defaultOptions)
                .A0(imageView);
    }

    public static void loadUrlImage(Context context, String url, ImageView imageView){
        Glide.t(context)
                .u(url)
                .c(defaultOptions)
                .A0(imageView);
    }

    public static void loadUrlImageClearing(Context context, String url, ImageView imageView, boolean clearCache){
        if(clearCache){
            defaultOptions.g();
        }
        Glide.t(context)
                .u(url)
                .c(defaultOptions)
                .A0(imageView);
    }

    public static void loadUrlImageFallback(Context context, String url, ImageView imageView){
        Glide.t(context)
                .u(url)
                .c(fallbackOptions)
                .A0(imageView);
    }

    public static void loadUrlImageTransparent(Context context, String url, ImageView imageView){
        Glide.t(context)
                .u(url)
                .c(transparentOptions)
                .A0(imageView);
    }

    public static void loadImage(String data, ImageView imageView){
        if(useUniversalLoader){
            loadImageWithPicasso(data, imageView);
        } else {
            loadImageWithUniversal(data, imageView);
        }
    }

    public static void loadImageWithPicasso(String data, ImageView imageView){
        if(imageLoader == null){
            imageLoader = buildImageLoader(imageView.getContext());
        }
        y7.t_2.p(imageView.getContext())
                .j(data)
                .f(R.drawable.default_image)
                .b(R.drawable.default_image)
                .d(imageView);
    }


    public static void loadBrandImage(Context context, String url, ImageView imageView){
        Glide.t(context)
                .u(url)
                .c(brandOptions)
                .A0(imageView);
    }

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
