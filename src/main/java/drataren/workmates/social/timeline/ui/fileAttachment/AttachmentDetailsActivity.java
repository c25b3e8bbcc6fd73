/*
 * startActivity packs the date, attachment and employee id into the intent, and
 * onCreateContentView reads the first two back. It styles the toolbar and hands the attachment to
 * a new FileViewerFragment. The back key and the toolbar's home button both go through _onBack,
 * which asks that fragment whether a download is running.
 */
package drataren.workmates.social.timeline.ui.fileAttachment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.fragment.FileViewerFragment;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.Attachment;

/**
 * Hosts FileViewerFragment for a file attached to a post: its name and size, and a button that
 * downloads it through PostDownloadAttachmentAction and then opens it. The post's date, when
 * given, is shown under the title.
 */
public class AttachmentDetailsActivity extends ProcessActivity {
    /**
     * Intent extra keys shared by startActivity and onCreateContentView.
     */
    private static final String DATE = "$date";
    private static final String ATTACHMENT = "$attachment";
    private static final String EMPLOYEE_ID = "$employeeId";

    /**
     * Kept because _onBack needs the same fragment instance that was committed, to check and
     * cancel its download.
     */
    private FileViewerFragment _fileViewerFragment;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.attachment_details_activity);
        // Both extras are read with casts, so callers must pass an Attachment and a Date (or null)
        // under these keys or the cast throws.
        Attachment attachment = (Attachment) getIntent().getSerializableExtra(ATTACHMENT);
        Date date = (Date) getIntent().getSerializableExtra(DATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle(this, toolbar, getString(R.string.file_preview), true);
        // A null date leaves the toolbar without a subtitle.
        if (date != null) toolbar.setSubtitle(DateTimeHelper.format(date, "MMM dd, yyyy"));

        // The attachment reaches the fragment only through these arguments, together with the post
        // flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean("#isPost", true);
        bundle.putSerializable("#attachment", attachment);

        _fileViewerFragment = new FileViewerFragment();
        _fileViewerFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fileViewerFragment, _fileViewerFragment)
                .commit();
    }

    /**
     * The system back action routes through _onBack, so it cannot close the screen past a running
     * download without the fragment's cancel step.
     */
    @Override
    public void onBackPressedCallback() {
        _onBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button takes the same path as back; every other menu item goes to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            _onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void _onBack() {
        // A running download is cancelled (after the user confirms) before the screen closes.
        if (!_fileViewerFragment._downloading()) {
            finish();
        } else {
            _fileViewerFragment.cancelDownload(this::finish);
        }
    }

    /**
     * date may be null; employeeId is stored in the intent with the rest.
     */
    public static void startActivity(Context context, Date date, Attachment attachment, String employeeId) {
        Intent intent = new Intent(context, AttachmentDetailsActivity.class);
        intent.putExtra(DATE, date);
        intent.putExtra(ATTACHMENT, attachment);
        intent.putExtra(EMPLOYEE_ID, employeeId);
        context.startActivity(intent);
    }
}
