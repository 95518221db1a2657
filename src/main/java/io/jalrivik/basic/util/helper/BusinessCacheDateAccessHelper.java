/*
 * Reads and writes the time of the last business cache update, kept in AppPreferences under the
 * Context given to the constructor.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;

import app.util.AppPreferences;

public class BusinessCacheDateAccessHelper {

    private Context context;

    public BusinessCacheDateAccessHelper(Context activity){
        this.context = activity;
    }

    public String getLastAccessDate() {

       String lastOpenedDate = AppPreferences.getBusinessLastCacheUpdatedTime(context);

        return lastOpenedDate;

    }

    public void updateServerSyncDate(String time) {
        AppPreferences.setBusinessLastCacheUpdatedTime(context, time);

    }

}
