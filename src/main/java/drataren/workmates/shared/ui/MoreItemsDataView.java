/*
 * Abstract SubscriptionInfo whose constructor calls onInitialize so subclasses bind views;
 * showLoading does nothing unless overridden.
 */
package drataren.workmates.shared.ui;

import android.view.View;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

public abstract class MoreItemsDataView<T> extends SubscriptionInfo<T> {
    public MoreItemsDataView(View view) {
        onInitialize(view);
    }

    protected abstract void onInitialize(View view);

    public void showLoading(boolean isShow) {

    }
}
