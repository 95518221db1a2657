/*
 * Supplies the pages for the bundle's category pager, one BundledCategoryProductListFragment per
 * category in the order of the list passed in. The category name serves as both the tab title and
 * a fragment argument.
 */
package io.jalrivik.basic.activity.productbundle;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Collections;
import java.util.List;

public class ProductBundlePagerAdapter extends FragmentPagerAdapter {

    private List<ProductBundleViewModel.BundleCategoryData> categories;

    public ProductBundlePagerAdapter(FragmentManager fm, List<ProductBundleViewModel.BundleCategoryData> categoryList) {
        super(fm);
        categories = Collections.emptyList();
        categories = categoryList;
    }

    @Override
    public int getCount() {
        // Page count follows the list exactly, so an empty list gives a pager with no pages.
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ProductBundleViewModel.BundleCategoryData category = categories.get(position);
        return category.getCategoryName();
    }

    @Override
    public Fragment getItem(int position) {
        ProductBundleViewModel.BundleCategoryData category = categories.get(position);
        // FragmentPagerAdapter calls this only when it has no fragment for the position. Passing
        // the data as arguments lets the system recreate the fragment, and the keys must match the
        // ones the fragment reads.
        Fragment fragment = new BundledCategoryProductListFragment();
        Bundle args = new Bundle();
        args.putString("CATEGORY_ARG", category.getCategoryId());
        args.putString("CATEGORY_NAME_ARG", category.getCategoryName());
        fragment.setArguments(args);
        return fragment;
    }

}
