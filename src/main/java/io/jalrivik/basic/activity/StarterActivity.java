/*
 * Runs the app's start screen. On creation it injects dependencies, settles the UI language,
 * starts business caching, opens a Realm and picks a layout from boolean resources. onResume
 * checks device security, rebinds login helpers and listeners, and registers for the
 * "registrationComplete" broadcast. That broadcast, a connectivity change or a retry calls
 * loadStoreData, whose observer stores the fetched StoreConfig and hands off to onStoreDataLoaded.
 * From there it shows an app-update panel, runs terms re-acceptance and navigation for logged-in
 * users, or shows the welcome screen for guests. Rx subscriptions share one CompositeDisposable,
 * and the Realm is closed in onDestroy.
 */
package io.jalrivik.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import category.CategoryView;
import com.annimon.stream.Optional;
import app.di.ActivityComponent2;
import app.di.SettingsInjector;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.errors.AppException;
import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.fcm.RegistrationIntentService;
import io.jalrivik.basic.rest.AppUpdateInfo;
import io.jalrivik.basic.rest.domain.NumberStatus;
import io.jalrivik.basic.rest.request.NumberVerificationRequest;
import io.jalrivik.basic.rest.response.ConsumerTermsResponse;
import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.jalrivik.basic.util.helper.BusinessCacheService;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.widget.RalewayTextView;
import io.realm.Realm;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.observer.ResponseObserver;
import com.google.android.gms.common.GoogleApiAvailability;
import app.melvitro.RealmProvider;
import androidx.appcompat.content.res.AppCompatResources;
import app.scheduling.SchedulerProvider;
import app.common.ConnectionResult;
import app.service.AccountRepository;
import app.service.BusinessService;
import app.social.FacebookLoginHelper;
import app.social.SyncManager;
import app.checkout.AutoUserCreationTask;
import app.checkout.BusinessCachingAsyncTask;
import app.checkout.NumberVerificationAsyncTask;
import app.util.AppPreferences;
import app.util.AppSecurityChecker;
import app.util.LocaleUtils;
import app.util.TermsDialogHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts as connectivity and Realm-update listener. Of those callbacks, only onConnectivityChanged
 * does work; onComplete, onProgress and onFailed are empty here.
 */
@SuppressLint("LongLogTag")
public class StarterActivity extends BaseJalrivikActivity implements ConnectivityReceiver.ConnectivityListener, RealmDbUpdateReceiver.RealmDbUpdateListener {

    private static final String TAG = "StarterActivity";
    /**
     * Each Rx subscription made here (store config, terms status, terms acceptance) adds its
     * Disposable on subscribe, so onDestroy can cancel them all with one call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * keepWaiting and timeoutMillis drive the wait loop of the thread started in onCreate. With
     * keepWaiting left true, the 500 default allows five 100 ms sleeps before push registration is
     * checked.
     */
    protected boolean keepWaiting = true;
    protected int timeoutMillis = 500;
    /**
     * Set to this in onCreate. Helpers, the wait thread's runOnUiThread and string lookups all go
     * through it.
     */
    private Activity hostActivity;
    private EditText mobileNumberEditText;
    private CheckBox termsCheckBox;
    private RalewayTextView termsConditionsTextView;
    private Button mobileNumberSubmitButton;
    private BroadcastReceiver registrationReceiver;
    private SyncManager syncManager;
    private FacebookLoginHelper authManager;
    private RalewayTextView welcomeTextView;
    private RalewayTextView welcomeLongTextView;
    private LinearLayout businessLoadingView;
    private TextView loadingViewText;
    private ProgressBar progressBar;
    private Button retryButton;
    private Realm realm;
    private BusinessCacheDateAccessHelper cacheDateHelper;
    private LinearLayout buttonSet;
    private LinearLayout buttonSetOfflineMode;
    private LinearLayout socialLoginView;
    private LinearLayout updateAppView;
    private RelativeLayout googleSignInView;
    private RelativeLayout facebookLoginView;
    private TextView termsAndConditionsView;
    private LinearLayout signInButtonArea;
    private LinearLayout termView;
    private Button continueButton;
    private Button signUpButton;
    private Button signInButton;
    private Button updateAppButton;
    private TextView updateAppMessageTextView;

    /**
     * Device languages accepted by resolveLanguage when no saved user language exists. Any other
     * device language falls back to "en".
     */
    private List<String> supportedLanguages = Arrays
            .asList("en", "es", "de", "fr");


    /**
     * Created only when the start_with_account_creation layout is chosen in onCreate.
     */
    private CategoryView categoryView;

    /**
     * The four injected fields are filled by activityInjector and appInjector at the start of
     * onCreate, before super.onCreate runs.
     */
    @Inject
    AppSecurityChecker connectivityHelper;
    @Inject
    BusinessService storeRepository;
    /**
     * Starts as the injected value. Each successful fetch in StoreDataObserver.onSuccess replaces
     * it, so the welcome flags and login checks read the latest fetched config.
     */
    @Inject
    BusinessService.StoreConfig storeConfig;
    @Inject
    AccountRepository termsRepository;
    private ActivityComponent2 activityInjector;
    private SettingsInjector appInjector;

    /**
     * Used for error code BIS-E-1003. Shows the update-app panel and hides the guest, sign-in and
     * sign-up buttons and the loading panel, leaving buttonSet visible at the end.
     */
    private void showErrorLayout() {
        updateAppView.setVisibility(View.VISIBLE);
        buttonSet.setVisibility(View.GONE);
        signInButtonArea.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        signInButton.setVisibility(View.GONE);
        signUpButton.setVisibility(View.GONE);
        businessLoadingView.setVisibility(View.GONE);
        buttonSet.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the loading panel on screen and puts the error's display message in its text. The
     * retry button it reveals calls onRetryClk, which reruns loadStoreData.
     */
    private void showRetryError(AppException e) {
        loadingViewText.setText(e.getDisplayMessage());
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opened from onResume when the device security check fails. The dialog's only button ends the
     * activity through onCancelClick. The local alias holds the activity because inside the
     * anonymous listener this refers to the listener.
     */
    private void showDialog(String message) {
        final StarterActivity onEnrollClickListener = this;
        AppPreferences.showConfirmDialog(null,
                message,
                null,
                this,
                AppPreferences.DialogStatus.FAILURE,
                "OKAY",
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onEnrollClickListener.onCancelClick(view);

                    }
                });
    }

    /**
     * Applies the store flags in order, so later ones override earlier ones. With both auto-login
     * and sign-in-required set, the guest button and sign-in area end hidden, the sign-in button
     * shows, and the sign-up button reads as continue. Either social flag reveals the shared
     * social panel. Views not touched here keep the state showLoading or the layout gave them.
     */
    private void showWelcomeScreen() {
        businessLoadingView.setVisibility(View.GONE);
        buttonSet.setVisibility(View.VISIBLE);

        // Also applies the guest button background, through applyGuestButtonStyle.
        applyWelcomeAnchor();

        if (storeConfig.isAutoLoginEnabled()) {
            signInButtonArea.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            signUpButton.setText(hostActivity
                    .getString(R.string.standalone_starter_screen_continue_btn_text));
            termView.setVisibility(View.VISIBLE);
        }
        if (storeConfig.isFacebookLoginEnabled()) {
            facebookLoginView.setVisibility(View.VISIBLE);
            socialLoginView.setVisibility(View.VISIBLE);
        }
        if (storeConfig.isGoogleSignInEnabled()) {
            googleSignInView.setVisibility(View.VISIBLE);
            socialLoginView.setVisibility(View.VISIBLE);
        }
        if (storeConfig.isSignInRequired()){
            continueButton.setVisibility(View.GONE);
            signInButtonArea.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
        }
        // When the hidden flag is set, only the long welcome view is hidden; welcomeTextView keeps
        // its earlier visibility.
        if (!storeConfig.isWelcomeTextHidden()) {
            welcomeTextView.setVisibility(View.VISIBLE);
        } else {
            welcomeLongTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order. Pending email verification, when the business enables it, wins first.
     * Next a non-empty user token is required; with an empty token the method returns without
     * changing screens. With a token, a saved temp-password warning routes to account recovery.
     * Otherwise the order-ahead flag chooses MainActivity or the store list.
     */
    private void navigateToNextScreen() {
        if (BusinessHelper.isEmailVerificationEnabled(getApplicationContext()) && !storeConfig.isEmailVerified()) {
            openEmailVerification();
            return;
        }
        String userToken = AppPreferences.getUserToken(hostActivity);
        if(!"".equals(userToken)) {
            String savedTempPassword = AppPreferences.getTempPasswordWarning(hostActivity);
            if(!"".equals(savedTempPassword)) {
                Intent recoverAccountIntent = new Intent(hostActivity, RecoverAccountV2Activity.class);
                // The starter is finished before the next screen starts, so back from that screen
                // does not return here.
                hostActivity.finish();
                hostActivity.startActivity(recoverAccountIntent);

            } else {
                if(storeConfig.isOrderAheadEnabled()) {
                    openMainActivity();
                }else {
                    Log.d(TAG, "Order Ahead plugin is not activated for the business");
                    openBusinessStores();
                }
            }
        }
    }

    /**
     * Called on every onCreate. Calling startService on a service that is already running delivers
     * another start command to it rather than creating a second instance.
     */
    private void startBusinessCacheService() {
        // create a service for caching business data.
        Intent businessCacheServiceIntent = new Intent(StarterActivity.this,
                BusinessCacheService.class);
        startService(businessCacheServiceIntent);

    }

    /**
     * Reads the anchor string resource. "default" centres vertically, "top" pins to top-centre,
     * and "space_between" pins to bottom-centre. An empty or unknown value leaves the gravity from
     * the layout. The guest button style is applied afterwards in every case.
     */
    private void applyWelcomeAnchor() {
        String anchorPosition = getResources()
                .getString(R.string.welcome_screen_content_anchor);
        if (!TextUtils.isEmpty(anchorPosition)) {
            switch (anchorPosition) {
                case "default":
                    buttonSet.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                case "top":
                    buttonSet.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    break;
                case "space_between":
                    buttonSet.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    break;
            }
        }

        applyGuestButtonStyle();
    }

    /**
     * Sends the acceptance request built by AppPreferences on a background scheduler and observes
     * on the main thread, so navigation touches views on the UI thread. If the reply is still not
     * the latest version, or the call fails (only logged), the screen does not change.
     */
    private void checkTermsAccepted() {
        ResponseObserver<ConsumerTermsResponse> observer = new ResponseObserver<ConsumerTermsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(ConsumerTermsResponse value) {
                if(value.isUpdatedToLatest()){
                    navigateToNextScreen();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "An error occurred while completing the request", e);
            }
        };

        termsRepository.acceptConsumerTerms(AppPreferences.buildConsumerTermsRequest())
                .subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches the user's terms status. An up-to-date reply goes straight to navigateToNextScreen.
     * Otherwise the terms dialog opens: accept sends the acceptance through checkTermsAccepted,
     * and decline falls back to the welcome screen. Errors are only logged.
     */
    private void checkTermsReAcceptance() {
        ResponseObserver<ConsumerTermsResponse> observer = new ResponseObserver<ConsumerTermsResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onSuccess(ConsumerTermsResponse value) {
                if(value.isUpdatedToLatest()){
                    navigateToNextScreen();
                } else {
                    AppPreferences.showTermsDialog(hostActivity, view -> acceptClick(view),view -> declineClick(view));
                }
            }

            private void acceptClick(View view) {
                checkTermsAccepted();
            }

            private void declineClick(View view) {
                showWelcomeScreen();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "An error occurred while completing the request", e);
            }
        };

        termsRepository.getConsumerTermsStatus()
                .subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Scales by the system display density, and the int cast truncates. For example, density 2.0
     * turns 10 dp into 20 px, and density 2.625 gives 26.25, which becomes 26.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem()
                .getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    private void openMainActivity() {
        Intent navIntent = new Intent(StarterActivity.this,
                MainActivity.class);
        finish();
        startActivity(navIntent);
    }

    /**
     * Used by the guest button and by a stored VERIFIED number. A multi-store business goes to the
     * store list; any other business goes to MainActivity.
     */
    private void navigateAfterVerification() {
        if (AppPreferences.isMultiStoreBusiness(getApplicationContext())) {
            openBusinessStores();
        } else {
            openMainActivity();
        }
    }

    private void openBusinessStores() {
            Intent navIntent = new Intent(StarterActivity.this,
                    BusinessStoresActivity.class);
            finish();
            startActivity(navIntent);
    }

    private void openEmailVerification() {
        Intent navIntent = new Intent(StarterActivity.this,
                EmailVerificationActivity.class);
        // The extra tells EmailVerificationActivity it was opened from startup.
        navIntent.putExtra("EMAIL_VERIFICATION_TRIGGER_POINT",
                "EMAIL_VERIFICATION_FROM_STARTUP");
        finish();
        startActivity(navIntent);
    }

    /**
     * An AppException with code BIS-E-1001 or BIS-E-1002 only gets the retry message in the
     * loading panel. BIS-E-1003 switches to the error layout. Any other code shows the retry
     * message and is also passed to the shared handleError. A non-AppException is wrapped by
     * fromInternalError and goes to handleError alone, without revealing the retry button.
     */
    private void handleStoreError(final Throwable e) {
        AppException exception;
        if (e instanceof AppException) {
            exception = (AppException)e;
            switch (exception.getCode()) {
                case "BIS-E-1001":
                case "BIS-E-1002":
                    showRetryError(exception);
                    break;
                case "BIS-E-1003":
                    showErrorLayout();
                    break;
                default:
                    showRetryError(exception);
                    handleError(exception);
            }
        } else {
            exception = AppException.fromInternalError(e, this);
            handleError(exception);
        }
    }

    /**
     * Starts the business caching task first, then checks for an app update, then branches on
     * login state.
     */
    private void onStoreDataLoaded() {
        BusinessCachingAsyncTask task = new BusinessCachingAsyncTask(
                hostActivity, cacheDateHelper, realm, null);
        task.execute("");

        Optional<AppUpdateInfo> appUpdateInfoOptional = BusinessHelper.OrderHeadConfigs.isAppUpdateNotificationEnabled(getApplicationContext());
        // The update panel takes over only when the notification config is present and its version
        // is above 297. The return then skips all login and welcome handling.
        if (appUpdateInfoOptional.isPresent() && 297 < appUpdateInfoOptional.get().getAppVersion()) {
            AppUpdateInfo appUpdateInfo = BusinessHelper.OrderHeadConfigs.isAppUpdateNotificationEnabled(getApplicationContext()).get();
            updateAppView.setVisibility(View.VISIBLE);
            // The message comes from the config's English field and is rendered as HTML.
            updateAppMessageTextView.setText(Html.fromHtml(appUpdateInfo.getMessage().getEn()));
            buttonSet.setVisibility(View.GONE);
            signInButtonArea.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            if (signInButton != null) {
                signInButton.setVisibility(View.GONE);
            }
            signUpButton.setVisibility(View.GONE);
            businessLoadingView.setVisibility(View.GONE);
            buttonSet.setVisibility(View.VISIBLE);
            updateAppButton.setText(hostActivity.getResources().getString(R.string.app_inactive_button_text));
            // Tapping the update button opens the store URL from the config through openStoreUrl.
            updateAppButton.setOnClickListener(view -> onUpdateClick(appUpdateInfo, view));
            return;
        }
        // A logged-in user goes through terms re-acceptance when the business enables it,
        // otherwise straight to navigation. A guest may get the age dialog on top of the welcome
        // screen, followed by the custom button labels and the welcome layout.
        if (storeConfig.isUserLoggedIn()) {
            if (BusinessHelper.StoreFrontConfigs.isTermsConditionsReAcceptEnabled(getApplicationContext())) {
                checkTermsReAcceptance();
            } else {
                navigateToNextScreen();
            }
        } else {
            // The age dialog appears only when the display text under this config key exists.
            Optional<String> optionalAgeConfirmDialogText = BusinessHelper.StoreFrontConfigs.getDisplayTextFromConfig(getApplicationContext(), "PurchaseRestrictedAge.Prompt.Message");
            if (optionalAgeConfirmDialogText.isPresent()) {
                showAgeConfirmDialog(optionalAgeConfirmDialogText.get());
            }
            setupSignUpButtonText(this);
            setupGuestButtonText(this);
            showWelcomeScreen();
        }
    }

    /**
     * Resets the screen to its loading state, then fetches the store config on a background
     * scheduler and observes on the main thread. Each call subscribes a new StoreDataObserver,
     * whose Disposable joins the shared set.
     */
    private void loadStoreData() {
        showLoading();
        ResponseObserver<BusinessService.StoreConfig> observer = new StoreDataObserver();
        storeRepository.getStoreConfig().subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void showMsisdnInput() {
        // A stored PENDING_VERIFICATION status resumes access verification, and VERIFIED skips
        // ahead. Any other stored status does nothing here. The layout is set in every case (onCreate
        // looks its views up next); only when no number is stored is the input screen filled in.
        NumberStatus numberStatus = AppPreferences.getUserNumberStatus(this);
        Log.d(TAG, "Received User Number - " + numberStatus);
        setContentView(R.layout.activity_msisdn_input_screen);
        if (numberStatus != null) {
            Log.d(TAG, "Received Number Status Details- " + numberStatus.toString());
            if (NumberStatus.Status.PENDING_VERIFICATION.equals(numberStatus.getStatus())) {
                openAccessVerification();
            } else if (NumberStatus.Status.VERIFIED.equals(numberStatus.getStatus())) {
                navigateAfterVerification();
            }
        } else {
            setupWelcomeText();
            termsCheckBox = findViewById(R.id.termsConditionsCheckbox);
            termsConditionsTextView = findViewById(R.id.termsConditionsTextview);
            termsConditionsTextView.setText(Html.fromHtml(getString(R.string.mobile_num_verify_screen_terms_conditions_msg)));
            termsConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
            // Appending puts the prefix resource at the end of the field, so typing continues
            // after it.
            mobileNumberEditText.append(getResources().getString(R.string.mobile_num_verify_screen_msisdn_prefix));
            mobileNumberSubmitButton = findViewById(R.id.mobileNumbSubmitButton);
        }
    }

    /**
     * Treats a missing language list and an empty one alike in setupLanguage.
     */
    private boolean isNullOrEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }

    private void onUpdateClick(AppUpdateInfo appUpdateInfo, View view) {
        openStoreUrl(appUpdateInfo.getPlayStoreUrl());
    }

    /**
     * A new helper is created on each tap, and the business terms dialog is shown for the tapped
     * view.
     */
    private void onTermsClick(View view) {
        TermsDialogHelper termsDialogHelper = new TermsDialogHelper();
        termsDialogHelper.showBusinessTermsDialog(view, this);
    }

    private void onCancelClick(final View view) {
        finish();
    }

    /**
     * Only the progress bar is hidden. The loading panel and its text stay visible, so
     * handleStoreError can write a retry message into them.
     */
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the panel with the default loading text and hides the retry button and every button
     * and social panel. A retry or connectivity change therefore starts from the same state. It
     * reads view fields looked up in onCreate, so it can run only after those lookups.
     */
    private void showLoading() {
        businessLoadingView.setVisibility(View.VISIBLE);
        loadingViewText.setText(hostActivity
                .getString(R.string.standalone_starter_screen_loading_business_data));
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        buttonSet.setVisibility(View.GONE);
        buttonSetOfflineMode.setVisibility(View.GONE);
        socialLoginView.setVisibility(View.GONE);
        updateAppView.setVisibility(View.GONE);
        googleSignInView.setVisibility(View.GONE);
        facebookLoginView.setVisibility(View.GONE);
    }

    /**
     * No action is taken on this callback.
     */
    @Override
    public void onComplete() {

    }

    /**
     * With a saved language equal to the device language, that locale is set without saving. If
     * they differ, the device language wins and is saved, even if it is not in supportedLanguages;
     * for example, saved "de" on a "fr" device becomes "fr". With nothing saved, a device language
     * in supportedLanguages is set and saved; any other, such as "ja", sets and saves "en".
     */
    private void resolveLanguage(String userLanguage, String deviceLanguage) {
        if (userLanguage != null) {
            if (userLanguage.equals(deviceLanguage)) {
                LocaleUtils.setLocale(this, userLanguage);
            } else {
                LocaleUtils.setLocale(this, deviceLanguage);
                saveLanguagePreference(this, deviceLanguage);
            }
        } else {
            if (supportedLanguages.contains(deviceLanguage)) {
                LocaleUtils.setLocale(this, deviceLanguage);
                saveLanguagePreference(this, deviceLanguage);
            } else {
                LocaleUtils.setLocale(this, "en");
                saveLanguagePreference(this, "en");
            }
        }
    }

    /**
     * resolveLanguage runs only when both the merchant and parent-business lists are null or
     * empty. If either list has entries, only a saved user language is applied; with none saved,
     * the locale is left alone. onCreate calls this before any setContentView.
     */
    private void setupLanguage() {

        String userLanguage = AppPreferences.getLanguageCode(this);
        List<String> merchantSupportedLanguages = BusinessHelper
                .getSupportedLanguagesOfMerchant(getApplicationContext());
        List<String> parentBusinessSupportedLanguages = BusinessHelper
                .getSupportedLanguagesOfParentBusiness(getApplicationContext());
        String deviceLanguage = Locale.getDefault().getLanguage();
        if (isNullOrEmpty(merchantSupportedLanguages)
                && isNullOrEmpty(parentBusinessSupportedLanguages)) {
            resolveLanguage(userLanguage, deviceLanguage);
        } else if(userLanguage != null){
            LocaleUtils.setLocale(this, userLanguage);
        }

    }

    /**
     * The app name's length is compared with the linebreak integer resource. For example, with a
     * threshold of 20, a 12-character name gets the one-line formatted greeting and the long view
     * hidden. A longer name gets the long greeting in 10 dp text, converted to pixels, with the
     * name in its own view. The null checks let layouts without the long view still work.
     */
    private void setupWelcomeText() {
        welcomeTextView = findViewById(R.id.welcomeTextView);
        welcomeLongTextView = findViewById(R.id.welcomeLongTextView);
        String appName = getString(R.string.app_name);
        if (appName.length() < getResources()
                .getInteger(R.integer.welcome_message_linebreak_char_count)) {
            welcomeTextView.setText(String.format(getString(R.string.mobile_num_verify_screen_welcome_msg), getString(R.string.app_name)));
            if (welcomeLongTextView != null) {
                welcomeLongTextView.setVisibility(View.GONE);
            }
        } else {
            welcomeTextView.setText(R.string.mobile_num_verify_screen_welcome_msg_long);
            welcomeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(10));
            if (welcomeLongTextView != null) {
                welcomeLongTextView.setVisibility(View.VISIBLE);
                welcomeLongTextView.setText(getString(R.string.app_name));
            }
        }

    }

    /**
     * Reads the English text for the guest button key. The layout label is replaced only when that
     * text is present and non-empty, whatever the current locale.
     */
    private void setupGuestButtonText(Activity activity) {
        Optional<String> optionalDisplayText = BusinessHelper.OrderHeadConfigs.getWelcomeScreenButtonText(activity, "WELCOME_SCREEN_CONTINUE_AS_GUEST_BUTTON", "en");
        if (optionalDisplayText.isPresent() && !TextUtils.isEmpty(optionalDisplayText.get())) {
            continueButton.setText(optionalDisplayText.get());
        }
    }

    /**
     * "filled" uses the theme button drawable and "default" the sign-in wrapper drawable. Any
     * other or empty value keeps the background from the layout.
     */
    private void applyGuestButtonStyle() {
        String guestButtonStyleType = getResources().getString(R.string.welcome_screen_continue_as_guest_button_style);
        if (!TextUtils.isEmpty(guestButtonStyleType)) {
            switch (guestButtonStyleType) {
              case "filled":
                  continueButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.theme_button_wrapper));
                  break;
              case "default":
                  continueButton.setBackground(AppCompatResources.getDrawable(this, R.drawable.sign_in_and_continue_as_guest_button_wrapper));
                  break;
            }
        }
    }

    /**
     * Maps each supported code to its native display name; the escapes give the accented letters
     * of the French and Spanish names. An unknown code is saved with an empty name.
     */
    private void saveLanguagePreference(Context context, String languageCode) {
        Log.i(TAG, "Setting language in shared prefs ");
        String languageName ="";
        switch(languageCode){
            case "en":
                languageName = "English";
                break;
            case "de":
                languageName = "Deutsch";
                break;
            case "fr":
                languageName = "Fran\u00e7ais";
                break;
            case "es":
                languageName = "Espa\u00f1ol";
                break;
        }

        AppPreferences.saveLanguage(context, languageCode, languageName);
    }

    /**
     * Reads the English text for the sign-up key, as the guest label does. The label is replaced
     * only when the text is present and non-empty.
     */
    private void setupSignUpButtonText(Activity activity) {
        Optional<String> optionalDisplayText = BusinessHelper.OrderHeadConfigs.getWelcomeScreenButtonText(activity, "WELCOME_SCREEN_SIGN_UP_BUTTON", "en");
        if (optionalDisplayText.isPresent() && !TextUtils.isEmpty(optionalDisplayText.get())) {
            signUpButton.setText(optionalDisplayText.get());
        }
    }

    /**
     * Used when the stored number status is PENDING_VERIFICATION. The starter is finished before
     * the verification screen opens.
     */
    public void openAccessVerification() {
        Intent accessVerificationIntent = new Intent(StarterActivity.this, AccessVerificationActivity.class);
        finish();
        startActivity(accessVerificationIntent);
    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onFailed() {

    }

    /**
     * Any change, connected or not, reloads the store data and resets the screen to its loading
     * state.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        loadStoreData();
    }

    /**
     * Every result is passed to the login helper and then to SyncManager, in that order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        authManager.handleActivityResult(requestCode, resultCode, intent);
        syncManager.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Opens the brand web link resource with ACTION_VIEW.
     */
    public void onJalrivikBrandClick(View view) {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.jalrivik_web_link)));
        startActivity(browseIntent);
    }

    /**
     * The terms box must be checked first and the number must match the pattern second; either
     * failure ends in one short message. A valid number with skip_msisdn_verify set is stored as a
     * VERIFIED NumberStatus JSON and opens MainActivity. Otherwise an async verification request
     * is sent with retry off. It uses views looked up only in the no-stored-number branch of
     * showMsisdnInput.
     */
    public void onClickMobileNumber(View view) {
        String message;
        if (termsCheckBox.isChecked()) {
            String mobileNumber = mobileNumberEditText.getText().toString();
            Log.d(TAG, "Received Mobile Number >> " + mobileNumber);
            if (AppPreferences.isValidPattern(mobileNumber)) {
                boolean skipMsgVrfcn = getResources()
                        .getBoolean(R.bool.skip_msisdn_verify);
                if (skipMsgVrfcn) {
                    NumberStatus number = new NumberStatus();
                    number.setMobileNumber(mobileNumber);
                    number.setStatus(NumberStatus.Status.VERIFIED);
                    String numberStr = new Gson().toJson(number);
                    // The old stored number is cleared before the new JSON record is saved.
                    AppPreferences.clearUserNumber(this);
                    AppPreferences.storeUserNumber(this, numberStr);
                    openMainActivity();
                } else {
                    NumberVerificationRequest request = new NumberVerificationRequest();
                    request.setMobileNumber(mobileNumber);
                    request.setRetry(false);
                    NumberVerificationAsyncTask task = new NumberVerificationAsyncTask(
                            request, this);
                    task.execute("");
                }

                return;
            } else {
                message = getResources().getString(R.string.invalid_mobile_number);
            }
        } else {
            message = getResources().getString(
                    R.string.mobile_num_verify_screen_terms_unchecked);
        }
        AppPreferences.showShortMessage(message, this);
    }

    /**
     * Injection runs before super.onCreate, so the injected fields are set before base-class
     * setup. Language, caching and Realm setup come before any layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityInjector = ((JalrivikApp)getApplicationContext()).appComponent.authInjector().build();
        activityInjector.inject(this);
        this.appInjector = ((JalrivikApp)getApplicationContext()).appComponent.profileInjector().build();
        this.appInjector.injectStarter(this);
        super.onCreate(savedInstanceState);
        hostActivity = this;
        setupLanguage();
        startBusinessCacheService();
        realm = RealmProvider.openRealm(hostActivity);
        cacheDateHelper = new BusinessCacheDateAccessHelper(hostActivity);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // When start_with_msisdn_verification is true, the phone-number layout is used. Otherwise
        // start_with_account_creation selects the category view layout, with welcome text set up
        // after it is attached.
        boolean skipMsgVrfcn = getResources().getBoolean(R.bool.start_with_msisdn_verification);
        if (skipMsgVrfcn) {
            showMsisdnInput();
        } else if (getResources().getBoolean(R.bool.start_with_account_creation)) {

            String categoryViewTheme = getResources().getString(R.string.category_view_theme);
            this.categoryView = new CategoryView(categoryViewTheme, this);
            setContentView(categoryView.getLayout());
            categoryView.attach(this);
            setupWelcomeText();
        }
        // These lookups read whichever layout was set above.
        businessLoadingView = findViewById(R.id.businessLoadingView);
        loadingViewText = findViewById(R.id.loadingViewText);
        progressBar = findViewById(R.id.progressCircle);
        retryButton = findViewById(R.id.starterScreenRetryBtn);
        buttonSet = findViewById(R.id.buttonSet);
        buttonSetOfflineMode = findViewById(R.id.buttonSetOfflineMode);
        socialLoginView = findViewById(R.id.social_login_view);
        updateAppView = findViewById(R.id.update_app_view);
        googleSignInView = findViewById(R.id.googleSignIn);
        facebookLoginView = findViewById(R.id.facebookLoginBtn);

        termsAndConditionsView = findViewById(R.id.termsAndConditionsView);
        // The terms text is rendered from HTML, and tapping it opens the business terms dialog.
        termsAndConditionsView.setText(Html.fromHtml(hostActivity.getResources().getString(R.string.auto_login_terms_and_conditions_text)));
        termsAndConditionsView.setOnClickListener(v -> onTermsClick(v));
        signInButtonArea = findViewById(R.id.signInButtonArea);
        continueButton = findViewById(R.id.continueButton);
        signUpButton = findViewById(R.id.signUpButton);
        signInButton = findViewById(R.id.signInButton);
        updateAppButton = findViewById(R.id.updateAppButton);
        termView = findViewById(R.id.termView);

        updateAppMessageTextView = findViewById(R.id.updateAppMessageTextView);
        // The app name is filled into the default update message. onStoreDataLoaded replaces this
        // text with the config's message when an update is advertised.
        updateAppMessageTextView.setText(String
                .format(getString(R.string.app_update_message),
                        getString(R.string.app_name)));

        // handles the end of the push notification registration.
        registrationReceiver = new BroadcastReceiver() {

            // called when the intent is received
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered only between onResume and onPause. A true
                // sentTokenToServer flag in the default preferences loads the store data; a false
                // or missing one shows the retry button with the E2001 message.
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    loadStoreData();
                } else {
                    progressBar.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingViewText.setText(getString(R.string.business_info_E2001));
                }
            }
        };

        // Waits off the UI thread, then posts the Play Services check to the UI thread. The
        // finally block makes the check run even if a sleep is interrupted.
        Thread thread = new Thread() {
            public void run() {
                try {
                    // wait while keepWaiting is set, up to timeoutMillis.
                    int threadWaitTime = 0;
                    // With keepWaiting true, the counted time goes 100, 200 and so on up to 500,
                    // so the loop ends after five sleeps. If keepWaiting turns false, the last
                    // sleep is not counted and the loop exits at the next test.
                    while (keepWaiting && (threadWaitTime < timeoutMillis)) {
                        Thread.sleep(100);
                        if (keepWaiting) {
                            threadWaitTime = threadWaitTime + 100;
                        }
                    }
                } catch (InterruptedException e) {
                } finally {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Check device for Play Services APK.
                            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(hostActivity) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                                // Start IntentService to register this application
                                // for push notifications.
                                Intent intent = new Intent(hostActivity, RegistrationIntentService.class);
                                startService(intent);
                            } else {
                                Log.e(TAG, "Google play Services Not Found");
                            }
                        }
                    });
                }
            }
        };
        thread.start();
        // Records app activation with the Facebook app events logger.
        AppEventsLogger.activateApp(getApplication());
        // onResume stops this helper's token tracking and creates a fresh one, so the helper built
        // here lasts only until the first resume.
        authManager = FacebookLoginHelper.create(this);
        syncManager = SyncManager.create(this);
        authManager.setupFacebookLogin();
        syncManager.initialize();
    }

    /**
     * Stops token tracking on the current helper and disposes pending subscriptions, so their
     * callbacks no longer touch views. It also closes the Realm opened in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        authManager.stopAccessTokenTracking();
        disposables.dispose();
        realm.close();
    }

    /**
     * Pairs with the registration in onResume, so the registration broadcast is handled only while
     * the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                registrationReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionResult result = connectivityHelper.checkDeviceSecurity();
        // A failed security check shows the dialog and returns before listeners, the receiver and
        // the caching task are set up, so this resume starts no store loading.
        if (!result.isPassed()) {
            showDialog(result.getMessage());
            return;
        }
        JalrivikApp.getInstance().setConnectivityListener(this);
        authManager.stopAccessTokenTracking();
        authManager = FacebookLoginHelper.create(this);
        authManager.setupFacebookLogin();
        JalrivikApp.getInstance().setRealmDbUpdateListener(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                registrationReceiver, new IntentFilter("registrationComplete"));

        // A caching task runs on every resume, in addition to the one started in
        // onStoreDataLoaded.
        new BusinessCachingAsyncTask(hostActivity, cacheDateHelper, realm,
                null).execute("");
    }

    /**
     * Linked to the retry button; it repeats the full loading flow.
     */
    public void onRetryClk(View view) {
        loadStoreData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Any exception is caught, including a null URL (Uri.parse throws on null) or no app to handle
     * it, and a toast is shown instead.
     */
    public void openStoreUrl(String playStoreUrl) {
        try {
            Uri url = Uri.parse(playStoreUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Business Details Not Found!", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Builds the age dialog from the confirm template with its header hidden. Accept while reject
     * is visible simply dismisses it. The first reject tap hides reject and rewrites both texts; a
     * later accept then dismisses, finishes and ends the process with System.exit(0). Touches
     * outside do not close it.
     */
    public void showAgeConfirmDialog(String message) {

        ViewGroup layout = (ViewGroup) LayoutInflater.from(hostActivity).inflate(R.layout.template_confirm_dialog, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity);
        builder.setView(layout);

        final LinearLayout dialogHeader = layout.findViewById(R.id.dialogBoxHeader);
        final TextView displayTextView = layout.findViewById(R.id.confirmTemplateMessage);
        final ImageView headerImage = layout.findViewById(R.id.confirmTemplateHeaderImage);
        final Button acceptBtn = layout.findViewById(R.id.confirmTemplateAcceptBtn);
        final Button rejectBtn = layout.findViewById(R.id.confirmTemplateRejectBtn);
        final Dialog dialog = builder.create();
        dialogHeader.setVisibility(View.GONE);
        acceptBtn.setText(getApplicationContext().getResources().getString(R.string.age_confirmation_confirm_button_text));
        rejectBtn.setText(getApplicationContext().getResources().getString(R.string.age_confirmation_reject_button_text));

        displayTextView.setText(message);
        headerImage.setVisibility(View.VISIBLE);
        headerImage.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.ic_exclamation_circle_thin));

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rejectBtn.getVisibility() == View.VISIBLE) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    finish();
                    System.exit(0);
                }
            }
        });

        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectBtn.setVisibility(View.GONE);
                acceptBtn.setText(getApplicationContext().getResources().getString(R.string.age_confirmation_on_cancel_button_text));
                displayTextView.setText(getApplicationContext().getResources().getString(R.string.age_confirmation_on_cancel_dislay_text));
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The guest path skips the token and terms checks and goes straight to the store list or
     * MainActivity.
     */
    public void startGuestLogin(View view) {
        navigateAfterVerification();
    }

    /**
     * Sign-in opens without finishing the starter, so back returns here.
     */
    public void startLoginActivity(View view) {
        Intent navIntent = new Intent(StarterActivity.this, SignInActivity.class);

        startActivity(navIntent);
    }

    /**
     * When the business enables auto consumer account creation, AutoUserCreationTask runs and the
     * sign-up intent is not used. Otherwise, or with no business info, SignUpActivity opens.
     */
    public void startRegistrationActivity(View view) {
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(this);
        Intent navIntent = new Intent(StarterActivity.this, SignUpActivity.class);
        if (businessInfo != null && businessInfo.isAutoConsumerAccountCreationEnabled()) {
            AutoUserCreationTask autoUserCreationTask = new AutoUserCreationTask(this);
            autoUserCreationTask.execute("");
        } else {
            startActivity(navIntent);
        }
    }

    /**
     * Acts only when business info exists. It tries the market: scheme first and falls back to the
     * web listing when no app handles it (ActivityNotFoundException). Without business info a
     * toast is shown.
     */
    public void updateApp(View view) {
        BusinessInfo businessInfo = BusinessHelper
                .getBusinessInfo(StarterActivity.this);
        if (businessInfo != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.storefront")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.storefront")));
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "Business Details Not Found!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Receives the store config fetch. onSuccess hides the progress bar, replaces the outer
     * storeConfig and continues in onStoreDataLoaded. onError logs, hides the progress bar and
     * routes the error to handleStoreError.
     */
    private final class StoreDataObserver implements ResponseObserver<BusinessService.StoreConfig> {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onSuccess(BusinessService.StoreConfig storeConfig) {
            hideLoading();
            // The assignment must come before onStoreDataLoaded, since its branches and
            // showWelcomeScreen read storeConfig.
            StarterActivity.this.storeConfig = storeConfig;
            onStoreDataLoaded();
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "An error occurred while fetching store data", e);
            hideLoading();
            handleStoreError(e);
        }
    }

}
