/*
 * Launches one screen under Robolectric, follows every activity the screens start, then reports
 * the last screen as text and as a picture, with no assertions. Each started intent that has an
 * explicit component is built and set up in turn, with the main looper idled after each, so
 * screens that forward at once are chained through. The final window's visible text views are
 * printed depth-first, and its decor view is drawn into a bitmap saved under target.
 */
package kdev.recover.deletedpictures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host as a device would: the screen named by -Dscreen (default: the
 * launcher), then each screen that it starts in turn. Prints the texts shown on the last screen and
 * writes a PNG of it under target/. Run: mvn -B test -Dtest=StartApp [-Dscreen=RecycleBinActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registers the media provider under the "media" authority so screens that query the media
        // store find one.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String screen = System.getProperty("screen", "SplashScreenActivity");
        // A bare simple name gets the app's Java package as prefix, while a value starting with
        // "kdev." is taken as a full class name. The intent's package is the application id, which
        // differs from that Java package.
        Activity activity = launch(new Intent().setClassName("kdev.restore.deleted.photos",
                screen.startsWith("kdev.") ? screen : "kdev.recover.deletedpictures." + screen));
        // Keeps draining the intents of the current screen. After a launch, activity is the new
        // screen, so the loop follows that screen's starts. Intents without a component are
        // skipped.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                activity = launch(next);
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so it relies on setup() having measured
        // and laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their whole subtrees, and empty texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
