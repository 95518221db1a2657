/*
 * Feeds a ViewPager with pages that each show one drawable resource from a list of resource ids. A
 * page is inflated when the pager asks for it, filled through ImageLoadHelper, added to the
 * container, and removed again in destroyItem. The inflated layout also serves as the page key, so
 * isViewFromObject compares by identity.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.util.ImageLoadHelper;
import io.applova.clermont.pkgJ6069EX9Y1521.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<Integer> imageIds;
	/**
	 * Fraction of the pager's width taken by each page, the same for every position: 1.0 is a full
	 * page, 0.5 shows two pages side by side.
	 */
	private float pageWidth;
	private static int layoutResId = R.layout.simple_image_view_pager_layout;
	
	public ImagePagerAdapter(Context context, List<Integer> imageIds, float pageWidth) {
		this.context = context;
		this.imageIds = imageIds;
		this.pageWidth = pageWidth;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageIds == null ? 0 : imageIds.size();
	}
	
	@Override
	public float getPageWidth(int position) {
	    return pageWidth;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching because addView below attaches it, and adding a view that
		// already has a parent throws.
		ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
				.inflate(layoutResId, container, false);
		ImageView simplePagerImage = (ImageView) layout.findViewById(R.id.simple_pager_image);
		ImageLoadHelper.loadResourceImage(context, imageIds.get(position), simplePagerImage);
		container.addView(layout);

		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
