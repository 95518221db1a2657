package app.cart;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProductBundleAdapter;
import app.adapter.ProductBundleCardAdapter;
import app.ui.adapter.BaseListAdapter;
import app.ui.adapter.CategoryCardAdapter;
import app.ui.adapter.CategoryListAdapter;
import app.util.DensityUtils;
import app.util.GridSpacingDecoration;
import app.util.ImageLoadHelper;
import app.util.UniformSpacingItemDecoration;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.BusinessHelper;

/**
 * Everything about the home page that depends on its theme: the layout, the store banner and tag
 * lines, and how the category and bundle lists are laid out and drawn.
 * <ul>
 * <li>theme2: two-column grid of picture tiles (CategoryListAdapter and ProductBundleAdapter in
 * their V2/parent layout), under a banner app bar; the only theme with announcements.</li>
 * <li>theme3: one column of cards with the picture beside the name (CategoryCardAdapter,
 * ProductBundleCardAdapter).</li>
 * <li>theme1, and any other name: one column of full-width category cards with a moving picture
 * (CategoryListAdapter in its first layout); bundles as in theme2, one per row.</li>
 * </ul>
 * The fragment is held until release, which it calls when it is destroyed.
 */
public class CategoryPageHelper {

    private static final int GRID_COLUMNS = 2;
    private static final float LIST_SPACING_DP = 8f;

    private final String themeName;
    private CategoryListFragment fragment;

    public CategoryPageHelper(String themeName, CategoryListFragment fragment) {
        this.themeName = themeName == null ? "theme1" : themeName;
        this.fragment = fragment;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getLayoutId() {
        switch (themeName) {
            case "theme2":
                return R.layout.home_category_page_theme2;
            case "theme3":
                return R.layout.home_category_page_theme3;
            default:
                return R.layout.home_category_page_theme1;
        }
    }

    /**
     * Fills the theme's own views: the tag lines (OrderHead configs TAGLINE_PRIMARY and
     * TAGLINE_SECONDARY; the primary one defaults to the app name, the secondary one shows only
     * when set) and, in theme2, the banner picture (HOME_SCREEN_BANNER_URL; the brand logo when
     * none is set, while an empty value hides the app bar in CategoryListFragment).
     */
    public void bindViews(View root) {
        Context context = fragment.getContext();
        TextView primaryTagLine = (TextView) root.findViewById(R.id.homePageTagLinePrimary);
        TextView secondaryTagLine = (TextView) root.findViewById(R.id.homePageTagLineSecondary);

        String primaryText = BusinessHelper.changeTagLinePrimary(context);
        if (primaryTagLine != null && !TextUtils.isEmpty(primaryText)) {
            primaryTagLine.setText(primaryText);
        }
        String secondaryText = BusinessHelper.changeTagLineSecondary(context);
        if (secondaryTagLine != null) {
            if (TextUtils.isEmpty(secondaryText)) {
                secondaryTagLine.setVisibility(View.GONE);
            } else {
                secondaryTagLine.setText(secondaryText);
                secondaryTagLine.setVisibility(View.VISIBLE);
            }
        }

        ImageView bannerImage = (ImageView) root.findViewById(R.id.homePageBannerImage);
        String bannerUrl = BusinessHelper.changeHomeScreenBanner(context);
        if (bannerImage != null && !TextUtils.isEmpty(bannerUrl)) {
            ImageLoadHelper.loadUrlImageFallback(context, bannerUrl, bannerImage);
        }
    }

    /**
     * A new manager on each call, since the category and bundle lists each need their own.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        Context context = fragment.getContext();
        if (themeName.equals("theme2")) {
            return new GridLayoutManager(context, GRID_COLUMNS);
        }
        return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    }

    /**
     * Spacing between the tiles or cards: equal gaps around the grid cells in theme2, a gap beside
     * and under each card otherwise. A new decoration on each call.
     */
    public RecyclerView.ItemDecoration createItemDecoration() {
        int spacing = DensityUtils.dpToPixels(LIST_SPACING_DP, fragment.getContext());
        if (themeName.equals("theme2")) {
            return new GridSpacingDecoration(GRID_COLUMNS, spacing, true);
        }
        return new UniformSpacingItemDecoration(spacing);
    }

    /**
     * The adapters start screens, so they get the activity rather than the application context.
     */
    public BaseListAdapter createCategoryAdapter() {
        Activity activity = fragment.getActivity();
        switch (themeName) {
            case "theme2":
                return new CategoryListAdapter(activity, true);
            case "theme3":
                return new CategoryCardAdapter(activity);
            default:
                return new CategoryListAdapter(activity, false);
        }
    }

    public BaseListAdapter createBundleAdapter() {
        Activity activity = fragment.getActivity();
        switch (themeName) {
            case "theme2":
                return new ProductBundleAdapter(activity, true);
            case "theme3":
                return new ProductBundleCardAdapter(activity);
            default:
                // ProductBundleAdapter always inflates category_list_v2_item, whose views only
                // the parent-layout mode looks up, so theme1 bundles use that mode too.
                return new ProductBundleAdapter(activity, true);
        }
    }

    /**
     * Drops the fragment, so a helper kept past onDestroy holds no screen.
     */
    public void release() {
        fragment = null;
    }
}
