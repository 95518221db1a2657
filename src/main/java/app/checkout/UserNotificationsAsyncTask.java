/*
 * Loads the user's notification inbox on a background thread and shows it in a list, switching
 * among loading, content, empty and error layouts. The constructor looks these views up inside the
 * given view, and doInBackground posts the app id to the notifications topics endpoint.
 * onPostExecute stops whichever progress indicator was used and then calls showNotifications or
 * shows the error layout. A non-null SwipeRefreshLayout marks a pull-to-refresh run, in which case
 * the full-screen loading layout is never shown or hidden.
 */
package app.checkout;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ui.adapter.NotificationListAdapter;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.ConnectionRefusedException;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.RestException;
import io.jalrivik.basic.rest.domain.GetTopicsBusiness;
import io.jalrivik.basic.rest.response.UserNotificationResponse;

import app.util.AppConstants;
import app.util.AppPreferences;

import java.util.HashMap;

public class UserNotificationsAsyncTask extends AsyncTask<String, Activity, Object> {

    private NotificationListAdapter notificationAdapter;
    private Activity activity;
    private ListView orderList;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private long userID;
    private SwipeRefreshLayout refreshLayout;

    /**
     * orderDetailsInfo must contain all five views by these ids; refreshLayout may be null for a
     * first load.
     */
    public UserNotificationsAsyncTask(Activity activity, View orderDetailsInfo, long userID, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.orderList = (ListView) orderDetailsInfo.findViewById(R.id.notificationListOrder);
        this.contentLayout = (LinearLayout) orderDetailsInfo.findViewById(R.id.notificationContent);
        this.errorLayout = (LinearLayout) orderDetailsInfo.findViewById(R.id.notificationError500);
        this.emptyLayout = (LinearLayout) orderDetailsInfo.findViewById(R.id.notificationEmpty);
        this.loadingLayout = (LinearLayout) orderDetailsInfo.findViewById(R.id.notificationLoadingView);
        this.userID = userID;
        this.refreshLayout = refreshLayout;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object responseObject = null;
        try {
            var headerParams = new HashMap<String,String>();
            var systemUserId = AppPreferences.getNotificationsSystemUserId(activity);
            // The system user header is sent only when a non-null, non-empty id is stored.
            if(systemUserId!=null && !systemUserId.equals("")) {
                headerParams.put("X-System-User-Id", systemUserId);
            }
            // Authorization falls back to the empty string when no user token is stored, so the
            // request is still sent.
            var authorizationToken = "";
            if (AppPreferences.getUserToken(activity) != null) {
                authorizationToken = AppPreferences.getUserToken(activity);
            }
            // An absolute URL built on the fallback services base, not a store-scoped path.
            String url = AppConstants.cloverServicesFallbackUrl + "/notifications/v1/topics/notifications";
            Log.d("UserNotificationsAsyncTask", "Sending Request To [" + url + "]");
            var restClient = new RestClient(activity);
            responseObject = restClient.postWithCustomHeaderParams(url, authorizationToken, headerParams, new GetTopicsBusiness(activity.getString(R.string.internal_app_id)),
                    UserNotificationResponse.class);
        } catch (RestException ex) {
            Log.d("UserNotificationsAsyncTask", ex.getMessage(), ex.fillInStackTrace());
        } catch (ConnectionRefusedException ex) {
            Log.d("UserNotificationsAsyncTask", ex.getMessage(), ex.fillInStackTrace());
        } catch (Exception e) {
            Log.d("UserNotificationsAsyncTask", e.getMessage(), e.fillInStackTrace());
        }
        return responseObject;
    }

    /**
     * Always hides the error layout. An empty inbox shows the empty layout instead of the content.
     * The adapter is set in both cases, so an empty result still replaces an earlier list.
     */
    private void showNotifications(UserNotificationResponse notificationList) {
        errorLayout.setVisibility(View.GONE);
        if (notificationList.getConsumerInboxEntries().isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        notificationAdapter = new NotificationListAdapter(activity, notificationList.getConsumerInboxEntries(),
                userID);
        orderList.setAdapter(notificationAdapter);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Pairs with onPreExecute, which shows this layout only when there is no refresh layout.
        if (refreshLayout == null)
            loadingLayout.setVisibility(View.GONE);
        // The swipe spinner is stopped only if it is still running.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // A null or other-typed result shows only the error layout.
        if (o != null && o instanceof UserNotificationResponse) {
            showNotifications((UserNotificationResponse) o);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (refreshLayout == null) {
            this.loadingLayout.setVisibility(View.VISIBLE);
        }
    }
}
