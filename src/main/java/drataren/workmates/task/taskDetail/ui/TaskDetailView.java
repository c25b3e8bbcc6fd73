/*
 * Base layout for one section of a task detail screen. It holds the hosting activity, a temporary
 * picked-file info and URI, and a completion callback for subclasses to use. Every binding, upload
 * and progress method here is an empty default meant to be overridden. hasDocument defaults to
 * true and isUploading to false.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.framework.function.IAction1;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

public class TaskDetailView extends LinearLayout {
	/**
	 * TaskDocumentView sets this only around its startUpload call and clears it afterwards; its
	 * startUpload returns early while this is null.
	 */
	protected ApiFileInfo tmpInfo;
	protected Uri tempUri;
	protected ActivityBase activity;
	/**
	 * TaskDocumentView calls this with false right after a picked file starts uploading.
	 */
	protected IAction1<Boolean> completeAction;

	public TaskDetailView(Context context) {
		super(context);
	}

	public TaskDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaskDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setActivity(ActivityBase activity) {
		this.activity = activity;
	}

	public Uri getTempUri() {
		return tempUri;
	}

	public void setTempUri(Uri tempUri) {
		this.tempUri = tempUri;
	}

	public void setCompleteAction(IAction1<Boolean> completeAction) {
		this.completeAction = completeAction;
	}

	/**
	 * Bind data
	 *
	 * @param task entity
	 */
	public void bindData(Task task, boolean isLoaded) {

	}

	/**
	 * Bind document data
	 *
	 * @param task entity
	 */
	public void bindDocument(Task task, boolean isCancel, boolean isLoaded) {
	}

	public void uploadChanging(int percentage) {
	}

	public void bindVideo(Task task, ArticleDetails articleDetails) {
	}

	/**
	 * Has document attached
	 *
	 * @return boolean
	 */
	public boolean hasDocument() {
		// Views that do not track documents report true, so a check on this value never blocks
		// them.
		return true;
	}

	public boolean isUploading() {
		// The default has no upload state, so nothing is ever reported as in progress.
		return false;
	}

	public void cancelUploading(Task task) {
	}

	public void startUpload(Uri uri, TaskStatus status, TaskType taskType) {
	}

	public void restartUpload(Task task, boolean isCancel, TaskStatus status) {
	}

	public void setEnableTxtComplete(View allCompleteLayout, View separatorView, boolean requiredChecklist) {
	}
}
