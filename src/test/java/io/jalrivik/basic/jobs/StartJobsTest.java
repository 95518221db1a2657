package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import backend.Accounts;
import backend.Call;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.fcm.JalrivikFcmListenerService;
import io.jalrivik.basic.util.helper.BusinessCacheService;
import io.realm.Realm;
import app.melvitro.RealmProvider;
import app.melvitro.BusinessCacheHelper;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Each from the start: the app's bootstrap, the start screen and its routes, auto
 * login, the integrity check, the catalogue sync, push, the receivers and the HTTP plumbing.
 */
@RunWith(AppRunner.class)
public class StartJobsTest {

    private static final String PASSWORD = "Harbour2024";

    @After
    public void restoreTheBusiness() {
        BusinessSetup.restore();
        Host.backend().business.requireDeviceIntegrity = false;
    }

    private static StarterActivity openStartScreen() {
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        return starter;
    }

    /** The graph and Fresco at process start; the cache service runs while the app is in front. */
    @Test
    public void theAppStartsItsPartsAndTheCacheService() {
        StarterActivity starter = Host.launch(StarterActivity.class);

        assertSame(JalrivikApp.getInstance(), starter.getApplication());
        assertNotNull(JalrivikApp.getInstance().appComponent);
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(Host.running(BusinessCacheService.class));
        Host.waitFor(() -> Host.backend().lastCall("GET", "/business/[^/]*/categories/all") != null, "the cache service's sync");

        Host.backgroundAndReturn(() -> assertFalse(Host.running(BusinessCacheService.class)));
        assertTrue(Host.running(BusinessCacheService.class));
    }

    /** A guest continues, picks a store and reaches the main screen with its catalogue. */
    @Test
    public void aGuestContinuesPicksAStoreAndReachesTheMainScreen() {
        openStartScreen();
        assertTrue(Host.find(R.id.signUpButton).isShown());

        Host.click(R.id.continueButton);
        Host.follow(BusinessStoresActivity.class);
        Host.tapText("Harbour Kitchen Downtown");

        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertNotNull(Host.backend().lastCall("GET", "/business/HK-DOWNTOWN/categories/all"));
    }

    /** The age prompt that the business configures comes over the welcome screen. */
    @Test
    public void theConfiguredAgePromptComesFirstAndRefusingEndsTheApp() {
        BusinessSetup.storeFrontConfig("PurchaseRestrictedAge.Prompt.Message", "{\"text\":{\"en\":\"Are you 21 or older?\"}}");
        StarterActivity starter = openStartScreen();
        assertNotNull(Host.dialog());
        assertTrue(Screen.texts(starter).contains("Are you 21 or older?"));

        Host.click(R.id.confirmTemplateRejectBtn);
        assertTrue(Screen.texts(starter).contains(starter.getString(R.string.age_confirmation_on_cancel_dislay_text)));
        ProcessExit.lastStatus = null;
        try {
            Host.click(R.id.confirmTemplateAcceptBtn);
        } catch (ProcessExit expected) {
            // the app ended its process
        }
        assertEquals(Integer.valueOf(0), ProcessExit.lastStatus);
    }

    /** A newer app version in the configuration shows the update layout instead of the buttons. */
    @Test
    public void aNewerVersionInTheConfigurationShowsTheUpdateLayout() {
        BusinessSetup.appConfig("App.Update.Notifications",
                "{\"message\":{\"en\":\"A new version is out\"},\"playStoreUrl\":\"https://play.example/app\",\"appVersion\":298}");
        StarterActivity starter = openStartScreen();

        assertTrue(Host.find(R.id.update_app_view).isShown());
        assertTrue(Screen.texts(starter).contains("A new version is out"));
        assertFalse(Host.find(R.id.continueButton).isShown());
        Host.click(R.id.updateAppButton);
        Intent store = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/app", store.getDataString());
    }

    /** A business whose subscription has run out gives a retry, which loads once it is back. */
    @Test
    public void anExpiredBusinessGivesARetry() {
        BusinessSetup.field("subscriptionStatus", "\"EXPIRED\"");
        StarterActivity starter = openStartScreen();
        assertTrue(Host.find(R.id.starterScreenRetryBtn).isShown());
        assertFalse(Host.find(R.id.continueButton).isShown());
        BusinessSetup.restore();
        Host.click(R.id.starterScreenRetryBtn);
        Host.waitFor(() -> Host.find(R.id.continueButton).isShown(), "the welcome buttons after the retry");
    }

    /** With auto-login, "continue" creates an account, keeps its token and opens the main screen. */
    @Test
    public void autoLoginCreatesAnAccountAndKeepsItsToken() {
        BusinessSetup.field("autoConsumerAccountCreationEnabled", "true");
        StarterActivity starter = openStartScreen();
        assertEquals(starter.getString(R.string.standalone_starter_screen_continue_btn_text), Host.text(R.id.signUpButton));
        assertFalse(Host.find(R.id.continueButton).isShown());
        Set<Accounts.User> before = new HashSet<>(Host.backend().accounts.all());

        Host.click(R.id.signUpButton);

        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        Accounts.User created = Host.backend().accounts.all().stream().filter(u -> !before.contains(u)).findFirst().get();
        int from = Host.backend().received().size();
        Host.launch(StarterActivity.class);
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(Users.calledAs(created, ".*/stores/details", from));
    }

    /** The integrity check is sent and passes; the app goes on. */
    @Test
    public void theIntegrityCheckIsSentAndPasses() {
        openStartScreen();
        Host.waitFor(() -> Host.backend().lastCall("POST", ".*/validate-integrity") != null, "the integrity check");
        Host.idle();
        assertTrue(Host.find(R.id.continueButton).isShown());
    }

    /** A failed verdict ends the app with the message the code shows. */
    @Test
    public void aFailedIntegrityVerdictEndsTheApp() {
        Host.backend().business.requireDeviceIntegrity = true;
        ProcessExit.lastStatus = null;
        StarterActivity starter;
        try {
            starter = Host.launch(StarterActivity.class);
            Host.waitFor(() -> ProcessExit.lastStatus != null, "the app to end");
        } catch (ProcessExit expected) {
            starter = null;
        }
        assertEquals(Integer.valueOf(0), ProcessExit.lastStatus);
        assertEquals(Host.application().getString(R.string.rooted_device_detection_message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picking a store syncs its catalogue into the Realm cache; the next sync asks with
     * If-Modified-Since, gets "unchanged" and keeps the cache; the sync tells the open screen.
     */
    @Test
    public void theCatalogueIsCachedAndTheNextSyncKeepsItWhenUnchanged() {
        openStartScreen();
        Host.click(R.id.continueButton);
        Host.follow(BusinessStoresActivity.class);
        Host.tapText("Harbour Kitchen Downtown");
        Host.nextStarted();
        Realm realm = RealmProvider.openRealm(Host.application());
        int categories = new BusinessCacheHelper(realm).getAllCategories().size();
        assertTrue(categories > 0);
        assertTrue(shadowOf(Host.application()).getBroadcastIntents().stream()
                .anyMatch(i -> "io.jalrivik.realm.db.complete".equals(i.getAction())));

        Host.launch(StarterActivity.class);
        Host.waitFor(() -> {
            Call last = Host.backend().lastCall("GET", "/business/HK-DOWNTOWN/categories/all");
            return last.header("If-Modified-Since") != null;
        }, "a conditional sync");
        Host.idle();
        assertEquals(categories, new BusinessCacheHelper(realm).getAllCategories().size());
    }

    /**
     * Registration gets a token from Firebase and keeps it (the next sign-in names it as the
     * user's channel); a pushed message becomes a notification whose tap opens the main screen.
     */
    @Test
    public void pushRegistrationKeepsTheTokenAndAMessageBecomesANotification() {
        String email = Users.newEmail("pia");
        Users.register(email, PASSWORD, "+12175550180");
        Users.openSignIn();
        Users.submitSignIn(email, PASSWORD);
        Host.nextStarted();
        assertTrue(Host.backend().lastCall("POST", ".*/user/login").body.contains("\"token\":\"local-"));

        Context app = Host.application();
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, JalrivikFcmListenerService.class)
                .putExtra("from", "/topics/J6069EX9Y1521")
                .putExtra("message", "{\"id\":7,\"message\":\"Your order is ready\"}"));
        Host.idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Your order is ready", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(7L, tap.getLongExtra("GCM_MESSAGE_ID", 0));
    }

    /** A connectivity change reaches the open screen, which loads the store data again. */
    @Test
    public void aConnectivityChangeReachesTheOpenScreen() {
        StarterActivity starter = openStartScreen();
        Call before = Host.backend().lastCall("GET", "/business/J6069EX9Y1521/details");

        shadowOf((ConnectivityManager) starter.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        starter.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(starter.getPackageName()));
        Host.idle();

        Host.waitFor(() -> Host.backend().lastCall("GET", "/business/J6069EX9Y1521/details") != before, "the store data again");
    }

    /**
     * On an open category screen, losing the network shows the offline state and
     * getting it back hides it; the cache's update broadcasts block the list while the cache is
     * rewritten and free it again once the sync is complete.
     */
    @Test
    public void theReceiversReachTheOpenCategoryScreen() {
        Journeys.guestAtMain();
        Rows.tap("Burgers");
        ProductsActivity burgers = Host.follow(ProductsActivity.class);
        Host.waitForText("Classic Burger");
        android.view.View offline = burgers.findViewById(R.id.networkErrorView);
        android.view.View updating = burgers.findViewById(R.id.db_update_progress);
        assertEquals(android.view.View.GONE, offline.getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) burgers.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        burgers.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(burgers.getPackageName()));
        Host.idle();
        assertEquals(android.view.View.VISIBLE, offline.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        burgers.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(burgers.getPackageName()));
        Host.idle();
        assertEquals(android.view.View.GONE, offline.getVisibility());

        burgers.sendBroadcast(new Intent("io.jalrivik.realm.db.update").setPackage(burgers.getPackageName()));
        Host.idle();
        assertEquals(android.view.View.VISIBLE, updating.getVisibility());
        burgers.sendBroadcast(new Intent("io.jalrivik.realm.db.complete").setPackage(burgers.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(android.view.View.GONE, updating.getVisibility());
    }

    /**
     * Calls carry the token, device id and protocol version; when the access token has run
     * out, the stand-in's 401 makes the app refresh it and the call is sent again.
     */
    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() {
        BusinessSetup.storeFrontConfig("TermsConditions.ReAccept.Enabled", "true");
        String email = Users.newEmail("ray");
        Host.backend().accounts.tokenSeconds = 2;
        try {
            Users.register(email, PASSWORD, "+12175550190");
            Users.openSignIn();
            Users.submitSignIn(email, PASSWORD);
            Host.nextStarted();
        } finally {
            Host.backend().accounts.tokenSeconds = 3600;
        }
        Call login = Host.backend().lastCall("POST", ".*/user/login");
        assertNotNull(login.header("X-Device-Id"));
        assertEquals("2.0.0", login.header("X-Protocol-Version"));
        Accounts.User user = Host.backend().accounts.byEmail(email);
        Host.waitFor(() -> Host.backend().accounts.liveTokens(user).isEmpty(), "the access token to run out");
        int from = Host.backend().received().size();

        Host.launch(StarterActivity.class);

        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        Call refresh = Host.backend().lastCall("POST", ".*/user/access-token/refresh");
        assertTrue(Host.backend().received().indexOf(refresh) >= from);
        assertTrue(Users.calledAs(user, ".*/term-condition/check", from));
    }
}
