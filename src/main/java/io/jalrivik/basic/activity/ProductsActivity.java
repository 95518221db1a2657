/*
 * Shows the products and sub-categories of one category from the local Realm cache, or, in
 * announcement mode, a fixed list of product ids passed in the intent. onCreate reads the intent,
 * opens a Realm, builds the product and category RecyclerViews, then loads sub-categories and
 * category products, and registers Realm change listeners so both sections rebuild when the cache
 * changes. Each product is filtered by variant visibility for the preferred store's duration price
 * groups, and its variant prices are rewritten in a Realm transaction. The summary price range is
 * then computed from the visible variants. The activity also drives a cart button with a
 * pending-animation flag, an in-category product search, network-error and incomplete-payment
 * handling, and a touch-blocking overlay while the database updates.
 */
package io.jalrivik.basic.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;
import app.util.AppPreferences;
import app.util.GridSpacingDecoration;

import com.annimon.stream.Optional;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.ProductGridStyle;
import io.jalrivik.basic.rest.domain.ApiLink;
import io.jalrivik.basic.rest.domain.Currency;
import io.jalrivik.basic.rest.domain.ProductSummary;
import io.jalrivik.basic.rest.domain.ProductSummaryPrice;
import io.jalrivik.basic.rest.domain.cache.ApiLinkCache;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductPriceCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import ui.adapter.CategoryAdapter;
import ui.adapter.ProductCursorAdapter;
import ui.adapter.ProductGridAdapter2;
import ui.adapter.ProductSummaryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with the app singleton as both connectivity listener and Realm update listener
 * in onResume. It owns the Realm opened in onCreate and closes it in onDestroy.
 */
public class ProductsActivity extends BaseJalrivikActivity implements ConnectivityReceiver.ConnectivityListener, RealmDbUpdateReceiver.RealmDbUpdateListener {
    private ProductGridAdapter2 productGridAdapter;
    private ProductSummaryAdapter productListAdapter;
    private CategoryAdapter categoryAdapter;
    private RecyclerView productsRecycler;
    private RecyclerView categoriesRecycler;
    /**
     * Detached ProductSummary copies built from the cache, used as the source for whichever
     * product adapter exists. It is replaced by a new list at the start of each
     * showCategoryProducts or loadAllProducts run.
     */
    private List<ProductSummary> products = new ArrayList<>();
    private String categoryId;
    private BusinessInfo businessInfo;
    private BusinessInfo preferredBusinessInfo;
    private BusinessCacheHelper cacheManager;
    private Realm realm;

    /**
     * Filled in onCreate but not read anywhere in this class.
     */
    private RealmResults<BusinessCategoryCache> businessCategoryResults;
    /**
     * After onCreate finishes, this holds the product group of the current category, because
     * loadCategoryProducts reassigns it after loadSubCategories. onDestroy removes
     * categoryListener from it.
     */
    private RealmResults<BusinessCategoryCache> categoryResults;
    private RealmResults<BusinessCategoryCache> subCategoryResults;
    /**
     * The sub-categories that passed the duration-group visibility check; its size decides whether
     * the sub-category section shows and whether "view all" appears.
     */
    private ArrayList<CategoryCache> categories;
    /**
     * Raw cache summaries of every product that passed variant visibility, used only for counts
     * deciding empty state and "view all". It can include products whose summary was invalid,
     * which addProductSummary leaves out of products.
     */
    private ArrayList<ProductSummaryCache> productSummaries;

    private TextView cartItemCount;
    private FloatingActionButton cartFab;
    private Context context;
    private CursorAdapter searchAdapter;
    /**
     * Ensures the incomplete-payments screen opens at most once per activity instance, however
     * often connectivity returns.
     */
    private boolean inCompletePaymentsShown = false;

    private RealmChangeListener categoryListener;
    private RealmChangeListener subCategoryListener;

    private LinearLayout contentView;
    private LinearLayout subCategoryTabView;
    private LinearLayout simpleTabView;
    private LinearLayout networkErrorView;
    private RelativeLayout noProducts;
    private FrameLayout dbUpdateProgress;
    private TextView noCategoryProductsText;
    private TextView productLabel;
    private TextView categoryViewAll;
    private TextView productsViewAll;
    private TextView categoryDescription;
    private LinearLayout categoryDescriptionLayout;
    /**
     * Two columns for both the product grid and the category grid; the spacing is passed to
     * GridSpacingDecoration, and cacheSize is how many off-screen item views each RecyclerView
     * keeps.
     */
    private int gridSpanCount = 2;
    private int gridSpacing = 15;
    private int cacheSize = 10;
    private boolean announcementMode = false;
    private String categoryName = "";
    /**
     * Static so other screens can call requestCartAnimation without an instance. onResume consumes
     * it to play the cart shake once, and onCreate resets it so a new instance does not replay an
     * old request.
     */
    private static boolean cartAnimationPending;

    /**
     * Product ids from the intent, read only by loadAllProducts in announcement mode.
     */
    private List<String> productIds;


    /**
     * Order matters here. The views must be found before the setup methods use them, and both
     * change listeners must exist before loadSubCategories and loadCategoryProducts register them.
     * loadSubCategories must run before loadCategoryProducts so categoryResults ends up on the
     * product group that onDestroy detaches from.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_grid_tab_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        businessInfo = BusinessHelper.getBusinessInfo(this);
        preferredBusinessInfo = BusinessHelper.getPreferredBusinessInfo(this);
        // Falls back to the main business when no preferred store is set, so later visibility and
        // price lookups always receive a non-null business info.
        preferredBusinessInfo = (preferredBusinessInfo == null) ? businessInfo : preferredBusinessInfo;
        Intent intent = getIntent();
        categoryName = intent.getStringExtra("CATEGORY_NAME_INTENT");
        categoryId = intent.getStringExtra("CATEGORY_ID_INTENT");
        productIds = intent.getStringArrayListExtra("PRODUCT_ID_LIST_INTENT");
        announcementMode = intent.getBooleanExtra("ANNOUNCEMENT_PRODUCTS_INTENT", false);

        setTitle(categoryName);

        this.context = getApplicationContext();
        this.realm = RealmProvider.openRealm(context);
        this.cacheManager = new BusinessCacheHelper(realm);
        businessCategoryResults = this.cacheManager.getActiveOrderAheadCategories();
        categories = new ArrayList<>();
        productSummaries = new ArrayList<>();
        productsRecycler = (RecyclerView) findViewById(R.id.products);
        categoriesRecycler = (RecyclerView) findViewById(R.id.categories);

        subCategoryTabView = (LinearLayout) findViewById(R.id.subCategoryTabView);
        contentView = (LinearLayout) findViewById(R.id.contentView);
        simpleTabView = (LinearLayout) findViewById(R.id.simpleTabView);
        noProducts = (RelativeLayout) findViewById(R.id.noProducts);
        noCategoryProductsText = (TextView) findViewById(R.id.no_category_products_customzied_text);
        productLabel = (TextView) findViewById(R.id.productLabel);
        categoryViewAll = (TextView) findViewById(R.id.categoryViewAll);
        productsViewAll = (TextView) findViewById(R.id.productsViewAll);
        categoryDescription = (TextView) findViewById(R.id.categoryDescription);
        categoryDescriptionLayout = (LinearLayout) findViewById(R.id.categoryDescriptionLayout);

        // The description panel stays hidden unless the extra is non-empty. The text is parsed as
        // HTML, so markup in the category description is rendered rather than shown raw.
        String description = intent.getStringExtra("CATEGORY_DESCRIPTION_INTENT");
        if (!TextUtils.isEmpty(description)) {
            categoryDescriptionLayout.setVisibility(View.VISIBLE);
            categoryDescription.setText(Html.fromHtml(description));
        }

        setupProductRecycler(categoryName, intent.getStringExtra("CATEGORY_DESCRIPTION_INTENT"), categoryId);
        setupCategoryRecycler();


        // Re-runs the product build when the category's product group changes. productSummaries is
        // cleared first because showCategoryProducts only appends to it, so counts would otherwise
        // grow with each change. Announcement mode ignores it because its product list comes from
        // fixed ids.
        categoryListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>(){
            @Override
            public void onChange(RealmResults<BusinessCategoryCache> businessCategories) {
                if (announcementMode) {
                    return;
                }
                productSummaries.clear();
                if (businessCategories.size() > 0) {
                    BusinessCategoryCache businessCategoryCache = businessCategories.get(0);
                    showCategoryProducts(businessCategoryCache.getCategory(), businessCategoryCache.getProductsFullDetails());
                }
            }
        };

        // Rebuilds the visible sub-category list on cache changes. An empty result returns before
        // touching the views, so the section keeps its previous visibility until sub-categories
        // appear.
        subCategoryListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>() {
            @Override
            public void onChange(RealmResults<BusinessCategoryCache> businessCategories) {
                if (announcementMode) {
                    return;
                }
                categories.clear();
                if (businessCategories.isEmpty()) {
                    return; // Do nothing Until we find a sub-category
                }
                for (BusinessCategoryCache businessCategoryCache : businessCategories) {
                    if (CartHelper.getDurationGroupVisibility(businessCategoryCache.getCategory().getVisibilityGroups(), preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), context)) {
                        categories.add(businessCategoryCache.getCategory());
                    }
                }
                // Uses the first sub-category's parent id, which is the current category, to look
                // up the parent's product count for the "view all" rule.
                updateSubCategoriesView(businessCategories.get(0).getCategory().getParentCategoryId());
            }
        };

        loadSubCategories(categoryId);
        loadCategoryProducts(categoryId, categoryName);
        setupCategoryViewAllListeners();

        cartFab = (FloatingActionButton) findViewById(R.id.cartActionFab);
        cartItemCount = (TextView) findViewById(R.id.cartItemCount);

        // The fab starts hidden when the cart is empty. onResume makes it visible again once items
        // exist and sets the count text.
        cartAnimationPending = false;
        int numberofItemsInCart = CartHelper.getItemCount(this.context);
        if (numberofItemsInCart == 0) {
            cartFab.setVisibility(View.GONE);
            cartItemCount.setVisibility(View.INVISIBLE);
        }

        cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCart();
            }
        });
        networkErrorView = (LinearLayout) findViewById(R.id.networkErrorView);
        dbUpdateProgress = (FrameLayout) findViewById(R.id.db_update_progress);
        // The suggestion adapter starts with a null cursor. Each query change in setupSearch
        // builds a MatrixCursor with these column names plus _ID and swaps it in.
        String[] columns = new String[]{"productName", "productImage", "productID"};
        int[] to = new int[]{R.id.productName, R.id.productImage};
        searchAdapter = new ProductCursorAdapter(this, R.layout.product_search_item_results, null, columns, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

    }

    /**
     * The store menu is always inflated, and search is added only outside announcement mode,
     * because search walks the category tree, which announcement products do not use.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_multistore_main, menu);
        setupMultiStoreMenu(menu);
        if (!announcementMode) {
            inflater.inflate(R.menu.actionabar_action_search, menu);
            setupSearch(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Listeners are detached before the Realm is closed, since they belong to results from that
     * Realm.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        categoryResults.removeChangeListener(categoryListener);
        subCategoryResults.removeChangeListener(subCategoryListener);
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_notification:
                openNotifications();
                return true;
            case R.id.storeHint:
                openStore();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Runs on every return to the screen, so the cart count reflects items added elsewhere. The
     * grid adapter is refreshed and this activity re-registers as the app's connectivity and
     * database-update listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        Animation animation_shake = AnimationUtils.loadAnimation(this.context, R.anim.animate_shake);
        Animation animation_pop_in = AnimationUtils.loadAnimation(this.context, R.anim.animate_pop_in);

        if (cartFab !=null){
            int numberofItemsInCart = CartHelper.getItemCount(this.context);
            if (numberofItemsInCart == 0) {
                cartFab.setVisibility(View.GONE);
                cartItemCount.setVisibility(View.INVISIBLE);
            } else {
                cartFab.setVisibility(View.VISIBLE);
                cartItemCount.setText(String.valueOf(numberofItemsInCart));
                cartItemCount.setVisibility(View.VISIBLE);

                // The count badge is set transparent and fades in over 150 ms after a 400 ms
                // delay, while the fab shakes and the badge pops in. The flag is then cleared so
                // the effect plays only once per request.
                if (cartAnimationPending) {
                    cartItemCount.setAlpha(0f);
                    cartItemCount.animate()
                            .setStartDelay(400)
                            .alpha(1f)
                            .setDuration(150);
                    cartFab.startAnimation(animation_shake);
                    cartItemCount.startAnimation(animation_pop_in);
                    cartAnimationPending = false;
                }
            }
        }
        if (productGridAdapter != null) {
            productGridAdapter.notifyDataSetChanged();
        }
        // Checks the current connection on resume too, so the error banner is correct even if
        // connectivity changed while the activity was paused.
        updateNetworkError(ConnectivityReceiver.isConnected());

        JalrivikApp.getInstance().setConnectivityListener(this);
        JalrivikApp.getInstance().setRealmDbUpdateListener(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added here and in openProductDetail but not in openCart.
     */
    public void openNotifications() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SHOW_NOTIFICATIONS", "SHOW_NOTIFICATIONS");
        startActivity(intent);
    }

    public void openCart() {
        Log.d("ProductGridListActivity", "Called to Main Activity");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("SHOW_MY_CART", "SHOW_MY_CART");
        startActivity(intent);
    }

    /**
     * Passes the preferred store from preferences so the store screen opens on the current
     * selection.
     */
    public void openStore() {
        Log.d("ProductGridListActivity", "Open Store Activity >>");
        Intent intent = new Intent(this, BusinessStoresActivity.class);
        intent.putExtra("STORE_ACTIVITY_FRAG_INTENT", AppPreferences.getPreferredStore(getApplicationContext()));
        startActivity(intent);
    }

    /**
     * Depth-first walk over the category tree. It appends this category's matches, then recurses
     * into each sub-category with the same list. For A containing B, which contains C, the list
     * holds A's matches, then B's, then C's. The passed list is mutated and returned.
     */
    private List<ProductSummary> collectProducts(List<ProductSummary> summaries, String categoryId, String queryText) {
        summaries.addAll((cacheManager.searchProductsInCategory(categoryId, queryText, preferredBusinessInfo, getApplicationContext())));
        RealmResults<BusinessCategoryCache> results = cacheManager.getSubCategoryList(categoryId);
        if (results != null && results.size() > 0) {
            for (BusinessCategoryCache businessCategoryCache : results) {
                collectProducts(summaries, businessCategoryCache.getCategory().getId(), queryText);
            }
        }
        return summaries;
    }

    /**
     * Re-reads the summary from the cache by id because the cursor only holds name, image and id.
     * A missing or invalidated Realm object shows a message instead of opening details.
     */
    private void openProductDetail(String productID, SearchView searchView) {
        ProductSummaryCache summaryCache = cacheManager.getProductSummaryCache(productID);
        if (summaryCache == null || summaryCache.isValid() == false) {
            AppPreferences.showShortMessage(getString(R.string.realm_db_product_not_available), this);
            return;
        }
        // The lowest variant price is formatted twice: once as a decimal string, then with the
        // currency for the price extra. The raw lowest and highest values travel as separate
        // extras.
        String price = String.valueOf(summaryCache.getPrice().getLowest());
        price = AppPreferences.formatDecimal(price);
        BusinessCategoryCache businessCategory = cacheManager.findCategoryByProductId(productID);
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("PRODUCT_ID_INTENT", summaryCache.getProductId());
        intent.putExtra("PRODUCT_NAME_INTENT", summaryCache.getName());
        intent.putExtra("PRODUCT_THUMBNAIL_INTENT", summaryCache.getThumbImage());
        intent.putExtra("CATEGORY_ID_INTENT", businessCategory.getCategory().getId());
        intent.putExtra("CATEGORY_DESCRIPTION_INTENT", businessCategory.getCategory().getDescription());
        intent.putExtra("CATEGORY_NAME_INTENT", businessCategory.getCategory().getName());
        intent.putExtra("PRICE_SUMMARY_INTENT", AppPreferences.formatCurrency(this, price));
        intent.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", summaryCache.getPrice().getLowest());
        intent.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", summaryCache.getPrice().getHighest());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The search box is reset, collapsed and unfocused before leaving, so returning to this
        // screen does not reopen the suggestion list.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        searchView.clearFocus();
        startActivity(intent);
    }

    /**
     * Called from outside this class to ask for the cart shake on the next onResume of this
     * activity.
     */
    public static void requestCartAnimation() {
        cartAnimationPending = true;
    }

    private void updateNetworkError(boolean networkAvailable) {
        if (networkAvailable) {
            networkErrorView.setVisibility(View.GONE);
            // When the connection is back and preferences hold payments to retry, the
            // incomplete-payments screen opens, guarded so it happens once per instance.
            if (AppPreferences.getRetryPayments(getApplicationContext()).size() > 0) {
                if (!inCompletePaymentsShown) {
                    startActivity(new Intent(this, InCompletePaymentsActivity.class));
                    inCompletePaymentsShown = true;
                }
            }
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        updateNetworkError(isConnected);
    }

    /**
     * Search is scoped to the current category and its sub-categories through collectProducts.
     * Suggestions come from searchAdapter, and the drop-down background is set to a transparent
     * drawable.
     */
    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(true);
        searchView.setQueryHint(getResources().getString(R.string.product_search_hint));


        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchTextView.setThreshold(0);
        searchTextView.setDropDownBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.transparent_background));
        searchView.setSuggestionsAdapter(searchAdapter);
        // Returning true from onSuggestionSelect consumes the selection, so SearchView does not
        // replace the query while the user moves through suggestions.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Reads the clicked row from the adapter's current cursor. It shows the product
                // name in the box, then opens details for that row's product id.
                Cursor cursor = ((ProductCursorAdapter) searchView.getSuggestionsAdapter()).getCursor();
                cursor.moveToPosition(position);
                searchView.setQuery(cursor.getString(cursor.getColumnIndex("productName")), false);
                String productID = cursor.getString(cursor.getColumnIndex("productID"));
                openProductDetail(productID, searchView);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String queryText) {
                // Rows are numbered by list index in the _ID column, which CursorAdapter needs.
                // changeCursor replaces and closes the previous cursor on every keystroke.
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID, "productName", "productImage", "productID"});
                List<ProductSummary> resultsList = new ArrayList<>();
                resultsList = collectProducts(resultsList, categoryId, queryText);
                for (int i = 0; i < resultsList.size(); i++) {
                    matrixCursor.addRow(new Object[]{i, resultsList.get(i).getName(), resultsList.get(i).getThumbImage(), resultsList.get(i).getProductId()});
                }
                searchAdapter.changeCursor(matrixCursor);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String queryText) {
                List<ProductSummary> resultsList = new ArrayList<>();
                resultsList = collectProducts(resultsList, categoryId, queryText);
                for (int i = 0; i < resultsList.size(); i++) {
                    // Opens details only for exact name matches, ignoring case. "Latte" matches
                    // "latte" but not "Latte Large". Every matching product triggers
                    // openProductDetail.
                    if (resultsList.get(i).getName().toLowerCase().equals(queryText.toLowerCase())) {
                        openProductDetail(resultsList.get(i).getProductId(), searchView);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The store picker shows only for a multi-store business with at least two active stores. For
     * one store or a single-store business, the item is hidden.
     */
    private void setupMultiStoreMenu(Menu menu) {
        boolean isMultiStore = AppPreferences.isMultiStoreBusiness(getApplicationContext());
        int activeStoreCount = AppPreferences.getActiveBusinessCount(getApplicationContext());
        MenuItem storeMenuItem = menu.findItem(R.id.storeHint);
        if (!isMultiStore || activeStoreCount <= 1) {
            storeMenuItem.setVisible(false);
        } else {
            setupStoreMenu(storeMenuItem);
        }
    }

    /**
     * The store name and click handler sit on the item's custom action view, so a tap anywhere on
     * the store layout opens the store screen.
     */
    private void setupStoreMenu(MenuItem storeMenuItem) {
        if (storeMenuItem != null) {
            LinearLayout menuLayout = (LinearLayout) storeMenuItem.getActionView().findViewById(R.id.storeMenu);
            TextView storeNameTextView = (TextView) storeMenuItem.getActionView().findViewById(R.id.storeName);
            String preferredStoreName = AppPreferences.getPreferredStoreName(getApplicationContext());
            storeNameTextView.setText(preferredStoreName);
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStore();
                }
            });
        }
    }

    /**
     * The listener is attached before the first manual build, so later cache updates refresh the
     * list through categoryListener. In announcement mode the category build can still run, then
     * loadAllProducts rebuilds products from the intent ids.
     */
    private void loadCategoryProducts(String categoryId, String categoryName) {
        productSummaries = new ArrayList<>();

        this.categoryResults = this.cacheManager.getProductGroup(categoryId);
        this.categoryResults.addChangeListener(this.categoryListener);
        if (this.categoryResults != null && this.categoryResults.size() > 0) {
            showCategoryProducts(this.categoryResults.get(0).getCategory(), this.categoryResults.get(0).getProductsFullDetails());
        }
        if (announcementMode) {
            loadAllProducts();
        }
    }

    /**
     * Sub-categories are filtered with their visibility groups against the preferred store's
     * duration price groups and timezone. Only those reported visible are kept.
     */
    private void loadSubCategories(String categoryId) {
        categories = new ArrayList<>();
        this.categoryResults = cacheManager.getSubCategoryList(categoryId);
        this.categoryResults.addChangeListener(subCategoryListener);
        // subCategoryResults keeps this query for onDestroy, because categoryResults is reassigned
        // by loadCategoryProducts right after.
        this.subCategoryResults = this.categoryResults;
        if (this.categoryResults != null && this.categoryResults.size() > 0) {
            for (BusinessCategoryCache businessCategoryCache : this.categoryResults) {
                if (CartHelper.getDurationGroupVisibility(businessCategoryCache.getCategory().getVisibilityGroups(), preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), context)) {
                    categories.add(businessCategoryCache.getCategory());
                }
            }
        }
        // In announcement mode the sub-category section and product label are hidden, since only
        // the fixed product list is shown.
        if (!announcementMode) {
            updateSubCategoriesView(categoryId);
        } else {
            subCategoryTabView.setVisibility(View.GONE);
            productLabel.setVisibility(View.GONE);
        }
    }

    /**
     * True as soon as any variant type is reported visible for the preferred store's duration
     * groups. A product with no visible variant is skipped by both product builders.
     */
    private boolean hasVisibleVariant(ProductFullDetailsCache productFullDetailsCache) {
        Context context = getApplicationContext();
        for (ProductVariantTypeCache variantTypeCache : productFullDetailsCache.getProduct().getVariants().getTypes()) {
            boolean isVisible = CartHelper.getDurationGroupVisibility(variantTypeCache.getDisabledGroups(), preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), context);
            if (isVisible) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each variant SKU to its visibility. If two variant types share a SKU, the last one
     * wins.
     */
    private HashMap<String, Boolean> buildVariantVisibility(ProductFullDetailsCache productFullDetails) {
        HashMap<String, Boolean> variantVisibility = new HashMap<>();
        Context context = getApplicationContext();
        for (ProductVariantTypeCache productVariantType : productFullDetails.getProduct().getVariants().getTypes()) {
            boolean isVisible = CartHelper.getDurationGroupVisibility(productVariantType.getDisabledGroups(), preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), context);
            variantVisibility.put(productVariantType.getSku(), isVisible);
        }
        return variantVisibility;
    }

    /**
     * The price is a managed Realm object, so it can only be changed inside a write transaction.
     * executeTransaction commits on success and cancels on an exception.
     */
    private void applyVariantPrice(final ProductPriceCache productPriceCache, final double amount) {
        realm.executeTransaction((Realm transactionRealm) -> {
            setPriceAmount(productPriceCache, amount, transactionRealm);
        });
    }

    /**
     * Static and uses only the cached price, so the transaction Realm parameter is not needed for
     * the write itself.
     */
    private static void setPriceAmount(final ProductPriceCache productPriceCache, final double amount, Realm realm) {
        productPriceCache.setAmount(amount);
    }

    /**
     * With more than four visible sub-categories, the "expand all sub-categories" config off, and
     * a parent with products, only the first four show behind "view all". For example, six
     * sub-categories and three parent products show four. With zero parent products, all six show.
     */
    private void updateSubCategoriesView(String parentCategoryId) {
        if (!categories.isEmpty()) {
            int productCount = 0;
            // Assumes the parent's product group query returns at least one row; get(0) throws on
            // an empty result.
            BusinessCategoryCache parentCategoryCache = cacheManager.getProductGroup(parentCategoryId).get(0);
            productCount = parentCategoryCache.getProductsFullDetails().size();
            subCategoryTabView.setVisibility(View.VISIBLE);
            if (categories.size() > 4 && !BusinessHelper.OrderHeadConfigs.isExpandAllSubCategoriesEnabled(context) && productCount != 0) {
                categoryViewAll.setVisibility(View.VISIBLE);
                categoryAdapter.setCategories(new ArrayList<>(categories.subList(0, 4)));
            } else {
                categoryViewAll.setVisibility(View.GONE);
                categoryAdapter.setCategories(categories);
            }
            categoryAdapter.notifyDataSetChanged();
        } else {
            subCategoryTabView.setVisibility(View.GONE);
            productLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty screen only when there are neither products nor sub-categories. The
     * localized "ContentEmpty.Msg" text replaces the layout's default message only when present.
     */
    private void showEmptyState(CategoryCache category) {
        if (productSummaries.size() == 0 && categories.size() == 0) {
            contentView.setVisibility(View.GONE);
            noProducts.setVisibility(View.VISIBLE);
            Optional<String> contentEmptyMsg = cacheManager.getLocalizedText(category, "ContentEmpty.Msg", getApplicationContext());
            if (contentEmptyMsg.isPresent()) {
                noCategoryProductsText.setText(Html.fromHtml(contentEmptyMsg.get()));
            }
        }
    }

    /**
     * products is cut to four only if sub-categories exist, there are more than four products,
     * expand-all is off and this is not announcement mode. Seven products with two sub-categories
     * show four plus "view all". With no sub-categories, all seven show.
     */
    private void updateProductGridView(@Nullable CategoryCache category) {
        if (productSummaries.size() != 0) {
            simpleTabView.setVisibility(View.VISIBLE);
            if (categories.size() == 0 || productSummaries.size() <= 4 || BusinessHelper.OrderHeadConfigs.isExpandAllProductsEnabled(context) || announcementMode) {
                productsViewAll.setVisibility(View.GONE);
                productGridAdapter.setSummaries(products);
            } else {
                productsViewAll.setVisibility(View.VISIBLE);
                productGridAdapter.setSummaries(new ArrayList<>(products.subList(0, 4)));
            }
            productGridAdapter.notifyDataSetChanged();
        } else {
            // A null category, as passed from loadAllProducts, skips the empty screen. Only the
            // product section is hidden then.
            if (category != null) {
                showEmptyState(category);
            }
            simpleTabView.setVisibility(View.GONE);
            // With no products, the sub-category section takes the full height left by the hidden
            // product section.
            subCategoryTabView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Same rules as updateProductGridView but feeds productListAdapter, which only exists when the
     * style is not a grid.
     */
    private void updateProductListView(@Nullable CategoryCache category) {
        if (productSummaries.size() != 0) {
            simpleTabView.setVisibility(View.VISIBLE);
            if (categories.size() == 0 || productSummaries.size() <= 4 || BusinessHelper.OrderHeadConfigs.isExpandAllProductsEnabled(context) || announcementMode) {
                productsViewAll.setVisibility(View.GONE);
                productListAdapter.setProducts(products);
            } else {
                productsViewAll.setVisibility(View.VISIBLE);
                productListAdapter.setProducts(new ArrayList<>(products.subList(0, 4)));
            }
            productListAdapter.notifyDataSetChanged();
        } else {
            if (category != null) {
                showEmptyState(category);
            }
            simpleTabView.setVisibility(View.GONE);
            subCategoryTabView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Builds products from the intent's id list instead of a category. Filtering, price rewrite
     * and summary building match showCategoryProducts. No category is passed, so an empty result
     * shows no empty-state message.
     */
    private void loadAllProducts() {
        List<ProductFullDetailsCache> productsFullDetails = cacheManager.getProductFullDetailsByIds(productIds.toArray(new String[]{}));
        products = new ArrayList<>();
        for (ProductFullDetailsCache productFullDetails : productsFullDetails) {
            HashMap<String, Boolean> variantVisibility = buildVariantVisibility(productFullDetails);
            // Skipping here also keeps buildPriceSummary from seeing a product whose variants are
            // all hidden, which would leave it no prices.
            if (!hasVisibleVariant(productFullDetails)) {
                continue;
            }
            // Each variant's cached amount is overwritten with the duration-group price before the
            // summary is built. buildPriceSummary then reads these updated amounts.
            for (ProductVariantTypeCache productVariantType : productFullDetails.getProduct().getVariants().getTypes()) {
                double amount = CartHelper.getDurationGroupPrice(productVariantType, preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), getApplicationContext());
                applyVariantPrice(productVariantType.getPrice(), amount);
            }
            ProductSummaryPrice productSummaryPrice = buildPriceSummary(productFullDetails, variantVisibility);
            productSummaries.add(productFullDetails.getProductSummary());
            addProductSummary(productFullDetails.getProductSummary(), productSummaryPrice, productFullDetails.getProduct());
        }
        if (isGridStyle()) {
            updateProductGridView(null);
        } else {
            updateProductListView(null);
        }
    }

    /**
     * Rebuilds products from a category's full product details. It replaces products but appends
     * to productSummaries, so callers reset that list first. The view update then uses the grid or
     * list path chosen by isGridStyle.
     */
    private void showCategoryProducts(CategoryCache category, List<ProductFullDetailsCache> productsFullDetails) {
        products = new ArrayList<>();
        for (ProductFullDetailsCache productFullDetails : productsFullDetails) {
            HashMap<String, Boolean> variantVisibility = buildVariantVisibility(productFullDetails);
            if (!hasVisibleVariant(productFullDetails)) {
                continue;
            }
            for (ProductVariantTypeCache productVariantType : productFullDetails.getProduct().getVariants().getTypes()) {
                double amount = CartHelper.getDurationGroupPrice(productVariantType, preferredBusinessInfo.getDurationBasePriceGroups(), preferredBusinessInfo.getTimezoneId(), getApplicationContext());
                applyVariantPrice(productVariantType.getPrice(), amount);
            }
            ProductSummaryPrice productSummaryPrice = buildPriceSummary(productFullDetails, variantVisibility);
            productSummaries.add(productFullDetails.getProductSummary());
            addProductSummary(productFullDetails.getProductSummary(), productSummaryPrice, productFullDetails.getProduct());
        }
        if (isGridStyle()) {
            updateProductGridView(category);
        } else {
            updateProductListView(category);
        }
    }

    /**
     * Copies a live Realm summary into a plain ProductSummary, turning RealmString and
     * ApiLinkCache lists into strings and ApiLinks. The price range comes from the computed
     * summary, but the currency comes from the cached price.
     */
    private void addProductSummary(ProductSummaryCache summaryCache, @NonNull ProductSummaryPrice productSummaryPrice, ProductCache productCache) {
        // An invalid summary, such as one deleted from Realm, is skipped silently and adds nothing
        // to products.
        if (summaryCache.isValid()) {
            ProductSummary productSummary = new ProductSummary();
            productSummary.setProductId(summaryCache.getProductId());
            productSummary.setName(summaryCache.getName());
            productSummary.setDescription(summaryCache.getDescription());
            productSummary.setRatings(summaryCache.getRatings());
            productSummary.setImage(summaryCache.getImage());
            productSummary.setThumbImage(summaryCache.getThumbImage());
            productSummary.setTaxPercentage(summaryCache.getTaxPercentage());
            productSummary.setComments(summaryCache.getComments());
            List<String> categories = new ArrayList<>();
            if (summaryCache.getCategories() != null) {
                for (RealmString categoryString : summaryCache.getCategories()) {
                    categories.add(categoryString.getVal());
                }
            }
            productSummary.setCategories(categories);
            List<String> tags = new ArrayList<>();
            if (summaryCache.getTags() != null) {
                for (RealmString tagString : summaryCache.getTags()) {
                    tags.add(tagString.getVal());
                }
            }
            productSummary.setTags(tags);
            List<ApiLink> links = new ArrayList<>();
            if (summaryCache.getLinks() != null) {
                for (ApiLinkCache apiLinkCache : summaryCache.getLinks()) {
                    links.add(new ApiLink(apiLinkCache.getRel(), apiLinkCache.getUri()));
                }
            }
            productSummary.setLinks(links);
            // The lowest and highest values come from buildPriceSummary, so hidden variants do not
            // affect the displayed range.
            ProductSummaryPrice price = new ProductSummaryPrice();
            price.setLowest(productSummaryPrice.getLowest());
            price.setHighest(productSummaryPrice.getHighest());
            if (summaryCache.getPrice().getCurrency() != null) {
                price.setCurrency(new Currency(summaryCache.getPrice().getCurrency().getCode(), summaryCache.getPrice().getCurrency().getSymbol()));
            }
            productSummary.setPrice(price);

            if (summaryCache.getPromotionalPrice() != null) {
                ProductSummary.PromotionalPrice promo = new ProductSummary.PromotionalPrice(summaryCache.getPromotionalPrice().getAmount(),
                        summaryCache.getPromotionalPrice().getStartDate(),
                        summaryCache.getPromotionalPrice().getExpiryDate());
                productSummary.setPromotionalPrice(promo);
            }

            productSummary.setAlcoholicProduct(productCache.isAlcoholicProduct());
            productSummary.setFeatured(productCache.isFeatured());
            products.add(productSummary);
        }
    }

    /**
     * Collects amounts of visible variants and returns their min and max. A SKU missing from the
     * map counts as visible. With variants 5.0 visible, 8.0 hidden and 3.0 visible, the result is
     * lowest 3.0 and highest 5.0. Collections.min throws on an empty list, so callers check
     * hasVisibleVariant first.
     */
    private ProductSummaryPrice buildPriceSummary(ProductFullDetailsCache productFullDetails, HashMap<String, Boolean> variantVisibility) {
        List<Double> prices = new ArrayList<>();
        for (ProductVariantTypeCache productVariantType : productFullDetails.getProduct().getVariants().getTypes()) {
            boolean isVisible = true;
            if (variantVisibility.get(productVariantType.getSku()) != null) {
                isVisible = variantVisibility.get(productVariantType.getSku());
            }
            if (isVisible) {
                prices.add(productVariantType.getPrice().getAmount());
            }
        }
        double lowest = Collections.min(prices);
        double highest = Collections.max(prices);
        ProductSummaryPrice productSummaryPrice = new ProductSummaryPrice();
        productSummaryPrice.setHighest(highest);
        productSummaryPrice.setLowest(lowest);
        return productSummaryPrice;
    }

    /**
     * Both "view all" links swap the truncated four-item list for the full list and then hide
     * themselves. The list stays expanded until the next rebuild applies the four-item rule again.
     */
    private void setupCategoryViewAllListeners() {
        categoryViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full categories list is handed over directly rather than copied, so later
                // rebuilds of categories show up in the adapter.
                categoryAdapter.setCategories(categories);
                categoryAdapter.notifyDataSetChanged();
                categoryViewAll.setVisibility(View.GONE);
            }
        });

        productsViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one of the product adapters exists, depending on the grid style
                if (productGridAdapter != null) {
                    productGridAdapter.setSummaries(products);
                    productGridAdapter.notifyDataSetChanged();
                } else {
                    productListAdapter.setProducts(products);
                    productListAdapter.notifyDataSetChanged();
                }
                productsViewAll.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates exactly one of the two product adapters. Later code tells which style is active by
     * checking which adapter is non-null.
     */
    private void setupProductRecycler(String categoryName, String categoryDescription, String categoryId) {
        if (isGridStyle()) {
            setupGridRecycler(categoryName, categoryDescription, categoryId);
        } else {
            setupListRecycler(categoryName, categoryDescription, categoryId);
        }
    }

    /**
     * Defaults to grid. Only a style mode equal to "FLAT1", ignoring case, switches to the list
     * layout; a missing config or any other mode keeps the grid.
     */
    private boolean isGridStyle() {
        Optional<ProductGridStyle> productGridStyle = BusinessHelper.OrderHeadConfigs.getProductGridStyle(context);
        boolean isGridStyle = true;
        if (!productGridStyle.isEmpty()) {
            String gridStyleMode = productGridStyle.get().getStyleMode();
            if (gridStyleMode != null && !gridStyleMode.equals("")
                    && gridStyleMode.equalsIgnoreCase("FLAT1")) {
                isGridStyle = false;
            }
        }
        return isGridStyle;
    }

    /**
     * Keeps ten off-screen items and draws a two-column grid, with GridSpacingDecoration spacing
     * 15 and false as its third argument.
     */
    private void setupGridRecycler(String categoryName, String categoryDescription, String categoryId) {
        productsRecycler.setItemViewCacheSize(cacheSize);
        productsRecycler.setDrawingCacheEnabled(true);
        productsRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        productGridAdapter = new ProductGridAdapter2(categoryName, categoryDescription, context, categoryId);
        productsRecycler.setAdapter(productGridAdapter);
        productsRecycler.setLayoutManager(new GridLayoutManager(this, gridSpanCount));
        productsRecycler.addItemDecoration(new GridSpacingDecoration(gridSpanCount, gridSpacing, false));
    }

    private void setupListRecycler(String categoryName, String categoryDescription, String categoryId) {
        productsRecycler.setPadding(0, 0, 0, 0);
        // With no category description, the list's top margin is set to -15 pixels, pulling it up
        // into the space the description would take. Left, right and bottom margins are kept.
        if (categoryDescription == null || categoryDescription.equals("")) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) productsRecycler.getLayoutParams();
            params.setMargins(params.leftMargin, -15, params.rightMargin, params.bottomMargin);
        }
        productsRecycler.setItemViewCacheSize(cacheSize);
        productsRecycler.setDrawingCacheEnabled(true);
        productsRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        productListAdapter = new ProductSummaryAdapter(categoryName, categoryDescription, context, categoryId);
        productsRecycler.setAdapter(productListAdapter);
        productsRecycler.setLayoutManager(new LinearLayoutManager(this));
        productsRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The category grid uses the same two columns and spacing as the product grid. Its adapter
     * starts empty until updateSubCategoriesView supplies categories.
     */
    private void setupCategoryRecycler() {
        categoriesRecycler.setItemViewCacheSize(cacheSize);
        categoriesRecycler.setDrawingCacheEnabled(true);
        categoriesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        categoryAdapter = new CategoryAdapter(context);
        categoriesRecycler.setAdapter(categoryAdapter);
        categoriesRecycler.setLayoutManager(new GridLayoutManager(this, gridSpanCount));
        categoriesRecycler.addItemDecoration(new GridSpacingDecoration(gridSpanCount, gridSpacing, false));
    }

    /**
     * While the database updates, grid item clicks are disabled, the progress overlay shows and
     * product list touches are consumed. onComplete reverses all three.
     */
    @Override
    public void onProgress() {
        if (productGridAdapter != null) {
            productGridAdapter.clickEnabled = false;
        }
        dbUpdateProgress.setVisibility(View.VISIBLE);
        setListTouchBlocked(true);
    }

    @Override
    public void onFailed() {
    }

    /**
     * Runs a 1000 ms animation to full opacity and no vertical offset. Only when it ends is the
     * overlay hidden, grid clicks re-enabled and refreshed, and list touches released.
     */
    @Override
    public void onComplete() {
        dbUpdateProgress.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dbUpdateProgress.setVisibility(View.GONE);
                        if (productGridAdapter != null) {
                            productGridAdapter.clickEnabled = true;
                            productGridAdapter.notifyDataSetChanged();
                        }
                        setListTouchBlocked(false);
                    }
                });

    }

    /**
     * Replaces any previous touch listener each call. Returning true consumes every touch on the
     * product list, so it neither scrolls nor forwards taps; false passes events through as
     * normal.
     */
    private void setListTouchBlocked(final boolean blocked) {
        productsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return blocked;
            }
        });
    }

}
