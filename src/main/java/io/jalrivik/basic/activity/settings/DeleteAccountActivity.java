/*
 * Deactivates the user's account after asking for the current password. A click sends a
 * ConsumerDeactivateRequest through the injected AccountRepository on an IO thread.
 * DeleteAccountObserver gets the single reply on the main thread. Success hides the spinner and
 * calls showAccountDeactivationSuccess. An error with code CU-E-1003 shows an inline message, and
 * any other error goes to handleError. onDestroy disposes a pending request.
 */
package io.jalrivik.basic.activity.settings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.BaseJalrivikActivity;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.request.ConsumerDeactivateRequest;

import java.util.Objects;

import app.di.SettingsInjector;

import app.service.AccountRepository;

import app.errors.AppException;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DeleteAccountActivity extends BaseJalrivikActivity {

    LinearLayout progressArea;
    LinearLayout errorArea;
    EditText passwordInput;
    TextView errorText;
    Button deleteButton;

    AccountRepository apiService;

    private SettingsInjector activityComponent;

    /**
     * Filled by the observer's onSubscribe and disposed in onDestroy after super.onDestroy().
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private final class DeleteAccountObserver implements SingleObserver<ConsumerUserEntry> {

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onError(Throwable e) {
            progressArea.setVisibility(View.GONE);
            Log.e("DeleteAccountActivity", "An error occurred while completing your request");
            handleDeleteError(e);
        }

        @Override
        public void onSuccess(ConsumerUserEntry entity) {
            onAccountDeleted();
        }

    }

    private void handleDeleteError(Throwable e) {
        // Expects an AppException; the mismatch code is shown inline in errorArea rather than
        // through the shared handler.
        AppException appException = (AppException) e;
        // Server error code for a password mismatch
        if (appException.getCode().equals("CU-E-1003")) {
            errorArea.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.password_missmatch_error_message));
        } else {
            handleError(appException);
        }
    }

    private void onAccountDeleted() {
        progressArea.setVisibility(View.GONE);
        showAccountDeactivationSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so apiService is set before any click can reach
        // onDeleteAccountClicked.
        activityComponent = ((JalrivikApp) getApplicationContext()).appComponent.profileInjector().build();
        activityComponent.injectDeleteAccount(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_account_layout);

        Drawable menuIcon = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        menuIcon.setColorFilter(getResources().getColor(R.color.app_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(menuIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        passwordInput = (EditText) findViewById(R.id.existing_password);
        deleteButton = (Button) findViewById(R.id.delete_account_btn);
        // The error area reuses the status view ids of the password screens' layouts.
        errorArea = (LinearLayout) findViewById(R.id.passwordStatusDisplayArea);
        errorText = (TextView) findViewById(R.id.passwordStatusIndicatorText);

    }

    public void onDeleteAccountClicked(View view) {
        String password = passwordInput.getText().toString();

        // Any non-empty text is sent, including spaces only; checking the password is left to the
        // server.
        if (password != null && !password.isEmpty()) {
            ConsumerDeactivateRequest request = new ConsumerDeactivateRequest();
            request.setPassword(password);

            // Clears an earlier error before showing the spinner for the new request.
            errorArea.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);
            apiService.deactivateAccount(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DeleteAccountObserver());
        } else {
            errorArea.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.password_empty_error_message));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
