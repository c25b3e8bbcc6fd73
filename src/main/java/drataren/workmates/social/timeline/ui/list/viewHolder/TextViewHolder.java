/*
 * Base timeline row for user posts: on bind it shows the post content in the sub text view, runs
 * content processing with the search term and highlight color, and cuts long content with a
 * read-more link. The main text is the child text followed, when present, by a feeling, check-in
 * or tag suffix. Subclasses customize it through createChildText for the leading text and
 * getSubText for the separator before the suffix. Expansion state is stored on the item, so a post
 * once expanded stays expanded when the row is bound again.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.framework.function.IFunction1;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.model.ActionModel;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

class TextViewHolder<T extends UserPostItem> extends SocialItemViewHolder<T> {
    /**
     * Content longer than this many characters is cut with a read-more link unless the post is
     * already expanded.
     */
    protected final int MAX_CHAR_DISPLAY = 250;
    protected final int searchColor;

    public TextViewHolder(ViewGroup parent, ContentViewHolderBase<T> contentViewHolder) {
        super(parent, contentViewHolder);

        searchColor = itemView.getResources().getColor(R.color.text_search_bg_color);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    public void onBindData(final SocialItemUIModel<T> employeeModel) {
        super.onBindData(employeeModel);
        final UserPostItem item = employeeModel.socialItem;
        // Company announcements and page posts skip all content handling, and this method leaves
        // txtSub untouched for them.
        if (!item.isCompanyAnnouncement && item.contentType != ContentType.PagePost) {
            //Content
            txtSub.setVisibility(StringHelper.isEmpty(item.content) ? View.GONE : View.VISIBLE);
            txtSub.setText(item.content);
            // Content is set as plain text first and then processed; processing is skipped when
            // the view was just hidden because the content is empty.
            _processContent(item);

            // Content is cut only when neither the item nor the whole post view is expanded. The
            // read-more callback marks the item expanded and restores the full content, so later
            // binds of the same item skip the cut.
            if (!item.isExpanded && !isExpandedPost)
                SocialItemUIHelper.ellipsizeByMaxChar(txtSub, new Delegate() {
                    @Override
                    public void execute(Object sender, Object data) {
                        item.isExpanded = true;
                        txtSub.setText(item.content);
                        _processContent(item);
                    }
                }, MAX_CHAR_DISPLAY, itemView.getContext().getResources().getString(R.string.readmore));
        }
    }

    protected Delegate<String> _onTxtOtherTaggingClick = new Delegate<String>() {
        @Override
        public void execute(Object sender, String data) {
        }
    };

    @Override
    protected CharSequence onCreateMainText(T item) {
        // A null tag list counts as zero tags.
        int numTags = item.taggedEmployees == null ? 0 : item.taggedEmployees.size();
        final boolean hasTaggedPeople = numTags > 0;
        final Context context = itemView.getContext();
        final LocalizeFunc localize = new LocalizeFunc();

        final boolean hasCheckin = item.checkin != null && !StringHelper.isEmpty(item.checkin.name);
        final boolean hasFeeling = !StringHelper.isEmpty(item.feelingType);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(createChildText(item));

        // Tags, a check-in with a non-empty name, or a non-empty feeling each trigger the suffix;
        // with none of them the result is only the child text.
        if (hasTaggedPeople || hasCheckin || hasFeeling) {

            String subString = getSubText();

            if (!StringHelper.isEmpty(subString))
                spannableStringBuilder.append(subString);

            // These callbacks supply the feeling icon text, tagged employee names with no click
            // handler, and the others text to LocalizeHelper.format.
            localize.setIcon1(new IFunction1<ActionModel, CharSequence>() {
                @Override
                public CharSequence call(ActionModel actionModel) {
                    return FeedHelper.INSTANCE.feelingText(context, item.feelingType);
                }
            });

            localize.setDetail(new IFunction1<ActionModel, CharSequence>() {
                @Override
                public CharSequence call(ActionModel actionModel) {
                    return FeedHelper.INSTANCE.employeeText(context, actionModel, null, null);
                }
            });
            localize.setOther1(new IFunction1<ActionModel, CharSequence>() {
                @Override
                public CharSequence call(ActionModel actionModel) {
                    return FeedHelper.INSTANCE.otherText(context, actionModel, null);
                }
            });

            // The suffix template depends on which of feeling, check-in and tags are present and
            // on the tag count.
            String subText = SocialItemHelper.getSubText(itemView.getContext(), null, hasFeeling, hasCheckin, numTags, item.feelingType, item.checkin != null ? item.checkin.name : null, item.taggedEmployees);
            LocalizeHelper.INSTANCE.format(subText, spannableStringBuilder, localize);
        }
        return spannableStringBuilder;
    }

    protected CharSequence createChildText(T item) {
        // The leading people text is built with the employee click handler, then search matches in
        // it are marked with searchColor.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(SocialItemUIHelper.buildSingPeopleText(item, onEmployeeClicked, itemView.getContext()));
        SocialItemUIHelper.processSearch(spannableStringBuilder, model.search, searchColor);
        return spannableStringBuilder;
    }

    protected boolean hasAttachment(T item) {
        // True for a check-in, a non-empty feeling or any tagged employee; unlike
        // onCreateMainText, a check-in with an empty name counts here.
        return item.checkin != null || !StringHelper.isEmpty(item.feelingType) || !CollectionHelper.isEmpty(item.taggedEmployees);
    }

    protected String getSubText() {
        return "";
    }

    private void _processContent(UserPostItem item) {
        // Only non-empty content in a visible view is processed, so hidden or empty content gets
        // no spans.
        if (!StringHelper.isEmpty(item.content) && txtSub.getVisibility() == View.VISIBLE)
            SocialItemHelper.processContent(txtSub, item, item.content, model.search, searchColor, onEmployeeClicked);
    }
}
