/*
 * Shows each topic's name, description and subscription switch in a list, and turns switch changes
 * into server subscribe or unsubscribe requests. getView binds a possibly recycled row to its
 * topic and stores that topic as the switch's tag, so a late task callback can tell whether the
 * row still shows it. On success a callback marks the topic selected or not and replaces
 * subscribedTopics with the server's list. On failure the switch is flipped back without sending
 * another request.
 */
package app.topics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.notifications.TopicSelectionListener;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.Topic;
import io.jalrivik.basic.rest.domain.TopicSubscriptionContent;
import io.jalrivik.basic.rest.domain.TopicUnsubscriptionContent;
import io.jalrivik.basic.rest.response.TopicsResponse;

import app.util.AppPreferences;

import java.util.List;

import app.tasks.SubscribeTask;
import app.tasks.UnsubscribeTask;

import app.checkout.TaskCallback;

/**
 * Adapter for the topic list with one switch per row. Flipping a switch starts a subscribe or
 * unsubscribe task, and the switch is flipped back, while it still shows that topic, if the task's
 * output is not a TopicsResponse.
 */
public class TopicListAdapter extends BaseAdapter{

    /* adapters lists */
    private List<Topic> topics, subscribedTopics;
    /**
     * Taken from the system service and used only to inflate rows.
     */
    private LayoutInflater inflater;

    /* context & listener */
    private Context context;
    private TopicSelectionListener listener;

    /*  layout */
    private LinearLayout areaView;
    private TextView titleView;
    private TextView contentView;
    private SwitchCompat switchView;

    /**
     * The lists are kept by reference, not copied, so changes made by the caller show up after
     * notifyDataSetChanged.
     */
    public TopicListAdapter(Context context, List<Topic> items, List<Topic> subscribedTopics, TopicSelectionListener listener){

        //set context & inflater
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //set lists
        this.topics = items;
        this.subscribedTopics = subscribedTopics;
        this.listener = listener;
    }

    @Override
    public Topic getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        //inflate view if necessary
        if (convertView == null)
            convertView = inflater.inflate(R.layout.topics_list_item, viewGroup, false);
        // A null entry is allowed and hides its row.
        final Topic topic = getItem(position );

        //topic area, title, content & switch
        areaView = (LinearLayout) convertView.findViewById(R.id.topicListArea);
        titleView = (TextView) convertView.findViewById(R.id.topicTitle);
        contentView = (TextView) convertView.findViewById(R.id.topicContent);
        // These fields are overwritten on every getView call and so hold only the most recently
        // bound row. The task callbacks use compoundButton, not switchView.
        switchView = (SwitchCompat) convertView.findViewById(R.id.topicSwitch);
        // The tag is set before the null check, so the row of a null topic carries a null tag.
        switchView.setTag(topic);
        if(topic==null){
            areaView.setVisibility(View.GONE);
        }else {
            areaView.setVisibility(View.VISIBLE);

            titleView.setText(topic.getName());
            contentView.setText(topic.getDescription());

            switchView.setOnCheckedChangeListener(null);//remove listener to prevent trigger change event
            switchView.setChecked(topic.isSelected()); //set state
            // A new listener is made on every bind and captures this row's position and topic.
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b) {
                        //user subscribing
                        TopicSubscriptionContent item = new TopicSubscriptionContent(AppPreferences.getGcmToken(context), context.getString(R.string.internal_app_id), topic.getId(), "ANDROID");
                        // A reference to this listener is kept so it can be attached again after
                        // the revert below.
                        final CompoundButton.OnCheckedChangeListener checkedChangeListener = this;
                        new SubscribeTask(context, item, AppPreferences.getUserToken(context), new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object output) {

                                // Any output that is not a TopicsResponse, including null, counts
                                // as failure. The revert runs only if the switch's tag is still
                                // this topic; if the row has since been recycled for another
                                // topic, it is left alone.
                                if (output instanceof TopicsResponse) {
                                    TopicsResponse response = (TopicsResponse) output;
                                    //update subscriptions
                                    topics.get(position).setSelected(true);
                                    // Replaces the list reference with the server's list instead
                                    // of changing the old list.
                                    subscribedTopics = response.getSubscribeTopics();
                                    topic.setSelected(true);
                                } else if (compoundButton.getTag() == topic) {
                                    //reverse toggle
                                    compoundButton.setOnCheckedChangeListener(null);
                                    // The listener is detached during toggle so the revert does
                                    // not start another request.
                                    compoundButton.toggle();
                                    compoundButton.setOnCheckedChangeListener(checkedChangeListener);
                                }

                            }
                        }).execute("");

                    } else {

                        //user unsubscribing
                        TopicUnsubscriptionContent item = new TopicUnsubscriptionContent(context.getString(R.string.internal_app_id), topic.getId());
                        // The unsubscribe request carries no push token, only the app id and the
                        // topic id.
                        final CompoundButton.OnCheckedChangeListener checkedChangeListener = this;

                        new UnsubscribeTask(context, item, AppPreferences.getUserToken(context), new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object output) {
                                // On failure the switch goes back to on, using the same tag check
                                // as the subscribe branch.
                                if (output instanceof TopicsResponse) {
                                    TopicsResponse response = (TopicsResponse) output;
                                    //update subscriptions
                                    topics.get(position).setSelected(false);
                                    subscribedTopics = response.getSubscribeTopics();
                                    topic.setSelected(false);
                                } else if (compoundButton.getTag() == topic) {
                                    //reverse toggle
                                    compoundButton.setOnCheckedChangeListener(null);
                                    compoundButton.toggle();
                                    compoundButton.setOnCheckedChangeListener(checkedChangeListener);
                                }
                            }
                        }).execute("");
                    }
                }
            });
        }
        // The same view is returned whether it was recycled or newly inflated.
        return convertView;
    }

}
