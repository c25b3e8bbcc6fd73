/*
 * Keeps a map from file id to AttachmentInfo, saved through the file-store base class, and reports
 * attachment events through three subjects fed only by the State methods. setFile and
 * checkAttachmentExist push files or null to obsAttachmentDownload, updateProgress pushes
 * percentages, and throwDownloadError pushes error types. Saving is gated by shouldSaveState:
 * setFile and updateProgress raise it and saveState clears it, so hasChanged reports a change only
 * after one of those two calls.
 */
package drataren.workmates.social.timeline.store;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import drataren.android.redux.stores.FileStoreBase;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.social.models.AttachmentInfo;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

public class AttachmentStore extends FileStoreBase<AttachmentStore.State> implements NetworkStore
{
    private PublishSubject<File> _attachmentDownloadSource;
    private PublishSubject<Integer> _progressSource;
    private PublishSubject<SyncTaskErrorType> _errorSource;

    public Observable<File> obsAttachmentDownload = (_attachmentDownloadSource = PublishSubject.create()).asObservable();
    /**
     * Each subscriber gets at most the latest percentage per 200 ms window; for example 10, 40 and
     * 70 arriving within one window reach it only as 70.
     */
    public Observable<Integer> obsDownloadProgress = (_progressSource = PublishSubject.create()).sample(200, TimeUnit.MILLISECONDS).asObservable();
    public final Observable<SyncTaskErrorType> error = (_errorSource = PublishSubject.create()).asObservable();

    @Override
    protected void onInitState(Object state, Action0 callback)
    {
        this.state = new State();
        // A restored object becomes the map only when it is a Map; anything else, null included,
        // leaves the empty HashMap from the State constructor.
        this.state.attachmentsMap = state instanceof Map ? (Map) state : this.state.attachmentsMap;
        callback.call();
    }

    @Override
    public void onNetworkTurnOn()
    {
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff()
    {

    }

    @Override
    protected Object onSave()
    {
        // Only the map is saved, which is the shape onInitState accepts back.
        return this.state.attachmentsMap;
    }

    @Override
    protected void saveState()
    {
        super.saveState();
        // Cleared after the base save, so hasChanged returns false until the next setFile or
        // updateProgress.
        if (state != null) state.shouldSaveState = false;
    }

    @Override
    protected boolean hasChanged(Date timestamp)
    {
        // The timestamp is ignored; only the flag decides.
        return state.shouldSaveState;
    }

    /**
     * Inner rather than static, so its methods emit through the enclosing store's subjects.
     */
    public class State
    {

        protected Map<String, AttachmentInfo> attachmentsMap;
        protected boolean shouldSaveState;

        public State()
        {
            attachmentsMap = new HashMap<>();
        }

        public void setFile(File file, String fileId)
        {
           // An unknown id or a null file is ignored with no emission, so the id must already be
           // in the map through addAttachmentInfo or updateProgress.
           AttachmentInfo attachment = attachmentsMap.get(fileId);
           if(attachment != null && file != null)
           {
               attachment.isDownLoadCompleted = true;
               attachment.filePath = file.getPath();

               if (attachment.isDownLoadCompleted)
               {
                   shouldSaveState = true;
                   _attachmentDownloadSource.onNext(file);
               }
           };

        }

        /**
         * Emits null when the id is unknown, its download is not marked complete or its file is gone.
         */
        public void checkAttachmentExist(String fileId)
        {
            AttachmentInfo attachment = attachmentsMap.get(fileId);
            if(attachment != null && attachment.isDownLoadCompleted)
            {
                File file = new File(attachment.filePath);

                if(file.exists())
                {
                   _attachmentDownloadSource.onNext(file);
                }
                else
                {
                   _attachmentDownloadSource.onNext(null);
                }
            }
            else
            {
                _attachmentDownloadSource.onNext(null);
            }
        }

        public void updateProgress(int percent, AttachmentInfo info)
        {
            shouldSaveState = true;
            // Replaces any entry with the same id, unlike addAttachmentInfo.
            attachmentsMap.put(info.getId(), info);
            _progressSource.onNext(percent);
        }

        public void addAttachmentInfo(AttachmentInfo info)
        {
            if(info == null) return;
            // Keeps the first info for an id and drops later ones with that id; the save flag is
            // not raised here.
            if(!attachmentsMap.containsKey(info.getId()))
                attachmentsMap.put(info.getId(), info);
        }

        public void throwDownloadError(SyncTaskErrorType error)
        {
            _errorSource.onNext(error);
        }

    }
}
