/*
 * Serializable holder for a force-logout version number and two Android version strings.
 */
package drataren.workmates.account.model;

import java.io.Serializable;

public class AppInfoModel implements Serializable {

    public  int forceLogoutVersion;

    public String androidForceUpgradeVersion;

    public String androidRecommendedVersion;
}
