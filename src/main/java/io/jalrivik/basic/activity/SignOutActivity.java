package io.jalrivik.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;

import app.binding.SignOutScreenBinding;
import app.consumer.ConsumerAccountService;
import app.di.SignOutInjector;
import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows a "signing out" screen while the server is told of the logout, then clears the session,
 * the cart and the cached business data and starts the app again from the welcome screen.
 */
public class SignOutActivity extends BaseJalrivikActivity {

    private static final String TAG = "SignOutActivity";

    ConsumerAccountService signOutService;

    private SignOutInjector injector;
    private SignOutScreenBinding binding;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * An expired token must not open the starter error dialog: signing out goes on regardless.
     */
    @Override
    protected boolean isErrorDialogEnabled() {
        return false;
    }

    private void applyBackground() {
        if (getResources().getString(R.string.starter_screen_background).equals("light")) {
            binding.signOutMessage.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg_light, binding.signOutBackground);
        } else {
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg, binding.signOutBackground);
        }
    }

    /**
     * A guest has no server session, so only the local data is cleared.
     */
    private void signOut() {
        if (AppPreferences.getUserToken(this).isEmpty()) {
            openStarterScreen();
            return;
        }
        // deleteAccount posts the logout and, on success, clears the stored session.
        signOutService.deleteAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SignOutObserver());
    }

    /**
     * The local session, cart and caches are cleared in every case, then the welcome screen opens
     * as a new task, so nothing signed in stays on the back stack.
     */
    private void openStarterScreen() {
        resetSessionAndCart();
        Intent intent = new Intent(this, StarterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so signOutService is set before the base class's
        // setup.
        injector = ((JalrivikApp) getApplicationContext()).appComponent.logoutInjector().build();
        injector.inject(this);
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_standalone_signout_screen, null, false);
        setContentView(binding.getRoot());
        binding.signOutMessage.setText(R.string.sign_out_message);
        applyBackground();
        signOut();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Back is ignored while signing out, so the user cannot leave with half the session cleared.
     */
    @Override
    public void onBackPressed() {
    }

    private final class SignOutObserver implements CompletableObserver {
        @Override
        public void onComplete() {
            openStarterScreen();
        }

        /**
         * A failed logout (offline, or a session the server already dropped) still signs the user
         * out on this device.
         */
        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "An error occurred while signing out", e);
            signOutService.clearSession();
            openStarterScreen();
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }
    }
}
