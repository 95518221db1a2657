/*
 * Binds a list of group-order members to list rows, showing each member's name with either a
 * selected or an unselected icon. The count, item and id methods all read the list held by the
 * constructor, and getView asks getItem for the member at the row's position.
 */
package app.cart.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.dao.GroupOrderMember;

import java.util.List;

public class GroupOrderMemberAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    List<GroupOrderMember> members;
    View emptyView;

    public GroupOrderMemberAdapter(Context context, List<GroupOrderMember> members, View emptyView){
        this.context = context;
        // The inflater is looked up once here and reused for every row that getView has to create.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.members = members;
        this.emptyView = emptyView;
    }

    @Override
    public GroupOrderMember getItem(int position){
        return members.get(position);
    }

    @Override
    public int getCount(){
        return members.size();
    }

    @Override
    public long getItemId(int position){
        // The position itself is the id, so ids are not stable when the list's order or contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // A non-null convertView is a recycled row and is refilled rather than inflated again;
        // attachToRoot is false because the list attaches the returned view itself.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.add_2_cart_dialog_group_order_member_dialog_item, parent, false);
        GroupOrderMember item  = getItem(position);
        TextView memberName = (TextView) convertView.findViewById(R.id.memberName);
        ImageView memberSelected = (ImageView) convertView.findViewById(R.id.memberSelected);
        ImageView memberUnselected = (ImageView) convertView.findViewById(R.id.memberUnselected);


        memberName.setText(item.getName());
        // Both icons are set on every call because a recycled row keeps the visibility left by the
        // member it showed before; exactly one of the two icons ends up visible.
        if (item.isSelected()){
            memberSelected.setVisibility(View.VISIBLE);
            memberUnselected.setVisibility(View.GONE);
        } else {
            memberSelected.setVisibility(View.GONE);
            memberUnselected.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
