package app.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import io.jalrivik.basic.activity.BaseJalrivikActivity;

import app.errors.AppException;
import app.util.AppPreferences;

/**
 * Base of the checkout, add-rewards and settings fragments: one place for showing an API error.
 * A token error is handed to the hosting BaseJalrivikActivity, which resets the session and sends
 * the user to sign in; every other error is shown as a short message.
 */
public abstract class BaseCheckoutFragment extends Fragment {

    /**
     * Errors from the app's API services; handled as any other AppException.
     */
    public void handleApiError(AppException ex) {
        handleError(ex);
    }

    public void handleError(AppException ex) {
        Activity activity = getActivity();
        // Only an activity of the app's base type knows how to end the session; any other host
        // (or none, once detached) just gets the message.
        if (activity instanceof BaseJalrivikActivity) {
            ((BaseJalrivikActivity) activity).handleError(ex);
        } else {
            showError(ex);
        }
    }

    /**
     * Does nothing once the fragment is detached, because there is no activity to show it in.
     */
    public void showError(AppException ex) {
        Activity activity = getActivity();
        if (activity != null) {
            AppPreferences.showShortMessage(ex.getDisplayMessage(), activity);
        }
    }
}
