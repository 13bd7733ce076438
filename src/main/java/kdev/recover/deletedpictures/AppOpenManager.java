/*
 * Keeps at most one loaded x3.a_2 object in appOpenAd, loads a new one through x3.a_2.b, and shows
 * it on the current activity when a lifecycle start arrives. loadAd asks for a new object unless
 * the one held was loaded within four hours; the b callback stores the result and stamps loadTime.
 * showAdIfAvailable hands the object currentActivity, which the activity callbacks point at the
 * latest started or resumed activity. When the v3.l_2 b callback fires, the object is dropped and
 * a new load begins. onStart makes one unconditional attempt, then reads flags from the
 * "managerating" preferences to decide on a second one.
 */
package kdev.recover.deletedpictures;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Date;

import v3.g_2;

public class AppOpenManager
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Replaced by a new anonymous callback each time loadAd gets past its freshness check.
     */
    private x3.a_2.a_3 loadCallback;
    private x3.a_2 appOpenAd;
    /**
     * Epoch milliseconds of the last successful load; while it is 0 the age check sees the whole
     * current epoch time and reports stale.
     */
    private long loadTime = 0;

    private Activity currentActivity;

    /**
     * Static, so every instance shares it; e sets it and b clears it.
     */
    private static boolean isShowingAd = false;
    private SharedPreferences availablePreferences;
    public AppOpenManager() {

    }
    /**
     * Example: numHours 4 gives a limit of 14,400,000 ms, so an object loaded 3 hours earlier
     * (10,800,000 ms) counts as fresh and one loaded 5 hours earlier does not.
     */
    private boolean wasLoadedWithin(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }
    public void loadAd() {
        // Returns early so a fresh held object is not replaced by a new load.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new x3.a_2.a_3() {
                    @Override
                    public void b(x3.a_2 ad) {
                        // appOpenAd and loadTime change only here, so a failed load leaves the
                        // previous value, null or stale, in place.
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }
                    @Override
                    public void a(v3.m_2 loadAdError) { }
                };
        g_2 request = new g_2.a_2().g();
        x3.a_2.b(null, "ca-app-pub-0000000000000000/0000000000", request,
                1, loadCallback);
    }
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithin(4);
    }
    public void showAdIfAvailable() {
        // Shows only when no showing is flagged and a fresh object is held; otherwise the else
        // branch starts a load, which loadAd skips if a fresh object already exists.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            v3.l_2 fullScreenContentCallback =
                    new v3.l_2() {
                        @Override
                        public void b() {
                            // Clears the used object and the flag, then loads again so the next
                            // start has a fresh one.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void c(v3.b_2 adError) { }
                        @Override
                        public void e() {
                            // Raising the shared flag blocks a second show until b clears it.
                            isShowingAd = true;
                        }
                    };

            // The callback is attached before e is called with currentActivity.
            appOpenAd.d(fullScreenContentCallback);
            appOpenAd.e(currentActivity);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }
    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }
    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference on any destroyed activity, even one that is not the current one.
        currentActivity = null;
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        availablePreferences = currentActivity.getSharedPreferences("managerating", Activity.MODE_PRIVATE);
        // When the key is absent user_status defaults to true, so the showFirstAds flag then
        // decides.
        boolean user_status = availablePreferences.getBoolean("user_status", true);

        if (user_status){

            // With user_status true, a second attempt needs showFirstAds true and an activity
            // whose local class name does not contain SplashScreenActivity.
            if (availablePreferences.getBoolean("showFirstAds", false)) {

                if (!currentActivity.getLocalClassName().contains("SplashScreenActivity")) {
                    showAdIfAvailable();

                }

            }

        }else{
            // With user_status false, only the splash-name check gates the second attempt.
            if (!currentActivity.getLocalClassName().contains("SplashScreenActivity")) {
                showAdIfAvailable();

            }
        }


        Log.d("AppOpenManager", "onStart");
    }
}
