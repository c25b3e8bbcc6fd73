/*
 * Shows the signed-in employee's profile card: name, photo, position, location and department. The
 * constructor inflates the layout into the parent, looks up its views and makes the header and the
 * photo open the employee's detail screen. subscribe follows the employee stream for the current
 * employee id and fills the views on the main thread; unsubscribe disposes that subscription. The
 * employee id is read again on each click and each subscribe, so changes in AuthStore are picked
 * up at those points.
 */
package drataren.workmates.home.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.model.EmployeeUIModel;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class ProfileDataView {
    private final Context _context;
    private final TextView _txtDepartment;
    private final TextView _txtLocation;
    private final TextView _txtPosition;
    private final ImageView _imgProfile;
    private final TextView _txtProfileName;
    private final View _headerProfileView;
    private final View _departmentView;
    private final View _locationView;
    private Disposable employeeDisposable;

    public ProfileDataView(ViewGroup parentView) {
        _context = parentView.getContext();
        LayoutInflater inflater = LayoutInflater.from(_context);

        // With a non-null root, inflate attaches the layout to parentView and returns parentView,
        // so the lookups below search the whole parent.
        View view = inflater.inflate(R.layout.view_profile_widget, parentView);
        _headerProfileView = view.findViewById(R.id.headerProfileView);
        _departmentView = view.findViewById(R.id.departmentView);
        _txtDepartment = view.findViewById(R.id.txtDepartment);

        _locationView = view.findViewById(R.id.locationView);
        _txtLocation = view.findViewById(R.id.txtLocation);

        _txtPosition = view.findViewById(R.id.txtPosition);
        _imgProfile = view.findViewById(R.id.imgYourProfile);
        _txtProfileName = view.findViewById(R.id.txtProfileName);
        // Resource id 0 clears the image, so no drawable shows until employee data arrives.
        _imgProfile.setImageResource(0);

        _headerProfileView.setOnClickListener(v -> {
            String employeeId = AuthStore.Companion.getInstance().getEmployeeId();
            // Clicks do nothing while no employee id is known.
            if (!StringHelper.isEmpty(employeeId)) {
                PeopleDetailActivity.startActivity(_context, employeeId, null);
            }
        });
        _imgProfile.setOnClickListener(v -> {
            String employeeId = AuthStore.Companion.getInstance().getEmployeeId();
            if (!StringHelper.isEmpty(employeeId)) {
                // Unlike the header click, this passes the photo view itself to the detail screen.
                PeopleDetailActivity.startActivity(_context, employeeId, _imgProfile);
            }
        });
    }

    public void subscribe() {
        String employeeId = AuthStore.Companion.getInstance().getEmployeeId();
        // A missing id is replaced with an empty string, so obsEmployee is still called rather
        // than skipped.
        if (employeeId == null) {
            employeeId = "";
        }

        Observable<EmployeeUIModel> employeeObs = EmployeeHelper.INSTANCE.obsEmployee(employeeId);
        // When no stream is returned, nothing is subscribed and employeeDisposable keeps its
        // previous value.
        if (employeeObs == null) {
            return;
        }

        Observable<EmployeeUIModel> userObs = employeeObs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        employeeDisposable = userObs.subscribe(
                result -> {
                    Employee employee = result.getEmployee();
                    // Results without an Employee are ignored, leaving the views as they were.
                    if (employee == null) {
                        return;
                    }

                    _txtProfileName.setText(employee.getFullName());
                    _txtPosition.setText(result.getPositionName());
                    _txtLocation.setText(result.getLocationName());
                    _txtDepartment.setText(result.getDepartmentName());

                    UIHelper.setPeopleImageView(_imgProfile, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));

                    // The location and department rows are hidden when their names are empty,
                    // while the name and position are set even if empty.
                    ShareHelper.INSTANCE.visibleView(_locationView, !StringHelper.isEmpty(result.getLocationName()));
                    ShareHelper.INSTANCE.visibleView(_departmentView, !StringHelper.isEmpty(result.getDepartmentName()));
                },
                (Consumer<Throwable>) LogHelper.INSTANCE::error
        );
    }

    public void unsubscribe() {
        // Clearing the field after disposing lets unsubscribe be called again, or before
        // subscribe, without effect.
        if (employeeDisposable != null) {
            employeeDisposable.dispose();
        }

        employeeDisposable = null;
    }
}
