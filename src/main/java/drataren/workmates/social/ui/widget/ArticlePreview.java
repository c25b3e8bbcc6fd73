/*
 * Shows a link preview card with an image, title, summary and display URL for an ArticleDetails
 * value, plus a remove button. Until bindData receives a successfully parsed, non-empty value, the
 * content area stays invisible and a loading indicator shows. Tapping remove fades the card out
 * and then notifies listeners registered through onPreviewLinkRemoved.
 */
package drataren.workmates.social.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.infrastructure.dataStructure.EventListeners;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.models.ArticleDetails;

public class ArticlePreview extends LinearLayout {

    /**
     * Event key shared by the remove-click notification and the onPreviewLinkRemoved
     * registrations.
     */
    private final static String LINK_REMOVED = "$Link_Removed";
    protected TextView txtTitle;
    protected TextView txtDes;
    protected TextView txtUrl;
    protected ImageView imgRemove;
    private View _viewWrapper;
    private LoadingIndicator _indLoading;
    private ImageWrapper _previewImg;
    private EventListeners _listeners = new EventListeners();
    private UIHelper _uiHelper;

    /**
     * Null, empty or unparsed details put the card back into its loading state and dispose the
     * current image; INVISIBLE keeps the card's layout space while the content is hidden.
     */
    public void bindData(ArticleDetails details){
        if(details == null || details.isEmpty() || details.parseResult != ArticleDetails.ParseResult.ParseSuccess){
            _viewWrapper.setVisibility(INVISIBLE);
            _indLoading.showIndicator();
            _previewImg.dispose();
            return;
        }

        // The preview image is hidden only when there is no imageUrl and the attachment is not
        // itself an image. For an Image attachment the articleUrl is the picture, which is why it
        // becomes the image source below.
        _previewImg = (ImageWrapper) _uiHelper
                .setHidden(R.id.imgPreview,
                        StringHelper.isEmpty(details.imageUrl) &&
                                details.type != ArticleDetails.AttachmentType.Image);
        _uiHelper.setHidden(txtTitle, StringHelper.isEmpty(details.title));
        _uiHelper.setHidden(txtDes, StringHelper.isEmpty(details.summary));
        _uiHelper.setHidden(txtUrl, StringHelper.isEmpty(details.articleUrl));

        _previewImg
                .fromUrl(details.type == ArticleDetails.AttachmentType.Image ? details.articleUrl : details.imageUrl)
                .showLoadingIndicator(true)
                .build();

        txtTitle.setText(details.title);
        txtDes.setText(details.summary);
        txtUrl.setText(UrlHelper.getDisplayUrl(details.articleUrl));

        _indLoading.hideIndicator();
        _viewWrapper.setVisibility(VISIBLE);
    }

    public ArticlePreview(Context context) {
        super(context);
        init(context);
    }

    public ArticlePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticlePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ArticlePreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflating with this view as root attaches the layout and returns this view, so the UIHelper
     * works over the whole card. The content wrapper starts invisible with the indicator showing,
     * which matches bindData's empty state.
     */
    protected void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        setBackground(getResources().getDrawable(R.drawable.preview_link_view_bg));
        _uiHelper = new UIHelper(inflater.inflate(R.layout.link_preview_layout, this));

        _indLoading = (LoadingIndicator) findViewById(R.id.indLoadingLink);
        _indLoading.showIndicator();

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDes = (TextView) findViewById(R.id.txtDes);
        txtUrl = (TextView) findViewById(R.id.txtUrl);
        imgRemove = (ImageView) findViewById(R.id.btnRemoveLink);
        imgRemove.setOnClickListener(_onLinkRemoved);

        _viewWrapper = findViewById(R.id.viewWrapper);
        _viewWrapper.setVisibility(INVISIBLE);
        _previewImg = (ImageWrapper) findViewById(R.id.imgPreview);
    }

    /**
     * Fades the card to transparent over 200 ms; when the fade completes, alpha is set back to 1
     * and the listeners are told. A cancelled fade notifies no one.
     */
    private View.OnClickListener _onLinkRemoved = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArticlePreview.this.animate()
                    .alpha(0f)
                    .setDuration(200L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ArticlePreview.this.setAlpha(1f);
                            _listeners.notify(LINK_REMOVED, null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
        }
    };

    /**
     * Registers a listener for the remove event; a null action is ignored, and this view is
     * returned for chaining.
     */
    public ArticlePreview onPreviewLinkRemoved(Delegate<Void> action){
        if(action != null){
            _listeners.addListener(LINK_REMOVED, action);
        }
        return this;
    }
}
