/*
 * Shows one bundle category's products as a list, each row carrying the quantity already in the
 * shared cart, and forwards plus and minus taps to the view model. The category id comes from the
 * fragment arguments in onCreate. The view model is scoped to the host activity, so sibling
 * category pages share the same cart and category data. onCreateView builds the list with an empty
 * adapter, and onResume subscribes to the category map. Each emission of that map picks this
 * page's category, drops excluded products, merges in cart quantities and swaps the adapter's
 * items.
 */
package io.jalrivik.basic.activity.productbundle;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.addons.ProductListItemData;

import com.annimon.stream.Stream;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.cache.BundledCategoryCache;
import io.jalrivik.basic.rest.domain.cache.BundledProductCache;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;

import app.util.CollectionUtils;

import app.binding.BaseProductListBinding;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BundledCategoryProductListFragment
        extends Fragment implements BundledProductAdapter.QuantityChangeListener {
    private static final String TAG = BundledCategoryProductListFragment.class.getSimpleName();

    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private ProductBundleViewModel viewModel;
    private BaseProductListBinding binding;
    private String categoryId;
    private String categoryName;
    /**
     * Cache entry for this page's category, replaced each time the category map is delivered.
     */
    private BundledCategoryCache selectedCategory;
    private BundledProductAdapter adapter;

    /**
     * Builds the rows for one category. Products whose id is in the category's excluded list are
     * dropped. Each remaining product is wrapped, and it takes the quantity of the first cart item
     * whose product id matches ignoring case. Products not in the cart keep the row's default
     * quantity. Example: products A, B and C, with B excluded and a cart holding A×2, give rows
     * A(2) and C(default).
     */
    private List<ProductListItemData> getCategoryProducts(
            BundledCategoryCache bundledCategory,
            ProductBundleViewModel.BundleCategoryData data,
            List<CartSingleItem> cartItems) {
        // A null excluded collection means nothing is excluded. Excluded ids are compared with
        // exact equality, unlike the case-insensitive cart match below.
        List<String> excluded = bundledCategory.getExcludedProducts() != null
                ? Stream.of(CollectionUtils.toList(bundledCategory.getExcludedProducts()))
                    .map(BundledProductCache::getProductId).toList()
                : Collections.emptyList();
        // The filtered list is streamed again so that each kept product maps to one row, keeping
        // the source order.
        return
                Stream.of(
                        Stream.of(data.getProductList())
                                .filter((p) -> !excluded.contains(p.getProduct().getProductId()))
                                .toList()
                )
                .map((p) -> {
                    ProductListItemData d = new ProductListItemData();
                    d.setProductFullDetailsCache(p);
                    // Only the first matching cart item counts; later cart entries with the same
                    // product id are ignored.
                    Stream.of(cartItems)
                            .filter((cartItem) ->
                                    cartItem.getProductId()
                                        .equalsIgnoreCase(p.getProduct().getProductId())
                            )
                            .findFirst()

                            .ifPresent((cartItem) -> d.setQuantity(cartItem.getQuantity()));

                    return d;
                })
                .toList();
    }

    /**
     * Observer for the shared category map. A null or empty map, such as the empty default set
     * before loadBundle posts, is ignored so that no lookup happens early. The cart is read once
     * here, so the quantities shown reflect the cart at the moment the map arrives.
     */
    private void onCategoryDataLoaded(Map<String,
            Pair<BundledCategoryCache, ProductBundleViewModel.BundleCategoryData>> bundleCategoryDataMap) {
        if(bundleCategoryDataMap == null || bundleCategoryDataMap.isEmpty()) { return; }

        Log.d(TAG, "Category data loaded to bundled product list pages");
        Pair<BundledCategoryCache, ProductBundleViewModel.BundleCategoryData> categoryData =
                bundleCategoryDataMap.get(categoryId);
        selectedCategory = categoryData.first;
        List<CartSingleItem> cartItems = viewModel.getCartItemsLiveData().getValue();
        showCategoryProducts(categoryData.first, categoryData.second, cartItems);
    }

    /**
     * Passes the rows to the adapter, which diffs them against its previous list. Then it shows
     * either the list or the empty view, never both.
     */
    private void showCategoryProducts(
            BundledCategoryCache bundledCategoryCache,
            ProductBundleViewModel.BundleCategoryData data,
            List<CartSingleItem> cartItems) {
        List<ProductListItemData> productList =
                getCategoryProducts(bundledCategoryCache, data, cartItems);
        adapter.setItems(productList);

        if(!productList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter has already raised the row's count before calling this, so only the cart is
     * updated here, by one unit.
     */
    @Override
    public void onIncrement(ProductListItemData item) {
        viewModel.addProduct(item.getProductFullDetailsCache(), 1);
    }

    /**
     * The adapter calls this only after lowering a row that was at one or more, so the cart loses
     * one unit.
     */
    @Override
    public void onDecrement(ProductListItemData item) {
        viewModel.removeProduct(item.getProductFullDetailsCache());
    }


    @Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        // getArguments() must be non-null here. categoryId is the key this page looks up in the
        // view model's category map.
        categoryId = getArguments().getString("CATEGORY_ARG");
        categoryName = getArguments().getString("CATEGORY_NAME_ARG");
        // Activity scope makes this the same view model instance used by the host and by the other
        // category pages.
        viewModel = ViewModelProviders.of(getActivity()).get(ProductBundleViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedBundleInstance) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_bundled_category_product_list,
                container, false);
        // The layout's loading view doubles as the empty-state view toggled in
        // showCategoryProducts.
        this.emptyView = binding.loadingView;
        this.recyclerView = binding.productList;
        this.recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Business info is read once here for currency display. The adapter starts empty and is
        // filled when the category map is observed.
        this.adapter = new BundledProductAdapter(
                Collections.emptyList(), this.getContext(),
                viewModel.getBusinessInfoLiveData().getValue(), this);
        this.recyclerView.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // LiveData delivers its current value when the observer becomes active, so a map posted
        // before this point is still shown.
        viewModel.getCategoryDataMapLiveData().observe(this, this::onCategoryDataLoaded);
    }
}
