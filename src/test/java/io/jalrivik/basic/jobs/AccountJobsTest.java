/*
 * Drives the account screens of the app end to end under AppRunner. Tests set up accounts and
 * business settings through Users and BusinessSetup, tap through the activities with Host, then
 * check three things: which activity the app started next, the account state held by
 * Host.backend(), and the calls it recorded. Business settings a test changes are undone by the
 * @After method, so each test starts from the default setup whatever ran before it. The private
 * helpers codeIn, submitSignUp and openSignUp are shared by the sign-up, recovery and verification
 * tests.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;


import backend.Accounts;
import backend.Call;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.EmailVerificationActivity;
import io.jalrivik.basic.activity.EmailVerificationConfirmActivity;
import io.jalrivik.basic.activity.ForgotPasswordActivity;
import io.jalrivik.basic.activity.ForgotPasswordSuccessActivity;
import io.jalrivik.basic.activity.ForgotPasswordV2Activity;
import io.jalrivik.basic.activity.MobileNumberVerificationActivity;
import io.jalrivik.basic.activity.MobileNumberVerificationConfirmActivity;
import io.jalrivik.basic.activity.RecoverAccountActivity;
import io.jalrivik.basic.activity.RecoverAccountV2Activity;
import io.jalrivik.basic.activity.SignOutActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.SignUpActivity;
import io.jalrivik.basic.activity.SocialUserUpdateActivity;
import io.jalrivik.basic.activity.StarterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * Each from the start: sign-in, sign-up, social sign-in, recovery, verification,
 * terms and sign-out, through the app's screens against the backend stand-in.
 */
@RunWith(AppRunner.class)
public class AccountJobsTest {

    /**
     * Used as the password of every account this class registers and typed into the sign-up form.
     * Because sign-up with it succeeds, it must pass the app's password check, unlike the weak
     * value refused in AccountRulesTest.
     */
    private static final String PASSWORD = "Harbour2024";

    /** Email and password, session saved, then the store picker of a multi-store business. */
    @Test
    public void signInSavesTheSessionAndOpensTheStorePicker() {
        String email = Users.newEmail("sam");
        // The account exists on the backend before the sign-in screen is opened, so the login
        // request can succeed.
        Users.register(email, PASSWORD, "+12175550111");

        Users.openSignIn();
        Users.submitSignIn(email, PASSWORD);

        // The next started intent after a successful login is the store picker, and it carries a
        // marker extra whose value equals its own key.
        Intent next = Host.nextStarted();
        assertEquals(BusinessStoresActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("STORE_ACTIVITY_SIGN_IN_FRAG_INTENT", next.getStringExtra("STORE_ACTIVITY_SIGN_IN_FRAG_INTENT"));
        // the session is kept: the app opened again goes past the welcome screen, as this user
        int from = Host.backend().received().size();
        Host.launch(StarterActivity.class);
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // calledAs only counts calls from index from onward, so the sign-in's own requests do not
        // satisfy it; a stores/details call made as this user shows the relaunch reused the saved
        // session.
        assertTrue(Users.calledAs(Host.backend().accounts.byEmail(email), ".*/stores/details", from));
    }

    /** From a main-screen tab: the tab travels on to the main screen. */
    @Test
    public void signInFromTheCartTabReturnsToTheCart() {
        String email = Users.newEmail("kim");
        Users.register(email, PASSWORD, "+12175550112");
        Users.openSignIn();
        // A second SignInActivity is launched over the one openSignIn left, this time carrying the
        // tab the main screen would pass.
        Host.launch(new Intent(Host.top(), SignInActivity.class)
                .putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT", "CART"));

        Users.submitSignIn(email, PASSWORD);

        Intent next = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The tab comes back under a different extra key, MAIN_ACTIVITY_FRAG_INTENT, on the intent
        // that opens MainActivity.
        assertEquals("CART", next.getStringExtra("MAIN_ACTIVITY_FRAG_INTENT"));
    }

    /**
     * A refused login keeps the user on the form, and the error goes on the password field. Unlike
     * the empty-field case below, the request does reach POST .../user/login.
     */
    @Test
    public void aWrongPasswordShowsTheStandInsRefusalOnThePasswordField() {
        String email = Users.newEmail("lee");
        Users.register(email, PASSWORD, "+12175550113");
        SignInActivity signIn = Users.openSignIn();

        Users.submitSignIn(email, "Wrong-pass1");

        // The field's error is read only once the submit button is shown again, that is, once the
        // form is back.
        Host.waitFor(() -> signIn.findViewById(R.id.signInSubmitBtn).isShown(), "the form back");
        android.widget.EditText password = signIn.findViewById(R.id.signInPasswordEditText);
        // String.valueOf turns a missing error into the text "null", so the check fails as an
        // assertion rather than throwing; startsWith allows more text after the message.
        assertTrue(String.valueOf(password.getError()).startsWith(signIn.getString(R.string.login_E1002)));
        assertNotNull(Host.backend().lastCall("POST", ".*/user/login"));
    }

    /**
     * Validation runs before any request is made: nothing new is sent, no toast appears and the
     * form stays up.
     */
    @Test
    public void anEmptyFieldIsRefusedWithoutAsking() {
        SignInActivity signIn = Users.openSignIn();
        // May be null if no login was sent yet; assertSame below still works, since it compares
        // references.
        Call before = Host.backend().lastCall("POST", ".*/user/login");

        Users.submitSignIn("", PASSWORD);

        android.widget.EditText email = signIn.findViewById(R.id.signInEmailEditText);
        assertNotNull(email.getError());
        assertSame(before, Host.backend().lastCall("POST", ".*/user/login"));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(signIn.findViewById(R.id.signInSubmitBtn).isShown());
    }

    @After
    public void restoreTheBusiness() {
        // Undoes every BusinessSetup change made by the test just run, so flags such as email
        // verification do not leak into later tests.
        BusinessSetup.restore();
    }

    /**
     * Takes the text after the last space, which these tests treat as the code or temporary
     * password at the end of a delivered message. For example, "Your code is 123456" gives
     * "123456"; with no space at all, lastIndexOf returns -1 and the whole text comes back.
     */
    private static String codeIn(String text) {
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** Fills the sign-up form and taps "Sign up" (a second tap when the first only scrolled to the end). */
    private static void submitSignUp(String name, String email, String password, String msisdn) {
        Host.type(R.id.nameEditText, name);
        Host.type(R.id.emailEditText, email);
        Host.type(R.id.passwordEditText, password);
        Host.type(R.id.msisdnEditText, msisdn);
        Host.click(R.id.registerSubmitBtn);
        // A second click happens only while the submit button is still on screen; once the form
        // has moved on, the button is gone and nothing is sent twice.
        if (Host.find(R.id.registerSubmitBtn).isShown()) {
            Host.click(R.id.registerSubmitBtn);
        }
    }

    /** Opens the app and taps "Sign up" on the welcome screen. */
    private static SignUpActivity openSignUp() {
        StarterActivity starter = Host.launch(StarterActivity.class);
        // The sign-up button is clicked only after StartApp.loaded reports the start screen ready.
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        Host.click(R.id.signUpButton);
        // Host.follow returns the SignUpActivity that the click started, for callers that need its
        // strings or views.
        return Host.follow(SignUpActivity.class);
    }

    /** The form creates the account; the terms are accepted; then the store picker. */
    @Test
    public void signUpCreatesTheAccountAndOpensTheStorePicker() {
        String email = Users.newEmail("ana");
        openSignUp();

        // The number is typed without the country prefix that register uses, and the assertion
        // below expects it stored exactly as typed.
        submitSignUp("Ana", email, PASSWORD, "2175550120");

        Intent next = Host.nextStarted();
        assertEquals(BusinessStoresActivity.class.getName(), next.getComponent().getClassName());
        Accounts.User user = Host.backend().accounts.byEmail(email);
        assertEquals("Ana", user.firstName);
        assertEquals("2175550120", user.msisdn);
        assertTrue(user.checkPassword(PASSWORD));
        assertTrue(user.agreedToEmailPromotions);
        // Sign-up also records acceptance of the terms, seen as a call to the term-condition
        // accept endpoint.
        assertNotNull(Host.backend().lastCall("POST", ".*/term-condition/accept"));
    }

    @Test
    public void signUpWithATakenEmailShowsTheStandInsRefusal() {
        String email = Users.newEmail("taken");
        Users.register(email, PASSWORD, "+12175550121");
        SignUpActivity signUp = openSignUp();

        submitSignUp("Bo", email, PASSWORD, "2175550122");

        // The refusal is recognised by the start of the toast text, which is taken from
        // R.string.already_have_account.
        Host.waitFor(() -> Users.toastStartsWith(signUp.getString(R.string.already_have_account)), "the refusal");
        assertTrue(Host.find(R.id.registerSubmitBtn).isShown());
        // The existing account keeps its first password, so the refused sign-up changed nothing on
        // it.
        assertTrue(Host.backend().accounts.byEmail(email).checkPassword(PASSWORD));
    }

    /** The Facebook button starts the SDK's login; the provider is not here, so it is cancelled. */
    @Test
    public void facebookSignInEndsCancelledAndTheWelcomeButtonsReturn() {
        // A provider list with a single FACEBOOK entry is what makes the start screen show the
        // Facebook button checked below.
        BusinessSetup.field("oauthProviders", "[{\"id\":\"FACEBOOK\"}]");
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        assertTrue(Host.find(R.id.facebookLoginBtn).isShown());

        Host.click(R.id.facebookLoginBtn);
        Intent facebook = Host.nextStarted();
        // Only the package prefix is checked: the started activity belongs to the Facebook SDK.
        assertTrue(facebook.getComponent().getClassName().startsWith("com.facebook."));
        // Hands RESULT_CANCELED with no data back to the start screen, as if the login screen had
        // been closed; Host.idle then lets the app handle it.
        org.robolectric.Shadows.shadowOf(starter).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        Host.idle();

        assertEquals(starter.getString(R.string.sign_up_default_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.find(R.id.buttonSet).isShown());
    }

    /**
     * The profile: SocialUserUpdateActivity as FacebookLoginHelper opens it, with the
     * token of an account that has no mobile number yet (a one-tap account, made by the app's own
     * auto-login); the number typed in is saved on the stand-in and the user goes on.
     */
    @Test
    public void socialProfileCompletionSavesTheMissingNumber() {
        // With automatic account creation on, the sign-up button creates an account at once and
        // opens the main screen instead of the sign-up form.
        BusinessSetup.field("autoConsumerAccountCreationEnabled", "true");
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        // Snapshot of the accounts taken before the tap, so the one created by the tap can be told
        // apart.
        Set<Accounts.User> before = new HashSet<>(Host.backend().accounts.all());
        Host.click(R.id.signUpButton);
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The new account is the first one missing from the snapshot; get() throws if the tap
        // created none.
        Accounts.User user = Host.backend().accounts.all().stream().filter(u -> !before.contains(u)).findFirst().get();

        // The account's first live token is passed as the social user token, as the login helper
        // would pass it.
        Host.launch(new Intent(starter, SocialUserUpdateActivity.class)
                .putExtra("SOCIAL_OAUTH_USER_TOKEN_INTENT", Host.backend().accounts.liveTokens(user).get(0)));
        // Only the mobile number is asked for; the email area stays hidden.
        assertTrue(Host.find(R.id.socialUpdateMsisdnArea).isShown());
        assertFalse(Host.find(R.id.socialUpdateEmailArea).isShown());
        Host.type(R.id.socialUpdateMsisdnEditText, "2175550130");
        Host.click(R.id.socialUpdateSubmitBtn);

        Intent next = Host.nextStarted();
        assertEquals(BusinessStoresActivity.class.getName(), next.getComponent().getClassName());
        // The user object fetched earlier is checked after the update, so the backend must change
        // that same object in place.
        assertEquals("2175550130", user.msisdn);
    }

    /** The recovery link is emailed, the success screen shows and "resend" sends again. */
    @Test
    public void forgotPasswordEmailsTheRecoveryLinkAndResendsIt() {
        String email = Users.newEmail("rosa");
        Users.register(email, PASSWORD, "+12175550140");
        Users.openSignIn();
        // The forgot-password link on the sign-in screen leads to ForgotPasswordActivity.
        Host.click(R.id.signInForgotPasswordText);
        Host.follow(ForgotPasswordActivity.class);

        Host.type(R.id.forgotPasswordEmail, email);
        Host.click(R.id.resetPasswordSubmitBtn);

        ForgotPasswordSuccessActivity success = Host.follow(ForgotPasswordSuccessActivity.class);
        String first = Host.backend().lastDelivered(email);
        // The mail text is also the assertion message, so a failure shows what was delivered.
        assertTrue(first, first.contains("?user=" + email + "&code="));
        Host.click(R.id.resend_recover_link);
        // The test needs the resent message to differ from the first one, because it waits for the
        // last delivered text to change.
        Host.waitFor(() -> !first.equals(Host.backend().lastDelivered(email)), "a second email");
        Host.waitFor(() -> success.getString(R.string.forgot_password_send_email_success)
                .equals(ShadowToast.getTextOfLatestToast()), "the resend confirmed");
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheError() {
        Users.openSignIn();
        Host.click(R.id.signInForgotPasswordText);
        ForgotPasswordActivity forgot = Host.follow(ForgotPasswordActivity.class);

        Host.type(R.id.forgotPasswordEmail, Users.newEmail("nobody"));
        // The address comes from Users.newEmail and is never registered, so the backend knows no
        // account for it.
        Host.click(R.id.resetPasswordSubmitBtn);

        Host.waitFor(() -> forgot.getString(R.string.forgot_password_not_found_email_address)
                .equals(ShadowToast.getTextOfLatestToast()), "the unknown email refused");
        // After the refusal the submit button is back, so the user can try another address.
        assertTrue(Host.find(R.id.resetPasswordSubmitBtn).isShown());
    }

    /**
     * A temporary password is emailed and the sign-in screen opens with the email
     * filled in; signing in with it, and opening the app again, leads to the new-password screen,
     * whose password the stand-in then holds; then the main screen.
     */
    @Test
    public void anEmailedTemporaryPasswordIsReplacedAfterSigningIn() {
        String email = Users.newEmail("tom");
        Users.register(email, PASSWORD, "+12175550141");
        SignInActivity signIn = Users.openSignIn();
        // The V2 forgot-password screen is opened directly; it emails a temporary password instead
        // of a link.
        Host.launch(new Intent(signIn, ForgotPasswordV2Activity.class));

        Host.type(R.id.forgotPasswordEmail, email);
        Host.click(R.id.resetPasswordSubmitBtn);

        Host.follow(SignInActivity.class);
        assertEquals(email, Host.text(R.id.signInEmailEditText));
        // The temporary password is the last word of the mail, and the old password no longer
        // works once it has been sent.
        String temporary = codeIn(Host.backend().lastDelivered(email));
        assertFalse(Host.backend().accounts.byEmail(email).checkPassword(PASSWORD));

        Host.type(R.id.signInPasswordEditText, temporary);
        Host.click(R.id.signInSubmitBtn);
        // Signing in with a temporary password leads to RecoverAccountV2Activity rather than the
        // store picker.
        assertEquals(RecoverAccountV2Activity.class.getName(), Host.nextStarted().getComponent().getClassName());

        Host.launch(StarterActivity.class);
        // Opening the app again while the temporary password is still in force sends the user to
        // the new-password screen once more.
        Host.follow(RecoverAccountV2Activity.class);
        Host.type(R.id.newPassword, "Harbour2025");
        Host.type(R.id.reEnterPassword, "Harbour2025");
        // The click goes straight to the view, and the two checks below see the screen in the
        // state the click left it in.
        Host.find(R.id.recoverAccountSubmitBtn).performClick();
        // while the change is on its way, the button is hidden so it is not sent twice
        assertFalse(Host.find(R.id.recoverAccountSubmitBtn).isShown());
        assertTrue(Host.find(R.id.progressCircle).isShown());

        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        Accounts.User user = Host.backend().accounts.byEmail(email);
        assertTrue(user.checkPassword("Harbour2025"));
        // The flag is cleared once a real password has been set, so later launches no longer ask
        // for one.
        assertFalse(user.temporaryPassword);
    }

    /** The emailed link opens RecoverAccountActivity; a new password signs the user in. */
    @Test
    public void theRecoveryLinkSetsANewPasswordAndSignsIn() {
        String email = Users.newEmail("uma");
        Users.register(email, PASSWORD, "+12175550142");
        Users.openSignIn();
        Host.click(R.id.signInForgotPasswordText);
        Host.follow(ForgotPasswordActivity.class);
        Host.type(R.id.forgotPasswordEmail, email);
        Host.click(R.id.resetPasswordSubmitBtn);
        Host.follow(ForgotPasswordSuccessActivity.class);
        String mail = Host.backend().lastDelivered(email);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mail.substring(mail.indexOf("https://"))))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The package manager resolves the browsable VIEW intent, showing that the manifest routes
        // this link to RecoverAccountActivity.
        ResolveInfo opens = Host.top().getPackageManager().resolveActivity(link, 0);
        assertEquals(RecoverAccountActivity.class.getName(), opens.activityInfo.name);
        // The resolved component is set on the intent so that Host.launch opens exactly that
        // activity with the link as its data.
        RecoverAccountActivity recover = Host.launch(link.setClassName(opens.activityInfo.packageName, opens.activityInfo.name));

        Host.type(R.id.newPassword, "Harbour2026");
        Host.type(R.id.reEnterPassword, "Harbour2027");
        Host.click(R.id.recoverAccountSubmitBtn);
        // Two different passwords are refused with a toast, and the account keeps its old password
        // until the matching pair is sent.
        Host.waitFor(() -> Users.toastStartsWith(recover.getString(R.string.recover_account_mismatch_password)), "the mismatch refused");

        Host.type(R.id.reEnterPassword, "Harbour2026");
        Host.click(R.id.recoverAccountSubmitBtn);

        Intent next = Host.nextStarted();
        assertEquals(BusinessStoresActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Host.backend().accounts.byEmail(email).checkPassword("Harbour2026"));
        // The reset went through the recover endpoint, which this lookup finds among the recorded
        // POST calls.
        Call answered = Host.backend().lastCall("POST", ".*/user/recover");
        assertNotNull(answered);
    }

    /** After sign-up the stand-in emails a code; a wrong one is refused, the right one verifies. */
    @Test
    public void emailVerificationAfterSignUp() {
        // With email verification turned on, sign-up is followed by EmailVerificationActivity.
        BusinessSetup.field("consumerEmailVerificationEnabled", "true");
        String email = Users.newEmail("eve");
        openSignUp();
        submitSignUp("Eve", email, PASSWORD, "2175550150");
        Host.follow(EmailVerificationActivity.class);

        Host.click(R.id.confirmEmailNumberVerification);
        EmailVerificationConfirmActivity confirm = Host.follow(EmailVerificationConfirmActivity.class);
        // The code is the last word of the mail sent when the confirm button was tapped.
        String code = codeIn(Host.backend().lastDelivered(email));

        // A wrong code is made to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        Host.type(R.id.emailVerificationCode, code.equals("000000") ? "111111" : "000000");
        Host.click(R.id.sendEmailVerificationCode);
        // The toast text is checked for null first, since no toast may exist yet while waiting;
        // the email screen reuses the mobile-number error string.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(confirm.getString(R.string.mobile_number_verification_not_valid)),
                "the wrong code refused");
        // The wrong code left the email unverified.
        assertFalse(Host.backend().accounts.byEmail(email).emailVerified);

        Host.type(R.id.emailVerificationCode, code);
        Host.click(R.id.sendEmailVerificationCode);

        assertEquals(BusinessStoresActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(Host.backend().accounts.byEmail(email).emailVerified);
    }

    /** After sign-up the stand-in texts a code; resend works; the code verifies the number. */
    @Test
    public void mobileVerificationAfterSignUp() {
        // With mobile-number verification turned on, sign-up is followed by
        // MobileNumberVerificationActivity.
        BusinessSetup.field("consumerMsisdnVerificationEnabled", "true");
        String email = Users.newEmail("mo");
        // A number from Users.newNumber, so the delivered texts can be looked up by it.
        String msisdn = Users.newNumber();
        openSignUp();
        submitSignUp("Mo", email, PASSWORD, msisdn);
        Host.follow(MobileNumberVerificationActivity.class);

        Host.click(R.id.sendMobileVerificationRequest);
        MobileNumberVerificationConfirmActivity confirm = Host.follow(MobileNumberVerificationConfirmActivity.class);
        String first = Host.backend().lastDelivered(msisdn);
        Host.click(R.id.resendVerificationCode);
        // Resend must deliver a text that differs from the first, and the code used below comes
        // from the latest one.
        Host.waitFor(() -> !first.equals(Host.backend().lastDelivered(msisdn)), "a second code");
        String code = codeIn(Host.backend().lastDelivered(msisdn));

        // As in the email test, the wrong code is chosen so that it never equals the real one.
        Host.type(R.id.mobileNumberVerificationCode, code.equals("000000") ? "111111" : "000000");
        Host.click(R.id.sendMobileVerificationCode);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(confirm.getString(R.string.mobile_number_verification_not_valid)),
                "the wrong code refused");

        Host.type(R.id.mobileNumberVerificationCode, code);
        Host.click(R.id.sendMobileVerificationCode);

        assertEquals(BusinessStoresActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The number counts as verified only after the right code is sent.
        assertTrue(Host.backend().accounts.byEmail(email).msisdnVerified);
    }

    /** New terms are accepted at sign-in, and again on the start screen when they change. */
    @Test
    public void newTermsAreAcceptedAtSignInAndOnTheStartScreen() {
        // The store-front setting that makes the app ask again for terms whose version has
        // changed.
        BusinessSetup.storeFrontConfig("TermsConditions.ReAccept.Enabled", "true");
        String email = Users.newEmail("tia");
        Users.register(email, PASSWORD, "+12175550160");
        // The terms change after registration, so the account's accepted version is older than the
        // business's current one.
        BusinessSetup.newTermsVersion();
        // This user object is read once; the checks below see its field change as the app accepts
        // terms.
        Accounts.User user = Host.backend().accounts.byEmail(email);

        Users.openSignIn();
        Users.submitSignIn(email, PASSWORD);
        Users.agreeToTerms();
        assertEquals(BusinessStoresActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // Accepting the terms stores the business's current version on the account.
        assertEquals(Host.backend().business.termsVersion(), user.acceptedTermsVersion);

        // The terms change again while the user is signed in, so the next start screen asks once
        // more.
        BusinessSetup.newTermsVersion();
        Host.launch(StarterActivity.class);
        Users.agreeToTerms();

        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals(Host.backend().business.termsVersion(), user.acceptedTermsVersion);
    }

    /**
     * Signed in, with a store picked, the user signs out from the main screen's menu
     * (SignOutActivity as MainActivity starts it): the logout reaches the stand-in, which refuses
     * the old token afterwards, and the start screen opens as for a guest.
     */
    @Test
    public void signOutEndsTheSessionAndReturnsToTheStartScreen() {
        String email = Users.newEmail("sol");
        Users.register(email, PASSWORD, "+12175550170");
        // Users.signIn provides the intent that opens the store picker as this user.
        BusinessStoresActivity stores = Host.launch(Users.signIn(email, PASSWORD));
        Host.tapText("Harbour Kitchen Downtown");
        // The intent started by picking a store is taken off the queue, so it does not get in the
        // way of the checks after sign-out.
        Host.nextStarted();
        // Last logout call before sign-out, possibly null, used to show that a new one is
        // recorded.
        Call before = Host.backend().lastCall("POST", "/business/[^/]+/user/logout");

        // Started with the same flags that clear the task, as MainActivity's menu would start it.
        Host.launch(new Intent(stores, SignOutActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));

        StarterActivity starter = Host.follow(StarterActivity.class);
        Call logout = Host.backend().lastCall("POST", "/business/[^/]+/user/logout");
        // The logout call is a different call from any made before, so sign-out sent one of its
        // own.
        assertNotSame(before, logout);
        assertNotNull(logout.bearer());
        // The token the logout carried maps to no user any more.
        assertNull(Host.backend().accounts.userOf(logout.bearer()));
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        // The continue button is the guest's way in, so seeing it shows the start screen treats
        // the user as signed out.
        assertTrue(Host.find(R.id.continueButton).isShown());
    }
}
