/*
 * Shows the products of business categories as swipeable pages, one page per category in the
 * loaded list, and opens on the category whose id and name arrive in the launch intent. It also
 * fills a product grid from that category's cached product group. Category and product data come
 * from a Realm opened in onCreate and closed in onDestroy. A change listener on the product group
 * query refreshes the pager and redraws the grid. The activity also shows a cart button with an
 * item count, a network error banner and a database update overlay, driven by callbacks it
 * registers with the app object in each onResume.
 */
package io.jalrivik.basic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ui.fragment.ProductListFragment;

import app.melvitro.BusinessCacheHelper;
import app.melvitro.RealmProvider;

import app.util.AppPreferences;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductFullDetailsCache;
import io.jalrivik.basic.rest.domain.cache.ProductSummaryCache;
import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.widget.CustomTabLayout;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import ui.adapter.ProductGridAdapter;

import java.util.ArrayList;
import java.util.List;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ProductGridListActivity extends BaseJalrivikActivity implements ConnectivityReceiver.ConnectivityListener,
        RealmDbUpdateReceiver.RealmDbUpdateListener{

    /**
     * Built over the realm field in onCreate; every category and product query here goes through
     * it.
     */
    private BusinessCacheHelper categoryRepository;
    private ViewPager viewPager;
    /**
     * Live query result used for the tab pages and for titles; the pager adapter reads its size
     * and entries on each call, so pages follow its current contents.
     */
    private RealmResults<BusinessCategoryCache> categories;
    private ProductGridListActivity.CategoryPagerAdapter pagerAdapter;
    private GridView productsGridView;
    /**
     * The product group query for the launch category, kept so onDestroy can detach the listener
     * from the same result it was added to.
     */
    private RealmResults<BusinessCategoryCache> categoriesResult;
    /**
     * Assigned in onCreate to one of two listeners chosen by tab count, before
     * loadCategoryProducts attaches it.
     */
    private RealmChangeListener categoriesListener;
    private Context context;
    private Realm realm;
    /**
     * These two fields hold this instance's views. onCreate assigns both.
     */
    private FloatingActionButton cartFab;
    private TextView cartCountView;
    /**
     * Static, so one flag is shared by every instance of this activity; onCreate clears it, and
     * onResume plays the cart animation only while it is set, then clears it again.
     */
    private static boolean cartAnimationPending;

    private FrameLayout dbUpdateProgressView;
    private LinearLayout networkErrorView;

    /**
     * Makes the incomplete payments check open its screen at most once per activity instance.
     */
    private boolean paymentsChecked = false;
    /**
     * The flag is set only when the payments screen is actually opened, so an empty retry list
     * leaves it false and the next connection checks again.
     */
    private void updateNetworkState(boolean connected) {
        if (connected) {
            networkErrorView.setVisibility(View.GONE);
            if (!paymentsChecked) {
                List<?> paymentReferences = AppPreferences.getRetryPayments(getApplicationContext());
                if(paymentReferences.size()>0){
                    startActivity(new Intent(this,InCompletePaymentsActivity.class) );
                    paymentsChecked = true;
                }
            }
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the cached product group for categoryId, attaches categoriesListener to it, and
     * shows the product summaries of the first group found; with no group the grid gets an empty
     * list.
     */
    private void loadCategoryProducts(String categoryId, String categoryName){
        ArrayList<ProductSummaryCache> productList = new ArrayList<>();

        categoriesResult = categoryRepository.getProductGroup(categoryId);
        categoriesResult.addChangeListener(categoriesListener);

        // Only the first result is read; for example, a group with three full product details
        // gives a grid of their three summaries in the same order.
        if(categoriesResult!=null && categoriesResult.size()>0){
            for(ProductFullDetailsCache productFullDetails : categoriesResult.get(0).getProductsFullDetails()){
                productList.add(productFullDetails.getProductSummary());
            }
        }
        showProducts( productList, categoryName, categoryId );
    }

    /**
     * Builds a new adapter on each call rather than updating the old one, so each redraw replaces
     * the grid's contents as a whole.
     */
    private void showProducts( ArrayList<ProductSummaryCache> productList, String categoryName, String categoryId ){

        ProductGridAdapter appetizerAdapter = new ProductGridAdapter(context,
                productList, categoryName, categoryId);
        appetizerAdapter.notifyDataSetChanged();
        productsGridView.setAdapter(appetizerAdapter);
    }
    
    /**
     * Starts the main screen in a new task with a marker extra, whose key and value are the same
     * string, asking for notifications; openCart does the same with a cart marker.
     */
    public void openNotifications(){
        Intent intent = new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SHOW_NOTIFICATIONS", "SHOW_NOTIFICATIONS");
        startActivity(intent);
    }



    public void openCart() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SHOW_MY_CART", "SHOW_MY_CART");
        startActivity(intent);
    }

    /**
     * Database update callbacks: progress shows the overlay, onComplete hides it, and onFailed
     * leaves it as it is.
     */
    @Override
    public void onProgress() {
        dbUpdateProgressView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onFailed() {
        //Do nothing
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        updateNetworkState(isConnected);
    }

    @Override
    public void onComplete() {
        dbUpdateProgressView.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.product_grid_tab_view);
        // Tints the back arrow with the app bar text colour; SRC_ATOP keeps the arrow's shape and
        // replaces its colour.
        final Drawable upArrow = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.app_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Get category info from intent
        Intent intent = getIntent();
        // Either extra may be absent; a null categoryId then matches no tab below, since equals
        // with null is false.
        final String categoryName = intent.getStringExtra( "CATEGORY_NAME_INTENT" );
        final String categoryId = intent.getStringExtra( "CATEGORY_ID_INTENT" );


        setTitle(categoryName);
        context = getApplicationContext();
        realm = RealmProvider.openRealm(context);
        categoryRepository = new BusinessCacheHelper(realm);
        // Loaded before the adapter is set, because getCount reads its size as soon as the pager
        // asks.
        categories = categoryRepository.getActiveOrderAheadCategories();

        pagerAdapter = new ProductGridListActivity.CategoryPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pagerView);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby category
        // fragments are not rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a position beyond the current category list before reading its
                // name for the title.
                if(categories.size() > position){
                    ProductGridListActivity.this.setTitle( categories.get(position).getCategory().getName() );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CustomTabLayout tabLayout = (CustomTabLayout) findViewById(R.id.slidingTabs);

        LinearLayout customTabView = (LinearLayout) findViewById(R.id.customTabView);
        LinearLayout simpleTabView = (LinearLayout) findViewById(R.id.simpleTabView);

        productsGridView = (GridView) findViewById(R.id.productsGridView);

        tabLayout.setupWithViewPager(viewPager);

        // Selects the tab whose category id matches the launch id; the list index works as a tab
        // index because setupWithViewPager makes one tab per adapter page in the same order.
        for (BusinessCategoryCache businessCategory : categories) {
            if (businessCategory.getCategory().getId().equals(categoryId)) {
                tabLayout.getTabAt(categories.indexOf(businessCategory)).select();
            }
        }

        DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();

        // Screen width in dp; for example, 1080 px at density 2.625 gives about 411.4 dp.
        float dpWidth = displaymetrics.widthPixels / displaymetrics.density;

        // The cast applies before the division, so 411.4 dp gives 411 / 3 = 137.
        int idealMinWidth = (int)dpWidth / 3;

        // With a single tab, the simple header view replaces the tab strip.
        if(tabLayout.getTabCount() == 1 ){

            customTabView.setVisibility(View.GONE);
            simpleTabView.setVisibility(View.VISIBLE);

            // This listener always redraws, clearing the grid when the result is empty, and logs
            // each product name.
            categoriesListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>() {
                @Override
                public void onChange(RealmResults<BusinessCategoryCache> categories) {
                    ArrayList<ProductSummaryCache> productList = new ArrayList<ProductSummaryCache>();
                    ProductGridListActivity.this.pagerAdapter.notifyDataSetChanged();

                    if(categories.size() > 0){
                        for(ProductFullDetailsCache productFullDetails : categories.get(0).getProductsFullDetails()){
                            Log.d("ProductGridListActivity", productFullDetails.getProductSummary().getName() );
                            productList.add(productFullDetails.getProductSummary());
                        }
                    }
                    showProducts(productList, categoryName, categoryId);
                }
            };
        }else{
            // Unlike the single tab listener, this one redraws the grid only when the result has a
            // group, so an empty result leaves the last products shown.
            categoriesListener = new RealmChangeListener<RealmResults<BusinessCategoryCache>>() {
                @Override
                public void onChange(RealmResults<BusinessCategoryCache> categories) {
                    ProductGridListActivity.this.pagerAdapter.notifyDataSetChanged();

                    ArrayList<ProductSummaryCache> productList = new ArrayList<ProductSummaryCache>();

                    if(categories.size() > 0){
                        for(ProductFullDetailsCache productFullDetails : categories.get(0).getProductsFullDetails()){
                            productList.add(productFullDetails.getProductSummary());
                        }
                        showProducts(productList, categoryName, categoryId);
                    }
                }
            };
            // Sets the minimum width of the tab layout itself, not of each tab.
            tabLayout.setMinimumWidth( idealMinWidth );
            // Fixed tabs when all of them fit at the minimum width, scrollable tabs otherwise
            if(tabLayout.getTabCount() < dpWidth / idealMinWidth ){
                tabLayout.setTabMode(1);
                tabLayout.setTabGravity(0);
            }else{
                // For four tabs on 411.4 dp this gives 411 / 4 = 102, and the tabs scroll.
                idealMinWidth = (int)dpWidth/tabLayout.getTabCount();
                tabLayout.setMinimumWidth( idealMinWidth );
                tabLayout.setTabMode( TabLayout.MODE_SCROLLABLE );
            }
        }
        // Runs after either branch has set categoriesListener, so the listener attached to the
        // query is already assigned.
        loadCategoryProducts(categoryId, categoryName);

        cartFab = (FloatingActionButton) findViewById(R.id.cartActionFab);
        cartCountView = (TextView) findViewById(R.id.cartItemCount);

        cartAnimationPending = false;

        // Hides the cart button and count when the cart is empty; onResume repeats this check each
        // time the activity returns.
        if(CartHelper.getItemCount(context) == 0){
            cartFab.setVisibility(View.GONE);
            cartCountView.setVisibility(View.INVISIBLE);
        }

        cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCart();
            }
        });

        // Read by updateNetworkState and the update callbacks, which are first reached from
        // onResume after onCreate has set these views.
        networkErrorView = (LinearLayout) findViewById(R.id.networkErrorView);
        dbUpdateProgressView  = (FrameLayout ) findViewById(R.id.db_update_progress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate main menu.
        getMenuInflater().inflate(R.menu.actionbar_actions_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener before closing the realm that owns the result, so no further
        // change notification reaches this activity.
        categoriesResult.removeChangeListener(categoriesListener);
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar button clicks
        switch (item.getItemId()) {
            case R.id.action_notification:
                openNotifications();
                return true;
            case android.R.id.home:
                // The home arrow finishes this activity rather than building an up navigation
                // stack.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Both animations are loaded on each resume, even when none plays.
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.animate_shake);
        Animation revealAnimation = AnimationUtils.loadAnimation(context,R.anim.animate_pop_in);
        if(cartFab != null){
            int count = CartHelper.getItemCount(context);
            if( count == 0){
                cartFab.setVisibility(View.GONE);
                cartCountView.setVisibility(View.INVISIBLE);
            }else{
                cartFab.setVisibility(View.VISIBLE);
                cartCountView.setText(String.valueOf(count));
                cartCountView.setVisibility(View.VISIBLE);
                // Fades the count in after 400 ms over 150 ms while the button shakes and the
                // count pops in; the flag is then cleared, so this plays once per setting.
                if(cartAnimationPending){
                    cartCountView.setAlpha(0.0f);
                    cartCountView.animate().setStartDelay(400).alpha(1.0f).setDuration(150);
                    cartFab.startAnimation(shakeAnimation);
                    cartCountView.startAnimation(revealAnimation);
                    cartAnimationPending = false;
                }
            }
        }

        // Registers this instance with the app object on every resume, so connectivity and
        // database callbacks reach the visible screen. It then applies the current connection
        // state at once rather than waiting for a change.
        JalrivikApp.getInstance().setConnectivityListener(this);
        JalrivikApp.getInstance().setRealmDbUpdateListener(this);
        updateNetworkState( ConnectivityReceiver.isConnected() );
    }

    /**
     * One page per entry of categories. Each page is a product list fragment given the category id
     * and name under the same keys this activity reads from its own intent.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            int count = categories.size();
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged,
            // so the listeners' refresh rebuilds all fragments with current category data.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory().getName();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment productListFragment = new ProductListFragment();
            Bundle args = new Bundle();
            args.putString("CATEGORY_ID_INTENT", categories.get(position).getCategory().getId());
            args.putString("CATEGORY_NAME_INTENT", categories.get(position).getCategory().getName());
            productListFragment.setArguments(args);
            return productListFragment;
        }
    }

}
