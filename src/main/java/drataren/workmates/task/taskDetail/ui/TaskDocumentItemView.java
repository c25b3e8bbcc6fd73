/*
 * Shows one task document as a row: a file-type icon chosen from the name's extension, the name,
 * the formatted size and an optional X icon. Tapping the row builds an Attachment from the
 * document and opens TaskFileViewerActivity. Tapping the X asks for confirmation, and Yes passes
 * the document's resourceId and the row's frame to the delete listener. The X click listener is
 * attached only inside setMargins, and the delete listener must be set before Yes can be handled.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.task.taskDetail.models.DialogData;
import drataren.workmates.task.taskDetail.models.constants.DialogType;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

import rx.functions.Action0;
import rx.functions.Action2;

public class TaskDocumentItemView extends LinearLayout implements View.OnClickListener {
	private ImageView _imgFileIcon;
	private TextView _txtFileName;
	private TextView _txtFileSize;
	private TransformImage _xIcon;
	private TaskDocument _taskDocument;
	private ConfirmationDialog _confirmationDialog;
	private Action2<String, FrameLayout> _deleteAction;
	private FrameLayout _documentItem;
	private Context _context;
	private String _taskId;
	private boolean _canCompleteTask;

	/**
	 * The fields are assigned before _init and bindData because bindData reads _context and
	 * _canCompleteTask.
	 */
	public TaskDocumentItemView(Context context, TaskDocument taskDocument, TaskStatus taskStatus, TaskType taskType, String taskId, boolean canCompleteTask) {
		super(context);
		this._context = context;
		this._taskDocument = taskDocument;
		this._taskId = taskId;
		this._canCompleteTask = canCompleteTask;
		_init();
		bindData(taskDocument, taskStatus, taskType);
		this.setOnClickListener(this);
	}

	private void _init() {
		LayoutInflater inflater = LayoutInflater.from(_context);
		inflater.inflate(R.layout.task_document_item, this);
		_txtFileName = findViewById(R.id.attachedFileName);
		_imgFileIcon = findViewById(R.id.attachedFileIcon);
		_txtFileSize = findViewById(R.id.txtAttachedFileSize);
		_xIcon = findViewById(R.id.xIcon);
		_documentItem = findViewById(R.id.documentItem);

		// One dialog is created per row. No only dismisses it; Yes dismisses it and then calls
		// _deleteAction, which relies on setDeleteListener having been called.
		_confirmationDialog = new ConfirmationDialog(this.getContext());
		_confirmationDialog.setOnActionNoClickListener(new Action0() {
			@Override
			public void call() {
				_confirmationDialog.dismiss();
			}
		});
		_confirmationDialog.setOnActionYesClickListener(new Action0() {
			@Override
			public void call() {
				_confirmationDialog.dismiss();
				_deleteAction.call(_taskDocument.resourceId, _documentItem);
			}
		});
	}

	public void bindData(TaskDocument taskDocument, TaskStatus taskStatus, TaskType taskType) {
		// A null document leaves the inflated layout unfilled.
		if (taskDocument == null) return;

		String fileExtension = ShareHelper.INSTANCE.getFileExtension(taskDocument.name);
		int fileIcon = ShareHelper.INSTANCE.getFileIconItem(null, fileExtension);

		this._taskDocument = taskDocument;
		this._imgFileIcon.setImageResource(fileIcon);
		this._txtFileName.setText(taskDocument.name);

		// The X is shown only for DOCUMENT_REQUEST tasks the user can complete, when the row is an
		// in-flight upload or the task is CURRENT. For example, a finished file on a COMPLETED
		// task gets no X, but an uploading placeholder on the same task does.
		boolean isDocumentRequest = taskType == TaskType.DOCUMENT_REQUEST && (taskDocument.isUpload || taskStatus.equals(TaskStatus.CURRENT)) && _canCompleteTask;
		this._xIcon.setVisibility(isDocumentRequest ? VISIBLE : GONE);
		this._txtFileSize.setText(FileHelper.formatFileSize(_context, taskDocument.sizeInBytes));
		// The size is hidden exactly when the task is DOCUMENT_REQUEST, CURRENT and completable,
		// so editable rows show the X in the size's place. taskStatus must be non-null whenever
		// taskType is DOCUMENT_REQUEST.
		_txtFileSize.setVisibility(taskType == TaskType.DOCUMENT_REQUEST && taskStatus.equals(TaskStatus.CURRENT) && _canCompleteTask ? GONE : VISIBLE);
		// The overlay background marks a placeholder that is still uploading; a finished document
		// has no background.
		_documentItem.setBackground(taskDocument.isUpload ? new ColorDrawable(getResources().getColor(R.color.bg_overlay)) : null);
	}

	public void setMargins(int left, int top, int right, int bottom) {
		// The cast assumes the parent gives LinearLayout params, or none yet.
		LinearLayout.LayoutParams params = (LayoutParams) getLayoutParams();
		if (params == null) {
			params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(params);
			// The X listener is wired only on the first call, when there are no params, so a row
			// whose params were already set never gets X clicks.
			_xIcon.setOnClickListener(_xIconOnClick);
		}
		params.setMargins(left, top, right, bottom);
	}

	/**
	 * Handle event when user click on X icon
	 */
	private final OnClickListener _xIconOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks on the X are ignored while the document is still uploading.
			if (_taskDocument.isUpload) return;

			// The confirmation text uses the name as displayed in the row.
			DialogData dialogData = new DialogData(getContext(), DialogType.RemoveFile, String.valueOf(_txtFileName.getText()));
			_confirmationDialog.bindData(dialogData);
			_confirmationDialog.show();
		}
	};

	@Override
	public void onClick(View view) {
		// Only the id, size and name are copied; the viewer identifies the file by resourceId
		// together with the task id.
		Attachment attachment = new Attachment();
		attachment.id = _taskDocument.resourceId;
		attachment.sizeInBytes = _taskDocument.sizeInBytes;
		attachment.name = _taskDocument.name;
		TaskFileViewerActivity.startActivity(_context, attachment, _taskId);
	}

	public void setDeleteListener(Action2<String, FrameLayout> listener) {
		_deleteAction = listener;
	}
}
