/*
 * Serializable container for feature-permission and tenant setting objects; both references start
 * null.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class ExtraSettingModel implements Serializable {

    public FeatureSettingModelModel featurePermissions;
    public ExtraTenantSettingModel tenant;
}
