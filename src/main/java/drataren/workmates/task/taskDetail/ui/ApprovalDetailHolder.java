/*
 * Binds one approval entry to a list row: a title from the approved or denied status, the
 * approver, a status label and colour, the comment, and a signature block. onInitialize looks up
 * every view once and applies the journal typeface to the typed signature text when one is
 * available. onBindData fills the views and then sets each part's visibility. A signature appears
 * as a drawn SignatureView, an image loaded from its resource id, or a plain-text fallback.
 */
package drataren.workmates.task.taskDetail.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.view.RatioImageView;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.view.SignatureView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.ApprovalDetailUIModel;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class ApprovalDetailHolder  extends RecyclerViewHolder<ApprovalDetailUIModel> {
    private TextView _txtTitle;
    private TextView _txtStatus;
    private TextView _txtComment;
    private TextView _txtCommentDetail;
    private TextView _txtSignature;
    private TextView _txtSignatureName;
    private TextView _txtSignatureTime;
    private TextView _txtSignatureText;
    private TaskPeopleView _peopleView;
    private SignatureView _signatureView;
    private RatioImageView _signImageView;
    private View _signatureContentView;
    private ViewGroup _signatureInfoView;
    private View _separatorView;

    public ApprovalDetailHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        this._txtTitle= (TextView) this.findViewById(R.id.txtTitle);
        this._txtStatus= (TextView) this.findViewById(R.id.txtStatus);
        this._txtComment= (TextView) this.findViewById(R.id.txtComment);
        this._txtSignature= (TextView) this.findViewById(R.id.txtSignature);
        this._separatorView= this.findViewById(R.id.separatorView);
        this._txtSignatureText= (TextView) this.findViewById(R.id.txtSignatureText);
        this._txtCommentDetail= (TextView) this.findViewById(R.id.txtCommentDetail);
        this._txtSignatureName= (TextView) this.findViewById(R.id.txtSignatureName);
        this._txtSignatureTime= (TextView) this.findViewById(R.id.txtSignatureTime);
        this._peopleView= (TaskPeopleView) this.findViewById(R.id.peopleView);
        this._signatureView= (SignatureView) this.findViewById(R.id.signatureView);
        this._signImageView= (RatioImageView) this.findViewById(R.id.signImageView);
        this._signatureInfoView= (ViewGroup) this.findViewById(R.id.signatureInfoView);
        this._signatureContentView= this.findViewById(R.id.signatureContentView);

        Typeface typeface = UIHelper.getJournalTypeface();
        if(typeface != null)
            this._txtSignature.setTypeface(typeface);
    }

    @Override
    public void onBindData(ApprovalDetailUIModel model) {
        // Without detail the method returns before touching any view, so a recycled row keeps
        // whatever it showed last.
        if(model.detail == null) return;

        String title = "";
        // Any status other than Approved or Denied leaves the title empty.
        if(model.detail.approvalStatus == TimeOffStatusType.Approved) title = this.itemView.getContext().getString(R.string.Approved_by);
        else if(model.detail.approvalStatus == TimeOffStatusType.Denied) title = this.itemView.getContext().getString(R.string.Denied_by);
        boolean isSystemAdmin = model.detail.isAutoApproved || model.approver == null;
        final String resourceId = model.detail.signature != null ? model.detail.signature.getResourceId() : null;
        final String signature = model.detail.signature != null ? model.detail.signature.getUserSignature() : null;

        String name = isSystemAdmin ? this.itemView.getContext().getString(R.string.System_Admin) : model.approver.fullName;
        String dateTime = TaskHelper.getPeopleTaskDateString(this.itemView.getContext(), name, model.detail.createdOn);

        // This must run before hasSign is read, because hasSign reports what the SignatureView
        // accepted from this string.
        this._signatureView.addSignature(signature);

        this._txtCommentDetail.setText(model.detail.comment);
        this._txtStatus.setBackgroundColor(this.itemView.getResources().getColor(TimeOffHelper.getTimeOffStatusColor(model.detail.approvalStatus)));
        this._txtTitle.setText(title);
        this._peopleView.bindData(model.approver, dateTime, true, isSystemAdmin);
        // An auto-approved entry gets the Auto_Approved label, but its background colour still
        // comes from approvalStatus.
        if(!model.detail.isAutoApproved)
            this._txtStatus.setText(TimeOffHelper.getTimeOffStatus(this.itemView.getContext(), model.detail.approvalStatus));
        else
            this._txtStatus.setText(this.itemView.getContext().getString(R.string.Auto_Approved));

        boolean hasSign = this._signatureView.hasSign();
        boolean hasResource = !StringHelper.isEmpty(resourceId);
        boolean hasSignature= !StringHelper.isEmpty(signature);
        boolean hasComment = !StringHelper.isEmpty(model.detail.comment);
        // The signature text is set only when the SignatureView did not take it, which matches the
        // text view's visibility rule below.
        this._txtSignature.setText(hasSign ? null : signature);
        this._txtSignatureName.setText(model.approver != null ? model.approver.fullName : null);
        // When resourceId is empty the image view is hidden by the hasResource check below.
        ImageHelper.loadImageFromApi(this._signImageView, WebApiUrl.getResourceUrl(resourceId), null);
        this._txtSignatureTime.setText(DateHelper.INSTANCE.fullDateTimeStr(this.itemView.getResources(), this.model.detail.createdOn));

        // A drawn signature and an image can both show, and the text shows only when neither does.
        // With only a signature string that SignatureView rejects, the text, separator, label,
        // info and content views show; with no signature data at all, the whole block is hidden.
        UIHelper.setVisibility(this._signatureView, hasSign);
        UIHelper.setVisibility(this._signImageView, hasResource);
        UIHelper.setVisibility(this._txtSignature, !hasSign && !hasResource);
        UIHelper.setVisibility(this._separatorView, hasSign || hasResource || hasSignature);
        UIHelper.setVisibility(this._txtSignatureText, hasSign || hasResource || hasSignature);
        UIHelper.setVisibility(this._signatureInfoView, hasSign || hasResource || hasSignature);
        UIHelper.setVisibility(this._signatureContentView, hasSign || hasResource || hasSignature);
        UIHelper.setVisibility(this._txtComment, hasComment);
        UIHelper.setVisibility(this._txtCommentDetail, hasComment);
    }
}
