/*
 * Reads the stored session account and, when it has a username, starts a UserUpdateAsyncTask with
 * the app id and that username. Its callback copies the email and mobile-number verified flags
 * from the returned user entry into AppPreferences.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.util.Log;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.domain.SessionAccount;

import app.util.AppPreferences;

import app.checkout.UserUpdateAsyncTask;

public class UserHelper {
    private static String TAG = UserHelper.class.getSimpleName();

    public static void updateLastAccessedDate(Context context) {
        try {
            SessionAccount userAccountDetails = AppPreferences.getUserAccountDetails(context);
            // No stored account or an empty username means no request is made.
            if (userAccountDetails != null && userAccountDetails.getUsername() != null && !userAccountDetails.getUsername().equalsIgnoreCase("")) {

                UserUpdateAsyncTask userUpdateAsyncTask = new UserUpdateAsyncTask(
                        context.getResources().getString(R.string.internal_app_id), userAccountDetails.getUsername(), context, o -> {
                    // Results that are not a ConsumerUserEntry are ignored, so the stored flags
                    // keep their old values.
                    if (o instanceof ConsumerUserEntry) {
                        ConsumerUserEntry consumerUserEntry = (ConsumerUserEntry) o;
                        AppPreferences.setEmailVerified(context, consumerUserEntry.isEmailVerified());
                        AppPreferences.setMobileNumberVerified(context, consumerUserEntry.isMsisdnVerified());
                        Log.d(TAG, consumerUserEntry.toString());
                    }
                });
                userUpdateAsyncTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
