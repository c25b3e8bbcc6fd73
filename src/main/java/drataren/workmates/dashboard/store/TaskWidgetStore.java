/*
 * Holds the latest task widget model, persists it through FileStoreBase and pushes each change to
 * subscribers. onInitState restores the model from saved file data, onSave hands it back for
 * writing, and hasChanged reports the flag that State.updateTaskWidget sets. taskWidgetSource
 * waits for obsReady, sends the current model, then forwards every later emission of
 * _taskWidgetSource.
 */
package drataren.workmates.dashboard.store;

import java.util.Date;

import drataren.android.redux.stores.FileStoreBase;
import drataren.workmates.dashboard.models.TaskWidgetModel;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Widget store
 */
@SuppressWarnings({"unused", "UnusedParameters", "SpellCheckingInspection"})
public class TaskWidgetStore extends FileStoreBase<TaskWidgetStore.State> {

    //region Fields
    private boolean _isChanged;
    // Shared by onInitState, State.updateTaskWidget and taskWidgetSource; a PublishSubject keeps
    // no value, so a subscriber sees only what is sent after it subscribes.
    public PublishSubject<TaskWidgetModel> _taskWidgetSource = PublishSubject.create();

    //endregion

    //region Override methods
    @Override
    protected void onInitState(Object fileData,  Action0 onStateReady) {
        state = new State();
        // Saved data of any other type, or none, leaves the model null, and that null is still
        // emitted below.
        state.taskWidget = fileData instanceof TaskWidgetModel ? (TaskWidgetModel)fileData : null;
        onStateReady.call();
        _taskWidgetSource.onNext(state.taskWidget);
    }

    @Override
    protected Object onSave() {
        return state.taskWidget;
    }

    @Override
    protected boolean hasChanged(Date lastSave) {
        return _isChanged;
    }
    //endregion

    //region Sources
    public Observable<TaskWidgetModel> taskWidgetSource(){
        return obsReady.flatMap(new Func1<Boolean, Observable<TaskWidgetModel>>() {
            @Override
            public Observable<TaskWidgetModel> call(Boolean ready) {
                return Observable.create(new Observable.OnSubscribe<TaskWidgetModel>() {
                    @Override
                    public void call(Subscriber<? super TaskWidgetModel> subscriber) {
                        // The current model is sent first because the subject does not replay;
                        // without it, a subscriber arriving after initialisation would wait for
                        // the next update.
                        subscriber.onNext(state.taskWidget);
                        _taskWidgetSource.subscribe(subscriber);
                    }
                });
            }
        });
    }
    //endregion

    //region State Class
    public class State {
        //region Properties
        protected TaskWidgetModel taskWidget;
        //endregion

        //region Public Method
        public void updateTaskWidget(TaskWidgetModel taskWidget) {
            // Marks the store dirty so hasChanged lets the new model be saved, then notifies every
            // subscriber of taskWidgetSource.
            _isChanged = true;
            this.taskWidget = taskWidget;
            _taskWidgetSource.onNext(this.taskWidget);
        }
        //endregion
    }
    //endregion
}
