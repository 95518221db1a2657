/*
 * Changes the user's password from three text fields. A click validates the fields in order: all
 * filled, new and confirm equal, new password strong. It then sends a ChangePasswordRequest
 * through the injected AccountRepository on an IO thread. PasswordChangeObserver gets the result
 * on the main thread and either shows success and leaves the screen, or hands the error to
 * handleChangePasswordError. Two text watchers cache the new and confirm texts and update the
 * shared status row as the user types. apiService must be injected in onCreate before any click,
 * and onDestroy disposes any pending request.
 */
package io.jalrivik.basic.activity.settings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.BaseJalrivikActivity;
import io.jalrivik.basic.rest.request.ChangePasswordRequest;

import java.util.Objects;

import app.di.SettingsInjector;

import app.service.AccountRepository;

import app.errors.AppException;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordActivity extends BaseJalrivikActivity {

    LinearLayout progressArea;
    RelativeLayout statusArea;
    ImageView statusIcon;
    TextView statusText;
    EditText currentPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    /**
     * Written only by the text watchers and null until the matching field first changes, so
     * comparing against the other cache is false until both fields have been typed in.
     */
    String newPasswordValue;
    String confirmPasswordValue;

    /**
     * Assigned by ChangePasswordActivityMembersInjector.injectApiService, and null until
     * onCreate's injection runs.
     */
    AccountRepository apiService;

    private SettingsInjector activityComponent;

    /**
     * Collects each request's subscription through the observers' onSubscribe. onDestroy calls dispose()
     * on it after super.onDestroy().
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Receives the change-password Completable on the main thread because of observeOn, so its
     * callbacks may touch views directly.
     */
    private final class PasswordChangeObserver implements CompletableObserver {

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void onComplete() {
            // Order matters here: hide the spinner, show success, then start leaving the screen.
            progressArea.setVisibility(View.GONE);
            showSuccessStatus(R.string.password_update_success_message);
            onBackPressed();
            // The toast uses the application context, so it does not depend on the activity that
            // onBackPressed has just begun to close.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_update_success_message), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Once onDestroy has disposed the composite, add disposes any new subscription at
            // once, so a late request cannot call back into a destroyed screen.
            disposables.add(d);
        }

        @Override
        public void onError(Throwable e) {
            Log.e("ChangePasswordActivity", "An error occurred while changing the password", e);
            progressArea.setVisibility(View.GONE);
            handleChangePasswordError(e);
        }
    }

    /**
     * Reads the two fields directly rather than the watcher caches, and compares them
     * case-sensitively with String.equals.
     */
    private boolean passwordsMatch() {
        return newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString());
    }

    /**
     * The confirm field is not sent; the server receives only the existing password and the new
     * password.
     */
    private ChangePasswordRequest buildChangePasswordRequest() {
        String existingPassword = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();

        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setExistingPassword(existingPassword);
        request.setNewPassword(newPassword);

        return request;
    }

    /**
     * Expects e to be an AppException. Code CU-E-1003 shows the mismatch message, and any other
     * code goes to the shared handleError.
     */
    private void handleChangePasswordError(Throwable e) {
        AppException appException = (AppException) e;
        // Server error code for a password mismatch
        if (appException.getCode().equals("CU-E-1003")) {
            showErrorStatus(R.string.password_missmatch_error_message);
        } else {
            handleError(appException);
        }
    }

    /**
     * matches needs the whole string to match, so the surrounding .* let the letter sit anywhere.
     * For example, "12ab34" passes, while "1234" and accented-only text fail because only A–Z and
     * a–z count.
     */
    private boolean hasLetter(String newPassword) {
        return newPassword.matches(".*[a-zA-Z]+.*");
    }

    private boolean hasDigit(String newPassword) {
        return newPassword.matches(".*\\d+.*");
    }

    /**
     * Any non-empty text counts as filled, so a field holding only spaces passes this check.
     */
    private boolean allFieldsFilled() {
        String existingPassword = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        return existingPassword != null && !existingPassword.isEmpty() && newPassword != null && !newPassword.isEmpty() && confirmPassword != null && !confirmPassword.isEmpty();
    }

    /**
     * For example, "password1" has 9 characters, a letter and a digit, so it passes. "abcdefgh"
     * fails for lack of a digit, and "abc12" fails at length 5.
     */
    private boolean isStrongPassword() {
        String newPassword = newPasswordInput.getText().toString();
        return newPassword.length() >= 8 && hasLetter(newPassword) && hasDigit(newPassword);
    }

    /**
     * Neither status method changes statusArea's visibility; callers that need the row shown set
     * it themselves, as the click handler does.
     */
    private void showErrorStatus(int messageId) {
        statusIcon.setImageResource(R.drawable.ic_info_icon);
        statusIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.password_status_error_color));

        statusText.setText(messageId);
        statusText.setTextColor(getResources().getColor(R.color.password_status_error_color));
    }

    private void showSuccessStatus(int messageId) {
        statusIcon.setImageResource(R.drawable.ic_check_circle);
        statusIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.password_status_success_color));

        statusText.setText(messageId);
        statusText.setTextColor(getResources().getColor(R.color.password_status_success_color));
    }

    /**
     * If the two new-password fields differ, this method shows nothing itself; the status row
     * keeps whatever the text watchers last wrote there.
     */
    public void onChangePasswordBtnClicked(View view) {
        int messageId;
        if (allFieldsFilled()) {
            if (passwordsMatch()) {
                if (isStrongPassword()) {
                    // The spinner is shown before subscribing and is hidden again by either
                    // terminal callback of PasswordChangeObserver.
                    progressArea.setVisibility(View.VISIBLE);
                    ChangePasswordRequest changePasswordRequest = buildChangePasswordRequest();
                    // The network call runs on the IO scheduler, and results are delivered to the
                    // main thread so the observer can update views.
                    apiService.changePassword(changePasswordRequest)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new PasswordChangeObserver());
                } else {
                    statusArea.setVisibility(View.VISIBLE);
                    messageId = R.string.invalid_password_error_txt;
                    showErrorStatus(messageId);
                }
            }
        } else {
            statusArea.setVisibility(View.VISIBLE);
            messageId = R.string.password_fileds_empty_error_message;
            showErrorStatus(messageId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so apiService is already set for the rest of
        // onCreate and for any later click.
        activityComponent = ((JalrivikApp) getApplicationContext()).appComponent.profileInjector().build();
        activityComponent.injectChangePassword(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);

        // Tints the standard back arrow with the app bar text colour; SRC_ATOP keeps the icon's
        // shape and replaces its colour.
        Drawable menuIcon = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        menuIcon.setColorFilter(getResources().getColor(R.color.app_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        // requireNonNull throws if the theme provides no action bar, instead of failing later on a
        // null.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(menuIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        statusArea = (RelativeLayout) findViewById(R.id.passwordStatusDisplayArea);
        statusIcon = (ImageView) findViewById(R.id.passwordStatusIndicatorImg);
        statusText = (TextView) findViewById(R.id.passwordStatusIndicatorText);

        currentPasswordInput = (EditText) findViewById(R.id.currentPasswordText);

        newPasswordInput = (EditText) findViewById(R.id.newPasswordText);
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, with the new text "abc1" and a cached confirm of null or "abc", the
                // row shows not matching. When the confirm field also holds "abc1", it shows
                // matching. Clearing the field hides the row.
                newPasswordValue = s.toString();
                if (newPasswordValue != null && !newPasswordValue.isEmpty()) {
                    statusArea.setVisibility(View.VISIBLE);
                    if (newPasswordValue.equals(confirmPasswordValue)) {
                        showSuccessStatus(R.string.password_status_matching_txt);
                    } else {
                        showErrorStatus(R.string.password_status_not_matching_txt);
                    }
                } else {
                    statusArea.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPasswordInput = (EditText) findViewById(R.id.confirmPasswordText);
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the new-password watcher with the roles swapped, so whichever field
                // changes last decides the status shown.
                confirmPasswordValue = s.toString();
                if (confirmPasswordValue != null && !confirmPasswordValue.isEmpty()) {
                    statusArea.setVisibility(View.VISIBLE);
                    if (confirmPasswordValue.equals(newPasswordValue)) {
                        showSuccessStatus(R.string.password_status_matching_txt);
                    } else {
                        showErrorStatus(R.string.password_status_not_matching_txt);
                    }
                } else {
                    statusArea.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a request still in flight, so its observer never updates views of the
        // destroyed activity.
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen with finish and reports the event as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
