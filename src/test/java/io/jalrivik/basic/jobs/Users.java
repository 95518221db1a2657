package io.jalrivik.basic.jobs;

import android.content.Intent;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.StarterActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Users of the app in job tests: an account made through the app's own sign-up, and a user signing
 * in through the app's own screens.
 */
public final class Users {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final AtomicInteger NUMBERS = new AtomicInteger(100);

    private Users() {
    }

    /** A fresh email address for a new user. */
    public static String newEmail(String name) {
        return name + "." + System.nanoTime() % 1_000_000 + "." + COUNT.incrementAndGet() + "@mail.example";
    }

    /** A mobile number that no other test account holds (the tests' fixed numbers are 217555xxxx). */
    public static String newNumber() {
        return "312555" + String.format("%04d", NUMBERS.incrementAndGet());
    }

    /** An account made through the app's own sign-up screen, then signed out: name, email, password and mobile number. */
    public static void register(String email, String password, String msisdn) {
        signUpAndSignOut("Alex", email, password, msisdn);
    }

    /** Opens the app, waits for the start screen and taps "Sign in"; returns the sign-in screen. */
    public static SignInActivity openSignIn() {
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        Host.click(R.id.signInButtonArea);
        return Host.follow(SignInActivity.class);
    }

    /** Types the email and password on the sign-in screen and taps "Sign in". */
    public static void submitSignIn(String email, String password) {
        Host.type(R.id.signInEmailEditText, email);
        Host.type(R.id.signInPasswordEditText, password);
        Host.click(R.id.signInSubmitBtn);
    }

    /**
     * Signs the user in through the app from its start and returns the intent of the screen the
     * app then opens (the store picker or the main screen), not yet started.
     */
    public static Intent signIn(String email, String password) {
        openSignIn();
        submitSignIn(email, password);
        return Host.nextStarted();
    }

    /** Whether, among the stand-in's calls from index {@code from} on, one to the path carried the user's token. */
    public static boolean calledAs(backend.Accounts.User user, String pathRegex, int from) {
        java.util.List<backend.Call> calls = Host.backend().received();
        for (backend.Call call : calls.subList(Math.min(from, calls.size()), calls.size())) {
            if (call.path.matches(pathRegex) && Host.backend().accounts.userOf(call.bearer()) == user) {
                return true;
            }
        }
        return false;
    }

    /**
     * The terms dialog that the top screen shows, or null (screens of earlier tests may show their
     * own dialogs in the same process).
     */
    public static android.app.Dialog termsDialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog dialog = shown.get(i);
            android.content.Context context = dialog.getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == Host.top()
                    && dialog.findViewById(R.id.termsAndConditionsAgreeBtn) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for the top screen's terms dialog and ticks the box and taps "Agree" on it. */
    public static void agreeToTerms() {
        Host.waitFor(() -> termsDialog() != null, "the terms dialog");
        android.app.Dialog terms = termsDialog();
        Host.click(terms.findViewById(R.id.termsConditionsCheckbox));
        Host.click(terms.findViewById(R.id.termsAndConditionsAgreeBtn));
    }

    /** Whether the latest toast starts with this text. */
    public static boolean toastStartsWith(String text) {
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return toast != null && toast.startsWith(text);
    }

    /**
     * A user signs up through the app from its start and, on the store list that follows, signs out
     * (SignOutActivity as the store list starts it; no store is picked, so none is kept); the app is
     * then on its start screen, signed out.
     */
    static void signUpAndSignOut(String name, String email, String password, String msisdn) {
        android.app.Activity stores = Journeys.signUp(name, email, password, msisdn);
        androidx.recyclerview.widget.RecyclerView list = stores.findViewById(R.id.businessStores);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, "the store list");
        Host.launch(new Intent(stores, io.jalrivik.basic.activity.SignOutActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        StarterActivity signedOut = Host.follow(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(signedOut), "the start screen to load");
    }
}
