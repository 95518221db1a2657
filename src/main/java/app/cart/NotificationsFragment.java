/*
 * Builds a tabbed pager with a notification messages page and, when the business lists the
 * notification topics plugin, a topic selection page. The message id from this fragment's
 * arguments is forwarded to the messages page. When there is only one page, the tab strip is
 * hidden.
 */
package app.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.notifications.MessagesFragment;
import app.notifications.TopicSelectionListener;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.pager.CheckoutPagerAdapter;

public class NotificationsFragment extends Fragment {

    public ViewPager viewPager;
    private TabLayout tabLayout;
    private MessagesFragment messagesFragment;
    private TopicSelectionListener topicsFragment;
    private boolean hasTopicsPlugin;
    /**
     * Stays -1 when the fragment has no arguments. If arguments exist without the key,
     * Bundle.getLong yields 0 instead.
     */
    long messageId = -1;

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_and_topics_view, container, false);

        if (getArguments() != null) {
            messageId = getArguments().getLong("GCM_MESSAGE_ID");
        }
        viewPager = view.findViewById(R.id.messagesViewPager);
        tabLayout = view.findViewById(R.id.messagesTabLayout);
        messagesFragment = new MessagesFragment();
        hasTopicsPlugin = false;
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(getActivity());

        // Scans the plugin summaries for the topics plugin id and stops at the first match. A null
        // or empty list leaves hasTopicsPlugin false.
        if(businessInfo.getPluginSummary() != null && !businessInfo.getPluginSummary().isEmpty()){
            for(PluginSummary pluginSummary:businessInfo.getPluginSummary()){
                if(pluginSummary.getId().equals("Jalrivik-Notification-Topics")){
                    hasTopicsPlugin = true;
                    break;
                }
            }
        }

        // The id is always set on the messages page, so that page receives -1 when none was passed
        // to this fragment.
        Bundle args = new Bundle();
        args.putLong("GCM_MESSAGE_ID", messageId);
        messagesFragment.setArguments(args);

        // Uses the child fragment manager because the pages are nested inside this fragment.
        // Messages is always the first page, and topics is added second only when the plugin is
        // present.
        CheckoutPagerAdapter adapter = new CheckoutPagerAdapter(getChildFragmentManager());
        adapter.addFragment(messagesFragment, getString(R.string.user_notifications_messages_tab_title));
        if(hasTopicsPlugin) {
            topicsFragment = new TopicSelectionListener();
            adapter.addFragment(topicsFragment, getString(R.string.user_notifications_topics_tab_title));
        }
        viewPager.setAdapter(adapter);

        // Builds the tabs from the adapter's pages and titles that were set just above.
        tabLayout.setupWithViewPager(viewPager);

        if(!hasTopicsPlugin){
            tabLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.user_notifications_screen_title);
    }
}
