/*
 * Renders an announcement-style timeline post inside a parent view group. init inflates the layout
 * once, caches its child views and wires the click handlers; onBindData then runs for each item to
 * fill text, images and the HTML body and to toggle visibility. The click handlers read the model
 * field that onBindData stores, so they act on the item bound last and return early before the
 * first bind. The inherited isShowContent flag picks the mode: a full mode with a web view body,
 * attachments, and acknowledge and signature controls, or a compact mode with tag-stripped text.
 * Mandatory-read posts add acknowledgement and signature state on top of either mode.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.feed.ui.view.TemplateWebView;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.RatioImageView;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.view.SignatureView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.HtmlHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.social.ui.widget.AttachmentsListView;

import rx.functions.Action1;

public class AnnouncementContentViewHolder<T extends TextSocialItem> extends ContentViewHolderBase<T> {
    private TextView _txtTitle;
    private TextView _txtDetail;
    private TextView _txtContent;
    private RatioImageView _imgCover;
    private ImageView _imgScroll;
    private ViewGroup _parentView;
    private TemplateWebView _wvContent;

    private TextView _txtConfirm;
    private TextView _txtAcknowledgeTime;
    private TextView _txtMandatory;
    private SignatureView _signatureView;
    private RatioImageView _signImageView;
    private View _separatorView;

    private ImageView _imgSignature;
    private TextView _txtSignature;
    private TextView _txtSignatureTime;
    private TextView _txtUserSignature;

    private ViewGroup _acknowledgeView;
    private ViewGroup _acknowledgeInfoView;
    private ViewGroup _signatureContentView;
    private View _confirmSignView;
    private AttachmentsListView _attachmentListView;
    private ViewGroup _attachmentView;
    private ViewGroup _announcementContentView;

    /**
     * Callback handed to SocialItemHelper.processContent in compact mode; it stays null until
     * setEmployeeAction is called.
     */
    private Action1<People> employeeAction;
    /**
     * Search highlight color, read from resources in init and used for both the title and the
     * compact content; it is 0 until init runs.
     */
    private int _searchColor;
    /**
     * Last bound model, read by all the click handlers so a reused holder always acts on its
     * current item.
     */
    private SocialItemUIModel<T> model;
    protected View.OnClickListener _onDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before any bind, or on items not yet synchronized, are ignored; otherwise the
            // detail screen opens with the item's group id and id.
            if (model != null && model.socialItem.isSynchronized())
                FeedDetailActivity.Companion.startActivity(v.getContext(), model.socialItem.groupId, model.socialItem.getId(), false);
        }
    };
    protected View.OnClickListener _onConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against taps before a model is bound; the acknowledgement is sent by post id
            // with the three trailing arguments passed as null.
            if (model == null || model.socialItem == null)
                return;

            SocialItemHelper.confirmMandatory(context
                    , model.socialItem.postId
                    , null
                    , null
                    , null);
        }
    };
    private View.OnClickListener _onScrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards to the inherited scrollAction with 0, and does nothing when no action is
            // set.
            if (scrollAction != null)
                scrollAction.call(0);
        }
    };

    public AnnouncementContentViewHolder(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    public void init(ViewGroup parentView) {
        super.init(parentView);
        _parentView = parentView;

        // Inflated with attachToRoot false, so the view is only attached by the explicit addView
        // once all children are configured.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.announcement_view, parentView, false);

        _imgCover = (RatioImageView) view.findViewById(R.id.imgCover);
        _imgScroll = (ImageView) view.findViewById(R.id.imgScroll);
        _txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        _txtDetail = (TextView) view.findViewById(R.id.txtDetail);
        _txtContent = (TextView) view.findViewById(R.id.txtContent);

        _txtConfirm = (TextView) view.findViewById(R.id.txtConfirm);
        _txtMandatory = (TextView) view.findViewById(R.id.txtMandatory);
        _txtAcknowledgeTime = (TextView) view.findViewById(R.id.txtAcknowledgeTime);
        _wvContent = (TemplateWebView) view.findViewById(R.id.wvContentView);
        _signatureView = (SignatureView) view.findViewById(R.id.signatureView);
        _signImageView = (RatioImageView) view.findViewById(R.id.signImageView);
        _separatorView = view.findViewById(R.id.separatorView);
        _acknowledgeView = (ViewGroup) view.findViewById(R.id.acknowledgeView);
        _acknowledgeInfoView = (ViewGroup) view.findViewById(R.id.acknowledgeInfoView);

        _signatureContentView = (ViewGroup) view.findViewById(R.id.signatureContentView);
        _announcementContentView = (ViewGroup) view.findViewById(R.id.announcementContentView);
        _imgSignature = (ImageView) view.findViewById(R.id.imgSignature);
        _txtSignature = (TextView) view.findViewById(R.id.txtSignature);
        _confirmSignView = view.findViewById(R.id.confirmSignView);
        _txtSignatureTime = (TextView) view.findViewById(R.id.txtSignatureTime);
        _txtUserSignature = (TextView) view.findViewById(R.id.txtUserSignature);
        _attachmentView = (ViewGroup) view.findViewById(R.id.attachmentView);
        _attachmentListView = (AttachmentsListView) view.findViewById(R.id.attachmentListView);
        _attachmentListView.removePadding();
        // JavaScript is enabled so the mention markup built in onBindData can run; its
        // "mobile.performClick" handler calls the object registered here under the name "mobile",
        // which opens the people detail screen for the tapped employee id.
        _wvContent.getSettings().setJavaScriptEnabled(true);
        _wvContent.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String empId) {
                PeopleDetailActivity.startActivity(_wvContent.getContext(), empId);
            }
        }, "mobile");
        _wvContent.setBackgroundColor(context.getResources().getColor(R.color.background_sub_color));

        _imgCover.setScaleWidth(0.667f);
        _imgScroll.setOnClickListener(_onScrollClickListener);
        _txtDetail.setOnClickListener(_onDetailClickListener);
        _txtConfirm.setOnClickListener(_onConfirmClickListener);
        // Opens the signature screen for this post; like the other handlers, it does nothing
        // before a model is bound.
        _confirmSignView.setOnClickListener(v -> {
            if (model == null || model.socialItem == null)
                return;

            SignatureActivity.startActivity(context, model.socialItem.postId);
        });

        parentView.addView(view);

        _searchColor = parentView.getResources().getColor(R.color.text_search_bg_color);
        // The journal typeface is optional; when the helper returns null the signature text keeps
        // the layout's font.
        Typeface typeface = UIHelper.getJournalTypeface();
        if (typeface != null) {
            _txtSignature.setTypeface(typeface);
        }
        ShareHelper.INSTANCE.webViewClickURL(context, _wvContent);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> model) {
        this.model = model;
        Resources res = _parentView.getResources();

        People me = AuthenticationStore.getUser();
        // isMe says whether the current employee is in the post's audience; it gates every control
        // that lets the user acknowledge or sign.
        boolean isSignatureRequired = model.socialItem.isSignatureRequired;
        boolean isMe = model.socialItem.isCurrentEmployeeAudience;
        boolean isTitleEmpty = StringHelper.isEmpty(model.socialItem.title);
        boolean isContentEmpty = StringHelper.isEmpty(model.socialItem.content);
        boolean isCoverEmpty = StringHelper.isEmpty(model.socialItem.coverImageId);
        boolean isAttachmentEmty = CollectionHelper.isEmpty(model.socialItem.attachments);
        boolean hasSign = FeedHelper.INSTANCE.hasSignature(model.socialItem.signature);
        boolean isMandator = model.socialItem.contentType == ContentType.MandatoryReadPost;
        boolean isAdvocacy = model.socialItem.contentType == ContentType.AdvocacyPost;
        // isRead starts as true, so only mandatory-read posts can reach the unread state; for them
        // it follows isAcknowledged.
        boolean isRead = true;
        if (isMandator) {
            isRead = model.socialItem.isAcknowledged;
        }

        // The acknowledgement time is converted to local time and split into a date part (MMM dd,
        // yyyy) and a 12-hour time with AM/PM marker, both fed into the day_week_at_time resource;
        // the same string is set on both the acknowledge and signature time labels.
        Date time = DateTimeHelper.utcToLocal(model.socialItem.acknowledgedOn);
        String acknowledgeTime = String.format(context.getString(R.string.day_week_at_time)
                , DateHelper.INSTANCE.format(time, "MMM dd, yyyy")
                , DateHelper.INSTANCE.format(time, "hh:mm aa"));

        createTitleText(_txtTitle, model.socialItem.title, model.search);
        _txtAcknowledgeTime.setText(acknowledgeTime);
        _txtSignatureTime.setText(acknowledgeTime);
        // Label, color and border follow one rule: advocacy posts always use the advocacy color
        // and border; otherwise a read post shows View Details in blue, and an unread mandatory
        // post shows Read Now in the mandatory color.
        _txtDetail.setText(context.getString(isRead ? R.string.View_Details : R.string.Read_Now));
        _txtDetail.setTextColor(res.getColor(isAdvocacy ? R.color.advocacy_color
                : isRead ? R.color.blue_color : R.color.mandatory_color));
        _txtDetail.setBackgroundResource(isAdvocacy ? R.drawable.button_border_advocacy_bg
                : isRead ? R.drawable.button_border_announcement_bg : R.drawable.button_border_mandatory_bg);

        _txtMandatory.setText(context.getString(isRead ? R.string.acknowledged : R.string.Mandatory_Read));

        _txtUserSignature.setText(me != null ? me.fullName : null);
        UIHelper.setPeopleImageView(_imgSignature, PeopleHelper.getPeopleImageResourceUrl(me));
        _txtMandatory.setBackgroundResource(isRead ? R.drawable.mandatory_blue : R.drawable.mandatory_orange);
        _txtMandatory.setCompoundDrawablesWithIntrinsicBounds(isRead ? R.drawable.check : R.drawable.ic_contact_eye, 0, 0, 0);

        _txtTitle.setVisibility(isTitleEmpty ? View.GONE : View.VISIBLE);
        _imgCover.setVisibility(isCoverEmpty ? View.GONE : View.VISIBLE);
        _txtDetail.setVisibility(isShowContent ? View.GONE : View.VISIBLE);
        _txtMandatory.setVisibility(isMandator ? View.VISIBLE : View.GONE);
        // The acknowledge time is hidden when a signature is required, because the same string
        // also fills the signature time label.
        _txtAcknowledgeTime.setVisibility(isSignatureRequired ? View.GONE : View.VISIBLE);
        _txtContent.setVisibility(isShowContent || isContentEmpty ? View.GONE : View.VISIBLE);
        _attachmentView.setVisibility(!isShowContent || isAttachmentEmty ? View.GONE : View.VISIBLE);
        // In full mode, take a mandatory post that is unread, with isMe true and no signature
        // required: the acknowledge view and confirm button show, and the info and sign views
        // hide. If a signature is required and none exists, the sign view shows instead of the
        // confirm button. Once signed and acknowledged, the signature content and acknowledge info
        // show. Compact mode hides all of these.
        _acknowledgeView.setVisibility(!isShowContent || isRead || !isMe ? View.GONE : View.VISIBLE);
        _acknowledgeInfoView.setVisibility(!isShowContent || !isMandator || !isRead ? View.GONE : View.VISIBLE);
        _txtConfirm.setVisibility(!isShowContent || isRead || isSignatureRequired || !isMe ? View.GONE : View.VISIBLE);
        _confirmSignView.setVisibility(!isShowContent || !isSignatureRequired || hasSign || !isMe ? View.GONE : View.VISIBLE);
        _signatureContentView.setVisibility(!isShowContent || !isSignatureRequired || !hasSign || !isRead ? View.GONE : View.VISIBLE);

        // The cover is cleared first so a reused holder never keeps the previous post's cover
        // while loading or when this post has none.
        _imgCover.setImageDrawable(null);
        if (!isCoverEmpty) {
            ImageHelper.loadImageFromApi(_imgCover, WebApiUrl.getCropResourceUrl(model.socialItem.coverImageId, model.socialItem.coverResourceCropParametersCsv), null);
        }

        if (isShowContent) {
            // Mentions become HTML whose click handler is "mobile.performClick", the name of the
            // JavaScript object registered in init; empty content yields an empty string, which
            // hides the web view below.
            String content = !isContentEmpty ? SocialItemUIHelper.createMentionHtml(model.socialItem.content, "mobile.performClick") : "";
            boolean isEmptyHtml = StringHelper.isEmpty(content);
            String signature = model.socialItem.signature != null ? model.socialItem.signature.getUserSignature() : null;
            String signatureResourceId = model.socialItem.signature != null ? model.socialItem.signature.getResourceId() : null;

            // The plain text view is hidden in this mode, so it is cleared to drop text from a
            // previous compact bind.
            _txtContent.setText(null);
            _wvContent.setHtml(content, true);
            _signatureView.addSignature(signature);
            _announcementContentView.setBackground(null);
            _txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            // hasSignBox is read back from the signature view after addSignature. The signature
            // text appears only when neither a drawn signature nor a signature image resource
            // exists, and it is set to null when a drawn signature is shown.
            boolean hasSignBox = _signatureView.hasSign();
            boolean hasSignResource = !StringHelper.isEmpty(signatureResourceId);
            _txtSignature.setText(hasSignBox ? null : signature);
            ShareHelper.INSTANCE.visibleView(_signatureView, hasSignBox);
            ShareHelper.INSTANCE.visibleView(_signImageView, hasSignResource);
            _txtSignature.setVisibility(hasSignBox || hasSignResource ? View.GONE : View.VISIBLE);

            if (!isAttachmentEmty) {
                // Attachments are bound only when present; in full mode the list is passed true
                // along with the creation time and search text.
                _attachmentListView.bindData(model.socialItem.attachments, true, model.socialItem.createdOn, model.search);
            }

            // The old signature image is cleared before the load below, so a reused holder does
            // not show another post's signature.
            _signImageView.setImageDrawable(null);
            _wvContent.setVisibility(isEmptyHtml ? View.GONE : View.VISIBLE);
            _separatorView.setVisibility(isEmptyHtml ? View.GONE : View.VISIBLE);
            _separatorView.setVisibility(isEmptyHtml || isTitleEmpty ? View.GONE : View.VISIBLE);
            ImageHelper.loadImageFromApi(_signImageView, WebApiUrl.getResourceUrl(signatureResourceId), null);
        } else {
            // Compact mode strips HTML tags and lets processContent apply search highlighting and
            // the employee callback; empty content sets null text.
            String content = !isContentEmpty ? HtmlHelper.removeHtmlTags(model.socialItem.content) : null;
            _txtContent.setText(content);
            SocialItemHelper.processContent(_txtContent, model.socialItem, content, model.search, _searchColor, employeeAction);
        }
    }

    /**
     * Copies the title into a spannable so processSearch can color the search matches with
     * _searchColor; an empty title clears the view instead.
     */
    protected void createTitleText(TextView view, String data, String search) {
        if (StringHelper.isEmpty(data)) {
            view.setText(null);
            return;
        }

        SpannableStringBuilder str = new SpannableStringBuilder(data);
        SocialItemUIHelper.processSearch(str, search, _searchColor);
        view.setText(str);
    }

    public void setEmployeeAction(Action1<People> empAction) {
        this.employeeAction = empAction;
    }

}
