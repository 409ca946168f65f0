package games.spearmint.tileslide;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "games.spearmint.tileslide";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gplay";
  public static final int VERSION_CODE = 10010;
  public static final String VERSION_NAME = "1.0.10";
}
