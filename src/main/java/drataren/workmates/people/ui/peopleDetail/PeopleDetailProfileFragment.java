/*
 * Shows one employee's profile tab and keeps it in step with several data streams.
 * onCreateContentView inflates the layout, reads the employee id that buildBundle put in the
 * arguments, caches the views and wires the click handlers for the web profile and the social
 * links. setupSubscribers returns five subscriptions, and each one redraws part of the screen: the
 * full profile feeds _bindData, a combined skill stream feeds _bindSkillData, settings switch the
 * spotlight and network sections, the team view updates itself, and tenant field definitions
 * relabel the section titles through _bindTitle. _bindData stores the last model in _model, which
 * the click handlers and _bindSpotlightData read; until it arrives they return without doing
 * anything. Almost every section is shown only when its readable-field permission is granted and
 * its value is non-empty.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.ExtraPeopleUIModel;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncSkillAction;
import drataren.workmates.people.ui.SkillContentView;
import drataren.workmates.people.ui.TeamDataView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.TenantStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.helpers.SpotlightHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer;

import rx.Observable;

public class PeopleDetailProfileFragment extends FragmentBase {
    /**
     * Bundle key that buildBundle writes the employee id under and that onCreateContentView reads
     * it back from.
     */
    private static final String EMPLOYEE_ID = "$employeeId";

    /**
     * Id of the profile being shown. It is read from the arguments once and then passed to the
     * team view, the profile stream and the skill lookup.
     */
    private String _employeeId;
    private UIHelper _uiHelper;
    /**
     * Section title labels whose text _bindTitle replaces with tenant-defined field labels;
     * _txtEmptyState is looked up again on every _bindData call.
     */
    private TextView _txtEmptyState,_txtDobTitle, _txtStartDateTitle, _txtAboutMeTitle, _txtFunThingTitle, _txtResponsibilityTitle, _txtEmailTitle, _txtWorkTitle, _txtMobileTitle, _txtSkypeTitle,
            _txtDepartmentTitle, _txtLocationTitle, _txtGoogleHangOutsTitle, _txtPersonalEmailTitle, _txtEmptySkill;
    /**
     * Last profile passed to _bindData. It is null until the first emission, and the click
     * handlers and _bindSpotlightData return early while it is null.
     */
    private PeopleUIModel _model;
    private LinearLayout _viewNetwork;
    private TeamDataView _teamDataView;
    /**
     * _contentView is the inflated root, kept so that _bindData can find the section containers;
     * _seeOnWebView is also recoloured by changeColor.
     */
    private View _seeOnWebView, _viewSkill, _viewSpotlight, _vivaView, _linkinView, _twitterView, _facebookView, _instagramView, _contentView;
    /**
     * Seeded from SettingStore when the view is created, then overwritten by every combined skill
     * emission just before _bindSkillData reads it.
     */
    private boolean _skillEnabled = false;
    private SkillContentView _skillContentView;
    /**
     * Seeded from the tenant settings when the view is created and refreshed by the settings
     * subscription. Together with the question count, it decides whether the spotlight section is
     * shown.
     */
    private boolean _isSpotlightEnable = false;
    /**
     * Admin block that _bindData shows only when the viewed model grants at least one admin
     * capability.
     */
    private UserAdministrationViewHolder _userAdmin;

    /**
     * Builds the view and caches everything the subscriptions use (_employeeId, _skillContentView,
     * _teamDataView, _viewNetwork), so setupSubscribers depends on this having run first. The
     * fragment must carry the arguments from buildBundle, because getArguments() returns null when
     * none were set.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.people_detail_profile, container, false);
        _contentView = view;
        _uiHelper = new UIHelper(view);
        _employeeId = getArguments().getString(EMPLOYEE_ID);

        _viewSkill = view.findViewById(R.id.viewSkill);
        _viewNetwork = (LinearLayout) view.findViewById(R.id.viewNetwork);
        _txtEmptySkill = (TextView) view.findViewById(R.id.txtEmptySkill);
        _viewSpotlight =  view.findViewById(R.id.viewSpotlight);

        _skillContentView = (SkillContentView) view.findViewById(R.id.skillContentView);
        _userAdmin = new UserAdministrationViewHolder(view.findViewById(R.id.viewUserAdminContainer));
        _txtAboutMeTitle = (TextView) view.findViewById(R.id.txtAboutMeTitle);
        _txtFunThingTitle = (TextView) view.findViewById(R.id.txtFunThingTitle);
        _txtResponsibilityTitle = (TextView) view.findViewById(R.id.txtResponsibilityTitle);
        _txtEmailTitle = (TextView) view.findViewById(R.id.txtEmailTitle);
        _txtPersonalEmailTitle = (TextView) view.findViewById(R.id.txtPersonalEmailTitle);
        _txtWorkTitle = (TextView) view.findViewById(R.id.txtWorkTitle);
        _txtMobileTitle = (TextView) view.findViewById(R.id.txtMobileTitle);
        _txtSkypeTitle = (TextView) view.findViewById(R.id.txtSkypeTitle);
        _txtGoogleHangOutsTitle = (TextView) view.findViewById(R.id.txtGoogleHangOutsTitle);
        _txtDepartmentTitle = (TextView) view.findViewById(R.id.txtDepartmentTitle);
        _txtLocationTitle = (TextView) view.findViewById(R.id.txtLocationTitle);
        _txtDobTitle = (TextView) view.findViewById(R.id.txtDobTitle);
        _txtStartDateTitle = (TextView) view.findViewById(R.id.txtStartDateTitle);

        _seeOnWebView = view.findViewById(R.id.seeOnWebView);

        // The web-profile button is shown only for tenants that are not workmate tenants and when
        // the full profile is shown. This is evaluated once here, so later settings changes do not
        // toggle it.
        UIHelper.setVisibility(_seeOnWebView, !SettingStore.instance.isWorkmateTenant() && UIHelper.showFullProfile());
        _seeOnWebView.setOnClickListener(v -> {
            // Taps before an id is known are ignored instead of opening an incomplete address.
            if (v == null || StringHelper.isEmpty(_employeeId)) {
                return;
            }
            PeopleHelper.openProfileOnWeb(v.getContext(), _employeeId);
        });

        _viewNetwork.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The same TeamDataView instance is also returned from setupSubscribers, so it loads and
        // redraws its own content inside _viewNetwork.
        _teamDataView = new TeamDataView(_viewNetwork, _employeeId);

        // Initial flags come from the cached settings. The skill flag is later overwritten by the
        // combined skill stream and the spotlight flag by the settings stream.
        SettingsModel settingsModel = SettingStore.instance.getSettingsModel();
        _skillEnabled = SettingStore.instance.isSkillEnabled();
        _isSpotlightEnable = SettingHelper.isSpotlightEnabled(settingsModel.tenant);

        // Each social-link handler ignores taps before _model is set, passes the stored handle
        // through UrlHelper.encodeURL and appends it to the service's base web address.
        view.findViewById(R.id.txtViva).setOnClickListener(v -> {
            if( _model == null || _model.people == null){
                return;
            }
            final String yammerId = UrlHelper.encodeURL(_model.people.yammerUrl);
            final String url = "https://www.yammer.com/" + yammerId +
                    "?allow_app_redirect=1";
            ShareHelper.INSTANCE.openAppByLink(view.getContext(), url);

        });
        view.findViewById(R.id.txtLinkin).setOnClickListener(v -> {
            if( _model == null || _model.people == null){
                return;
            }
            final String linkinId = UrlHelper.encodeURL(_model.people.linkedInUrl);
            String url = "https://www.linkedin.com/in/" + linkinId;
            ShareHelper.INSTANCE.openAppByLink(view.getContext(), url);
        });
        // This handler and the next two give openAppByLink an app-scheme Uri plus a web address as
        // the second argument, whereas the two handlers above pass only a web address.
        view.findViewById(R.id.txtTwitter).setOnClickListener(v -> {
            if( _model == null || _model.people == null){
                return;
            }
            final String twitterId = UrlHelper.encodeURL(_model.people.twitterHandle);
            ShareHelper.INSTANCE.openAppByLink(view.getContext(),
                    Uri.parse("twitter://user?screen_name=" + twitterId),
                    "https://x.com/" + twitterId);
        });
        // The facebook and instagram values are read from the model itself rather than from
        // model.people, matching how _bindData fills and shows those rows.
        view.findViewById(R.id.txtFacebook).setOnClickListener(v -> {
            if( _model == null || _model.people == null){
                return;
            }
            final String facebookId = UrlHelper.encodeURL(_model.facebookUrl);
            ShareHelper.INSTANCE.openAppByLink(view.getContext(),
                    Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/" + facebookId),
                    "https://www.facebook.com/" + facebookId);
        });
        view.findViewById(R.id.txtInstagram).setOnClickListener(v -> {
            if( _model == null || _model.people == null){
                return;
            }
            final String instagramId = UrlHelper.encodeURL(_model.instagramUrl);
            ShareHelper.INSTANCE.openAppByLink(view.getContext(),
                    Uri.parse("http://instagram.com/_u/" + instagramId),
                    "https://www.instagram.com/" + instagramId);
        });

        return view;
    }

    /**
     * The order of the array is the order in which the subscriptions are handed to the base class.
     * Each subscription's onDataChanging redraws its own part of the screen, so they can emit in
     * any order.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<PeopleDetailUIModel>() {
                    @Override
                    protected Observable<PeopleDetailUIModel> createDataSource() {
                        // Full profile stream for this employee; because onSyncData returns null,
                        // this subscription does not start a sync action of its own.
                        return new PeopleUISource().profileFullPeople(_employeeId);
                    }

                    @Override
                    protected void onDataChanging(PeopleDetailUIModel model) {
                        _bindData(model);
                    }
                    @Override
                    protected ActionBase onSyncData() {
                        return null;
                    }
                },
                new SubscriptionInfo<ExtraPeopleUIModel>() {
                    @Override
                    protected Observable<ExtraPeopleUIModel> createDataSource() {
                        // combineLatest emits only after all four sources have emitted at least
                        // once, and again whenever any of them changes. Including the width stream
                        // means a width change re-runs the combiner, so _bindSkillData lays out
                        // tags against the current getWidth().
                        return Observable.combineLatest(
                                _skillContentView.obsWidth,
                                SettingStore.instance.obsExtraSetting,
                                StoreFactory.get(PeopleStore.class).obsPeopleSkill,
                                StoreFactory.get(PeopleStore.class).obsSkillModel, (aFloat, extraSettingModel, peopleSkillMap, peopleSkillItem) -> {
                                    // Any missing level (setting or tenant) turns the skill
                                    // section off.
                                    _skillEnabled = extraSettingModel != null && extraSettingModel.tenant != null && extraSettingModel.tenant.isEmployeeSkillSectionEnabled;
                                    List<SkillItem> skillItems = new ArrayList<>();
                                    // The skill map is keyed by employee id; when there is no
                                    // entry, peopleSkill is null and the list stays empty.
                                    PeopleSkill peopleSkill = peopleSkillMap.get(_employeeId);
                                    boolean hasInvalidSkillId = false;
                                    // Resolves the ids in skillIds order with a linear search
                                    // through the catalogue, and drops ids that have no match.
                                    // Example: ids [a, x, b] against catalogue [a, b] give items
                                    // [a, b] and set hasInvalidSkillId.
                                    if(peopleSkill != null && peopleSkillItem != null && peopleSkillItem.skills != null && peopleSkill.skillIds != null
                                            && !CollectionHelper.isEmpty(peopleSkill.skillIds) && !CollectionHelper.isEmpty(peopleSkillItem.skills)){
                                        for(String id: peopleSkill.skillIds){
                                            boolean isFind = false;
                                            for(SkillItem item : peopleSkillItem.skills){
                                                if(StringHelper.equals(id, item.id)){
                                                    isFind = true;
                                                    skillItems.add(item);
                                                    break;
                                                }
                                            }
                                            if(!isFind){
                                                hasInvalidSkillId = true;
                                            }
                                        }
                                        // This runs inside the combiner, so every emission that
                                        // contains an unmatched id starts one
                                        // SyncSkillAction(true).
                                        if(hasInvalidSkillId) {
                                            new SyncSkillAction(true).start();
                                        }
                                    }
                                    // peopleSkill may be null here, while skillItems is never null
                                    // but may be empty.
                                    return new ExtraPeopleUIModel(peopleSkill, skillItems);
                                });
                    }
                    @Override
                    protected void onDataChanging(ExtraPeopleUIModel model){
                        _bindSkillData(_skillEnabled, model);
                    }
                },
                new DataView<SettingsModel>() {
                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        // onSyncData below returns GetSettingsAction, so this subscription also
                        // asks for fresh settings.
                        return  SettingStore.instance.settingModel(true);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel model) {
                        // Re-reads the spotlight flag and redraws the spotlight section, which
                        // does nothing before the first profile arrives. The company network
                        // container simply follows the tenant flag.
                        _isSpotlightEnable = model.tenant.isSpotlightEnabled;
                        _bindSpotlightData();
                        _viewNetwork.setVisibility(model.tenant.showCompanyNetwork ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }
                },
                _teamDataView,
                new SubscriptionInfo<List<FieldDetailModel>>() {
                    @Override
                    protected Observable<List<FieldDetailModel>> createDataSource() {
                        // With no TenantStore, null is returned instead of a stream; otherwise
                        // each field collection is converted to a list for _bindTitle.
                        TenantStore tentantStore = StoreFactory.get(TenantStore.class);
                        if(tentantStore == null){
                            return null;
                        }
                        return tentantStore.obsField.map(fieldDetailModels -> fieldDetailModels.toList());
                    }

                    @Override
                    protected void onDataChanging(List<FieldDetailModel> model) {
                        _bindTitle(model);
                    }
                }
        };
    }

    /**
     * Rebuilds the spotlight list from _model. It is called from both _bindData and the settings
     * subscription, so it clears the container first so that repeated calls do not duplicate rows.
     * Visibility counts all returned questions, including ones that the loop skips because their
     * answer is empty.
     */
    private void _bindSpotlightData() {
        if(_model == null){
            return;
        }
        List<SpotlightQuestionAndAnswer> values = SpotlightHelper.getAllQuestions(getContext(), _model.people.spotlight);
        _viewSpotlight.setVisibility(values.size() >0 && _isSpotlightEnable ? View.VISIBLE:View.GONE);
        if(values.size() >0 && _isSpotlightEnable) {
            LinearLayout spotlightViewContainer = (LinearLayout) _viewSpotlight.findViewById(R.id.viewSpotlightContainer);
            spotlightViewContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            for (SpotlightQuestionAndAnswer model : values) {
                if (!StringHelper.isEmpty(model.answer)) {
                    // Inflated with no parent, so layout params from the item layout's root are
                    // not applied; the answer gets explicit params below.
                    TextView txtQuestion = (TextView) inflater.inflate(R.layout.spotlight_question, null);
                    txtQuestion.setTextColor(getResources().getColor(R.color.text_second_color));
                    txtQuestion.setText(StringHelper.trim(model.question));
                    spotlightViewContainer.addView(txtQuestion);
                    TextView txtAnswer = (TextView) inflater.inflate(R.layout.spotlight_answer, null);
                    txtAnswer.setTextColor(getResources().getColor(R.color.text_primary_color));
                    txtAnswer.setText(StringHelper.trim(model.answer));
                    LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins set through LayoutParams are in pixels: 10 above each answer and 20
                    // below it.
                    margin.setMargins(0,10,0,20);
                    txtAnswer.setLayoutParams(margin);
                    spotlightViewContainer.addView(txtAnswer);
                }
            }
        }
    }

    /**
     * Checks each tenant field against every section predicate, so any field that matches relabels
     * that title. Titles with no matching field keep the text from the layout, and a later field
     * that matches the same predicate overwrites an earlier one. A null list changes nothing.
     */
    private void _bindTitle(List<FieldDetailModel> model){
            if(model == null){
                return;
            }
            for(FieldDetailModel item : model){
            if(PeopleHelper.aboutMe(item.fieldName)){
                _txtAboutMeTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.funThings(item.fieldName)){
                _txtFunThingTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.responseAtWork(item.fieldName)){
                _txtResponsibilityTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.email(item.fieldName)){
                _txtEmailTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.personalEmail(item.fieldName)){
                _txtPersonalEmailTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.workPhone(item.fieldName)){
                _txtWorkTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.cellPhone(item.fieldName)){
                _txtMobileTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.skypeName(item.fieldName)){
                _txtSkypeTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.hangoutsUserName(item.fieldName)){
                _txtGoogleHangOutsTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.departmentName(item.fieldName)){
                _txtDepartmentTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.locationName(item.fieldName)){
                _txtLocationTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.birthDate(item.fieldName)){
                _txtDobTitle.setText(item.fieldLabel);
            }
            if(PeopleHelper.startDate(item.fieldName)){
                _txtStartDateTitle.setText(item.fieldLabel);
            }
        }
    }

    /**
     * Stores the model and redraws every profile section from it. A null model returns early and
     * leaves the previous content and _model in place.
     */
    private void _bindData(PeopleUIModel model) {
        if(model == null){
            return;
        }

        this._model = model;
        // Picks the top-border colour. Inactive users get gray. Active users get light green when
        // PeopleHelper.hasTimeOffLeave is true, the primary colour when they only have time off,
        // and otherwise the secondary icon colour for their leave status.
        LeaveTypeDisplayConfig leaveTypeDisplayConfig = SocialItemUIHelper.getLeaveDisplayConfig(model.people.leaveStatus);
        int  leaveBorderColor;
        if(model.people.isActiveUser()){
            if(PeopleHelper.hasTimeOffLeave(model.hasTimeOff, model.people)){
                leaveBorderColor = getResources().getColor(R.color.color_A0D075);
            }else{
                if(model.hasTimeOff){
                    leaveBorderColor = getResources().getColor(R.color.colorPrimary);
                }else{
                    leaveBorderColor = leaveTypeDisplayConfig.iconSecondaryColor;
                }
            }
        }else{
            leaveBorderColor = getResources().getColor(R.color.gray450);
        }

        // Six section containers get the same top-border colour, each through its own drawable
        // built by _setColorBorderTop.
        _viewSpotlight.setBackground(_setColorBorderTop(leaveBorderColor));
        _contentView.findViewById(R.id.viewAboutMe).setBackground(_setColorBorderTop(leaveBorderColor));
        _contentView.findViewById(R.id.viewWork).setBackground(_setColorBorderTop(leaveBorderColor));
        _contentView.findViewById(R.id.viewContacInformation).setBackground(_setColorBorderTop(leaveBorderColor));
        _contentView.findViewById(R.id.viewLink).setBackground(_setColorBorderTop(leaveBorderColor));
        _contentView.findViewById(R.id.viewSkill).setBackground(_setColorBorderTop(leaveBorderColor));


        _txtEmptyState = (TextView) _contentView.findViewById(R.id.txtEmptyState);

        // When permissions is null, every has*Permission flag below is false, and &&
        // short-circuits before readableFields is read.
        boolean hasDisplayPermission = model.people.permissions != null;
        boolean isAboutMeEmpty = StringHelper.isEmpty(model.people.aboutMe);
        boolean isFunThingsEmpty = StringHelper.isEmpty(model.people.funThingsAboutMe);
        boolean isResponsibilitiesEmpty = StringHelper.isEmpty(model.people.responsibilitiesAtWork);
        boolean hasAboutMePermission = hasDisplayPermission && PeopleHelper.aboutMePermission(model.people.permissions.readableFields);
        boolean hasFunThingsAboutPermission = hasDisplayPermission && PeopleHelper.funThingsPermission(model.people.permissions.readableFields);
        boolean hasResponseAtWorkPermission = hasDisplayPermission && PeopleHelper.responseAtWorkPermission(model.people.permissions.readableFields);
        // The empty-state message appears only when all three about-me texts are empty while at
        // least one of them is readable. Example: all empty and only aboutMe readable leads to the
        // message with the first name filled in.
        if(isAboutMeEmpty && isFunThingsEmpty && isResponsibilitiesEmpty && (hasAboutMePermission || hasFunThingsAboutPermission || hasResponseAtWorkPermission)){
            String message = ShareHelper.INSTANCE.getString(_contentView, R.string.Look_like_name_has_not_filled_out_profile_yet);
            _txtEmptyState.setText(String.format(message, model.people.firstName));
            _txtEmptyState.setVisibility(View.VISIBLE);
        }else {
            _txtEmptyState.setVisibility(View.GONE);
        }

        //hide empty field.
        _uiHelper.setHidden(R.id.viewSomethingYourself, !hasAboutMePermission || isAboutMeEmpty);
        // Each subsection hides when it is unreadable or empty. The whole about block hides only
        // when none of the three is readable, so a readable but empty block stays visible behind
        // the empty-state text.
        _uiHelper.setHidden(R.id.viewFunthingYourself, !hasFunThingsAboutPermission || isFunThingsEmpty);
        _uiHelper.setHidden(R.id.viewReponsibilityAtWork, !hasResponseAtWorkPermission || isResponsibilitiesEmpty);
        _uiHelper.setHidden(R.id.viewAboutMe, !hasAboutMePermission && !hasFunThingsAboutPermission && !hasResponseAtWorkPermission);


        boolean isMessageEnable = SettingStore.instance.isMessageEnabled();
        //Contact section.
        boolean isSkypeEmpty = StringHelper.isEmpty(model.people.skypeName);
        boolean isWorkPhoneEmpty = StringHelper.isEmpty(model.people.workPhone);
        boolean isMobilePhoneEmpty = StringHelper.isEmpty(model.people.cellPhone);
        boolean isHangoutEmpty = StringHelper.isEmpty(model.people.hangoutsUsername);
        boolean isPersonalEmailEmpty = StringHelper.isEmpty(model.people.personalEmail);
        // An account that logs in by phone only is treated as having no email, which hides the
        // email row.
        boolean isEmailEmpty = StringHelper.isEmpty(model.people.email) || model.hasPhoneLoginOnly;

        boolean hasEmailPermission = hasDisplayPermission && PeopleHelper.emailPermission(model.people.permissions.readableFields);
        boolean hasSkypePermission = hasDisplayPermission && PeopleHelper.skypeNamePermission(model.people.permissions.readableFields);
        boolean hasHangOutPermission = hasDisplayPermission && PeopleHelper.hangOutPermission(model.people.permissions.readableFields);
        boolean hasWorkPhonePermission = hasDisplayPermission && PeopleHelper.workPhonePermission(model.people.permissions.readableFields);
        boolean hasCellPhonePermission = hasDisplayPermission && PeopleHelper.cellPhonePermission(model.people.permissions.readableFields);
        boolean hasPersonalEmailPermission = hasDisplayPermission && PeopleHelper.personalEmailPermission(model.people.permissions.readableFields);

        _uiHelper.setHidden(R.id.viewEmail, !hasEmailPermission || isEmailEmpty);
        _uiHelper.setHidden(R.id.viewWorkPhone, !hasWorkPhonePermission || isWorkPhoneEmpty);
        _uiHelper.setHidden(R.id.viewMobilePhone, !hasCellPhonePermission || isMobilePhoneEmpty);
        _uiHelper.setHidden(R.id.viewPersonalEmail, !hasPersonalEmailPermission || isPersonalEmailEmpty);
        // Skype and Hangouts rows additionally require messaging to be enabled for the tenant.
        _uiHelper.setHidden(R.id.viewSkype, !hasSkypePermission || !isMessageEnable || isSkypeEmpty);
        _uiHelper.setHidden(R.id.viewHangout, !hasHangOutPermission || !isMessageEnable || isHangoutEmpty);
        // The contact container's visibility is derived from the child states that were just set,
        // so it must stay after those setHidden calls.
        _uiHelper.setVisibility(R.id.viewContacInformation, _uiHelper.isVisible(R.id.viewEmail)
                || _uiHelper.isVisible(R.id.viewWorkPhone)
                || _uiHelper.isVisible(R.id.viewSkype)
                || _uiHelper.isVisible(R.id.viewHangout)
                || _uiHelper.isVisible(R.id.viewMobilePhone)
                || _uiHelper.isVisible(R.id.viewPersonalEmail));

        //Work section.
        boolean isBirthDateNull = model.people.birthDate == null;
        boolean isStartDateNull = model.people.startDate == null;
        boolean isLocationEmpty = StringHelper.isEmpty(model.people.locationName);
        boolean isDepartmentEmpty = StringHelper.isEmpty(model.people.departmentName);
        boolean hasLocationPermission = hasDisplayPermission && PeopleHelper.locationPermission(model.people.permissions.readableFields);
        boolean haslBirthDatePermission = hasDisplayPermission && PeopleHelper.birthDayPermission(model.people.permissions.readableFields);
        boolean hasStartDatePermission = hasDisplayPermission && PeopleHelper.startDatePermission(model.people.permissions.readableFields);
        boolean hasDepartmentPermission = hasDisplayPermission && PeopleHelper.departmentPermission(model.people.permissions.readableFields);

        // The work block hides only when every one of its four fields is either missing or
        // unreadable.
        _uiHelper.setHidden(R.id.viewWork, (isLocationEmpty || !hasLocationPermission)
                && (isDepartmentEmpty || !hasDepartmentPermission)
                && (isStartDateNull || !hasStartDatePermission)
                && (isBirthDateNull || !haslBirthDatePermission));
        _uiHelper.setHidden(R.id.viewLocation, !hasLocationPermission || isLocationEmpty);
        _uiHelper.setHidden(R.id.viewDateBorn, !haslBirthDatePermission|| isBirthDateNull);
        _uiHelper.setHidden(R.id.viewDepartment, !hasDepartmentPermission || isDepartmentEmpty);
        _uiHelper.setHidden(R.id.viewDateStartWork, !hasStartDatePermission || isStartDateNull);

        // Text is written whether or not the row is visible, so hidden rows still hold the current
        // values.
        _uiHelper.setTextView(R.id.txtTellUsSomeThingYourself, StringHelper.trim(model.people.aboutMe));
        _uiHelper.setTextView(R.id.txtFunThingYourself, StringHelper.trim(model.people.funThingsAboutMe));
        _uiHelper.setTextView(R.id.txtWhatAreYourDayToDayResponsibilityAtWork, StringHelper.trim(model.people.responsibilitiesAtWork));
        _uiHelper.setTextView(R.id.txtDepartment, StringHelper.trim(model.people.departmentName));
        _uiHelper.setTextView(R.id.txtEmail, StringHelper.trim(model.people.email));
        _uiHelper.setTextView(R.id.txtPersonalEmail, StringHelper.trim(model.people.personalEmail));
        _uiHelper.setTextView(R.id.txtSkype, StringHelper.trim(model.people.skypeName));
        _uiHelper.setTextView(R.id.txtHangouts, StringHelper.trim(model.people.hangoutsUsername));

        // Phone numbers go through setPhone untrimmed, unlike the plain text fields.
        _uiHelper.setPhone(R.id.txtWorkPhone, model.people.workPhone);
        _uiHelper.setPhone(R.id.txtMobilePhone, model.people.cellPhone);

        _uiHelper.setTextView(R.id.txtLocation, StringHelper.trim(model.people.locationName));

        // The birthday is converted with localToUtc and formatted as month and day only, without
        // the year.
        if (model.people.birthDate != null) {
            _uiHelper.setTextView(R.id.txtDateBorn, DateTimeHelper.format(DateTimeHelper.localToUtc(model.people.birthDate), "MMMM dd"));
        }

        // Start date wording: today, yesterday, a weekday name within the last week, and otherwise
        // the ordinal date followed by the elapsed months in parentheses when getElapsedMonth
        // returns text. Example: a start three days ago shows the weekday name.
        Date startDate = DateTimeHelper.localToUtc(model.people.startDate);
        String elapsedMonth = DateTimeHelper.getElapsedMonth(getContext(), startDate);
        if (DateTimeHelper.isToday(startDate)) {
            _uiHelper.setTextView(R.id.txtDateStartWork, getString(R.string.Today));
        } else if (DateTimeHelper.isYesterday(startDate)) {
            _uiHelper.setTextView(R.id.txtDateStartWork, getString(R.string.Yesterday));
        } else if (DateTimeHelper.isInLastWeek(startDate)) {
            _uiHelper.setTextView(R.id.txtDateStartWork, DateHelper.INSTANCE.format(startDate, "EEEE"));
        } else {
            if (StringHelper.isEmpty(elapsedMonth)) {
                _uiHelper.setTextView(R.id.txtDateStartWork, DateTimeHelper.formatDateWithOrdinal(startDate));
            } else {
                _uiHelper.setTextView(R.id.txtDateStartWork, String.format("%1$s (%2$s)", DateTimeHelper.formatDateWithOrdinal(startDate), elapsedMonth));
            }
        }

        // A link row is shown only when permissions exist, the value is non-empty and its own
        // readable-field permission is granted.
        boolean isShowTwitter = hasDisplayPermission && !StringHelper.isEmpty(model.people.twitterHandle) && PeopleHelper.twitterPermission(model.people.permissions.readableFields);
        boolean isShowLinkin = hasDisplayPermission && !StringHelper.isEmpty(model.people.linkedInUrl) && PeopleHelper.linkedInPermission(model.people.permissions.readableFields);
        boolean isShowViva = hasDisplayPermission && !StringHelper.isEmpty(model.people.yammerUrl) && PeopleHelper.yammerUrlPermission(model.people.permissions.readableFields);
        boolean isShowFacebook = hasDisplayPermission && !StringHelper.isEmpty(model.facebookUrl) && PeopleHelper.facebookUrlPermission(model.people.permissions.readableFields);
        boolean isShowInsta = hasDisplayPermission && !StringHelper.isEmpty(model.instagramUrl) && PeopleHelper.instagramUrlPermission(model.people.permissions.readableFields);
        _uiHelper.setTextView(R.id.txtFacebook, StringHelper.trim(model.facebookUrl));
        _uiHelper.setTextView(R.id.txtViva, StringHelper.trim(model.people.yammerUrl));
        _uiHelper.setTextView(R.id.txtInstagram, StringHelper.trim(model.instagramUrl));
        _uiHelper.setTextView(R.id.txtLinkin, StringHelper.trim(model.people.linkedInUrl));
        _uiHelper.setTextView(R.id.txtTwitter, StringHelper.trim(model.people.twitterHandle));

        SettingsModel settingsModel = SettingStore.instance.getSettingsModel();
        // Settings are null-checked at each level here, and any missing level counts as social
        // networks disabled.
        boolean areSocialNetworksEnabled = settingsModel != null
                && settingsModel.tenant != null
                && settingsModel.tenant.areSocialNetworksEnabled;
        _uiHelper.setHidden(R.id.vivaView,  !isShowViva);
        _uiHelper.setHidden(R.id.linkinView,  !isShowLinkin);
        _uiHelper.setHidden(R.id.twitterView,  !isShowTwitter);
        _uiHelper.setHidden(R.id.facebookView,  !isShowFacebook);
        _uiHelper.setHidden(R.id.instagramView,  !isShowInsta);
        // The link block hides when social networks are off for the tenant or when none of the
        // five link rows is shown.
        _uiHelper.setHidden(R.id.viewLink,  !areSocialNetworksEnabled || !(isShowTwitter || isShowLinkin || isShowViva || isShowFacebook || isShowInsta));


        //Spotlight display.
        _bindSpotlightData();

        //Skill
        if(StringHelper.equals(AuthenticationStore.getUserId(), model.people.getId())){
            // The viewer's own profile gets generic empty-skill text, while anyone else's gets a
            // message with their first name.
            _txtEmptySkill.setText(_viewSkill.getContext().getString(R.string.no_skill_text));
        }else {
            _txtEmptySkill.setText(String.format(_viewSkill.getContext().getString(R.string.Name_has_not_added_any_skills_yet), model.people.firstName));
        }


        //GrantPermission
        boolean hasFullPermission = false;
        // The capabilities are read only when availableAdminActions is present. Full permission
        // means the user has a security role, and resending the activation email is excluded for
        // phone-only logins.
        boolean canResendActiveEmail = false;
        boolean canResetPassword = false;
        if(model.people.availableAdminActions != null){
            hasFullPermission = model.people.securityRole != null;
            canResendActiveEmail = !model.hasPhoneLoginOnly && model.people.availableAdminActions.canResendActivationEmail;
            canResetPassword = model.people.availableAdminActions.canResetPassword;
        }
        // The block is hidden first and shown again only when a capability applies, so rebinding
        // to a user without rights hides a block shown earlier.
        _userAdmin.setVisibility(false);
        if(hasFullPermission || canResetPassword || canResendActiveEmail){
            _userAdmin.bindData(model);
            _userAdmin.setVisibility(true);
        }
    }

    /**
     * Loads the border_top layer drawable and recolours its borderTopColor layer. The casts
     * require the resource to be a LayerDrawable whose layer with that id is a GradientDrawable;
     * otherwise a ClassCastException is thrown.
     */
    private LayerDrawable _setColorBorderTop(int leaveBorderColor) {
        LayerDrawable borderDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.border_top);
        GradientDrawable drawable = (GradientDrawable) borderDrawable.findDrawableByLayerId(R.id.borderTopColor);
        drawable.setColor(leaveBorderColor);
        return borderDrawable;
    }

    /**
     * Clears all tag rows on every call, then shows the section only when skills are enabled and
     * the model carries people data. With an empty skill list, only the empty-skill text is shown.
     * If the content view has not been laid out yet, getWidth() is 0, so every tag gets a row of
     * its own until a width emission re-runs this method.
     */
    private void _bindSkillData(Boolean enable, ExtraPeopleUIModel model) {
        final boolean isShow = enable && model != null && model.people != null;
        _skillContentView.removeAllViews();
        _viewSkill.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if(!isShow){
            return;
        }
        final boolean isEmptySkill = CollectionHelper.isEmpty(model.skills);
        _txtEmptySkill.setVisibility(isEmptySkill ? View.VISIBLE : View.GONE);
        _skillContentView.setVisibility(isEmptySkill ? View.GONE : View.VISIBLE);
        if(isEmptySkill){
            return;
        }
        int currentWidth = _skillContentView.getWidth();
        // The tag margin is 4dp converted to pixels, and the horizontal padding is four times that
        // (16dp).
        int tagMargin = UIHelper.convertDpToPx(_skillContentView, 4);
        int horizontalPadding = tagMargin * 4;

        Context context = _skillContentView.getContext();
        int textColor = getResources().getColor(R.color.text_primary_color);
        LinearLayout rowView = null;
        int rowWidth = 0;
        for(SkillItem item : model.skills){
            TextView tagView = new TextView(context);
            tagView.setBackgroundResource(R.drawable.round_border_bg);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The vertical padding is 1.5 times the margin, for example 12px when the margin is
            // 8px.
            int verticalPadding =  (int) (tagMargin * 1.5f);;
            tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            params.setMargins(tagMargin, tagMargin, tagMargin, tagMargin);
            tagView.setLayoutParams(params);
            tagView.setTextColor(textColor);
            tagView.setText(item.name);
            // The text size is 14sp (the default unit of setTextSize). It must be set before the
            // measurement below, because getTextSize() then returns this size in pixels.
            tagView.setTextSize(14f);

            // Horizontal padding and margins on both sides plus the text itself
            int itemWidth = horizontalPadding * 2 + tagMargin * 2 + UIHelper.measureTextWidth(item.name, tagView.getTextSize(), Typeface.DEFAULT);
            // Greedy wrapping: rowWidth is the space left in the current row, so a tag that does
            // not fit opens a new row. rowWidth starts at 0, so the first tag always opens a row.
            // With tagMargin 8px and horizontalPadding 32px, a tag with 100px of text needs 64 + 16 + 100 =
            // 180px. In a 600px row three such tags fit (600, 420, 240, 60 left), and the fourth
            // starts a new row. A tag wider than the row still gets a row of its own, and the next
            // tag then starts another.
            if(itemWidth > rowWidth){
                rowView = new LinearLayout(context);
                rowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT));
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                _skillContentView.addView(rowView);

                // A new row starts with the full measured width, and the tag's width is subtracted
                // just below.
                rowWidth = currentWidth;
            }
            rowWidth -= itemWidth;
            rowView.addView(tagView);
        }
    }

    /**
     * Arguments to pass to setArguments when creating this fragment; onCreateContentView reads the
     * id back under EMPLOYEE_ID.
     */
    public static Bundle buildBundle(String employeeId) {
        Bundle args = new Bundle();
        args.putString(EMPLOYEE_ID, employeeId);
        return args;
    }

    /**
     * Recolours only the web-profile button's background, and it needs onCreateContentView to have
     * run so that _seeOnWebView is set.
     */
    public void changeColor(int color){
        _seeOnWebView.setBackgroundColor(color);
    }
}
