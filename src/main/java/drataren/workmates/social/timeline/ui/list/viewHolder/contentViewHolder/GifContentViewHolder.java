/*
 * Adds an animated GIF after the poll content, for article items that are GIFs. init inflates a
 * SocialGifView and appends it to the parent after the poll views. onBindData first binds the poll
 * part, then sizes the GIF view from the article's dimensions, loads the image behind a loading
 * indicator and wires a click that opens the gallery. The latest item is kept in _socialItem for
 * that click listener.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity;
import drataren.workmates.social.timeline.ui.list.SocialGifView;

public class GifContentViewHolder<T extends TextSocialItem> extends PollContentViewHolder<T> {
    private SocialGifView _socialGifView;
    private ResizeGifImageView _gifImageView;
    private LoadingIndicator _indLoadGif;
    private TextSocialItem _socialItem;

    public GifContentViewHolder(ViewGroup parent) {
        this(parent, false);
    }

    public GifContentViewHolder(ViewGroup parent, boolean isFixedSize) {
        super(parent, isFixedSize);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false, so inflate returns the layout's own root, which is cast to
        // SocialGifView and added to parent by hand below.
        _socialGifView = (SocialGifView) inflater.inflate(R.layout.social_gif_view, parent, false);

        _indLoadGif = findViewById(_socialGifView, R.id.indLoadGif);
        _gifImageView = findViewById(_socialGifView, R.id.viewGifPlayer);
        parent.addView(_socialGifView);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> uiModel) {
        super.onBindData(uiModel);
        _socialItem = uiModel.socialItem;
        if (_socialItem != null && SocialItemHelper.isArticleGifItem(_socialItem)) {
            // Prefers the article's image URL and falls back to the article URL itself when the
            // image URL is empty.
            final String imageUrl = StringHelper.isEmpty(_socialItem.articleDetails.imageUrl)
                    ? _socialItem.articleDetails.articleUrl
                    : _socialItem.articleDetails.imageUrl;

            // The indicator stays until the load callback hides it; the old drawable is cleared so
            // a reused holder does not show the previous GIF.
            _indLoadGif.showIndicator();
            _gifImageView.setImageDrawable(null);
            // Sets the view's size from the article's stated width and height before loading
            // starts.
            _socialGifView.setFixedSize(_socialItem.articleDetails.imageWidth, _socialItem.articleDetails.imageHeight);
            ImageHelper.loadImageFromApi(_gifImageView, imageUrl, new Delegate() {
                @Override
                public void execute(Object param1, Object param2) {
                    _indLoadGif.hideIndicator();
                }
            });

            _gifImageView.setOnClickListener(_onGifImageClick);
        }
    }

    private View.OnClickListener _onGifImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_socialItem != null) {
                // Opens the gallery at position 0, identifying the post by its id or its temporary
                // id.
                GalleryActivity.startActivity(v.getContext(), _socialItem.groupId, _socialItem.getIdOrTempId(), 0, null);
            }
        }
    };
}
