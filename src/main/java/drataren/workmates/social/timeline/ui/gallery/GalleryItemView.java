/*
 * Shows one gallery page: a zoomable image loaded from a resource URL or a local file, with a play
 * overlay for video items. Both bindData overloads reset the per-item state, pick the media at a
 * position and load it into the image wrapper, whose load callback resets zoom and reports a cache
 * name to the optional loaded action. The wrapper is found by child index 1 throughout, so it must
 * stay the second child.
 */
package drataren.workmates.social.timeline.ui.gallery;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import drataren.android.framework.function.IAction2;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.model.MediaItem;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.ui.media.ScaleImageView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.TextSocialItem;

public class GalleryItemView extends FrameLayout {
    /**
     * Set only by the SocialItem binding, when the media has a thumbnail; the MediaItem binding
     * leaves it false.
     */
    protected boolean isVideo;
    /**
     * Id of a bound still image; stays null for video thumbnails and article images, which keeps
     * the loaded action from firing for them.
     */
    protected String resourceId;
    /**
     * Id of the video opened by showVideo; null unless a video item is bound.
     */
    protected String videoResourceId;
    protected View playView;
    protected IAction2<String, String> _loadedAction;
    protected LoadingIndicator loadingIndicator;

    public GalleryItemView(Context context) {
        super(context);
        initialize(context);
    }

    public GalleryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GalleryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    protected void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating first places the layout's content ahead of the wrapper and play view, which is
        // why the wrapper is read back with getChildAt(1).
        inflater.inflate(R.layout.gallery_item_layout, this);
        ImageWrapper imageWrapper = new ImageWrapper(getContext());
        LayoutParams llp = new LayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llp.gravity = Gravity.CENTER;
        imageWrapper.setLayoutParams(llp);
        addView(imageWrapper.layoutWidth(getContext().getResources().getDisplayMetrics().widthPixels).showLoadingIndicator(true).isScalable(true).onImageLoaded((v, error) -> {
            ScaleImageView loadedImageView = (ScaleImageView) v;
            // Each loaded image starts unzoomed and centred, so zoom from a previous binding does
            // not carry over.
            loadedImageView.setZoom(1, 0.5f, 0.5f, ImageView.ScaleType.MATRIX);
            if (_loadedAction != null && resourceId != null) {
                String resourceUrl = WebApiUrl.getResourceUrl(resourceId);
                // The cache name is the URL's last path segment with the URL's hash code appended,
                // sent together with the raw id.
                String cacheName = Uri.parse(resourceUrl).getLastPathSegment() + resourceUrl.hashCode();
                _loadedAction.call(cacheName, resourceId);
            }
        }).build());

        playView = LayoutInflater.from(context).inflate(R.layout.social_video_play_view, this, false);
        // Hidden until a binding finds a video item.
        playView.setVisibility(GONE);
        addView(playView);
    }

    public void bindData(int pos, List<MediaItem> resources) {
        // Reset before binding so an empty list or an out-of-range position leaves no state from
        // the previously shown item.
        this.isVideo = false;
        this.resourceId = null;
        this.videoResourceId = null;

        ImageWrapper imageWrapper = (ImageWrapper) getChildAt(1);
        UIHelper.setVisibility(playView, false);
        if (!CollectionHelper.isEmpty(resources) && pos < resources.size()) {
            MediaItem mediaItem = resources.get(pos);
            boolean isRemote = mediaItem.isSynced();
            String imageUrl = mediaItem.getResourceId();
            this.resourceId = imageUrl;
            // An id containing a slash is treated as a local path even when synced; for example a
            // synced id "abc" loads from the resource URL, while "/storage/x.jpg" loads from file.
            if (isRemote && !imageUrl.contains("/")) {
                imageWrapper
                        .fromUrl(WebApiUrl.getResourceUrl(imageUrl))
                        .fadeIn()
                        .build();
            }
            else {
                imageWrapper.fromFile(imageUrl)
                        .fadeIn()
                        .build();
            }

            // Always hides the overlay here, since this overload never sets isVideo.
            UIHelper.setVisibility(playView, isVideo);
        }
    }

    public void bindData(int pos, SocialItem mediaData) {
        this.isVideo = false;
        this.resourceId = null;
        this.videoResourceId = null;

        ImageWrapper imageWrapper = (ImageWrapper) getChildAt(1);
        TextSocialItem item = null;

        if (mediaData instanceof TextSocialItem)
            item = (TextSocialItem) mediaData;

        // Any other item type returns before the play overlay or image is touched.
        if (item == null)
            return;

        UIHelper.setVisibility(playView, false);
        if (!CollectionHelper.isEmpty(item.media)) {
            if (pos < item.media.size()) {
                boolean isRemote = item.isSynchronized();
                SocialMedia mediaItem = item.media.get(pos);
                // A non-empty thumbnail id marks the item as a video: the thumbnail is shown and
                // the media id is kept for playback.
                this.isVideo = !StringHelper.isEmpty(mediaItem.thumbnailResourceId);

                String imageUrl = isVideo ? mediaItem.thumbnailResourceId : mediaItem.resourceId;
                if (isVideo)
                    this.videoResourceId = mediaItem.resourceId;
                else
                    this.resourceId = imageUrl;

                if (isRemote && !imageUrl.contains("/")) {
                    imageWrapper
                            .fromUrl(WebApiUrl.getResourceUrl(imageUrl))
                            .fadeIn()
                            .build();
                } else {
                    imageWrapper.fromFile(imageUrl)
                            .fadeIn()
                            .build();
                }

                UIHelper.setVisibility(playView, isVideo);
            }
        } else if (item.articleDetails != null)
            imageWrapper
                    .fromUrl(StringHelper.isEmpty(item.articleDetails.imageUrl) ?
                            item.articleDetails.articleUrl : item.articleDetails.imageUrl)
                    .fadeIn()
                    .build();
    }

    public ScaleImageView getImageView() {
        return (ScaleImageView) ((ImageWrapper) getChildAt(1)).getImageView();
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void showVideo() {
        // Does nothing unless a video item was bound.
        if (!StringHelper.isEmpty(videoResourceId)) {
            VideoActivity.startActivity(getContext(), videoResourceId);
        }
    }

    public void dispose() {
        // Releases whatever the wrapper holds for its current image.
        ImageWrapper imageWrapper = (ImageWrapper) getChildAt(1);
        imageWrapper.dispose();
    }

    public void setLoadedAction(IAction2<String, String> loadedAction) {
        _loadedAction = loadedAction;
    }
}
