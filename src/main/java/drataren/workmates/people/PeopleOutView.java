/*
 * Card that shows how many people are out today and up to five avatars of those on leave. bindData
 * fills the count text from TodayLeaveModel and the images from the active employees in
 * TodayLeaveUIModel, then sets which images and placeholders show. It also keeps the model for the
 * click handler, which opens PeopleLeaveActivity with the channel id given to setChannelId.
 * changeStyle is a separate tweak that removes the container's top margin.
 */
package drataren.workmates.people;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.home.model.TodayLeaveModel;
import drataren.workmates.kotlin.home.model.TodayLeaveUIModel;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.ui.PeopleLeaveActivity;

public class PeopleOutView extends LinearLayout {
    /**
     * Last model accepted by bindData; while it is null, clicks do nothing.
     */
    private TodayLeaveModel _model;

    private ViewGroup _viewContainer;
    private ViewGroup _imageContainer;

    private TextView _txtViewComing;
    private TextView _txtUnAvailable;

    private ImageView _imgFirst;
    private ImageView _imgSecond;
    private ImageView _imgThird;
    private ImageView _imgFourth;
    private ImageView _imgFifth;

    /**
     * Passed unchanged to PeopleLeaveActivity; stays null unless setChannelId is called before a
     * click.
     */
    private String _channelId;

    public PeopleOutView(Context context) {
        super(context);
        _init(context);
    }

    public PeopleOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public PeopleOutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    /**
     * Shared by every constructor; inflating with this as root attaches the layout, so the
     * findViewById lookups below find their views.
     */
    private void _init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.people_out_view, this);

        _viewContainer = this.findViewById(R.id.unAvailableContainer);
        _imageContainer = this.findViewById(R.id.imageContainer);

        _txtViewComing = this.findViewById(R.id.txtViewComing);
        _txtUnAvailable = this.findViewById(R.id.txtUnavailableCount);

        _imgFirst = this.findViewById(R.id.imgFirst);
        _imgSecond = this.findViewById(R.id.imgSecond);
        _imgThird = this.findViewById(R.id.imgThird);
        _imgFourth = this.findViewById(R.id.imgFourth);
        _imgFifth = this.findViewById(R.id.imgFifth);

        // The listener field is already set here, because instance initializers run right after
        // super(...), before _init.
        this.setOnClickListener(_onPeopleOutClick);
    }

    public void setChannelId(String channelId) {
        _channelId = channelId;
    }

    public void bindData(TodayLeaveUIModel uiModel) {
        // A null uiModel or item returns early and leaves the previous count and avatars on
        // screen.
        TodayLeaveModel model = uiModel != null ? uiModel.getItem() : null;
        if (model == null)
            return;

        _model = model;

        // The headline count comes from the model total, not from the employee list, so the two
        // can differ.
        int unAvailableCount = model.getTodayTotalLeaves();

        List<Employee> employeeLeaves = uiModel.getEmployeeLeaves();
        LocalizeFunc func = new LocalizeFunc();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        // Exactly 1 picks the singular string; 0 and every other count use the plural one.
        String resultString = getResources().getString(unAvailableCount == 1 ? R.string.time_off_person_out : R.string.time_off_people_out);
        String format = LocalizeHelper.INSTANCE.strFormat(resultString, unAvailableCount);

        // Parts marked bold in the localized string go through buildSizeSpan with size 20.
        func.setBoldStyle(text -> {
            return ShareHelper.INSTANCE.buildSizeSpan(text, 20);
        });

        LocalizeHelper.INSTANCE.format(format, stringBuilder, func);

        _txtUnAvailable.setText(stringBuilder);

        // index counts active employees, including past the fifth; only slots 0 to 4 get an image,
        // so 7 active employees still fill just five views.
        int index = 0;
        if (employeeLeaves != null) {
            for (Employee employee : employeeLeaves) {

                // Inactive employees are skipped without taking a slot.
                if (employee.isActive() == false)
                    continue;

                switch (index) {
                    case 0:
                        UIHelper.setPeopleImageView(_imgFirst, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));
                        break;

                    case 1:
                        UIHelper.setPeopleImageView(_imgSecond, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));
                        break;

                    case 2:
                        UIHelper.setPeopleImageView(_imgThird, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));
                        break;

                    case 3:
                        UIHelper.setPeopleImageView(_imgFourth, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));
                        break;

                    case 4:
                        UIHelper.setPeopleImageView(_imgFifth, EmployeeHelper.INSTANCE.getEmployeeImageUrl(employee));
                        break;
                }

                index++;
            }
        }

        // With no active employee the placeholder text shows and the image row hides. Each avatar
        // shows only when index passes its slot: index 3 shows the first three. Hidden views keep
        // any image from an earlier bind.
        _txtViewComing.setVisibility(index > 0 ? View.GONE : View.VISIBLE);
        _imageContainer.setVisibility(index > 0 ? View.VISIBLE : View.GONE);

        _imgThird.setVisibility(index > 2 ? View.VISIBLE : View.GONE);
        _imgFirst.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
        _imgFifth.setVisibility(index > 4 ? View.VISIBLE : View.GONE);
        _imgSecond.setVisibility(index > 1 ? View.VISIBLE : View.GONE);
        _imgFourth.setVisibility(index > 3 ? View.VISIBLE : View.GONE);

    }

    /**
     * Changes the margin only when the container's params support margins; other params are left
     * as they are.
     */
    public void changeStyle() {
        ViewGroup.LayoutParams layoutParams = _viewContainer.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = 0;
        }
    }

    private final View.OnClickListener _onPeopleOutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignored until bindData has accepted a model.
            if (_model == null)
                return;

            // The last argument is true when nobody is out today.
            PeopleLeaveActivity.startActivity(getContext(), _channelId, _model.getTodayTotalLeaves() == 0);
        }
    };
}
