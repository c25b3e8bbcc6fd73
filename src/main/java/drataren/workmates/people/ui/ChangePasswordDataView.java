/*
 * Binds the change-password form to a ChangePasswordUIModel using Anvil: text watchers copy the
 * three fields into the model, and render functions read the model to enable the save button and
 * show field errors. Saving first rejects a new password equal to the current one locally, then
 * calls AccountHelper and maps its string reply to completion, a snackbar or a field error. Errors
 * travel only through the model's error value, which each field's attr function reacts to after
 * Anvil.render(). Separately it subscribes to the notification store's network state, records it
 * in the model and shows an offline message.
 */
package drataren.workmates.people.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.ui.PasswordValidation;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.models.ChangePasswordUIModel;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

public class ChangePasswordDataView extends DataView<Boolean> {
    /**
     * Both fields are compile-time constants, which lets them serve as case labels below; their
     * text must match the reply strings from AccountHelper exactly.
     */
    private final String _invalidNewPassword = "Invalid password format";
    private final String _invalidOldPassword="InvalidOldPassword";
    private ChangePasswordUIModel _model = new ChangePasswordUIModel();
    private Action0 _complete;
    private PasswordValidation _passwordValidation;

    public ChangePasswordDataView(View view, Action0 complete) {
        _initAnvil(view);
        _complete = complete;
        // Used both to gate the save button and to recheck the rules on each new-password edit.
        _passwordValidation = (PasswordValidation) findViewById(view, R.id.passwordValidation);
    }

    private void _initAnvil(final View container) {
        AnvilHelper.mount(findViewById(container, R.id.btnSave), new Anvil.Renderable() {
            @Override
            public void view() {
                // Save needs both the model's permission and a valid password; the same condition
                // picks the dark primary or gray text colour.
                DSL.enabled(_model.isAllowSave() && _passwordValidation.isValid());
                DSL.textColor(_model.isAllowSave() && _passwordValidation.isValid() ? container.getResources().getColor(R.color.colorPrimaryDark) : container.getResources().getColor(R.color.gray400));
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldPassword = _model.getCurrentPassword();
                        String newPassword = _model.getNewPassword();
                        // Clearing first keeps an error from an earlier attempt from showing again
                        // on the next render.
                        _model.setError(null);

                        // Equal passwords are rejected without a network call; for example current
                        // "abc1" and new "abc1" set CurrentAndNewPasswordIdentical, which makes
                        // the new and confirm fields clear themselves on render.
                        if (oldPassword.equals(newPassword)) {
                            _model.setError(ChangePasswordUIModel.ChangePasswordError.CurrentAndNewPasswordIdentical);
                            Anvil.render();
                            return;
                        }

                        // Progress is hidden in both the reply and the error callback, so every
                        // way out of the request closes it.
                        UIHelper.showProgress(container.getContext());
                        AccountHelper.createObsToChangePassword(oldPassword, newPassword).subscribe(new Action1<String>() {
                            @Override
                            public void call(String result) {
                                UIHelper.hideProgress();
                                Resources r = container.getResources();

                                // Only HTTP_OK completes the flow; the other known replies keep
                                // the screen open, and an unlisted reply is ignored.
                                switch (result) {
                                    case "HTTP_OK":
                                        _complete.call();
                                        break;
                                    case "Forbidden User":
                                        SnackBarMessage.show(r.getString(R.string.forbidden_change_password), SnackBarMessage.MessageType.Error);
                                        break;
                                    // A wrong current password goes through the model so the
                                    // current-password field clears itself and shows the error on
                                    // render.
                                    case _invalidOldPassword:
                                        _model.setError(ChangePasswordUIModel.ChangePasswordError.CurrentPasswordIsWrong);
                                        Anvil.render();
                                        break;
                                    case _invalidNewPassword:
                                        // Shows the reply text itself rather than a string
                                        // resource.
                                        SnackBarMessage.show(result, SnackBarMessage.MessageType.Error);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                                // Any failure of the request is shown as a toast with the
                                // exception message.
                                UIHelper.showToastMessage(container.getContext(), throwable.getMessage());
                            }
                        });
                    }
                });
            }
        });

        AnvilHelper.bindTextChange(findViewById(container, R.id.currentPassword), new Action1<String>() {
            @Override
            public void call(String s) {
                _model.setCurrentPassword(s);
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.currentPasswordWrapper), new Anvil.Renderable() {
            @Override
            public void view() {
                // Anvil calls apply with the new and previous error value taken from the model on
                // this render.
                DSL.attr(new Anvil.AttrFunc<ChangePasswordUIModel.ChangePasswordError>() {
                    @Override
                    public void apply(View view, ChangePasswordUIModel.ChangePasswordError newValue, ChangePasswordUIModel.ChangePasswordError oldValue) {
                        TextInputLayout wrapper = (TextInputLayout) view;
                        EditText currentEditText = wrapper.getEditText();
                        if (newValue == ChangePasswordUIModel.ChangePasswordError.CurrentPasswordIsWrong) {
                            // The model is cleared as well as the EditText so both hold the same
                            // empty value.
                            _model.setCurrentPassword("");
                            currentEditText.setText("");
                            wrapper.setError(container.getResources().getString(R.string.old_password_incorrect));
                            wrapper.requestFocus();
                        } else {
                            // Any other error, including null, removes the message from this
                            // field.
                            wrapper.setErrorEnabled(false);
                        }
                    }
                }, _model.getError());
            }
        });

        AnvilHelper.bindTextChange(findViewById(container, R.id.newPassword), new Action1<String>() {
            @Override
            public void call(String s) {
                _model.setNewPassword(s);
                // Each edit reruns the password rules, which feed the save button's enabled state.
                _passwordValidation.updateValidation(s);
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.newPasswordWrapper), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<ChangePasswordUIModel.ChangePasswordError>() {
                    @Override
                    public void apply(View view, ChangePasswordUIModel.ChangePasswordError newValue, ChangePasswordUIModel.ChangePasswordError oldValue) {
                        TextInputLayout wrapper = (TextInputLayout) view;
                        EditText editText = wrapper.getEditText();
                        // Only the identical-password error touches this field; a wrong current
                        // password leaves the new password in place.
                        if (newValue == ChangePasswordUIModel.ChangePasswordError.CurrentAndNewPasswordIdentical) {
                            _model.setNewPassword("");
                            editText.setText("");
                            wrapper.setError(container.getResources().getString(R.string.password_identical));
                            wrapper.requestFocus();
                        } else {
                            wrapper.setErrorEnabled(false);
                        }
                    }
                }, _model.getError());
            }
        });

        AnvilHelper.mount(findViewById(container, R.id.confirmPassword), new Anvil.Renderable() {
            @Override
            public void view() {
                // Unlike the other two fields, confirm is watched inside its render function
                // rather than through bindTextChange.
                DSL.onTextChanged(new BaseDSL.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s) {
                        _model.setConfirmPassword(s.toString());
                    }
                });
                DSL.attr(new Anvil.AttrFunc<ChangePasswordUIModel.ChangePasswordError>() {
                    @Override
                    public void apply(View view, ChangePasswordUIModel.ChangePasswordError newValue, ChangePasswordUIModel.ChangePasswordError oldValue) {
                        // Confirm is cleared together with the new password, so both must be typed
                        // again after an identical-password rejection.
                        if (newValue == ChangePasswordUIModel.ChangePasswordError.CurrentAndNewPasswordIdentical) {
                            EditText editText = (EditText) view;
                            _model.setConfirmPassword("");
                            editText.setText("");
                        }
                    }
                }, _model.getError());
            }
        });
    }

    @Override
    protected Observable<Boolean> createDataSource() {
        // The data is the shared network-state stream, so this view's Boolean is an online flag,
        // not a form value.
        return StoreFactory.get(NotificationStore.class).networkState;
    }

    @Override
    protected void onDataChanging(Boolean data) {
        _model.setOnline(data);
        // The offline message appears on each false emission; render runs either way so views
        // reading the model redraw.
        if (!data) {
            NetworkMessageHelper.showOfflineMessage();
        }
        Anvil.render();
    }

    @Override
    protected ActionBase onSyncData() {
        // This view has no sync action to return.
        return null;
    }
}
