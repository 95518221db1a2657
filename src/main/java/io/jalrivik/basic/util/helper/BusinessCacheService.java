/*
 * Runs an unbound Android service that, once per period, stores the current time as the last run
 * time in AppPreferences and starts a BusinessCachingAsyncTask with the shared Realm and date
 * helper. onCreate opens the Realm and schedules a Timer whose first run is delayed so runs stay
 * one period apart across service restarts. onDestroy cancels the Timer, drops pending Handler
 * posts and closes the Realm.
 */
package io.jalrivik.basic.util.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.realm.Realm;

import app.util.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.melvitro.RealmProvider;

import app.checkout.BusinessCachingAsyncTask;

public class BusinessCacheService extends Service {
    private static String LOG_ACTIVITY = BusinessCacheService.class.getName();

    private Context activity;
    private BusinessCacheDateAccessHelper businessCacheDateAccessHelper;
    private RealmProvider realmDbConfiguration;
    private Timer mTimer = null;
    /**
     * Created with the service object, so the Handler is tied to that thread's Looper and every
     * posted task runs there rather than on the Timer thread.
     */
    private Handler mHandler = new Handler();
    public int timePeriod;
    /**
     * The same pattern both writes and parses the stored last run time, so the two must stay
     * identical or parsing of old values fails.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private Realm realm;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        activity = getApplicationContext();
        businessCacheDateAccessHelper = new BusinessCacheDateAccessHelper(activity);
        realmDbConfiguration = new RealmProvider();
        realm = RealmProvider.openRealm(activity);
        // The resource value is in seconds; it is multiplied by 1000 where a millisecond period is
        // needed.
        timePeriod = getResources().getInteger(R.integer.app_caching_scheduler_period);
        if(mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }

        long timeDelay = getTimeDelay(activity);

       // A negative delay means more than a period has passed, so it is clamped to 0 because Timer
       // rejects negative delays.
       mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), timeDelay > 0 ? timeDelay : 0, timePeriod * 1000);

    }

    private long getTimeDelay(Context context) {
        String lastRunningTime = AppPreferences.getBusinessServiceLastRunningTime(context);

        // No stored run time yet, so the first run starts at once.
        if (lastRunningTime.equals("")) {
            return 0;
        }

        Date oldDate = null;
        long diff = 0;
        try {
            oldDate = sdf.parse(lastRunningTime);
            // If parsing fails, diff stays 0 and the first run waits one full period.
            diff =  System.currentTimeMillis() - oldDate.getTime();
        } catch (ParseException e) {
        }

        // E.g. with a 300 second period and a last run 120000 ms ago, the delay is 300000 - 120000
        // = 180000 ms.
        return getResources().getInteger(R.integer.app_caching_scheduler_period) * 1000 - diff;
    }

    @Override
    public void onDestroy() {
        if(mTimer != null)
            mTimer.cancel();
        // A null token removes every pending callback and message, so no cache task is posted
        // after the Realm is closed.
        mHandler.removeCallbacksAndMessages(null);
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

    }

    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            // The Realm was opened on the service's creating thread, and Realm instances are
            // confined to their thread, so the work is posted back there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    String format = sdf.format(new Date());
                    // Stored before the task starts, so the next onCreate measures its delay from
                    // this run.
                    AppPreferences.setBusinessServiceLastRunningTime(activity,format);
                    new BusinessCachingAsyncTask(activity,
                            businessCacheDateAccessHelper, realm, null).execute("");

                }
            });
        }
    }
}
