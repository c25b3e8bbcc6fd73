package drataren.workmates;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "drataren.workmates";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hrcloud";
  public static final int VERSION_CODE = 679;
  public static final String VERSION_NAME = "3.74.1";
  // Field from default config.
  public static final String pubnub_publish_key = "YOUR_PUBNUB_PUBLISH_KEY";
  // Field from default config.
  public static final String pubnub_subscribe_key = "YOUR_PUBNUB_SUBSCRIBE_KEY";
  // Field from default config.
  public static final String office365_client_id = "YOUR_OFFICE365_CLIENT_ID";
  // Field from default config.
  public static final String office365_secret_id = "YOUR_OFFICE365_SECRET";
}
