/*
 * Shows the account settings screen: email, phone and security role rows, plus change/reset
 * password and passcode lock entries. On resume it subscribes to the setting store and to the
 * current employee's detail, filling the rows on the main thread; on pause both subscriptions are
 * disposed, so each resume starts fresh. The email and phone rows open ChangeAccountActivity only
 * after employee detail has arrived and its admin actions allow editing. The password entry either
 * opens ChangePasswordActivity for a result, or posts a reset request to the set-password URL,
 * choosing phone or email from the loaded employee.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.helper.JsonHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.auth.model.AccountType;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.auth.ui.ChangeAccountActivity;
import drataren.workmates.kotlin.employee.model.EmployeeAction;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.helper.UrlHelper;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.ChangePasswordActivity;
import drataren.workmates.setting.ui.passcodeLock.PasscodeLockActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action1;

public class SettingsActivity extends SettingsObserverActivity {

	/**
	 * Request code for ChangePasswordActivity; the activity-result handler shows the success
	 * snackbar only for this code with RESULT_OK.
	 */
	private final int CHANGE_PASSWORD_REQUEST_CODE = 900;
	/**
	 * Read once when the activity is constructed; the button label and the click handler both test
	 * this same value, so they agree with each other.
	 */
	private final People user = AuthenticationStore.getUser();
	private AccountItemView _phoneView;
	private AccountItemView _emailView;
	/**
	 * Latest detail from the resume subscription; null until the first emission, and the click
	 * handlers and resend dialog return early while it is null.
	 */
	private EmployeeDetail _employee;
	private AccountItemView _securityRoleView;
	private SettingsView _dataView;

	private Disposable _settingDisposable;
	private Disposable _employeeDisposable;
	private View _emailLineView;
	private View _phoneLineView;

	private TextView _changePassword;
	private TextView _passcodeLock;
	private ConfirmDialog _resetPasswordDialog;

	@Override
	protected void attachedLifeCycle(DatabindLifeCycle lifecycle) {
		super.attachedLifeCycle(lifecycle);

		// Disposing and nulling here means the resume handler creates new subscriptions each time
		// instead of stacking them; the null checks cover a pause when the store or observable was
		// null on resume.
		lifecycle.addOnPause(() -> {
			if(_settingDisposable != null) _settingDisposable.dispose();
			if(_employeeDisposable != null) _employeeDisposable.dispose();

			_settingDisposable = null;
			_employeeDisposable = null;
		});

		lifecycle.addOnResume(() -> {
			SettingStore settingStore = SettingStore.Companion.getInstance();
			// With no SettingStore instance, the phone row and its divider keep the visibility
			// they had before.
			if (settingStore != null) {
				_settingDisposable = settingStore
						.obsState()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(settings -> {
							// The phone row and its divider are shown only while phone login is
							// enabled, re-evaluated on every emitted settings state.
							boolean phoneLogin = SettingHelper.INSTANCE.isPhoneLoginEnabled();
							ShareHelper.INSTANCE.visibleView(_phoneLineView, phoneLogin);
							ShareHelper.INSTANCE.visibleView(_phoneView, phoneLogin);
						});
			}

			String employeeId = AuthStore.Companion.getInstance().getEmployeeId();
			io.reactivex.Observable<EmployeeDetail> observable = EmployeeHelper.INSTANCE.obsEmployeeDetail(employeeId);
			// A null observable leaves the rows' text and _employee as they were.
			if (observable != null) {
				_employeeDisposable = observable
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(employee -> {
							_employee = employee;

							String email = employee.getEmail();
							String accountPhone = employee.getAccountPhone();
							boolean phoneLoginOnly = employee.getHasPhoneLoginOnly();
							EmployeeAction action = employee.getAvailableAdminActions();
							// No admin actions at all counts as not editable, which disables both
							// account rows.
							boolean canEdit = action != null && action.getCanEditAccountInfo();

							if (StringHelper.isEmpty(accountPhone)) {
								// Empty values display as "-"; the phone placeholder still goes
								// through getPhoneNumber for formatting.
								accountPhone = "-";
							}
							// A phone-only employee shows "-" for email even when an email is
							// stored, and the email pending badge is suppressed for the same case.
							if (StringHelper.isEmpty(email) || phoneLoginOnly) {
								email = "-";
							}

							_emailView.setAccountText(email);
							_phoneView.showPending(employee.isPendingPhoneVerification());
							_phoneView.setAccountText(StringHelper.getPhoneNumber(accountPhone));
							_emailView.showPending(employee.isPendingEmailVerification() && !phoneLoginOnly);
							_emailView.enableView(canEdit);
							_phoneView.enableView(canEdit);

							// The email row and divider become visible only once employee detail
							// has arrived.
							ShareHelper.INSTANCE.visibleView(_emailView, true);
							ShareHelper.INSTANCE.visibleView(_emailLineView, true);

							String role = EmployeeHelper.INSTANCE.getSecurityRoleText(this, employee);
							_securityRoleView.setAccountText(role);
						});
			}
		});

		lifecycle.addOnActivityResult((requestCode, resultCode, data) -> {
			if (requestCode == CHANGE_PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
				SnackBarMessage.show(findViewById(android.R.id.content), "Password updated successfully", SnackBarMessage.MessageType.Notification);
			}
		});
	}

	@Override
	protected void onCreateContentView(Bundle savedInstanceState) {
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.settings_activity);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.action_settings));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_emailView = findViewById(R.id.emailView);
		_phoneView = findViewById(R.id.phoneView);

		_emailLineView = findViewById(R.id.emailLineView);
		_phoneLineView = findViewById(R.id.phoneLineView);

		_securityRoleView = findViewById(R.id.securityRoleView);
		// SettingsView wraps the viewSettings layout and is returned from setupSubscribers
		// together with settingsSubscriber.
		_dataView = new SettingsView(findViewById(R.id.viewSettings));

		// The security role row is display-only.
		_securityRoleView.enableView(false);

		// Tapping the pending marker opens the resend-verification dialog; true selects the email
		// texts and id type, false the phone ones.
		_emailView.setPendingAction(() -> _showResendVerification(true));
		_phoneView.setPendingAction(() -> _showResendVerification(false));

		_emailView.setOnClickListener(view -> {
			if (_employee == null) {
				return;
			}

			EmployeeAction action = _employee.getAvailableAdminActions();
			// Repeats the canEdit rule from the resume handler, so a click is ignored when admin
			// actions are missing or deny editing.
			if(action == null || !action.getCanEditAccountInfo()) return;

			boolean phoneOnly = _employee.getHasPhoneLoginOnly();
			DataParams param = new DataParams();
			param.setAccountType(AccountType.EMAIL);
			// Phone-only accounts pass a null account, so the change screen is not given the
			// stored email.
			param.setAccount(phoneOnly ? null : _employee.getEmail());

			ChangeAccountActivity.Companion.startActivity(this, param);
		});

		_phoneView.setOnClickListener(view -> {
			if (_employee == null) {
				return;
			}

			EmployeeAction action = _employee.getAvailableAdminActions();
			if(action == null || !action.getCanEditAccountInfo()) return;

			DataParams param = new DataParams();
			param.setAccount(_employee.getAccountPhone());
			param.setAccountType(AccountType.PHONE);

			ChangeAccountActivity.Companion.startActivity(this, param);
		});

		_changePassword = findViewById(R.id.changePassword);
		// The label is chosen once at creation from the same user value the click handler tests.
		_changePassword.setText(PeopleHelper.canChangePassword(user) ? getString(R.string.Change_Password) : getString(R.string.Reset_Password));
		_changePassword.setOnClickListener(_onChangePasswordClick);

		_passcodeLock = findViewById(R.id.passcodeLock);
		_passcodeLock.setOnClickListener(_onPasscodeLockClick);

		// Built once and reused by the reset path through showForResult.
		_resetPasswordDialog = new ConfirmDialog(this,
				R.drawable.attention,
				getString(R.string.Are_you_sure_you_want_to_reset_your_password),
				getString(R.string.Reset_Password));

		new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.loadSetting()).start();
	}

	@Override
	protected SubscriptionInfo[] setupSubscribers() {
		return new SubscriptionInfo[]{_dataView, settingsSubscriber};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow closes this screen.
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Confirming posts a resend request built from AuthStore's employee id, not from _employee;
	 * the snackbar appears only when the callback's error is null.
	 */
	private void _showResendVerification(boolean isEmail) {
		if (_employee == null) {
			return;
		}
		drataren.workmates.kotlin.share.dialog.ConfirmDialog dialog = new drataren.workmates.kotlin.share.dialog.ConfirmDialog(this);
		dialog.setTitle(getString(isEmail ? R.string.Unverified_Email : R.string.Unverified_Phone));
		dialog.setText(getString(isEmail ? R.string.In_order_to_use_the_account_email_to_login_please_verify_it : R.string.In_order_to_use_the_account_phone_to_login_please_verify_it));
		dialog.setActionText(getString(R.string.resend_verification));
		dialog.setConfirmAction(() -> {
			AuthStore store = AuthStore.Companion.getInstance();
			String employeeId = store.getEmployeeId();
			String idType = isEmail ? "Email" : "PhoneNumber";

			// Keys come first, then their values in the same order: employeeId with the stored id,
			// cloudIdType with "Email" or "PhoneNumber".
			String json = JsonHelper.INSTANCE.jsonString("employeeId", "cloudIdType", employeeId, idType);
			ShareHelper.INSTANCE.executePost(this, UrlHelper.INSTANCE.resendAccountVerificationUrl(), json, error -> {
				if (error != null) return;
				SnackBarMessage.showNotification(getString(isEmail ? R.string.Verification_email_has_been_sent_to_the_account_email : R.string.Verification_email_has_been_sent_to_the_account_phone));
			});
		});
		dialog.show();
	}

	/**
	 * Starts this screen with a plain intent and no extras.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}

	private final View.OnClickListener _onPasscodeLockClick = (view) -> {
		startActivity(new Intent(this, PasscodeLockActivity.class));
	};
	private final View.OnClickListener _onChangePasswordClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The offline check comes before the analytics event, so offline taps are not
			// recorded.
			if (ApplicationState.isOffline()) {
				NetworkMessageHelper.showOfflineMessage();
				return;
			}
			new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.changePassword()).start();
			// Users allowed to change their password go to ChangePasswordActivity; everyone else
			// falls through to the reset flow below.
			if (PeopleHelper.canChangePassword(user)) {
				Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
				startActivityForResult(intent, CHANGE_PASSWORD_REQUEST_CODE);
				return;
			}

			// The reset flow needs the loaded detail to choose where the code is sent.
			if (_employee == null) {
				return;
			}

			Context context = SettingsActivity.this;
			boolean phoneOnly = _employee.getHasPhoneLoginOnly();
			boolean emailNull = StringHelper.isEmpty(_employee.getAccountPhone());
			// A single confirm dialog is used when the employee is phone-only or has no account
			// phone. Phone-only sends accountPhone, otherwise email; for example, not phone-only
			// with an empty phone posts the email.
			if (phoneOnly || emailNull) {
				Observable<Boolean> observable = _resetPasswordDialog.showForResult();
				observable.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean result) {
						// Declining, or detail cleared meanwhile, just dismisses; _employee is
						// read again here because the dialog can outlive the earlier check.
						if (!result || _employee == null) {
							_resetPasswordDialog.dismiss();
						} else {
							String json = phoneOnly ? JsonHelper.INSTANCE.jsonString("accountPhone", "androidAppId", _employee.getAccountPhone(), "drataren.workmates") : JsonHelper.INSTANCE.jsonString("email", "androidAppId", _employee.getEmail(), "drataren.workmates");
							ShareHelper.INSTANCE.executePost(context, WebApiUrl.getSetPasswordUrl(), json, error -> {
								if (error != null) return;
								SnackBarMessage.showNotification(getString(phoneOnly ? R.string.Password_reset_phone_sent : R.string.Password_reset_email_sent));
							});
						}
					}
				});
			} else {
				// Both an account phone and an email are available: let the user pick where the code goes
				drataren.workmates.kotlin.share.dialog.ConfirmDialog dialog = new drataren.workmates.kotlin.share.dialog.ConfirmDialog(SettingsActivity.this);
				dialog.setTitle(context.getString(R.string.Reset_User_Password));
				dialog.setText(context.getString(R.string.In_order_to_reset_user_password_please_choose_the_ways_to_send_verification_code));
				dialog.setActionText(context.getString(R.string.By_Account_Phone));
				dialog.setActionText1(context.getString(R.string.By_Account_Email));
				// Shows every action view and then hides the third, leaving exactly the phone and
				// email buttons.
				dialog.showAllActionViews(true);
				dialog.showActionView2(false);
				dialog.showIcon(false);
				// The first action sends the code to the account phone; _employee is read when the
				// button is pressed.
				dialog.setConfirmAction(() -> {
					String json = JsonHelper.INSTANCE.jsonString("accountPhone", "androidAppId", _employee.getAccountPhone(), "drataren.workmates");
					ShareHelper.INSTANCE.executePost(context, WebApiUrl.getSetPasswordUrl(), json, error -> {
						if (error != null) return;
						SnackBarMessage.showNotification(getString(R.string.Password_reset_phone_sent));
					});
				});
				// The second action sends the code to the account email and confirms with the
				// email message.
				dialog.setConfirmAction1(() -> {
					String json = JsonHelper.INSTANCE.jsonString("email", "androidAppId", _employee.getEmail(), "drataren.workmates");
					ShareHelper.INSTANCE.executePost(context, WebApiUrl.getSetPasswordUrl(), json, error -> {
						if (error != null) return;
						SnackBarMessage.showNotification(getString(R.string.Password_reset_email_sent));
					});
				});
				dialog.show();
			}
		}
	};
}
