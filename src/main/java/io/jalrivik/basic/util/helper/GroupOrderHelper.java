/*
 * Keeps one group order as a Gson JSON string in the app's private SharedPreferences under
 * GROUP_ORDER_PREF. Each change reads the whole object, alters it and writes the full JSON back
 * with commit, and an empty string stands for no group order. addMember starts a new order when
 * none exists, while activateOrder does nothing until a member has been added.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.jalrivik.basic.util.helper.dao.GroupOrderInfo;
import io.jalrivik.basic.util.helper.dao.GroupOrderMember;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class GroupOrderHelper {

    private static final String TAG = "BusinessHelper";

    /**
     * Changing this key leaves any JSON stored under the old key unread.
     */
    private static String GROUP_ORDER_PREF = "GROUP_ORDER_PREF_1.0";

    public  static GroupOrderInfo getGroupOrderInfo(Context context){
        SharedPreferences businessPref = context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE);
        String groupOrderJson = businessPref.getString(GROUP_ORDER_PREF, "");
        // An empty or missing value gives null, so callers must check the result before using it.
        if (!groupOrderJson.isEmpty()) {
            Gson gson = new Gson();
            GroupOrderInfo groupOrderInfo = gson.fromJson(groupOrderJson, GroupOrderInfo.class);
            return  groupOrderInfo;
        }
        return null;
    }

    private static void updateGroupOrderInfo(Context context, String groupOrderJson){
        SharedPreferences businessPref = context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor businessPrefEdit = businessPref.edit();
        businessPrefEdit.putString(GROUP_ORDER_PREF,groupOrderJson);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        businessPrefEdit.commit();
    }

    public static void resetGroupOrder(Context context){
        SharedPreferences businessPref = context.getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor businessPrefEdit = businessPref.edit();
        // Stores an empty string instead of removing the key; getGroupOrderInfo reads that as no
        // order.
        businessPrefEdit.putString(GROUP_ORDER_PREF,"");
        businessPrefEdit.commit();
    }

    public static void addMember(Context context, String name){
        Gson gson = new Gson();
        GroupOrderInfo groupOrderInfo = getGroupOrderInfo(context);
        if (groupOrderInfo != null) {
            // Names are not checked for duplicates, so the same name can be added twice. Later
            // members use the one-argument constructor and do not change the active member.
            groupOrderInfo.getMembers().add(new GroupOrderMember(name));
        }else{
            groupOrderInfo = new GroupOrderInfo();
            List<GroupOrderMember> groupOrderMemberList = new ArrayList<>();
            // The first member of a new order is built with the extra true flag and also becomes
            // the active member.
            GroupOrderMember groupOrderMember = new GroupOrderMember(name,true);
            groupOrderMemberList.add(groupOrderMember);
            groupOrderInfo.setMembers(groupOrderMemberList);
            groupOrderInfo.setActiveMember(name);
        }
        updateGroupOrderInfo(context,gson.toJson(groupOrderInfo));
    }

    public static void activateOrder(Context context){
        Gson gson = new Gson();
        GroupOrderInfo groupOrderInfo = getGroupOrderInfo(context);
        if (groupOrderInfo != null) {
            groupOrderInfo.setActive(true);
            updateGroupOrderInfo(context,gson.toJson(groupOrderInfo));
        }
    }
}
