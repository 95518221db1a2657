package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the stamp-card pager in each campaign row: the card in the middle is shown
 * at full size, and cards moving away from it shrink and fade, down to MIN_SCALE and MIN_ALPHA
 * one full page away.
 */
public class StampCardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    /**
     * position is the page's offset from the centre in page widths: 0 centred, -1 one page to the
     * left, 1 one page to the right. Offsets beyond one page are treated as one page.
     */
    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));

        float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - distance);
        page.setScaleX(scale);
        page.setScaleY(scale);

        // Shrinking leaves a gap on the side facing the centre card; moving the page toward the
        // centre by that gap keeps the cards close together. The centre card has no gap.
        float gap = page.getWidth() * (1f - scale) / 2f;
        page.setTranslationX(position < 0 ? gap : -gap);

        page.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * (1f - distance));
    }
}
