/*
 * Serializable tenant-level flags plus a nested administrator settings object; the flags default
 * to false and the nested object stays null until assigned.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class ExtraTenantSettingModel implements Serializable {

    public boolean isTimeOffTrackingByDay;
    public boolean enableTimeFrameEdit;
    public boolean isEmployeeSkillSectionEnabled;
    public boolean allowOverlappingRequest;
    public ExtraAdministratorSettingModel administratorSettings;
}
