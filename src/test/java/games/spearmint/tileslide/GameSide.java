/*
 * Takes the place of JNIHelper's three native callbacks under Robolectric, each appending one line
 * to told so tests can read, in order, what the game would have received. start launches the
 * manifest's launcher activity and idle advances the paused main looper on simulated time. Tests
 * call start first, which also clears told.
 */
package games.spearmint.tileslide;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the game's native side: records what JNIHelper's three native callbacks are told. */
@Implements(JNIHelper.class)
public class GameSide {

    /**
     * Shared by every test; only start clears it, so one test's restart begins with an empty list.
     */
    static final List<String> told = new ArrayList<>();

    @Implementation
    protected static void handleWatchVideoCompleted() {
        told.add("watchVideoCompleted");
    }

    @Implementation
    protected static void handleBannerLoaded(int height) {
        told.add("bannerLoaded " + height);
    }

    @Implementation
    protected static void handlePurchaseComplete(String originalJson, String signature) {
        told.add("purchaseComplete " + originalJson);
    }

    /** Starts the app's launcher activity as a home screen does, and lets the main looper run. */
    static ActivityController<? extends Activity> start(long seconds) throws ClassNotFoundException {
        told.clear();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest, so tests start whichever activity it declares as
        // the main entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity from create through resume and makes it visible before any
        // time passes.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        idle(seconds * 1000);
        return controller;
    }

    static void idle(long millis) {
        // Advances the looper clock and runs every task due within it; idle(0) runs only tasks
        // already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
