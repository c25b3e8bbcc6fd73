package drataren.android.media;

/**
 * Settings of the media loaders: the folder the url loaders keep downloaded files in.
 */
public class Config {
    public static String diskStorageDirectory;
}
