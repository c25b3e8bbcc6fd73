/*
 * Shows one failed-upload row for a file. The response status code chooses which messages appear
 * and whether the row uses warning or error styling. The row is inflated, wired and bound in the
 * constructor, with no later rebind. Tapping the close icon passes the row's inner container to
 * the callback set through setRemoveErrorListener. The click calls that callback without a null
 * check, so it must be set before the row can be tapped.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.task.taskDetail.models.constants.ResponseCode;

import rx.functions.Action1;

public class UploadErrorItemView extends LinearLayout {
    private TextView _txtFileName;
    private LinearLayout _txtErrorFormat;
    private LinearLayout _txtErrorSize;
    private LinearLayout _txtErrorLimit;
    private LinearLayout _txtOffline;
    private TransformImage _imgXIconError;
    private Action1<LinearLayout> _removeErrorAction;
    private LinearLayout _documentItemError;
    private LinearLayout _warningIcon;

    /**
     * All content is fixed here, so a different file or code needs a new instance.
     */
    public UploadErrorItemView(Context context, String fileName, int statusCode) {
        super(context);
        _initialize();
        _bindData(fileName, statusCode);
    }

    private void _initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.task_upload_error_item, this);
        _txtFileName = findViewById(R.id.txtFileName);
        _txtErrorFormat = findViewById(R.id.txtErrorFormat);
        _txtErrorSize = findViewById(R.id.txtErrorSize);
        _txtErrorLimit = findViewById(R.id.txtErrorLimit);
        _txtOffline = findViewById(R.id.txtOffline);
        _imgXIconError = findViewById(R.id.xIconError);
        // The listener field is declared below but is already set here, because field initializers
        // run right after super(context) and before _initialize.
        _imgXIconError.setOnClickListener(_btnXIconErrorOnClick);
        _documentItemError = findViewById(R.id.documentItemError);
        _warningIcon = findViewById(R.id.warningIcon);
    }

    // Status codes: 200 ok, 400 format and size, 401 format, 402 size, 403 limit, 504 offline
    private void _bindData(String fileName, int statusCode) {
        // A success code hides the whole row; every other code, including unlisted ones, shows it.
        setVisibility(statusCode == ResponseCode.SUCCESS ? View.GONE : View.VISIBLE);
        _txtFileName.setText(fileName);
        // The common error code shows both the format and the size messages, while the format code
        // shows only the format message.
        _txtErrorFormat.setVisibility((statusCode == ResponseCode.COMMON_ERROR_CODE
                || statusCode == ResponseCode.FORMAT_CODE) ? View.VISIBLE : View.GONE);
        _txtErrorSize.setVisibility((statusCode == ResponseCode.COMMON_ERROR_CODE
                || statusCode == ResponseCode.FILE_SIZE_CODE) ? View.VISIBLE : View.GONE);
        // An unlisted code shows the file name with no message and the error styling.
        _txtErrorLimit.setVisibility(statusCode == ResponseCode.MAXIMUM_FILE_OVER ? View.VISIBLE : View.GONE);
        _txtOffline.setVisibility(statusCode == ResponseCode.TIME_OUT_ERROR ? View.VISIBLE : View.GONE);
        // Only the timeout code gets the warning background and gray close icon; every other code
        // uses the error styling.
        _warningIcon.setBackground(statusCode == ResponseCode.TIME_OUT_ERROR
                ? getContext().getResources().getDrawable(R.drawable.task_document_warning_icon_bg, null)
                : getContext().getResources().getDrawable(R.drawable.task_document_error_icon_bg, null));
        _documentItemError.setBackground(statusCode == ResponseCode.TIME_OUT_ERROR
                ? getContext().getResources().getDrawable(R.drawable.task_document_warning_container_bg, null)
                : getContext().getResources().getDrawable(R.drawable.task_document_error_container_bg, null));
        _imgXIconError.setTransformColor(statusCode == ResponseCode.TIME_OUT_ERROR
                ? getContext().getResources().getColor(R.color.gray)
                : getContext().getResources().getColor(R.color.task_error_color));
    }

    private OnClickListener _btnXIconErrorOnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes the inner container rather than this view, so the callback receives that
            // layout.
            _removeErrorAction.call(_documentItemError);
        }
    };

    /**
     * Replaces any earlier listener; only the latest one is called.
     */
    public void setRemoveErrorListener(Action1<LinearLayout> removeErrorAction) {
        _removeErrorAction = removeErrorAction;
    }
}
