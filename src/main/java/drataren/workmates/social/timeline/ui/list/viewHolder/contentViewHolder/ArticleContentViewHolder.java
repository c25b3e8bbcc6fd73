/*
 * Adds a link preview card for article items on top of the poll content holder. init lets the
 * parent build its views, then inflates the article layout and appends it. onBindData binds the
 * parent first, then fills or hides the preview image, play icon, title, summary and display URL.
 * The bound article URL is kept in _url, which both click listeners read at tap time and pass to
 * ShareHelper.processURL.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;

public class ArticleContentViewHolder<T extends TextSocialItem> extends PollContentViewHolder<T> {

    private ImageWrapper _imgPreview;
    private ImageView _imgPlay;
    private TextView _txtTitle;
    private TextView _txtDescription;
    private View _viewInfoWrapper;
    private String _url;
    private TextView _txtUrl;
    private TextSocialItem _socialItem;

    public ArticleContentViewHolder(ViewGroup parentView) {
        // Defaults ignoreShowingContentMode to false; the flag is only passed up to the parent
        // constructor.
        this(parentView, false);
    }

    public ArticleContentViewHolder(ViewGroup parentView, boolean ignoreShowingContentMode) {
        super(parentView, ignoreShowingContentMode);
    }

    @Override
    public void init(ViewGroup parentView) {
        super.init(parentView);
        View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.article_details_layout, parentView, false);
        _imgPreview = (ImageWrapper) findViewById(view, R.id.viewImagePreview);
        _imgPlay = (ImageView) findViewById(view, R.id.imgPlay);
        _txtTitle = (TextView) findViewById(view, R.id.txtTitle);
        _txtDescription = (TextView) findViewById(view, R.id.txtDescription);
        _txtUrl = (TextView) findViewById(view, R.id.txtUrl);
        _viewInfoWrapper = findViewById(view, R.id.viewInfoWrapper);

        parentView.addView(view);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> data) {
        super.onBindData(data);
        // The bound item is cached in _socialItem, and the article branch below reads its
        // articleDetails field directly.
        _socialItem = data.socialItem;

        if (SocialItemHelper.isArticleItem(_socialItem)) {
            _url = _socialItem.articleDetails.articleUrl;
            // The previous image request is disposed before rebinding, so a recycled holder cannot
            // show a preview from an earlier item.
            _imgPreview.dispose();
            // The preview hides only when there is no image URL and the attachment is not itself
            // an image; for example, an Image type with an empty imageUrl still shows, because the
            // article URL is used as the source.
            _imgPreview.setVisibility(StringHelper.isEmpty(_socialItem.articleDetails.imageUrl) && _socialItem.articleDetails.type != ArticleDetails.AttachmentType.Image ? View.GONE : View.VISIBLE);
            _imgPreview.fromUrl(_socialItem.articleDetails.type == ArticleDetails.AttachmentType.Image ? _url : _socialItem.articleDetails.imageUrl)
                    .showLoadingIndicator(true)
                    .build();
            _txtTitle.setVisibility(StringHelper.isEmpty(_socialItem.articleDetails.title) ? View.GONE : View.VISIBLE);
            _txtDescription.setVisibility(StringHelper.isEmpty(_socialItem.articleDetails.summary) ? View.GONE : View.VISIBLE);
            // The play icon marks YouTube video attachments only.
            _imgPlay.setVisibility(_socialItem.articleDetails.type == ArticleDetails.AttachmentType.YoutubeVideo ? View.VISIBLE : View.GONE);

            _txtTitle.setText(_socialItem.articleDetails.title);
            _txtDescription.setText(_socialItem.articleDetails.summary);
            _txtUrl.setText(UrlHelper.getDisplayUrl(_url));
            // The URL row shows whenever an article URL exists, and its text is the display form
            // from UrlHelper.
            _txtUrl.setVisibility(!StringHelper.isEmpty(_url) ? View.VISIBLE : View.GONE);
            _viewInfoWrapper.setOnClickListener(_onInfoWrapperClick);
            _imgPreview.setOnClickListener(_onClick);
        } else {
            // Non-article items reset _url and hide the whole card, and both click listeners are
            // removed so stale taps cannot open a previous link.
            _url = null;
            _imgPreview.dispose();
            _imgPreview.setVisibility(View.GONE);
            _imgPlay.setVisibility(View.GONE);
            _txtTitle.setVisibility(View.GONE);
            _txtDescription.setVisibility(View.GONE);
            _txtUrl.setVisibility(View.GONE);
            _viewInfoWrapper.setOnClickListener(null);
            _imgPreview.setOnClickListener(null);
        }
    }

    private final View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareHelper.INSTANCE.processURL(v.getContext(), _url);
        }
    };

    private final View.OnClickListener _onInfoWrapperClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareHelper.INSTANCE.processURL(v.getContext(), _url);
        }
    };
}
