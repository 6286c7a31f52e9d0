package dk.velberel.bnet;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "dk.velberel.bnet.wichtel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wichtel";
  public static final int VERSION_CODE = 1858;
  public static final String VERSION_NAME = "3.3.1858-afafc31";
}
