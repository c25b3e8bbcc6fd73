/*
 * Serializable holder of one feature-permission flag, false unless set.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class FeatureSettingModelModel implements Serializable {

    public boolean areTerminatedEmployeesVisible;
}
