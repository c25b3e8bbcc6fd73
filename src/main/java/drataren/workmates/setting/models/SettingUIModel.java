/*
 * Pairs a SettingsModel with an InboxSettingModel through final references set once; unlike both,
 * this class is not Serializable.
 */
package drataren.workmates.setting.models;

public class SettingUIModel {

    public final SettingsModel settingsModel;
    public final InboxSettingModel inboxSettingModel;

    public SettingUIModel(SettingsModel settingsModel, InboxSettingModel inboxSettingModel) {
        this.settingsModel = settingsModel;
        this.inboxSettingModel = inboxSettingModel;
    }
}
