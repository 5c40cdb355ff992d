package obmemex.android;

public final class BuildConfig {
  public static final String APPLICATION_ID = "obmemex.android";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "ObmemexAndroidR";
  public static final int VERSION_CODE = 88;
  public static final String VERSION_NAME = "46.1.3";
}
