/*
 * Application class that only inherits multidex support; onCreate adds nothing.
 */
package games.spearmint.tileslide;

import androidx.multidex.MultiDexApplication;

public class Game extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
