/*
 * Extends AdministratorSettingModel with five post and feed flags, inheriting the four base
 * switches and serializability.
 */
package drataren.workmates.setting.models;

public class NewAdministratorSettingModel extends AdministratorSettingModel {

    public boolean canCreateNewHirePost;
    public boolean canCreatePromotionPost;
    public boolean isFeelingEnabled;
    public boolean isGiphyEnabled;
    public boolean isPostCensoringEnabled;
}
