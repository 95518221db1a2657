package ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import ui.adapter.ProductGridAdapter;

import java.util.ArrayList;

/**
 * One tab of the category grid screen: the products of the category named in the arguments
 * (CATEGORY_ID_INTENT, CATEGORY_NAME_INTENT), read from the Realm cache and redrawn whenever the
 * cached category changes. Tapping a product opens ProductDetailActivity (ProductGridAdapter).
 */
public class ProductListFragment extends Fragment {

    private String categoryId;
    private String categoryName;
    private Realm realm;
    private RealmResults<BusinessCategoryCache> categoryResults;
    private RealmChangeListener<RealmResults<BusinessCategoryCache>> categoryListener;
    private GridView productsGridView;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_list_fragment_grid, container, false);
        productsGridView = (GridView) view.findViewById(R.id.productListFragmentGrid);
        emptyView = (TextView) view.findViewById(R.id.productListFragmentEmptyText);

        // The arguments use the same keys as the grid screen's own intent extras.
        if (getArguments() != null) {
            categoryId = getArguments().getString("CATEGORY_ID_INTENT");
            categoryName = getArguments().getString("CATEGORY_NAME_INTENT");
        }

        // This realm is closed in onDestroyView, after the listener is removed from its results.
        realm = RealmProvider.openRealm(getContext());
        BusinessCacheHelper cacheHelper = new BusinessCacheHelper(realm);
        categoryResults = cacheHelper.getProductGroup(categoryId);
        categoryListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>() {
            @Override
            public void onChange(RealmResults<BusinessCategoryCache> categories) {
                showProducts(categories);
            }
        };
        categoryResults.addChangeListener(categoryListener);
        showProducts(categoryResults);
        return view;
    }

    /**
     * Products are read from the first matching category only. A new adapter replaces the grid's
     * whole content; no products shows the empty text instead.
     */
    private void showProducts(RealmResults<BusinessCategoryCache> categories) {
        if (getContext() == null) {
            return;
        }
        ArrayList<ProductSummaryCache> productList = new ArrayList<>();
        if (categories != null && categories.isValid() && categories.size() > 0) {
            for (ProductFullDetailsCache productFullDetails : categories.get(0).getProductsFullDetails()) {
                productList.add(productFullDetails.getProductSummary());
            }
        }
        productsGridView.setAdapter(new ProductGridAdapter(getContext(), productList, categoryName, categoryId));
        if (productList.isEmpty()) {
            productsGridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            productsGridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoryResults != null) {
            categoryResults.removeChangeListener(categoryListener);
        }
        if (realm != null) {
            realm.close();
        }
    }
}
