/*
 * A name label with up to three avatar slots for group members. The constructor inflates a small
 * or a regular layout, chosen by the group_small XML attribute. bindData fills the label and the
 * first three slots from the list and hides the avatar group when the list is null or empty. Slots
 * with no member are hidden and still get a placeholder image.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class GroupPeopleView extends FrameLayout {
    private final TextView _txtEmployeeName;
    private final View _employeeGroup;
    private final RoundImageView _imgEmployeeFirst;
    private final RoundImageView _imgEmployeeSecond;
    private final RoundImageView _imgEmployeeThird;

    public GroupPeopleView(Context context) {
        this(context, null);
    }

    public GroupPeopleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupPeopleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        boolean isSmallSize = false;
        if(attrs != null) {
            // The attribute is only read when the view comes from XML; if it is created in code,
            // the regular layout is used. The TypedArray is recycled right after the read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GroupPeopleView);
            isSmallSize = a.getBoolean(R.styleable.GroupPeopleView_group_small, false);
            a.recycle();
        }

        LayoutInflater.from(context).inflate(isSmallSize ? R.layout.small_group_people_view : R.layout.group_people_view, this);
        _employeeGroup = findViewById(R.id.employeeGroup);
        _txtEmployeeName = findViewById(R.id.txtEmployeeName);
        _imgEmployeeFirst = findViewById(R.id.imgEmployeeFirst);
        _imgEmployeeThird = findViewById(R.id.imgEmployeeThird);
        _imgEmployeeSecond = findViewById(R.id.imgEmployeeSecond);
    }

    /**
     * A null member gets a placeholder, a bot one or a profile one depending on isBot; otherwise
     * the member's image URL is loaded.
     */
    private void _loadPeopleImage(ImageView imageView, People model, boolean isBot) {
        if(imageView == null) return;
        if(model != null) UIHelper.setPeopleImageView(imageView, PeopleHelper.getPeopleImageResourceUrl(model));
        else imageView.setImageResource(isBot ? R.drawable.bot_place_holder : R.drawable.profile_place_holder);
    }

    public void setTextColor(boolean applyBold) {
        // The color comes from the employee helper, chosen by the bold flag.
        _txtEmployeeName.setTextColor(EmployeeHelper.INSTANCE.getEmployeeTextColor(getContext(), applyBold));
    }

    public void bindData(List<People> employeeList, String name, boolean isBot) {
        // A null list counts as 0 members, so the get calls below are never reached for it.
        int employeeCount = employeeList != null ? employeeList.size() : 0;
        _txtEmployeeName.setText(name);

        // Slot visibility follows the count. With 2 members the first and second slots show and
        // the third is GONE; with 5 only the first three members appear.
        UIHelper.setVisibility(_employeeGroup, employeeCount > 0);
        _imgEmployeeFirst.setVisibility(employeeCount > 0 ? View.VISIBLE : View.GONE);
        _imgEmployeeThird.setVisibility(employeeCount > 2 ? View.VISIBLE : View.GONE);
        _imgEmployeeSecond.setVisibility(employeeCount > 1 ? View.VISIBLE : View.GONE);

        // Slots past the count receive a null member, so they get the placeholder even while
        // hidden.
        _loadPeopleImage(_imgEmployeeFirst, employeeCount > 0 ? employeeList.get(0) : null, isBot);
        _loadPeopleImage(_imgEmployeeThird, employeeCount > 2 ? employeeList.get(2) : null, isBot);
        _loadPeopleImage(_imgEmployeeSecond, employeeCount > 1 ? employeeList.get(1) : null, isBot);
    }
}
