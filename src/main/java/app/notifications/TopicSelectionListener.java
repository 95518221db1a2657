/*
 * Fetches the app's topics together with the customer's subscriptions and shows them in one of
 * four states: loading, list, empty or error. onCreateView inflates the binding, finds the state
 * layouts and starts loadTopics. The fetch runs asynchronously, and its callback picks the state.
 * showTopics flags each subscribed topic and hands the list to TopicListAdapter. onDestroyView
 * clears the binding, and the callback checks it, so a late answer never touches a destroyed view.
 */
package app.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.TopicsBinding;
import app.checkout.TaskCallback;
import app.tasks.TopicsFetchTask;
import app.topics.TopicListAdapter;
import app.util.AppPreferences;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.GetTopicsBusiness;
import io.jalrivik.basic.rest.domain.Topic;
import io.jalrivik.basic.rest.response.TopicListResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The topics tab of the notifications screen, shown only with the topics plugin: every topic of
 * the app with a switch that subscribes or unsubscribes it (TopicListAdapter sends those
 * requests). The switches start from the customer's current subscriptions.
 */
public class TopicSelectionListener extends Fragment {

    TopicsBinding binding;
    TopicListAdapter topicListAdapter;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    /**
     * Only one of these is meant to be visible at a time, apart from content, which loadTopics
     * leaves as it was until the answer arrives.
     */
    private LinearLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.topics_list_view, container, false);
        View root = binding.getRoot();
        contentLayout = root.findViewById(R.id.topicsContent);
        emptyLayout = root.findViewById(R.id.topicsEmpty);
        errorLayout = root.findViewById(R.id.topicsError500);
        loadingLayout = root.findViewById(R.id.topicsLoadingView);

        loadTopics();
        return root;
    }

    private void loadTopics() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // The request is keyed by the app id from resources and sent with the stored user token.
        GetTopicsBusiness request = new GetTopicsBusiness(getString(R.string.internal_app_id));
        new TopicsFetchTask(getActivity(), request, AppPreferences.getUserToken(getActivity()), new TaskCallback() {
            @Override
            public void onTaskCompleted(Object output) {
                // The fragment may have left the screen while the request ran.
                if (!isAdded() || binding == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // Any output other than a TopicListResponse, including null, counts as a failed
                // fetch and shows the error layout.
                if (output instanceof TopicListResponse) {
                    showTopics((TopicListResponse) output);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }).execute("");
    }

    /**
     * Marks each topic selected when the customer is subscribed to a topic with the same id, then
     * lists them; no topics shows the empty layout.
     */
    private void showTopics(TopicListResponse response) {
        // Missing lists become empty ones, so a response without topics shows the empty layout
        // instead of failing.
        List<Topic> topics = response.getTopics() != null ? response.getTopics() : new ArrayList<Topic>();
        List<Topic> subscribedTopics = response.getSubscribeTopics() != null ? response.getSubscribeTopics() : new ArrayList<Topic>();

        // Subscriptions are matched by id. For example, subscribed ids {"a"} with topics a and b
        // leave a selected and b unselected.
        Set<String> subscribedIds = new HashSet<>();
        for (Topic subscribed : subscribedTopics) {
            if (subscribed != null) {
                subscribedIds.add(subscribed.getId());
            }
        }
        for (Topic topic : topics) {
            if (topic != null) {
                // The flag is set on every topic, so any value the response already carried is
                // replaced by the match result.
                topic.setSelected(subscribedIds.contains(topic.getId()));
            }
        }

        errorLayout.setVisibility(View.GONE);
        if (topics.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        // The adapter is set even when the list is empty, and it gets both lists and this
        // fragment.
        topicListAdapter = new TopicListAdapter(getActivity(), topics, subscribedTopics, this);
        binding.listView.setAdapter(topicListAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fetch that completes after this point sees the null binding and returns early.
        binding = null;
    }
}
