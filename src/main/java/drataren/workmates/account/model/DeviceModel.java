/*
 * Serializable description of a device: push token, identifier, OS type, app version and language.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class DeviceModel implements Serializable {

    public String pushToken;

    public String deviceIdentifier;

    public String operatingSystemType;

    public AppVersionModel appVersion;

    public String language;

    /**
     * Sets every field but language, which stays null until it is assigned directly.
     */
    public DeviceModel(String pushToken, String deviceIdentifier, AppVersionModel appVersion, String operatingSystemType) {
        this.pushToken = pushToken;
        this.appVersion = appVersion;
        this.deviceIdentifier = deviceIdentifier;
        this.operatingSystemType = operatingSystemType;
    }
}
