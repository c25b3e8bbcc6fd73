/*
 * A card that shows one company event: day and month, title, time range, location, attendee count,
 * picture and an RSVP button. bindData fills everything from a CompanyEventSocialItem and keeps it
 * in _item. Tapping the card opens the feed detail for synchronized items. Tapping the RSVP button
 * opens a bottom sheet whose going and not going entries start a GoingEventAction. The RSVP button
 * is visible only when the event has not ended and setChannelIncludeCurrentUser allows it; that
 * flag is applied only at the end of bindData, so set it before binding.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

import kotlin.Pair;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;

public class CompanyEventItemView  extends FrameLayout {
    private final TextView _txtTime;
    private final TextView _txtEvent;
    private final TextView _txtPeople;
    private final TextView _txtGoing;
    private final TextView _txtSub;
    private final TextView _txtMain;
    private final TextView _txtLocation;
    private final TextView _txtAnotherTime;
    private final View _goingView;
    private final ImageView _imgPicture;
    private final View _overlayView;
    /**
     * One bottom sheet per card, created in the constructor and reused for every bound item.
     */
    private final BottomSheetDialog _dlgGoingActions;

    private CompanyEventSocialItem _item;
    /**
     * Defaults to true, so the RSVP button shows unless the owner turns it off.
     */
    private boolean _isInclude = true;
    /**
     * Recomputed by each bindData from the event's end time.
     */
    private boolean _hideGoing;

    public CompanyEventItemView(Context context) {
        this(context, null);
    }

    public CompanyEventItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompanyEventItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CompanyEventItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.view_company_event_widget_item, this);

        _txtSub = findViewById(R.id.txtSub);
        _txtMain = findViewById(R.id.txtMain);
        _txtTime = findViewById(R.id.txtTime);
        _txtEvent = findViewById(R.id.txtEvent);
        _txtGoing = findViewById(R.id.txtGoing);
        _txtPeople = findViewById(R.id.txtPeople);
        _txtLocation = findViewById(R.id.txtLocation);
        _txtAnotherTime = findViewById(R.id.txtAnotherTime);
        _goingView = findViewById(R.id.goingView);
        _imgPicture = findViewById(R.id.imgPicture);
        _overlayView = findViewById(R.id.overlayView);

        _dlgGoingActions = new BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme);
        _dlgGoingActions.setContentView(R.layout.event_rsvp_menu_layout);

        setOnClickListener(view -> {
            // Items that are not yet synchronized ignore the tap.
            if (_item != null && _item.isSynchronized()) {
                FeedDetailActivity.Companion.startActivity(getContext(), _item.groupId, _item.getId(), false);
            }
        });

        _goingView.setOnClickListener(view -> {
            if (_item != null && _item.eventDetails != null) {
                _dlgGoingActions.show();
            }
        });

        _dlgGoingActions.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgGoingActions.dismiss();
            }
        });

        _dlgGoingActions.findViewById(R.id.btnGoingItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends Attending only when the user is not already attending; otherwise the tap
                // does nothing and the sheet stays open.
                if (_item != null && _item.eventDetails != null && !SocialItemHelper.eventAttending(_item.eventDetails.isLoggedInUserAttending)) {
                    new GoingEventAction(_item.groupId, _item.postId, GoingEventAction.GoingType.Attending).start();
                    _dlgGoingActions.dismiss();
                }
            }
        });

        _dlgGoingActions.findViewById(R.id.btnNotGoingItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the going entry: NotAttending is sent only when the user is not already
                // marked as not attending.
                if (_item != null && _item.eventDetails != null && !SocialItemHelper.eventNotAttending(_item.eventDetails.isLoggedInUserAttending)) {
                    new GoingEventAction(_item.groupId, _item.postId, GoingEventAction.GoingType.NotAttending).start();
                    _dlgGoingActions.dismiss();
                }
            }
        });

        // A custom touch handler so that spans in the location text react to touches.
        _txtLocation.setOnTouchListener(FeedHelper.INSTANCE.customTouchForSpan());
    }

    private void _bindGoing(String goingText, int background) {
        _txtGoing.setText(goingText);
        _goingView.setBackgroundResource(background);
    }

    private void _showGoing() {
        // Visible only when the event has not ended and the channel includes the current user.
        ShareHelper.INSTANCE.visibleView(_goingView, !_hideGoing && _isInclude);
    }

    public void bindData(SocialItem item) {
        // A null item or a non-event item leaves the card showing whatever was bound before.
        if(item == null) {
            return;
        }


        if (item instanceof CompanyEventSocialItem) {
            CompanyEventSocialItem socialItem = (CompanyEventSocialItem) item;
            // eventDetails is dereferenced directly, so an event item must carry non-null details.
            final boolean notAttending = SocialItemHelper.eventNotAttending(socialItem.eventDetails.isLoggedInUserAttending);
            final boolean isAttending = SocialItemHelper.eventAttending(socialItem.eventDetails.isLoggedInUserAttending);
            final int countAttend = socialItem.eventDetails.attendeesCount;
            final Date startTime = DateTimeHelper.utcToLocal(socialItem.eventDetails.starts);
            final Date endTime = DateTimeHelper.utcToLocal(socialItem.eventDetails.ends);
            final Pair<Boolean, CharSequence> locationSpan = ShareHelper.INSTANCE.urlSpan(getContext(), socialItem.eventDetails.location);


            _item = socialItem;
            // An event counts as ended when its local end time is before now; a null end never
            // counts as ended.
            _hideGoing = socialItem.eventDetails.ends != null && DateTimeHelper.utcToLocal(_item.eventDetails.ends).before(new Date());

            // When urlSpan's flag is true the location is limited to one line, otherwise to two.
            if (locationSpan.getFirst()) {
                _txtLocation.setMaxLines(1);
            } else {
                _txtLocation.setMaxLines(2);
            }

            _txtLocation.setText(locationSpan.getSecond());

            _txtEvent.setText(socialItem.eventDetails.title);
            _txtSub.setText(DateTimeHelper.getMonthAndYear(startTime));
            _txtMain.setText(String.valueOf(DateTimeHelper.getNumberDay(startTime)));
            // Ended events use the past-tense strings; isPlural picks the plural or singular form,
            // and the count fills the format placeholder.
            if (_hideGoing) {
                _txtPeople.setText(String.format(getContext().getString(ShareHelper.INSTANCE.isPlural(countAttend) ? R.string.number_people_went : R.string.number_person_went), countAttend));
            } else {
                _txtPeople.setText(String.format(getContext().getString(ShareHelper.INSTANCE.isPlural(countAttend) ? R.string.number_people_are_going : R.string.number_person_is_going), countAttend));
            }

            // Attending is checked first; both answered states use the disabled background, and an
            // unanswered event shows the prompt with the active background.
            if (isAttending) {
                _bindGoing(getResources().getString(R.string.going), R.drawable.bg_btn_disable);
            } else if (notAttending) {
                _bindGoing(getResources().getString(R.string.not_going), R.drawable.bg_btn_disable);

            } else {
                _bindGoing(getResources().getString(R.string.going_question), R.drawable.task_upload_document_btn_bg);
            }

            // Start and end on the same calendar day, for example 10:00 to 12:00 on one day, give
            // a single line; multi-day events show the start followed by a horizontal bar, and the
            // end on a second line.
            if (DateTimeHelper.compareDate(DateTimeHelper.getDateWithoutTime(startTime), DateTimeHelper.getDateWithoutTime(endTime)) == 0 ) {
                _txtAnotherTime.setVisibility(View.GONE);
                _txtTime.setText(DateTimeHelper.getOneDayString(startTime, endTime));
            } else {
                String fromDate = DateTimeHelper.getEventDateString(startTime);
                fromDate += " \u2015";
                _txtTime.setText(fromDate);
                _txtAnotherTime.setVisibility(View.VISIBLE);
                _txtAnotherTime.setText(DateTimeHelper.getEventDateString(endTime));
            }

            // Clearing first keeps a reused view from showing the previous event's picture while
            // loading or when there is none.
            _imgPicture.setImageDrawable(null);

            if(!StringHelper.isEmpty(socialItem.eventDetails.pictureId)) {
                // With a picture, a semi-transparent black overlay sits over it; without one, the
                // overlay becomes a solid primary-color fill.
                _overlayView.setBackgroundColor(getResources().getColor(R.color.black50percent));

                ImageHelper.loadImageFromApi(_imgPicture, WebApiUrl.getResourceUrl(socialItem.eventDetails.pictureId), null);
            }else {
                _overlayView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            _showGoing();
        }
    }

    public void setChannelIncludeCurrentUser(boolean isIncludeCurrentUser) {
        _isInclude = isIncludeCurrentUser;
    }
}
