/*
 * Lists the members of a group order as rows. Each row shows the member's full name and a profile
 * badge made from the first letter of that name. Rows are inflated only when the list has none to
 * reuse, and both texts are written on every bind. The constructor stores the header view and
 * inflater for the adapter's use.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.util.helper.dao.GroupOrderMember;

import java.util.ArrayList;

public class GroupOrderMemberAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<GroupOrderMember> members;
    View headerView;

    public GroupOrderMemberAdapter(Context context, ArrayList<GroupOrderMember> members, View headerView) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.members = members;
        this.headerView = headerView;
    }

    @Override
    public GroupOrderMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.group_ordering_fragment_member_item, parent, false);

        GroupOrderMember member = getItem(position);

        TextView memberProfileLetter = (TextView) view.findViewById(R.id.memberProfileLetter);
        TextView memberNameText = (TextView) view.findViewById(R.id.memberNameText);
        LinearLayout removeMemberButton = (LinearLayout) view.findViewById(R.id.removeMemberButton);

        // The first character of the name, upper-cased, becomes the badge letter. For example,
        // "blue team" gives "B". The name must be non-null and non-empty, because charAt(0) throws
        // on an empty string.
        String profileString = String.valueOf(member.getName().charAt(0)).toUpperCase();

        memberProfileLetter.setText(profileString);
        memberNameText.setText(member.getName());

        return view;
    }

}
