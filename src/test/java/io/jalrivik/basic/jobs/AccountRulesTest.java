/*
 * Covers the refusals and fallbacks of the account screens with the same helpers as
 * AccountJobsTest. Each test reaches a form, enters input the app should reject or declines a
 * step, then asserts both the visible error and that the backend's accounts or recorded calls did
 * not change. Business settings a test sets are undone after it by restoreTheBusiness.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import backend.Accounts;
import backend.Call;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.EmailVerificationActivity;
import io.jalrivik.basic.activity.RecoverAccountV2Activity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.SignUpActivity;
import io.jalrivik.basic.activity.StarterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules and error paths that the account jobs rest on: what the forms refuse before sending,
 * what a declined or failed step leaves behind, and where the start screen sends a signed-in user.
 */
@RunWith(AppRunner.class)
public class AccountRulesTest {

    /**
     * Password each registered account here is created with; the tests check it still works or is
     * replaced.
     */
    private static final String PASSWORD = "Harbour2024";

    @After
    public void restoreTheBusiness() {
        // Undoes the BusinessSetup changes made by the test just run.
        BusinessSetup.restore();
    }

    /** Sign-up checks the form before sending: a weak password is refused on its field. */
    @Test
    public void signUpRefusesAWeakPasswordWithoutSending() {
        String email = Users.newEmail("weak");
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        Host.click(R.id.signUpButton);
        SignUpActivity signUp = Host.follow(SignUpActivity.class);

        Host.type(R.id.nameEditText, "Wes");
        Host.type(R.id.emailEditText, email);
        // A password of letters only, which the form rejects before sending.
        Host.type(R.id.passwordEditText, "letters");
        Host.type(R.id.msisdnEditText, "2175550200");
        Host.click(R.id.registerSubmitBtn);
        // A second click only happens while the button is still shown and the password field has
        // no error yet; if the first click already refused the password, it is not clicked again.
        if (Host.find(R.id.registerSubmitBtn).isShown() && ((EditText) Host.find(R.id.passwordEditText)).getError() == null) {
            Host.click(R.id.registerSubmitBtn);
        }
        Host.waitFor(() -> ((EditText) Host.find(R.id.passwordEditText)).getError() != null, "the password refused");

        // The error's text begins with the weak-password message; String.valueOf avoids a null
        // dereference when the error is missing.
        assertTrue(String.valueOf(((EditText) Host.find(R.id.passwordEditText)).getError())
                .startsWith(signUp.getString(R.string.signup_password_weak_message)));
        // No account exists for the email, so no sign-up request got through.
        assertNull(Host.backend().accounts.byEmail(email));
    }

    /** Declining new terms at sign-in leaves the user signed out; the app opens again as for a guest. */
    @Test
    public void decliningNewTermsAtSignInLeavesTheUserSignedOut() {
        // Re-acceptance is turned on, and the terms change after registration, so the sign-in asks
        // for them.
        BusinessSetup.storeFrontConfig("TermsConditions.ReAccept.Enabled", "true");
        String email = Users.newEmail("dee");
        Users.register(email, PASSWORD, "+12175550201");
        BusinessSetup.newTermsVersion();
        SignInActivity signIn = Users.openSignIn();

        Users.submitSignIn(email, PASSWORD);
        Host.waitFor(() -> Users.termsDialog() != null, "the terms dialog");
        // Closing the terms dialog with its close button is how the user declines.
        Host.click(Users.termsDialog().findViewById(R.id.dialogCloseBtn));

        assertEquals(signIn.getString(R.string.sign_in_terms_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.find(R.id.signInSubmitBtn).isShown());
        // The account's accepted version stays older than the current one.
        assertTrue(Host.backend().accounts.byEmail(email).acceptedTermsVersion < Host.backend().business.termsVersion());
        StarterActivity again = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(again), "the start screen to load");
        assertTrue(Host.find(R.id.continueButton).isShown());
    }

    /** A signed-in user whose email the business wants verified is sent to verification first. */
    @Test
    public void theStartScreenSendsAnUnverifiedUserToEmailVerification() {
        String email = Users.newEmail("una");
        Users.register(email, PASSWORD, "+12175550202");
        Users.signIn(email, PASSWORD);
        // Verification is required only after signing in, so the redirect below comes from the
        // start screen's own check.
        BusinessSetup.field("consumerEmailVerificationEnabled", "true");

        Host.launch(StarterActivity.class);

        Intent next = Host.nextStarted();
        assertEquals(EmailVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the verification screen it was opened at startup.
        assertEquals("EMAIL_VERIFICATION_FROM_STARTUP", next.getStringExtra("EMAIL_VERIFICATION_TRIGGER_POINT"));
    }

    /** The new password for a temporary one must be typed twice alike; nothing is sent otherwise. */
    @Test
    public void aTemporaryPasswordIsNotReplacedByPasswordsThatDiffer() {
        String email = Users.newEmail("ted");
        Users.register(email, PASSWORD, "+12175550203");
        SignInActivity signIn = Users.openSignIn();
        Host.launch(new Intent(signIn, io.jalrivik.basic.activity.ForgotPasswordV2Activity.class));
        Host.type(R.id.forgotPasswordEmail, email);
        Host.click(R.id.resetPasswordSubmitBtn);
        Host.follow(SignInActivity.class);
        String mail = Host.backend().lastDelivered(email);
        // Same rule as AccountJobsTest's codeIn: the temporary password is the last word of the
        // mail.
        Host.type(R.id.signInPasswordEditText, mail.substring(mail.lastIndexOf(' ') + 1));
        Host.click(R.id.signInSubmitBtn);
        RecoverAccountV2Activity change = Host.follow(RecoverAccountV2Activity.class);
        // Last changePassword call before the attempt, possibly null; it must still be the last
        // one afterwards.
        Call before = Host.backend().lastCall("PUT", ".*/user/changePassword");

        Host.type(R.id.newPassword, "Harbour2030");
        Host.type(R.id.reEnterPassword, "Harbour2031");
        Host.click(R.id.recoverAccountSubmitBtn);

        Host.waitFor(() -> Users.toastStartsWith(change.getString(R.string.recover_account_mismatch_password)), "the mismatch refused");
        assertTrue(Host.find(R.id.recoverAccountSubmitBtn).isShown());
        // assertEquals against the earlier call shows no new changePassword request was made for
        // the mismatched pair.
        assertEquals(before, Host.backend().lastCall("PUT", ".*/user/changePassword"));
        Accounts.User user = Host.backend().accounts.byEmail(email);
        // The account still holds the temporary password, and the first typed password was not
        // saved.
        assertTrue(user.temporaryPassword);
        assertFalse(user.checkPassword("Harbour2030"));
        assertNotNull(user);
    }
}
