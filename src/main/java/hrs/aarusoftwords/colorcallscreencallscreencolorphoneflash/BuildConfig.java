package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "9.9";
}
