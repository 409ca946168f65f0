/*
 * Provides the shared activity base: a task runner for the UI thread and for delays, Firebase
 * event logging from JSON strings, support and data-request emails, and GDPR consent handling. On
 * create, a device whose country resolves to an EU member state is marked as a consent user, and
 * the stored consent choice is handed to the abstract setConsentGranted. That happens at startup
 * and again when the game reports a consent change. Country detection tries the SIM, then the
 * network, then the locale.
 */
package games.spearmint.tileslide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public abstract class BaseGameActivity extends Cocos2dxActivity {

  private static final String DATA_USER_CONSENT = "data_user_consent";
  private static final int CONSENT_STATUS_GRANTED = 1;
  /**
   * handleConsentChanged compares the game's state value with these; any other value stores false
   * without updating the networks.
   */
  private static final int CONSENT_STATUS_REVOKED = -1;

  // Countries for which consent is needed to show ads.
  private static final Set<String> mGDPRCountries =
      new HashSet<>(
          Arrays.asList(
              "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
              "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

  /**
   * Used only by the delayed run; set to null in onDestroy so delayed calls made after destruction
   * are dropped, though already posted ones are not removed.
   */
  protected Handler mHandler = new Handler();

  /**
   * Becomes true once the device is seen in a GDPR country and stays true through the persisted
   * preference, even if the country later changes.
   */
  protected boolean mDataConsentUser = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /* Check for other activity instances */
    if (!isTaskRoot()) return;

    // Reached only in the task's root instance, so other instances skip consent setup.
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    mDataConsentUser = preferences.getBoolean(DATA_USER_CONSENT, false);
    if (!mDataConsentUser && isConsentRequired()) {
      mDataConsentUser = true;
      preferences.edit().putBoolean(DATA_USER_CONSENT, true).apply();
    }

    if (mDataConsentUser) {
      // With no saved choice the default is true, so a consent user is treated as granted until
      // the game reports otherwise.
      setConsentGranted(preferences.getBoolean("gdpr_consent_value", true));
    }
  }

  @Override
  protected void onDestroy() {
    mHandler = null;
    super.onDestroy();
  }

  /**
   * runOnUiThread runs the task inline when already on the UI thread and posts it otherwise.
   */
  public void run(Runnable runnable) {
    if (runnable == null) return;

    runOnUiThread(runnable);
  }

  /**
   * Always posts through mHandler, even with delay 0, so the task runs after the current message
   * rather than inline.
   */
  public void run(Runnable runnable, long delay) {
    if (mHandler == null || runnable == null) {
      return;
    }
    mHandler.postDelayed(runnable, delay);
  }

  public void alert(final String message) {
    run(
        () ->
            new AlertDialog.Builder(this)
                .setTitle("TileSlide")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
  }

  /**
   * Returns the raw network country ISO, or "unknown" when it is empty or the telephony service is
   * missing.
   */
  public String getCountry() {
    String networkCountry = "unknown";
    try {
      TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      networkCountry = tm.getNetworkCountryIso();
      if (TextUtils.isEmpty(networkCountry)) {
        return "unknown";
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    return networkCountry;
  }

  /**
   * Logging is delayed 1 s. dataString must be a flat JSON object, and only string, int, double
   * and boolean values become parameters: {"level":3,"big":9999999999} logs only level, because
   * the large number parses as a Long. A parse error drops the event silently.
   */
  public void trackEvent(final String eventName, final String dataString) {
    run(
        () -> {
          try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Empty or null data logs the event without parameters.
            if (TextUtils.isEmpty(dataString)) {
              firebaseAnalytics.logEvent(eventName, null);
            } else {
              JSONObject jObject = new JSONObject(dataString);
              Iterator<String> keysItr = jObject.keys();
              Bundle parameters = new Bundle();

              while (keysItr.hasNext()) {
                String key = keysItr.next();
                Class<?> valueClass = jObject.get(key).getClass();

                if (valueClass == String.class) {
                  String value = jObject.getString(key);
                  parameters.putString(key, value);
                } else if (valueClass == Integer.class) {
                  int value = jObject.getInt(key);
                  parameters.putInt(key, value);
                } else if (valueClass == Double.class) {
                  double value = jObject.getDouble(key);
                  parameters.putDouble(key, value);
                } else if (valueClass == Boolean.class) {
                  boolean value = jObject.getBoolean(key);
                  parameters.putBoolean(key, value);
                }
              }
              firebaseAnalytics.logEvent(eventName, parameters);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        },
        1000);
  }

  public void support() {
    run(
        () -> {
          // An unreadable version leaves this empty, giving a subject that ends in "(V)".
          String version = "";
          try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
          } catch (Exception e1) {
            e1.printStackTrace();
          }

          final Intent emailIntent = new Intent(Intent.ACTION_SEND);
          emailIntent.setType("message/rfc822");
          emailIntent.putExtra(
              Intent.EXTRA_EMAIL, new String[] {"support@game-support.example"});
          emailIntent.putExtra(
              Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android(V" + version + ")");
          startActivity(Intent.createChooser(emailIntent, ""));
        });
  }

  /**
   * State 1 grants and -1 revokes; any other value is stored as false but not sent to the
   * networks, and onCreate applies it on a later launch for consent users.
   */
  public void handleConsentChanged(int state) {
    run(
        () -> {
          final boolean consent = (state == CONSENT_STATUS_GRANTED);

          // Update preferences to store user consent
          SharedPreferences preferences = getPreferences(MODE_PRIVATE);
          preferences.edit().putBoolean("gdpr_consent_value", consent).apply();

          if (consent) {
            setConsentGranted(true);
          } else if (state == CONSENT_STATUS_REVOKED) {
            setConsentGranted(false);
          }
        });
  }

  public boolean isConsentUser() {
    return mDataConsentUser;
  }

  public void requestMyData() {
    run(() -> new MyDataTask().execute());
  }

  /**
   * Fetches the advertising ID off the UI thread, then opens an email chooser with it in the body;
   * the ID is empty if the lookup fails. The activity comes from GameActivity.getActivity rather
   * than a stored reference.
   */
  private static class MyDataTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... voids) {
      try {
        AdvertisingIdClient.Info adInfo =
            AdvertisingIdClient.getAdvertisingIdInfo(
                GameActivity.getActivity().getApplicationContext());
        return adInfo.getId();
      } catch (Exception e) {
        e.printStackTrace();
        return "";
      }
    }

    @Override
    protected void onPostExecute(String adId) {
      GameActivity activity = GameActivity.getActivity();
      activity.run(
          () -> {
            // Leading blank lines leave room for the user's message above the ID.
            String message = String.format("\n\n\n\n\n-----------\n\nAD_ID: %s", adId);

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(
                Intent.EXTRA_EMAIL, new String[] {"support@game-support.example"});
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                activity.getString(R.string.app_name) + " - Android - Data Request");
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            activity.startActivity(Intent.createChooser(emailIntent, ""));
          });
    }
  }

  /**
   * Tries the SIM country, then the network country except on CDMA phones, then the locale's
   * country. Telephony codes are upper-cased so they match mGDPRCountries, and an exception yields
   * "UNKNOWN", which matches no entry.
   */
  public String getUserCountryCode() {
    try {
      final TelephonyManager tm =
              (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      final String simCountry = tm.getSimCountryIso();
      if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
        return simCountry.toUpperCase(Locale.US);
      } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA
        final String networkCountry = tm.getNetworkCountryIso();
        if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
          return networkCountry.toUpperCase(Locale.US);
        }
      }
      // Get country name from locale info
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        return getContext().getResources().getConfiguration().getLocales().get(0).getCountry();
      } else {
        return getContext().getResources().getConfiguration().locale.getCountry();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return "UNKNOWN";
  }

  public boolean isConsentRequired() {
    // An empty or unknown code never matches, so consent is then not required.
    return mGDPRCountries.contains(getUserCountryCode());
  }

  /**
   * AdActivity's override forwards the choice to every mediation network.
   */
  public abstract void setConsentGranted(boolean granted);
}
