/*
 * Lets a signed-in user build a named group for a group order, start it and reset it. The members
 * field backs the screen. onCreateView refills it from the stored group info, hands it to the
 * adapter and wires the three buttons. The add and reset listeners change both it and the stored
 * state through GroupOrderHelper, then refresh the adapter. The list area and empty view swap so
 * one of them shows, and the start and stop buttons swap when the order is active or reset.
 * Starting needs at least two members and then opens the main screen.
 */
package app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.util.AppPreferences;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.util.helper.GroupOrderHelper;
import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;
import io.jalrivik.basic.util.helper.dao.GroupOrderMember;

import java.util.ArrayList;

import ui.adapter.GroupOrderMemberAdapter;

public class GroupOrderingFragment extends Fragment {

    /**
     * Lives on the fragment instance, not the view, so it survives a recreated view. onCreateView
     * clears it before refilling.
     */
    ArrayList<GroupOrderMember> members = new ArrayList<>();
    GroupOrderMemberAdapter memberAdapter;
    LinearLayout emptyView;
    LinearLayout listArea;
    /**
     * Token read from preferences, where an empty value means no one is signed in.
     */
    String userId;

    public static GroupOrderingFragment newInstance() {
        GroupOrderingFragment fragment = new GroupOrderingFragment();
        return fragment;
    }

    private void launchSignIn() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        // Tells the sign-in screen which navigation tab sent the request.
        intent.putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT",
                AppPreferences.NavigationTab.GROUP_ORDERING.toString());
        startActivity(intent);
    }

    private void showMemberList() {
        listArea.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        listArea.setVisibility(View.GONE);
    }

    /**
     * Keeps rootView so each click reads the current text from the member input field.
     */
    public View.OnClickListener addMemberListener(View rootView) {
        final View root = rootView;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText newText = (EditText) root.findViewById(R.id.newMemberEditText);
                String name = newText.getText().toString();
                // Blank or whitespace-only names are rejected with a message. An accepted name is
                // stored as typed, not trimmed.
                if (name.trim().isEmpty()) {
                    AppPreferences.showShortMessage(getString(R.string
                                    .group_ordering_screen_empty_member_name),
                            getActivity());
                } else {
                    // The first member switches the screen from the empty view to the list, and
                    // later additions leave the layout alone.
                    if (members.isEmpty()) {
                        showMemberList();
                    }
                    members.add(new GroupOrderMember(name));
                    // The local list and the stored group are updated together so they stay in
                    // step.
                    GroupOrderHelper.addMember(getActivity(), name);
                    memberAdapter.notifyDataSetChanged();
                    newText.setText("");
                }
            }
        };
    }

    public View.OnClickListener startOrderListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one member the missing-members caption is shown and nothing is activated.
                // With two or more, the order is activated before the main screen opens.
                if(members.size()>=2) {
                    GroupOrderHelper.activateOrder(getActivity());
                    AppPreferences.showShortMessage(getString(R.string.group_ordering_screen_start_order_toast),
                            getActivity());
                    Intent mainAct = new Intent(getActivity(), MainActivity.class);
                    startActivity(mainAct);
                } else {
                    AppPreferences.showShortMessage(getString(R.string.group_ordering_screen_empty_members_view_caption),
                            getActivity());
                }
            }
        };
    }

    public View.OnClickListener resetOrderListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored state is cleared as well as the local list, so a later onCreateView finds
                // no members to restore.
                GroupOrderHelper.resetGroupOrder(getActivity());
                members.clear();
                memberAdapter.notifyDataSetChanged();
                showEmptyView();
                // v is the clicked stop button, so reset hides it and shows the start button
                // again, found through getView().
                v.setVisibility(View.GONE);
                getView().findViewById(R.id.startGroupOrderButton).setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("GroupOrderingFragment", "OnCreateView GroupOrderingFragment");
        View rootView = inflater.inflate(R.layout.group_ordering_fragment_main, container, false);
        userId = AppPreferences.getUserToken(getActivity());
        // Sign-in is launched, but the view is still built and returned below.
        if (userId.isEmpty()) {
            launchSignIn();

        }
        Button addMemberButton = (Button) rootView.findViewById(R.id.addOrderGroupMemberButton);
        Button startOrderButton = (Button) rootView.findViewById(R.id.startGroupOrderButton);
        Button stopOrderButton = (Button) rootView.findViewById(R.id.stopGroupOrderButton);
        ListView memberList = (ListView) rootView.findViewById(R.id.groupOrderMemberList);
        emptyView = (LinearLayout) rootView.findViewById(R.id.groupOrderMemberEmptyView);
        listArea = (LinearLayout) rootView.findViewById(R.id.groupOrderMemberListArea);
        GroupOrderInfo groupOrderInfo = GroupOrderHelper.getGroupOrderInfo(getActivity());

        // Any stored members are copied by name into fresh objects. The screen then switches to
        // the list and, if the order is active, shows the stop button in place of start.
        members.clear();
        if (groupOrderInfo != null && !groupOrderInfo.getMembers().isEmpty()) {
            for (GroupOrderMember orderMember : groupOrderInfo.getMembers()) {
                members.add(new GroupOrderMember(orderMember.getName()));
            }
            showMemberList();

            if (groupOrderInfo.isActive()) {
                stopOrderButton.setVisibility(View.VISIBLE);
                startOrderButton.setVisibility(View.GONE);
            }
        } else {
            showEmptyView();
        }

        // The adapter is created after the list has been refilled. The listeners call
        // notifyDataSetChanged after each change to that list.
        memberAdapter = new GroupOrderMemberAdapter(getActivity(), members, rootView);
        memberList.setAdapter(memberAdapter);
        addMemberButton.setOnClickListener(addMemberListener(rootView));
        stopOrderButton.setOnClickListener(resetOrderListener());
        startOrderButton.setOnClickListener(startOrderListener());
        return rootView;
    }

}
