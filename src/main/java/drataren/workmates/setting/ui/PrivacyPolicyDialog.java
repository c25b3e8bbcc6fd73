/*
 * Privacy-policy variant of PolicyDialog that gets its content and its outcome through store
 * subscriptions. A DataView requests a privacy sync, and whenever SettingStore emits the pending
 * policy it stores the policy, unlocks the buttons and reloads the WebView. A second subscription
 * watches the action lifecycle for the accept and reject actions started by handleAccept and
 * handleReject. It hides the progress those actions opened, then closes the dialog, logs out, or
 * reports an inactive account depending on the result.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.text.Spanned;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.AcceptPolicyAction;
import drataren.workmates.setting.store.actions.AcceptPrivacyPolicyAction;
import drataren.workmates.setting.store.actions.RejectPrivacyPolicyAction;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class PrivacyPolicyDialog extends PolicyDialog
{
    public PrivacyPolicyDialog(Context context, boolean mustHandleAction)
    {
        super(context, mustHandleAction);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[]
        {
            new DataView<PolicyModel>()
            {
                @Override
                protected ActionBase onSyncData()
                {
                    // This dialog uses the sync with a true argument and listens on obsTmpPrivacy,
                    // while SettingPrivacyActivity uses the no-argument sync and obsPrivacy.
                    return new SyncPrivacyPolicyAction(true);
                }

                @Override
                protected Observable<PolicyModel> createDataSource()
                {
                    return SettingStore.instance.obsTmpPrivacy;
                }

                @Override
                protected void onDataChanging(PolicyModel data)
                {
                    // currentModel must be set before loadBlankUrl, because the blank page's
                    // onPageFinished renders from it; allowHandleAction unlocks the accept and
                    // reject handlers.
                    currentModel = data;

                    allowHandleAction = true;
                    indLoading.hideIndicator();
                    loadBlankUrl();
                }
            },
            new SubscriptionInfo<ActionEvent>()
            {
                @Override
                protected Observable<ActionEvent> createDataSource()
                {
                    return ActionEvent.actionLifecycle;
                }

                @Override
                protected void onDataChanging(ActionEvent value)
                {
                    // Lifecycle events for any other action are ignored.
                    if (value.action instanceof AcceptPrivacyPolicyAction)
                    {
                        // Progress is hidden for every result. If neither branch below applies,
                        // the dialog stays open with its buttons still enabled, so the user can
                        // try again.
                        UIHelper.hideProgress();

                        AcceptPrivacyPolicyAction currentAction = (AcceptPrivacyPolicyAction) value.action;

                        boolean isAccountInactive = currentAction.isAccountTerminated();
                        boolean isAccept = currentAction.isAccepted();

                        // Acceptance is checked before the terminated flag, so an inactive-account
                        // message appears only when the accept did not go through.
                        if (isAccept)
                        {
                            PrivacyPolicyDialog.this.dismiss();
                            // After closing, a follow-up AcceptPolicyAction is started, and stores
                            // resume only when a session is authenticated.
                            new AcceptPolicyAction(true, false).start();

                            if (AuthenticationStore.isAuthenticated())
                                StoreFactory.resume();
                        }
                        else if (isAccountInactive)
                        {
                            PrivacyPolicyDialog.this.dismiss();

                            // The error is shown on the current activity rather than on this
                            // dialog, so it stays visible after the dialog closes.
                            SnackBarMessage.show(ApplicationState.getCurrentActivity(), AccountHelper.getSignInMessage(getContext(), "AccountInactive"), SnackBarMessage.MessageType.Error);
                        }
                    }
                    else if (value.action instanceof RejectPrivacyPolicyAction)
                    {
                        UIHelper.hideProgress();

                        RejectPrivacyPolicyAction currentAction = (RejectPrivacyPolicyAction) value.action;

                        boolean isAccountInactive = currentAction.isAccountTerminated();
                        boolean isReject = currentAction.isReject();

                        // The same precedence as accept applies: a successful reject wins over the
                        // terminated flag.
                        if (isReject)
                        {
                            PrivacyPolicyDialog.this.dismiss();

                            // Notifications are cleared and the user is logged out only with an
                            // authenticated session; otherwise a reject just closes the dialog.
                            if (AuthenticationStore.isAuthenticated())
                            {
                                FCMService.clearNotifications(getContext());
                                AuthenticationStore.processLogOut();
                            }
                        }
                        else if (isAccountInactive)
                        {
                            PrivacyPolicyDialog.this.dismiss();

                            SnackBarMessage.show(ApplicationState.getCurrentActivity(), AccountHelper.getSignInMessage(getContext(), "AccountInactive"), SnackBarMessage.MessageType.Error);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected String getTitle()
    {
        return getContext().getResources().getString(R.string.new_privacy_policy_title);
    }

    @Override
    protected String getDeclineTitle()
    {
        return getContext().getResources().getString(R.string.decline_privacy_policy_title);
    }

    @Override
    protected Spanned getDeclineMessage()
    {
        // strFormat is applied twice: the inner call combines the decline message with the
        // privacy-policy title, and the outer call produces the Spanned result.
        return LocalizeHelper.INSTANCE.strFormat(LocalizeHelper.INSTANCE.strFormat(getContext().getString(R.string.decline_privacy_policy_message), getContext().getString(R.string.privacy_policy_title)));
    }

    @Override
    protected void handleAccept()
    {
        // Passes the inverse of mustHandleAction, so an optional dialog starts the action with
        // true and a required one starts it with false.
        new AcceptPrivacyPolicyAction(!mustHandleAction).start();
    }

    @Override
    protected void handleReject()
    {
        new RejectPrivacyPolicyAction().start();
    }
}
