/*
 * Renders attachment rows, each a text cell with a file-type icon and the file name, inside an
 * inflated container. Each bindData call rebuilds the rows from scratch. When collapsed it adds at
 * most three rows. With more than three items a mask view is shown and the last added row gets a
 * bordered background. Only the Attachment overload makes rows clickable; a tap opens a details
 * screen with the publish date and the author id last passed to bindAuthor.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.List;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.timeline.ui.fileAttachment.AttachmentDetailsActivity;

import rx.functions.Action2;

public class AttachmentsListView extends RelativeLayout {

    private int _searchColor;
    private String _employeeId;
    private View _alphaMaskView;
    private LinearLayout _attachmentContainer;
    /**
     * Every constructor runs _init, so the container, mask and highlight color exist before any
     * bind call.
     */
    public AttachmentsListView(Context context) {
        super(context);
        _init();
    }

    public AttachmentsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public AttachmentsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    /**
     * The click handler reads this field when a row is tapped, so it can be set before or after
     * bindData; if it is never set, null is passed on.
     */
    public void bindAuthor(String employeeId) {
        _employeeId = employeeId;
    }

    public void bindData(List<Attachment> attachments, boolean expanded, Date publishDate, String searchText) {
        // When CollectionHelper reports the list empty, the method returns before removeAllViews,
        // so rows from an earlier bind stay as they were.
        if (CollectionHelper.isEmpty(attachments)) {
            return;
        }

        _attachmentContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The mask shows only for four or more items while collapsed; exactly three fit without
        // it.
        _alphaMaskView.setVisibility(attachments.size() > 3 && !expanded ? View.VISIBLE : View.GONE);
        for (int index = 0; index < attachments.size(); index++) {
            Attachment attachment = attachments.get(index);
            TextView cell = (TextView) inflater.inflate(R.layout.attachment_list_item, _attachmentContainer, false);

            int iconId = ShareHelper.INSTANCE.getFileIconItem(null, ShareHelper.INSTANCE.getFileExtension(attachment.name));
            cell.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), iconId), null, null, null);

            createAttachmentText(cell, attachment.name, searchText);

            // Rows 0 and 1 are always clickable, and row 2 only when expanded or when it is the
            // last item. With five items collapsed, rows 0 and 1 open details, and row 2 does not
            // and sits under the mask.
            if (index < 2 || expanded || attachments.size() == 3) {
                cell.setOnClickListener(v -> {
                    _onAttachmentClick.call(attachment, publishDate);
                });
            }

            _attachmentContainer.addView(cell);

            // Stops after the third row when collapsed, so a list of five adds only indices 0, 1
            // and 2.
            if (!expanded && index > 1) {
                break;
            }
        }

        // The mask is visible only when the loop stopped early, so the last child here is the
        // third row, which gets the bordered background.
        if (_alphaMaskView.getVisibility() == View.VISIBLE) _attachmentContainer.getChildAt(_attachmentContainer.getChildCount() - 1).setBackgroundResource(R.drawable.gray_border);
    }

    /**
     * Builds rows the same way as the Attachment overload, but with no search highlighting and no
     * click handlers.
     */
    public void bindData(List<ApiFileInfo> attachments, boolean expanded) {
        if (CollectionHelper.isEmpty(attachments)) {
            return;
        }

        _attachmentContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        _alphaMaskView.setVisibility(attachments.size() > 3 && !expanded ? View.VISIBLE : View.GONE);
        for (int index = 0; index < attachments.size(); index++) {
            ApiFileInfo attachment = attachments.get(index);
            TextView cell = (TextView) inflater.inflate(R.layout.attachment_list_item, _attachmentContainer, false);

            int iconId = ShareHelper.INSTANCE.getFileIconItem(null, ShareHelper.INSTANCE.getFileExtension(attachment.name));
            cell.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), iconId), null, null, null);

            createAttachmentText(cell, attachment.name, null);

            _attachmentContainer.addView(cell);

            if (!expanded && index > 1) {
                break;
            }
        }

        if (_alphaMaskView.getVisibility() == View.VISIBLE) _attachmentContainer.getChildAt(_attachmentContainer.getChildCount() - 1).setBackgroundResource(R.drawable.gray_border);
    }

    /**
     * The label is built as a span builder so SocialItemUIHelper.processSearch can mark searchText
     * in _searchColor; an empty name clears the cell's text instead.
     */
    protected void createAttachmentText(TextView view, String attachmentFileName, String searchText) {
        if (StringHelper.isEmpty(attachmentFileName)) {
            view.setText(null);
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(attachmentFileName);

        SocialItemUIHelper.processSearch(builder, searchText, _searchColor);

        view.setText(builder);
    }

    private final Action2<Attachment, Date> _onAttachmentClick = (attachment, date) -> AttachmentDetailsActivity.startActivity(getContext(), date, attachment, _employeeId);

    private void _init() {
        LayoutInflater.from(getContext()).inflate(R.layout.attachment_list_layout, this);
        _alphaMaskView = findViewById(R.id.alphaMaskView);
        _attachmentContainer = findViewById(R.id.attachmentContainer);
        _searchColor = getResources().getColor(R.color.text_search_bg_color);
    }

    public void removePadding() {
        if (_attachmentContainer == null) {
            return;
        }
        _attachmentContainer.setPadding(0, 0, 0, 0);
    }
}
