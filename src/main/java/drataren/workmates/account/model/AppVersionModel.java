package drataren.workmates.account.model;

import java.io.Serializable;

/**
 * The app version sent with the device registration, split into its three numbers.
 */
public class AppVersionModel implements Serializable {
    public int major;
    public int minor;
    public int build;

    public AppVersionModel(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }
}
