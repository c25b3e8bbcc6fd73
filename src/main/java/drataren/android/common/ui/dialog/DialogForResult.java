/*
 * Lets a dialog be shown as an Observable: subscribing stores the subscriber and shows the dialog,
 * dismissForResult emits a value, and stopping the dialog completes the stream.
 */
package drataren.android.common.ui.dialog;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;

public abstract class DialogForResult<R> extends DialogBase {
    /**
     * Holds the latest subscriber; a second subscription replaces the first.
     */
    protected Subscriber<? super R> subscriber;

    public DialogForResult(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Show dialog for result
     */
    public Observable<R> showForResult(){
        DialogForResult<R> me = this;
        return Observable.create(new Observable.OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> subscriber) {
                me.subscriber = subscriber;
                me.show();
            }
        });
    }

    /**
     * Dismiss dialog for result
     * @param response: The data will be return.
     */
    protected void dismissForResult(R response){
        if(subscriber != null){
            subscriber.onNext(response);
        }
        // Dismissing leads to onStop, which completes the subscriber right after the emitted
        // value.
        dismiss();
    }

    @Override
    protected void onStop() {
        // A dialog closed without dismissForResult, for example when cancelled, completes with no
        // value.
        if(this.subscriber != null){
            this.subscriber.onCompleted();
        }
        super.onStop();
    }
}
