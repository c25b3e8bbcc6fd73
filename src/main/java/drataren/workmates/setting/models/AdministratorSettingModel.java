/*
 * Serializable holder of four administrator feature switches, each false until set.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;

public class AdministratorSettingModel implements Serializable {

    public boolean isAnalyticEnabled;
    public boolean isPageEnabled;
    public boolean isCompanyAnnouncementEnabled;
    public boolean isChannelEnabled;
}
