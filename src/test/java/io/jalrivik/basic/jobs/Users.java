package io.jalrivik.basic.jobs;

import android.content.Intent;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.StarterActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Users of the app in job tests: an account made elsewhere (on the business's website, which
 * posts the same sign-up as the app), and a user signing in through the app's own screens.
 */
public final class Users {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private Users() {
    }

    /** A fresh email address for a new user. */
    public static String newEmail(String name) {
        return name + "." + System.nanoTime() % 1_000_000 + "." + COUNT.incrementAndGet() + "@mail.example";
    }

    /** An account made on the business's website: name, email, password and mobile number. */
    public static void register(String email, String password, String msisdn) {
        String body = "{\"firstName\":\"Alex\",\"lastName\":\"\",\"msisdn\":\"" + msisdn + "\",\"username\":\""
                + email + "\",\"password\":\"" + password + "\",\"agreedToEmailPromotions\":true}";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Host.backend().url()
                    + "/business/" + Host.backend().business.businessId() + "/user/create").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new AssertionError("the website's sign-up failed: " + connection.getResponseCode());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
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
}
