/*
 * Holds the state of a bundle-building screen shared by its category pages: the loaded bundle, the
 * bundle's categories paired with their products, a working cart of single items, and business
 * info. loadBundle reads the bundle and all business categories from the Realm cache. It adds a
 * synthetic category for products listed on the bundle itself and keeps only the categories the
 * bundle names. It then posts them both as a list and as a map keyed by id. addProduct and
 * removeProduct copy the cart, merge or shrink the matching line and post the copy.
 * addBundleToCart turns the cart into one bundled cart entry, and the Realm opened at construction
 * stays open until onCleared.
 */
package io.jalrivik.basic.activity.productbundle;

import android.app.Application;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.annimon.stream.Optional;

import com.annimon.stream.Stream;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.cache.BundledCategoryCache;
import io.jalrivik.basic.rest.domain.cache.BundledProductCache;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductBundleCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CommonHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartBundledItem;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartItemAddon;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.melvitro.RealmProvider;
import app.melvitro.BusinessCacheHelper;
import app.util.CollectionUtils;

public class ProductBundleViewModel extends AndroidViewModel {
    private static final String TAG = "b";
    /**
     * Numeric id given to the synthetic category built in addOtherCategory; its string key is
     * OTHER_CATEGORY_ID.
     */
    private static final Long otherCategoryId = -1L;

    /** Live data */
    private MutableLiveData<ProductBundleCache> bundleLiveData = new MutableLiveData<>();
    /**
     * Kept categories in the cache's category order, with the synthetic category last, each paired
     * with its products.
     */
    private MutableLiveData<List<Pair<BundledCategoryCache, BundleCategoryData>>>
            categoryDataListLiveData = new MutableLiveData<>();
    /**
     * The same pairs keyed by category id string, so that a page can look up a single category.
     */
    private MutableLiveData<Map<String, Pair<BundledCategoryCache, BundleCategoryData>>>
            categoryDataMapLiveData = new MutableLiveData<>();
    /**
     * The working cart for this bundle. Each change posts a new list instead of mutating the
     * current one.
     */
    private MutableLiveData<List<CartSingleItem>> cartItemsLiveData = new MutableLiveData<>();
    private MutableLiveData<BusinessInfo> businessInfoLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> quantityLiveData = new MutableLiveData<Integer>();

    /**
     * Field initializers run after super(application) and before the constructor body, so
     * getApplication() is already available here.
     */
    private Realm realm = RealmProvider.openRealm(getApplication());
    private BusinessCacheHelper repository = new BusinessCacheHelper(realm);


    public ProductBundleViewModel(Application application) {
        super(application);
        initLiveData();
    }

    /**
     * Raw types let this serve as the peek callback in loadBundle. The pair's first element must
     * be a BundledCategoryCache, and a later pair with the same category id replaces an earlier
     * one.
     */
    private static void putCategoryPair(Map acc, Pair item) {
        acc.put(((BundledCategoryCache) item.first).getCategoryId(), item);
    }

    /**
     * Looks up the cache entry by the data's category id. loadBundle filters with containsCategory
     * first, so a matching key exists.
     */
    private static Pair<BundledCategoryCache, BundleCategoryData> toCategoryPair(
            Map<String, BundledCategoryCache> bundledCategoryCaches, BundleCategoryData data) {

        return new Pair<>(bundledCategoryCaches.get(data.getCategoryId()), data);
    }

    private static boolean containsCategory(Map<String, BundledCategoryCache> bundledCategoryCaches, BundleCategoryData data) {
        return bundledCategoryCaches.containsKey(data.getCategoryId());
    }

    private static void putBundledCategory(Map map, BundledCategoryCache it) {
        map.put(it.getCategoryId(), it);
    }

    private static Float addFloats(Float result, Float next) {
        return result+next;
    }

    /**
     * The line total is quantity times the variant price that createCartItem set through
     * CommonHelper.getTaxIncludedPrice; for example, 3 × 2.5 gives 7.5.
     */
    private static Double getItemTotal(CartSingleItem c) {
        return c.getQuantity() * c.getVariant().getPrice();
    }

    private float computeTotalPrice(List<CartSingleItem> cartItems) {
        return Stream.of(cartItems)
                .map(ProductBundleViewModel::getItemTotal)
                .map(Double::floatValue)
                .reduce(ProductBundleViewModel::addFloats)
                .orElse(0f);
    }

    /**
     * postValue lets this run off the main thread. The value is delivered later on the main
     * thread, so getValue right after a post still returns the previous list, and several posts
     * before delivery keep only the last.
     */
    private void setCartItems(List<CartSingleItem> cartItems) {
        cartItemsLiveData.postValue(cartItems);
    }


    /**
     * Seeds the category, cart and quantity LiveData with empty values so that callers of getValue
     * get empty collections before loadBundle. Preferred business info is used when present, and
     * general business info otherwise.
     */
    private void initLiveData() {
        quantityLiveData.setValue(0);
        categoryDataListLiveData.setValue(Collections.emptyList());
        categoryDataMapLiveData.setValue(Collections.emptyMap());
        cartItemsLiveData.setValue(Collections.emptyList());
        businessInfoLiveData.setValue(
                BusinessHelper.getPreferredBusinessInfo(getApplication()) != null
                        ? BusinessHelper.getPreferredBusinessInfo(getApplication())
                        : BusinessHelper.getBusinessInfo(getApplication())
        );
    }

    /**
     * copyFromRealm detaches the products, so this list does not depend on the Realm staying open.
     */
    private BundleCategoryData createCategoryData(BusinessCategoryCache b) {
        BundleCategoryData d = new BundleCategoryData();
        d.setCategoryId(b.getCategory().getId());
        d.setCategoryName(b.getCategory().getName());
        d.setProductList(realm.copyFromRealm(b.getProductsFullDetails()));
        return d;
    }

    /**
     * Gathers the products listed on the bundle itself into a synthetic category keyed
     * OTHER_CATEGORY_ID. Its min and max are zero, which the validators treat as no limit. The
     * category goes into all three accumulators, so it passes loadBundle's containsCategory filter
     * and comes last in the list. Nothing is added when the bundle lists no such products.
     */
    private void addOtherCategory(
            RealmList<BundledProductCache> bundledProducts,
            Map<String, BundledCategoryCache> acc,
            Map<String, Pair<BundledCategoryCache, BundleCategoryData>> acc2,
            List<BundleCategoryData> acc3) {

        if(bundledProducts == null || bundledProducts.isEmpty()) {
            return;
        }

        List<String> fullDetailsIds = Stream.of(CollectionUtils.toList(bundledProducts))
                .map(BundledProductCache::getProductId).toList();
        // Unlike createCategoryData, this keeps live Realm results rather than copies, so they
        // depend on this view model's Realm.
        RealmResults<ProductFullDetailsCache> fullDetailsCaches =
                repository.getProductFullDetailsByIds(fullDetailsIds
                        .toArray( new String[0]));

        BundledCategoryCache otherBundledCategory = new BundledCategoryCache();
        otherBundledCategory.setMinSelectionRequired(0);
        otherBundledCategory.setMaxSelectionAllowed(0);
        otherBundledCategory.setId(otherCategoryId);
        otherBundledCategory.setCategoryId("OTHER_CATEGORY_ID");

        BundleCategoryData otherCategoryData = new BundleCategoryData();
        otherCategoryData.setCategoryName(getApplication().getString(R.string.other));
        otherCategoryData.setCategoryId("OTHER_CATEGORY_ID");
        otherCategoryData.setProductList(fullDetailsCaches);

        acc.put("OTHER_CATEGORY_ID", otherBundledCategory);
        acc2.put("OTHER_CATEGORY_ID", new Pair<>(otherBundledCategory, otherCategoryData));
        acc3.add(otherCategoryData);
    }

    /**
     * Builds a cart line from the product's first variant type. The image is the first image's
     * value, or an empty string if there are none. The price is that type's amount adjusted by
     * CommonHelper.getTaxIncludedPrice with the summary's tax percentage and the business
     * tax-inclusive flag. Addons are always empty, matching the empty addon list passed in
     * removeProduct.
     */
    private CartSingleItem createCartItem(int quantity,
                                          ProductCache p, ProductSummaryCache summary) {
        CartSingleItem partialItem = new CartSingleItem();
        partialItem.setProductId(p.getProductId());
        partialItem.setProductName(p.getName());
        partialItem.setImage(p.getImages() != null && !p.getImages().isEmpty()
                ? CollectionUtils.toList(p.getImages()).get(0).getVal() : "");
        partialItem.setQuantity(quantity);
        CartItemVariant variant = new CartItemVariant();
        variant.setLabel(p.getVariants().getName());
        variant.setTypeName(p.getVariants().getTypes().first().getName());
        variant.setTypeSku(p.getVariants().getTypes().first().getSku());


        // The raw amount is stored first because the next call reads it back through getPrice.
        variant.setPrice(p.getVariants().getTypes().first().getPrice().getAmount());
        variant.setPrice(CommonHelper.getTaxIncludedPrice(variant.getPrice(),
                summary.getTaxPercentage(),
                BusinessHelper.isBusinessTaxInclusive(getApplication())));
        partialItem.setVariant(variant);

        // Tax stays unset when the product's percentage is zero or less. Otherwise it is taken
        // from the adjusted price; for example, 20.0 at 10 percent gives 2.0.
        if(p.getTaxPercentage() > 0) {
            partialItem.setTax(
                    (variant.getPrice()*p.getTaxPercentage()) / 100);
        }

        partialItem.setAddons(Collections.emptyList());
        return partialItem;
    }

    private void removeEqualProduct(
            String productId, String typeSku, List<CartItemAddon> addons,
            List<CartSingleItem> cartItems) {

        int idx = CartHelper.getEqualProductIndex(productId, typeSku, addons, cartItems);

        if(idx != -1) {
            cartItems.remove(idx);
        }
    }

    /**
     * Takes one unit away. A matching line with more than one unit is replaced by a line with one
     * less, and a line with one unit is removed. Example: 3 becomes 2, while 1 disappears. When
     * nothing matches, nothing is posted.
     */
    public void removeProduct(ProductFullDetailsCache listItem) {
        CartSingleItem item = createCartItem(1,
                listItem.getProduct(), listItem.getProductSummary());

        // Copying the list keeps the current LiveData value unchanged and makes the posted value a
        // new instance.
        List<CartSingleItem> cartItems = new ArrayList<>(
                cartItemsLiveData.getValue());
        int idx = CartHelper.getEqualProductIndex(item, cartItems);


        if(idx >= 0) {
            CartItem equalItem = cartItems.get(idx);
            if(equalItem.getQuantity() > 1) {
                // The replacement line is built from the current product data, so price and tax
                // are refreshed along with the quantity.
                item.setQuantity(equalItem.getQuantity() - 1);
                cartItems.set(idx, item);
            }

            else {
                removeEqualProduct(item.getProductId(), item.getVariant().getTypeSku(),
                        Collections.emptyList(), cartItems);
            }

            setCartItems(cartItems);
        }
    }

    /**
     * Adds the given number of units. A line that CartHelper considers equal is replaced at the
     * same index with the summed quantity; for example, 2 plus 1 gives 3. Otherwise the new line
     * is appended.
     */
    public void addProduct(ProductFullDetailsCache listItem, int quantity) {
        List<CartSingleItem> cartItems = new ArrayList<>(
                cartItemsLiveData.getValue());

        CartSingleItem itemToAdd = createCartItem(quantity,
                listItem.getProduct(), listItem.getProductSummary());

        int idx = CartHelper.getEqualProductIndex(itemToAdd, cartItems);

        if(idx >= 0) {
            itemToAdd.setQuantity(itemToAdd.getQuantity() + cartItems.get(idx).getQuantity());
            cartItems.set(idx, itemToAdd);
        }
        else {
            cartItems.add(itemToAdd);
        }
        setCartItems(cartItems);
    }

    /**
     * Needs bundleLiveData and businessInfoLiveData to hold values, so loadBundle's post must have
     * been delivered. The bundle becomes one cart entry of quantity 1 holding the working cart as
     * its purchases. Its price is the bundle's fixed price when isUseBundlePrice is set, and the
     * computeTotalPrice sum otherwise. The image is the first bundle image, or null.
     */
    public void addBundleToCart() {
        ProductBundleCache bundle = bundleLiveData.getValue();
        BusinessInfo b = businessInfoLiveData.getValue();

        List<CartSingleItem> cartItems = cartItemsLiveData.getValue();

        CartBundledItem item = new CartBundledItem();
        item.setBundleName(bundle.getName());
        item.setBundleId(bundle.getBundleId());
        item.setUseBundlePrice(bundle.isUseBundlePrice());
        item.setPurchases(cartItems);
        item.setPrice(
                bundle.isUseBundlePrice()
                        ? bundle.getPrice()
                        : computeTotalPrice(cartItems)
        );
        item.setQuantity(1);
        item.setCurrency(b.getCurrency().getCode());
        item.setImage(!bundle.getImages().isEmpty() ? bundle.getImages().first() : null);

        CartHelper.addBundleItem(getApplication(), item);
    }

    /**
     * Builds data for every cached business category, then keeps only those the bundle lists, plus
     * the synthetic category. Example: cached X, Y and Z, with bundle categories Y and Z and some
     * products on the bundle itself, give the pairs Y, Z and OTHER.
     */
    public void loadBundle(String bundleId) {
        ProductBundleCache bundle = repository.getProductBundle(bundleId);
        bundleLiveData.postValue(bundle);
        // The bundle must exist in the cache, because its fields are read immediately.
        RealmList<BundledProductCache> bundledProducts = bundle.getBundledProducts();
        Map<String, BundledCategoryCache> bundledCategoryCacheMap = new HashMap<>();
        Map<String, Pair<BundledCategoryCache, BundleCategoryData>> categoryDataMap = new HashMap<>();
        Stream.of(bundle.getBundledCategories())
                .forEach((b) -> putBundledCategory(bundledCategoryCacheMap, b));

        List<BundleCategoryData> categoryDataList = Stream.of(repository.getAllCategories())
                .map((b) -> this.createCategoryData(b))
                .toList();

        // This must run before the filter below. It registers the synthetic category in the cache
        // map that containsCategory checks and appends its data to the list being filtered.
        addOtherCategory(bundledProducts,
                bundledCategoryCacheMap, categoryDataMap, categoryDataList);

        List<Pair<BundledCategoryCache, BundleCategoryData>> categoryPairs =
                Stream.of(categoryDataList)
                        .filter((BundleCategoryData d) -> containsCategory(bundledCategoryCacheMap, d))
                        .map((BundleCategoryData d) -> toCategoryPair(bundledCategoryCacheMap, d))
                        .peek((Pair<BundledCategoryCache, BundleCategoryData> i) ->
                                putCategoryPair(categoryDataMap, i))
                        .toList();
        categoryDataListLiveData.postValue(categoryPairs);
        categoryDataMapLiveData.postValue(categoryDataMap);
        Log.d(TAG, "Category data post to the Live Datas");
    }

    @Override
    protected void onCleared() {
        // After this, the live RealmResults held by the synthetic category can no longer be read,
        // unlike the copied lists.
        realm.close();
        super.onCleared();
    }

    public MutableLiveData<Map<String, Pair<BundledCategoryCache, BundleCategoryData>>>
            getCategoryDataMapLiveData(){
        return categoryDataMapLiveData;
    }

    public MutableLiveData<List<Pair<BundledCategoryCache, BundleCategoryData>>>
            getCategoryDataListLiveData(){
        return categoryDataListLiveData;
    }


    public LiveData<BusinessInfo> getBusinessInfoLiveData() {
        return businessInfoLiveData;
    }

    public MutableLiveData<ProductBundleCache> getBundleLiveData() {
        return bundleLiveData;
    }

    public MutableLiveData<List<CartSingleItem>> getCartItemsLiveData() {
        return cartItemsLiveData;
    }

    /**
     * A category's id, display name and products. Equality and hashing cover all three fields, and
     * product lists are compared with the list's own equals.
     */
    public static class BundleCategoryData {
        private String categoryId;
        private String categoryName;
        private List<ProductFullDetailsCache> productList;

        public String getCategoryId() {
            return this.categoryId;
        }

        public String getCategoryName() {
            return this.categoryName;
        }

        public List<ProductFullDetailsCache> getProductList() {
            return this.productList;
        }

        public void setCategoryId(final String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryName(final String categoryName) {
            this.categoryName = categoryName;
        }

        public void setProductList(final List<ProductFullDetailsCache> productList) {
            this.productList = productList;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ProductBundleViewModel.BundleCategoryData)) return false;
            final ProductBundleViewModel.BundleCategoryData other = (ProductBundleViewModel.BundleCategoryData) o;
            if (!other.canEqual(this)) return false;
            final Object thisCategoryId = this.getCategoryId();
            final Object thatCategoryId = other.getCategoryId();
            if (thisCategoryId == null ? thatCategoryId != null : !((Object) thisCategoryId).equals(thatCategoryId))
                return false;
            final Object thisCategoryName = this.getCategoryName();
            final Object thatCategoryName = other.getCategoryName();
            if (thisCategoryName == null ? thatCategoryName != null : !((Object) thisCategoryName).equals(thatCategoryName))
                return false;
            final Object thisProductList = this.getProductList();
            final Object thatProductList = other.getProductList();
            if (thisProductList == null ? thatProductList != null : !((Object) thisProductList).equals(thatProductList))
                return false;
            return true;
        }

        /**
         * equals requires both sides to accept each other here, so a subclass can refuse equality
         * with this class.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof ProductBundleViewModel.BundleCategoryData;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object categoryIdValue = this.getCategoryId();
            result = result * PRIME + (categoryIdValue == null ? 43 : ((Object) categoryIdValue).hashCode());
            final Object categoryNameValue = this.getCategoryName();
            result = result * PRIME + (categoryNameValue == null ? 43 : ((Object) categoryNameValue).hashCode());
            final Object productListValue = this.getProductList();
            result = result * PRIME + (productListValue == null ? 43 : ((Object) productListValue).hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ProductBundleViewModel.BundleCategoryData(categoryId=" + this.getCategoryId() + ", categoryName=" + this.getCategoryName() + ", productList=" + this.getProductList() + ")";
        }
    }

    /**
     * Returns a message only when the value breaks a limit, and a limit of zero or less counts as
     * absent. Both Integer limits are unboxed, so they must be non-null. When both limits are set
     * and equal, the single-limit text is used. Example: min 2, max 4, value 5 gives the
     * both-limit message, while min 0, max 3, value 3 passes.
     */
    public Optional<String> validateBundleLimits(Integer maxSelection, Integer minSelection, int value) {

        if(maxSelection > 0 && minSelection > 0) {
            String message =
                    maxSelection.equals(minSelection)
                            ? getApplication().getString(R.string.bundle_single_limit,
                                minSelection, value)
                            : getApplication().getString(R.string.bundle_both_limit,
                                minSelection, maxSelection, value);

            if (value <= maxSelection && value >= minSelection) {
                return Optional.empty();
            }

            return Optional.of(message);
        }

        if(maxSelection > 0) {
            String message = getApplication().getString(R.string.bundle_max_limit, maxSelection, value);

            if (maxSelection >= value) {
                return Optional.empty();
            }

            return Optional.of(message);
        }

        if(minSelection > 0) {
            String message = getApplication().getString(R.string.bundle_min_limit, minSelection, value);
            if (minSelection <= value) {
                return Optional.empty();
            }
            return Optional.of(message);
        }

        return Optional.empty();
    }

    /**
     * Same rules as validateBundleLimits, with the category name in the message. Example: min 1,
     * max 1, selected 0 gives the single-limit text. The synthetic category, with both limits at
     * 0, always passes.
     */
    public Optional<String> validateCategoryLimits(String categoryName, Integer maxSelectionAllowed,
                                               Integer minSelectionRequired, int selected) {
        if(maxSelectionAllowed > 0 && minSelectionRequired > 0) {
            String message =
                    maxSelectionAllowed.equals(minSelectionRequired)
                            ? getApplication().getString(R.string.bundled_category_single_limit,
                            minSelectionRequired, categoryName, selected)
                            : getApplication().getString(R.string.bundled_category_both_limit,
                            minSelectionRequired, maxSelectionAllowed, categoryName, selected);
            if (selected <= maxSelectionAllowed && selected >= minSelectionRequired) {
                return Optional.empty();
            }
            return Optional.of(message);
        }

        if(maxSelectionAllowed > 0) {
            String message = getApplication().getString(R.string.bundled_category_max_limit,
                    maxSelectionAllowed, categoryName, selected);
            if (maxSelectionAllowed >= selected) {
                return Optional.empty();
            }
            return Optional.of(message);
        }

        if(minSelectionRequired > 0) {
            String message = getApplication().getString(R.string.bundled_category_min_limit,
                    minSelectionRequired, categoryName, selected);
            if (minSelectionRequired <= selected) {
                return Optional.empty();
            }
            return Optional.of(message);
        }
        return Optional.empty();
    }
}
