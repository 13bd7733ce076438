package kdev.recover.deletedpictures;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

/**
 * Application-wide holder of the app open ad. It records the most recently started activity and
 * shows the ad there when the app returns to the foreground.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, androidx.lifecycle.DefaultLifecycleObserver {

    /**
     * A {@link AppOpenAdManager#showAdWithListener showAdWithListener} callback to execute after
     * the app open ad completes.
     */
    public interface OnShowAdCompleteListener {
        public void onShowAdComplete();
    }

    /** Inner class that loads and shows app open ads. */
    private class AppOpenAdManager {

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTime = 0;

        /** Keep track of the app open ad being loaded. */
        private boolean isLoadingAd = false;

        /** Keep track of app open ad being shown. */
        private boolean isShowingAd = false;

        /** The app open ad. */
        private AppOpenAd appOpenAd = null;

        public AppOpenAdManager() {}

        /** Load an app open ad. */
        private void loadAd(Context context) {

            // At most one load runs at a time, and no load starts while a fresh ad is cached, so
            // repeated calls do nothing.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            // Cleared only in the two load callbacks below.
            isLoadingAd = true;

            AppOpenAd.load(
                    context,
                    "ca-app-pub-0000000000000000/0000000000",
                    new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Called when the app open ad has loaded.
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // Wall-clock milliseconds, so a change to the device clock shifts the
                            // expiry check.
                            loadTime = (new Date()).getTime();
                            Log.d("AppOpenAdManager", "onAdLoaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Called when the app open ad has failed to load.
                            isLoadingAd = false;
                            Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        /** Check if ad exists and can be shown. */
        private boolean isAdAvailable() {
            // A loaded ad is usable for 4 hours. After that this returns false, so loadAd is
            // allowed to fetch a replacement.
            return appOpenAd != null && wasLoadedWithinHours(4);
        }

        /** Check if ad was loaded less than n hours ago. */
        private boolean wasLoadedWithinHours(long numHours) {
            // While loadTime is still 0, the difference is the full epoch time, so the check
            // fails.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            // The comparison is strictly less-than. With numHours 4 the limit is 3600000 * 4 =
            // 14,400,000 ms, and an ad exactly that old counts as expired.
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /** Show the ad if one isn't already showing. */
        private void showAdIfAvailable(final Activity activity) {
            // Foreground shows pass a listener that does nothing, because there is nothing to
            // resume afterwards.
            showAdWithListener(
                    activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {
                        }
                    });
        }

        /** Shows the ad if one isn't already showing. */
        private void showAdWithListener(Activity activity, OnShowAdCompleteListener listener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.

            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // The listener runs before the load starts, so the caller continues at once
                // instead of waiting for an ad.
                listener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            Log.d("AppOpenAdManager", "Will show ad.");

            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // The flag is cleared on both dismissal and failure to show, so a
                            // later foreground event can show again.
                            isShowingAd = false;

                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");

                            listener.onShowAdComplete();
                            // Preloads the next ad with the activity that showed this one.
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());

                            listener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }
                    });
            // Set before showing. While it is true, a second show is refused, and
            // onActivityStarted does not record activities started in the meantime.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;

    /**
     * Returns null when context is null or when no running process has this pid.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /** Called when the application is starting, before any other application objects have been created. */
    @Override
    public void onCreate() {
        super.onCreate();

        // Register to listen to activity lifeCycle events.
        registerActivityLifecycleCallbacks(this);

        // setDataDirectorySuffix exists from API 28 on. Processes other than the main one, whose
        // name equals the package name, get their own WebView data directory named after the
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(this);

            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Initialize app open ad manager.
        appOpenAdManager = new AppOpenAdManager();
    }

    /** Shows an app open ad. */
    public void showAdWithListener(Activity activity, OnShowAdCompleteListener listener) {
        appOpenAdManager.showAdWithListener(activity, listener);
    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @Override
    public void onStart(androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStart(owner);
        // Show the ad (if available) when the app moves to foreground.
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Leaves currentActivity alone during an ad show, so it keeps pointing at the screen that
        // was started before the ad.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {}
}
