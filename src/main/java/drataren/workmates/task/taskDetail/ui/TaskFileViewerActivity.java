/*
 * Shows a full-screen preview of one task attachment. startActivity puts the Attachment and task
 * id into the intent, and onCreateContentView reads them back and passes them to a
 * FileViewerFragment under "#" keys. The system back button and the toolbar home button both go
 * through _onBack, which waits for an active download to be cancelled before finishing.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.fragment.FileViewerFragment;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.Attachment;

public class TaskFileViewerActivity extends ProcessActivity {
	private FileViewerFragment _fileViewerFragment;
	public static final int OPEN_FILE_VIEWER_CODE = 999;
	/**
	 * Intent extra keys; the fragment arguments use separate "#"-prefixed keys.
	 */
	private static final String TASK_ID = "$taskId";
	private static final String ATTACHMENT = "$attachment";

	@Override
	protected void onCreateContentView(Bundle savedInstanceState) {
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.task_file_viewer_activity);
		String taskId = this.getIntent().getStringExtra(TASK_ID);
		Attachment attachment = (Attachment) this.getIntent().getSerializableExtra(ATTACHMENT);
		Toolbar toolbar = findViewById(R.id.toolbar);
		UIHelper.setDefaultToolbarStyle(this, toolbar, getString(R.string.file_preview), true);
		Bundle bundle = new Bundle();
		// FileViewerFragment reads these argument keys.
		bundle.putString("#taskId", taskId);
		bundle.putSerializable("#attachment", attachment);

		_fileViewerFragment = new FileViewerFragment();
		_fileViewerFragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.taskFileViewer, _fileViewerFragment)
				.commit();
	}

	public static void startActivity(Context context, Attachment attachment, String taskId) {
		// The intent is launched from the current activity, so the result with code 999 returns
		// there; with no current activity nothing happens, and context only addresses the intent.
		Activity activity = ApplicationState.getCurrentActivity();
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(context, TaskFileViewerActivity.class);
		intent.putExtra(ATTACHMENT, attachment);
		intent.putExtra(TASK_ID, taskId);
		activity.startActivityForResult(intent, OPEN_FILE_VIEWER_CODE);
	}

	@Override
	public void onBackPressedCallback() {
		_onBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			_onBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void _onBack() {
		// While downloading, finishing waits until the fragment's cancel callback runs.
		if (!_fileViewerFragment._downloading()) {
			finish();
		} else {
			TaskFileViewerActivity activity = this;
			_fileViewerFragment.cancelDownload(() -> {
				activity.finish();
			});
		}
	}
}
