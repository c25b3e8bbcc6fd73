/*
 * Shows a dialog where the user picks who a post goes to: "Everyone" or a "Custom" audience of
 * locations, divisions and departments. updateUI builds the rows from a list of RestrictModel
 * entries, and openPostingTo either shows this dialog or goes straight to RestrictPostingDialog.
 * The choice lives in the public selectedItems map, where an empty map means everyone; it is
 * handed to the apply callback. Picking Everyone empties the map and applies at once. Picking
 * Custom opens RestrictPostingDialog, whose apply result replaces the map's contents.
 */
package drataren.workmates.social.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;

import rx.functions.Action0;
import rx.functions.Action1;

public class PostingDialog extends Dialog {
    /**
     * The row type last tapped, or null after clearSelection or before any tap. While it is null,
     * _updateSelected leaves every row unchecked and hasSelected returns false. It is set to
     * CUSTOM before the restrict dialog opens, so it stays CUSTOM even if that dialog is then
     * cancelled.
     */
    private PostingType _currentType;

    /**
     * Click handler shared by every row. A null type, from a row that was never bound, is ignored.
     */
    private Action1<PostingType> _onItemClick = new Action1<PostingType>() {
        @Override
        public void call(PostingType type) {
            if (type == null)
                return;

            _currentType = type;
            if (type == PostingType.EVERYONE) {
                dismiss();
                // The map is emptied before the refresh so the Everyone row shows as checked,
                // since it is checked exactly when the map is empty. The apply callback then
                // receives that same empty map.
                selectedItems.clear();
                _updateSelected();
                if (_applyAction != null)
                    _applyAction.call(selectedItems);
            } else if (type == PostingType.CUSTOM) {
                // The true is passed as the restrict dialog's back flag. That dialog's back action
                // shows this dialog again.
                _openRestrictDialog(true);
            }
        }
    };

    /**
     * Holds the type, drawable resource and label for one row, consumed by PostingHolder.bindData.
     */
    private static class PostingModel {
        PostingType type;
        int icon;
        String text;

        public PostingModel(PostingType type, int icon, String text) {
            this.icon = icon;
            this.text = text;
            this.type = type;
        }
    }

    /**
     * Wraps one inflated posting_view row. The row reports its bound type to the click action and
     * shows exactly one of the checked or unchecked images.
     */
    private static class PostingHolder {
        private View itemView;

        private TransformImage imgIcon;
        private TextView txtText, txtDesc;
        private TransformImage imgChecked, imgUnChecked;

        private PostingType type;
        private boolean isEnable = true;
        private Action1<PostingType> clickAction;

        public PostingHolder(View itemView, Action1<PostingType> clickAction) {
            this.itemView = itemView;
            this.clickAction = clickAction;

            imgIcon = (TransformImage) itemView.findViewById(R.id.imgIcon);
            txtText = (TextView) itemView.findViewById(R.id.txtText);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            imgChecked = (TransformImage) itemView.findViewById(R.id.imgChecked);
            imgUnChecked = (TransformImage) itemView.findViewById(R.id.imgUnChecked);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the type from the last bindData call; before any bind it is null,
                    // which the dialog's handler ignores.
                    if (isEnable && clickAction != null)
                        clickAction.call(type);
                }
            });
        }

        public void bindData(PostingModel model) {
            if (model == null)
                return;

            type = model.type;

            txtText.setText(model.text);
            imgIcon.setImageResource(model.icon);
        }

        public void setTextColor(int color) {
            txtText.setTextColor(color);
        }

        public PostingType getType() {
            return type;
        }

        /**
         * Shows one image and hides the other, so the checked and unchecked marks are never
         * visible together.
         */
        public void setChecked(boolean value) {
            UIHelper.setVisibility(imgChecked, value);
            UIHelper.setVisibility(imgUnChecked, !value);
        }

        public View getView() {
            return itemView;
        }
    }

    /**
     * One holder per row in the same order as the views in _contentView; updateUI clears both
     * together.
     */
    private final List<PostingHolder> _holders = new ArrayList<>();

    private TextView _txtBack, _txtCancel;
    /**
     * Maps a type to a list of ids; _updateSelected reads the LOCATION, DIVISION and DEPARTMENT
     * keys. It is shared by reference with RestrictPostingDialog and the apply callback, so it is
     * only ever cleared and refilled, never replaced.
     */
    public final Map<PostingType, ArrayList<String>> selectedItems = new HashMap<>();
    private ViewGroup _contentView;

    private Action0 _cancelAction;
    private Action1<Map<PostingType, ArrayList<String>>> _applyAction;
    private Action1<Boolean> _backAction;

    /**
     * These flags record which entity kinds the last updateUI call found; openPostingTo and the
     * restrict dialog rely on them.
     */
    private boolean _hasEveryOne;
    private boolean _hasCustom;
    private boolean _hasLocation;
    private boolean _hasDivision;
    private boolean _hasDepartment;

    public PostingDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.posting_dialog);

        _txtBack = (TextView) findViewById(R.id.txtBack);
        _txtCancel = (TextView) findViewById(R.id.txtCancel);
        _contentView = (ViewGroup) findViewById(R.id.contentView);

        // Cancel dismisses the dialog, fires the cancel callback, then reports false to the back
        // callback.
        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (_cancelAction != null)
                    _cancelAction.call();

                _executeBackAction(false);
            }
        });

        // Back dismisses the dialog and reports true to the back callback; the cancel callback is
        // not called.
        _txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                _executeBackAction(true);
            }
        });
    }

    private void _executeBackAction(boolean back) {
        if (_backAction != null)
            _backAction.call(back);
    }

    /**
     * Resets every row, then re-checks it. For example, with _currentType set and the map holding
     * only a LOCATION list, Everyone is unchecked and Custom is checked. With an empty map,
     * Everyone is checked and Custom is not.
     */
    private void _updateSelected() {
        for (PostingHolder posting : _holders) {
            PostingType type = posting.getType();

            posting.setChecked(false);
            if (_currentType == null)
                continue;

            if (type == PostingType.EVERYONE) {
                posting.setChecked(selectedItems.isEmpty());
            } else if (type == PostingType.CUSTOM) {
                boolean isSelected = selectedItems.containsKey(PostingType.LOCATION)
                        || selectedItems.containsKey(PostingType.DIVISION)
                        || selectedItems.containsKey(PostingType.DEPARTMENT);
                posting.setChecked(isSelected);
            }
        }
    }

    private void _openRestrictDialog(boolean back) {
        RestrictPostingDialog dialog = new RestrictPostingDialog(getContext(), back, _hasLocation, _hasDivision, _hasDepartment, selectedItems);
        dialog.setApplyAction(new Action1<Map<PostingType, ArrayList<String>>>() {
            @Override
            public void call(Map<PostingType, ArrayList<String>> items) {
                // Clearing the map and then calling putAll keeps the shared map instance while
                // replacing its contents with the restrict dialog's result.
                selectedItems.clear();
                selectedItems.putAll(items);
                _updateSelected();

                dismiss();
                if (_applyAction != null) {
                    _applyAction.call(selectedItems);
                }
            }
        });
        // Cancelling the restrict dialog closes this one as well and forwards to the cancel
        // callback; the back callback is not called.
        dialog.setCancelAction(new Action0() {
            @Override
            public void call() {
                dismiss();
                if (_cancelAction != null)
                    _cancelAction.call();
            }
        });
        dialog.setBackAction(new Action0() {
            @Override
            public void call() {
                // Re-shows this dialog when the user backs out of the restrict dialog. The check
                // avoids calling show twice.
                if (!isShowing()) {
                    show();
                }
            }
        });
        dialog.show();
    }

    /**
     * The row is inflated against _contentView with attachToRoot false so it gets the parent's
     * layout params, then added explicitly. Each new row starts unchecked until _updateSelected
     * runs.
     */
    private PostingHolder _addHolder(PostingType type, int icon, String text) {
        PostingModel model = new PostingModel(type, icon, text);

        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.posting_view, _contentView, false);
        PostingHolder holder = new PostingHolder(itemView, _onItemClick);
        _holders.add(holder);
        holder.bindData(model);
        holder.setChecked(false);
        _contentView.addView(itemView);
        return holder;
    }

    // #region Public

    public boolean hasPosting() {
        // True once updateUI has added at least one row.
        return _contentView != null && _contentView.getChildCount() > 0;
    }


    /**
     * Forgets both the map contents and the last tapped type, which leaves every row unchecked.
     */
    public void clearSelection() {
        selectedItems.clear();
        _currentType = null;
        _updateSelected();
    }

    public boolean hasSelected() {
        return _currentType != null;
    }

    /**
     * The back row is hidden when the call comes from an edit screen. Nothing opens if neither
     * option is available. This dialog is shown only when Everyone exists and nothing is selected;
     * otherwise the restrict dialog opens directly. Its back flag is false only when the call
     * comes from an edit screen and Everyone is unavailable.
     */
    public void openPostingTo(boolean isFromEdit) {
        _txtBack.setVisibility(isFromEdit ? View.GONE : View.VISIBLE);
        if (_hasEveryOne || _hasCustom) {
            if (_hasEveryOne && selectedItems.size() <= 0) {
                show();
            } else {
                boolean back = !isFromEdit || _hasEveryOne;
                _openRestrictDialog(back);
            }
        }
    }

    /**
     * restrictModels must not be null. Each entry is tested against the four predicates in order,
     * and the first match wins. Each Everyone entry adds a row, so a duplicate entry adds a second
     * row. The single Custom row is added when the first location, division or department entry
     * appears, so row order follows the input. For example, [location, everyone] gives Custom and
     * then Everyone.
     */
    public void updateUI(List<RestrictModel> restrictModels) {
        if (_contentView == null)
            return;

        _holders.clear();
        _contentView.removeAllViews();
        _hasEveryOne = _hasCustom = _hasLocation = _hasDivision = _hasDepartment = false;
        for (RestrictModel restrictModel : restrictModels) {
            if (SocialUIHelper.isPostToEveryone(restrictModel.entityName)) {
                _hasEveryOne = true;
                _addHolder(PostingType.EVERYONE, R.drawable.ic_world, "Everyone");
            } else if (SocialUIHelper.isLocation(restrictModel.entityName)) {
                _hasLocation = true;
            } else if (SocialUIHelper.isDivision(restrictModel.entityName)) {
                _hasDivision = true;
            } else if (SocialUIHelper.isDepartment(restrictModel.entityName)) {
                _hasDepartment = true;
            }

            if (!_hasCustom && (_hasLocation || _hasDivision || _hasDepartment)) {
                _hasCustom = true;
                _addHolder(PostingType.CUSTOM, R.drawable.ic_menu_people, "Custom");
            }
        }
        // Applies the current selection to the freshly built rows.
        _updateSelected();
    }

    public void setCancelAction(Action0 action) {
        this._cancelAction = action;
    }

    public void setApplyAction(Action1<Map<PostingType, ArrayList<String>>> action) {
        this._applyAction = action;
    }

    public void setBackAction(Action1<Boolean> action) {
        this._backAction = action;
    }

    // #endregion
}
