/*
 * Renders a company event post inside a timeline item: init inflates the event layout into the
 * parent, caches its views and builds an RSVP bottom sheet, and onBindData fills those views from
 * the bound CompanyEventSocialItem. The bound item is kept in _item, and every click listener
 * reads it at click time, so listeners created once in init act on the most recently bound post.
 * Choosing going or not going in the sheet starts a GoingEventAction, while tapping the attendee
 * count or the read-more link opens other screens. init must run before onBindData, since binding
 * writes to the cached views.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.feed.ui.view.TemplateWebView;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.HtmlHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;
import drataren.workmates.social.timeline.ui.detail.GoingEventActivity;

import rx.functions.Action1;

public class CompanyContentViewHolder extends ContentViewHolderBase<CompanyEventSocialItem> {
    /**
     * Description length, in characters, beyond which the plain-text preview is cut and a
     * read-more link is appended when the holder is not in detail mode.
     */
    private final int MAX_CHAR_DISPLAY = 250;
    private BottomSheetDialog _dlgGoingActions;

    private TextView _txtMain;
    private TextView _txtSub;
    private TextView _txtTime;
    private TextView _txtEvent;
    private TextView _txtGoing;
    private TextView _txtPeople;
    private TextView _txtDetail;
    private TextView _txtAnotherTime;

    private TextView _txtLocation;

    private View _goingView;

    private ImageView _imgPicture;
    private View _overlayView;

    private TemplateWebView _wvContent;

    private String _search;
    private Resources _resources;
    private int _searchColor;
    /**
     * Item from the latest onBindData; it is null until the first bind, which is why each listener
     * checks it before use.
     */
    private CompanyEventSocialItem _item;

    public CompanyContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        // Must come first: the base init assigns context, which the bottom sheet and the click
        // listeners below use.
        super.init(parent);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With attachToRoot true, inflate returns parent itself, so the lookups below search the
        // whole parent.
        View itemView = inflater.inflate(R.layout.event_post_view, parent, true);

        _resources = parent.getContext().getResources();
        _searchColor = _resources.getColor(R.color.text_search_bg_color);

        _txtSub = itemView.findViewById(R.id.txtSub);
        _txtMain = itemView.findViewById(R.id.txtMain);
        _txtTime = itemView.findViewById(R.id.txtTime);
        _txtEvent = itemView.findViewById(R.id.txtEvent);
        _txtGoing = itemView.findViewById(R.id.txtGoing);
        _txtPeople = itemView.findViewById(R.id.txtPeople);
        _txtDetail = itemView.findViewById(R.id.txtDetail);
        _txtLocation = itemView.findViewById(R.id.txtLocation);
        _txtAnotherTime = itemView.findViewById(R.id.txtAnotherTime);

        _goingView = itemView.findViewById(R.id.goingView);
        _imgPicture = itemView.findViewById(R.id.imgPicture);
        _overlayView = itemView.findViewById(R.id.overlayView);

        _wvContent = itemView.findViewById(R.id.wvContentView);

        // One dialog per holder, reused for every bound item; its buttons are wired once here and
        // read _item when pressed.
        _dlgGoingActions = new BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme);
        _dlgGoingActions.setContentView(R.layout.event_rsvp_menu_layout);

        _txtPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_item == null) {
                    return;
                }

                GoingEventActivity.startActivity(context, _item.postId);
            }
        });
        _goingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_item == null || _item.eventDetails == null) {
                    return;
                }

                _dlgGoingActions.show();
            }
        });
        _dlgGoingActions.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dlgGoingActions.dismiss();
            }
        });
        _dlgGoingActions.findViewById(R.id.btnGoingItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the request only when the user is not already attending; if
                // isLoggedInUserAttending already counts as attending, the tap just closes the
                // sheet without starting an action.
                if (_item != null
                        && _item.eventDetails != null
                        && !SocialItemHelper.eventAttending(_item.eventDetails.isLoggedInUserAttending)) {

                    new GoingEventAction(_item.groupId, _item.postId, GoingEventAction.GoingType.Attending).start();
                    _dlgGoingActions.dismiss();
                    return;
                }

                _dlgGoingActions.dismiss();
            }
        });

        _dlgGoingActions.findViewById(R.id.btnNotGoingItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the going button: an answer of not attending that is already recorded
                // only closes the sheet.
                if (_item != null
                        && _item.eventDetails != null
                        && !SocialItemHelper.eventNotAttending(_item.eventDetails.isLoggedInUserAttending)) {

                    new GoingEventAction(_item.groupId, _item.postId, GoingEventAction.GoingType.NotAttending).start();
                    _dlgGoingActions.dismiss();
                    return;
                }

                _dlgGoingActions.dismiss();
            }
        });
    }

    @Override
    public void onBindData(SocialItemUIModel<CompanyEventSocialItem> uiModel) {
        // The item and its eventDetails are dereferenced below without checks, so the model must
        // carry both.
        _item = uiModel.socialItem;
        _search = uiModel.search;

        boolean isDescriptionEmpty = StringHelper.isEmpty(_item.eventDetails.description);
        // Starts from whether a description exists and is recomputed from the generated HTML in
        // detail mode.
        boolean contentIsVisible = !isDescriptionEmpty;

        boolean notGoing = SocialItemHelper.eventNotAttending(_item.eventDetails.isLoggedInUserAttending);
        boolean going = SocialItemHelper.eventAttending(_item.eventDetails.isLoggedInUserAttending);

        Date dStartEvent = DateTimeHelper.utcToLocal(_item.eventDetails.starts);
        Date dEndEvent = DateTimeHelper.utcToLocal(_item.eventDetails.ends);

        int attendeesCount = _item.eventDetails.attendeesCount;

        _txtLocation.setText(_item.eventDetails.location);
        _txtSub.setText(DateTimeHelper.getMonthAndYear(dStartEvent));
        _txtMain.setText(String.valueOf(DateTimeHelper.getNumberDay(dStartEvent)));

        // Picks the plural or singular format from the attendee count, so a count the helper
        // treats as plural uses number_people_are_going, and the count is filled into the chosen
        // string.
        String strNumbers = String.format(context.getString(
                ShareHelper.INSTANCE.isPlural(attendeesCount) ? R.string.number_people_are_going : R.string.number_person_is_going),
                attendeesCount);

        _txtPeople.setText(strNumbers);

        //Event name
        SpannableStringBuilder eventTitle = new SpannableStringBuilder(_item.eventDetails.title);
        SocialItemUIHelper.processSearch(eventTitle, uiModel.search, _searchColor);
        _txtEvent.setText(eventTitle);
        // States that are already answered get the disabled background; an unanswered invitation
        // shows the question text on the active background.
        if (going) {
            _bindGoing(_resources.getString(R.string.going) , R.drawable.bg_btn_disable);
        } else if (notGoing) {
            _bindGoing(_resources.getString(R.string.not_going), R.drawable.bg_btn_disable);
        } else {
            _bindGoing(_resources.getString(R.string.going_question), R.drawable.task_upload_document_btn_bg);
        }

        //Event time
        int startDate = DateTimeHelper.compareDate(DateTimeHelper.getDateWithoutTime(dStartEvent), DateTimeHelper.getDateWithoutTime(dEndEvent));
        if (startDate == 0 ) {
            _txtAnotherTime.setVisibility(View.GONE);
            _txtTime.setText(DateTimeHelper.getOneDayString(dStartEvent, dEndEvent));
        }
        else
        {
            // A horizontal bar after the start date links it visually to the end date shown in the
            // second text view.
            String status = DateTimeHelper.getEventDateString(dStartEvent) + " \u2015";

            _txtTime.setText(status);
            _txtAnotherTime.setVisibility(View.VISIBLE);
            _txtAnotherTime.setText(DateTimeHelper.getEventDateString(dEndEvent));
        }

        // Cleared before loading because the holder is reused, so an earlier post's picture does
        // not stay visible while the new one loads or when there is none.
        _imgPicture.setImageDrawable(null);

        // With a picture, the overlay color is laid over it; without one, the overlay takes the
        // primary color instead.
        if (!StringHelper.isEmpty(_item.eventDetails.pictureId)) {
            _overlayView.setBackgroundColor(_resources.getColor(R.color.color_overlay));
            ImageHelper.loadImageFromApi(_imgPicture, WebApiUrl.getResourceUrl(_item.eventDetails.pictureId), null);
        } else {
            _overlayView.setBackgroundColor(_resources.getColor(R.color.colorPrimary));
        }

        // isShowContent comes from the base showDetail: when true the description is rendered as
        // HTML in the web view, when false a tag-stripped text preview is shown.
        if (isShowContent) {
            String strDescription = "";
            if (!isDescriptionEmpty) {
                // Mentions in the description are turned into HTML that refers to the
                // mobile.performClick handler name.
                strDescription = SocialItemUIHelper.createMentionHtml(_item.eventDetails.description, "mobile.performClick");
            }

            _wvContent.setHtml(strDescription, true);
            contentIsVisible = !StringHelper.isEmpty(strDescription);
            _wvContent.setVisibility(contentIsVisible ? View.VISIBLE : View.GONE);
        } else {
            _txtDetail.setText(isDescriptionEmpty ? null : HtmlHelper.removeHtmlTags(_item.eventDetails.description));
            // Runs after the text is set; it acts only when content is non-empty and _txtDetail is
            // visible at that moment.
            _processContent(_item);

            // Cuts the preview at MAX_CHAR_DISPLAY characters and adds the read-more label;
            // tapping it opens the feed detail only once the item is synchronized.
            SocialItemUIHelper.ellipsizeByMaxChar(_txtDetail, new Delegate() {
                @Override
                public void execute(Object param1, Object param2) {
                    if (_item != null && _item.isSynchronized()) {
                        FeedDetailActivity.Companion.startActivity(context, _item.groupId, _item.getId(), false);
                    }
                }
            }, MAX_CHAR_DISPLAY, _resources.getString(R.string.readmore));
        }

        // Final web view visibility: it is shown only in detail mode with non-empty HTML, while
        // the preview text view is always made visible.
        _wvContent.setVisibility(isShowContent && contentIsVisible ? View.VISIBLE : View.GONE);
        _txtDetail.setVisibility(View.VISIBLE);

        // The RSVP button is hidden once the event's local end time is before now, so past events
        // offer no answer.
        _goingView.setVisibility(DateTimeHelper.utcToLocal(_item.eventDetails.ends).before(new Date()) ? View.GONE : View.VISIBLE);
    }

    private void _bindGoing(String text, int imageResource) {
        _txtGoing.setText(text);
        _goingView.setBackgroundResource(imageResource);
    }

    /**
     * Takes the item as a UserPostItem and formats its content field into _txtDetail with search
     * highlighting, passing employeeAction for person links.
     */
    private void _processContent(UserPostItem uiModel) {
        if (!StringHelper.isEmpty(uiModel.content) && _txtDetail.getVisibility() == View.VISIBLE) {
            SocialItemHelper.processContent(_txtDetail, uiModel, uiModel.content, _search, _searchColor, employeeAction);
        }
    }

    /**
     * Opens a person's detail screen only for a non-null, active person; missing or inactive
     * people are ignored.
     */
    protected Action1<People> employeeAction = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people == null || !people.isActive) {
                return;
            }

            PeopleDetailActivity.startActivity(context, people.getId(), null);
        }
    };
}
