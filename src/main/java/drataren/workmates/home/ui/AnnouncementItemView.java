/*
 * Renders one announcement card from a SocialItem and opens the feed detail when the card is
 * tapped. bindData may be called repeatedly on the same view. It sets the title and plain-text
 * content, the mandatory-read badge, and either an empty placeholder or a cover or weather-alert
 * image. The content area's gradient background comes from a color keyed by postId in the shared
 * AnnounceAdapter.colorMap. The color is taken from the cache when present, or computed
 * asynchronously from the image's average color, and _setColor applies it only if the view still
 * shows that post.
 */
package drataren.workmates.home.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.home.adapter.AnnounceAdapter;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.HtmlHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.UserPostItem;

import rx.functions.Action1;

public class AnnouncementItemView extends FrameLayout {
    private final TextView _txtTitle;
    private final TextView _txtContent;
    private final TextView _txtMandatory;
    private final ImageView _imgAnnouncement;
    private final ImageView _imgEmpty;
    private final View _contentView;
    private final View _announcementView;
    private final View _transparentView;
    private final LoadingIndicator _loadingIndicator;

    private SocialItem _item;

    public AnnouncementItemView(Context context) {
        this(context, null);
    }

    public AnnouncementItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnouncementItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnnouncementItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.view_announcement_widget_item, this);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtContent = findViewById(R.id.txtContent);
        _contentView = findViewById(R.id.contentView);
        _txtMandatory = findViewById(R.id.txtMandatory);
        _transparentView = findViewById(R.id.transparentView);
        _announcementView = findViewById(R.id.announcementView);
        _loadingIndicator = findViewById(R.id.loadingIndicator);
        _imgEmpty = findViewById(R.id.imgEmpty);
        _imgAnnouncement = findViewById(R.id.imgAnnouncement);

        // Taps are ignored until an item is bound and reports isSynchronized.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_item == null || !_item.isSynchronized()) {
                    return;
                }

                FeedDetailActivity.Companion.startActivity(getContext(), _item.groupId, _item.getId(), false);
            }
        });
    }

    /**
     * A null item is stored before returning, so later clicks and pending color callbacks see no
     * item and do nothing.
     */
    public void bindData(SocialItem item) {
        _item = item;
        if (_item == null) return;

        boolean isMandatory = item.contentType == ContentType.MandatoryReadPost;
        // Non-mandatory posts count as acknowledged, which gives them the blue check style. Only
        // the badge's visibility depends on isMandatory.
        boolean acknowledged = !isMandatory || item.isAcknowledged;
        // The card counts as having an image when either a cover image id or a weather alert id is
        // set.
        boolean announcementNoImage = StringHelper.isEmpty(item.coverImageId) && StringHelper.isEmpty(item.weatherAlertFeatureId);

        String titleText = null;
        String contentText = null;
        // Only UserPostItem supplies title and content. For other items both stay null, and the
        // title and content views are hidden below.
        if (item instanceof UserPostItem) {
            UserPostItem post = (UserPostItem) item;
            titleText = post.title;
            contentText = StringHelper.isEmpty(post.content) ? "" : HtmlHelper.removeHtmlTags(post.content);
            // Collapses paired newlines, so "a\n\n\nb" becomes "a\n\nb", since replaceAll matches
            // non-overlapping pairs.
            contentText = StringHelper.isEmpty(contentText) ? contentText : contentText.replaceAll("\n\n", "\n");

            _txtTitle.setText(titleText);
            _txtContent.setText(contentText);
            SocialItemHelper.processContent(_txtContent, post, contentText, null, 0, employeeAction);
        }

        _txtMandatory.setText(getContext().getString(acknowledged ? R.string.acknowledged : R.string.Mandatory_Read));
        _txtMandatory.setBackgroundResource(acknowledged ? R.drawable.mandatory_blue : R.drawable.mandatory_orange);
        _txtMandatory.setCompoundDrawablesWithIntrinsicBounds(acknowledged ? R.drawable.check : R.drawable.ic_contact_eye, 0, 0, 0);
        // Mandatory posts show one fewer content line, presumably leaving room for the badge.
        _txtContent.setMaxLines(isMandatory ? 2 : 3);
        _announcementView.setBackgroundResource(R.drawable.bg_announcement_item);

        if (!announcementNoImage) {
            // postId is captured now so that async image and color callbacks can later be checked
            // against whatever item the view shows by then.
            final String postId = _item == null ? null : _item.postId;

            Integer color = AnnounceAdapter.colorMap.get(item.postId);
            if (color != null) {
                _setColor(color, _item.postId);
            }

            if (StringHelper.isEmpty(item.weatherAlertFeatureId)) {
                _loadingIndicator.showIndicator();
                _imgAnnouncement.setImageDrawable(null);
                // The image is cleared and the spinner shown before loading, so a recycled view
                // does not display the previous post's image meanwhile.
                ImageHelper.loadImageFromApi(
                        _imgAnnouncement,
                        WebApiUrl.getCropResourceUrl(item.coverImageId, item.coverResourceCropParametersCsv),
                        (imageView, resource) -> {
                            _loadingIndicator.hideIndicator();

                            // Skips the average-color computation when a color for this post was
                            // already cached, for example by another view bound to the same post.
                            if (!AnnounceAdapter.colorMap.containsKey(postId) && resource instanceof Bitmap) {
                                UIHelper.getAverageColor((Bitmap) resource, Integer.MAX_VALUE, (color1) -> {
                                    if (color1 != null)
                                        _setColor(color1, postId);
                                });
                            }
                        });
            } else {
                _loadingIndicator.hideIndicator();
                // Weather alerts use a bundled drawable instead of a downloaded image. Their color
                // is computed synchronously only if that drawable is a BitmapDrawable.
                _imgAnnouncement.setImageResource(R.drawable.bg_weather_alert);
                Drawable drawable = _imgAnnouncement.getDrawable();

                if (drawable instanceof BitmapDrawable) {
                    UIHelper.getAverageColor(((BitmapDrawable) drawable).getBitmap(), Integer.MAX_VALUE, (color1) -> {
                        if (color1 != null)
                            _setColor(color1, postId);
                    });
                }
            }

        } else {
            // Without an image, the gradient left from a previous binding is removed.
            _contentView.setBackground(null);
            _loadingIndicator.hideIndicator();
        }

        _imgEmpty.setVisibility(announcementNoImage ? VISIBLE : GONE);
        _imgAnnouncement.setVisibility(!announcementNoImage ? VISIBLE : GONE);
        _transparentView.setVisibility(!announcementNoImage ? VISIBLE : GONE);
        _txtMandatory.setVisibility(isMandatory ? VISIBLE : GONE);
        _txtTitle.setVisibility(!StringHelper.isEmpty(titleText) ? VISIBLE : GONE);
        _txtContent.setVisibility(!StringHelper.isEmpty(contentText) ? VISIBLE : GONE);
    }

    /**
     * The color is cached for the post even when this view has moved on. The gradient is only
     * applied while _item still has the same postId, which guards against a late callback painting
     * a recycled view.
     */
    private void _setColor(int primaryColor, String postId) {
        AnnounceAdapter.colorMap.put(postId, primaryColor);
        if (_item == null) return;

        if (!StringHelper.equals(_item.postId, postId)) return;
        int secondColor = UIHelper.manipulateColor(primaryColor, 0.2F);

        _setGradientColor(_contentView, primaryColor, secondColor);
    }

    /**
     * The gradient runs top to bottom, from the primary color to UIHelper.manipulateColor(primary,
     * 0.2F).
     */
    private void _setGradientColor(View view, int primaryColor, int secondColor) {
        if (view == null) return;

        int[] colors = {primaryColor, secondColor};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        view.setBackground(drawable);
    }

    /**
     * Passed to SocialItemHelper.processContent as the handler for employees referenced in the
     * content. It opens a profile only for active people.
     */
    protected Action1<People> employeeAction = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people != null && people.isActive) {
                PeopleDetailActivity.startActivity(getContext(), people.getId(), null);
            }
        }
    };
}
