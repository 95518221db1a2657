/*
 * Keeps a local Realm store of business categories, products, bundles, postal codes and
 * favourites, and reads and writes it through the one Realm instance given to the constructor.
 * Because Realm instances are thread-confined, every call must come from the thread that opened
 * that instance. Plain lookups return live RealmResults or managed objects. The three search
 * methods filter matches with CartHelper visibility rules, turn products into detached
 * ProductSummary objects, and cut each list at maxResults. Favourite and description writes run in
 * synchronous transactions, while saveBusinessCategories replaces the whole store in one
 * asynchronous transaction and reports the outcome through a stored SyncStatus name, a broadcast
 * and a SyncCallback.
 */
package app.melvitro;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.jalrivik.basic.rest.Message;
import io.jalrivik.basic.rest.domain.ApiLink;
import io.jalrivik.basic.rest.domain.Currency;
import io.jalrivik.basic.rest.domain.ProductSummary;
import io.jalrivik.basic.rest.domain.ProductSummaryPrice;
import io.jalrivik.basic.rest.domain.cache.ApiLinkCache;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryAll;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.rest.domain.cache.ConsumerFavouriteProductCache;
import io.jalrivik.basic.rest.domain.cache.FavouriteCache;
import io.jalrivik.basic.rest.domain.cache.PostalCodeCache;
import io.jalrivik.basic.rest.domain.cache.ProductBundleCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.CategoryAdditionalInfo;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import com.annimon.stream.Optional;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessCacheHelper {

    /**
     * Upper bound on each list the search methods return. A longer list is cut with subList, so
     * the caller gets a view of its first 25 entries. For example, 40 matches come back as entries
     * 0 to 24.
     */
    private static int maxResults = 25;
    /**
     * Shared Gson instance used by getLocalizedText to parse the JSON stored in a category's
     * additional info.
     */
    private static final Gson gson = new Gson();
    private Realm realm;
    /**
     * Log tag used only by isProductVisible when it catches an exception.
     */
    private static String productTag = "d";
    /**
     * Overwritten by every searchProducts call with the active order-ahead categories; no other
     * method reads it.
     */
    private RealmResults<BusinessCategoryCache> categories;
    private static String logTag = "BusinessCacheHelper";


    /**
     * The helper neither opens nor closes the Realm. The caller must keep it open as long as any
     * live result or managed object returned from here is still used.
     */
    public BusinessCacheHelper(Realm realm) {
        this.realm = realm;
    }

    /**
     * to get all business categories cache type from realm db
     * this return result type : BusinessCategoryCache
     *
     * @return RealmResults<BusinessCategoryCache>
     */

    public RealmResults<BusinessCategoryCache> getAllCategories() {

        // findAll never returns null; an empty store gives an empty, lazily loaded live result
        // that updates as the store changes.
        RealmResults<BusinessCategoryCache> businessCategoryCaches =  realm.where(BusinessCategoryCache.class).findAll();

        Log.d(logTag, "Category Size :" + businessCategoryCaches.size());

        return businessCategoryCaches;
    }

    public RealmResults<PostalCodeCache> getPostalCodes(long postalCode, String country) {
        // Returns every row that shares a postal code and country, for example one row per suburb.
        // findPostalCode below adds the suburb and returns null when nothing matches.
        return realm.where(PostalCodeCache.class).equalTo("postalCode", postalCode).equalTo("country", country).findAll();
    }

    public PostalCodeCache findPostalCode(long postalCode, String country, String suburb) {
        return realm.where(PostalCodeCache.class).equalTo("postalCode", postalCode).equalTo("country", country).equalTo("suburb", suburb).findFirst();
    }

    public boolean hasNoPostalCode() {
        // Starts as true and is only changed inside the try block, so a query that throws is
        // reported as having no postal codes.
        boolean noPostalCode = true;
        try {
            if (realm.where(PostalCodeCache.class).findFirst() == null) {
                noPostalCode = true;
            } else {
                noPostalCode = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noPostalCode;
    }

    /**
     * to get product group cache type object from realm db by provided category id
     * this return result type : BusinessCategoryCache
     *
     * @return RealmResults<BusinessCategoryCache>
     */
    public RealmResults<BusinessCategoryCache> getProductGroup(String categoryId) {
        // Filters through the linked category object. The id is expected to match one row, and the
        // log below reads only the first row.
        RealmQuery<BusinessCategoryCache> businessCategoryCacheRealmQuery = realm.where(BusinessCategoryCache.class).equalTo("category.id", categoryId);

        RealmResults<BusinessCategoryCache> businessCategoryCaches = businessCategoryCacheRealmQuery.findAll();


        // get(0) throws on an empty result, so the size check must come before it.
        if (businessCategoryCaches.size() > 0) {
            Log.d(logTag, "Products Size : " + businessCategoryCaches.get(0).getProductsFullDetails().size() + " in Category : " + categoryId);

        }


        return businessCategoryCaches;
    }

    /**
     * to get product full details cache type object list from realm db for the provided as a item id array
     * this return result type : ProductFullDetailsCache
     *
     * @param itemIds id list of product type
     * @return RealmResults<ProductFullDetailsCache>
     */
    public RealmResults<ProductFullDetailsCache> getProductFullDetailsByIds(String[] itemIds) {

        RealmQuery<ProductFullDetailsCache> productFullDetailsCacheRealmQuery = realm.where(ProductFullDetailsCache.class);

        // Ids with no cached product are skipped, and the result follows store order rather than
        // the order of itemIds.
        return productFullDetailsCacheRealmQuery.in("id", itemIds)

                .findAll();
    }

    /**
     * to get product bundle cache by bundle id
     * this return result type : ProductBundleCache
     *
     * @param bundleId id of the Product Bundle
     * @return ProductBundleCache
     */
    public ProductBundleCache getProductBundle(String bundleId) {
        // Returns null when no bundle has this id.
        return realm.where(ProductBundleCache.class).equalTo("bundleId", bundleId).findFirst();
    }

    /**
     * to get  product bundle cache list
     * this return result type : ProductBundleCache array
     *
     * @return RealmResults<ProductBundleCache>
     */
    public RealmResults<ProductBundleCache> getProductBundles() {

        RealmResults<ProductBundleCache> productBundleRealmResults = realm.where(ProductBundleCache.class)

                .findAll();

        Log.d(logTag, "Product Bundle Size :" + productBundleRealmResults.size());

        return productBundleRealmResults;
    }

    /**
     * to get  sub category cache in the provided category id
     * this return result type : BusinessCategoryCache array
     *
     * @param categoryId id of the business category
     * @return RealmResults<BusinessCategoryCache> array
     */
    public RealmResults<BusinessCategoryCache> getSubCategoryList(String categoryId) {

        RealmResults<BusinessCategoryCache> businessCategoryCacheList;

        // Matches the child categories whose parent id equals categoryId. The log below counts
        // only the first child's products, not every child's.
        RealmQuery<BusinessCategoryCache> businessCategoryCacheRealmQuery = realm.where(BusinessCategoryCache.class)

                .equalTo("category.parentCategoryId", categoryId);

        businessCategoryCacheList = businessCategoryCacheRealmQuery.findAll();


        if (businessCategoryCacheList.size() > 0) {
            Log.d(logTag, "Sub Category Size : " + businessCategoryCacheList.get(0).getProductsFullDetails().size() + " in Parent Category : " + categoryId);
        }

        return businessCategoryCacheList;
    }

    /**
     * Returns visible products from the category whose name contains query, ignoring case, as
     * detached summaries capped at maxResults. An empty query returns an empty list, and query
     * must not be null. Only the first category row that matches the id is searched.
     */
    public List<ProductSummary> searchProductsInCategory(String categoryId, String query, BusinessInfo businessInfo, Context context) {
        List<ProductSummary> productSummaryList = new ArrayList<>();
        if (!query.isEmpty()) {
            RealmResults<BusinessCategoryCache> businessCategoryCacheList;
            RealmQuery<BusinessCategoryCache> businessCategoryCacheRealmQuery = realm.where(BusinessCategoryCache.class)
                    .equalTo("category.id", categoryId);
            businessCategoryCacheList = businessCategoryCacheRealmQuery.findAll();
            if (businessCategoryCacheList.size() > 0) {
                for (ProductFullDetailsCache p : businessCategoryCacheList.get(0).getProductsFullDetails()) {
                    // Visibility is checked first, so lowercasing only happens for visible
                    // products. The name comes from the product object, while the returned summary
                    // is built from productSummary.
                    if (isProductVisible(p, businessInfo, context) && p.getProduct().getName().toLowerCase().contains(query.toLowerCase())) {
                        productSummaryList.add(toProductSummary(p));
                    }
                }
            }
            if (businessCategoryCacheList.size() > 0) {
                Log.d(logTag, "Products Size : " + businessCategoryCacheList.get(0).getProductsFullDetails().size() + " in Category : " + categoryId);
            }
        }

        // Without a sort the cap keeps the first maxResults matches in the category's stored
        // product order.
        if (productSummaryList.size() > maxResults) {
            return productSummaryList.subList(0, maxResults);
        }

        return productSummaryList;
    }

    /**
     * Bundles are matched only by a case-insensitive substring of their name and sorted by name.
     * No visibility filter is applied, and the list holds managed objects.
     */
    public List<ProductBundleCache> searchProductBundles(String query, BusinessInfo businessInfo, Context context) {
        List<ProductBundleCache> savedCartItem = new ArrayList<>();
        if (!query.isEmpty()) {
            // The live results are copied into an ArrayList so that subList can cap them. The
            // elements stay managed objects and need the Realm to remain open.
            savedCartItem.addAll(realm.where(ProductBundleCache.class)
                    .contains("name", query, Case.INSENSITIVE)
                    .sort("name")
                    .findAll());
        }
        if (savedCartItem.size() > maxResults)
            return savedCartItem.subList(0, maxResults);
        return savedCartItem;
    }

    /**
     * Works in three stages. A Realm query pre-filters products by productSummary.name. Visible
     * categories are built from the active order-ahead categories. Each product must then be
     * visible, must match by its product name, and must belong to at least one visible category.
     * For example, with query "tea", a product named "Green Tea" in a hidden category is dropped.
     */
    public List<ProductSummary> searchProducts(String query, BusinessInfo businessInfo, Context context) {
        List<ProductSummary> productSummaryList = new ArrayList<>();
        if (!query.isEmpty()) {
            RealmResults<ProductFullDetailsCache> products = realm.where(ProductFullDetailsCache.class)
                    .contains("productSummary.name", query, Case.INSENSITIVE)
                    .sort("productSummary.name")
                    .findAll();

            ArrayList<CategoryCache> categoryCaches = new ArrayList<>();
            categories = getActiveOrderAheadCategories();
            // Detached copies let the loops below read category fields and visibility groups
            // without touching live results.
            List<BusinessCategoryCache> businessCategoryCaches = copyFromRealm(categories);
            for (BusinessCategoryCache businessCategoryCache : businessCategoryCaches) {
                categoryCaches.add(businessCategoryCache.getCategory());
            }
            List<CategoryCache> allVisibleCaches = new ArrayList<>();
            for (CategoryCache cache : categoryCaches) {
                // A category is kept only when CartHelper accepts its visibility groups for the
                // business's duration price groups, evaluated in the business's timezone.
                if (CartHelper.getDurationGroupVisibility(cache.getVisibilityGroups(), businessInfo.getDurationBasePriceGroups(), businessInfo.getTimezoneId(), context)) {
                    allVisibleCaches.add(cache);
                }
            }

            for (ProductFullDetailsCache product : products) {
                if (isProductVisible(product, businessInfo, context)) {
                    // A second name check on the product object, so a match on the summary name
                    // alone is not enough.
                    if (product.getProduct().getName().toLowerCase().contains(query.toLowerCase())) {
                        // The labelled break ends both loops, so a product is added at most once.
                        categoryLoop:
                        for (RealmString category : product.getProduct().getCategories()) {
                            for (CategoryCache categoryCache : allVisibleCaches) {
                                // Category ids are compared as strings. For example, product
                                // categories ["a","b"] against visible ["b"] add the product once,
                                // when "b" is reached.
                                if (categoryCache.getId().equals(category.getVal())) {
                                    productSummaryList.add(toProductSummary(product));
                                    break categoryLoop;
                                }
                            }
                        }
                    }
                }
            }
            if (productSummaryList.size() > 0) {
                Log.d(logTag, "Search Products Size : " + productSummaryList.size() + " for :" + query);
            }
        }
        // The products are sorted by summary name, so the cap keeps the alphabetically first
        // maxResults matches.
        if (productSummaryList.size() > maxResults)
            return productSummaryList.subList(0, maxResults);


        return productSummaryList;
    }

    private boolean isProductVisible(ProductFullDetailsCache product, BusinessInfo businessInfo, Context context) {
        // A product is visible when at least one variant type's disabled groups pass the
        // CartHelper check. With no variant types it stays false, and any exception, such as a
        // missing product or variants object, is logged and also treated as not visible.
        boolean visibility = false;
        try {
            for (ProductVariantTypeCache productVariantTypeCache : product.getProduct().getVariants().getTypes())

                if (CartHelper.getDurationGroupVisibility(productVariantTypeCache.getDisabledGroups(), businessInfo.getDurationBasePriceGroups(), businessInfo.getTimezoneId(), context)) {
                    visibility = true;
                    break;
                }


        } catch (Exception e) {
            Log.e(productTag, "Product not found | " + e.getMessage());
        }
        return visibility;
    }

    private ProductSummary toProductSummary(ProductFullDetailsCache fullDetailsCache) {
        // Copies each field out of the managed cache into a plain ProductSummary, so the result
        // still works after the Realm changes or closes. Returns null when the cache object is no
        // longer valid, for example deleted or from a closed Realm.
        if (fullDetailsCache.isValid()) {

            ProductSummary productSummary = new ProductSummary();
            productSummary.setProductId(fullDetailsCache.getProductSummary().getProductId());
            productSummary.setName(fullDetailsCache.getProductSummary().getName());
            productSummary.setDescription(fullDetailsCache.getProductSummary().getDescription());
            productSummary.setRatings(fullDetailsCache.getProductSummary().getRatings());
            productSummary.setImage(fullDetailsCache.getProductSummary().getImage());
            productSummary.setThumbImage(fullDetailsCache.getProductSummary().getThumbImage());
            productSummary.setTaxPercentage(fullDetailsCache.getProductSummary().getTaxPercentage());
            productSummary.setComments(fullDetailsCache.getProductSummary().getComments());
            // Null category, tag or link lists become empty lists, so the summary's lists are
            // never null.
            List<String> categoryIdList = new ArrayList<>();
            if (fullDetailsCache.getProductSummary().getCategories() != null)
                for (RealmString categoryId : fullDetailsCache.getProductSummary().getCategories()) {

                    categoryIdList.add(categoryId.getVal());
                }
            productSummary.setCategories(categoryIdList);
            List<String> tagsList = new ArrayList<>();
            if (fullDetailsCache.getProductSummary().getTags() != null)
                for (RealmString tag : fullDetailsCache.getProductSummary().getTags()) {

                    tagsList.add(tag.getVal());
                }

            productSummary.setTags(tagsList);
            List<ApiLink> apiLinkList = new ArrayList<>();
            if (fullDetailsCache.getProductSummary().getLinks() != null)
                for (ApiLinkCache apiLinkCache : fullDetailsCache.getProductSummary().getLinks()) {

                    apiLinkList.add(new ApiLink(apiLinkCache.getRel(), apiLinkCache.getUri()));

                }

            productSummary.setLinks(apiLinkList);
            ProductSummaryPrice productSummaryPrice = new ProductSummaryPrice();
            // The price object is read without a null check, so every cached summary passed in is
            // expected to carry one. Currency and promotional price are optional and are left
            // unset when absent.
            productSummaryPrice.setLowest(fullDetailsCache.getProductSummary().getPrice().getLowest());
            productSummaryPrice.setHighest(fullDetailsCache.getProductSummary().getPrice().getHighest());
            if (fullDetailsCache.getProductSummary().getPrice().getCurrency() != null)
                productSummaryPrice.setCurrency(new Currency(fullDetailsCache.getProductSummary().getPrice().getCurrency().getCode(), fullDetailsCache.getProductSummary().getPrice().getCurrency().getSymbol()));
            productSummary.setPrice(productSummaryPrice);

            if (fullDetailsCache.getProductSummary().getPromotionalPrice() != null)
                productSummary.setPromotionalPrice(new ProductSummary.PromotionalPrice(fullDetailsCache.getProductSummary().getPromotionalPrice().getAmount(), fullDetailsCache.getProductSummary().getPromotionalPrice().getStartDate(), fullDetailsCache.getProductSummary().getPromotionalPrice().getExpiryDate()));
            // These two flags come from the product object, not from the summary.
            productSummary.setAlcoholicProduct(fullDetailsCache.getProduct().isAlcoholicProduct());
            productSummary.setFeatured(fullDetailsCache.getProduct().isFeatured());
            return productSummary;
        }
        return null;
    }

    public BusinessCategoryCache findCategoryByProductId(String productId) {
        // Follows the productsFullDetails link. When a product sits in several categories, only
        // the first category found is returned; null when it is in none.
        return realm.where(BusinessCategoryCache.class)
                .equalTo("productsFullDetails.productSummary.productId", productId)
                .findFirst();
    }

    /**
     * to get  active for order ahead categories from realm db full business category categories
     * this return result type : BusinessCategoryCache array
     *
     * @return RealmResults<BusinessCategoryCache>
     */
    public RealmResults<BusinessCategoryCache> getActiveOrderAheadCategories() {
        RealmResults<BusinessCategoryCache> businessCategoryCacheList;

        // Only categories flagged for order ahead; searchProducts builds its visible-category list
        // from this result.
        RealmQuery<BusinessCategoryCache> query = realm.where(BusinessCategoryCache.class)

                .equalTo("category.activeForOrderAhead", true);

        businessCategoryCacheList = query.findAll();

        Log.d(logTag, "Category Size :" + businessCategoryCacheList.size());

        return businessCategoryCacheList;
    }

    public RealmResults<ProductCache> getProductCachesByIds(String[] productIds) {

        Log.d(logTag, "Requested get Product Cache list  for : " + productIds.length + " Items");

        // distinct keeps one row per productId. Unknown ids are skipped, and only the length of
        // the array is logged.
        return realm.where(ProductCache.class)
                .in("productId", productIds)
                .distinct("productId")
                .findAll();
    }

    public RealmResults<ProductSummaryCache> getAllProductSummaries() {
        RealmResults<ProductSummaryCache> productSummaryCaches = realm.where(ProductSummaryCache.class)
                .findAll();
        if (productSummaryCaches.size() > 0) {
            Log.d(logTag, "All Products Size : " + productSummaryCaches.size());
        }
        return productSummaryCaches;
    }

    public <T extends RealmModel> List<T> copyFromRealm(RealmResults<T> realmResults) {
        // Returns deep, unmanaged copies. Later writes do not update them, and they stay usable
        // after the Realm closes.
        return realm.copyFromRealm(realmResults);
    }

    public boolean isFavourite(String productId, String businessId) {
        // Reads FavouriteCache rows keyed by product and businessStore. This is a different table
        // from ConsumerFavouriteProductCache, which the save, get and remove methods below use.
        FavouriteCache favouriteCache = realm.where(FavouriteCache.class)

                .equalTo("productId", productId)

                .equalTo("businessStore", businessId)
                .findFirst();

        return !(favouriteCache == null);
    }

    /**
     * Looks up key in the category's additional info, parses its value as a Message, and returns
     * the entry of its text map for the app's current language code. For example, a map {"en":
     * "Hi"} under language "en" gives "Hi", and under "fr" gives empty. A value that is not valid
     * JSON makes Gson throw.
     */
    public Optional<String> getLocalizedText(CategoryCache businessCategoryCache, String key, Context context) {
        String text = null;
        // The lookup runs twice: once to test it and once to read it.
        if (getAdditionalInfoValue(businessCategoryCache, key).isPresent()) {
            text = getAdditionalInfoValue(businessCategoryCache, key).get();
        }

        if (!TextUtils.isEmpty(text)) {
            Message message = gson.fromJson(text, Message.class);
            Map<String, String> map = message.getText();
            if (map == null || map.get(AppPreferences.getLanguageCode(context)) == null) {
                return Optional.empty();
            } else {
                return Optional.of(map.get(AppPreferences.getLanguageCode(context)));
            }

        }

        return Optional.empty();
    }

    private Optional<String> getAdditionalInfoValue(CategoryCache businessCategoryCache, String name) {
        List<CategoryAdditionalInfo> additionalInfos = businessCategoryCache.getAdditionalInfo();
        if (additionalInfos != null) {
            for (CategoryAdditionalInfo additionalInfo : additionalInfos) {
                // The first entry with this name wins, and later duplicates are ignored.
                if (additionalInfo.getName().equals(name)) {
                    // ofNullable turns a present name with a null value into empty, which
                    // getLocalizedText then treats as no text.
                    return Optional.ofNullable(additionalInfo.getValue());

                }
            }
        }
        return Optional.empty();
    }


    /**
     * update Product cache description property by the provided product Id
     *
     * @param productId
     * @param description string
     * @return ProductCache
     */
    public ProductCache updateProductDescription(String productId, String description) {

        // Returns null without opening a transaction when the product is not cached. Otherwise it
        // writes in a synchronous transaction on the caller's thread and returns the same managed
        // object, which now holds the new description.
        ProductCache productCache = realm.where(ProductCache.class)
                .equalTo("productId", productId)
                .findFirst();

        if (productCache == null) {
            return null;
        }

        // A managed object may only be changed inside a write transaction; otherwise Realm throws.
        realm.beginTransaction();
        productCache.setDescription(description);
        realm.commitTransaction();
        Log.d(logTag, "Requested to Update Product Description :" + productId);
        return productCache;
    }

    public ProductCache getProductCache(String productId) {

        // Returns null when the product is not cached; the id is logged either way.
        ProductCache productCache = realm.where(ProductCache.class)
                .equalTo("productId", productId)
                .findFirst();

        Log.d(logTag, "Requested Product ID :" + productId);
        return productCache;
    }

    public ProductSummaryCache getProductSummaryCache(String productId) {

        // Returns null when no summary has this product id.
        ProductSummaryCache productSummaryCache = realm.where(ProductSummaryCache.class)
                .equalTo("productId", productId)
                .findFirst();

        Log.d(logTag, "Requested Product Summary Cache Of  :" + productId);

        return productSummaryCache;
    }

    public ProductBundleCache getProductBundleSummary(String itemId) {

        // Same lookup as getProductBundle, with a log line added; returns null when absent.
        ProductBundleCache bundle = realm.where(ProductBundleCache.class)
                .equalTo("bundleId", itemId)
                .findFirst();

        Log.d(logTag, "Requested Product Bundle Summary Cache Of  :" + itemId);

        return bundle;
    }

    public RealmResults<ProductBundleCache> getProductBundlesByIds(String[] bundleIds) {


        Log.d(logTag, "Requested get Product Cache list  for : " + bundleIds.length + " Items");

        // distinct keeps one bundle per bundleId; unknown ids are skipped.
        return realm.where(ProductBundleCache.class)
                .in("bundleId", bundleIds)
                .distinct("bundleId")
                .findAll();
    }

    public void saveFavourite(ConsumerFavouriteProductCache newFvt) {
        // copyToRealmOrUpdate inserts the favourite or overwrites the stored row with the same
        // primary key, which Realm requires the class to have.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(newFvt);
        realm.commitTransaction();
    }

    public ConsumerFavouriteProductCache getFavouriteProduct(String productId) {
        // The lookup runs inside a transaction. It returns the first favourite with this product
        // id, or null, and the returned object is still managed.
        realm.beginTransaction();
        RealmQuery<ConsumerFavouriteProductCache> query = realm.where(ConsumerFavouriteProductCache.class)
                .equalTo("productId", productId);
        RealmResults<ConsumerFavouriteProductCache> cacheRealmResults = query.findAll();
        ConsumerFavouriteProductCache favItem = null;
        if (!cacheRealmResults.isEmpty()) {
            favItem = cacheRealmResults.first();
        }
        realm.commitTransaction();
        return favItem;
    }

    public void removeFavourite(String prodId) {
        realm.beginTransaction();
        // Removes only the first matching row; any further rows with the same product id are kept.
        realm.where(ConsumerFavouriteProductCache.class)
                .equalTo("productId", prodId).findAll().deleteFirstFromRealm();
        realm.commitTransaction();
    }

    public void clearFavourites() {
        realm.beginTransaction();
        // Empties only the ConsumerFavouriteProductCache table; FavouriteCache rows are kept.
        realm.where(ConsumerFavouriteProductCache.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * The status is set to PENDING and the update broadcast is sent before the write starts, so
     * listeners see the pending state while it runs. The write and its outcome handlers run
     * through executeTransactionAsync, which needs the calling thread to have a Looper to deliver
     * the success or error callback.
     */
    public void saveBusinessCategories(BusinessCategoryAll businessCategories, Context context, SyncCallback callback) {

        Log.d(logTag, "Start Insert Data ");

        AppPreferences.setRealmDbUpdateStatus(context, SyncStatus.PENDING.name());


        AppPreferences.sendBroadcastAction(context, "io.jalrivik.realm.db.update");

        realm.executeTransactionAsync(

                transactionRealm -> insertBusinessCategories(businessCategories, transactionRealm),

                () -> notifySuccess(context, callback),

                error -> notifyFailure(context, callback, error)

        );
    }

    private static void insertBusinessCategories(final BusinessCategoryAll businessCategories, Realm transactionRealm) {

        // deleteAll empties every table in this Realm, including postal codes and favourites,
        // before the new category graph is written. Both steps share one transaction, so a failure
        // rolls back and keeps the old data.
        transactionRealm.deleteAll();

        transactionRealm.insertOrUpdate(businessCategories);

    }


    private static void notifySuccess(Context context, SyncCallback callback) {

        // SUCCESS is stored before the broadcast and the callback, so anything they trigger reads
        // the new state.
        AppPreferences.setRealmDbUpdateStatus(context, SyncStatus.SUCCESS.name());

        AppPreferences.sendBroadcastAction(context, "io.jalrivik.realm.db.complete");

        Log.d(logTag, "Realm update success");

        callback.onSuccess();
    }

    private static void notifyFailure(Context context, SyncCallback callback, Throwable error) {

        // FAILED is stored before the broadcast and onError; the error itself is only logged and
        // is not passed to the callback.
        AppPreferences.setRealmDbUpdateStatus(context, SyncStatus.FAILED.name());

        AppPreferences.sendBroadcastAction(context, "io.jalrivik.realm.db.failed");

        Log.d(logTag, "Realm update Failed " + error.getMessage());

        callback.onError();
    }

}
