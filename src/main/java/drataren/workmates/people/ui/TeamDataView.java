/*
 * Shows one employee's place in the company network: their manager above them and their direct
 * reports below, built from the people list and the settings stream. createDataSource merges the
 * latest people collection and settings into a TeamUIModel, and onDataChanging binds that model to
 * the widgets looked up once in the constructor. Binding stores the manager id and the sorted
 * direct-report ids in fields, which the click listeners later read to open a detail or list
 * screen. The whole panel is hidden unless the tenant allows the company network and a manager or
 * at least one direct report exists.
 */
package drataren.workmates.people.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.TeamUIModel;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.people.ui.peopleList.PeopleListActivity;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func2;

public class TeamDataView extends DataView<TeamUIModel> {
    private final String _employeeId;
    /**
     * Ids of the direct reports in name order, refilled on every data change; the first id is the
     * person shown on the widget, and the count listener passes the whole list.
     */
    private final ArrayList<String> _directReportIds = new ArrayList<>();

    private View _teamView;

    /**
     * Id of the displayed manager, or an empty string when there is none, which makes the manager
     * click listener do nothing.
     */
    private String _managerId;
    private View _managerView;
    private View _managerNetworkView;
    private TextView _txtManagerName;
    private TextView _txtManagerPosition;
    private ImageView _imgManagerAvatar;

    private TextView _txtEmpName;
    private TextView _txtEmpPosition;
    private ImageView _imgEmployeeAvatar;

    private View _directReportView;
    private View _directReportCount;
    private View _directReportNetworkView;
    private View _directHorDotLine;
    private TextView _txtDirectReportCount;
    private TextView _txtDirectReportName;
    private TextView _txtDirectReportPosition;
    private ImageView _imgDirectReportAvatar;

    private LoadingLayout _loadingTeam;
    private PeopleUISource _peopleUISource = new PeopleUISource();

    public TeamDataView(View teamView, String employeeId) {
        this._teamView = teamView;
        this._employeeId = employeeId;

        teamView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The manager and direct-report sections reuse ids such as viewNetworkWidget and imgMain,
        // so those views are searched for under each section's own root rather than under
        // _teamView, where the first match would be returned for both.
        _managerView = TeamDataView.findViewById(_teamView, R.id.manager_network_layout);
        _managerNetworkView = findViewById(_managerView, R.id.viewNetworkWidget);
        _managerNetworkView.setOnClickListener(_onManagerClickListener);
        _txtManagerName = (TextView) findViewById(_managerView, R.id.txtmanagername);
        _txtManagerPosition = (TextView) findViewById(_managerView, R.id.txtmanagerposition);
        _imgManagerAvatar = (ImageView) findViewById(_managerView, R.id.imgMain);

        _txtEmpName = (TextView) findViewById(_teamView, R.id.txtEmpname);
        _txtEmpPosition = (TextView) findViewById(_teamView, R.id.txtEmprole);
        _imgEmployeeAvatar = (ImageView) findViewById(_teamView, R.id.imgMainProf);

        _directReportView = findViewById(_teamView, R.id.direct_reportee_layout);

        _directReportCount = TeamDataView.findViewById(_directReportView, R.id.numLayout);
        _directReportCount.setOnClickListener(_onCountClickListener);

        _directReportNetworkView = TeamDataView.findViewById(_directReportView, R.id.viewNetworkWidget);
        _directReportNetworkView.setOnClickListener(_onDirectReportClickListener);

        _directHorDotLine = TeamDataView.findViewById(_directReportView, R.id.horDotLine);
        _txtDirectReportCount = (TextView) TeamDataView.findViewById(_directReportView, R.id.txtcountDirectReportees);
        _txtDirectReportName = (TextView) TeamDataView.findViewById(_directReportView, R.id.txtdirectReporteeName);
        _txtDirectReportPosition = (TextView) TeamDataView.findViewById(_directReportView, R.id.txtdirectReporteePosition);
        _imgDirectReportAvatar = (ImageView) TeamDataView.findViewById(_directReportView, R.id.imgMain);

        // The loading animation runs from construction until onDataChanging receives the first
        // non-null model.
        _loadingTeam = (LoadingLayout) TeamDataView.findViewById(_teamView, R.id.loadingTeam);
        _loadingTeam.startAnimation();
    }

    @Override
    protected Observable<TeamUIModel> createDataSource() {
        // combineLatest emits only after both sources have emitted once, then again whenever
        // either emits, so the whole match is redone on every people or settings update.
        return Observable.combineLatest(_peopleUISource.peoples(), SettingStore.instance.settingModel(false), new Func2<Collection<PeopleUIModel>, SettingsModel, TeamUIModel>() {
            @Override
            public TeamUIModel call(Collection<PeopleUIModel> peopleUIModels, SettingsModel settings) {
                // A null or empty people list gives a null model, which onDataChanging ignores, so
                // the loading animation keeps running.
                if (CollectionHelper.isEmpty(peopleUIModels)) {
                    return null;
                }

                PeopleUIModel manager = null;
                PeopleUIModel employee = null;
                ArrayList<PeopleUIModel> directReport = new ArrayList<>();

                // An HR admin also sees people who are active but fail isActiveUser; see
                // _isValidUser.
                boolean hrAdmin = AuthenticationStore.getSecurityRole() == SecurityRoleType.HrAdmin;

                // First pass finds the viewed employee by id; when no one matches, the model is
                // still built, with a null employee, no manager and no reports.
                for (PeopleUIModel peopleUIModel : peopleUIModels) {
                    if (StringHelper.equals(peopleUIModel.getId(), _employeeId)) {
                        employee = peopleUIModel;
                        break;
                    }
                }

                if (employee != null) {
                    // Second pass: the manager is a valid person whose id equals the employee's
                    // managerId, and the reports are valid people whose managerId equals the
                    // employee's id. If several people match as manager, the last one wins.
                    // Example: employee E with managerId M and list [M, A managed by E, B managed
                    // by E but not isActive] gives manager M and reports [A].
                    for (PeopleUIModel peopleUIModel : peopleUIModels) {
                        if (_isValidUser(peopleUIModel.people, hrAdmin) && StringHelper.equals(peopleUIModel.people.getId(), employee.people.managerId))
                            manager = peopleUIModel;

                        if (_isValidUser(peopleUIModel.people, hrAdmin) && StringHelper.equals(employee.people.getId(), peopleUIModel.people.managerId))
                            directReport.add(peopleUIModel);
                    }
                }

                return new TeamUIModel(manager, employee, directReport, settings.tenant.showCompanyNetwork);
            }
        });
    }

    @Override
    protected void onDataChanging(TeamUIModel model) {
        // A null model leaves the views and the loading state unchanged.
        if (model == null) return;

        boolean hasManager = model.manager != null;
        boolean hasDirectReport = !CollectionHelper.isEmpty(model.directReport);

        // The bind helpers skip null entries, so a section with nothing to show keeps its old
        // text, but the visibility lines below hide it.
        _setManagerNetworkWidget(model.manager);
        _setEmployeeNetworkWidget(model.employee);
        _setDirectReportNetworkWidget(model.directReport);

        _loadingTeam.finishAnimation();
        _managerView.setVisibility(hasManager ? View.VISIBLE : View.GONE);
        _directReportView.setVisibility(hasDirectReport ? View.VISIBLE : View.GONE);

        // Example: showCompanyNetwork true, no manager and two reports makes the panel visible;
        // with showCompanyNetwork false it stays gone whatever the data.
        _teamView.setVisibility(model.showCompanyNetwork && (hasManager || hasDirectReport) ? View.VISIBLE : View.GONE);
    }

    private void _setManagerNetworkWidget(PeopleUIModel managerUIModel) {
        _managerId = managerUIModel != null ? managerUIModel.getId() : "";
        _bindPeopleUIModel(managerUIModel, false, _txtManagerName, _txtManagerPosition, _imgManagerAvatar);
    }

    private void _setEmployeeNetworkWidget(PeopleUIModel employeeUIModel) {
        _bindPeopleUIModel(employeeUIModel, true, _txtEmpName, _txtEmpPosition, _imgEmployeeAvatar);
    }

    private void _setDirectReportNetworkWidget(ArrayList<PeopleUIModel> directReportUIModel) {
        // The list is cleared before the empty check, so a model without reports leaves no stale
        // ids for the click listeners.
        _directReportIds.clear();
        if (CollectionHelper.isEmpty(directReportUIModel)) return;

        int total = directReportUIModel.size();

        // Sorts the model's own list in place by LocalizeUtil.compare on full names, so index 0,
        // which is bound below and opened on click, is the first name in that order.
        Collections.sort(directReportUIModel, new Comparator<PeopleUIModel>() {
            @Override
            public int compare(PeopleUIModel peopleUIModel, PeopleUIModel peopleUIModel2) {
                return LocalizeUtil.compare(peopleUIModel.people.fullName, peopleUIModel2.people.fullName);
            }
        });

        for (PeopleUIModel peopleUIModel : directReportUIModel) {
            _directReportIds.add(peopleUIModel.getId());
        }

        _bindPeopleUIModel(directReportUIModel.get(0), false, _txtDirectReportName, _txtDirectReportPosition, _imgDirectReportAvatar);

        // Example: 4 reports show the first one plus a counter reading "+ 3", with the dotted line
        // and counter visible; 1 report gives empty counter text and hides both.
        _txtDirectReportCount.setText(total > 1 ? "+ " + (total - 1) : "");
        _directHorDotLine.setVisibility(total > 1 ? View.VISIBLE : View.GONE);
        _directReportCount.setVisibility(total > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills name, position and avatar, with the avatar URL coming from PeopleHelper; the position
     * line is hidden when positionName is empty, and a null model leaves the views as they were.
     */
    private void _bindPeopleUIModel(PeopleUIModel peopleUIModel, boolean isEmployee, TextView txtName, TextView txtPosition, ImageView imgAvatar) {
        if (peopleUIModel == null) return;

        txtPosition.setText(peopleUIModel.people.positionName);
        txtName.setText(peopleUIModel.people.fullName);
        UIHelper.setPeopleImageView(imgAvatar, PeopleHelper.getPeopleImageResourceUrl(peopleUIModel.people));
        txtPosition.setVisibility(StringHelper.isEmpty(peopleUIModel.people.positionName) ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener _onCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each listener first asks ShareHelper.validClick and ignores the tap when it returns
            // false.
            if (!ShareHelper.INSTANCE.validClick()) return;
            if (!CollectionHelper.isEmpty(_directReportIds)) {
                // Logs a dashboard analytic event, then opens the list of all direct reports in
                // sorted order under the localized Direct Reports title.
                new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.viewDirectReportDashboard()).start();
                PeopleListActivity.startActivity(_teamView.getContext(), _directReportIds, _teamView.getContext().getString(R.string.Direct_Reports));
            }
        }
    };

    private View.OnClickListener _onManagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ShareHelper.INSTANCE.validClick()) return;
            // _managerId is empty when no manager was bound, so the tap is ignored.
            if (!StringHelper.isEmpty(_managerId))
                PeopleDetailActivity.startActivity(_teamView.getContext(), _managerId, _imgManagerAvatar);
        }
    };

    private View.OnClickListener _onDirectReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ShareHelper.INSTANCE.validClick()) return;
            if (!CollectionHelper.isEmpty(_directReportIds)) {
                // Opens the first report in sorted order, which is the person whose name and
                // avatar the widget shows.
                PeopleDetailActivity.startActivity(_teamView.getContext(), _directReportIds.get(0), _imgDirectReportAvatar);
            }
        }
    };

    private boolean _isValidUser(People people, boolean hasAdminRight) {
        // A person must be isActive; outside the HR admin role they must also pass isActiveUser.
        return people.isActive && (hasAdminRight || people.isActiveUser());
    }

    @Override
    protected ActionBase onSyncData() {
        // Returns null, so this view asks for no sync action of its own.
        return null;
    }
}
