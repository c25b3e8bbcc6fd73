/*
 * Renders a post header: the author's name, sometimes inside a localized sentence; an elapsed or
 * publish time with an optional edited marker; the author's picture; and an icon for where the
 * post went. The constructor inflates the layout and wires two click handlers. Each bindData
 * overload fills the views from a SocialItem or a FeedUIModel and stores that item in fields the
 * handlers read later. setTextColor and showLoading restyle the same views. showLoading(false)
 * resets the picture to a placeholder, so it must run before bindData.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import drataren.android.framework.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.FeedUIModel;
import drataren.workmates.kotlin.page.store.PageHelper;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.ActionModel;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.ui.SeePostActivity;

public class WidgetProfileView extends LinearLayout {
    public WidgetProfileView(Context context) {
        this(context, null);
    }

    public WidgetProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WidgetProfileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.view_profile_widget_item, this);

        //init views
        _txtName = (TextView) findViewById(R.id.txtName);
        _txtTime = (TextView) findViewById(R.id.txtTime);

        _imgProfile = (RoundImageView) findViewById(R.id.imgProfile);
        _imgPostingTo = (TransformImage) findViewById(R.id.imgPostingTo);

        // The social item wins whenever its author is active; otherwise the author id and active
        // flag saved by the feed overload are used. Neither bindData overload clears the other's
        // fields, so a social item, once bound, keeps precedence here.
        _imgProfile.setOnClickListener(view -> {
            if (_socialItem != null && _socialItem.author != null &&
                    _socialItem.author.isActive) {
                PeopleDetailActivity.startActivity(getContext(),
                        _socialItem.author.getId(), _imgProfile);
            } else if (_authorId != null && _isEmployeeActive) {
                PeopleDetailActivity.startActivity(getContext(), _authorId, _imgProfile);
            }
        });

        // Opens the post from whichever item is bound, checking the social item first. Does
        // nothing before any bindData.
        _imgPostingTo.setOnClickListener(v -> {
            if (_socialItem != null) {
                SeePostActivity.startActivity(v.getContext(),
                        _socialItem.getId(),
                        _socialItem.groupId,
                        false,
                        SocialUIHelper.isPostToEveryone(_socialItem.privacyType),
                        true);
            } else if (_feedItem != null) {
                SeePostActivity.startActivity(v.getContext(),
                        _feedItem.getId(),
                        _feedItem.getGroupId(),
                        false,
                        SocialUIHelper.isPostToEveryone(_feedItem.getPrivacyType()),
                        true);
            }
        });

        // Default name color, passed to the people and employee helpers as the fallback.
        // setTextColor replaces it for later binds.
        _textColor = ShareHelper.INSTANCE.getColor(context, R.color.text_primary_color);
    }

    private final TextView _txtName;
    private final TextView _txtTime;
    private final RoundImageView _imgProfile;
    protected TransformImage _imgPostingTo;

    private int _textColor;
    private SocialItem _socialItem;
    private FeedItem _feedItem;
    private String _authorId;
    private boolean _isEmployeeActive;

    //time
    private SpannableStringBuilder getTimeText(boolean isEdited, long createTime) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(DateTimeHelper.getElapsedTime(getResources(), createTime));
        if (isEdited) {
            String edit = " " + getContext().getString(R.string.edited);
            int color = ShareHelper.INSTANCE.getColor(getContext(), R.color.colorPrimary);
            SpannableString strEditText = StringHelper.INSTANCE.getForegroundText(edit, color);

            sb.append(strEditText);
        }
        return sb;
    }

    /**
     * Same as getTimeText, but takes a Date and gets the elapsed text from DateHelper.
     */
    private SpannableStringBuilder getFeedTimeText(boolean isEdited, Date createTime) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(DateHelper.INSTANCE.getElapsedTime(getResources(), createTime));
        if (isEdited) {
            String edit = " " + getContext().getString(R.string.edited);
            int color = ShareHelper.INSTANCE.getColor(getContext(), R.color.colorPrimary);
            SpannableString strEditText = StringHelper.INSTANCE.getForegroundText(edit, color);

            sb.append(strEditText);
        }
        return sb;
    }

    //region binding
    public void bindData(SocialItem item) {
        if (item == null) return;

        SpannableStringBuilder nameStringBuilder = new SpannableStringBuilder();
        String extraContent = "";
        // The published date is used when set; otherwise the creation date.
        Date createDate = item.publishedDate == null ? item.createdOn : item.publishedDate;

        SpannableString name = drataren.workmates.shared.utilities.StringHelper.getBoldText(drataren.workmates.people.business.PeopleHelper.getFullName(getContext(), item.author));

        if (item.contentType == drataren.workmates.social.models.constants.ContentType.PollPost) {
            extraContent = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(getContext(), R.string.name_just_posted_a_Poll), name);
        } else if (item.contentType == drataren.workmates.social.models.constants.ContentType.AnnounceHirePost) {
            extraContent = item.isAutoGenerated
                    ? LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(getContext(), R.string.welcome_name_announced_a_New_Hire), name)
                    : LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(getContext(), R.string.empty_name_announced_a_new_hire), name);
        } else if (item.contentType == drataren.workmates.social.models.constants.ContentType.PagePost) {
            // Keeps its constructor values when the author is null, so the page sentence is still
            // built.
            ActionModel nameModel = new ActionModel("", "", false);

            if (item.author != null) {
                nameModel.setText(item.author.fullName);
                nameModel.setValue(LocalizeHelper.INSTANCE.detailAction(item.author.isActive, item.author.getId()));
            }

            extraContent = PageHelper.INSTANCE.sharedAPageText(getContext(), nameModel, null);
        } else {
            nameStringBuilder.append(name);
        }

        // extraContent reaches the displayed text only through this call, which also receives the
        // builder holding the name.
        LocalizeHelper.INSTANCE.format(extraContent, nameStringBuilder, null);

        //set values
        _socialItem = item;

        _txtName.setText(nameStringBuilder);
        // The color depends on the author, with _textColor as the fallback.
        _txtName.setTextColor(drataren.workmates.people.business.PeopleHelper.getPeopleTextColor(getContext(), item.author, _textColor));

        SpannableStringBuilder timeStringBuilder = getTimeText(item.isPostEdited, createDate.getTime());
        _txtTime.setText(timeStringBuilder);

        //set profile image
        if (item.isAutoGenerated)
            _imgProfile.setImageResource(R.drawable.bot_place_holder);
        else
            UIHelper.setPeopleImageView(_imgProfile, drataren.workmates.people.business.PeopleHelper.getPeopleImageResourceUrl(item.author));

        //set caption posted to image
        _imgPostingTo.setImageResource(!drataren.workmates.shared.utilities.StringHelper.isEmpty(item.groupId)
                ? R.drawable.ic_channel : (SocialUIHelper.isPostToEveryone(item.privacyType) ? R.drawable.ic_world : R.drawable.ic_people));
    }

    public void bindData(FeedUIModel item, boolean showEdited) {
        FeedItem feed = item.getFeed();
        if (feed == null) return;

        SpannableStringBuilder nameStringBuilder = new SpannableStringBuilder();
        String extraContent = "";
        Date createDate = feed.getPublishedDate() == null ? feed.getCreatedOn() : feed.getPublishedDate();

        String authorName = item.getAuthor() != null ? item.getAuthor().getFullName() : "";
        SpannableString name = drataren.workmates.shared.utilities.StringHelper.getBoldText(feed.isAutoGenerated()
                ? EmployeeHelper.INSTANCE.getSystemName() : authorName);

        if (feed.getContentType() == drataren.workmates.kotlin.feed.model.ContentType.PollPost) {
            extraContent = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(getContext(), R.string.name_just_posted_a_Poll), name);
        } else if (feed.getContentType() == drataren.workmates.kotlin.feed.model.ContentType.AnnounceHirePost) {
            extraContent = feed.isAutoGenerated()
                    ? LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(getContext(), R.string.welcome_name_announced_a_New_Hire), name)
                    : LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(getContext(), R.string.empty_name_announced_a_new_hire), name);
        } else {
            nameStringBuilder.append(name);
        }

        LocalizeHelper.INSTANCE.format(extraContent, nameStringBuilder, null);

        //set values
        _feedItem = feed;
        // Saved for the profile click, which falls back to these when no active social-item author
        // is set.
        _authorId = feed.getAuthorId();
        _isEmployeeActive = item.getAuthor() != null && (item.getAuthor().isActive());

        _txtName.setText(nameStringBuilder);
        _txtName.setTextColor(EmployeeHelper.INSTANCE.getEmployeeTextColor(getContext(), item.getAuthor(), _textColor));

        // A feed that is neither published nor a draft shows the Post_on_date template filled with
        // its publish time. Any other feed shows the elapsed time, with the edited marker only
        // when showEdited is set and the post was edited.
        if (!feed.isPublished() && !feed.isDraft()) {
            _txtTime.setText(String.format(getResources().getString(R.string.Post_on_date), DateHelper.INSTANCE.getPublishTime(createDate)));
        } else {
            SpannableStringBuilder timeStringBuilder = getFeedTimeText(showEdited && feed.isPostEdited(), createDate);
            _txtTime.setText(timeStringBuilder);
        }

        //set profile image
        if (feed.isAutoGenerated())
            _imgProfile.setImageResource(R.drawable.bot_place_holder);
        else
            UIHelper.setPeopleImageView(_imgProfile, EmployeeHelper.INSTANCE.getEmployeeImageUrl(item.getAuthor()));

        //set caption posted to image
        _imgPostingTo.setImageResource(!drataren.workmates.shared.utilities.StringHelper.isEmpty(feed.getGroupId())
                ? R.drawable.ic_channel : (SocialUIHelper.isPostToEveryone(feed.getPrivacyType()) ? R.drawable.ic_world : R.drawable.ic_people));
    }

    /**
     * Overrides colors already applied and becomes the fallback for later bindData calls. The
     * posting-to icon is tinted through a color filter.
     */
    public void setTextColor(int color) {
        _textColor = color;

        _txtName.setTextColor(color);
        _txtTime.setTextColor(color);
        _imgPostingTo.setColorFilter(color);
    }

    /**
     * Loading swaps both texts for loading placeholders, hides the posting-to icon and shows a
     * gray rounded shape in the loading color. Turning it off restores black as the main color,
     * shows the icon again and puts the bot placeholder back, overwriting any bound picture.
     */
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            UIHelper.setLoadingText(_txtName, 32);
            UIHelper.setLoadingText(_txtTime, 12);
            ShareHelper.INSTANCE.visibleView(_imgPostingTo, false);
            _imgProfile.setImageResource(R.drawable.bg_gray_round_4);
            _imgProfile.setMainColor(ShareHelper.INSTANCE.getColor(getContext(), R.color.background_loading_color));
        } else {
            UIHelper.removeLoadingText(_txtName);
            UIHelper.removeLoadingText(_txtTime);
            _imgProfile.setMainColor(Color.BLACK);
            ShareHelper.INSTANCE.visibleView(_imgPostingTo, true);
            _imgProfile.setImageResource(R.drawable.bot_place_holder);
        }
    }
    //endregion binding
}
