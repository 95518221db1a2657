/*
 * Full-screen image browser. It takes lists of image and thumbnail URLs plus a starting position
 * from intent extras, feeds them to an ImagePagerAdapter on a ViewPager, and updates a position
 * indicator as pages scroll. The close handler finishes the activity.
 */
package io.jalrivik.basic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import adapter.ImagePagerAdapter;

import java.util.ArrayList;

public class ImageViewerActivity extends FragmentActivity {
    ImagePagerAdapter imagePagerAdapter;
    ViewPager pager;
    TextView imageIndicatorText;
    /**
     * Replaced in onCreate by the intent lists, which are null if those extras are absent.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> thumbUrls = new ArrayList<String>();
    public void imageViewOnCloseClick(View view){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        imageUrls = getIntent().getStringArrayListExtra("IMAGE_VIEWER_URL_INTENT");
        thumbUrls = getIntent().getStringArrayListExtra("IMAGE_VIEWER_THUMB_URL_INTENT");
        int clickedPosition = getIntent().getIntExtra("IMAGE_VIEWER_CLICK_POSITION_INTENT", 0);
        imageIndicatorText = findViewById(R.id.image_viewer_screen_current_image_indicator_txt);
        imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls, thumbUrls);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(imagePagerAdapter);
        // Opens at the tapped image; the position defaults to 0 when the extra is missing.
        pager.setCurrentItem(clickedPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            // Shows the current position out of the total image count
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Only scroll callbacks set the indicator, so it shows its layout text until the
                // first scroll. The index is made one-based: for example, page index 2 of 5 images
                // passes "3" and "5" to the format string. While dragging, i is the leftmost
                // visible page.
                imageIndicatorText.setText(String.format(getResources().getString(R.string.product_screen_current_image_indicator), String.valueOf(i+1), String.valueOf(imagePagerAdapter.getCount())));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
