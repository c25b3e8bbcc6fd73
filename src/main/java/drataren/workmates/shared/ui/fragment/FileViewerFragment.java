/*
 * Shows one attachment's name, type icon and size, then either downloads it or opens it with
 * another app. The arguments supply the attachment and choose a post or task download action. The
 * attachment store's three streams then drive the screen: a File or null decides between opening
 * and auto-downloading, progress values animate the bar, and error types raise one of two dialogs.
 * Whether a download is running is read from the progress bar's visibility, so the helpers that
 * show and hide views also change that state.
 */
package drataren.workmates.shared.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.Serializable;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.function.IAction0;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.store.DownloadAttachmentAction;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.timeline.store.AttachmentStore;
import drataren.workmates.social.timeline.store.actions.CheckAttachmentExist;
import drataren.workmates.social.timeline.store.actions.PostDownloadAttachmentAction;
import drataren.workmates.task.taskDetail.ui.InformationDialog;
import drataren.workmates.task.taskDetail.ui.action.TaskDownloadAttachmentAction;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class FileViewerFragment extends FragmentBase {

    /**
     * Attachments smaller than 1,048,576 bytes (1 MiB) start downloading by themselves when no
     * local copy is found; larger ones wait for a tap on the download button.
     */
    private static final int AUTO_DOWNLOAD_THRESHOLD = 1024 * 1024;
    private Attachment _attachment;
    /**
     * Chosen once from the "#isPost" argument: a post action when true, otherwise a task action
     * built with "#taskId". It stays null when "#attachment" is not an Attachment.
     */
    private DownloadAttachmentAction _downloadAction;

    private RoundButton _btnDownloadFile;
    private TextView _txtProgress;
    private ProgressBar _downloadProgress;
    private InformationDialog _returnTaskListDialog;
    private InformationDialog _unableViewFileDialog ;

    /**
     * Dismisses its dialog, sets RESULT_OK for the activity that started this one, then finishes.
     */
    private final Action0 _actionReturnTaskList = new Action0() {
        @Override
        public void call() {
            _returnTaskListDialog.dismiss();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };

    /**
     * Unlike the return-to-list action, this one finishes without setting a result.
     */
    private final Action0 _actionUnableViewFile = new Action0() {
        @Override
        public void call() {
            _unableViewFileDialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.file_viewer_fragment, container, false);

        String taskId = getArguments().getString("#taskId");
        boolean isPost = getArguments().getBoolean("#isPost", false);
        Serializable serializable = getArguments().getSerializable("#attachment");
        if (serializable instanceof Attachment){
            _attachment = (Attachment)serializable;
            _downloadAction = isPost ? new PostDownloadAttachmentAction(_attachment) : new TaskDownloadAttachmentAction(taskId, _attachment);
        }
        // Without an attachment only the bare layout comes back, and the views, dialogs and click
        // handler below are left unset.
        if (_attachment == null)
            return layout;

        int iconTypeResId = ShareHelper.INSTANCE.getFileIconBig(null, ShareHelper.INSTANCE.getFileExtension(_attachment.name));
        TextView txtFileSize = layout.findViewById(R.id.txtFileSize);
        ((TextView)layout.findViewById(R.id.txtFileName)).setText(_attachment.name);
        ((ImageView)layout.findViewById(R.id.imgIconFileType)).setImageResource(iconTypeResId);
        txtFileSize.setText(FileHelper.formatFileSize(getContext(), _attachment.sizeInBytes));
        // The size label is hidden when the size is zero or less.
        ShareHelper.INSTANCE.visibleView(txtFileSize, _attachment.sizeInBytes > 0);

        _btnDownloadFile = layout.findViewById(R.id.btnDownloadFile);
        _downloadProgress = layout.findViewById(R.id.progressBar);
        _txtProgress = layout.findViewById(R.id.txtProgress);
        // Starting at 0 matters because _performOpenFile treats a progress of exactly 100 as "View
        // file is already showing".
        _downloadProgress.setProgress(0);

        //Task Detail - View File
        _returnTaskListDialog = new InformationDialog(this.getContext());
        _returnTaskListDialog.setOnActionClickListener(_actionReturnTaskList);
        _unableViewFileDialog = new InformationDialog(this.getContext());
        _unableViewFileDialog.setMessage(String.format(getResources().getString(R.string.unable_view_file_msg), _attachment.name));
        _unableViewFileDialog.setButtonActionName(getResources().getString(R.string.okay));
        _unableViewFileDialog.setOnActionClickListener(_actionUnableViewFile);

        //Actions
        _btnDownloadFile.setOnClickListener(v -> {
            // While the offline check reports true, the tap does nothing and the listener stays
            // attached, so the user can tap again later.
            if (NetworkMessageHelper.isShowOffline())
                return;

            // Removing the listener first stops a second tap from starting a second download;
            // _performOpenFile attaches a new listener once the file is ready.
            _btnDownloadFile.setOnClickListener(null);
            _displayDownloadProgress();
            _downloadAction.start();
        });

        return layout;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected SubscriptionInfo[] setupSubscribers(){
        return new SubscriptionInfo[] {
          new DataView<File>() {
              @Override
              protected ActionBase onSyncData() {
                  // Asks the store to look for a local copy by attachment id; the answer arrives
                  // through obsAttachmentDownload below.
                  return new CheckAttachmentExist(_attachment.getId());
              }

              @Override
              protected Observable<File> createDataSource() {
                  return StoreFactory.get(AttachmentStore.class).obsAttachmentDownload;
              }

              @Override
              protected void onDataChanging(File data) {
                  // A non-null File means a local copy exists and is opened; null means none,
                  // which may start an automatic download.
                  if (data != null)
                      _performOpenFile(data);
                  else
                      _performDownloadFile();
              }
          },
          new SubscriptionInfo<Integer>() {
              @Override
              protected Observable<Integer> createDataSource() {
                  return StoreFactory.get(AttachmentStore.class).obsDownloadProgress;
              }

              @Override
              protected void onDataChanging(Integer progress) {
                  // Each progress value starts its own 400 ms animation from wherever the bar
                  // currently stands.
                  _animateProgress(progress, null).start();
              }
          },
          new SubscriptionInfo<SyncTaskErrorType>() {
              @Override
              protected Observable<SyncTaskErrorType> createDataSource() {
                  return StoreFactory.get(AttachmentStore.class).error;
              }

              @Override
              protected void onDataChanging(SyncTaskErrorType error) {
                  // The isShowing checks keep repeated errors from stacking copies of the same
                  // dialog.
                  if ((error == SyncTaskErrorType.NOT_EXIST) && !_unableViewFileDialog.isShowing())
                      _unableViewFileDialog.show();
                  if((error == SyncTaskErrorType.VIEW_TASK) && !_returnTaskListDialog.isShowing())
                      _returnTaskListDialog.show();
              }
          },
        };
    }

    public void setAttachment(Attachment attachment) {
        // Replaces only the field; the views, dialogs and download action built in
        // onCreateContentView stay as they were.
        _attachment = attachment;
    }

    /**
     * When no download runs, the callback runs at once. Otherwise the user must confirm: on
     * confirm the callback runs and then the download is cancelled. With no context, nothing
     * happens and the callback is never called.
     */
    public void cancelDownload(IAction0 callback) {
        if (_downloadAction == null || !_downloading()) {
            if (callback != null)
                callback.call();

            return;
        }

        if (getContext() != null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
            confirmDialog.setCancelText(getString(R.string.take_me_back));
            confirmDialog.setActionText(getString(R.string.cancel_download));
            confirmDialog.setText(getString(R.string.task_download_confirmation));
            confirmDialog.setConfirmAction(() -> {
                if (callback != null)
                    callback.call();
                _downloadAction.cancelDownLoad();
            });

            confirmDialog.show();
        }
    }

    public boolean _downloading() {
        // True only while the progress bar is VISIBLE. The bar is shown and hidden by
        // _setDownloadVisibility and the progress fade-in.
        return _downloadProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * There are three cases. During a download, the bar runs to 100%, then the progress views hide
     * and a widened "View file" button opens the file on tap. If no download is running and
     * progress is not 100, a copy already existed, so the file opens at once. At exactly 100
     * nothing is done, since the button is already offered.
     */
    private void _performOpenFile(File file) {
        if (_downloading()) {
            //auto animate to 100% then display button 'View file'
            _animateProgress(100, () -> {
                _setDownloadVisibility(false, true);
                _btnDownloadFile.setOnClickListener(v -> _startOpenFileAction(_openFileAction, file));
            }).start();
        } else if (_downloadProgress.getProgress() != 100)
            _startOpenFileAction(_openFileAction, file);
    }

    /**
     * Never starts a second download. Attachments at or above the threshold are left for the user
     * to start.
     */
    private void _performDownloadFile() {

        if (_downloading())
            return;

        if (_attachment.sizeInBytes < AUTO_DOWNLOAD_THRESHOLD) {
            _setDownloadVisibility(true, false);
            _downloadAction.start();
        }
    }

    /**
     * The activity finishes right after the viewer or share chooser is launched.
     */
    private void _startOpenFileAction(Action1<File> openFileAction, File file) {

        openFileAction.call(file);
        getActivity().finish();
    }

    private final Action1<File> _openFileAction = file -> {

        // The extension comes from the file URI string: "report.pdf" gives "pdf", which
        // MimeTypeMap maps to "application/pdf". A name without a dot gives an empty extension.
        String fileName = Uri.fromFile(file).toString();
        String fileExt  = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);

        // Yields "drataren.workmates.fileprovider". FileProvider.getUriForFile throws
        // IllegalArgumentException unless a provider with this authority is declared and covers
        // the file's directory.
        String authority = String.format("%s.fileprovider", "drataren.workmates");
        Uri contentUri = FileProvider.getUriForFile(getContext(), authority, file);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (fileExt.equalsIgnoreCase("") || mimeType == null) {			// if there is no file type or extension
            intent.setDataAndType(contentUri, "text/*");					// open as TEXT file
        } else {
            intent.setDataAndType(contentUri, mimeType);					// open it with its indicated extension
        }
        // The grant lets the chosen app read the content URI, which it could not open through a
        // plain file path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When at least one activity handles ACTION_VIEW for this type, a viewer chooser is shown.
        // Otherwise the file is offered through a share chooser, with the content URI in
        // EXTRA_STREAM.
        if (getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {

            startActivity(Intent.createChooser(intent, getString(R.string.Open_File)));
        } else {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.Share)));
        }
    };

    /**
     * Widens the button from 45 dp to 220 dp over 300 ms and sets the "view file" label when the
     * widening ends.
     */
    private void _displayViewFile() {

        ValueAnimator valueAnimator = ObjectAnimator.ofInt((int)UIHelper.dp2Px(45), (int)UIHelper.dp2Px(220));
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(animation -> _updateButtonWidth((Integer)animation.getAnimatedValue()));
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // The animation can end after the view has left the window, so the label is set
                // only while the button is still attached.
                if (_btnDownloadFile.isAttachedToWindow())
                    _btnDownloadFile.setText(getString(R.string.view_file));
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        _btnDownloadFile.setVisibility(View.VISIBLE);
        _btnDownloadFile.setAlpha(1);
        valueAnimator.start();
    }

    /**
     * Clears the label and shrinks the button from its current width to 45 dp over 300 ms. The
     * shrink is set to run before the button's 200 ms fade-out, and the progress bar and text
     * fade-ins are grouped with that fade-out.
     */
    private void _displayDownloadProgress() {

        _btnDownloadFile.setText("");

        ValueAnimator valueAnimator = ObjectAnimator.ofInt(_btnDownloadFile.getWidth(), (int)UIHelper.dp2Px(45));
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(animation -> {

            final int val = (int) animation.getAnimatedValue();
            final ViewGroup.LayoutParams layoutParams = _btnDownloadFile.getLayoutParams();
            layoutParams.width = val;
            _btnDownloadFile.setLayoutParams(layoutParams);
        });

        Animator fadeOutBtn = AnimationHelper.fadeOutAndHide(_btnDownloadFile).setDuration(200);
        Animator fadeInProgress = AnimationHelper.fadeIn(_downloadProgress).setDuration(200);
        Animator fadeInTxtProgress = AnimationHelper.fadeIn(_txtProgress).setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeOutBtn, fadeInProgress, fadeInTxtProgress);
        // before() makes the fade-out wait for the shrink to finish, so the button collapses while
        // still visible.
        animatorSet.play(valueAnimator).before(fadeOutBtn);
        animatorSet.start();
    }

    /**
     * Writes the width back through setLayoutParams so the new size triggers a layout pass; only
     * changing the field would not be applied.
     */
    private void _updateButtonWidth(int width) {

        final ViewGroup.LayoutParams layoutParams = _btnDownloadFile.getLayoutParams();
        layoutParams.width = width;
        _btnDownloadFile.setLayoutParams(layoutParams);
    }

    //File - view/download or progress
    private void _setDownloadVisibility(boolean downloading, boolean viewFile) {

        _btnDownloadFile.setVisibility(downloading ? View.GONE : View.VISIBLE);

        if (downloading) {
            _btnDownloadFile.setText("");
            _updateButtonWidth((int)UIHelper.dp2Px(45));
        }

        if (viewFile)
            _displayViewFile();

        _downloadProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        _txtProgress.setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an animator that has not been started; callers call start(). The label jumps
     * straight to the target, while the bar moves from its current value. For example, with the
     * bar at 20 and progress 60, "60%" shows at once and the bar climbs 20→60 over 400 ms.
     */
    private ObjectAnimator _animateProgress(int progress, final Action0 callback) {
        _txtProgress.setText(String.valueOf(progress).concat("%"));
        ObjectAnimator animation = ObjectAnimator.ofInt(_downloadProgress, "progress", _downloadProgress.getProgress(), progress);
        animation.setDuration(400);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // On Android, onAnimationEnd also fires after a cancel, so the callback runs in
                // that case too.
                if (callback != null)
                    callback.call();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return animation;
    }
}
