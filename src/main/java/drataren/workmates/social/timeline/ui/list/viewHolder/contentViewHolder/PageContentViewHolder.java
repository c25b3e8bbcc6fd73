/*
 * Renders a page-type post: an optional cover image, a title with search highlighting, and content
 * shown in one of two ways. In full-content mode the content becomes HTML in a JavaScript-enabled
 * web view, and mention clicks call back into the "mobile" bridge set up in init. Otherwise the
 * content is stripped to plain text in a TextView. init must run before onBindData, because
 * binding reuses the views and the search colour that init stores. Each bind resets the cover and
 * content, so a recycled holder does not keep the previous post's data.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.view.TemplateWebView;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.HtmlHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.ui.widget.AttachmentsListView;

import rx.functions.Action1;

public class PageContentViewHolder<T extends TextSocialItem> extends ContentViewHolderBase<T> {

    private ImageView _imgCover;
    private TextView _txtTitle;
    private TextView _txtContent;
    private TemplateWebView _wvContent;
    private View _separatorView;
    private ViewGroup _attachmentView;
    private AttachmentsListView _attachmentListView;
    /**
     * Background colour for search-term highlights, read once in init and applied to both the
     * title and the plain-text content.
     */
    private int _searchColor;
    /**
     * Passed to SocialItemHelper.processContent only in the plain-text branch; the web-view branch
     * opens people pages through the JavaScript bridge instead.
     */
    private Action1<People> employeeAction;

    public PageContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);

        ViewGroup pageView = (ViewGroup) LayoutInflater
                .from(this.context).inflate(R.layout.page_view, parent, false);
        _imgCover = (ImageView) pageView.findViewById(R.id.imgCover);
        _txtTitle = (TextView) pageView.findViewById(R.id.txtTitle);
        _txtContent = (TextView) pageView.findViewById(R.id.txtContent);
        _wvContent = (TemplateWebView) pageView.findViewById(R.id.wvContentView);
        _separatorView = pageView.findViewById(R.id.separatorView);
        _attachmentView = (ViewGroup) pageView.findViewById(R.id.attachmentView);
        _attachmentListView = (AttachmentsListView) pageView.findViewById(R.id.attachmentListView);
        _attachmentListView.removePadding();
        _wvContent.getSettings().setJavaScriptEnabled(true);
        // Exposes performClick to page scripts as "mobile.performClick", the same callback name
        // handed to createMentionHtml, so clicking a mention opens that employee's detail screen.
        _wvContent.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void performClick(String employeeId)
            {
                PeopleDetailActivity.startActivity(_wvContent.getContext(), employeeId);
            }
        }, "mobile");
        _wvContent.setBackgroundColor(this.context.getResources().getColor(R.color.background_sub_color));
        _searchColor = parent.getResources().getColor(R.color.text_search_bg_color);
        ShareHelper.INSTANCE.webViewClickURL(this.context, _wvContent);
        parent.addView(pageView);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> model) {
        boolean hasTitle = !StringHelper.isEmpty(model.socialItem.title);
        boolean hasContent = !StringHelper.isEmpty(model.socialItem.content);
        boolean hasCover = !StringHelper.isEmpty(model.socialItem.coverImageId);
        boolean isNullOrEmptyAttachment = CollectionHelper.isEmpty(model.socialItem.attachments);
        createTitleText(_txtTitle, model.socialItem.title, model.search);
        // Cleared first so a recycled holder never shows the previous post's cover, whether this
        // post has none or its image is still loading.
        _imgCover.setImageDrawable(null);
        if (hasCover) {
            String imgUrl = WebApiUrl.getCropResourceUrl(model.socialItem.coverImageId, model.socialItem.coverResourceCropParametersCsv);
            ImageHelper.loadImageFromApi(_imgCover, imgUrl, null);
        }

        if (this.isShowContent) {
            String htmlContent = "";
            if (hasContent) {
                htmlContent = SocialItemUIHelper.createMentionHtml(model.socialItem.content, "mobile.performClick");
            }
            // Recomputed from the generated HTML, so the web view and separator are shown only
            // when createMentionHtml actually produced text.
            hasContent = !StringHelper.isEmpty(htmlContent);
            // The plain-text view is emptied in this mode because the web view shows the content
            // instead.
            _txtContent.setText(null);
            _wvContent.setHtml(htmlContent, true);
            _txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            if (!isNullOrEmptyAttachment) {
                _attachmentListView.bindData(model.socialItem.attachments, true, model.socialItem.createdOn, model.search);
            }
            _wvContent.setVisibility(hasContent ? View.VISIBLE : View.GONE);
            _separatorView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
            // The separator stays visible only when both a title and content exist, for example
            // hidden for a post with content but an empty title.
            _separatorView.setVisibility(hasTitle && hasContent ? View.VISIBLE : View.GONE);
        } else {
            String content = hasContent ? HtmlHelper.removeHtmlTags(model.socialItem.content) : null;
            _txtContent.setText(content);
            SocialItemHelper.processContent(_txtContent, model.socialItem, content, model.search, _searchColor, this.employeeAction);
        }

        ShareHelper.INSTANCE.visibleView(_txtTitle, hasTitle);
        ShareHelper.INSTANCE.visibleView(_txtContent, hasContent);
        ShareHelper.INSTANCE.visibleView(_imgCover, hasCover);
        // Attachments appear only in full-content mode; the summary view never shows them, even
        // when the post has some.
        ShareHelper.INSTANCE.visibleView(_attachmentView, this.isShowContent && !isNullOrEmptyAttachment);
    }

    /**
     * An empty or null title clears the view; otherwise the text is wrapped in a span builder so
     * processSearch can mark matches of the search term with the colour stored in init.
     */
    protected void createTitleText(TextView textView, String content, String search) {
        if (StringHelper.isEmpty(content)) {
            textView.setText(null);
            return;
        }
        SpannableStringBuilder sp = new SpannableStringBuilder(content);
        SocialItemUIHelper.processSearch(sp, search, _searchColor);
        textView.setText(sp);
    }

    public void setEmployeeAction(Action1<People> employeeAction) {
        this.employeeAction = employeeAction;
    }
}
