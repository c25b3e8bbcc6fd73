/*
 * Drives the user-administration panel on a person's detail screen. bindData takes a
 * PeopleUIModel, stores the employee id, status and role, and turns each admin action on or off
 * from the person's availableAdminActions flags. The holder is its own click listener. onClick
 * does nothing while NetworkMessageHelper.isShowOffline() returns true; otherwise it routes to the
 * reset-password, change-role, change-status or resend-activation flow. Each flow asks for
 * confirmation in a dialog before it posts a request. Role and status changes go through
 * AccountHelper observables; on success they update the cached value and its label, and a false
 * result opens a not-permitted alert. bindData must run before any click, because every flow reads
 * the fields it sets.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import drataren.android.framework.helper.JsonHelper;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.constants.AccountStatusType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.actions.UpdateUserStatusAction;
import drataren.workmates.people.ui.AlertDialog;
import drataren.workmates.people.ui.ConfirmationTitleDialog;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserAdministrationViewHolder implements View.OnClickListener{

    /**
     * Root of the panel; every dialog, string and request takes its Context or Resources from it,
     * and setVisibility shows or hides it as a whole.
     */
    private View _viewContainer;

    /**
     * Colours resolved once in the constructor: the title colour marks an enabled heading, and the
     * disabled colour greys out any action whose flag is false.
     */
    private int _titleColor, _disabledColor;

    //region Reset Password
    private LinearLayout _viewResetPassword;

    private TextView _txtResetPassword;
    //endregion -----------------------------------------

    // region Change Role
    private TextView _txtChangeRole;

    private TextView _txtRoleTitle;

    private TextView _txtUserRole;
    //endregion -----------------------------------------

    // region Change Status
    private TextView _txtChangeStatus;

    private TextView _txtStatusTitle;

    private TextView _txtUserStatus;
    //endregion -----------------------------------------

    private int _subColor;

    private TextView _txtResendActivation;

    private LinearLayout _viewResendActivation;

    /**
     * Enable flags, recomputed by _processVisibility on each bindData; the execute methods check
     * them again and return early when the matching flag is false.
     */
    private boolean _isPasswordEnable, _isStatusEnable, _isRoleEnable, _isResendEnable;

    private PeopleUIModel _uiModel;

    /**
     * Employee id placed in every reset, resend, role and status request.
     */
    private String _employeeId;

    /**
     * Current status and role, first taken from the bound People and replaced after a successful
     * request, so the next click starts from the new value.
     */
    private AccountStatusType _status;
    private SecurityRoleType _role;

    /**
     * Bound People object; a successful status change edits it in place and then dispatches it
     * through UpdateUserStatusAction.
     */
    private People _people;

    /**
     * Looks up every child view by id, so the layout must contain all of them. It then registers
     * this holder on the four views whose ids onClick dispatches on.
     */
    public UserAdministrationViewHolder(View viewParent) {

        _viewContainer = viewParent;

        _titleColor = ContextCompat.getColor(viewParent.getContext(), R.color.user_admin_title);
        _disabledColor = ContextCompat.getColor(viewParent.getContext(), R.color.user_admin_disable);
        // Colour for the role and status value text when that action is enabled.
        _subColor = ContextCompat.getColor(viewParent.getContext(), R.color.user_admin_sub_title);

        //region Reset Password -----------------------------------------
        _viewResetPassword = (LinearLayout) viewParent.findViewById(R.id.viewResetPassword);

        _txtResetPassword = (TextView) viewParent.findViewById(R.id.txtResetPassword);

        _viewResetPassword.setOnClickListener(this);
        //endregion -----------------------------------------

        // region Change Role  -----------------------------------------
        _txtChangeRole = (TextView) viewParent.findViewById(R.id.txtChangeRole);

        _txtRoleTitle = (TextView) viewParent.findViewById(R.id.txtRoleTitle);

        _txtUserRole = (TextView) viewParent.findViewById(R.id.txtUserRole);

        _txtChangeRole.setOnClickListener(this);
        //endregion -----------------------------------------

        // region Change Status  -----------------------------------------
        _txtChangeStatus = (TextView) viewParent.findViewById(R.id.txtChangeStatus);

        _txtStatusTitle = (TextView) viewParent.findViewById(R.id.txtStatusTitle);

        _txtUserStatus = (TextView) viewParent.findViewById(R.id.txtUserStatus);

        _txtChangeStatus.setOnClickListener(this);
        //endregion -----------------------------------------

        //region Resend Activation  -----------------------------------------
        _txtResendActivation = (TextView) viewParent.findViewById(R.id.txtResendActivation);

        _viewResendActivation = (LinearLayout) viewParent.findViewById(R.id.viewResendActivation);

        _viewResendActivation.setOnClickListener(this);
        //endregion -----------------------------------------
    }

    /**
     * Replaces all cached state with the new model, so rebinding the same holder to another person
     * drops the previous person's role and status.
     */
    public void bindData(PeopleUIModel people){

        _uiModel = people;

        _people = people.people;

        _employeeId = people.people.employeeId;

        _status = people.people.accountStatus;

        _role = people.people.securityRole;

        // Runs after _uiModel is assigned, because _processVisibility reads hasPhoneLoginOnly from
        // it.
        _processVisibility(people);

        // Builds the first label from the whole model with a null role; after a role change the
        // label is instead built from the role with a null model.
        _txtUserRole.setText(PeopleHelper.getSecurityRoleLabel(_viewContainer.getContext(), null, people));

        _txtUserStatus.setText(PeopleHelper.getAccountStatusLabel(_viewContainer.getContext(), people.people.accountStatus));
    }

    /**
     * Hides with GONE, so the panel takes no layout space when not visible.
     */
    public void setVisibility(boolean isVisible){

        _viewContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * If availableAdminActions is null, each of the four flags comes out false and every action is
     * greyed or hidden.
     */
    private void _processVisibility(PeopleUIModel people){

        _isPasswordEnable = people.people.availableAdminActions != null && people.people.availableAdminActions.canResetPassword;

        _isRoleEnable = people.people.availableAdminActions != null && people.people.availableAdminActions.canChangeSecurityProfile;

        _isStatusEnable = people.people.availableAdminActions != null && people.people.availableAdminActions.canChangeAccountStatus;

        // Resend also needs an account that is not phone-login-only, because the resend request
        // always names Email as the cloudIdType.
        _isResendEnable = people.people.availableAdminActions != null && people.people.availableAdminActions.canResendActivationEmail && !_uiModel.hasPhoneLoginOnly;

        // Reset password
        _setEnableResetPassword(_isPasswordEnable);

        //Change role
        _txtRoleTitle.setTextColor(_isRoleEnable ? _titleColor : _disabledColor);

        // The change-role link is removed entirely when disabled, but the role heading and value
        // stay visible in the disabled colour.
        _txtChangeRole.setVisibility(_isRoleEnable ? View.VISIBLE : View.GONE);

        _txtUserRole.setTextColor(_isRoleEnable ? _subColor : _disabledColor);

        // Change status - the change action is always hidden
        _txtChangeStatus.setVisibility(View.GONE);

        _txtStatusTitle.setTextColor(_isStatusEnable ? _titleColor : _disabledColor);

        _txtUserStatus.setTextColor(_isStatusEnable ? _subColor : _disabledColor);

        // Resend Activation
        _txtResendActivation.setTextColor(_isResendEnable ? _titleColor : _disabledColor);

        // The whole resend row is hidden when disabled, which makes its text colour matter only
        // while it is shown.
        _viewResendActivation.setVisibility(_isResendEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * Reset password is the one action that is both recoloured and hidden, so a disabled reset row
     * never takes a click.
     */
    private void _setEnableResetPassword(boolean isEnable){

        _txtResetPassword.setTextColor(isEnable ? _titleColor : _disabledColor);

        _viewResetPassword.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Each branch checks the offline state first; when it reports offline, the click is
        // dropped without opening any dialog.
        if (id == R.id.viewResetPassword) {

            if(!NetworkMessageHelper.isShowOffline())
                _executePasswordReset();
        }
        else if (id == R.id.txtChangeRole) {

            if(!NetworkMessageHelper.isShowOffline()) {

                // Toggles the role: HrAdmin becomes Employee, and any other role, for example
                // Employee, becomes HrAdmin.
                _executeChangeRole(_role == SecurityRoleType.HrAdmin ? SecurityRoleType.Employee : SecurityRoleType.HrAdmin);
            }
        }
        else if (id == R.id.txtChangeStatus) {

            if(!NetworkMessageHelper.isShowOffline()) {

                // Passes whether the person was ever activated, so reactivating an inactive
                // account can choose PendingActivation instead of Active.
                _executeChangeStatus(_status, PeopleHelper.neverBeenActivated(_people));
            }
        }
        else if (id == R.id.viewResendActivation) {

            if(!NetworkMessageHelper.isShowOffline()){

                _executeResendActivation();
            }
        }
    }

    /**
     * Execute Reset Password by hr Admin
     */
    private void _executePasswordReset(){

        if(!_isPasswordEnable) {
            return;
        }

        Context context = _viewContainer.getContext();

        boolean hasPhoneLoginOnly = _uiModel.hasPhoneLoginOnly;

        boolean accountPhoneIsEmpty = StringHelper.isEmpty(_uiModel.accountPhone);

        // The three-choice dialog appears only when the account is not phone-only and has a phone;
        // every other case falls to the single confirmation below.
        if(!hasPhoneLoginOnly && !accountPhoneIsEmpty){

            ConfirmDialog dialog = new ConfirmDialog(context);

            dialog.setTitle(context.getString(R.string.Reset_User_Password));
            dialog.setText(context.getString(R.string.In_order_to_reset_user_password_please_choose_the_ways_to_send_verification_code));
            dialog.setActionText(context.getString(R.string.By_Account_Phone));
            dialog.setActionText1(context.getString(R.string.By_Account_Email));
            dialog.setActionText2(context.getString(R.string.Both_of_Them));
            dialog.showAllActionViews(true);
            dialog.showIcon(false);
            dialog.setConfirmAction(() -> {

                // Builds a JSON body naming PhoneNumber as the cloudIdType, so the code is sent to
                // the account phone only.
                String cloudIdJson = JsonHelper.INSTANCE.jsonString("cloudIdType", "PhoneNumber");
                ShareHelper.INSTANCE.executePost(context, WebApiUrl.getResetPasswordUrl(_employeeId), cloudIdJson, (result) -> {

                    // A null result counts as success; a non-null result shows no message here.
                    if (result == null) {
                        SnackBarMessage.showNotification(context.getString(R.string.Password_reset_link_has_been_sent_to_user_account_phone));
                    }
                });
            });

            dialog.setConfirmAction1(() -> {

                String cloudIdJson = JsonHelper.INSTANCE.jsonString("cloudIdType", "Email");
                ShareHelper.INSTANCE.executePost(context, WebApiUrl.getResetPasswordUrl(_employeeId), cloudIdJson, (result) -> {

                    if (result == null) {
                        SnackBarMessage.showNotification(context.getString(R.string.Password_reset_link_has_been_sent_to_user_account_email));
                    }
                });
            });

            dialog.setConfirmAction2(() -> {

                // Sends no body, the choice that targets both email and phone, as its success
                // message states.
                ShareHelper.INSTANCE.executePost(context, WebApiUrl.getResetPasswordUrl(_employeeId), null, (result) -> {

                    if (result == null) {
                        SnackBarMessage.showNotification(context.getString(R.string.Password_reset_link_has_been_sent_to_user_account_email_and_phone));
                    }
                });
            });

            dialog.show();
        }
        else {

            // Single confirmation path. Example: a phone-only account sends PhoneNumber; an
            // account with email login but an empty phone sends Email, and the success message
            // follows the same choice.
            new drataren.workmates.shared.ui.dialog.ConfirmDialog(_viewContainer.getContext(), R.drawable.attention,
                    _viewContainer.getContext().getString(R.string.Are_you_sure_you_want_to_reset_this_user_password),
                    _viewContainer.getContext().getString(R.string.Reset_Password)).showForResult().subscribe(confirm -> {

                // The confirm value arrives untyped and is cast; only a true value sends the
                // request.
                if ((boolean) confirm) {

                    String cloudIdJson = JsonHelper.INSTANCE.jsonString("cloudIdType", !hasPhoneLoginOnly ? "Email" : "PhoneNumber");
                    ShareHelper.INSTANCE.executePost(context, WebApiUrl.getResetPasswordUrl(_employeeId), cloudIdJson, (result) -> {

                        if (result == null) {
                            SnackBarMessage.showNotification(context.getString(!hasPhoneLoginOnly ? R.string.Password_reset_link_has_been_sent_to_user_account_email : R.string.Password_reset_link_has_been_sent_to_user_account_phone));
                        }
                    });
                }
            });
        }
    }

    private void _executeChangeRole(final SecurityRoleType securityRole){

        // The current role picks the dialog wording: a non-admin sees the make-admin text, and an
        // HrAdmin sees the remove-access text with the revert-to-employee action.
        boolean isHrAdmin = _role == SecurityRoleType.HrAdmin;

        ConfirmationTitleDialog dialog = new ConfirmationTitleDialog(_viewContainer.getContext(),
                _viewContainer.getContext().getString(R.string.Security_Role),

                !isHrAdmin ? _viewContainer.getContext().getString(R.string.HR_Admins_have_access_to_user_settings_and_personal_information) :
                            _viewContainer.getContext().getString(R.string.Are_you_sure_you_want_to_remove_all_admin_access_from_this_user),

                !isHrAdmin ? _viewContainer.getContext().getString(R.string.Make_Admin) :
                            EmployeeHelper.INSTANCE.revertToEmployeeText(_viewContainer.getContext(), null));

        Observable<Boolean> obsDialog = dialog.showForResult();

        obsDialog.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {

                if (aBoolean) {

                    // The progress indicator opens before the request and is closed in both
                    // onError and onNext, so a failed request does not leave it showing.
                    UIHelper.showProgress(_viewContainer.getContext());

                    Observable<Boolean> obsRequest = AccountHelper.createObsForChangeRole(_employeeId, securityRole.toString());

                    // The request runs on a new thread and its result is delivered on the main
                    // thread, where onNext updates the role text view.
                    obsRequest.subscribeOn(Schedulers.newThread()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Subscriber<Boolean>() {

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                    UIHelper.hideProgress();
                                }

                                @Override
                                public void onNext(Boolean isSuccess) {

                                    UIHelper.hideProgress();

                                    if (isSuccess) {

                                        // Caching the new role makes the next click on change role
                                        // reverse this change.
                                        _role = securityRole;

                                        _txtUserRole.setText(PeopleHelper.getSecurityRoleLabel(_viewContainer.getContext(), _role, null));

                                        SnackBarMessage.showNotification(_viewContainer.getContext().getString(R.string.Security_Role_changed));
                                    }
                                    else {
                                        // A false result is treated as lacking permission, not as
                                        // a network error.
                                        _showNotPermissionDialog();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Maps the current status to its target: InActive becomes PendingActivation if the account was
     * never activated, otherwise Active; Active and PendingActivation become InActive; any other
     * status leaves statusType null and the method returns.
     */
    private void _executeChangeStatus(AccountStatusType status, boolean neverBeenActivated){

        if(!_isStatusEnable){
            return;
        }

        final AccountStatusType statusType;

        if(status == AccountStatusType.InActive) {

            statusType = neverBeenActivated ? AccountStatusType.PendingActivation : AccountStatusType.Active;
        }
        else if(status == AccountStatusType.Active || status == AccountStatusType.PendingActivation){

            statusType = AccountStatusType.InActive;
        }
        else{
            statusType = null;
        }

        if(statusType == null){
            return;
        }

        // Reactivating a never-activated account opens ChangeAccountStatusDialog, which passes the
        // admin's send-mail choice straight into the request.
        if (statusType == AccountStatusType.PendingActivation) {

            new ChangeAccountStatusDialog(_viewContainer.getContext()).setSendMailListener(new Action1<Boolean>() {
                @Override
                public void call(Boolean isSendMail) {
                    _changeAccountStatus(statusType, isSendMail);
                }
            }).show();
            return;
        }

        final Resources resources = _viewContainer.getResources();

        // Only Active or InActive can reach this point, so one of the two branches always replaces
        // the empty defaults.
        String title = "";
        String subTitle = "";

        if (statusType == AccountStatusType.Active) {
            title = resources.getString(R.string.employee_change_to_active);
            subTitle = resources.getString(R.string.change_to_active);

        } else if (statusType == AccountStatusType.InActive) {
            title = resources.getString(R.string.employee_change_to_inactive);
            subTitle = resources.getString(R.string.change_to_inactive);
        }

        ConfirmationTitleDialog dialog = new ConfirmationTitleDialog(_viewContainer.getContext(), resources.getString(R.string.employee_account_status),
                title, subTitle);

        Observable<Boolean> obsConfirm = dialog.showForResult();

        obsConfirm.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {

                if (aBoolean) {
                    // Confirmed Active or InActive changes always send false for the email flag.
                    _changeAccountStatus(statusType, false);
                }
            }
        });
    }

    /**
     * Execute Resend Activation by hr admin
     */
    private void _executeResendActivation(){

        // Rechecks the flag, since a click can only come from the row while it is visible, and
        // bindData may have cleared the flag since then.
        if(!_isResendEnable){
            return;
        }

        Context context = _viewContainer.getContext();

        new drataren.workmates.shared.ui.dialog.ConfirmDialog(_viewContainer.getContext(), R.drawable.attention,
                _viewContainer.getContext().getString(R.string.Are_you_sure_you_want_to_resend_activation_email),
                _viewContainer.getContext().getString(R.string.Resend_Email)).showForResult().subscribe(confirm -> {

                    if ((boolean) confirm) {

                        // Activation is always requested over Email, which is why _isResendEnable
                        // excludes phone-only accounts.
                        String cloudIdJson = JsonHelper.INSTANCE.jsonString("cloudIdType", "Email");
                        ShareHelper.INSTANCE.executePost(context, WebApiUrl.getResendActivationUrl(_employeeId), cloudIdJson, (result) -> {

                            if (result == null) {
                                SnackBarMessage.showNotification(context.getString(R.string.Activation_email_sent));
                            }
                        });
                    }
                });
    }

    /**
     * Purely informative; the subscriber ignores the dialog's result.
     */
    private void _showNotPermissionDialog(){

        AlertDialog dialog = new AlertDialog(_viewContainer.getContext(), R.drawable.attention,
                _viewContainer.getContext().getString(R.string.Looks_like_you_are_not_allowed_to_perform_this_action),
                _viewContainer.getContext().getString(R.string.ok));

        dialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {

            }
        });
    }

    private void _changeAccountStatus(final AccountStatusType statusType, boolean isSendEmail) {

        // Shows a progress indicator with a fixed message; onError and onNext both close it.
        UIHelper.showProgress(_viewContainer.getContext(), null, "Sending request");

        // isSendEmail is true only when it comes from the PendingActivation dialog and the admin
        // chose to send mail.
        Observable<Boolean> obsRequest = AccountHelper.createObsForChangeStatus(_employeeId, statusType, isSendEmail);

        obsRequest.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                UIHelper.hideProgress();
            }

            @Override
            public void onNext(Boolean isSuccess) {

                UIHelper.hideProgress();

                if (isSuccess) {

                    _status = statusType;

                    _txtUserStatus.setText(PeopleHelper.getAccountStatusLabel(_viewContainer.getContext(), _status));

                    // Message choice: Active gives "The user is now active.", InActive gives "The
                    // user is now inactive.", PendingActivation with isSendEmail gives the
                    // activation-sent text, and otherwise the generic text stays.
                    String message = "Account status changed.";

                    if(statusType == AccountStatusType.Active || statusType == AccountStatusType.InActive){
                        message = "The user is now ".concat(statusType == AccountStatusType.Active ? "active." : "inactive.");
                    }
                    else if (isSendEmail) {
                        message = _viewContainer.getContext().getString(R.string.Activation_email_sent);
                    }

                    // Mirrors the new status into the shared People object: reset password becomes
                    // available only when Active, and resend activation only when
                    // PendingActivation.
                    _people.accountStatus = _status;
                    _people.availableAdminActions.canResetPassword = _status == AccountStatusType.Active;
                    _people.availableAdminActions.canResendActivationEmail = _status == AccountStatusType.PendingActivation;

                    // Publishes the updated People so other holders of that object can see the new
                    // status and admin actions.
                    new UpdateUserStatusAction(_people).start();

                    SnackBarMessage.show(message, SnackBarMessage.MessageType.Notification);
                }
                else {
                    _showNotPermissionDialog();
                }
            }
        });
    }
}
