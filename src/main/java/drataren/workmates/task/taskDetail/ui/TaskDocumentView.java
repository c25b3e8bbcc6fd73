/*
 * Runs the document-upload section of a task: it lists the task's documents oldest first, shows a
 * count in the title and drives one upload at a time. Picking a file from the upload button sets
 * tmpInfo and calls startUpload. startUpload builds a placeholder document tagged "UPLOADING",
 * adds its row and starts UploadDocumentAction with a Cancellation object shared by every upload
 * of this view. uploadChanging animates the progress bar, restartUpload either shows a timeout
 * error row or retries, and cancelUploading raises the cancel flag and rebinds. A non-null
 * _currentUploadDocument is the in-progress state that bindDocument keeps across rebuilds unless
 * told the upload was cancelled.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.dialog.CameraDialog;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.RoundPrimaryButton;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.action.DeleteDocumentAction;
import drataren.workmates.task.taskDetail.action.UploadDocumentAction;
import drataren.workmates.task.taskDetail.models.constants.ResponseCode;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public class TaskDocumentView extends TaskDetailView {
	public static final int READ_REQUEST_CODE = 1337;
	public static final int READ_REQUEST_PICTURE_CODE = 1338;
	/**
	 * The duration passed to every animatePercentageProgress call that swaps the button for the
	 * progress display.
	 */
	public static final int UPLOAD_BTN_DURATION = 800;
	/**
	 * Upload cap: at 10 documents the button is disabled and a click shows a warning instead of
	 * the picker.
	 */
	public static final int TOTAL_LIMIT = 10;
	private LinearLayout _documentContainer;
	private RoundPrimaryButton _btnUploadFile;
	private TextView _txtUploadProgress;
	private RelativeLayout _btnUploadGroup;
	private ProgressBar _uploadProgressBar;
	private TextView _txtTitle;

	private String _taskId;
	private TaskStatus _taskStatus;
	private boolean _isLoaded, _canCompleteTask;
	private TaskType _taskType;
	/**
	 * Non-null from startUpload until a cancel, or until the user dismisses an error row;
	 * isUploading reports exactly this.
	 */
	private TaskDocument _currentUploadDocument;
	private UploadDocumentAction _uploadDocumentAction;
	/**
	 * Shared by all uploads; _cancelUploaded sets the flag and _reTryUploadAction clears it before
	 * each start.
	 */
	private FileHelper.Cancellation _cancellation;
	/**
	 * _currentTotalFiles is the count last painted green by setEnableTxtComplete, and 0 after a grey
	 * paint. It is used to skip repainting.
	 */
	private int _currentTotalFiles = 0, _totalFiles;

	/**
	 * This constructor and the two attribute constructors do not inflate anything; only the
	 * constructor taking a task id calls _initialize, which every other method needs for its child
	 * views.
	 */
	public TaskDocumentView(Context context) {
		super(context);
	}

	/**
	 * Cancel uploaded file action
	 */
	private final Action0 _cancelUploaded = new Action0() {
		@Override
		public void call() {
			// The null check covers views built without _initialize, where no Cancellation exists.
			if (_cancellation != null) {
				_cancellation.isCancel = true;
			}
		}
	};

	/**
	 * Delete uploaded file action
	 */
	private final Action2<String, FrameLayout> _deleteUploaded = new Action2<String, FrameLayout>() {
		@Override
		public void call(String taskDocumentId, FrameLayout documentItem) {

			// The row is removed at once, before the server delete request is started.
			_documentContainer.removeView(documentItem);
			(new DeleteDocumentAction(_taskId, taskDocumentId)).start();
		}
	};

	/**
	 * Remove error item
	 */
	private final Action1<LinearLayout> _removeErrorItemListener = new Action1<LinearLayout>() {
		@Override
		public void call(LinearLayout errorItem) {
			// Dismissing an error row brings the upload button back and clears the current upload,
			// so isUploading turns false.
			AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);
			errorItem.setVisibility(View.GONE);
			_currentUploadDocument = null;
		}
	};

	/**
	 * Handle event when user click on upload button
	 */
	private final View.OnClickListener _btnUploadFileOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Clicks are ignored until bindDocument has reported the task as loaded.
			if (!_isLoaded) {
				return;
			}

			// Offline clicks are dropped only while the button is also disabled.
			if (NetworkHelper.isOffline() && !_btnUploadFile.isEnable()) {
				return;
			}

			// For example, with 10 documents already attached the warning is shown and no picker
			// opens.
			if (_totalFiles >= TOTAL_LIMIT) {
				SnackBarMessage.show(getContext().getResources().getString(R.string.task_upload_reach_10_files), SnackBarMessage.MessageType.Warning);
				return;
			}
			if (activity == null) {
				return;
			}
			CameraDialog cameraDialog = new CameraDialog(activity, false, true, true);
			// Only the first selected file is used; an empty or null selection does nothing.
			cameraDialog.setSelectAction(fileInfoList -> {
				if (fileInfoList == null || fileInfoList.isEmpty()) {
					return;
				}

				SelectFileInfo fileInfo = fileInfoList.get(0);
				// An oversized file is rejected with an error naming 100MB as the limit.
				if (!ShareHelper.INSTANCE.validFileSize(fileInfo.sizeInBytes)) {
					SnackBarMessage.showError(String.format(getContext().getString(R.string.Upload_failed_Please_upload_documents), "100MB"));
					return;
				}
				// tmpInfo lives only across the startUpload call, which reads it into the
				// placeholder document; clearing it afterwards makes any later startUpload without
				// a fresh pick return early.
				tmpInfo = CameraHelper.toApiFileInfo(fileInfo);
				startUpload(null, _taskStatus, _taskType);
				// The callback receives false once the upload has been started.
				if (completeAction != null) {
					completeAction.call(false);
				}
				tmpInfo = null;
			});
			cameraDialog.show();
		}
	};

	public TaskDocumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaskDocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TaskDocumentView(Context context, String taskID, TaskStatus taskStatus) {
		this(context);
		_initialize(context, taskID, taskStatus);
	}

	/**
	 * The layout is inflated into this view itself, so the lookups below find its children.
	 */
	private void _initialize(Context context, String taskID, TaskStatus taskStatus) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup taskDocumentView = (ViewGroup) inflater.inflate(R.layout.task_upload_document, this);

		_documentContainer = taskDocumentView.findViewById(R.id.documentContainer);
		_btnUploadFile = taskDocumentView.findViewById(R.id.btnUploadFile);
		_btnUploadGroup = taskDocumentView.findViewById(R.id.btnUploadGroup);
		_btnUploadFile.setOnClickListener(_btnUploadFileOnClick);
		_uploadProgressBar = taskDocumentView.findViewById(R.id.uploadProgressBar);
		_uploadProgressBar.setProgress(0);
		_txtUploadProgress = taskDocumentView.findViewById(R.id.txtUploadProgress);
		_txtTitle = taskDocumentView.findViewById(R.id.txtTitle);

		_taskStatus = taskStatus;
		_taskId = taskID;
		_uploadDocumentAction = new UploadDocumentAction();
		_cancellation = new FileHelper.Cancellation();
	}

	/**
	 * Upload file changing percentage event
	 *
	 * @param percentage value
	 */
	@Override
	public void uploadChanging(int percentage) {
		// Progress events are ignored when no upload is current.
		if (_currentUploadDocument != null) {
			AnimationHelper.animateProgress(percentage, _txtUploadProgress, _uploadProgressBar, null).start();
		}
	}

	/**
	 * Bind task document view data
	 *
	 * @param task entity
	 */
	@Override
	public void bindDocument(Task task, boolean isCancel, boolean isLoaded) {
		super.bindDocument(task, isCancel, isLoaded);
		if (task == null)
			return;
		// An empty list replaces null on the task itself, so the size and sort below work.
		if (task.documents == null) {
			task.documents = new ArrayList<>();
		}
		// Completion is denied when the task has no action options.
		_canCompleteTask = task.taskActionOptions != null && task.taskActionOptions.canComplete;
		_taskStatus = TaskHelper.getTaskStatus(task.status);
		_taskType = TaskHelper.getTaskType(task.type);
		_isLoaded = isLoaded;
		_totalFiles = task.documents.size();

		// For example, 3 documents give the title text followed by " (3)"; with none, only the
		// title text is shown.
		_txtTitle.setText(_totalFiles > 0 ? getContext().getString(R.string.uploaded_document) + " (" + _totalFiles + ")" : getContext().getString(R.string.uploaded_document));
		// The button is enabled only with fewer than 10 documents and loaded data.
		_btnUploadFile.setEnabled(_totalFiles < TOTAL_LIMIT && _isLoaded);
		// The upload group is shown only for CURRENT tasks the user can complete.
		boolean visible = _taskStatus.equals(TaskStatus.CURRENT) && _canCompleteTask;
		_btnUploadGroup.setVisibility(visible ? VISIBLE : GONE);

		// Every bind rebuilds all rows from scratch; the sort below reorders task.documents in
		// place.
		_documentContainer.removeAllViews();

		_sortByDate(task.documents);

		// The placeholder row, if kept, is appended after the sorted documents.
		_addAllItemToView(task, isCancel);
		// With isCancel true the progress resets to 0%, the button returns and the document-saved
		// message is shown.
		_resetProgressBarToDefault(isCancel);
	}

	@Override
	public boolean isUploading() {
		return _currentUploadDocument != null;
	}

	/**
	 * Cancel uploading document
	 *
	 * @param task entity
	 */
	@Override
	public void cancelUploading(Task task) {
		// Raising the flag first lets the running action see the cancel; the rebind with isCancel
		// true then drops the placeholder.
		_cancelUploaded.call();
		bindDocument(task, true, true);
	}

	/**
	 * @param tmpUri       temp upload uri
	 * @param taskStatus   current
	 * @param taskTypeEnum type of task
	 */
	@Override
	public void startUpload(Uri tmpUri, TaskStatus taskStatus, TaskType taskTypeEnum) {
		// Proceeds only from the picker callback, which sets tmpInfo just before calling this.
		if (tmpInfo == null) {
			return;
		}

		// When offline the button is shown rather than the progress display, but the placeholder
		// is still added and the upload still started.
		if (NetworkHelper.isOffline()) {
			AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);
		} else {
			AnimationHelper.animatePercentageProgress(_btnUploadFile, _txtUploadProgress, _uploadProgressBar, UPLOAD_BTN_DURATION);
		}

		// Replaces any earlier current upload with a new placeholder built from tmpInfo.
		_currentUploadDocument = _buildCurrentUploadDocument(_taskId);
		_addDocumentItem(_currentUploadDocument, taskStatus, taskTypeEnum);
		_reTryUploadAction(_cancellation, _uploadDocumentAction);
	}

	/**
	 * Re Upload file
	 *
	 * @param task   entity
	 * @param cancel uploaded
	 */
	@Override
	public void restartUpload(Task task, boolean cancel, TaskStatus taskStatus) {

		// Does nothing unless an upload is current.
		if (!isUploading()) {
			return;
		}

		// Any earlier error row is removed, so at most one error row stays in the container.
		UploadErrorItemView errorItemView = _documentContainer.findViewWithTag("ERROR_UPLOADING");
		if (errorItemView != null) {
			_documentContainer.removeView(errorItemView);
		}

		// cancel false turns the upload into a timeout error row with the button disabled; cancel
		// true retries the same placeholder.
		if (!cancel) {
			_btnUploadFile.setEnabled(false);
			AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);
			_addErrorItemView(_documentContainer, _currentUploadDocument.name, ResponseCode.TIME_OUT_ERROR);
		} else {
			_btnUploadFile.setEnabled(_totalFiles < TOTAL_LIMIT && _isLoaded);
			AnimationHelper.animatePercentageProgress(_btnUploadFile, _txtUploadProgress, _uploadProgressBar, UPLOAD_BTN_DURATION);
			// check item existing
			TaskDocumentItemView taskDocumentItemView = _documentContainer.findViewWithTag("UPLOADING");
			// The placeholder row is re-added only if no row tagged "UPLOADING" remains; this path
			// needs a non-null task.
			if (taskDocumentItemView == null) {
				_addDocumentItem(_currentUploadDocument, taskStatus, TaskHelper.getTaskType(task.type));
			}
			// The retry reuses the same action and Cancellation objects.
			_reTryUploadAction(_cancellation, _uploadDocumentAction);
		}
	}

	@Override
	public void setEnableTxtComplete(View allCompleteLayout, View separatorView, boolean requiredChecklist) {
		// Nothing is painted when both views are null, and the repaint counter is left unchanged.
		if (allCompleteLayout == null && separatorView == null) {
			return;
		}
		// Skips the repaint when the views were last painted green for the same count, the checklist
		// is required and there is at least one file. Both views turn green only with at least one
		// file and requiredChecklist.
		if (_currentTotalFiles == _totalFiles && requiredChecklist && _totalFiles != 0) {
			return;
		}
		// For example, 2 files with the checklist required paint green and record 2, so a repeat
		// call with 2 files is skipped; without the checklist both views go grey and 0 is
		// recorded.
		_currentTotalFiles = requiredChecklist ? _totalFiles : 0;
		boolean enable = _totalFiles != 0 && requiredChecklist;
		if (allCompleteLayout != null) {
			allCompleteLayout.setBackgroundColor(ShareHelper.INSTANCE.getColor(getContext(), enable ? R.color.green : R.color.line_separate_color));
		}

		if (separatorView != null) {
			separatorView.setBackgroundColor(ShareHelper.INSTANCE.getColor(getContext(), enable ? R.color.green : R.color.line_separate_color));
		}
	}

	/**
	 * Has document attached
	 *
	 * @return boolean
	 */
	@Override
	public boolean hasDocument() {
		// This counts only the documents from the last bind; an in-flight upload is not included.
		return _totalFiles > 0;
	}

	/**
	 * Sort by date
	 *
	 * @param taskDocuments list
	 */
	private void _sortByDate(List<TaskDocument> taskDocuments) {
		// Sorts ascending by uploadedDate; natural-order comparison needs every uploadedDate to be
		// non-null.
		taskDocuments.sort(Comparator.comparing(taskDocument -> taskDocument.uploadedDate));
	}

	private TaskDocument _buildCurrentUploadDocument(String taskId) {

		TaskDocument taskDocument = new TaskDocument();
		// fileSize is narrowed to fit the int field.
		taskDocument.sizeInBytes = (int) tmpInfo.fileSize;
		// The placeholder is stamped with the current time; it is not sorted with the other
		// documents but appended after them.
		taskDocument.uploadedDate = new Date();
		taskDocument.name = tmpInfo.name;
		taskDocument.fileInfo = tmpInfo;
		taskDocument.taskId = taskId;
		// isUpload marks the placeholder: it gets the overlay, the "UPLOADING" tag, and its X
		// click is ignored.
		taskDocument.isUpload = true;

		return taskDocument;
	}

	/**
	 * Reset progress bar
	 *
	 * @param ifUploaded success status
	 */
	private void _resetProgressBarToDefault(boolean ifUploaded) {
		// Only the cancel path, isCancel true, resets the progress and shows the saved message.
		if (ifUploaded) {
			_txtUploadProgress.setText("0%");
			_uploadProgressBar.setProgress(0);
			SnackBarMessage.show(getContext().getResources().getString(R.string.your_document_saved), SnackBarMessage.MessageType.Notification);
			AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);
		}
	}

	/**
	 * Add all item to view
	 *
	 * @param task entity
	 */
	private void _addAllItemToView(Task task, boolean isCancel) {
		for (TaskDocument taskDocument : task.documents) {
			// Each document gets the task id, which later requests for that document may read.
			taskDocument.taskId = task.getId();
			_addDocumentItem(taskDocument, TaskHelper.getTaskStatus(task.status), TaskHelper.getTaskType(task.type));
		}

		// The placeholder survives a rebind unless the bind reports a cancel.
		_currentUploadDocument = isCancel ? null : _currentUploadDocument;
		_addDocumentItem(_currentUploadDocument, TaskHelper.getTaskStatus(task.status), TaskHelper.getTaskType(task.type));
	}

	private void _addErrorItemView(LinearLayout container, String fileName, int errorCode) {
		UploadErrorItemView errorItemView = new UploadErrorItemView(this.getContext(), fileName, errorCode);
		errorItemView.setTag("ERROR_UPLOADING");
		errorItemView.setRemoveErrorListener(_removeErrorItemListener);
		container.addView(errorItemView);
	}

	/**
	 * Add document item
	 *
	 * @param taskDocument item
	 */
	private void _addDocumentItem(TaskDocument taskDocument, TaskStatus taskStatus, TaskType taskType) {
		if (taskDocument == null)
			return;
		// An error response code produces an error row instead of a document row; the row is named
		// after the current upload, so it assumes the failing document is that upload.
		if (TaskHelper.isErrorCode(taskDocument.responseCode)) {
			AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);
			_addErrorItemView(_documentContainer, _currentUploadDocument.name, taskDocument.responseCode);
		} else {
			TaskDocumentItemView documentItemView = new TaskDocumentItemView(getContext(), taskDocument, taskStatus, taskType, _taskId, _canCompleteTask);
			documentItemView.bindData(taskDocument, taskStatus, taskType);
			// setMargins also wires the row's X click, since a new row has no layout params yet.
			documentItemView.setMargins(0, 0, 0, 10);
			documentItemView.setDeleteListener(_deleteUploaded);
			// The tag lets restartUpload find the placeholder row.
			documentItemView.setTag(taskDocument.isUpload ? "UPLOADING" : null);
			_documentContainer.addView(documentItemView);
		}
	}

	private void _reTryUploadAction(FileHelper.Cancellation cancellation, UploadDocumentAction uploadDocumentAction) {
		// Clearing the flag keeps an earlier cancel from stopping this start.
		cancellation.isCancel = false;
		uploadDocumentAction.setTaskDocument(_currentUploadDocument);
		uploadDocumentAction.setCancellation(cancellation);
		uploadDocumentAction.start();
	}
}
