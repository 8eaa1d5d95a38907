package game.taptap.selremex.diver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "game.taptap.selremex.diver";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.7.5456";
  public static final int VERSION_CODE = 73;
}
