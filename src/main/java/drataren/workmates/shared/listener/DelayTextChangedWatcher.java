/*
 * Turns text edits into a delayed callback. afterTextChanged pushes each new text into a subject,
 * which waits until edits pause for the delay (1000 ms by default), drops a value equal to the one
 * last delivered, and calls onDelayChanged on the Android main thread. Errors are only printed.
 */
package drataren.workmates.shared.listener;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public abstract class DelayTextChangedWatcher implements TextWatcher {
    private final PublishSubject<String> _obsTextChanged;

    protected abstract void onDelayChanged(String text);

    protected void onAfterChanged(Editable editable) {
    }

    public DelayTextChangedWatcher(int delayTimeMilliseconds) {
        this._obsTextChanged = PublishSubject.create();
        this._obsTextChanged
                .debounce(delayTimeMilliseconds, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDelayChanged, e -> e.printStackTrace());
    }

    public DelayTextChangedWatcher() {
        this(1000);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Runs right away on every edit, before the debounced value is queued.
        this.onAfterChanged(editable);
        this._obsTextChanged.onNext(editable.toString());
    }
}
