package io.jalrivik.basic.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import app.cart.AddRewardsFragment;
import app.cart.AppSettingsFragment;
import app.cart.CartFragment;
import app.cart.CategoryListFragment;
import app.cart.ContactUsFragment;
import app.cart.FavouritesFragment;
import app.cart.GroupOrderingFragment;
import app.cart.MerchantViewFragment;
import app.cart.MyRewardsFragment;
import app.cart.NotificationsFragment;
import app.cart.PurchaseHistoryFragment;
import app.cart.RewardsV2Fragment;
import app.consumer.ConsumerAccountService;
import app.errors.AppException;
import app.util.AppPreferences;
import app.util.LocaleUtils;
import app.util.PaymentRetryStorage;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.domain.MerchantConfiguration;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a navigation drawer over one content area (R.id.main_content_layout) that
 * shows one section at a time: home (categories and bundles), cart, favourites, group ordering,
 * rewards (points or stamp cards), adding rewards to a past order, purchase history,
 * notifications, contact us, settings and the merchant's own pages. The action bar carries the
 * cart with its item count, the store switch (multi-store businesses) and the notifications
 * button.
 * <p>
 * The first section comes from the intent: GCM_MESSAGE_ID or SHOW_NOTIFICATIONS open
 * notifications, SHOW_MY_CART the cart, ORDER_TRX_ID_INTENT the purchase history for that order,
 * MAIN_ACTIVITY_FRAG_INTENT the named tab (AppPreferences.NavigationTab / MainFragmentType), and
 * a verification finished during checkout (MOBILE_VERIFICATION_PURCHASE_SEND,
 * EMAIL_VERIFICATION_TRIGGER_POINT = EMAIL_VERIFICATION_FROM_CHECKOUT) or a store migration
 * (NEW_MIGRATED_MID) returns to the cart; anything else opens home. A signed-in user's profile is
 * refreshed from the server for the drawer header; an expired session leads to sign-in.
 */
public class MainActivity extends BaseJalrivikActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";
    private static final String SELECTED_SECTION_STATE = "MAIN_ACTIVITY_SELECTED_SECTION";
    /**
     * Menu ids of the merchant pages added at run time; resource ids never fall in this range.
     */
    private static final int MERCHANT_ITEM_BASE_ID = Menu.FIRST + 1000;
    /**
     * Drawer order of the first merchant page: after contact us and settings, before the account
     * items (main_drawer_navigation).
     */
    private static final int MERCHANT_ITEM_FIRST_ORDER = 30;

    /**
     * Set through MainActivityInjector, so this field must not become private.
     */
    ConsumerAccountService sessionManager;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private TextView drawerUserName;
    private TextView drawerUserEmail;
    private TextView drawerStoreName;
    private TextView cartCountView;
    private List<MerchantConfiguration> merchantPages = new ArrayList<>();
    /**
     * The drawer item of the section on show; 0 before the first section is chosen.
     */
    private int selectedItemId;
    /**
     * The account is fetched once per screen, on the first resume with a signed-in user.
     */
    private boolean profileRefreshed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs first, so sessionManager is set before the profile refresh below.
        ((JalrivikApp) getApplicationContext()).appComponent.main2Injector().build3().injectMain(this);
        super.onCreate(savedInstanceState);
        // A language picked in settings recreates this screen; its strings are read in that
        // language from here on.
        String languageCode = AppPreferences.getLanguageCode(this);
        if (!TextUtils.isEmpty(languageCode)) {
            LocaleUtils.setLocale(this, languageCode);
        }
        setContentView(R.layout.main_activity_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
        navigationView = (NavigationView) findViewById(R.id.mainNavigationView);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        drawerUserName = (TextView) header.findViewById(R.id.mainDrawerUserName);
        drawerUserEmail = (TextView) header.findViewById(R.id.mainDrawerUserEmail);
        drawerStoreName = (TextView) header.findViewById(R.id.mainDrawerStoreName);
        LinearLayout storeArea = (LinearLayout) header.findViewById(R.id.mainDrawerStoreArea);
        // The store line opens the store list only where there is another store to pick.
        storeArea.setOnClickListener(v -> {
            if (hasStoreChoice()) {
                closeDrawer();
                openStore();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    R.string.main_drawer_open_description, R.string.main_drawer_close_description);
            drawerLayout.addDrawerListener(drawerToggle);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        addMerchantPages();

        if (savedInstanceState == null) {
            openSectionFromIntent(getIntent());
        } else {
            // The fragment manager restores the section itself (after a language change, for
            // example); only the drawer mark is put back.
            selectedItemId = savedInstanceState.getInt(SELECTED_SECTION_STATE, R.id.main_nav_home);
            markSelected(selectedItemId);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * A running main screen that is brought to the front (CLEAR_TOP, a notification tap) opens
     * the section the new intent asks for.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openSectionFromIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_SECTION_STATE, selectedItemId);
    }

    /**
     * The sign-in state, store and cart may have changed on another screen, so the drawer, its
     * header and the cart count are refreshed on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateDrawerItems();
        updateDrawerHeader(null);
        refreshProfile();
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    // ---- Sections opened by the fragments and adapters hosted here ----

    /**
     * The cart button of the home page.
     */
    public void openCart() {
        showSection(R.id.main_nav_cart, null);
    }

    /**
     * Used after a favourite was added to the cart.
     */
    public void showCartFragment() {
        showSection(R.id.main_nav_cart, null);
    }

    /**
     * Called by the cart buttons of the rewards, history and contact screens and by the dialogs'
     * "View Cart": it shows the cart.
     */
    public void showPurchaseHistoryFragment() {
        showSection(R.id.main_nav_cart, null);
    }

    /**
     * Home, where ordering starts; used to leave the rewards screens for the menu.
     */
    public void openPreOrderFragment() {
        showSection(R.id.main_nav_home, null);
    }

    // ---- Intent routing ----

    private void openSectionFromIntent(Intent intent) {
        Bundle args = null;
        int itemId = R.id.main_nav_home;
        if (intent != null) {
            String checkoutTrigger = intent.getStringExtra("EMAIL_VERIFICATION_TRIGGER_POINT");
            if (intent.hasExtra("GCM_MESSAGE_ID") || intent.getStringExtra("SHOW_NOTIFICATIONS") != null) {
                itemId = R.id.main_nav_notifications;
                if (intent.hasExtra("GCM_MESSAGE_ID")) {
                    args = new Bundle();
                    args.putLong("GCM_MESSAGE_ID", intent.getLongExtra("GCM_MESSAGE_ID", -1L));
                }
            } else if (intent.getStringExtra("SHOW_MY_CART") != null) {
                itemId = R.id.main_nav_cart;
            } else if (intent.getStringExtra("ORDER_TRX_ID_INTENT") != null) {
                itemId = R.id.main_nav_purchase_history;
                args = new Bundle();
                args.putString("ORDER_TRX_ID_INTENT", intent.getStringExtra("ORDER_TRX_ID_INTENT"));
            } else if (intent.getStringExtra("MAIN_ACTIVITY_FRAG_INTENT") != null) {
                itemId = itemForTab(intent.getStringExtra("MAIN_ACTIVITY_FRAG_INTENT"));
            } else if (intent.getStringExtra("MOBILE_VERIFICATION_PURCHASE_SEND") != null
                    || "EMAIL_VERIFICATION_FROM_CHECKOUT".equals(checkoutTrigger)
                    || intent.getStringExtra("NEW_MIGRATED_MID") != null) {
                // The checkout was interrupted by a verification or a store migration; it goes on
                // from the cart.
                itemId = R.id.main_nav_cart;
            }
        }
        showSection(itemId, args);
    }

    /**
     * The extra holds a NavigationTab (or MainFragmentType) name; an unknown name opens home.
     */
    private static int itemForTab(String tabName) {
        AppPreferences.NavigationTab tab;
        try {
            tab = AppPreferences.NavigationTab.valueOf(tabName);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Unknown main screen tab " + tabName);
            return R.id.main_nav_home;
        }
        switch (tab) {
            case CART:
                return R.id.main_nav_cart;
            case PURCHASE_HISTORY:
                return R.id.main_nav_purchase_history;
            case MY_REWARDS:
                return R.id.main_nav_my_rewards;
            case GROUP_ORDERING:
                return R.id.main_nav_group_ordering;
            case REWARDS_V2:
                return R.id.main_nav_rewards_v2;
            default:
                return R.id.main_nav_home;
        }
    }

    // ---- Sections ----

    /**
     * Replaces the content with the section's fragment and marks its drawer item. Sections are
     * not stacked: back from any section other than home returns home.
     */
    private void showSection(int itemId, Bundle args) {
        Fragment fragment = createSection(itemId);
        if (fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A section opened over another (purchase history from the home banner) is dropped too.
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.main_content_layout, fragment);
        // A dialog button may ask for a section after the state was saved; the section is still
        // shown rather than lost with an exception.
        if (fragmentManager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
        selectedItemId = itemId;
        markSelected(itemId);
        invalidateOptionsMenu();
    }

    private Fragment createSection(int itemId) {
        if (itemId == R.id.main_nav_home) {
            return CategoryListFragment.newInstance();
        } else if (itemId == R.id.main_nav_cart) {
            return CartFragment.newInstance();
        } else if (itemId == R.id.main_nav_favourites) {
            return FavouritesFragment.newInstance();
        } else if (itemId == R.id.main_nav_group_ordering) {
            return GroupOrderingFragment.newInstance();
        } else if (itemId == R.id.main_nav_rewards_v2) {
            return RewardsV2Fragment.newInstance();
        } else if (itemId == R.id.main_nav_my_rewards) {
            return MyRewardsFragment.newInstance();
        } else if (itemId == R.id.main_nav_add_rewards) {
            return new AddRewardsFragment();
        } else if (itemId == R.id.main_nav_purchase_history) {
            return PurchaseHistoryFragment.newInstance();
        } else if (itemId == R.id.main_nav_notifications) {
            return NotificationsFragment.newInstance();
        } else if (itemId == R.id.main_nav_contact_us) {
            return ContactUsFragment.newInstance();
        } else if (itemId == R.id.main_nav_settings) {
            return AppSettingsFragment.newInstance();
        } else if (itemId >= MERCHANT_ITEM_BASE_ID && itemId < MERCHANT_ITEM_BASE_ID + merchantPages.size()) {
            MerchantConfiguration page = merchantPages.get(itemId - MERCHANT_ITEM_BASE_ID);
            MerchantViewFragment fragment = MerchantViewFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("MERCHANT_SETTING_URL", page.getValue());
            args.putString("MERCHANT_SETTING_TITLE", page.getName());
            fragment.setArguments(args);
            return fragment;
        }
        return null;
    }

    /**
     * setCheckedItem clears the mark of the item checked before, whatever its group.
     */
    private void markSelected(int itemId) {
        if (navigationView.getMenu().findItem(itemId) != null) {
            navigationView.setCheckedItem(itemId);
        }
    }

    // ---- Drawer ----

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        closeDrawer();
        if (itemId == R.id.main_nav_change_store) {
            openStore();
            return false;
        } else if (itemId == R.id.main_nav_sign_in) {
            openSignIn();
            return false;
        } else if (itemId == R.id.main_nav_sign_out) {
            confirmSignOut();
            return false;
        }
        showSection(itemId, null);
        return true;
    }

    /**
     * One drawer item per merchant page of the asset merchant_configurations/merchant_settings.json
     * (name is the title, value the address), shown in MerchantViewFragment.
     */
    private void addMerchantPages() {
        List<MerchantConfiguration> configurations = PaymentRetryStorage.loadMerchantConfigurations(this);
        merchantPages = new ArrayList<>();
        if (configurations == null) {
            return;
        }
        Menu menu = navigationView.getMenu();
        for (MerchantConfiguration configuration : configurations) {
            if (configuration == null || TextUtils.isEmpty(configuration.getName())
                    || TextUtils.isEmpty(configuration.getValue())) {
                continue;
            }
            int itemId = MERCHANT_ITEM_BASE_ID + merchantPages.size();
            merchantPages.add(configuration);
            menu.add(R.id.main_nav_more_group, itemId, MERCHANT_ITEM_FIRST_ORDER + merchantPages.size() - 1,
                    configuration.getName())
                    .setCheckable(true);
        }
    }

    /**
     * Shows only what applies: favourites, adding rewards and sign-out need a signed-in user;
     * the rewards items follow the business plugins (points or stamp cards); the store switch
     * needs a multi-store business with more than one active store.
     */
    private void updateDrawerItems() {
        Menu menu = navigationView.getMenu();
        boolean signedIn = isSignedIn();
        boolean hasPlugins = hasPluginList();
        boolean pointsRewards = hasPlugins && BusinessHelper.isRewardsEnabledBusiness(this);
        boolean stampCards = hasPlugins && BusinessHelper.isStampCartEnabledBusiness(this);
        boolean purchaseAllowed = BusinessHelper.isPurchaseAllowed(this);

        setItemVisible(menu, R.id.main_nav_cart, purchaseAllowed);
        setItemVisible(menu, R.id.main_nav_favourites, signedIn && purchaseAllowed);
        setItemVisible(menu, R.id.main_nav_group_ordering, purchaseAllowed);
        setItemVisible(menu, R.id.main_nav_rewards_v2, pointsRewards);
        setItemVisible(menu, R.id.main_nav_add_rewards, pointsRewards && signedIn);
        setItemVisible(menu, R.id.main_nav_my_rewards, stampCards);
        setItemVisible(menu, R.id.main_nav_change_store, hasStoreChoice());
        setItemVisible(menu, R.id.main_nav_sign_in, !signedIn);
        setItemVisible(menu, R.id.main_nav_sign_out, signedIn);

        // A configured rewards tab name replaces the default title.
        MenuItem rewardsItem = menu.findItem(R.id.main_nav_rewards_v2);
        if (rewardsItem != null && pointsRewards) {
            com.annimon.stream.Optional<String> tabName = BusinessHelper.StoreFrontConfigs.getRewardsTabName(this);
            if (tabName.isPresent() && !tabName.get().isEmpty()) {
                rewardsItem.setTitle(tabName.get());
            }
        }
    }

    /**
     * The plugin checks read the preferred store, else the base business, and need its plugin
     * list.
     */
    private boolean hasPluginList() {
        BusinessInfo businessInfo = BusinessHelper.getPreferredBusinessInfo(this);
        if (businessInfo == null) {
            businessInfo = BusinessHelper.getBusinessInfo(this);
        }
        return businessInfo != null && businessInfo.getPluginSummary() != null;
    }

    private static void setItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Name and email of the signed-in user ("Guest" otherwise) and the preferred store's name. A
     * fresh server copy of the account, when given, takes the place of the stored one.
     */
    private void updateDrawerHeader(ConsumerUserEntry freshAccount) {
        String firstName = null;
        String lastName = null;
        String email = null;
        if (freshAccount != null) {
            firstName = freshAccount.getFirstName();
            lastName = freshAccount.getLastName();
            email = freshAccount.getEmail() != null ? freshAccount.getEmail() : freshAccount.getUsername();
        } else if (isSignedIn()) {
            SessionAccount account = AppPreferences.getUserAccountDetails(this);
            if (account != null) {
                firstName = account.getFirstName();
                lastName = account.getLastName();
                email = account.getEmail() != null ? account.getEmail() : account.getUsername();
            }
        }

        String fullName = joinName(firstName, lastName);
        if (!isSignedIn()) {
            drawerUserName.setText(R.string.main_drawer_guest_name);
            drawerUserEmail.setVisibility(View.GONE);
        } else {
            drawerUserName.setText(fullName.isEmpty() ? getString(R.string.main_drawer_signed_in_name) : fullName);
            drawerUserEmail.setText(email);
            drawerUserEmail.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        }

        String storeName = AppPreferences.getPreferredStoreName(this);
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(this);
        if (TextUtils.isEmpty(storeName) && businessInfo != null) {
            storeName = businessInfo.getBusinessName();
        }
        drawerStoreName.setText(storeName);
        drawerStoreName.setVisibility(TextUtils.isEmpty(storeName) ? View.GONE : View.VISIBLE);
    }

    private static String joinName(String firstName, String lastName) {
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            name.append(firstName.trim());
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName.trim());
        }
        return name.toString();
    }

    /**
     * Reloads a signed-in user's account for the drawer header, once per screen. An expired
     * session shows the sign-in prompt (handleError); other failures keep the stored account on
     * show.
     */
    private void refreshProfile() {
        if (profileRefreshed || !isSignedIn() || sessionManager == null) {
            return;
        }
        profileRefreshed = true;
        disposables.add(sessionManager.fetchConsumerAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ConsumerUserEntry>() {
                    @Override
                    public void onSuccess(ConsumerUserEntry account) {
                        updateDrawerHeader(account);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.w(TAG, "Could not refresh the consumer account", error);
                        if (error instanceof AppException && ((AppException) error).isTokenError()) {
                            handleError((AppException) error);
                        }
                    }
                }));
    }

    private boolean isSignedIn() {
        return !TextUtils.isEmpty(AppPreferences.getUserToken(this));
    }

    private boolean hasStoreChoice() {
        return AppPreferences.isMultiStoreBusiness(this) && AppPreferences.getActiveBusinessCount(this) > 1;
    }

    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    // ---- Screens started from here ----

    public void openStore() {
        Intent intent = new Intent(this, BusinessStoresActivity.class);
        intent.putExtra("STORE_ACTIVITY_FRAG_INTENT", AppPreferences.getPreferredStore(getApplicationContext()));
        startActivity(intent);
    }

    private void openSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
    }

    private void confirmSignOut() {
        AppPreferences.showConfirmDialog(null, getString(R.string.main_drawer_sign_out_confirm_message), null, this,
                AppPreferences.DialogStatus.NONE, getString(R.string.main_drawer_sign_out),
                getString(R.string.main_drawer_sign_out_cancel), view -> signOut());
    }

    /**
     * SignOutActivity ends the session; it starts a new task, so back does not return here.
     */
    private void signOut() {
        Intent intent = new Intent(this, SignOutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // ---- Action bar ----

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        getMenuInflater().inflate(R.menu.actionbar_multistore_main, menu);

        MenuItem cartItem = menu.findItem(R.id.main_action_cart);
        View cartView = cartItem.getActionView();
        cartCountView = (TextView) cartView.findViewById(R.id.mainActionCartCount);
        cartView.setOnClickListener(v -> openCart());

        MenuItem storeItem = menu.findItem(R.id.storeHint);
        if (storeItem != null) {
            if (!hasStoreChoice()) {
                storeItem.setVisible(false);
            } else if (storeItem.getActionView() != null) {
                View storeView = storeItem.getActionView();
                TextView storeNameView = (TextView) storeView.findViewById(R.id.storeName);
                if (storeNameView != null) {
                    storeNameView.setText(AppPreferences.getPreferredStoreName(getApplicationContext()));
                }
                storeView.setOnClickListener(v -> openStore());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The cart button shows the number of items, and is hidden on the cart itself and when the
     * business takes no orders.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cartItem = menu.findItem(R.id.main_action_cart);
        if (cartItem != null) {
            boolean showCart = selectedItemId != R.id.main_nav_cart && BusinessHelper.isPurchaseAllowed(this);
            cartItem.setVisible(showCart);
            int count = CartHelper.getItemCount(this);
            if (cartCountView != null) {
                cartCountView.setText(String.valueOf(count));
                cartCountView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.main_action_cart) {
            openCart();
            return true;
        } else if (itemId == R.id.action_notification) {
            showSection(R.id.main_nav_notifications, null);
            return true;
        } else if (itemId == R.id.storeHint) {
            openStore();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the drawer first, then a section opened over another, then returns home from
     * any other section; only back from home leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (selectedItemId != R.id.main_nav_home) {
            showSection(R.id.main_nav_home, null);
        } else {
            super.onBackPressed();
        }
    }
}
