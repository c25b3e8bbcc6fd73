/*
 * Edit screen for one person, whose employee id arrives as an intent extra. A PeopleEditDataView
 * is subscribed alongside views for settings, org people, skills, core HR data, extra settings and
 * field titles, and they push their data into it. _selectedSkills is a local working copy of the
 * person's skills. Store emissions fill it until the user adds or removes a skill, which sets
 * _hasChanged; after that, store updates no longer overwrite the local list. The skill section is
 * visible only when both _canUpdateSkill and _skillEnabled are true. Those flags come from two
 * separate subscriptions, so each one recomputes the visibility.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.function.IAction1;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.ExtraPeopleUIModel;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.SkillResultModel;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.people.ui.PeopleSkillActivity;
import drataren.workmates.people.ui.SkillContentView;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.TenantStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.setting.store.actions.SyncCoreHrPresentModel;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.view.TagItemView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class PeopleEditActivity extends ProcessActivity {
    private View _viewSkill;
    private View _addSkillView;
    private String _employeeId;
    private SkillContentView _skillContentView;
    private TextView _txtEmptySkill;
    private PeopleEditDataView _peopleDataView;
    /**
     * _skillEnabled comes from the extra-settings subscription and _canUpdateSkill from the
     * people-skill subscription. _hasChanged is only ever set to true, once the user edits skills
     * here.
     */
    private boolean _skillEnabled, _hasChanged, _canUpdateSkill;
    private View _indicatorPost, _indicatorProfile;
    private View _txtSkype, _txtGoogleHangouts;
    /**
     * Intent extra key, written by startActivity and read in onCreateContentView.
     */
    private static final String EMPLOYEE_ID = "$employeeId";
    /**
     * Working list of skills, matched by name; every change is pushed to _peopleDataView.setSkills
     * and redrawn by _rebindSkillData.
     */
    private final ArrayList<SkillItem> _selectedSkills = new ArrayList<>();

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.people_edit_activity);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        _employeeId = getIntent().getStringExtra(EMPLOYEE_ID);
        _peopleDataView = new PeopleEditDataView(this, findViewById(R.id.rootLayout), _employeeId);

        _viewSkill = findViewById(R.id.viewSkill);
        _addSkillView = findViewById(R.id.addSkillView);
        _txtEmptySkill = findViewById(R.id.txtEmptySkill);
        _skillContentView = findViewById(R.id.skillContentView);

        _indicatorPost = findViewById(R.id.indicatorPost);
        _indicatorProfile = findViewById(R.id.indicatorProfile);

        IndicatorBar indicatorBar = findViewById(R.id.indPerson);

        // The indicator views, the person indicator bar and the placeholder are hidden, and the
        // bar's indicator is also disabled.
        _indicatorPost.setVisibility(View.GONE);
        _indicatorProfile.setVisibility(View.GONE);
        findViewById(R.id.indPerson).setVisibility(View.GONE);
        findViewById(R.id.placeHolder).setVisibility(View.GONE);
        indicatorBar.setEnableIndicator(false);

        _txtSkype = findViewById(R.id.txtSkype);
        _txtGoogleHangouts = findViewById(R.id.txtGoogleHangouts);

        // Sets the empty-skill text once the person loads: a generic message for the logged-in
        // user's own profile, or the person's first name formatted into the string resource.
        _peopleDataView.setDataAction(new IAction1<People>() {
            @Override
            public void call(People people) {
                if (people == null)
                    return;
                if (StringHelper.equals(AuthenticationStore.getUserId(), people.getId()))
                    _txtEmptySkill.setText(_viewSkill.getContext().getString(R.string.no_skill_text));
                else
                    _txtEmptySkill.setText(String.format(_viewSkill.getContext().getString(R.string.Name_has_not_added_any_skills_yet), people.firstName));
            }
        });

        _addSkillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the names already chosen to the picker; request code 901 must match the
                // check in attachedLifeCycle.
                ArrayList<String> skillNames = new ArrayList<>();
                for (SkillItem skill : _selectedSkills) {
                    skillNames.add(skill.name);
                }
                PeopleSkillActivity.startActivityResult(PeopleEditActivity.this, skillNames, 901);
            }
        });
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifecycle) {
        // Only an OK result for request 901 whose "$skills" extra is a SkillResultModel is merged;
        // anything else is ignored.
        lifecycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (resultCode != RESULT_OK || requestCode != 901)
                return;
            Serializable result = data.getSerializableExtra("$skills");
            if (!(result instanceof SkillResultModel))
                return;
            List<SkillItem> t = new ArrayList<>();

            // Only add skills whose names are not already selected
            for (SkillItem item : ((SkillResultModel) result).skills) {
                // Example: with [Java] selected and a result of [java, Kotlin], the name
                // comparison ignores case, so only Kotlin goes into t.
                boolean find = false;
                for (SkillItem tempItem : _selectedSkills) {
                    if (StringHelper.equalsIgnoreCase(item.name, tempItem.name)) {
                        find = true;
                        break;
                    }
                }
                if (find)
                    continue;
                t.add(item);
            }
            // Set even when t is empty, so any completed pick blocks later store emissions from
            // rebinding the skills.
            _hasChanged = true;
            _selectedSkills.addAll(t);
            _peopleDataView.setSkills(_selectedSkills);
            _rebindSkillData();
        });
    }

    @Override
    protected drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo[] setupSubscribers() {
        // _peopleDataView is itself one of the subscriptions, next to the anonymous views that
        // feed it.
        return new drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo[]{
                _peopleDataView,
                new DataView<SettingsModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(true);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel settingsModel) {
                        _peopleDataView.bindSpotlight(settingsModel);
                        _peopleDataView.showTeamView(settingsModel.tenant.showCompanyNetwork);
                        // Skype and Google Hangouts entries are shown only when the tenant has
                        // messaging enabled.
                        _txtSkype.setVisibility(settingsModel.tenant.isMessagingEnabled ? View.VISIBLE : View.GONE);
                        _txtGoogleHangouts.setVisibility(settingsModel.tenant.isMessagingEnabled ? View.VISIBLE : View.GONE);
                        _peopleDataView.showTeamView(settingsModel.tenant.showCompanyNetwork);
                    }
                },
                new DataView<Map<String, People>>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncPeopleListAction();
                    }

                    @Override
                    protected Observable<Map<String, People>> createDataSource() {
                        return PeopleHelper.obsOrgPeople();
                    }

                    @Override
                    protected void onDataChanging(Map<String, People> stringPeopleMap) {
                        _peopleDataView.bindManager(stringPeopleMap);
                    }
                },
                new SubscriptionInfo<ExtraPeopleUIModel>() {
                    @Override
                    protected Observable<ExtraPeopleUIModel> createDataSource() {
                        // combineLatest emits only after both the per-person skill map and the
                        // skill catalogue have emitted, then again whenever either one changes.
                        Observable<Map<String, PeopleSkill>> mappedPeopleSkills = StoreFactory.get(PeopleStore.class).obsPeopleSkill;
                        Observable<CreateSkillModel> allAvailableSkills = StoreFactory.get(PeopleStore.class).obsSkillModel;
                        return Observable.combineLatest(mappedPeopleSkills, allAvailableSkills, new Func2<Map<String, PeopleSkill>, CreateSkillModel, ExtraPeopleUIModel>() {
                            @Override
                            public ExtraPeopleUIModel call(Map<String, PeopleSkill> map, CreateSkillModel skillsInfo) {
                                // If the employee has no entry, mappedSkills is null and the model
                                // carries a null person and an empty skill list.
                                PeopleSkill mappedSkills = map.get(_employeeId);
                                List<SkillItem> selectedSkills = new ArrayList<>();
                                if (mappedSkills != null && skillsInfo != null && skillsInfo.skills != null
                                        && !CollectionHelper.isEmpty(mappedSkills.skillIds)
                                        && !CollectionHelper.isEmpty(skillsInfo.skills)) {
                                    // Resolves ids to catalogue items in skillIds order; ids
                                    // missing from the catalogue are dropped. Example: ids [a, c]
                                    // with catalogue [a, b] gives [a].
                                    for (String skillId : mappedSkills.skillIds) {
                                        for (SkillItem item : skillsInfo.skills) {
                                            if (StringHelper.equals(skillId, item.id)) {
                                                selectedSkills.add(item);
                                                break;
                                            }
                                        }
                                    }
                                }
                                return new ExtraPeopleUIModel(mappedSkills, selectedSkills);
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(ExtraPeopleUIModel model) {
                        // After a local edit, incoming store data is skipped so it cannot
                        // overwrite the user's unsaved changes.
                        if (_hasChanged) return;
                        _bindSkillData(model);
                    }
                },
                new DataView<CoreHrPresentAPIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncCoreHrPresentModel();
                    }

                    @Override
                    protected Observable<CoreHrPresentAPIModel> createDataSource() {
                        return SettingStore.instance.coreHrPresentAPIModelObservable();
                    }

                    @Override
                    protected void onDataChanging(CoreHrPresentAPIModel coreHrPresentAPIModel) {
                        _peopleDataView.bindCoreHrPresent(coreHrPresentAPIModel);
                    }
                },
                new SubscriptionInfo<ExtraSettingModel>() {
                    @Override
                    protected Observable<ExtraSettingModel> createDataSource() {
                        return SettingStore.instance.obsExtraSetting;
                    }

                    @Override
                    protected void onDataChanging(ExtraSettingModel extraSettingModel) {
                        // Any missing level (model or tenant) disables the skill section.
                        _skillEnabled = extraSettingModel != null && extraSettingModel.tenant != null &&
                                extraSettingModel.tenant.isEmployeeSkillSectionEnabled;
                        // Uses the latest _canUpdateSkill from _bindSkillData; both flags are
                        // needed for the section to show.
                        _viewSkill.setVisibility(_canUpdateSkill && _skillEnabled ? View.VISIBLE : View.GONE);
                    }
                },
                new SubscriptionInfo<List<FieldDetailModel>>() {
                    @Override
                    protected Observable<List<FieldDetailModel>> createDataSource() {
                        TenantStore tenantStore = StoreFactory.get(TenantStore.class);
                        // The tenant's field set is turned into a list before it is passed to
                        // bindTitle.
                        return tenantStore == null ? null : tenantStore.obsField.map(new Func1<ImmutableSet<FieldDetailModel>, List<FieldDetailModel>>() {
                            @Override
                            public List<FieldDetailModel> call(ImmutableSet<FieldDetailModel> set) {
                                return set.toList();
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(List<FieldDetailModel> fieldDetailModels) {
                        _peopleDataView.bindTitle(fieldDetailModels);
                    }
                }
        };
    }

    /**
     * Launch helper; it is the only place in this class that writes the EMPLOYEE_ID extra.
     */
    public static void startActivity(Context context, String employeeId) {
        Intent intent = new Intent(context, PeopleEditActivity.class);
        intent.putExtra(PeopleEditActivity.EMPLOYEE_ID, employeeId);
        context.startActivity(intent);
    }

    /**
     * Shows either the empty text or the tag area, then rebuilds every tag row from
     * _selectedSkills.
     */
    private void _rebindSkillData() {
        boolean isEmpty = CollectionHelper.isEmpty(_selectedSkills);

        _txtEmptySkill.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        _skillContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // Before layout, getWidth returns 0, so every tag would then start its own row.
        int spaceWidth = _skillContentView.getWidth();
        Context context = _skillContentView.getContext();

        _skillContentView.removeAllViews();

        LinearLayout linearLayout = null;
        // Starting at 0 forces a new row for the first tag, so linearLayout is non-null when the
        // first addView runs.
        int remainingWidth = 0;

        // Wrap skill tags into horizontal rows that fit the content width
        for (SkillItem item : _selectedSkills) {
            TagItemView view = new TagItemView(context);

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            view.setRemoveAction(_onRemoveSkillAction);
            view.setLayoutParams(params);
            view.setText(item.name);

            int availableSpace = view.measureWidth(item.name);

            // Example: width 300 and tags of 120, 150 and 80. 120 opens row 1 and leaves 180; 150
            // fits and leaves 30; 80 exceeds 30 and opens row 2, leaving 220.
            if (availableSpace > remainingWidth) {
                linearLayout = new LinearLayout(context);

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                _skillContentView.addView(linearLayout);
                remainingWidth = spaceWidth;
            }

            remainingWidth -= availableSpace;
            linearLayout.addView(view);
        }
    }

    /**
     * Removes the first skill whose name matches exactly (case-sensitive); if no name matches,
     * nothing changes.
     */
    private Action1<String> _onRemoveSkillAction = new Action1<String>() {
        @Override
        public void call(String skillName) {
            int index = -1;
            for (int i = 0; i < _selectedSkills.size(); i++) {
                if (StringHelper.equals(skillName, _selectedSkills.get(i).name)) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                _hasChanged = true;
                _selectedSkills.remove(index);
                _peopleDataView.setSkills(_selectedSkills);
                _rebindSkillData();
            }
        }
    };

    /**
     * Recomputes edit permission from the model's person. Without permission it hides the section
     * and returns, leaving _selectedSkills untouched. Otherwise it replaces the list with the
     * model's skills.
     */
    private void _bindSkillData(ExtraPeopleUIModel model) {
        _canUpdateSkill = model != null && model.people != null && model.people.canUpdate;
        _viewSkill.setVisibility(_canUpdateSkill && _skillEnabled ? View.VISIBLE : View.GONE);

        if (!_canUpdateSkill)
            return;

        _selectedSkills.clear();
        if (!CollectionHelper.isEmpty(model.skills))
            _selectedSkills.addAll(model.skills);

        _peopleDataView.setSkills(_selectedSkills);
        _rebindSkillData();
    }
}
