/*
 * Base for dialogs that inflate a given layout into a title-less window with a transparent
 * background and tie Rx subscriptions to the dialog's visible lifetime. Subclasses supply
 * SubscriptionInfo entries through setupSubscribers; each start subscribes all entries and each
 * stop unsubscribes them. isFullScreen is called from this constructor, so an override must not
 * rely on subclass fields that the subclass constructor has not yet set.
 */
package drataren.android.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import drataren.android.common.R;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

public abstract class DialogBase extends Dialog {
    private SubscriptionInfo[] _subscriptionInfoList;
    protected View mainView;

    public DialogBase(Context context, int layoutId) {
        super(context);

        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Inflated without a parent, so the layout root's own layout params are not applied.
        mainView = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        setContentView(mainView);

        if(isFullScreen()){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //start subscriber
        if(_subscriptionInfoList == null){
            // Asked for lazily on the first start; a null result leaves the list null, so
            // setupSubscribers is called again on the next start.
            _subscriptionInfoList = setupSubscribers();
        }

        if(_subscriptionInfoList != null){
            for (SubscriptionInfo subInfo : _subscriptionInfoList) {
                subInfo.subscribe();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(_subscriptionInfoList != null){
            for (SubscriptionInfo subInfo : _subscriptionInfoList) {
                subInfo.unsubscribe();
            }
        }
    }

    /**
     * Get main view
     */
    public View getView(){
        return mainView;
    }

    /**
     * Is full screen
     */
    protected boolean isFullScreen(){
        return false;
    }

    /**
     * setup all subscribers
     */
    protected abstract SubscriptionInfo[] setupSubscribers();
}
