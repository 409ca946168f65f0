/*
 * Checks GDPR consent: whether a user counts as needing consent, judged by country, and that the
 * stored choice is pushed to each mediation ads SDK. The country is set through the telephony
 * shadow and the locale qualifiers. assertPushed reads the static fields that the SDK classes
 * available to tests record. Choices and the consent-user flag are stored, so tests also restart
 * the activity to see them survive.
 */
package games.spearmint.tileslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSide.class)
public class ConsentTest {

    private ShadowTelephonyManager mPhone;

    @Before
    public void forgetPushedConsent() {
        // This static value outlives a test or an activity. Resetting it to null lets a test tell
        // that nothing was pushed.
        IronSource.consent = null;
        mPhone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** Asserts that every ads SDK was last told the same consent. */
    private static void assertPushed(boolean granted) throws Exception {
        // Each SDK records consent in its own form: "1"/"0" strings, booleans, or
        // opted-in/opted-out status values.
        AdColonyAppOptions adColony = AdColonyMediationAdapter.getAppOptions();
        assertEquals(granted ? "1" : "0", adColony.privacyConsentStrings.get("GDPR"));
        assertTrue(adColony.privacyFrameworkRequired.get("GDPR"));
        assertEquals(granted, AppLovinPrivacySettings.userConsent);
        assertEquals(granted, IronSource.consent);
        assertEquals(granted, MetaData.committed.get("gdpr.consent"));
        assertEquals(granted ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, VungleConsent.status);
        assertEquals(granted ? "1" : "0", InMobiConsent.consent.getString("gdpr"));
        assertEquals(granted, InneractiveAdManager.gdprConsent);
    }

    @Test
    public void euUserIsAskedAndTheChoiceReachesEveryAdsSdk() throws Exception {
        mPhone.setSimCountryIso("fr");
        ActivityController<? extends Activity> controller = GameSide.start(0);
        // An EU SIM country makes this a consent user, and consent starts out granted.
        assertTrue(JNIHelper.isConsentUser());
        assertPushed(true);

        // Level -1 revokes consent; the choice is stored, so the next launch pushes false again.
        JNIHelper.handleConsentChanged(-1);
        assertPushed(false);

        controller.pause().stop().destroy();
        IronSource.consent = null;
        GameSide.start(0);
        assertPushed(false);
    }

    @Test
    public void countryComesFromSimThenNetworkThenLocale() throws Exception {
        BaseGameActivity activity = (BaseGameActivity) GameSide.start(0).get();
        // With no SIM, network or EU locale, no consent is required.
        assertFalse(activity.isConsentRequired());

        mPhone.setNetworkCountryIso("de");
        // The network country is used when the SIM gives none; once the SIM country is set, it
        // wins over the network.
        assertTrue(activity.isConsentRequired());
        mPhone.setSimCountryIso("us");
        assertFalse(activity.isConsentRequired());

        mPhone.setSimCountryIso("");
        mPhone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // With an empty SIM and a CDMA phone the network "de" is ignored, so only the locale
        // decides, and de-rDE then requires consent.
        assertFalse(activity.isConsentRequired());
        RuntimeEnvironment.setQualifiers("de-rDE");
        assertTrue(activity.isConsentRequired());
    }

    @Test
    public void consentUserStaysOneAfterLeavingTheEu() throws Exception {
        mPhone.setSimCountryIso("fr");
        GameSide.start(0).pause().stop().destroy();
        mPhone.setSimCountryIso("us");
        IronSource.consent = null;
        GameSide.start(0);

        // Consent-user status is stored on first launch, so leaving the EU (SIM "us") keeps it and
        // consent is still pushed.
        assertTrue(JNIHelper.isConsentUser());
        assertPushed(true);
    }

    @Test
    public void onlyGrantedAndRevokedLevelsArePushed() throws Exception {
        Activity activity = GameSide.start(0).get();
        assertFalse(JNIHelper.isConsentUser());
        // A non-EU user gets nothing pushed at startup.
        assertNull(IronSource.consent);

        JNIHelper.handleConsentChanged(1);
        assertPushed(true);
        // Level 0 is not pushed, so the SDKs still see true, but false is stored under
        // gdpr_consent_value in the activity's preferences.
        JNIHelper.handleConsentChanged(0);
        assertPushed(true);
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("gdpr_consent_value", true));
        JNIHelper.handleConsentChanged(-1);
        assertPushed(false);
    }
}
