/*
 * Renders one social post as a card inside the home post widget. bindData chooses an image source
 * by post type: a new hire's photo, the first media item, an article image, or a page cover image.
 * A loading indicator stays up until the image load calls back. For cover images it computes an
 * average color and caches it in PostAdapter.postColorMap, keyed by post id, so that recycled
 * views can reuse it. Because loads finish asynchronously, each result checks that the view still
 * shows the same post before the color is applied. A tap opens the post's detail screen.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.home.adapter.PostAdapter;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.RatioImageView;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.models.item.UserPostItem;

import rx.functions.Action1;

public class PostItemView extends LinearLayout {

    private SocialItem _item;
    private final TextView _txtDesc;
    private final ImageView _imgEmpty, _imgPostImage;
    private final View _contentView;
    private final WidgetProfileView _profileView;
    private final LoadingIndicator _loadingIndicator;
    private final RatioImageView _imgCover;

    public PostItemView(Context context) {
        this(context, null);
    }

    public PostItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PostItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.view_post_widget_item, this);
        _txtDesc = findViewById(R.id.txtDesc);
        _imgEmpty = findViewById(R.id.imgEmpty);
        _imgCover = findViewById(R.id.imgCover);
        _contentView = findViewById(R.id.contentView);
        _profileView = findViewById(R.id.profileView);
        _imgPostImage = findViewById(R.id.imgPostImage);
        _loadingIndicator = findViewById(R.id.loadingIndicator);

        // Opens the detail screen only for items already synchronized, and only when
        // ShareHelper.INSTANCE.validClick() allows it. Taps on unsynchronized items do nothing.
        setOnClickListener(view -> {
            if (_item != null && _item.isSynchronized()) {
                if (!ShareHelper.INSTANCE.validClick()) return;
                FeedDetailActivity.Companion.startActivity(getContext(), _item.groupId, _item.getId(), false);
            }
        });
    }

    /**
     * Passed to SocialItemHelper.processContent as its People callback. It opens a profile only
     * for a non-null, active person.
     */
    protected Action1<People> employeeAction = (people) -> {
        if (people != null && people.isActive)
            PeopleDetailActivity.startActivity(getContext(), people.getId(), null);
    };

    /**
     * Views are reused for different posts, so each call first clears all three image views and
     * then loads the image for the new item. Item types other than hire and text posts get only
     * the profile and text colors, with no image.
     */
    public void bindData(SocialItem item) {
        _item = item;
        // A null item is stored, so later clicks and color callbacks skip it, but the views keep
        // what they last showed.
        if (_item == null) return;

        _txtDesc.setTextColor(getResources().getColor(R.color.white));
        _profileView.setTextColor(getResources().getColor(R.color.white));

        _profileView.bindData(item);

        _imgEmpty.setImageDrawable(null);
        _imgCover.setImageDrawable(null);
        _imgPostImage.setImageDrawable(null);

        if (_item instanceof HireSocialItem hireSocialItem) {
            _bindDescription(hireSocialItem);

            if (hireSocialItem.newHireEmp != null) {
                _loadingIndicator.showIndicator();
                // The shared _callBack hides the indicator once the photo load calls back.
                UIHelper.setPeopleImageView(_imgPostImage, PeopleHelper.getPeopleImageResourceUrl(hireSocialItem.newHireEmp), _callBack);
            } else {
                _loadingIndicator.hideIndicator();
                _imgEmpty.setImageResource(R.drawable.bg_empty_post);
            }
        } else if (_item instanceof TextSocialItem postSocialItem) {
            _bindDescription(postSocialItem);

            // Only the first media item is shown. Its thumbnail is preferred, and the full
            // resource is used when no thumbnail id is set.
            if (!CollectionHelper.isEmpty(postSocialItem.media)) {
                SocialMedia media = postSocialItem.media.get(0);
                String mediaId;

                if (StringHelper.isEmpty(media.thumbnailResourceId))
                    mediaId = media.resourceId;
                else mediaId = media.thumbnailResourceId;

                _loadingIndicator.showIndicator();
                ImageHelper.loadImageFromApi(_imgPostImage, WebApiUrl.getResourceUrl(mediaId), _callBack);
            } else if (SocialItemHelper.isArticleGifItem(postSocialItem)) {
                String mediaUrl;
                // The article's image URL is preferred. When it is empty, the article URL itself
                // is passed to the image loader.
                if (StringHelper.isEmpty(postSocialItem.articleDetails.imageUrl))
                    mediaUrl = postSocialItem.articleDetails.articleUrl;
                else mediaUrl = postSocialItem.articleDetails.imageUrl;
                _loadingIndicator.showIndicator();
                ImageHelper.loadImageFromApi(_imgPostImage, mediaUrl, _callBack);
            } else {
                String imageResourceId = postSocialItem.socialPageInfo != null ? postSocialItem.socialPageInfo.getCoverImageId() : null;
                if (!StringHelper.isEmpty(imageResourceId)) {
                    // The height and post id are read now, because the load callback runs later,
                    // when this view may be bound to a different post. The height is 0 if the view
                    // has not been laid out yet.
                    int height = _imgCover.getHeight();
                    String postId = _item == null ? null : _item.postId;

                    // Reuse a cached background color for this post if one exists
                    Integer color = PostAdapter.postColorMap.get(item.postId);
                    // When a color is cached, the gradient is applied at once, so a recycled card
                    // shows its color before the cover image has loaded.
                    if (color != null) _setColor(color, _item.postId);

                    _loadingIndicator.showIndicator();
                    String url = WebApiUrl.getCropResourceUrl(imageResourceId, null);

                    ImageHelper.loadImageFromApi(_imgCover, url, (trigger, bitmap) -> {
                        _loadingIndicator.hideIndicator();
                        // The average color is computed only the first time a post's cover loads.
                        // Later loads rely on the cached value.
                        if (!PostAdapter.postColorMap.containsKey(postId)) {
                            if (bitmap instanceof Bitmap)
                                UIHelper.getAverageColor((Bitmap) bitmap, height, color1 -> {
                                    if (color1 != null) _setColor(color1, postId);
                                });
                        }
                    });
                } else {
                    // Posts with no media, article or cover image get a fixed background, with a
                    // poll picture for poll posts and an empty-post picture for everything else.
                    _loadingIndicator.hideIndicator();
                    _contentView.setBackgroundResource(R.drawable.bg_announcement_item);
                    int imageResource = postSocialItem.contentType == ContentType.PollPost ? R.drawable.bg_poll_image : R.drawable.bg_empty_post;
                    _imgEmpty.setImageResource(imageResource);
                }
            }
        }
    }

    /**
     * The color is always cached under the post that requested it, even if this view has moved on,
     * so the color is ready the next time that post is bound.
     */
    private void _setColor(int backgroundColor, String ownedPostId) {
        PostAdapter.postColorMap.put(ownedPostId, backgroundColor);
        if (_item == null) return;
        // Only apply the color if this view still shows the same post
        if (StringHelper.equals(_item.postId, ownedPostId)) {
            // The second gradient stop is the background color passed through manipulateColor with
            // a factor of 0.2, so the card shades from the base color at the top to that variant
            // at the bottom.
            int secondColor = UIHelper.manipulateColor(backgroundColor, 0.2F);
            _setGradientColor(_contentView, backgroundColor, secondColor);
        }
    }

    private void _bindDescription(UserPostItem userPostItem) {
        _txtDesc.setText(userPostItem.content);
        SocialItemHelper.processContent(_txtDesc, userPostItem, userPostItem.content, null, 0, employeeAction);
    }

    /**
     * This hides the indicator on every callback, whatever trigger or data the image load passes
     * back.
     */
    private final Delegate<Object> _callBack = new Delegate<Object>() {
        @Override
        public void execute(Object trigger, Object data) {
            _loadingIndicator.hideIndicator();
        }
    };

    /**
     * Both arguments are color values, not resource ids, and they are used directly as the top and
     * bottom stops of the gradient. A null view is skipped.
     */
    private void _setGradientColor(View gradientView, int firstColorId, int gradientStartColor) {
        if (gradientView == null) return;
        final GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        firstColorId,
                        gradientStartColor
                }
        );
        gradientView.setBackground(gradient);
    }
}
