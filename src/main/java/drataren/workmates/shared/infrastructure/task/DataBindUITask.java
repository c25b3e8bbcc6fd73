/*
 * Loads data for a screen in two steps: bind the cached model, then sync through the promise from
 * syncModel and bind again when that sync resolves true. start first waits on an optional
 * onPreparing promise. A cancel flag, checked at each step, stops later binding and completion
 * callbacks.
 */
package drataren.workmates.shared.infrastructure.task;

public abstract class DataBindUITask<Model> {
    private Promise<Boolean> _syncPromise;
    private long _syncCompletedTime;
    private boolean _isCancel;
    private long _cacheTimeout;
    protected Model model;

    public DataBindUITask(){
        this(5);
    }

    public DataBindUITask(int cacheTimeoutSeconds){
        // Seconds become milliseconds in int arithmetic, e.g. 5 gives 5000; values above 2147483
        // overflow before widening to long.
        _cacheTimeout = cacheTimeoutSeconds * 1000;
    }

    public void start(){
        _isCancel = false;
        Promise preparingPromise = this.onPreparing();

        if(preparingPromise == null) {
            this._execute();
        }
        else{
            // _execute runs only after the preparing promise resolves; if it rejects, then() just
            // rejects the follow-on promise and nothing is bound.
            preparingPromise.then(new Task(false) {
                @Override
                protected Object execute(Object o) {
                    _execute();
                    return null;
                }
            });
        }
    }

    public void bindDataFromCache(){
        _isCancel = false;
        this._executeBindData(true);
    }

    public void syncData(){
        _isCancel = false;
        this._executeSyncData();
    }

    public void cancel(){
        _isCancel = true;
    }

    protected Model getModel(){
        return this.getFromCache();
    }

    private void _execute(){
        this._executeBindData(true);
        this._executeSyncData();
    }

    private void _executeBindData(boolean isFromCache){
        if(_isCancel)
            return;

        this.onBindData(this.getModel(), isFromCache);
    }

    private void _executeSyncData(){
        if(_isCancel)
            return;

        this._executeOnline();
    }

    private void _executeOffline(){
        if(_isCancel)
            return;

        this.syncModelOfflineFallback();
        this.onSyncCompleted();
    }

    private void _executeOnline(){
        if(_isCancel)
            return;

        // While a sync is still running, repeat calls return here without requesting again or
        // adding listeners.
        if(_syncPromise != null && _syncPromise.getStatus() == Promise.PromiseStatus.RUNNING)
            return;

        // The request time, not the finish time, is recorded; it starts at 0, so the first call
        // syncs. With the 5000 ms default, a call 3 s after the last request reuses the settled
        // promise, whose listeners then fire at once with its stored outcome.
        boolean isNeedCreate = (System.currentTimeMillis() - _syncCompletedTime > _cacheTimeout);
        if(_syncPromise == null || isNeedCreate){
            _syncCompletedTime = System.currentTimeMillis();
            _syncPromise = syncModel();
        }

        // The default syncModel returns null, which reports completion with no rebind.
        if(_syncPromise == null) {
            _onSyncCompleted(false);
        }
        else {
            _syncPromise.setOnRejectListener(new Runnable() {
                @Override
                public void run() {
                    new Task(false) {
                        @Override
                        protected Object execute(Object o) {
                            _onSyncCompleted(false);
                            return null;
                        }
                    }.start();
                }
            });

            _syncPromise.then(new Task<Boolean, Void>(false) {
                @Override
                protected Void execute(Boolean o) {
                    _onSyncCompleted(o);
                    return null;
                }
            });
        }
    }

    /**
     * Completion is skipped once cancelled; the rebind runs only for a true result and is itself
     * checked against cancel.
     */
    private void _onSyncCompleted(Boolean isSynced){
        if(!_isCancel)
            this.onSyncCompleted();

        if(isSynced != null && isSynced)
            this._executeBindData(false);
    }

    // region Abstract methods

    protected abstract Model getFromCache();

    protected abstract void onBindData(Model model, boolean isFromCache);

    protected Promise<Boolean> syncModel(){
        return null;
    }

    protected void syncModelOfflineFallback(){
    }

    protected void onSyncCompleted(){
    }

    protected Promise onPreparing(){
        return null;
    }

    // endregion
}
