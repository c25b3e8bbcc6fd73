/*
 * Shows up to three people from either a People list or an Employee list in three avatar and name
 * slots, with an overflow label when there are more than three. Each bind method stores its list
 * in a field, and the click handlers and updateValid read those fields later. When peoples is
 * non-null it wins over employees, so bindNewGivenPeople clears peoples to let the handlers use
 * employees. Every tap runs the click action if one is set; otherwise it opens the person's detail
 * screen or the list screen. The updateValid overloads colour avatar borders to flag people who
 * fail a filter or an availability check.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.framework.function.IAction0;
import drataren.android.framework.function.IFunction1;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.channel.model.CheckMemberModel;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class GivenPeopleHolder {
    private final Context _context;
    /**
     * Horizontal padding for the name labels, 12dp in pixels. It is only applied when two or more
     * people are shown.
     */
    private final int padding;
    protected ViewGroup firstGroupView;
    protected ViewGroup secondGroupView;
    protected ViewGroup thirdGroupView;

    protected RoundImageView imgFirstPerson;
    protected RoundImageView imgSecondPerson;
    protected RoundImageView imgThirdPerson;

    protected TextView txtOther;
    protected TextView txtFirstPerson;
    protected TextView txtSecondPerson;
    protected TextView txtThirdPerson;
    /**
     * Set by bindGivenPeople and read by the click handlers and both updateValid overloads. The
     * handlers check it before employees.
     */
    protected List<People> peoples;
    protected List<Employee> employees;
    /**
     * Base colour passed to the helpers that pick each person's label colour. It can be replaced
     * through changeTextColor.
     */
    private int _textColor;
    /**
     * When non-null, every tap on the row, the overflow label or an avatar runs this instead of
     * the default navigation.
     */
    protected IAction0 _clickAction;
    /**
     * Title for the employee list screen that a tap on the overflow label opens.
     */
    private String _title;

    public GivenPeopleHolder(View view, int actionColor) {
        _textColor = actionColor;
        _context = view.getContext();
        padding = UIHelper.convertDpToPx(view, 12);

        firstGroupView = view.findViewById(R.id.firstGroupView);
        secondGroupView = view.findViewById(R.id.secondGroupView);
        thirdGroupView = view.findViewById(R.id.thirdGroupView);

        imgFirstPerson = view.findViewById(R.id.imgFirstPerson);
        imgSecondPerson = view.findViewById(R.id.imgSecondPerson);
        imgThirdPerson = view.findViewById(R.id.imgThirdPerson);

        txtOther = view.findViewById(R.id.txtOther);
        txtFirstPerson = view.findViewById(R.id.txtFirstPerson);
        txtSecondPerson = view.findViewById(R.id.txtSecondPerson);
        txtThirdPerson = view.findViewById(R.id.txtThirdPerson);

        // Starting colour only; _setPeopleInfo replaces it per person with a colour derived from
        // that person.
        txtFirstPerson.setTextColor(actionColor);
        txtSecondPerson.setTextColor(actionColor);
        txtThirdPerson.setTextColor(actionColor);

        // A tap on the row itself has no default action, so nothing happens here unless a click
        // action is set.
        view.setOnClickListener(v->{
            if(_clickAction != null){
                _clickAction.call();
            }
        });
        txtOther.setOnClickListener(v-> {
            if(_clickAction != null){
                _clickAction.call();
            }
            else {
                // Collects only active people, from peoples when bound and otherwise from
                // employees. For example, five bound people with one inactive open the list with
                // four ids.
                ArrayList<String> ids = new ArrayList<>();
                if(peoples != null) {
                    for (People p : peoples) {
                        if (p.isActive) {
                            ids.add(p.employeeId);
                        }
                    }
                } else if(employees != null){
                    for(Employee e : employees){
                        if(e.isActive()){
                            ids.add(e.getId());
                        }
                    }
                }
                EmployeeHelper.INSTANCE.openEmployeeByIds(_context, ids, _title);
            }
        });
        // Avatar slots 0, 1 and 2 map to the same positions in the bound list.
        imgFirstPerson.setOnClickListener(v-> {
            if(_clickAction != null){
                _clickAction.call();
            }
            else {
                _openPeopleDetailActivity(0, imgFirstPerson);
            }
        });
        imgSecondPerson.setOnClickListener(v-> {
            if(_clickAction != null){
                _clickAction.call();
            }
            else {
                _openPeopleDetailActivity(1, imgSecondPerson);
            }
        });
        imgThirdPerson.setOnClickListener(v-> {
            if(_clickAction != null){
                _clickAction.call();
            }
            else {
                _openPeopleDetailActivity(2, imgThirdPerson);
            }
        });
    }

    /**
     * Finds the id of the person at index in whichever list is bound. Nothing opens if that
     * position is past the end of the list or the person there is inactive.
     */
    private void _openPeopleDetailActivity(int index, ImageView sender) {
        if(index < 0){
            return;
        }
        String peopleId = null;
        if(peoples != null) {
            // A position past the end gives null, so a tap on a slot with no matching entry is
            // ignored.
            People people = peoples.size() > index ? peoples.get(index) : null;
            if (people != null && people.isActive) {
                peopleId = people.employeeId;
            }
        } else if(employees != null){
            Employee employee = employees.size() > index ? employees.get(index) : null;
            if(employee != null && employee.isActive()){
                peopleId = employee.getId();
            }
        }
        if(peopleId != null){
            // The tapped image view is passed along with the id.
            PeopleDetailActivity.startActivity(_context, peopleId, sender);
        }
    }
    /**
     * A null person returns early, leaving the slot with whatever it showed before. Otherwise the
     * label's enabled state follows the person's active flag, and its colour comes from the person
     * and the base colour.
     */
    private void _setPeopleInfo(ImageView imgView, TextView txtView, People people) {
        if(people == null){
            return;
        }
        ShareHelper.INSTANCE.enableView(txtView, people.isActive);
        txtView.setTextColor(PeopleHelper.getPeopleTextColor(_context, people, _textColor));
        txtView.setText(PeopleHelper.getFirstName(_context, people));
        UIHelper.setPeopleImageView(imgView, PeopleHelper.getPeopleImageResourceUrl(people));
    }

    private void _setPeopleInfo(ImageView imgView, TextView txtView, Employee employee) {
        if(employee == null){
            return;
        }
        ShareHelper.INSTANCE.enableView(txtView, employee.isActive());
        txtView.setTextColor(EmployeeHelper.INSTANCE.getEmployeeTextColor(_context, employee, _textColor));
        txtView.setText(EmployeeHelper.INSTANCE.getFirstName(_context, employee));
        UIHelper.setPeopleImageView(imgView, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));
    }
    public void setOpenTitle(String title){
        _title = title;
    }

    /**
     * Slot i is shown only when count is greater than i, and the overflow label only when count is
     * greater than 3. For example, a list of 2 shows the first two slots and hides the third slot
     * and the overflow label; a null list hides everything.
     */
    public void bindGivenPeople(List<People> peoples) {
        final int count = peoples != null ? peoples.size() : 0;
        firstGroupView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        secondGroupView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        thirdGroupView.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
        txtOther.setVisibility(count > 3 ? View.VISIBLE : View.GONE);

        People firstPerson = count > 0 ? peoples.get(0) : null,
                secondPerson = count > 1 ? peoples.get(1) : null,
                thirdPerson = count > 2 ? peoples.get(2) : null;
        // The employees field is not reset here, but the handlers still read this list first
        // whenever it is non-null.
        this.peoples = peoples;
        // Padding is reset first because the same views are rebound with different counts, and a
        // single person must end up with no padding.
        txtFirstPerson.setPadding(0, 0, 0, 0);
        txtSecondPerson.setPadding(0, 0, 0, 0);
        txtThirdPerson.setPadding(0, 0, 0, 0);
        if(count == 1) {
            this._setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
        } else if(count == 2) {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);

            this._setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
            this._setPeopleInfo(imgSecondPerson, txtSecondPerson, secondPerson);
        } else if(count > 2) {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);
            txtThirdPerson.setPadding(padding, 0, padding, 0);

            this._setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
            this._setPeopleInfo(imgSecondPerson, txtSecondPerson, secondPerson);
            this._setPeopleInfo(imgThirdPerson, txtThirdPerson, thirdPerson);

            // The third slot's label is turned into an "others" label that counts from the third
            // person onward. With 5 people, remaining is 3: the overflow label shows +3 and the
            // third label shows the others text for 3. With exactly 3 people, remaining is 1, so
            // the third person's own name stays.
            int remaining = (count - 2);
            if(remaining > 1) {
                txtOther.setText(String.format("+%s", remaining));
                // Re-enabled and recoloured as active, because _setPeopleInfo may have dimmed it
                // for an inactive third person.
                ShareHelper.INSTANCE.enableView(txtThirdPerson, true);
                txtThirdPerson.setText(ShareHelper.INSTANCE.getOtherText(_context, remaining));
                txtThirdPerson.setTextColor(PeopleHelper.getPeopleTextColor(_context, true, _textColor));
            }
        }
    }
    /**
     * Mirrors bindGivenPeople for Employee models. In the overflow case, the third label gets the
     * others text but keeps the enabled state and colour set from the third employee.
     */
    public void bindNewGivenPeople(List<Employee> employees) {
        this.employees = employees;
        this.peoples = null;
        final int count = this.employees != null ? this.employees.size() : 0;
        Employee firstPerson = count > 0 ? employees.get(0) : null,
            thirdPerson = count > 2 ? employees.get(2) : null,
            secondPerson = count > 1 ? employees.get(1) : null;

        txtOther.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
        thirdGroupView.setVisibility(count > 2 ? View.VISIBLE : View.GONE);

        firstGroupView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        secondGroupView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);

        txtFirstPerson.setPadding(0, 0, 0, 0);
        txtThirdPerson.setPadding(0, 0, 0, 0);
        txtSecondPerson.setPadding(0, 0, 0, 0);
        if(count == 1) {
            this._setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
        } else if(count == 2) {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);

            this._setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
            this._setPeopleInfo(imgSecondPerson, txtSecondPerson, secondPerson);
        } else if(count > 2) {
            txtFirstPerson.setPadding(padding, 0, padding, 0);
            txtThirdPerson.setPadding(padding, 0, padding, 0);
            txtSecondPerson.setPadding(padding, 0, padding, 0);

            this._setPeopleInfo(imgFirstPerson, txtFirstPerson, firstPerson);
            this._setPeopleInfo(imgThirdPerson, txtThirdPerson, thirdPerson);
            this._setPeopleInfo(imgSecondPerson, txtSecondPerson, secondPerson);

            int remaining = (count - 2);
            if(remaining > 1) {
                txtOther.setText(String.format("+%s", remaining));
                txtThirdPerson.setText(ShareHelper.INSTANCE.getOtherText(_context, remaining));
            }
        }
    }

    /**
     * The new colour is used by later binds, and it also overwrites the colour of the labels shown
     * now.
     */
    public void changeTextColor(int textColor){
        _textColor = textColor;
        txtFirstPerson.setTextColor(textColor);
        txtThirdPerson.setTextColor(textColor);
        txtSecondPerson.setTextColor(textColor);
    }
    public void setClickAction(IAction0 action){
        _clickAction = action;
    }

    /**
     * Returns true without checking anyone when all three id lists are null or no people are
     * bound, and resets all borders to white. Otherwise a person passes if their location,
     * division or department id is in the matching non-null list. The result is true only if every
     * bound person passes, but borders are set only for the first three. For example, locations
     * [A] with no other lists fails a person in location B and marks that avatar's border with the
     * error colour.
     */
    public boolean updateValid(List<String> selectedLocationIds, List<String> selectedDivisionIds, List<String> selectedDepartmentIds) {
        final int validColor = ShareHelper.INSTANCE.getColor(_context, R.color.white);
        final int invalidColor = ShareHelper.INSTANCE.getColor(_context, R.color.errorBackground);
        if(((selectedLocationIds == null && selectedDivisionIds == null && selectedDepartmentIds == null)) || CollectionHelper.isEmpty(peoples)){
            imgFirstPerson.setBorderColor(validColor, true);
            imgSecondPerson.setBorderColor(validColor, true);
            imgThirdPerson.setBorderColor(validColor, true);
            return true;
        }
        int index = 0;
        // The flags start true so that slots beyond the end of the list keep the valid border.
        boolean first = true, two = true, last = true, isValid = true;
        for(People p : peoples){
            boolean isContained = (selectedLocationIds != null && selectedLocationIds.contains(p.locationId)) || (selectedDivisionIds != null && selectedDivisionIds.contains(p.divisionId)) || (selectedDepartmentIds != null && selectedDepartmentIds.contains(p.departmentId));
            // Once one person fails, isValid stays false for the rest of the loop.
            if(isValid && isContained){
                isValid = true;
            }
            else {
                isValid = false;
            }
            if(index == 0){
                first = isContained;
            }
            if(index == 1){
                two = isContained;
            }
            if(index == 2){
                last = isContained;
            }
            index++;
        }
        imgFirstPerson.setBorderColor(first ? validColor : invalidColor, true);
        imgThirdPerson.setBorderColor(last ? validColor : invalidColor, true);
        imgSecondPerson.setBorderColor(two ? validColor : invalidColor, true);
        return isValid;
    }

    /**
     * Matches bound people to members by employee id; a person with no matching member keeps the
     * valid border. It returns null, not an empty list, when either list is empty.
     */
    public ArrayList<String> updateValid(List<CheckMemberModel> members) {
        final int validColor = ShareHelper.INSTANCE.getColor(_context, R.color.white);
        final int invalidColor = ShareHelper.INSTANCE.getColor(_context, R.color.errorBackground);
        if(CollectionHelper.isEmpty(members) || CollectionHelper.isEmpty(peoples)){
            imgFirstPerson.setBorderColor(validColor, true);
            imgSecondPerson.setBorderColor(validColor, true);
            imgThirdPerson.setBorderColor(validColor, true);
            return null;
        }

        ArrayList<String> unavailableEmployeeIds = new ArrayList<>();
        // Keyed by employee id, so each bound person is found with one lookup.
        Map<String, CheckMemberModel> map = drataren.android.framework.helper.CollectionHelper.INSTANCE.toMap(members, new IFunction1<CheckMemberModel, String>() {
            @Override
            public String call(CheckMemberModel dict) {
                return dict.getEmployeeId();
            }
        });
        boolean first = true, second = true, last = true;
        int index = 0;
        for(People p : peoples){
            CheckMemberModel m = map.get(p.employeeId);
            if(m != null){
                boolean isAvailable = m.getAvailable();
                if(index == 0){
                    first = isAvailable;
                }
                if(index == 1){
                    second = isAvailable;
                }
                if(index == 2){
                    last = isAvailable;
                }
            }
            index++;
        }
        // The returned ids come from all unavailable members, including ones not among the bound
        // people; null members are skipped.
        for(CheckMemberModel m : members){
            if(m != null && !m.getAvailable()){
                unavailableEmployeeIds.add(m.getEmployeeId());
            }
        }
        imgFirstPerson.setBorderColor(first ? validColor : invalidColor, true);
        imgThirdPerson.setBorderColor(last ? validColor : invalidColor, true);
        imgSecondPerson.setBorderColor(second ? validColor : invalidColor, true);
        return unavailableEmployeeIds;
    }
}
