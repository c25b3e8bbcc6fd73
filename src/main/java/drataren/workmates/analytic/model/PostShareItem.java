/*
 * Mutable share record posted by PostShareAction; that action's constructor overwrites appName
 * from the target package name.
 */
package drataren.workmates.analytic.model;

import java.io.Serializable;

public class PostShareItem implements Serializable {
    public String appId;
    public String postId;
    public String appName;
    public String deviceType;

    public PostShareItem(String appId, String postId, String appName, String deviceType) {
        this.appId = appId;
        this.postId = postId;
        this.appName = appName;
        this.deviceType = deviceType;
    }
}
