/*
 * Collects a user's signature in one of three modes, then submits it either to confirm a social
 * post or to run an action on a task. The mode can be a freehand drawing, the user's full name
 * shown in a signature typeface, or an uploaded image that is cropped first. The static starters
 * pack extras that onCreateContentView reads back, and those extras decide the title, the action
 * text and where the signature is sent. _updateSignature is the single place that switches mode:
 * it writes _signType, shows or hides the mode's views, and enables the header action only when
 * that mode holds a usable signature. The mode used for the last successful submit is saved in
 * AuthStore and restored on the next open.
 */
package drataren.workmates.social.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.feed.ui.activity.AnnounceHeaderActivity;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.dialog.CameraDialog;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.view.RatioImageView;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.SignatureData;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.ui.view.SignatureEditView;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.models.ApprovalData;
import drataren.workmates.task.taskDetail.models.TaskStatusData;

public class SignatureActivity extends ProcessActivity {

    //region Fields
    private SignType _signType = SignType.DRAW;
    /**
     * Read from the requested orientation, so any value other than portrait starts as landscape;
     * the zoom button flips it and requests the matching orientation.
     */
    private boolean _isPortrait;
    private String _postId, _taskId, _action, _comment;
    private boolean _isSocialPost, _isApprove;
    private SignatureType _signatureType;
    /**
     * The picked image; cropPath is filled only once the crop screen returns, and hasImage in
     * _updateSignature tests that field rather than path.
     */
    private ApiFileInfo _fileInfo;

    private View _infoView, _portraitView, _signEmptyView, _landscapeView, _uploadEmptyView, _signatureHeaderView;
    private TextView _txtRecommendSize, _txtUser, _txtTime, _txtDraw, _txtUpload, _txtWarning, _txtUsername, _txtSignature;
    private RatioImageView _signImageView;
    private SignatureEditView _signEditView;
    private ImageView _imgProfile;

    private TransformImage _imgZoom, _imgErase, _imgZoomL, _imgEraseL, _imgRemove;

    private HeaderActionView _actionView;
    //endregion

    //region Event
    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Handles the crop screen's result: a crop path is shown in the image view and switches to
        // image mode.
        lifeCycle.addOnActivityResult((requestCode, resultCode, dataIntent) -> {
            if (resultCode == RESULT_OK && dataIntent != null) {
                if (requestCode == ActivityHelper.INSTANCE.requestData()) {
                    Serializable obj = dataIntent.getSerializableExtra(ActivityHelper.INSTANCE.dataParams());
                    DataParams dataParams = obj instanceof DataParams ? (DataParams) obj : null;
                    if (dataParams == null) return;

                    String cropPath = dataParams.getCropImagePath();
                    if (_fileInfo == null || cropPath == null) return;

                    ImageHelper.loadImageFromFile(_signImageView, cropPath, null);
                    _fileInfo.cropPath = cropPath;
                    _updateSignature(SignType.IMAGE);
                }
            } else if (_fileInfo != null && _fileInfo.cropPath == null) {
                _fileInfo = null;
            }
        });
    }
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.signature_activity);

        //region Get data
        _postId = getIntent().getStringExtra("$postId");
        // Exactly one of $postId and $taskId is set by the starters below, and the action listener
        // checks the post id first.
        _taskId = getIntent().getStringExtra("$taskId");
        _action = getIntent().getStringExtra("$action");
        _comment = getIntent().getStringExtra("$comment");
        _isApprove = getIntent().getBooleanExtra("$isApprove", false);

        // A null type marks the approve or deny flow started by startActivityResult; the other
        // task starter passes a type.
        Serializable obj = getIntent().getSerializableExtra("$signatureType");
        if (obj instanceof SignatureType)
            _signatureType = (SignatureType) obj;

        People me = AuthenticationStore.getUser();
        String fullName = me != null ? me.fullName : null;

        _isPortrait = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // A non-empty post id selects the confirm-and-sign flow for titles, the submit target and
        // the warning text.
        _isSocialPost = !StringHelper.isEmpty(_postId);
        //endregion

        //region Init view
        _actionView = findViewById(R.id.headerActionView);
        _actionView.setTextColor(ShareHelper.INSTANCE.getColor(this, R.color.colorPrimaryDark));

        _infoView = findViewById(R.id.infoView);
        _portraitView = findViewById(R.id.portraitView);
        _signEditView = findViewById(R.id.signEditView);
        _signEmptyView = findViewById(R.id.signEmptyView);

        _landscapeView = findViewById(R.id.landscapeView);
        _uploadEmptyView = findViewById(R.id.uploadEmptyView);
        _txtRecommendSize = findViewById(R.id.txtRecommendSize);

        _signatureHeaderView = findViewById(R.id.signatureHeaderView);
        _txtUser = findViewById(R.id.txtUser);
        _txtTime = findViewById(R.id.txtTime);
        _txtDraw = findViewById(R.id.txtDraw);
        _txtUpload = findViewById(R.id.txtUpload);
        _txtWarning = findViewById(R.id.txtWarning);
        _txtUsername = findViewById(R.id.txtUsername);
        _txtSignature = findViewById(R.id.txtSignature);

        _imgZoom = findViewById(R.id.imgZoom);
        _imgErase = findViewById(R.id.imgErase);
        _imgZoomL = findViewById(R.id.imgZoomL);
        _imgEraseL = findViewById(R.id.imgEraseL);
        _imgRemove = findViewById(R.id.imgRemove);

        _imgProfile = findViewById(R.id.imgProfile);
        _signImageView = findViewById(R.id.signImageView);

        if (_isSocialPost) {
            _actionView.setActionText(getString(R.string.done));
            _actionView.setTitle(getString(R.string.Confirm_and_Sign));
        } else if (_signatureType == SignatureType.TASK) {
            _txtWarning.setBackground(null);
            _actionView.setTitle(getString(R.string.Signature));
            _actionView.setActionText(getString(R.string.Complete));
            _txtWarning.setText(getString(R.string.You_need_to_provide_your_signature));
            _txtWarning.setTextColor(ShareHelper.INSTANCE.getColor(this, R.color.text_header_color));
        } else {
            _actionView.setActionText(getString(R.string.Submit));
            _actionView.setTitle(getString(_isApprove ? R.string.Approve_Request : R.string.Deny_Request));
        }

        Typeface signature = UIHelper.getJournalTypeface();
        if (signature != null) {
            _txtSignature.setTypeface(signature);
        }
        //endregion

        //region Events
        _actionView.setActionListener(() -> {
            String signData = null;
            ApiFileInfo fileInfo = null;

            // In drawing mode the stroke data is scaled so the view height maps to 150; a 600 px
            // tall view gives a ratio of 0.25.
            if (_signType == SignType.DRAW) {
                int dragHeight = _signEditView.getHeight();
                float ratio = 150f / dragHeight;

                signData = SocialItemHelper.parseSignature(_signEditView.getData(), ratio);
            } else if (_signType != SignType.NAME) {
                if (_signType == SignType.IMAGE && _fileInfo != null) {
                    try {
                        File file = new File(_fileInfo.cropPath);
                        // If the cropped file no longer exists, fileInfo stays null and the empty
                        // check below stops the submit with no message.
                        if (file.exists()) {
                            fileInfo = new ApiFileInfo();
                            fileInfo.name = _fileInfo.name;
                            fileInfo.fileSize = file.length();
                            fileInfo.path = _fileInfo.cropPath;
                            fileInfo.mimeType = _fileInfo.mimeType;
                        }
                    } catch (Throwable e) {
                        SnackBarMessage.showGenericError();
                    }
                }
            } else {
                signData = _txtSignature.getText().toString();
            }

            // Submits only when there is a signature string or a file path; otherwise the tap does
            // nothing, which covers an empty drawing or a missing file.
            if (StringHelper.isEmpty(signData) && (fileInfo == null || fileInfo.path == null))
                return;

            if (!StringHelper.isEmpty(_postId)) {
                SocialItemHelper.confirmMandatory(this, _postId, new SignatureData(signData), fileInfo, () -> {
                    // The mode is saved only after the server call succeeds, so a failed submit
                    // does not change which mode opens next time.
                    AuthStore.Companion.getInstance().setSignType(_signType);
                    RatingHelper.INSTANCE.updateRating();
                    finish();
                });
            } else if (!StringHelper.isEmpty(_taskId)) {
                // A null type means the approve or deny flow, which sends the comment with
                // ApprovalData and reports RESULT_OK to the caller that used startActivityResult.
                if (_signatureType == null) {
                    TaskHelper.executeTaskAction(this, _taskId, new ApprovalData(_comment, signData, _action), fileInfo, () -> {
                        AuthStore.Companion.getInstance().setSignType(_signType);
                        RatingHelper.INSTANCE.updateRating();

                        setResult(RESULT_OK);
                        finish();
                    });
                } else {
                    // With a type set, TaskStatusData is sent without a comment and no result is
                    // set before finishing.
                    TaskHelper.executeTaskAction(this, _taskId, new TaskStatusData(signData, _action), fileInfo, () -> {
                        AuthStore.Companion.getInstance().setSignType(_signType);
                        RatingHelper.INSTANCE.updateRating();

                        finish();
                    });
                }
            }
        }, this::finish);

        // Each stroke reapplies drawing mode so the empty hint hides and the action becomes
        // enabled once the view reports a signature.
        _signEditView.setOnSignAction(() -> _updateSignature(SignType.DRAW));
        _txtUser.setText(fullName);
        // The name mode shows the same full name as the header, so it is null when no user is
        // signed in.
        _txtSignature.setText(fullName);

        // Clearing the image leaves image mode active but empty, so the upload hint reappears, the
        // action is disabled and the remove icon turns grey.
        _imgRemove.setOnClickListener(view -> {
            if (_fileInfo == null) return;

            _fileInfo = null;
            _updateSignature(SignType.IMAGE);
            _signImageView.setImageBitmap(null);

            AnnounceHeaderActivity.Companion.clear();
        });

        _imgZoom.setOnClickListener(_onZoomClick);
        _imgZoomL.setOnClickListener(_onZoomClick);
        _imgErase.setOnClickListener(_onEraseClick);
        _imgEraseL.setOnClickListener(_onEraseClick);

        _signImageView.setOnClickListener(view -> {
            // The picker opens only while no image is held; to pick another, the user must remove
            // the current one first.
            if (_fileInfo == null || _fileInfo.path == null) {
                CameraDialog dlg = new CameraDialog(this, false, true, false);
                dlg.setSelectAction(resultList -> {
                    if (CollectionHelper.isEmpty(resultList)) return;

                    // Only the first selected item is used, and it is stored before cropping so
                    // the result handler can attach the crop path to it.
                    ApiFileInfo fileInfo = CameraHelper.toApiFileInfo(resultList.get(0));
                    if (fileInfo != null) {
                        _fileInfo = fileInfo;

                        DataParams dataParams = new DataParams();
                        dataParams.setImagePath(fileInfo.path);
                        // The crop is requested at scale 0.5, matching the 1000 by 500 size shown
                        // in the recommended size text.
                        dataParams.setCropScale(0.5f);
                        AnnounceHeaderActivity.Companion.startActivityForResult(this, dataParams);
                    }
                });

                dlg.show();
            }
        });

        _txtDraw.setOnClickListener(view -> _updateSignature(SignType.DRAW));
        _txtUpload.setOnClickListener(view -> _updateSignature(SignType.IMAGE));
        _txtUsername.setOnClickListener(view -> _updateSignature(SignType.NAME));
        //endregion

        //region Show signature
        _txtRecommendSize.setText(LocalizeHelper.INSTANCE.strFormat(getString(R.string.recommend_size_number_pixel), "1000\u00d7500"));

        // Restores the saved mode only when it differs from the default drawing mode, and skips
        // image mode while image upload is turned off in settings.
        SignType signType = AuthStore.Companion.getInstance().getSignType();
        boolean isEnabledUploadSignature = SettingHelper.INSTANCE.isUploadImageSignatureEnabled();
        // A restored image mode has no file yet, so it opens on the upload hint with the action
        // disabled.
        if (signType != null && signType != SignType.DRAW && (isEnabledUploadSignature || signType != SignType.IMAGE))
            _updateSignature(signType);
        //endregion

        ShareHelper.INSTANCE.visibleView(_txtUpload, isEnabledUploadSignature);
        UIHelper.setPeopleImageView(_imgProfile, PeopleHelper.getPeopleImageResourceUrl(me));
        // The warning is shown for a post or any task type, and hidden for the approve or deny
        // flow.
        UIHelper.setVisibility(_txtWarning, !StringHelper.isEmpty(_postId) || _signatureType != null);
        _txtTime.setText(DateTimeHelper.format(new Date(), "MMM dd, yyyy"));
    }

    @Override
    protected void onDestroyView() {
        // Called here and when an image is removed, so both paths leave the crop screen's shared
        // state cleared.
        AnnounceHeaderActivity.Companion.clear();

        super.onDestroyView();
    }

    /**
     * Recomputes every mode-dependent view from the given mode plus current drawing and image
     * state; it runs on mode switches, strokes, erases, removals and crop results.
     */
    private void _updateSignature(SignType signType) {
        boolean isDraw = (signType == SignType.DRAW);
        boolean isImage = (signType == SignType.IMAGE);
        boolean isText = (signType == SignType.NAME);
        boolean hasSignature = _signEditView.hasSignature();
        // An image counts only once it has a crop path, so a picked image still waiting to be
        // cropped keeps the action disabled.
        boolean hasImage = _fileInfo != null && !StringHelper.isEmpty(_fileInfo.cropPath);

        _signType = signType;

        _signEditView.enableSign(isDraw);
        _signEditView.drawSignature(isDraw);
        ShareHelper.INSTANCE.visibleView(_imgErase, isDraw);

        ShareHelper.INSTANCE.invisibleView(_imgZoom, isDraw);
        ShareHelper.INSTANCE.invisibleView(_imgZoomL, isDraw);
        ShareHelper.INSTANCE.invisibleView(_imgErase, isDraw);
        ShareHelper.INSTANCE.invisibleView(_imgEraseL, isDraw);

        ShareHelper.INSTANCE.visibleView(_imgRemove, isImage);
        ShareHelper.INSTANCE.visibleView(_signImageView, isImage);

        _txtSignature.setVisibility(isText ? View.VISIBLE : View.GONE);

        ShareHelper.INSTANCE.visibleView(_signEmptyView, isDraw && !hasSignature);
        ShareHelper.INSTANCE.visibleView(_uploadEmptyView, isImage && !hasImage);

        _txtDraw.setBackgroundResource(isDraw ? R.drawable.rounded_view_background : 0);
        _txtUpload.setBackgroundResource(isImage ? R.drawable.rounded_view_background : 0);
        _txtUsername.setBackgroundResource(isText ? R.drawable.rounded_view_background : 0);

        // The name mode is always submittable; drawing needs strokes and image mode needs a
        // cropped file.
        _actionView.enableAction(isText || (isDraw && hasSignature) || (isImage && hasImage));

        // The remove and erase icons turn primary only when there is something to remove or erase,
        // and grey otherwise.
        _imgRemove.setTransformColor(ShareHelper.INSTANCE.getColor(SignatureActivity.this,hasImage ? R.color.colorPrimary : R.color.gray300));
        _imgErase.setTransformColor(ShareHelper.INSTANCE.getColor(SignatureActivity.this,hasSignature ? R.color.colorPrimary : R.color.gray300));
        _imgEraseL.setTransformColor(ShareHelper.INSTANCE.getColor(SignatureActivity.this,hasSignature ? R.color.colorPrimary : R.color.gray300));
    }
    //endregion

    //region zoom
    private final View.OnClickListener _onZoomClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _isPortrait = !_isPortrait;

            // The strokes are rescaled to the current width before the layout swap changes the
            // drawing area.
            _signEditView.scaleSignature(_signEditView.getWidth());

            _portraitView.setVisibility(_isPortrait ? View.VISIBLE : View.GONE);
            _landscapeView.setVisibility(!_isPortrait ? View.VISIBLE : View.GONE);
            _signatureHeaderView.setVisibility(_isPortrait ? View.VISIBLE : View.GONE);
            _txtWarning.setVisibility(_isPortrait && (_isSocialPost || _signatureType != null) ? View.VISIBLE : View.GONE);
            _imgZoom.setImageResource(_isPortrait ? R.drawable.icn_zoom_in : R.drawable.icn_zoom_out);

            // In landscape the drawing area is offset by the info view height plus 8 dp; a 120 px
            // info view at density 2 gives 136 px.
            int statusGap = _isPortrait ? 0 : _infoView.getHeight() + UIHelper.convertDpToPx(_infoView, 8);

            _signEditView.setGapHeight(statusGap);

            setRequestedOrientation(_isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };
    /**
     * Wipes the drawing and reapplies drawing mode, which shows the empty hint and disables the
     * action again.
     */
    private final View.OnClickListener _onEraseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _signEditView.clearSignature();

            _updateSignature(SignType.DRAW);
        }
    };
    //endregion

    //region Static
    public static void startActivity(Context context, String postId) {
        // Starts the post confirmation flow, with no task id and no type.
        Intent intent = getIntent(context, postId, null, false, null, null, null);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String taskId, String action, SignatureType signatureType) {
        // Starts a typed task flow; the caller gets no result back.
        Intent intent = getIntent(context, null, taskId, false, action, null, signatureType);
        context.startActivity(intent);
    }

    public static void startActivityResult(Activity activity, String taskId, boolean isApprove, String action, String comment, int requestCode) {
        // Starts the approve or deny flow for a result; a null type makes completion set
        // RESULT_OK.
        Intent intent = getIntent(activity, null, taskId, isApprove, action, comment, null);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Every extra is always written, even when null, so onCreateContentView reads a value from a
     * previous intent only if it comes from this builder.
     */
    private static Intent getIntent(Context context, String postId, String taskId, boolean isApprove, String action, String comment, SignatureType signType) {
        Intent mIntent = new Intent(context, SignatureActivity.class);

        mIntent.putExtra("$isApprove", isApprove);
        mIntent.putExtra("$signatureType", signType);
        mIntent.putExtra("$comment", comment);
        mIntent.putExtra("$postId", postId);
        mIntent.putExtra("$taskId", taskId);
        mIntent.putExtra("$action", action);

        return mIntent;
    }
    //endregion

    //region inner class
    public enum SignType {
        DRAW, NAME, IMAGE
    }
    /**
     * Marks the kind of task signature; a null value, not NONE, selects the approval payload.
     */
    public enum SignatureType {
        NONE, TASK
    }
    //endregion
}
