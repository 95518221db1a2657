/*
 * Shared base for the app's activities that routes errors either to a short on-screen message or,
 * for token errors, to a failure dialog. Pressing OK in that dialog resets the stored session and
 * cart and restarts at sign-in, and the account-deactivation success dialog ends the same way.
 * resetSessionAndCart and navigateToSignIn are public, so callers can also run the logout path
 * directly.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.view.View;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.jalrivik.basic.util.helper.CartHelper;

import app.util.AppPreferences;

import app.errors.AppException;

public abstract class BaseJalrivikActivity extends androidx.appcompat.app.AppCompatActivity {
    private void onDeactivationSuccessOk(View view) {
        resetSessionAndCart();
        navigateToSignIn();
    }

    private void onErrorOkClick(View view) {
        resetSessionAndCart();
        navigateToSignIn();
    }

    private void showStarterError() {
        AppPreferences.showConfirmDialog(null,
                getString(R.string.standalone_starter_screen_error_E1002),
                null, this, AppPreferences.DialogStatus.FAILURE, "OKAY",
                null, (view) -> onErrorOkClick(view));
    }

    /**
     * Clears each piece of per-user state: the token becomes empty, and the cart, account details,
     * saved PayPal name and promo code are reset. The server sync date is set to empty, while the
     * preferred store is set back to the app's internal id instead of being cleared.
     */
    public void resetSessionAndCart() {
        AppPreferences.setUserToken(this, "");
        CartHelper.resetCart(this);
        AppPreferences.setUserAccountDetails(this, null);
        AppPreferences.clearPaypalUsername(this);
        AppPreferences.clearAnnouncementPromoCode(this);
        new BusinessCacheDateAccessHelper(this.getApplicationContext()).updateServerSyncDate("");
        AppPreferences.setPreferredStore(this, getString(R.string.internal_app_id));
    }

    public void showAccountDeactivationSuccess() {
        AppPreferences.showConfirmDialog(null,
                getString(R.string.account_deactivation_success_message),
                null, this, AppPreferences.DialogStatus.SUCCESS, "OKAY",
                null, (view) -> onDeactivationSuccessOk(view));
    }

    public void handleError(AppException ex) {
        // Both conditions are needed for the sign-out dialog, so a subclass that returns false
        // from isErrorDialogEnabled shows a plain message even for token errors.
        if (ex.isTokenError() && isErrorDialogEnabled()) {
            showStarterError();
        } else {
            showError(ex);
        }
    }

    protected boolean isErrorDialogEnabled() {
        return true;
    }

    public void navigateToSignIn() {
        Intent in = new Intent(this, SignInActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to a screen from the signed-out session.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        in.addFlags(flags);
        finish();
        startActivity(in);
    }

    public void showError(AppException ex) {
        AppPreferences.showShortMessage(ex.getDisplayMessage(), this);
    }

    protected void showErrorMessage(String errorMessage) {
        AppPreferences.showShortMessage(errorMessage, this);
    }
}
