/*
 * Draws one calendar event row: a leave status, birthday, anniversary or company event. onBindData
 * chooses texts, colors, backgrounds and which status views to show. It decides from the event
 * type, whether the row belongs to the logged-in user, and the event's activated flag. Private
 * helpers build the date, anniversary and hour strings and the leave status look. Taps on the
 * event container go to a delegate set through setOnCardViewClickListener, and setPaddingBottom
 * adds space under a row.
 */
package drataren.workmates.calendar.ui.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class CalendarEventViewHolder extends RecyclerViewHolder<CalendarEventUIModel> {
    private TextView _txtMain;
    private TextView _txtSub;
    private ImageView _imgEvent;
    private ImageView _imgStatus;
    private ViewGroup _eventContainerView;
    /**
     * This flag is fixed for each holder and decides which of the two leave status views a leave
     * row shows.
     */
    private boolean _isLoginUser;
    private ViewGroup _verticalView;
    private ViewGroup _statusView;
    /**
     * This holds 44 dp converted to pixels once, in the constructor, for use by setPaddingBottom.
     */
    private int _paddingBottom;
    private int _whiteTextColor;
    private int _normalTextColor;
    private Delegate<CalendarEventUIModel> _onCardViewClickListener;
    /**
     * The listener is created with the holder, so one listener serves every model the holder is
     * later bound to; it reads the current model at the moment of the tap.
     */
    private View.OnClickListener _leaveEventClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no delegate set, the tap is ignored.
            if (_onCardViewClickListener != null) {
                // The container view is passed with the bound model, so the receiver can tell
                // which card was tapped.
                _onCardViewClickListener.execute(_eventContainerView, model);
            }
        }
    };

    public CalendarEventViewHolder(View itemView, boolean isLoginUser) {
        super(itemView);
        _isLoginUser = isLoginUser;

        _txtSub = (TextView) findViewById(R.id.txtSub);
        _txtMain = (TextView) findViewById(R.id.txtMain);
        _imgEvent = (ImageView) findViewById(R.id.imgEvent);
        _imgStatus = (ImageView) findViewById(R.id.imgStatus);

        _eventContainerView = (ViewGroup) findViewById(R.id.eventContainer);
        // Only the event container responds to taps, not the whole row.
        _eventContainerView.setOnClickListener(_leaveEventClick);

        _verticalView = (ViewGroup) findViewById(R.id.verticalView);
        _statusView = (ViewGroup) findViewById(R.id.statusView);

        _paddingBottom = UIHelper.convertDpToPx(itemView, 44);
        _whiteTextColor = itemView.getResources().getColor(R.color.white);
        _normalTextColor = itemView.getResources().getColor(R.color.text_primary_color);
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onBindData(CalendarEventUIModel uiModel) {
        boolean isBirthday = uiModel.event.eventType == EventType.Birthday;
        boolean isCompanyEvent = uiModel.event.eventType == EventType.CompanyEvent;
        boolean isLeaveStatusEvent = uiModel.event.eventType == EventType.LeaveStatusEvent;
        boolean isAnniversary = uiModel.event.eventType == EventType.Anniversary;

        // Company events use the normal text color on their own background; every other type gets
        // white text over a colored background.
        _txtMain.setTextColor(isCompanyEvent ? _normalTextColor : _whiteTextColor);
        _txtSub.setTextColor(isCompanyEvent ? _normalTextColor : _whiteTextColor);

        // Birthdays have no sub text, so that line is hidden for them.
        _txtSub.setVisibility(isBirthday ? View.GONE : View.VISIBLE);

        // For leave rows the two views never show together. The logged-in user's leave that is not
        // yet activated shows the vertical view. Another user's leave, or an activated one, shows
        // the status view. Every other type hides both.
        _verticalView.setVisibility(isLeaveStatusEvent && _isLoginUser && !uiModel.event.isActivated ? View.VISIBLE : View.GONE);
        _statusView.setVisibility(isLeaveStatusEvent && (!_isLoginUser || uiModel.event.isActivated) ? View.VISIBLE : View.GONE);

        if (isLeaveStatusEvent) {
            _imgEvent.setVisibility(View.GONE);
            // The leave background and main text come from _bindLeaveStatusView, so this branch
            // does not set the background itself.
            _bindLeaveStatusView(uiModel.event.status);

            // A leave with a return date shows its progress from uiModel.day and
            // uiModel.totalDays, such as day 2 of 5; a leave with no return date shows the date it
            // began.
            if (uiModel.event.returningOn != null) {
                _txtSub.setText(String.format(itemView.getContext().getString(R.string.Day_number_of_number), uiModel.day, uiModel.totalDays));
            } else {
                _txtSub.setText(_getEventDateString(uiModel.event.leavingOn));
            }
        } else {
            // The main text is the localized birthday label, the company event title, the ordinal
            // anniversary text, or an empty string for any other type.
            _txtMain.setText(isBirthday ? itemView.getContext().getString(R.string.Birthday) : (isCompanyEvent ? uiModel.event.title : (isAnniversary ? _getAnniversaryString(uiModel.event.date, uiModel.event.startDate) : "")));
            _imgEvent.setVisibility(View.GONE);

            // For any other type this stays 0 and clears the background, so a recycled holder does
            // not keep the drawable of an earlier row.
            int bgRes = 0;
            if (isCompanyEvent) {
                bgRes = R.drawable.company_event_bg;
            } else if (isBirthday) {
                bgRes = R.drawable.bg_calendar_birthday;
            } else if (isAnniversary) {
                bgRes = R.drawable.bg_calendar_anniversary;
            }

            _eventContainerView.setBackgroundResource(bgRes);

            if (isAnniversary) {
                _txtSub.setText(_getEventDateString(uiModel.event.startDate));
            } else if (isCompanyEvent) {
                // A company event that starts and ends on this day shows its hour range. The first
                // day of a longer event shows its start hour, and the last day shows its end hour.
                // Days in between show only the day count.
                if (uiModel.isFirstDay && uiModel.isLastDay) {
                    _txtSub.setText(String.format("%s - %s", _getHourString(uiModel.event.eventDateRange.from), _getHourString(uiModel.event.eventDateRange.to)));
                } else if (uiModel.isFirstDay) {
                    _txtSub.setText(String.format(itemView.getContext().getString(R.string.Day_number_of_number_starting_at_date), uiModel.day, uiModel.totalDays, _getHourString(uiModel.event.eventDateRange.from)));
                } else if (uiModel.isLastDay) {
                    _txtSub.setText(String.format(itemView.getContext().getString(R.string.Day_number_of_number_ending_at_date), uiModel.day, uiModel.totalDays, _getHourString(uiModel.event.eventDateRange.to)));
                } else {
                    _txtSub.setText(String.format(itemView.getContext().getString(R.string.Day_number_of_number), uiModel.day, uiModel.totalDays));
                }
            }
        }
    }

    private String _getEventDateString(Date date) {
        // A null date gives an empty sub text instead of a since-label.
        if (date == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int targetYear = cal.get(Calendar.YEAR);

        Date now = new Date();
        Date dateNow = DateTimeHelper.getDateWithoutTime(now);
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(dateNow);
        int currentYear = calNow.get(Calendar.YEAR);

        // Dates in the current year use "MM dd"; other dates use "MM/dd/yyyy". The result is then
        // placed into the localized since-label.
        String strDate = DateHelper.INSTANCE.format(date, targetYear == currentYear ? "MM dd" : "MM/dd/yyyy");

        return String.format(itemView.getContext().getString(R.string.Since_date), strDate);
    }

    private void _bindLeaveStatusView(LeaveStatusType statusType) {
        // statusType must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (statusType) {
            case OutOfOffice:
                _txtMain.setText(itemView.getContext().getString(R.string.Out_of_Office));
                _imgStatus.setImageResource(R.drawable.status_ooo);
                _eventContainerView.setBackgroundResource(R.drawable.ooo_bg);
                break;
            case BusinessTrip:
                _txtMain.setText(itemView.getContext().getString(R.string.Business_Trip));
                _imgStatus.setImageResource(R.drawable.status_business);
                _eventContainerView.setBackgroundResource(R.drawable.business_bg);
                break;
            case Vacation:
                _txtMain.setText(itemView.getContext().getString(R.string.Vacation));
                _imgStatus.setImageResource(R.drawable.status_vacation);
                _eventContainerView.setBackgroundResource(R.drawable.vacation_bg);
                break;
            case Remote:
                _txtMain.setText(itemView.getContext().getString(R.string.Remote));
                _imgStatus.setImageResource(R.drawable.status_remote);
                _eventContainerView.setBackgroundResource(R.drawable.remote_bg);
                break;
            case Parental:
                _txtMain.setText(itemView.getContext().getString(R.string.Parental_Leave));
                _imgStatus.setImageResource(R.drawable.status_maternity);
                _eventContainerView.setBackgroundResource(R.drawable.parental_bg);
                break;
            case Sick:
                _txtMain.setText(itemView.getContext().getString(R.string.Sick));
                _imgStatus.setImageResource(R.drawable.status_sick);
                _eventContainerView.setBackgroundResource(R.drawable.sick_bg);
                break;
            // Unknown statuses clear the text, icon and background, so nothing from an earlier
            // row's look is left behind.
            default:
                _txtMain.setText("");
                _imgStatus.setImageResource(0);
                _eventContainerView.setBackgroundResource(0);
                break;
        }
    }

    private String _getAnniversaryString(Date currentDate, Date startDate) {
        // This counts whole years between the two dates' year numbers and ignores months and days.
        // For example, a start year three below the current one gives 3, which toOrdinal turns
        // into the label.
        int numberOfYear = DateTimeHelper.getNumberYear(currentDate) - DateTimeHelper.getNumberYear(startDate);
        return String.format(itemView.getContext().getString(R.string.number_Anniversary), ShareHelper.INSTANCE.toOrdinal(numberOfYear));
    }

    private String _getHourString(final Date date) {
        // The date is converted from UTC to local time and shown in 12-hour "h:mm" form with an
        // AM/PM marker.
        return DateTimeHelper.format(DateTimeHelper.utcToLocal(date), "h:mm aa");
    }

    public void setOnCardViewClickListener(Delegate<CalendarEventUIModel> listener) {
        _onCardViewClickListener = listener;
    }

    public void setPaddingBottom(boolean needPaddingBottom) {
        // Left, top and right padding are always set back to 0.
        itemView.setPadding(0, 0, 0, needPaddingBottom ? _paddingBottom : 0);
    }
}
