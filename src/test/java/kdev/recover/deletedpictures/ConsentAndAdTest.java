/*
 * Drives the consent screen, the launcher screen, the policy screen and the app open ad through
 * Robolectric activity controllers. It checks their effects through shared preferences, the next
 * started activity or service, and the ad manager's log lines. Consent lives in the
 * "privacy_policy" boolean of the "managerating" preferences, so tests that need consent write it
 * before building the screen. Ad behaviour is judged only by counting exact messages under the
 * AppOpenAdManager tag. The counts therefore build up within a test and depend on each message
 * staying word for word.
 */
package kdev.recover.deletedpictures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import kdev.restore.deleted.photos.R;

/** Consent, launcher, policy screen and the app open ad, run in the host. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndAdTest {

    /**
     * Opens the same preferences file the app reads for consent; mode 0 is private mode. Each test
     * starts in a fresh application, so consent is unset unless a test writes it, which
     * splashWithoutConsentOpensPrivacy relies on.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("managerating", 0);
    }

    /** How many times the app open ad manager logged the message. */
    private static long logged(String message) {
        // The match is exact, so a message with changed punctuation counts as zero. Counts cover
        // the whole test so far, so a later expected 2 includes the first occurrence.
        return ShadowLog.getLogsForTag("AppOpenAdManager").stream().filter(l -> l.msg.equals(message)).count();
    }

    /**
     * Pops the next intent the activity started and returns its target class name, or null when
     * nothing was started. Each call consumes one intent, so a second call would see the following
     * one.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void agreeStoresConsentAndOpensSplash() {
        Activity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.tx);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // Reading links[0] also checks that the text is spanned with at least one link, since an
        // empty span array would throw.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://policies.google.com/privacy", links[0].getURL());
        // Agreeing must write the consent flag, start the splash and finish this screen, all from
        // the one click.
        activity.findViewById(R.id.btn_agree).performClick();
        assertTrue(prefs().getBoolean("privacy_policy", false));
        assertEquals(SplashScreenActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashWithoutConsentOpensPrivacy() {
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Without the flag the splash redirects to the consent screen, finishes, and starts no
        // service; the watcher starts only after consent.
        assertEquals(PrivacyActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void splashWithConsentStartsWatcherShowsAdAndCloses() {
        // commit() writes synchronously, so the flag is in place before setup() runs the splash.
        prefs().edit().putBoolean("privacy_policy", true).commit();
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With consent the splash starts the FilesObsever service instead of another screen, then
        // finishes.
        assertEquals(FilesObsever.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(started(activity));
        // The splash loads the ad, which the app's start then shows.
        assertEquals(1, logged("onAdShowedFullScreenContent."));
    }

    @Test
    public void policyUpArrowClosesScreen() {
        Activity activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.mn_privacy), toolbar.getTitle());
        // The up arrow is the toolbar's ImageButton child; clicking every such child avoids
        // depending on its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    /** Sends the app to the background and back to the foreground. */
    private static void restart(ActivityController<?> controller) {
        // Pause, stop, restart and resume is the sequence a single activity goes through when it
        // leaves the foreground and comes back. This return is what the ad manager reacts to.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void foregroundAdLoadedOnFirstStartShownOnSecond() {
        // Traced counts: the first start only loads an ad (one onAdLoaded., no Will show ad.). The
        // first return shows and dismisses it and loads a replacement, so onAdLoaded. reaches 2.
        // The second return shows that replacement, bringing shown to 2.
        ActivityController<PrivacyPolicy> controller = Robolectric.buildActivity(PrivacyPolicy.class).setup();
        assertEquals(1, logged("onAdLoaded."));
        assertEquals(0, logged("Will show ad."));
        restart(controller);
        assertEquals(1, logged("onAdShowedFullScreenContent."));
        assertEquals(1, logged("onAdDismissedFullScreenContent."));
        assertEquals(2, logged("onAdLoaded."));
        restart(controller);
        assertEquals(2, logged("onAdShowedFullScreenContent."));
    }

    @Test
    public void adOlderThanFourHoursIsReplacedNotShown() throws Exception {
        ActivityController<PrivacyPolicy> controller = Robolectric.buildActivity(PrivacyPolicy.class).setup();
        // Reaches MyApplication's private ad manager and its private loadTime by reflection;
        // renaming either field makes this test fail with NoSuchFieldException.
        Field manager = MyApplication.class.getDeclaredField("appOpenAdManager");
        manager.setAccessible(true);
        Object adManager = manager.get(RuntimeEnvironment.getApplication());
        Field loadTime = adManager.getClass().getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Moves the load time back exactly four hours (4 × 3,600,000 ms = 14,400,000 ms). On
        // return the ad is therefore not shown, and a second one is loaded in its place.
        loadTime.setLong(adManager, System.currentTimeMillis() - 4 * 3600000L);
        restart(controller);
        assertEquals(0, logged("Will show ad."));
        assertEquals(2, logged("onAdLoaded."));
    }
}
