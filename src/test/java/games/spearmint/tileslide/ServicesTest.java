/*
 * Covers JNIHelper's smaller services: delayed analytics events, support and data-request mails,
 * haptic feedback, store links, and the push messaging service declared in the manifest. Started
 * intents are read back from the application shadow's queue. Analytics and messaging are checked
 * through log lines tagged FirebaseAnalytics and FirebaseMessaging.
 */
package games.spearmint.tileslide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.HapticFeedbackConstants;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSide.class)
public class ServicesTest {

    private Application mApp;

    @Before
    public void startApp() throws Exception {
        GameSide.start(0);
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the next intent off the queue, so each call sees a different started activity.
     */
    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** The mail that the next started chooser offers. */
    private Intent nextMail() {
        // Both mails are offered through a chooser that wraps a send intent of type message/rfc822
        // to the support address.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"support@game-support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        return mail;
    }

    private static List<ShadowLog.LogItem> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics");
    }

    @Test
    public void eventIsLoggedASecondLaterWithItsTypedParameters() {
        // Strings, ints, doubles and booleans are logged with type tags, and the array value does
        // not appear. The words are compared as a set because the parameter order is not fixed.
        JNIHelper.trackEvent("level_end", "{\"name\":\"easy\",\"level\":3,\"time\":1.5,\"won\":true,\"moves\":[1,2]}");
        GameSide.idle(900);
        // The event is logged one second later: nothing at 900 ms, present at 1000.
        assertTrue(events().isEmpty());

        GameSide.idle(100);
        List<String> words = Arrays.asList(events().get(0).msg.split(" "));
        assertEquals("level_end", words.get(0));
        assertEquals(new HashSet<>(Arrays.asList("name=easy", "(String)", "level=3", "(Integer)", "time=1.5", "(Double)", "won=true", "(Boolean)")),
                new HashSet<>(words.subList(1, words.size())));
    }

    @Test
    public void eventWithoutDataHasNoParametersAndBadJsonIsDropped() {
        JNIHelper.trackEvent("level_start", "");
        JNIHelper.trackEvent("level_fail", "{level:");
        GameSide.idle(1000);

        // Empty data logs the bare event name, and malformed JSON drops the event entirely.
        assertEquals(1, events().size());
        assertEquals("level_start", events().get(0).msg);
    }

    @Test
    public void supportOpensAMailWithTheAppsVersion() {
        JNIHelper.support();
        // The subject carries the app's version name.
        assertEquals("TileSlide Android(V1.0.10)", nextMail().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void dataRequestOpensAMailWithTheAdvertisingId() {
        // The advertising id is fetched in an AsyncTask. Running its executor inline, then
        // idle(0), delivers the result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        JNIHelper.requestMyData();
        GameSide.idle(0);

        Intent mail = nextMail();
        assertEquals("TileSlide - Android - Data Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body ends with the advertising id, after "AD_ID: ".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("AD_ID: " + AdvertisingIdClient.getAdvertisingIdInfo(mApp).getId()));
    }

    @Test
    public void hapticTypeOneIsAVirtualKeyAndOthersAKeyboardTap() {
        JNIHelper.performHapticFeedback(1);
        // Type 1 gives VIRTUAL_KEY, and any other type gives KEYBOARD_TAP, on the GL surface view.
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(GameActivity.getActivity().getGLSurfaceView()).lastHapticFeedbackPerformed());
        JNIHelper.performHapticFeedback(2);
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(GameActivity.getActivity().getGLSurfaceView()).lastHapticFeedbackPerformed());
    }

    @Test
    public void rateAppOpensTheAppsStorePage() {
        JNIHelper.rateApp();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=games.spearmint.tileslide", intent.getDataString());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        JNIHelper.moreApps();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Constants.MORE_APPS_GPLAY, intent.getDataString());
    }

    @Test
    public void pushMessageReachesTheManifestsMessagingService() throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(mApp.getPackageName()).putExtra("title", "Hi");
        // The service is resolved from the manifest's MESSAGING_EVENT filter, and it must subclass
        // FirMessagingService.
        ResolveInfo service = mApp.getPackageManager().resolveService(push, 0);
        Class<? extends FirMessagingService> serviceClass = Class.forName(service.serviceInfo.name).asSubclass(FirMessagingService.class);
        Robolectric.buildService(serviceClass, push).create().startCommand(0, 1);

        // The log line shows the push extras as a map.
        assertEquals("message received: {title=Hi}", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }
}
