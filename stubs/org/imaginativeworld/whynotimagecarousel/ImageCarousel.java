/*
 * Shows the items as swipeable slides in a ViewPager, with a dot row built in code beneath them.
 * The library builds its carousel on a RecyclerView instead, so paging, view reuse and scrolling
 * here may differ from it.
 */
package org.imaginativeworld.whynotimagecarousel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener;
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for org.imaginativeworld.whynotimagecarousel.ImageCarousel (whynotimagecarousel, not
 * served here): a swipeable row of image slides with a dot indicator. Each slide is the
 * listener's own view when onCreateViewHolder returns one, else an ImageView loading the item's
 * URL (Glide). A tap or long tap on a slide reports its position and item to the listener. Once
 * the registered lifecycle is destroyed, the carousel drops its slides and listener.
 */
public class ImageCarousel extends FrameLayout {

    private static final int DOT_SIZE_DP = 7;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final List<CarouselItem> data = new ArrayList<>();
    private final SlideAdapter adapter = new SlideAdapter();
    private CarouselListener carouselListener;
    private Lifecycle lifecycle;

    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            owner.getLifecycle().removeObserver(this);
            lifecycle = null;
            carouselListener = null;
            data.clear();
            adapter.notifyDataSetChanged();
            updateIndicator();
        }
    };

    public ImageCarousel(Context context) {
        this(context, null);
    }

    public ImageCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub the attribute set only reaches FrameLayout, so no carousel attributes take
     * effect. The library reads its own styled attributes from it, such as autoplay, captions and
     * navigation buttons.
     */
    public ImageCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        int padding = dp(8);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /**
     * Ties the carousel to the owner's lifecycle; registering again replaces the previous one.
     */
    public void registerLifecycle(LifecycleOwner lifecycleOwner) {
        if (lifecycle != null) {
            lifecycle.removeObserver(lifecycleObserver);
        }
        lifecycle = lifecycleOwner.getLifecycle();
        lifecycle.addObserver(lifecycleObserver);
    }

    /**
     * Applies to the slides built after this call, so it is set before setData.
     */
    public void setCarouselListener(CarouselListener carouselListener) {
        this.carouselListener = carouselListener;
    }

    /**
     * Replaces every slide and shows the first one.
     */
    public void setData(List<CarouselItem> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        adapter.notifyDataSetChanged();
        if (!data.isEmpty()) {
            pager.setCurrentItem(0, false);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        // A single slide needs no indicator.
        if (data.size() < 2) {
            return;
        }
        int current = pager.getCurrentItem();
        int size = dp(DOT_SIZE_DP);
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private View createSlide(ViewGroup container, int position) {
        CarouselItem item = data.get(position);
        CarouselListener listener = carouselListener;
        ViewBinding binding = listener == null ? null
                : listener.onCreateViewHolder(LayoutInflater.from(getContext()), container);
        View slide;
        if (binding != null) {
            slide = binding.getRoot();
            listener.onBindViewHolder(binding, item, position);
        } else {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setAdjustViewBounds(true);
            if (item.getImageUrl() != null) {
                Glide.with(getContext()).load(item.getImageUrl()).into(image);
            }
            slide = image;
        }
        slide.setOnClickListener(v -> {
            if (carouselListener != null) {
                carouselListener.onClick(position, item);
            }
        });
        slide.setOnLongClickListener(v -> {
            if (carouselListener != null) {
                carouselListener.onLongClick(position, item);
                return true;
            }
            return false;
        });
        return slide;
    }

    private final class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Slides are rebuilt after setData, since their items may have changed.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View slide = createSlide(container, position);
            if (slide.getParent() == null) {
                container.addView(slide, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return slide;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
