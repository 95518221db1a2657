package app.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.applova.clermont.app.R;

import app.checkout.UserNotificationsAsyncTask;

/**
 * The messages tab of the notifications screen: the inbox, with pull-to-refresh. A message id
 * passed as "GCM_MESSAGE_ID" (from a tapped push notification) opens that message once, on the
 * first load.
 */
public class MessagesFragment extends Fragment {

    long messageId = -1;
    UserNotificationsAsyncTask notificationsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.notification_messages_view, container, false);

        // NotificationsFragment always passes the key, -1 when no message should open.
        if (getArguments() != null) {
            messageId = getArguments().getLong("GCM_MESSAGE_ID", -1);
        }

        final ListView messageList = view.findViewById(R.id.notificationListOrder);
        final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.notificationRefreshPage);
        refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.theme_main_color)
                , getActivity().getResources().getColor(R.color.theme_main_color_dark));
        // The list sits inside the state layouts, so the refresh layout is told when the list
        // itself can still scroll up; otherwise a pull in the middle of the list would refresh.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return messageList.getVisibility() == View.VISIBLE && messageList.canScrollVertically(-1);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task per refresh, since an AsyncTask runs only once. The message opened on
                // the first load is not opened again.
                notificationsTask = new UserNotificationsAsyncTask(getActivity(), view, -1, refreshLayout);
                notificationsTask.execute("");
            }
        });

        // The first load passes no refresh layout, so the task shows the full loading view.
        notificationsTask = new UserNotificationsAsyncTask(getActivity(), view, messageId, null);
        notificationsTask.execute("");

        return view;
    }
}
