/*
 * Shows the terms-and-conditions version of the policy dialog and reacts when the user accepts or
 * rejects it. The first subscription asks for the pending terms through SyncTermConditionAction
 * and listens on SettingStore's obsTmpTermCondition stream. When a model arrives, it stores the
 * model and unlocks action handling. handleAccept and handleReject only start actions. The second
 * subscription watches the global action lifecycle stream for those action types. When one reports
 * back, it hides the progress indicator, closes the dialog, and then resumes stores, logs out, or
 * shows an account-inactive message.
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
import drataren.workmates.setting.store.actions.AcceptTermConditionAction;
import drataren.workmates.setting.store.actions.RejectTermConditionAction;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class TermConditionDialog extends PolicyDialog {

    public TermConditionDialog(Context context) {
        super(context, true);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<PolicyModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // The arguments are passed through unchanged; the terms this sync loads
                        // come back through the stream returned by createDataSource.
                        return new SyncTermConditionAction(null, true);
                    }

                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        return SettingStore.instance.obsTmpTermCondition;
                    }

                    @Override
                    protected void onDataChanging(PolicyModel item) {
                        // Each new model replaces the one the dialog acts on. This is the only
                        // place in this class that turns allowHandleAction on, so handling is
                        // enabled once terms have arrived.
                        currentModel = item;
                        allowHandleAction = true;
                        indLoading.hideIndicator();
                        loadBlankUrl();
                    }
                },
                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent item) {
                        // Lifecycle events with no action can't match either action type, so they
                        // are dropped early.
                        if (item.action == null) {
                            return;
                        }

                        if (item.action instanceof AcceptTermConditionAction) {
                            // The progress indicator is hidden on every outcome of the accept
                            // action, before any branching.
                            UIHelper.hideProgress();
                            AcceptTermConditionAction action = (AcceptTermConditionAction) item.action;

                            boolean isAccountTerminated = action.isAccountTerminated();
                            // On acceptance, the dialog closes first, then the policy acceptance
                            // starts, and stores resume only when a user is still signed in.
                            if (action.isAccepted()) {
                                // Close dialog after accept successfully.
                                dismiss();

                                // Accept policy and close
                                new AcceptPolicyAction(false, true).start();

                                // Resume stores
                                if (AuthenticationStore.isAuthenticated()) {
                                    StoreFactory.resume();
                                }

                            } else {
                                // Account is terminated, so close dialog and show message.
                                if (isAccountTerminated) {
                                    dismiss();
                                    // "AccountInactive" is the key passed to the sign-in message
                                    // lookup. The resulting text is shown as an error snackbar on
                                    // the current activity, because this dialog is already
                                    // dismissed.
                                    String message = AccountHelper.getSignInMessage(getContext(), "AccountInactive");

                                    SnackBarMessage.show(ApplicationState.getCurrentActivity(), message, SnackBarMessage.MessageType.Error);
                                }
                            }
                        } else if (item.action instanceof RejectTermConditionAction) {
                            // As with accept, the progress indicator is hidden for every reject
                            // outcome.
                            UIHelper.hideProgress();
                            RejectTermConditionAction action = (RejectTermConditionAction) item.action;

                            boolean isAccountTerminated = action.isAccountTerminated();
                            if (action.isReject()) {
                                // Close dialog and clear current session.
                                dismiss();

                                // Notifications are cleared before logout, and both steps happen
                                // only while authenticated. A rejection with no signed-in user
                                // just closes the dialog.
                                if (AuthenticationStore.isAuthenticated()) {

                                    // Clear notifications
                                    FCMService.clearNotifications(getContext());

                                    // Log out
                                    AuthenticationStore.processLogOut();
                                }
                            } else {
                                // Account is terminated, so close dialog and show message.
                                if (isAccountTerminated) {
                                    // This termination handling is the same as in the accept
                                    // branch: close the dialog and show the inactive-account
                                    // error.
                                    dismiss();
                                    String message = AccountHelper.getSignInMessage(getContext(), "AccountInactive");

                                    SnackBarMessage.show(ApplicationState.getCurrentActivity(), message, SnackBarMessage.MessageType.Error);
                                }
                            }
                        }
                    }
                }
        };
    }

    @Override
    protected String getTitle() {
        return getContext().getResources().getString(R.string.new_term_condition_title);
    }

    @Override
    protected String getDeclineTitle() {
        return getContext().getResources().getString(R.string.decline_term_condition_title);
    }

    @Override
    protected Spanned getDeclineMessage() {
        // The inner call puts the terms title into the decline message template. The outer call
        // turns that text into the Spanned the base class expects.
        return LocalizeHelper.INSTANCE.strFormat(
                LocalizeHelper.INSTANCE.strFormat(getContext().getString(R.string.decline_term_condition_message),
                        getContext().getString(R.string.term_condition_title)));
    }

    @Override
    protected void handleAccept() {
        // The outcome is not handled here. It arrives later as an AcceptTermConditionAction on the
        // action lifecycle stream above.
        new AcceptTermConditionAction().start();
    }

    @Override
    protected void handleReject() {
        // The result comes back as a RejectTermConditionAction event and is handled by the
        // lifecycle subscription.
        new RejectTermConditionAction().start();
    }
}
