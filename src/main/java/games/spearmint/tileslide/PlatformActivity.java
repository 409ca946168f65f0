/*
 * Opens Google Play pages through the inherited run(): this app's own store listing, built from
 * its package name, and the developer page from Constants.
 */
package games.spearmint.tileslide;

import android.content.Intent;
import android.net.Uri;

public class PlatformActivity extends BillingActivity {

    @Override
    public void rateApp() {
        run(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));
    }

    @Override
    public void moreApps() {
        run(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MORE_APPS_GPLAY))));
    }
}
