/*
 * Shows the home page of categories and product bundles read from a local Realm cache, with
 * product search, announcements, a food-truck banner and ongoing-order banners around them.
 * onCreateView opens the Realm, binds views through CategoryPageHelper and, unless purchase is
 * disabled with a message, builds both lists and attaches change listeners whose events call
 * refreshCategoryList, which filters root categories and fills the adapters. A
 * BusinessCachingAsyncTask refills the cache when either result set is empty or on
 * pull-to-refresh. The RealmDbUpdateListener callbacks, registered in onResume, lock the lists
 * behind a progress overlay until an update completes or fails, and onDestroyView closes the
 * Realm.
 */
package app.cart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import ui.adapter.ProductCursorAdapter;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import app.ui.adapter.AnnouncementAdapter;
import app.ui.adapter.BaseListAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.AnnouncementPageActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.activity.StackedAnnouncementActivity;
import io.jalrivik.basic.activity.productbundle.ProductBundleActivity;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.CollectionMethod;
import io.jalrivik.basic.rest.domain.GeoCoordinates;
import io.jalrivik.basic.rest.domain.ProductSummary;
import io.jalrivik.basic.rest.domain.PurchaseHistory;
import io.jalrivik.basic.rest.domain.PurchaseOrderItem;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.CategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductBundleCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.rest.response.Action;
import io.jalrivik.basic.rest.response.Announcement;
import io.jalrivik.basic.rest.response.AnnouncementLayout;
import io.jalrivik.basic.rest.response.AnnouncementResponse;
import io.jalrivik.basic.rest.response.PurchaseHistoryResponse;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.BusinessHoursCommonUtil;
import io.jalrivik.basic.util.helper.BusinessOpenHourHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Realm;

import app.util.AppPreferences;
import app.util.BottomSpacingItemDecoration;
import app.util.CollectionUtils;
import app.util.DensityUtils;
import app.util.ImageLoadHelper;
import app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;

import app.checkout.BusinessCachingAsyncTask;
import app.checkout.TransactionSyncAsyncTask;

import org.imaginativeworld.whynotimagecarousel.ImageCarousel;

import app.di.FragmentComponent;

import app.service.AnnouncementService;

/**
 * Implements RealmDbUpdateListener so the application object can report cache update progress to
 * it; onResume registers this fragment with JalrivikApp and onPause clears the registration, so it
 * receives those callbacks between the two.
 */
public class CategoryListFragment extends Fragment implements  RealmDbUpdateReceiver.RealmDbUpdateListener {

    /**
     * Built in onAttach from the application's component, and inject(this) is called on it there,
     * before any view of this fragment exists.
     */
    FragmentComponent fragmentComponent;

    private CategoryPageHelper pageHelper;
    /**
     * Theme name produced by resolveThemeName, such as "theme2" or "theme3". The announcement
     * views are looked up only for "theme2", and onViewCreated checks it again before requesting
     * announcements.
     */
    String displayMode;
    /**
     * Detached product snapshot filled by loadProductSummaries and replaced by
     * productResultsListener on later changes. It stays null when purchase is disabled with a
     * message, because only the other branch of onCreateView creates it.
     */
    private ArrayList<ProductSummaryCache> productSummaries=null;
    /**
     * Business read straight from BusinessHelper; business falls back to it when no preferred
     * business is stored.
     */
    private BusinessInfo defaultBusiness;
    /**
     * Compared case-insensitively throughout: "CATEGORY" puts categories above bundles,
     * "ONLY_CATEGORY" hides bundles, "ONLY_PRODUCT_BUNDLE" hides categories, and any other value
     * shows both with bundles first.
     */
    private String categoryDisplayPriority;
    /**
     * Preferred business, or defaultBusiness when none is stored. Its id is saved as the preferred
     * store, and its configs, delivery providers, price groups, timezone and coordinates drive
     * filtering and banners.
     */
    private BusinessInfo business;
    private View fabView;
    /**
     * Item view cache size given to both the category and the bundle RecyclerView.
     */
    private int viewCacheSize=10;
    /**
     * Collects the announcement subscription added in AnnouncementCallback.onSubscribe; onDestroy
     * disposes it so a response that arrives later is not delivered to this fragment.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * One Gson instance packs each announcement into its carousel item's extras and unpacks it on
     * click, and serializes the full list for StackedAnnouncementActivity.
     */
    private final Gson gson = new Gson();

    AppBarLayout appBar;
    ImageCarousel announcementCarousel;
    LinearLayout stackedAnnouncementView;
    LinearLayout announcementExpandView;
    TextView expandAnnouncementButton;
    RecyclerView stackedAnnouncementList;
    AnnouncementService announcementService;
    /**
     * Full filtered list from the latest stacked-layout response, kept even when only two rows are
     * shown, so the expand action passes every announcement on.
     */
    List<Announcement> announcements;

    /**
     * Instance fields, so each instance keeps its own views. Each onCreateView reassigns them, and
     * onResume updates the views of this instance.
     */
    private FloatingActionButton cartFab;
    private TextView cartCountView;
    private Button retryButton;
    private TextView categoryTitle;
    private TextView bundleTitle;
    private TextView foodTruckPrimaryText;
    private TextView foodTruckSecondaryText;
    private Button viewTruckLocationButton;
    private Button foodTruckClosedButton;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout categoryLoadingView;
    private LinearLayout purchaseDisabledArea;
    private TextView purchaseDisabledText;
    private FrameLayout dbUpdateProgress;
    /**
     * Opened in onCreateView and closed in onDestroyView; every RealmResults field below is
     * obtained through cacheRepository on this instance, so they all share the lifetime of the
     * fragment's view.
     */
    private Realm realm;
    /**
     * Live result sets assigned in addCacheListeners. Their change listeners call
     * refreshCategoryList, which treats the cache as missing only when both this and bundleResults
     * are empty.
     */
    private RealmResults<BusinessCategoryCache> categoryResults;
    private RealmResults<ProductBundleCache> bundleResults;
    private BusinessCacheHelper cacheRepository;
    private LinearLayout categoryMessageLayout;
    private RealmResults<ProductSummaryCache> productResults;
    /**
     * Created in onCreateView just before loadProductSummaries registers it on productResults.
     */
    private RealmChangeListener productResultsListener;
    /**
     * Passed to every BusinessCachingAsyncTask this fragment starts, both on first load and on
     * pull-to-refresh.
     */
    private BusinessCacheDateAccessHelper cacheDateHelper;
    private BaseListAdapter categoryAdapter;
    private BaseListAdapter bundleAdapter;
    /**
     * Suggestion adapter that receives a fresh MatrixCursor on each query change. It is created
     * whenever purchase is allowed, which is also the only case in which onCreateOptionsMenu
     * installs the search action that uses it.
     */
    private androidx.cursoradapter.widget.SimpleCursorAdapter searchAdapter;
    private LinearLayout ongoingBannerLayout;
    private LinearLayout curbsideBannerLayout;
    private Button viewOrdersButton;
    private ImageView ongoingProductImage;
    private TextView ongoingOrdersText;
    private TextView curbsideBannerText;
    private LinearLayout trackingMapCard;
    private LinearLayout foodTruckBannerCard;
    /**
     * Set in onCreateView from the order-head config flag for the ongoing-orders banner; when
     * true, each onResume starts an OngoingOrdersTask.
     */
    private boolean hasOngoingOrders;
    /**
     * True when the business lists at least one delivery provider; each onResume then starts a
     * DeliveryTrackingTask.
     */
    private boolean hasDeliveryProviders;

    private LinearLayout homePageMessageLayout, contentLayout, bundleContentLayout, categoryContentLayout;
    private TextView homePageMessageText;
    private RecyclerView categoriesView, bundlesView;
    private LinearLayout homeBannerLayout;
    /**
     * Open-hour rules built for the PICK_UP collection method, queried by the food-truck banner
     * methods with the current date and time.
     */
    private BusinessOpenHourHelper openHourHelper;
    private BusinessHelper.StoreFrontConfigs storeFrontConfigs;
    /**
     * Read once in onCreateView; onResume and onCreateOptionsMenu ask BusinessHelper again, and
     * updateFoodTruckBanner uses this value together with a fresh query.
     */
    private boolean purchaseAllowed;


    public static CategoryListFragment newInstance() {
        CategoryListFragment fragment = new CategoryListFragment();
        return fragment;
    }

    /**
     * Builds the fragment component from the application's appComponent and injects this fragment,
     * which requires the application context to be a JalrivikApp. This happens before
     * onCreateView, so injected members are ready when the view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.fragmentComponent = ((JalrivikApp)context.getApplicationContext()).appComponent
                .cartInjector()
                .build();
        this.fragmentComponent.inject(this);

    }

    /**
     * Adds the search action only when purchase is allowed; in that case onCreateView has already
     * created searchAdapter, which setupSearch hands to the SearchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean IS_PURCHASE_ALLOWED = BusinessHelper.isPurchaseAllowed(getActivity().getApplicationContext());
        if (IS_PURCHASE_ALLOWED) {
            inflater.inflate(R.menu.actionabar_action_search, menu);
            setupSearch(menu);
        }
    }

    /**
     * Builds the page in dependency order: theme and pageHelper before inflation, the Realm before
     * cacheRepository, the list adapters before addCacheListeners, whose first refresh fills them,
     * and the product listener before loadProductSummaries registers it. With purchase disabled
     * and a message present, it shows only that message and skips the lists, cache listeners and
     * search adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        defaultBusiness = BusinessHelper.getBusinessInfo(getContext());
        displayMode = resolveThemeName(BusinessHelper.categoryPageDisplayMode(getContext()));
        pageHelper = new CategoryPageHelper(displayMode, this);
        View mView = inflater.inflate(pageHelper.getLayoutId(), container, false);
        setHasOptionsMenu(true);
        pageHelper.bindViews(mView);

        // The announcement views are looked up only for theme2 pages; the carousel is bound to the
        // view lifecycle owner, so it follows the view rather than the fragment.
        if (displayMode.equals("theme2")) {
            announcementCarousel = (ImageCarousel) mView.findViewById(R.id.announcementCarouselView);
            announcementCarousel.registerLifecycle(getViewLifecycleOwner());
            stackedAnnouncementView = (LinearLayout) mView.findViewById(R.id.stackedAnnouncementView);
            announcementExpandView = (LinearLayout) mView.findViewById(R.id.announcementExpandView);
            expandAnnouncementButton = (TextView) mView.findViewById(R.id.expandAnnouncementButton);
            stackedAnnouncementList = (RecyclerView) mView.findViewById(R.id.stackedAnnouncementList);
            appBar = (AppBarLayout) mView.findViewById(R.id.appbar);
            String message = BusinessHelper.changeHomeScreenBanner(getActivity());
            // A non-null but empty banner message hides the whole app bar; a null message leaves
            // it shown.
            if(message != null &&  message.isEmpty()){
                appBar.setVisibility(View.GONE);
            }
            expandAnnouncementButton.setOnClickListener(this::onAnnouncementExpandClick);
        }

        categoryDisplayPriority = BusinessHelper.categoryPageDisplayPriorityValue(getContext());
        business = BusinessHelper.getPreferredBusinessInfo(getContext());
        business = business == null ? defaultBusiness : business;
        openHourHelper = new BusinessOpenHourHelper(business, CollectionMethod.PICK_UP.name(), getActivity());
        // One Realm per view; onDestroyView closes it, and a recreated view opens a new one here.
        realm = RealmProvider.openRealm(getContext());
        cacheRepository = new BusinessCacheHelper(realm);
        this.swipeRefresh = mView.findViewById(R.id.swiperefresh);
        cartFab = (FloatingActionButton) mView.findViewById(R.id.cartActionFab);
        cartCountView = (TextView)mView.findViewById(R.id.cartItemCount);
        retryButton =(Button) mView.findViewById(R.id.retryBtn);
        categoriesView = (RecyclerView) mView.findViewById(R.id.categories);
        bundlesView = (RecyclerView) mView.findViewById(R.id.productBundles);
        categoryLoadingView = (LinearLayout) mView.findViewById(R.id.categoryLoadingView);
        purchaseDisabledArea = (LinearLayout)mView.findViewById(R.id.purchaseDisabledMessageArea);
        categoryTitle = (TextView)mView.findViewById(R.id.categoryTitle);
        bundleTitle = (TextView)mView.findViewById(R.id.productBundleTitle);
        purchaseDisabledText = (TextView)mView.findViewById(R.id.purchaseDisabledMessage);
        fabView = (View)mView.findViewById(R.id.fabView);
        dbUpdateProgress = (FrameLayout)mView.findViewById(R.id.db_update_progress);
        categoryMessageLayout = (LinearLayout)mView.findViewById(R.id.categoryLayoutMessage);
        contentLayout = (LinearLayout)mView.findViewById(R.id.contentLayout);
        bundleContentLayout = (LinearLayout)mView.findViewById(R.id.bundleContentLayout);
        categoryContentLayout = (LinearLayout)mView.findViewById(R.id.categoryContentLayout);
        foodTruckPrimaryText = (TextView)mView.findViewById(R.id.foodTruckBannerPrimaryText);
        foodTruckSecondaryText = (TextView)mView.findViewById(R.id.foodTruckBannerSecondaryText);
        viewTruckLocationButton =(Button)mView.findViewById(R.id.view_truck_location_button);
        foodTruckClosedButton =(Button)mView.findViewById(R.id.food_truck_closed_button);
        ongoingOrdersText = (TextView)mView.findViewById(R.id.ongoingOrders);
        viewOrdersButton = (Button) mView.findViewById(R.id.view_orders_btn);
        ongoingBannerLayout = (LinearLayout)mView.findViewById(R.id.ongoingBannerLayout);
        // The ongoing-order banner starts hidden and OngoingOrdersTask shows it once at least one
        // in-progress order is found; the null check covers layouts without this view.
        if(ongoingBannerLayout != null){
            ongoingBannerLayout.setVisibility(View.GONE);
        }

        curbsideBannerLayout = (LinearLayout)mView.findViewById(R.id.curbsideBannerMessageLayout);
        curbsideBannerText =(TextView)mView.findViewById(R.id.curbsideBannerMessageText);
        ongoingProductImage = (ImageView) mView.findViewById(R.id.ongoingBannerProductImage);
        trackingMapCard = (LinearLayout) mView.findViewById(R.id.trackingMapCard);
        foodTruckBannerCard = (LinearLayout)mView.findViewById(R.id.foodTruckBannerCard);
        homePageMessageLayout = (LinearLayout)mView.findViewById(R.id.homePageMessageLayout);
        homePageMessageText= (TextView)mView.findViewById(R.id.homePageMessageText);
        homeBannerLayout = (LinearLayout)mView.findViewById(R.id.linearLayout);

        boolean HOME_PAGE_BANNER_TEXT_HIDDEN = BusinessHelper.OrderHeadConfigs.isHomePageBannerTextHidden(getActivity()
            .getApplicationContext());

        // Saves the chosen business id as the preferred store; both order tasks read it back to
        // build their request URL.
        AppPreferences.setPreferredStore(getActivity(), business.getBusinessId());
        cacheDateHelper = new BusinessCacheDateAccessHelper(getActivity());

        if(HOME_PAGE_BANNER_TEXT_HIDDEN){
            homeBannerLayout.setVisibility(View.GONE);
        }

        Optional<String> message = BusinessHelper.OrderHeadConfigs.getHomePageMessage(getActivity()
                                                                          .getApplicationContext());
       // The home message is rendered as HTML and shown only when present and non-empty; otherwise
       // the layout keeps the visibility it was inflated with.
       if(message.isPresent()) {
          String messageText = message.get();
          if(!TextUtils.isEmpty(messageText)) {
              homePageMessageLayout.setVisibility(View.VISIBLE);
              homePageMessageText.setText(Html.fromHtml(messageText));
          }
      }

       if(curbsideBannerLayout != null){
            curbsideBannerLayout.setVisibility(View.GONE);
        }

        // Looks for the ongoing-orders banner flag, comparing name and value case-insensitively
        // and stopping at the first match; a config with that name and the value TRUE sets the
        // flag, while FALSE or any other value leaves it false.
        if(business != null && business.getOrderHeadConfigs() != null && !business.getOrderHeadConfigs().isEmpty()) {
            for(AdditionalInfo config: business.getOrderHeadConfigs()) {
                if(config.getName().equalsIgnoreCase("HomePage.OngoingOrders.Banner.Enabled") &&
                    "true".equalsIgnoreCase(config.getValue())) {
                    hasOngoingOrders = true;
                    break;
                }
            }
        }

        // Any non-empty provider list counts, e.g. one provider is enough to enable delivery
        // tracking.
        if(business != null && business.getDeliveryProviders() != null &&
            !(business.getDeliveryProviders().size() == 0)) {
            hasDeliveryProviders = true;
        }
        storeFrontConfigs  = new BusinessHelper.StoreFrontConfigs();
        purchaseAllowed =  BusinessHelper.isPurchaseAllowed(getContext());
        Optional<String> message_check = storeFrontConfigs.getPurchaseDisabledMessage(getActivity());

        // Only with purchase off and a message present are the lists replaced by the message;
        // purchase off without a message still builds the full page.
        if (!purchaseAllowed && message_check.isPresent()) {
            fabView.setVisibility(View.GONE);
            purchaseDisabledArea.setVisibility(View.VISIBLE);
            categoriesView.setVisibility(View.GONE);
            bundlesView.setVisibility(View.GONE);
            if (categoryTitle != null) {
                categoryTitle.setVisibility(View.GONE);
            }
            if(bundleTitle != null) {
                bundleTitle.setVisibility(View.GONE);
            }
            purchaseDisabledText.setText(message_check.get());
        } else {

            // Adapters must exist before addCacheListeners, because its first refreshCategoryList
            // hands data to them through populateLists.
            setupCategoryList();
            setupBundleList();

            retryButton.setOnClickListener(v -> onRetryClick(mView, v));
            addCacheListeners();

            // Starts a cache fill when either result set is empty, e.g. categories cached but no
            // bundles; refreshCategoryList on its own treats the cache as missing only when both
            // are empty.
            if (this.categoryResults.isEmpty() || this.bundleResults.isEmpty()) {
                new BusinessCachingAsyncTask(getContext(), this.cacheDateHelper, this.realm, null).execute("");
            }

            cartFab.setOnClickListener(this::onCartClick);

            this.productSummaries= new ArrayList<>();
            // Replaces the whole snapshot on each change, but a change that leaves zero products
            // keeps the previous items in place.
            this.productResultsListener= new RealmChangeListener<RealmResults<ProductSummaryCache>>() {
                @Override
                public void onChange(RealmResults<ProductSummaryCache> cachedCategories) {
                    if (cachedCategories.size() > 0) {
                        productSummaries.clear();
                        for (ProductSummaryCache category : cachedCategories) {
                            productSummaries.add(category);
                        }
                    }
                }
            };
            loadProductSummaries();

            // The cursor's productID column is what onSuggestionClick reads back to choose between
            // opening a bundle and a product.
            String[] from = new String[] {"productName", "productImage", "productID"};
            int[] to = new int[] { R.id.productName, R.id.productImage };

            searchAdapter = new ProductCursorAdapter(getActivity(),
                    R.layout.product_search_item_results, null, from, to,
                    2);
        }

        // Pull-to-refresh refetches the business cache in both modes; layouts without a
        // SwipeRefreshLayout skip this.
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(this::reloadBusinessCache);
        }

        // Runs in both modes, so contentLayout holds the bundle and category sections in the
        // configured order.
        applyLayoutOrder(categoryDisplayPriority);
        String themeName = this.pageHelper.getThemeName();

        // The food-truck banner is updated only for theme2, judged by pageHelper's theme name.
        if (themeName.equals("theme2")) {
            updateFoodTruckBanner();
        }
        return mView;
    }



  /**
   * True when the announcement's business id list contains the given id, compared with equals.
   */
  private static boolean matchesBusiness(String businessId, Announcement announcement) {
    return announcement.getBusinessIds().contains(businessId);
  }

    /**
     * The banner card and its location button open the same map location; updateFoodTruckBanner
     * wires both only while the truck is open.
     */
    private void onTruckBannerClick(View view) {
        openTruckLocation(business.getAddressDetails().getGeoCoordinates());
    }

    private void onTruckLocationClick(View view) {
        openTruckLocation(business.getAddressDetails().getGeoCoordinates());
    }

    /**
     * Shows the toast text handed over by handlePromoAnnouncement, then clears the stored
     * announcement promo code.
     */
    private void onRemovePromoClick(String successMessage, View view) {
        AppPreferences.showShortMessage(successMessage, getActivity());
        AppPreferences.clearAnnouncementPromoCode(getActivity());
    }

    /**
     * Shows the toast text, then stores the announcement's promo code so later dialogs offer to
     * remove it instead.
     */
    private void onApplyPromoClick(String successMessage, String promoCode, View view) {
        AppPreferences.showShortMessage(successMessage, getActivity());
        AppPreferences.setAnnouncementPromoCode(getActivity(), promoCode);
    }

    private void onAnnouncementExpandClick(View view) {
        openAnnouncementList();
    }

    /**
     * Shows the loading view and rebuilds the list from the Realm results already held; no network
     * request or cache fill is started here.
     */
    private void onRetryClick(View view, View v) {
        LinearLayout loadingView  = (LinearLayout) view.findViewById(R.id.categoryLoadingView);
        loadingView.setVisibility(View.VISIBLE);
        refreshCategoryList();
    }

    private void onCartClick(View view) {
        ((MainActivity)getActivity()).openCart();
    }

    /**
     * Releases pageHelper and disposes the announcement subscription; the Realm itself is closed
     * earlier, in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageHelper.release();
        this.disposables.dispose();
    }

    /**
     * Same background cache fill as onCreateView starts for an empty cache, triggered here by
     * pull-to-refresh.
     */
    private void reloadBusinessCache() {
        new BusinessCachingAsyncTask(getContext(), this.cacheDateHelper, this.realm, null).execute("");
    }

    /**
     * Removes the category listener before closing the Realm opened in onCreateView, so no change
     * event arrives for a closed instance through that listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeCacheListeners();
        this.realm.close();
    }

    /**
     * Called while a cache update runs: shows the overlay, disables the category adapter and makes
     * both lists consume touches. In layouts without the overlay view nothing changes.
     */
    @Override
    public void onProgress() {
        Log.d("CategoryListFragment", "Realm Db Update Progress");
        if (dbUpdateProgress != null) {
            dbUpdateProgress.setVisibility(View.VISIBLE);
            if (categoryAdapter != null) {
                categoryAdapter.setEnabled(false);
            }
            setListsTouchLocked(true);
        }
    }

    /**
     * Undoes what onProgress set and shows the category message layout instead of the list
     * content.
     */
    @Override
    public void onFailed() {
        Log.d("CategoryListFragment", "Realm Db Update Failed");
        dbUpdateProgress.setVisibility(View.GONE);
        if (categoryAdapter != null) {
            categoryAdapter.setEnabled(true);
        }
        setListsTouchLocked(false);
        categoryMessageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the visible root categories from a fresh query rather than the held
     * categoryResults, then animates the overlay for 1000 ms to zero translation and full opacity.
     * Only when that animation ends is the overlay hidden and are touches and the adapter enabled
     * again.
     */
    @Override
    public void onComplete() {
        Log.d("CategoryListFragment", "Realm Db Update Complete");
        if (categoryAdapter != null) {
            // Same duration-group visibility test as refreshCategoryList, using the business's
            // price groups and timezone.
            ArrayList<CategoryCache> visibleCategories = new ArrayList<>();
            for (CategoryCache category : queryRootCategories()) {
                if (CartHelper.getDurationGroupVisibility(category.getVisibilityGroups(),
                        business.getDurationBasePriceGroups(), business.getTimezoneId(),
                        getContext())) {
                    visibleCategories.add(category);
                }
            }
            categoryAdapter.setItems(visibleCategories);
        }
        if (dbUpdateProgress != null) {
            dbUpdateProgress.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            dbUpdateProgress.setVisibility(View.GONE);
                            setListsTouchLocked(false);
                            if (categoryAdapter != null) {
                                categoryAdapter.setEnabled(true);
                                categoryAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * The argument is not read; refreshCategoryList rereads categoryResults and bundleResults
     * itself.
     */
    private void onCategoryCacheChanged(RealmResults<BusinessCategoryCache> categories) {
        Log.i("CategoryListFragment", "Received a realm change event for BusinessCategoryCache data");
        refreshCategoryList();
    }

    private void onProductBundleCacheChanged(RealmResults<ProductBundleCache> productBundles) {
        refreshCategoryList();
    }

    /**
     * Null coordinates show a failure dialog. Otherwise it builds a geo URI that centres on the
     * point and labels it with the business name, e.g. latitude 6.9, longitude 79.8 and name Truck
     * give geo:6.9,79.8?q=6.9,79.8(Truck), and limits the intent to the Google Maps app; if
     * nothing resolves it, a second dialog says maps is unavailable.
     */
    private void openTruckLocation(GeoCoordinates geoCoordinates) {
        if (geoCoordinates == null) {
            AppPreferences.showConfirmDialog(null, getActivity().getResources().getString(R.string.food_truck_location_not_available_msg), null, getActivity(), AppPreferences.DialogStatus.FAILURE, getActivity().getResources().getString(R.string.done_button_text), null, null);
        } else {
            String geoUri = String.format("geo:%s,%s?q=%s,%s(%s)", geoCoordinates.getLatitude(), geoCoordinates.getLongitude(), geoCoordinates.getLatitude(), geoCoordinates.getLongitude(), business.getBusinessName());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(intent);
            } else {
                AppPreferences.showConfirmDialog(null, getActivity().getResources().getString(R.string.google_maps_not_available_text), null, getActivity(), AppPreferences.DialogStatus.FAILURE, getActivity().getResources().getString(R.string.done_button_text), null, null);
            }

        }
    }

    /**
     * Called from onDestroyView; categoryResults is null when purchase-disabled mode skipped
     * addCacheListeners, hence the check.
     */
    private void removeCacheListeners() {
        if (this.categoryResults != null) {
            this.categoryResults.removeAllChangeListeners();
        }
    }

    /**
     * Configures the action-bar SearchView: suggestions come from searchAdapter, which is refilled
     * on every text change, and tapping a suggestion or submitting an exact name opens the
     * matching bundle or product.
     */
    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setVisibility(View.GONE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconified(true);
        searchView.setQueryHint(getResources().getString(R.string.product_search_hint));

        AutoCompleteTextView searchAutoCompleteText = (AutoCompleteTextView) searchView.findViewById(com.facebook.R.id.search_src_text);
        // A threshold of 0, which AutoCompleteTextView treats as 1, lets suggestions appear from
        // the first typed character.
        searchAutoCompleteText.setThreshold(0);
        searchAutoCompleteText.setDropDownBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.transparent_background));

        searchView.setSuggestionsAdapter(searchAdapter);

        // Setting on Suggestion Click Listener
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {

                // Set the Product Name in Search Text Box
                ProductCursorAdapter cursor = (ProductCursorAdapter) searchView
                        .getSuggestionsAdapter();
                Cursor productCursor = cursor.getCursor();
                productCursor.moveToPosition(position);
                String productName = productCursor.getString(productCursor
                        .getColumnIndex("productName"));
                searchView.setQuery(productName, false);

                String productId = productCursor
                        .getString(productCursor.getColumnIndex("productID"));
                if (productId.startsWith("BDL")) {
                    openProductBundle(productId, searchView);
                } else {
                    openProductDetail(productId, searchView);
                }
                return true;
            }
        });

        // Query text listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if (!categoryDisplayPriority.equalsIgnoreCase("ONLY_PRODUCT_BUNDLE")) {
                    List<ProductSummary> productSummaries = cacheRepository.searchProducts(query, business, getActivity());
                    for(int i=0; i < productSummaries.size(); i++) {
                        if (productSummaries.get(i).getName().toLowerCase().equals(query.toLowerCase())) {
                            openProductDetail(productSummaries.get(i).getProductId(), searchView);
                        }
                    }
                }

                if (!categoryDisplayPriority.equalsIgnoreCase("ONLY_CATEGORY")) {
                    List<ProductBundleCache> productBundleCaches = cacheRepository.searchProductBundles(query, business, getActivity());
                    for (int i = 0; i < productBundleCaches.size(); i++) {
                        if (productBundleCaches.get(i).getName().toLowerCase().equals(query.toLowerCase())) {
                            openProductBundle(productBundleCaches.get(i).getBundleId(), searchView);
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Rebuilt on each change with _ID as the index within its own section, so 3
                // products and 2 bundles give ids 0, 1, 2, 0, 1; changeCursor swaps it in and
                // closes the previous cursor.
                final MatrixCursor c = new MatrixCursor(new String[] { BaseColumns._ID, "productName", "productImage", "productID" });

                if (!categoryDisplayPriority.equalsIgnoreCase("ONLY_PRODUCT_BUNDLE")) {
                    List<ProductSummary> productSummaries = cacheRepository.searchProducts(newText, business, getActivity());
                    for (int i = 0; i < productSummaries.size(); i++) {
                        c.addRow(new Object[]{i, productSummaries.get(i).getName(), productSummaries.get(i).getThumbImage(), productSummaries.get(i).getProductId()});
                    }
                }

                if (!categoryDisplayPriority.equalsIgnoreCase("ONLY_CATEGORY")) {
                    List<ProductBundleCache> productBundleCaches = cacheRepository.searchProductBundles(newText, business, getActivity());
                    for (int i = 0; i < productBundleCaches.size(); i++) {
                        ProductBundleCache productBundle = productBundleCaches.get(i);
                        // Bundles show their first image, or null when they have none.
                        String bundleImage = productBundle.getImages().isEmpty() ? null :
                                productBundle.getImages().first();
                        c.addRow(new Object[]{i, productBundle.getName(), bundleImage, productBundle.getBundleId()});
                    }
                }

                searchAdapter.changeCursor(c);
                return false;
            }
        });
    }

    /**
     * Queries active order-ahead categories and bundles, attaches listeners that rebuild the list
     * on any change, then refreshes once so the page shows whatever is already cached.
     */
    private void addCacheListeners() {
        Log.i("CategoryListFragment", "Added change listener to category results");
        this.categoryResults = this.cacheRepository.getActiveOrderAheadCategories();
        this.bundleResults = this.cacheRepository.getProductBundles();
        this.categoryResults.addChangeListener(categories -> {
            onCategoryCacheChanged(categories);
        });

        this.bundleResults.addChangeListener(productBundles -> {
            onProductBundleCacheChanged(productBundles);
        });

        this.refreshCategoryList();
    }


  /**
   * An empty or null list leaves the carousel untouched; AnnouncementCallback has already chosen
   * the carousel view.
   */
  private void showAnnouncementCarousel(List<Announcement> announcements) {
    if (!CollectionUtils.isEmpty(announcements)) {
      setupCarousel(announcements);
    }
  }

  /**
   * Keeps the whole list for the expand action and shows at most two rows: with 5 announcements
   * the expand view appears and the first 2 are listed, while with 2 or fewer it is hidden and all
   * are listed.
   */
  private void showStackedAnnouncements(List<Announcement> announcements) {
    if (!CollectionUtils.isEmpty(announcements)) {
      this.announcements = announcements;
      int displayUpto = 2;
      if (announcements.size() <= displayUpto) {
        this.announcementExpandView.setVisibility(View.GONE);
      } else {
        this.announcementExpandView.setVisibility(View.VISIBLE);
        announcements =
            Stream.of(announcements).limit(displayUpto).toList();
      }
      setupStackedAnnouncements(announcements);
    }
  }

    /**
     * A missing or invalidated bundle shows a toast. Otherwise it passes id, name and description,
     * clears and collapses the search view so it is closed on return, then starts
     * ProductBundleActivity from the fragment's context with NEW_TASK.
     */
    private void openProductBundle(String productBundleId, SearchView searchView) {
        final ProductBundleCache productBundle = cacheRepository.getProductBundle(productBundleId);

        if (productBundle == null || !productBundle.isValid()) {
            AppPreferences.showShortMessage(getString(R.string.realm_db_product_bundle_not_available), getActivity());
        } else {
            Intent intent = new Intent(getActivity(), ProductBundleActivity.class);
            intent.putExtra("PRODUCT_BUNDLE_ID_INTENT", productBundle.getBundleId());
            intent.putExtra("PRODUCT_BUNDLE_NAME_INTENT", productBundle.getName());
            intent.putExtra("PRODUCT_BUNDLE_DESCRIPTION_INTENT", productBundle.getDescription());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.clearFocus();
            this.getContext().startActivity(intent);
        }
    }

    /**
     * The price summary is the lowest price formatted first as a decimal and then as currency; the
     * category found for the product supplies the category name and description extras, and the
     * search view is cleared as for bundles.
     */
    private void openProductDetail(String productId, SearchView searchView) {
        final ProductSummaryCache product = cacheRepository.getProductSummaryCache(productId);

        if (product == null || !product.isValid()) {
            AppPreferences.showShortMessage(getString(R.string.realm_db_product_not_available), getActivity());
        } else {
            String amountValue = AppPreferences.formatDecimal(String.valueOf(product.getPrice().getLowest()));
            BusinessCategoryCache businessCategory = cacheRepository.findCategoryByProductId(productId);

            Intent intent = new Intent(getContext(), ProductDetailActivity.class);
            intent.putExtra("PRODUCT_ID_INTENT", product.getProductId());
            intent.putExtra("PRODUCT_NAME_INTENT", product.getName());
            intent.putExtra("PRODUCT_THUMBNAIL_INTENT", product.getThumbImage());
            intent.putExtra("CATEGORY_NAME_INTENT", businessCategory.getCategory().getName());
            intent.putExtra("PRICE_SUMMARY_INTENT", AppPreferences.formatCurrency(getContext(), amountValue));
            intent.putExtra("PRODUCT_SUMMARY_PRICE_LOW_INTENT", product.getPrice().getLowest());
            intent.putExtra("PRODUCT_SUMMARY_PRICE_HIGH_INTENT", product.getPrice().getHighest());
            intent.putExtra("CATEGORY_DESCRIPTION_INTENT", businessCategory.getCategory().getDescription());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.clearFocus();

            this.getContext().startActivity(intent);
        }
    }

    /**
     * Both result sets empty means nothing is cached yet, so only the progress overlay is shown.
     * Otherwise it hides the loading views, copies root categories and bundles out of the results,
     * keeps the categories visible for the business's duration price groups in its timezone, and
     * fills the adapters; addCacheListeners must have assigned both result sets first.
     */
    private void refreshCategoryList() {
        Log.i("CategoryListFragment", "Attempting to load categories from realm data");

        if (this.categoryResults .isEmpty() && this.bundleResults.isEmpty()) {
            Log.i("CategoryListFragment", "Business cache data not found.");
            dbUpdateProgress.setVisibility(View.VISIBLE);
        } else {
            Log.i("CategoryListFragment", "Business cache data found. Populating category list");
            dbUpdateProgress.setVisibility(View.GONE);
            categoryLoadingView.setVisibility(View.GONE);
            categoriesView.setVisibility(View.VISIBLE);
            bundlesView.setVisibility(View.VISIBLE);

            ArrayList<CategoryCache> rootCategories = rootCategories();

            List<ProductBundleCache> productBundles = loadBundleResults();
            ArrayList<CategoryCache> filteredRootCategories = new ArrayList<>();

            Iterator<CategoryCache> iterator = rootCategories.iterator();
            while(iterator.hasNext()) {
                CategoryCache category = iterator.next();
                if (CartHelper.getDurationGroupVisibility(category.getVisibilityGroups(),
                        business.getDurationBasePriceGroups(), business.getTimezoneId(),
                        getContext())) {
                    filteredRootCategories.add(category);
                }
            }

            populateLists(filteredRootCategories, productBundles);
        }

    }

    /**
     * Registers the listener, then copies the current products into productSummaries as the
     * initial fill; later changes go through productResultsListener.
     */
    private void loadProductSummaries() {
        this.productResults =this.cacheRepository.getAllProductSummaries();
        this.productResults.addChangeListener(this.productResultsListener);
        if(this.productResults !=null && this.productResults.isValid()){
            for (ProductSummaryCache product : this.productResults){
                this.productSummaries.add(product);
            }

        }
    }

    /**
     * Categories are skipped when only bundles are shown, and bundles when only categories are
     * shown or when none are cached.
     */
    private void populateLists(ArrayList<CategoryCache> categories, List<ProductBundleCache> productBundles) {
        categoriesView.setVisibility(View.VISIBLE);
        categoryLoadingView.setVisibility(View.GONE);

        if (!categoryDisplayPriority.equalsIgnoreCase("ONLY_PRODUCT_BUNDLE")) {
            categoryAdapter.setItems(categories);
            categoryAdapter.notifyDataSetChanged();
        } else {
            categoryContentLayout.setVisibility(View.GONE);
        }

        // e.g. priority CATEGORY with zero bundles still hides the bundle section, as does
        // ONLY_CATEGORY with bundles present.
        if (categoryDisplayPriority.equalsIgnoreCase("ONLY_CATEGORY") || productBundles.isEmpty()) {
            bundleContentLayout.setVisibility(View.GONE);
        } else {
            bundleAdapter.setItems(productBundles);
            bundleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The two sections are looked up before removeAllViews, since findViewById on contentLayout
     * would no longer find them afterwards. "CATEGORY" in any case puts categories first; any
     * other value, e.g. ONLY_CATEGORY, puts bundles first.
     */
    private void applyLayoutOrder(String displayOrder) {
        LinearLayout bundleView = (LinearLayout) contentLayout.findViewById(R.id.bundleContentLayout);
        LinearLayout categoryView = (LinearLayout) contentLayout.findViewById(R.id.categoryContentLayout);

        contentLayout.removeAllViews();

        if (displayOrder.equalsIgnoreCase("CATEGORY")) {
            contentLayout.addView(categoryView);
            contentLayout.addView(bundleView);
        } else {
            contentLayout.addView(bundleView);
            contentLayout.addView(categoryView);
        }
    }

    private List<ProductBundleCache> loadBundleResults() {
        return this.cacheRepository.copyFromRealm(bundleResults);
    }

    /**
     * Runs on each return to the page: starts the order tasks as configured, registers for cache
     * update callbacks when purchase is allowed, and sets the cart button from the current item
     * count.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.title_home);

        if (hasOngoingOrders) {
            new OngoingOrdersTask(getContext(), ongoingOrdersText).execute("");
        }

        if (hasDeliveryProviders) {
            new DeliveryTrackingTask(getContext()).execute("");
        }

        boolean IS_PURCHASE_ALLOWED = BusinessHelper.isPurchaseAllowed(getActivity().getApplicationContext());
        if (IS_PURCHASE_ALLOWED) {
            JalrivikApp.getInstance().setRealmDbUpdateListener(this);
        }

        if (cartFab != null) {
            int cartItemCount = CartHelper.getItemCount(getContext());
            // An empty cart hides the button and makes the count INVISIBLE; a cart of 3 items
            // shows the button with the text 3.
            if (cartItemCount == 0) {
                cartFab.setVisibility(View.GONE);
                cartCountView.setVisibility(View.INVISIBLE);
            } else {
                cartFab.setVisibility(View.VISIBLE);
                cartCountView.setText(String.valueOf(cartItemCount));
                cartCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the application's update listener, so cache update callbacks stop reaching this
     * fragment while it is not resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        JalrivikApp.getInstance().setRealmDbUpdateListener(null);
    }

    /**
     * Requests announcements only on theme2 pages with the announcements plugin enabled; the
     * request runs on the io scheduler and the callback on the main thread, because the callback
     * changes views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (displayMode.equals("theme2") && BusinessHelper.isAnnouncementsEnabled(business.getPluginSummary())) {
            announcementService.getAnnouncements()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new AnnouncementCallback());
        }
    }

    /**
     * Root categories from the held categoryResults are those whose parent id is null, e.g. A with
     * no parent and B with parent A yield only A.
     */
    private ArrayList<CategoryCache> rootCategories() {
        ArrayList<CategoryCache> rootCategories = new ArrayList<>();
        List<BusinessCategoryCache> copiedCategories = cacheRepository.copyFromRealm(categoryResults);

        for (BusinessCategoryCache category : copiedCategories) {
            if (category.getCategory().getParentCategoryId() == null) {
                rootCategories.add(category.getCategory());
            }
        }

        return rootCategories;
    }

    /**
     * Compared case-insensitively: SINGLE_COLUMN_VIEW gives theme3, DOUBLE_COLUMN_VIEW gives
     * theme2, and any other value falls back to the theme named in the category_view_theme string
     * resource.
     */
    private String resolveThemeName(String layoutColumnValue) {
        if (layoutColumnValue.equalsIgnoreCase("SINGLE_COLUMN_VIEW")) {
            return "theme3";
        } else if (layoutColumnValue.equalsIgnoreCase("DOUBLE_COLUMN_VIEW")) {
            return "theme2";
        } else {
            return getResources().getString(R.string.category_view_theme);
        }
    }

    /**
     * The carousel and the stacked list are mutually exclusive; this helper and the two below set
     * both views at once.
     */
    private void showStackedView() {
        announcementCarousel.setVisibility(View.GONE);
        stackedAnnouncementView.setVisibility(View.VISIBLE);
    }

    private void showCarouselView() {
        announcementCarousel.setVisibility(View.VISIBLE);
        stackedAnnouncementView.setVisibility(View.GONE);
    }

    private void hideAnnouncements() {
        announcementCarousel.setVisibility(View.GONE);
        stackedAnnouncementView.setVisibility(View.GONE);
    }

    /**
     * Lists the announcements vertically, with 10 dp converted to pixels for the bottom spacing
     * between items.
     */
    private void setupStackedAnnouncements(List<Announcement> announcements){
        AnnouncementAdapter announcementAdapter = new AnnouncementAdapter(getActivity(), announcements);
        stackedAnnouncementList.setLayoutManager(new LinearLayoutManager(getContext()));
        stackedAnnouncementList.setAdapter(announcementAdapter);

        int spacingPx = DensityUtils.dpToPixels(10.0f, getContext());
        stackedAnnouncementList.addItemDecoration(new BottomSpacingItemDecoration(spacingPx));
    }

    /**
     * Each carousel item carries its announcement as JSON under "announcement" and its section
     * name under "announcement_type", so a click can rebuild the object. The binding callbacks of
     * the listener are left empty.
     */
    private void setupCarousel(List<Announcement> announcements){
        List<org.imaginativeworld.whynotimagecarousel.model.CarouselItem> carouselItems = new ArrayList<>();
        for (Announcement announcement : announcements) {
            Map<String, String> extra = new HashMap<>();
            extra.put("announcement", gson.toJson(announcement));
            extra.put("announcement_type", announcement.getSection().name());

            carouselItems.add(
                    new org.imaginativeworld.whynotimagecarousel.model.CarouselItem(
                            announcement.getOrderAheadImage(),
                            extra
                    )
            );
        }
        announcementCarousel.setCarouselListener(new org.imaginativeworld.whynotimagecarousel.listener.CarouselListener() {

            @Override
            public androidx.viewbinding.ViewBinding onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return null;
            }

            @Override
            public void onClick(int i, org.imaginativeworld.whynotimagecarousel.model.CarouselItem carouselItem) {
                if(carouselItem.getHeaders() != null){
                    String type = carouselItem.getHeaders().get("announcement_type");
                    Announcement dataObject = gson.fromJson(carouselItem.getHeaders().get("announcement"), Announcement.class);
                    switch (type){
                        case "PROMO":
                            handlePromoAnnouncement(dataObject);
                            break;
                        case "CATEGORY":
                            openCategoryAnnouncement(dataObject);
                            break;
                        case "PRODUCT":
                            handleProductAnnouncement(dataObject);
                            break;
                        case "NEWS":
                            handleNewsAnnouncement(dataObject);
                            break;
                    }
                }
            }

            @Override
            public void onBindViewHolder(androidx.viewbinding.ViewBinding holder,
                          org.imaginativeworld.whynotimagecarousel.model.CarouselItem carouselItem,
                          int position) {

            }

            @Override
            public void onLongClick(int i, org.imaginativeworld.whynotimagecarousel.model.CarouselItem carouselItem) {

            }
        });
        announcementCarousel.setData(carouselItems);
    }

    /**
     * Same root filter as rootCategories, but on a fresh getActiveOrderAheadCategories query;
     * onComplete uses it after a cache update.
     */
    private ArrayList<CategoryCache> queryRootCategories() {
        ArrayList<CategoryCache> rootCategories = new ArrayList<>();
        RealmResults<BusinessCategoryCache> businessCategories = cacheRepository.getActiveOrderAheadCategories();

        List<BusinessCategoryCache> copiedCategories = cacheRepository.copyFromRealm(businessCategories);

        for (BusinessCategoryCache category : copiedCategories) {

            if (category.getCategory().getParentCategoryId() == null) {
                rootCategories.add(category.getCategory());
            }
        }

        return rootCategories;
    }

    /**
     * Keeps announcements that are active, on the ORDER_AHEAD channel and aimed at this business,
     * then sorts them by ascending priority, e.g. priorities 3, 1, 2 come out as 1, 2, 3.
     */
    private List<Announcement> filterAnnouncements(List<Announcement> unfiltered){
        String businessId = business.getBusinessId();
        List<Announcement> filteredAnnouncements = Stream.of(unfiltered)
                .filter(Announcement::isActive)
                .filter(CategoryListFragment::isOrderAheadChannel)
                .filter(a -> matchesBusiness(businessId, a))
                .toList();
        Collections.sort(filteredAnnouncements, Comparator.comparingInt(Announcement::getPriority));
        return filteredAnnouncements;
    }


    /**
     * Opens the link in a Custom Tab on top of the host activity.
     */
    private void openExternalUrl(String url){
        new CustomTabsIntent.Builder()
                .build()
                .launchUrl(getActivity(), Uri.parse(url));
    }

    /**
     * EXTERNAL news opens its link in a Custom Tab; any other news action opens the page content
     * in AnnouncementPageActivity with the announcement's title.
     */
    private void handleNewsAnnouncement(Announcement dataObject){
        Action action = dataObject.getCallInAction();
        if (action.getNewsAction() == Action.CallInAction.EXTERNAL) {
            openExternalUrl(action.getNewsExternalLink());
        } else {
            openAnnouncementPage(action.getNewsPageContent(), dataObject.getTitle());
        }
    }

    /**
     * Exactly one product id opens its detail page; zero or several, e.g. two ids, open the
     * products list titled with the announcement's title.
     */
    private void handleProductAnnouncement(Announcement dataObject){
        List<String> products = dataObject.getCallInAction().getProducts();
        if(products.size() == 1){
            openSingleProduct(products.get(0));
        } else {
            openProductsList(products, dataObject.getTitle(), dataObject.getDescription());
        }
    }

    /**
     * Builds a confirm dialog whose buttons and action depend on whether a promo code is already
     * stored.
     */
    private void handlePromoAnnouncement(Announcement dataObject){
        String promo = AppPreferences.getAnnouncementPromoCode(getActivity());
        Action  action = dataObject.getCallInAction();
        String title = dataObject.getTitle();
        String message;
        String secondaryMessage;
        String yesLabel;
        String noLabel;
        FragmentActivity context;
        AppPreferences.DialogStatus style;
        View.OnClickListener action_btn_click_listener;
        // A stored non-empty code means a promo is already applied, so the dialog offers to remove
        // it; otherwise it offers the announcement's code with a secondary message. Both cases use
        // the NONE style and a Cancel label.
        if(promo != null && !promo.isEmpty()){
            message = getActivity().getString(R.string.promo_already_applied_message);
            noLabel = "Cancel";
            secondaryMessage = null;
            String callbackMessage = getActivity().getString(R.string.promo_deleted_toast_message);
            context = getActivity();
            yesLabel = "Remove Promo Code";
            style = AppPreferences.DialogStatus.NONE;
            action_btn_click_listener = (PromoView) -> onRemovePromoClick(callbackMessage, PromoView);
        } else {
            message = dataObject.getDescription();
            noLabel = "Cancel";
            secondaryMessage = getActivity().getString(R.string.promo_confirm_seconday_message);
            String promoCode = action.getPromoCode();
            yesLabel = "Apply Promo Code";
            String callbackMessage = getActivity().getString(R.string.promo_saved_toast_message);
            context = getActivity();
            style = AppPreferences.DialogStatus.NONE;
            action_btn_click_listener = (PromoView) -> onApplyPromoClick(callbackMessage, promoCode, PromoView);
        }
        AppPreferences.showConfirmDialog(
                title,
                message,
                secondaryMessage,
                context,
                style,
                yesLabel,
                noLabel,
                action_btn_click_listener
        );
    }

    /**
     * Opens the products of the announced category; the name extra comes from the first entry of
     * the product group and is left out when the group is null or empty.
     */
    private void openCategoryAnnouncement(Announcement dataObject){
        String id = dataObject.getCallInAction().getCategoryId();
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProductsActivity.class);
        intent.putExtra("CATEGORY_ID_INTENT", id);
        RealmResults<BusinessCategoryCache> products = cacheRepository.getProductGroup(id);
        if(products != null && products.size() > 0){
            intent.putExtra("CATEGORY_NAME_INTENT", products.get(0).getCategory().getName());
        }
        getActivity().startActivity(intent);
    }


    /**
     * Passes the content and title as extras and starts AnnouncementPageActivity with NEW_TASK.
     */
    private void openAnnouncementPage(String content, String title){
        Intent intent = new Intent();
        intent.putExtra("ANNOUNCEMENT_PAGE_CONTENT", content);
        intent.putExtra("ANNOUNCEMENT_PAGE_TITLE", title);
        intent.setClass(getActivity(), AnnouncementPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }


    /**
     * Passes the ids as an ArrayList extra and marks the list as coming from an announcement, with
     * the given name as its title.
     */
    private void openProductsList(List<String> productIds, String categoryName, String categoryDecription){
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProductsActivity.class);
        intent.putExtra("CATEGORY_NAME_INTENT", categoryName);
        intent.putStringArrayListExtra("PRODUCT_ID_LIST_INTENT", new ArrayList<>(productIds));
        intent.putExtra("ANNOUNCEMENT_PRODUCTS_INTENT", true);
        getActivity().startActivity(intent);
    }


    /**
     * FROM_CART_INTENT is false because the detail page is opened from an announcement.
     */
    private void openSingleProduct(String productId){
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra("FROM_CART_INTENT", false);
        intent.putExtra("PRODUCT_ID_INTENT", productId);
        getActivity().startActivity(intent);
    }

    /**
     * Serializes the full kept list, not just the two rows shown, for StackedAnnouncementActivity.
     */
    private void openAnnouncementList(){
        Intent intent = new Intent();
        intent.putExtra("ANNOUNCEMENT_LIST_INTENT", gson.toJson(this.announcements));
        intent.setClass(getActivity(), StackedAnnouncementActivity.class);
        startActivity(intent);
    }

    /**
     * True when ORDER_AHEAD is among the announcement's channels.
     */
    private static boolean isOrderAheadChannel(Announcement announcement){
        return announcement.getChannels().contains(Announcement.Channel.ORDER_AHEAD);
    }

    /**
     * Receives the announcement response on the main thread and chooses between carousel, stacked
     * list and hidden announcements.
     */
    private final class AnnouncementCallback implements io.reactivex.SingleObserver<AnnouncementResponse> {
        @Override
        public void onSuccess(AnnouncementResponse response) {
            AnnouncementLayout layout = response.getLayout();
            List<Announcement> unfiltered = response.getAnnouncements();

            List<Announcement> filtered = filterAnnouncements(unfiltered);

            if(!CollectionUtils.isEmpty(filtered)){
                // IMAGE_CAROUSEL uses the carousel; any other layout value falls back to the
                // stacked list, and an empty filtered list hides both.
                if(layout == AnnouncementLayout.IMAGE_CAROUSEL){
                    showCarouselView();
                    showAnnouncementCarousel(filtered);
                } else {
                    showStackedView();
                    showStackedAnnouncements(filtered);
                }
            } else {
                hideAnnouncements();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Log.e("CategoryListFragment", "An error occurred while fetching announcements.", throwable);
            hideAnnouncements();
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            // Adding the subscription to disposables lets onDestroy cancel a request still in
            // flight.
            disposables.add(disposable);
        }
    }

    /**
     * Replaces the secondary text with the browse-only message and hides the location button.
     */
    private void showTruckBrowseOnly() {
        foodTruckSecondaryText.setText(getActivity().getResources().getString(R.string.food_truck_banner_closed_browse_products_text));
        viewTruckLocationButton.setVisibility(View.GONE);
    }

    /**
     * Shown for food-truck businesses unless purchase is disabled with a message, the case in
     * which onCreateView shows only that message. An optional add-on image is loaded into the
     * card, and the current time decides between the open and closed texts.
     */
    private void updateFoodTruckBanner() {
        Optional<String> message = storeFrontConfigs.getPurchaseDisabledMessage(getActivity());
        boolean IS_FOOD_TRUCK = BusinessHelper.isFoodTruckBusiness(business.getPluginSummary());

        if(IS_FOOD_TRUCK && (purchaseAllowed || !message.isPresent())){
            foodTruckBannerCard.setVisibility(View.VISIBLE);
            Optional<String> foodTruckBannerUrl = BusinessHelper.getFoodTruckBannerUrl(business.getActivatedAddOns());
            if (foodTruckBannerUrl.isPresent()){
                ImageView foodTruckBannerImage = (ImageView) foodTruckBannerCard.findViewById(R.id.foodTruckBannerImage);
                ImageLoadHelper.loadUrlImage(getActivity(), foodTruckBannerUrl.get(), foodTruckBannerImage);
            }

            // Uses the device's current local time; Calendar.MONTH is zero-based, 0 for January,
            // and is passed to openHourHelper unchanged.
            Calendar today = Calendar.getInstance();
            int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
            int month = today.get(Calendar.MONTH);
            int year = today.get(Calendar.YEAR);
            int hour = today.get(Calendar.HOUR_OF_DAY);
            int minute = today.get(Calendar.MINUTE);
            boolean isOpen = openHourHelper.isThisValidTime(dayOfMonth, month, year, hour, minute);

            // Purchase disabled counts as closed even inside open hours; the click listeners are
            // attached only in the open case.
            if(!isOpen || !BusinessHelper.isPurchaseAllowed(getActivity())){
                showTruckClosedMessage(dayOfMonth, month, year, hour, minute);
            } else {
                showTruckOpenTime(dayOfMonth, month, year);
                foodTruckBannerCard.setOnClickListener(this::onTruckBannerClick);
                viewTruckLocationButton.setOnClickListener(this::onTruckLocationClick);
            }
        } else {
            foodTruckBannerCard.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the primary text as an error and says closed. If the shop is closed today or is not
     * still to open, only browsing is offered; otherwise the closed button shows when it opens.
     */
    private void showTruckClosedMessage(int dayOfMonth, int month, int year, int hour, int minute) {
        foodTruckPrimaryText.setTextColor(getActivity().getResources().getColor(R.color.error_label));
        foodTruckPrimaryText.setText(getActivity().getResources().getString(R.string.food_truck_banner_closed_text));
        if(openHourHelper.isShopClosedToday(dayOfMonth, month, year) ||
            !openHourHelper.isFoodTruckYetToOpen(dayOfMonth, month, year, hour, minute)) {
            showTruckBrowseOnly();
        } else {
            showTruckOpensAt(dayOfMonth, month, year);
        }
    }

    /**
     * Swaps the pickup helper text for the serving-from wording and the short AM and PM markers
     * for their full forms, then renders the result as HTML.
     */
    private void showTruckOpenTime(int dayOfMonth, int month, int year) {
        String openHoursString = openHourHelper.getBusinessOpenTime(dayOfMonth, month, year, CollectionMethod.PICK_UP.name());
        openHoursString = openHoursString.replace(getActivity().getResources().getString(R.string.purchase_screen_pickup_helper_text),
                getActivity().getResources().getString(R.string.food_truck_banner_opened_serving_from));

        openHoursString = openHoursString.replace(BusinessHoursCommonUtil.AM, BusinessHoursCommonUtil.FULL_AM);
        openHoursString = openHoursString.replace(BusinessHoursCommonUtil.PM, BusinessHoursCommonUtil.FULL_PM);

        foodTruckSecondaryText.setText(Html.fromHtml(openHoursString));
    }

    /**
     * Keeps the text before the first "to", so a string such as "from 9:00 AM to 5:00 PM" becomes
     * "from 9:00 AM ", then swaps in the opening-at wording and full AM and PM markers for the
     * closed button.
     */
    private void showTruckOpensAt(int dayOfMonth, int month, int year) {
        String openHoursString = openHourHelper.getBusinessOpenTime(dayOfMonth, month, year, CollectionMethod.PICK_UP.name());
        openHoursString = openHoursString.split("to")[0];
        openHoursString = openHoursString.replace(getActivity().getResources().getString(R.string.purchase_screen_pickup_from_helper_text),
                getActivity().getResources().getString(R.string.food_truck_banner_opening_at_button_text));

        openHoursString = openHoursString.replace(BusinessHoursCommonUtil.AM, BusinessHoursCommonUtil.FULL_AM);
        openHoursString = openHoursString.replace(BusinessHoursCommonUtil.PM, BusinessHoursCommonUtil.FULL_PM);

        foodTruckSecondaryText.setText(getActivity().getResources().getString(R.string.food_truck_banner_closed_browse_products_text));
        viewTruckLocationButton.setVisibility(View.GONE);
        foodTruckClosedButton.setVisibility(View.VISIBLE);
        foodTruckClosedButton.setText(Html.fromHtml(openHoursString));
    }

    /**
     * Returning true from onTouch consumes each event so the list neither scrolls nor takes taps;
     * false lets events through. Each call installs new listeners on both lists.
     */
    private void setListsTouchLocked(boolean locked) {
        categoriesView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return locked;
            }
        });

        bundlesView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return locked;
            }
        });
    }

    /**
     * Skipped when only bundles are shown, hiding the category section instead.
     */
    private void setupCategoryList() {
        if (!categoryDisplayPriority.equalsIgnoreCase("ONLY_PRODUCT_BUNDLE")) {
            this.categoriesView.setItemViewCacheSize(viewCacheSize);
            this.categoriesView.setDrawingCacheEnabled(true);
            this.categoriesView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Each list gets its own layout manager from pageHelper, since one LayoutManager
            // instance cannot serve two RecyclerViews.
            this.categoriesView.setLayoutManager(pageHelper.createLayoutManager());
            RecyclerView.ItemDecoration itemDecoration = pageHelper.createItemDecoration();
            if (itemDecoration != null) {
                this.categoriesView.addItemDecoration(itemDecoration);
            }

            this.categoryAdapter = pageHelper.createCategoryAdapter();
            this.categoriesView.setAdapter(this.categoryAdapter);
        } else {
            categoryContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setupCategoryList: skipped when only categories are shown, hiding the bundle section
     * instead.
     */
    private void setupBundleList() {
        if (!categoryDisplayPriority.equalsIgnoreCase("ONLY_CATEGORY")) {
            this.bundlesView.setItemViewCacheSize(viewCacheSize);
            this.bundlesView.setDrawingCacheEnabled(true);
            this.bundlesView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            this.bundlesView.setLayoutManager(pageHelper.createLayoutManager());
            RecyclerView.ItemDecoration itemDecoration = pageHelper.createItemDecoration();
            if (itemDecoration != null) {
                this.bundlesView.addItemDecoration(itemDecoration);
            }

            this.bundleAdapter = pageHelper.createBundleAdapter();
            this.bundlesView.setAdapter(this.bundleAdapter);
        } else {
            bundleContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches recent purchases in the background, then fills the ongoing-order banner, the order
     * image, the delivery tracking card and the curbside banner on the main thread.
     */
    public class OngoingOrdersTask extends AsyncTask<String, Activity, Object> {

        private Context context;
        private TextView mStatusView;

        public OngoingOrdersTask(Context context, TextView statusView) {
            this.context = context;
            this.mStatusView = statusView;
        }

        /**
         * Objects.requireNonNull stops here when the fragment has no activity. The purchase
         * history fragment replaces the main content and is added to the back stack, so back
         * returns to this page.
         */
        private void onViewOrdersClick(View view) {
            Activity activity = CategoryListFragment.this.getActivity();
            Objects.requireNonNull(activity);
            activity.getIntent().getStringExtra("ORDER_TRX_ID_INTENT");
            Fragment newFragment = PurchaseHistoryFragment.newInstance();
            CategoryListFragment.this.getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content_layout, newFragment)
                    .addToBackStack("")
                    .commit();
            CategoryListFragment.this.getActivity().setTitle("Purchase History");
        }

        @Override
        protected Object doInBackground(String... params) {
            Object object  = null;
            try {

                String userToken = AppPreferences.getUserToken(context);
                String buziId = AppPreferences.getPreferredStore(context);

                String urlString = String.format("/business/%s/purchases/lookup/start/0/limit/20", buziId);
                RestClient client = new RestClient(context);

                object = client.getObjectWithAuthorization(urlString, userToken, PurchaseHistoryResponse.class);
                Log.d("JSON", "JSON object recieved in Async Task  \n >> " + object.toString());

            } catch (Exception e) {
                Log.d("CategoryListFragment", e.getMessage() , e.fillInStackTrace());
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);
            if (result != null && result instanceof  PurchaseHistoryResponse) {
                PurchaseHistoryResponse responseList = (PurchaseHistoryResponse) result;
                if(responseList.getPurchases() != null) {
                    // Counts in-progress purchases but stops at 10, e.g. 12 in-progress orders
                    // among 20 give "10".
                    String count = String.valueOf((int) Stream.of(responseList.getPurchases()).filter(purchaseHistory -> {
                        return isInProgressStatus(purchaseHistory);
                    }).limit(10).count());

                    String imageUrl = null;
                    // Both predicates test the same statuses, so anyMatch guarantees that
                    // findFirst finds an element for get(); the image is that purchase's first
                    // entry.
                    if(Stream.of(responseList.getPurchases()).anyMatch(purchaseHistory -> {
                        return isOpenStatus(purchaseHistory);
                    })) {
                        PurchaseHistory purchaseHistory = Stream.of(responseList.getPurchases())
                                .filter(purchaseHistory_ -> {
                                    return isActiveStatus(purchaseHistory_);
                                })
                                .findFirst()
                                .get();
                        PurchaseOrderItem orderItem = purchaseHistory.getPurchaseEntries().get(0);
                        imageUrl = orderItem.getImage();
                    }

                    // Both delivery predicates test the same conditions, so once anyMatch succeeds
                    // findFirst finds the first trackable order, whose tracking card starts
                    // TransactionSyncAsyncTask with its id, estimated time, tracking URL and
                    // total.
                    if((business.getDeliveryProviders() != null &&
                            !(business.getDeliveryProviders().size() == 0)) &&
                            Stream.of(responseList.getPurchases()).anyMatch(purchaseHistory -> {
                                return hasTrackableDeliveryInfo(purchaseHistory);
                            })) {
                        final PurchaseHistory purchaseHistory = Stream.of(responseList.getPurchases())
                                .filter(purchaseHistory_ -> {
                                    return isTrackableDeliveryStatus(purchaseHistory_);
                                })
                                .findFirst()
                                .get();

                        if(purchaseHistory != null) {
                            trackingMapCard.setVisibility(View.VISIBLE);
                            trackingMapCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new TransactionSyncAsyncTask(
                                            purchaseHistory.getTransactionId(),
                                            purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getDeliveryEstimatedTime(),
                                            purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl(),
                                            String.valueOf(purchaseHistory.getTotalAmount()),
                                            CategoryListFragment.this.getActivity())
                                            .execute("");
                                }
                            });
                        }
                    }

                    // A null or blank image URL falls back to the default image.
                    if (imageUrl == null || imageUrl.trim().isEmpty()) {
                        ongoingProductImage.setImageResource(R.drawable.default_image);
                        Log.d("CategoryList", "Invalid Image for URL [" + imageUrl + "]");
                    } else {
                        Log.d("CategoryList", "Loading Image for URL [" + imageUrl + "]");
                        ImageLoadHelper.loadUrlImage(context, imageUrl, ongoingProductImage);
                    }
                    System.out.println(imageUrl);
                    // Looks only at the first 10 unfinished purchases and is true when any of them
                    // has the CURBSIDE pickup subtype.
                    boolean isCurbside = Stream.of(responseList.getPurchases())
                            .filter(purchaseHistory -> {
                                return isUnfinishedStatus(purchaseHistory);
                            })
                            .limit(10)
                            .anyMatch(purchase -> {
                                return isCurbsidePickup(purchase);
                            });

                    // The banner text comes from resources in the stored language code, with the
                    // count formatted into it; a count of "0" leaves the banner hidden.
                    if(!count.equalsIgnoreCase("0")) {
                        String language = AppPreferences.getLanguageCode(context);
                        String bannerText = LocaleUtils.getLocalizedResources(context, language).getString(R.string.category_on_going_order_count_text);
                        ongoingOrdersText.setText(String.format(bannerText, count));
                        viewOrdersButton.setOnClickListener(View -> {
                            onViewOrdersClick(View);
                        });
                        if (ongoingBannerLayout != null) {
                            ongoingBannerLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    if(isCurbside) {
                        if (curbsideBannerLayout != null) {
                            curbsideBannerLayout.setVisibility(View.VISIBLE);
                        }

                        // Chooses the call-the-store wording when the storefront enables curbside
                        // store contact.
                        if(BusinessHelper.StoreFrontConfigs.isCurbsideContactStoreEnabled(getContext())) {
                            curbsideBannerText.setText(Html.fromHtml(context.getString(R.string.curbside_banner_text_for_call_store)));
                        } else {
                            curbsideBannerText.setText(Html.fromHtml(context.getString(R.string.curbside_banner_text)));
                        }
                    } else {
                        if(curbsideBannerLayout != null) {
                            curbsideBannerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * PENDING, ACCEPTED or READY, ignoring case; the other status helpers below apply the same
         * three statuses.
         */
        private static boolean isInProgressStatus(PurchaseHistory purchaseHistory) {
           return purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING") ||
                purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED") ||
                purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY");
       }

        private static boolean isOpenStatus(PurchaseHistory purchaseHistory) {
            return purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING") ||
                    purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED") ||
                    purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY");
        }

        private static boolean isActiveStatus(PurchaseHistory purchaseHistory) {
           return purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING") ||
                purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED") ||
                purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY");
        }

        /**
         * Null subtype is false; CURBSIDE is matched in any case.
         */
        private static boolean isCurbsidePickup(PurchaseHistory purchase) {
            return purchase.getPickupMethodSubtype() != null &&
                purchase.getPickupMethodSubtype().equalsIgnoreCase("CURBSIDE");
        }

        /**
         * Needs delivery info, gateway info and a tracking URL that is not blank after trimming,
         * e.g. "  " fails, plus a PENDING, ACCEPTED or READY status.
         */
        private static boolean hasTrackableDeliveryInfo(PurchaseHistory purchaseHistory) {
           return purchaseHistory.getDeliveryInfo() != null && purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo() != null
                && purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl() != null
                && !purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl().trim().equals("")
                && (
                purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED")
                    || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY")
                    || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING")
               );
        }

        private static boolean isTrackableDeliveryStatus(PurchaseHistory purchaseHistory) {
           return purchaseHistory.getDeliveryInfo() != null && purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo() != null
                && purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl() != null
                && !purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl().trim().equals("")
                && (
                purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED")
                    || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY")
                    || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING")
               );
        }

        private static boolean isUnfinishedStatus(PurchaseHistory purchaseHistory) {
              return purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING") ||
                    purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED") ||
                    purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY");
        }

    }

    /**
     * Runs the same purchase request as OngoingOrdersTask but only sets up the delivery tracking
     * card.
     */
    public class DeliveryTrackingTask extends AsyncTask<String, Activity, Object> {

        private Context context;

        DeliveryTrackingTask(Context context) {
            this.context = context;
        }

        /**
         * Same test as hasTrackableDeliveryInfo: non-blank tracking URL under delivery and gateway
         * info, and status ACCEPTED, READY or PENDING.
         */
        private static boolean hasTrackableDelivery(PurchaseHistory purchaseHistory) {
           return purchaseHistory.getDeliveryInfo() != null && purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo() != null
                && purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl() != null
                && !purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl().trim().equals("")
                && (purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED")
                    || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY")
                    || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING"));
        }

        private static boolean hasTrackableDeliveryOrder(PurchaseHistory purchaseHistory) {
           return purchaseHistory.getDeliveryInfo() != null && purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo() != null
                && purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl() != null
                && !purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl().trim().equals("")
                && (purchaseHistory.getPurchaseStatus().equalsIgnoreCase("ACCEPTED")
                    || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("READY")
                    || purchaseHistory.getPurchaseStatus().equalsIgnoreCase("PENDING"));
        }

        @Override
        protected Object doInBackground(String... params) {
            Object object  = null;
            try {

                String userToken = AppPreferences.getUserToken(context);
                String urlString = String.format("/business/%s/purchases/lookup/start/0/limit/20", AppPreferences.getPreferredStore(context));
                RestClient client = new RestClient(context);

                object = client.getObjectWithAuthorization(urlString, userToken, PurchaseHistoryResponse.class);
                Log.d("JSON", "JSON object recieved in Async Task  \n >> " + object.toString());

            } catch (Exception e) {
                Log.d("CategoryListFragment", e.getMessage() , e.fillInStackTrace());
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Requires purchases, at least one delivery provider and a trackable order; the filter
            // repeats the anyMatch test, so get() finds that first order.
            if(result != null && result instanceof  PurchaseHistoryResponse) {
                PurchaseHistoryResponse responseList = (PurchaseHistoryResponse) result;
                if(responseList.getPurchases() != null &&
                        business.getDeliveryProviders() != null &&
                        !(business.getDeliveryProviders().size() == 0) &&
                         Stream.of(responseList.getPurchases())
                             .anyMatch(purchaseHistory -> {
                                 return hasTrackableDelivery(purchaseHistory);
                             })) {

                       final PurchaseHistory purchaseHistory = Stream.of(responseList.getPurchases())
                               .filter(purchaseHistory_ -> {
                                   return hasTrackableDeliveryOrder(purchaseHistory_);
                               })
                               .findFirst()
                               .get();

                       if (purchaseHistory != null) {
                           trackingMapCard.setVisibility(View.VISIBLE);
                           trackingMapCard.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   new TransactionSyncAsyncTask(
                                           purchaseHistory.getTransactionId(),
                                           purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getDeliveryEstimatedTime(),
                                           purchaseHistory.getDeliveryInfo().getDeliveryGatewayInfo().getTrackingUrl(),
                                           String.valueOf(purchaseHistory.getTotalAmount()),
                                           CategoryListFragment.this.getActivity())
                                           .execute("");
                               }
                           });
                       }
                }
            }
        }
    }
}
