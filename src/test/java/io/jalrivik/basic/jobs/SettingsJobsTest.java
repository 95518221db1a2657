/*
 * Drives the signed-in app through the settings section and its account pages as a user would,
 * with Host doing the taps and typing and Screen reading what is shown. Each test signs in with
 * SignedInUser, opens a drawer section on MainActivity and acts there. It then checks the started
 * Intent or activity, the user record that SignedInUser.existing returned (read after the app's
 * calls to see what was saved), and the requests recorded by Host.backend(). Steps follow the
 * screen's order, because later steps wait on what earlier taps put up.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import backend.Accounts;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import app.util.AppPreferences;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.settings.AccountDetailsActivity;
import io.jalrivik.basic.activity.settings.ChangePasswordActivity;
import io.jalrivik.basic.activity.settings.DeleteAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Settings, the account pages and the last-access date. */
@RunWith(AppRunner.class)
public class SettingsJobsTest {

    /**
     * Walks every settings entry in turn: five that start another screen, then the consent, SMS,
     * report and legal dialogs. The language choice comes last because it recreates the activity.
     */
    @Test
    public void settingsOpensEachEntryAndSavesConsentAndLanguage() throws Exception {
        Accounts.User user = SignedInUser.existing("ella@example.com", "Secret123", "Ella", "Fitz");
        MainActivity main = SignedInUser.signIn("ella@example.com", "Secret123");
        SignedInUser.openSection(main, R.id.main_nav_settings);
        // Waiting for the version text makes sure the settings page is laid out before its texts
        // are read.
        Host.waitForText("Version 1.0.0");
        assertTrue(Screen.texts(main).contains("Ella Fitz"));

        // Each assertOpens takes the Intent that Host.nextStarted gives after its tap, so these
        // calls must stay in this order with nothing else started between them.
        assertOpens(R.id.account_details_area, "io.jalrivik.basic.activity.settings.AccountDetailsActivity");
        assertOpens(R.id.change_password_area, "io.jalrivik.basic.activity.settings.ChangePasswordActivity");
        assertOpens(R.id.delete_account_area, "io.jalrivik.basic.activity.settings.DeleteAccountActivity");
        assertOpens(R.id.manageDeliveryAddress, "io.jalrivik.basic.activity.AddressBookActivity");
        Intent cards = assertOpens(R.id.payment_methods_area, "io.jalrivik.basic.activity.settings.CofRemovalActivity");
        // The card URL must begin with the backend's own URL plus the cards path and the store's
        // business query; the message argument prints the actual URL on failure.
        assertTrue(cards.getStringExtra("COF_REMOVAL_URL"), cards.getStringExtra("COF_REMOVAL_URL")
                .startsWith(Host.backend().url() + "/pgw/consumer/cards?business=HK-DOWNTOWN"));
        assertEquals(Host.backend().url(), cards.getStringExtra("PGW_BASE_URL"));

        // Email promotions (given at sign-up, where the box starts ticked): the withdrawal is saved on the stand-in.
        assertTrue(user.agreedToEmailPromotions);
        // The box starts ticked, so one tap unticks it; the user record is checked only after the
        // dialog has closed.
        Host.click(R.id.email_notifications_area);
        Host.click(R.id.emailConsentCheckBox);
        Host.click(R.id.emailConsentSaveBtn);
        Host.waitFor(() -> Host.dialog() == null, "the consent dialog to close");
        assertFalse(user.agreedToEmailPromotions);

        // The rewards provider's SMS terms, the report-an-issue dialog and the legal pages.
        Host.click(R.id.sms_notifications_area);
        // The SMS dialog is closed with its own button and the legal ones are dismissed directly,
        // so Host.dialog() is empty before each next check.
        assertNotNull(Host.dialog());
        Host.click(Host.find(R.id.dialogCloseBtn));
        Host.click(R.id.settingReportIssue);
        Host.click(R.id.sendIssueReport);
        assertEquals(null, Host.dialog());
        Host.click(R.id.termConditionsView);
        assertNotNull(Host.dialog());
        Host.dialog().dismiss();
        Host.click(R.id.refundView);
        assertNotNull(Host.dialog());
        Host.dialog().dismiss();

        // Language: the business's languages, the choice saved and the screen made again in it.
        Host.click(R.id.changeLanguageLayout);
        assertTrue(Screen.texts(main).contains("English"));
        Host.click(Host.waitForText("Español"));
        android.app.Activity recreated = Host.top();
        assertTrue(recreated != main);
        assertEquals("es", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(Screen.texts(recreated).contains("Español"));
    }

    /**
     * Taps a settings entry, checks the class the started Intent targets and returns that Intent
     * so its extras can be read.
     */
    private static Intent assertOpens(int entry, String screen) {
        Host.click(entry);
        Intent intent = Host.nextStarted();
        assertEquals(screen, intent.getComponent().getClassName());
        return intent;
    }

    /** Settings, then the entry's screen. */
    private static <T extends android.app.Activity> T openFromSettings(MainActivity main, int entry, Class<T> screen) {
        SignedInUser.openSection(main, R.id.main_nav_settings);
        Host.waitForText("Version 1.0.0");
        Host.click(entry);
        return Host.follow(screen);
    }

    /**
     * Saves new names and a birthday, then checks them on the header, on the user record and in
     * the request body, which is parsed as a JSON array of patch operations.
     */
    @Test
    public void accountDetailsAreSavedByJsonPatch() throws Exception {
        Accounts.User user = SignedInUser.existing("omar@example.com", "Secret123", "Omar", "Hale");
        MainActivity main = SignedInUser.signIn("omar@example.com", "Secret123");
        openFromSettings(main, R.id.account_details_area, AccountDetailsActivity.class);
        // the sign-up form's one name field is sent as the first name; the details load in the background
        Host.waitFor(() -> !Host.text(R.id.firstNameEditText).isEmpty(), "the account's details");
        assertEquals("Omar Hale", Host.text(R.id.firstNameEditText));
        assertEquals("omar@example.com", Host.text(R.id.emailEditText));

        Host.click(R.id.editButton);
        Host.type(R.id.firstNameEditText, "Omari");
        Host.type(R.id.lastNameEditText, "Hale-Brook");
        // Typed as month/day/year, the birthday is expected on the user record as year-month-day.
        Host.type(R.id.birthdayEditText, "04/07/1990");
        Host.click(R.id.saveButton);
        Host.waitFor(() -> Host.find(R.id.editButton).isShown(), "the saved details");
        assertEquals("Omari Hale-Brook", Host.text(R.id.pofileNameHeader));
        assertEquals("Omari", user.firstName);
        assertEquals("Hale-Brook", user.lastName);
        assertEquals("1990-04-07", user.birthday);
        // Only the first operation's path is checked, so the patch must list the first name first.
        assertEquals("/firstName", com.google.gson.JsonParser.parseString(
                Host.backend().lastCall("PATCH", "/business/order-ahead/J6069EX9Y1521/user").body)
                .getAsJsonArray().get(0).getAsJsonObject().get("path").getAsString());
    }

    /**
     * The same form is used twice: a wrong current password must leave the stored one unchanged,
     * then the right one must close the screen and change it.
     */
    @Test
    public void changePasswordSavesTheNewOneAndAWrongCurrentOneShowsTheError() throws Exception {
        Accounts.User user = SignedInUser.existing("lena@example.com", "Secret123", "Lena", "Park");
        MainActivity main = SignedInUser.signIn("lena@example.com", "Secret123");
        ChangePasswordActivity screen = openFromSettings(main, R.id.change_password_area, ChangePasswordActivity.class);

        Host.type(R.id.currentPasswordText, "Wrong1234");
        Host.type(R.id.newPasswordText, "Newpass99");
        Host.type(R.id.confirmPasswordText, "Newpass99");
        // The first Button under the content view is tapped, so a Button placed earlier in the
        // layout would be tapped instead.
        Host.click(SignedInUser.first(screen.findViewById(android.R.id.content), android.widget.Button.class));
        Host.waitFor(() -> !Host.find(R.id.progressCircleArea).isShown(), "the answer");
        assertEquals(screen.getString(R.string.password_missmatch_error_message), Host.text(R.id.passwordStatusIndicatorText));
        assertTrue(user.checkPassword("Secret123"));

        Host.type(R.id.currentPasswordText, "Secret123");
        Host.click(SignedInUser.first(screen.findViewById(android.R.id.content), android.widget.Button.class));
        Host.waitFor(screen::isFinishing, "the screen to close");
        assertEquals(screen.getString(R.string.password_update_success_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(user.checkPassword("Newpass99"));
        assertFalse(user.checkPassword("Secret123"));
    }

    /**
     * After the right password and the confirmation, the account is inactive and the token sent
     * with the deactivate call no longer maps to any user. The app then moves to sign-in with its
     * stored session cleared.
     */
    @Test
    public void deleteAccountDeactivatesItAndClearsTheSession() throws Exception {
        Accounts.User user = SignedInUser.existing("ivan@example.com", "Secret123", "Ivan", "Cole");
        MainActivity main = SignedInUser.signIn("ivan@example.com", "Secret123");
        DeleteAccountActivity screen = openFromSettings(main, R.id.delete_account_area, DeleteAccountActivity.class);

        Host.type(R.id.existing_password, "Secret123");
        Host.click(R.id.delete_account_btn);
        // The confirmation button is found by its text, so it is waited for before the tap.
        Host.click(Host.waitForText("OKAY"));
        assertFalse(user.active);
        assertEquals(null, Host.backend().accounts.userOf(Host.backend().lastCall("POST",
                "/business/order-ahead/J6069EX9Y1521/user/deactivate").bearer()));
        SignInActivity signIn = Host.follow(SignInActivity.class);
        // The cleared token reads back as an empty string, while the account details read back as
        // null.
        assertEquals("", AppPreferences.getUserToken(signIn));
        assertEquals(null, AppPreferences.getUserAccountDetails(signIn));
    }

    /**
     * Each contact row must start an activity with a standard Intent: dial with a tel: URI,
     * send-to with the email in its data, and view with the address as the q query parameter.
     */
    @Test
    public void contactUsShowsTheStoreAndOpensDialMailAndMap() throws Exception {
        SignedInUser.existing("zoe@example.com", "Secret123", "Zoe", "Hart");
        MainActivity main = SignedInUser.signIn("zoe@example.com", "Secret123");
        SignedInUser.openSection(main, R.id.main_nav_contact_us);
        Host.waitForText("10 Main Street, Springfield, IL 62701");
        assertEquals("+12175550101", Host.text(R.id.contactUsMobileNumberText));
        assertEquals("downtown@harbourkitchen.example", Host.text(R.id.contactUsEmailText));

        Host.click(R.id.callContactNumbers);
        Intent dial = Host.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+12175550101", dial.getDataString());
        Host.click(R.id.contactUseEmail);
        Intent mail = Host.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().contains("downtown@harbourkitchen.example"));
        Host.click(R.id.getDirectionsButton);
        Intent map = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("10 Main Street, Springfield, IL 62701", map.getData().getQueryParameter("q"));
    }

    /**
     * Starts as a guest and opens a drawer item by a plain numeric id; Robolectric's shadow
     * reports the last URL the WebView was asked to load, not rendered content.
     */
    @Test
    public void aMerchantPageOpensInTheWebView() throws Exception {
        SignedInUser.start();
        Host.click(R.id.continueButton);
        Host.follow(io.jalrivik.basic.activity.BusinessStoresActivity.class);
        MainActivity main = SignedInUser.pickStore();
        SignedInUser.openSection(main, 1001);
        android.webkit.WebView page = Host.find(R.id.merchatView);
        assertEquals("https://harbourkitchen.example/story", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /** A signed-in user's app goes to the background and comes back to the foreground. */
    @Test
    public void returningToTheAppSendsTheLastAccessDate() throws Exception {
        Accounts.User user = SignedInUser.existing("kai@example.com", "Secret123", "Kai", "Long");
        MainActivity main = SignedInUser.signIn("kai@example.com", "Secret123");
        // The record starts with no date, so any value seen later comes from the return to the
        // foreground.
        assertEquals(null, user.lastAccessedDate);

        Host.backgroundAndReturn();
        Host.waitFor(() -> user.lastAccessedDate != null, "the last-access date on the stand-in");
        // The value is parsed as an ISO offset date-time; abs() accepts a value up to 60 seconds
        // ahead of now as well as behind.
        assertTrue(user.lastAccessedDate, java.time.Duration.between(java.time.OffsetDateTime.parse(user.lastAccessedDate),
                java.time.OffsetDateTime.now()).abs().getSeconds() < 60);
        assertEquals("/lastAccessedDate", com.google.gson.JsonParser.parseString(Host.backend().lastCall("PUT",
                "/business/J6069EX9Y1521/user/update-details/kai@example.com").body)
                .getAsJsonArray().get(0).getAsJsonObject().get("path").getAsString());
        // Coming back must not start a new screen: the same MainActivity is still on top.
        assertEquals(main, Host.top());
    }
}
