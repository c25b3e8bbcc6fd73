/*
 * Backs a store with a file on disk. initState opens a file in Config.diskStorageDirectory named
 * after the concrete class's simple name, loads it, and passes the result to onInitState, which
 * must call ready. onSaveState writes whatever onSave returns to that same file.
 */
package drataren.android.redux.stores;

import drataren.android.redux.Config;
import drataren.android.storage.file.FileManager;
import drataren.android.storage.file.RxFile;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The state store which is loaded from and saved to
 * a file in the disk storage directory.
 *
 * @param <S> the state object.
 */
public abstract class FileStoreBase<S> extends StoreBase<S> {

    /**
     * A single static FileManager is shared by all file stores.
     */
    private static FileManager _fileManager = new FileManager();
    private RxFile _rxFile;

    abstract protected void onInitState(Object data, Action0 ready);

    abstract protected Object onSave();

    @Override
    final protected void initState(final Action0 ready) {

        // The file name comes from getSimpleName, so two store classes with the same simple name
        // use the same file.
        _rxFile = _fileManager.getFile(Config.diskStorageDirectory, getClass().getSimpleName());

        _rxFile.obsLoad(null).subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                onInitState(object, ready);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a load error the subclass receives null and must still call ready.
                onInitState(null, ready);
            }
        });
    }

    @Override
    final protected void onSaveState() {
        // _rxFile is set only in initState, so a save that comes before initState does nothing.
        if(_rxFile != null)
            _rxFile.obsSave(onSave()).subscribe();
    }
}
