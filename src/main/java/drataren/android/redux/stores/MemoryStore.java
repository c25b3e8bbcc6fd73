package drataren.android.redux.stores;

import java.util.Date;

import rx.functions.Action0;

/**
 * The memory state object which is supported
 * for storing state fast on access.
 *
 * @param <S> the state object.
 */
public class MemoryStore<S> extends StoreBase<S> {

    public MemoryStore() {
        // Readiness is signalled synchronously, so the state is usable right after construction.
        initState(new Action0() {
            @Override
            public void call() {
                obsReady.onNext(true);
            }
        });
    }

    @Override
    protected void onClear() {
        this.dispatcher.clear();
    }

    @Override
    protected void initState(Action0 ready) {
        ready.call();
    }

    @Override
    protected boolean hasChanged(Date _lastChanged) {
        // Never reports a change, so saveState never reaches onSaveState.
        return false;
    }

    @Override
    protected void onSaveState() {

    }
}
