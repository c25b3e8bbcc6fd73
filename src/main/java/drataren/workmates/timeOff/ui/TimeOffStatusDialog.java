/*
 * Presents a single-choice list of five time-off statuses and reports the one picked. Each row is
 * wrapped in a StatusHolder that sets its label and colour and routes clicks to the shared
 * _action, which moves the check mark from _currentHolder to the clicked row, calls the listener
 * set by setSelectAction and dismisses. Pending starts as the selected status; Cancel only
 * dismisses.
 */
package drataren.workmates.timeOff.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.model.TimeOffStatusType;

import rx.functions.Action1;
import rx.functions.Action2;

public class TimeOffStatusDialog extends Dialog
{
    /**
     * Optional; when null, a selection still updates the check marks and dismisses.
     */
    private Action1<TimeOffStatusType> _selectAction;
    /**
     * Row currently showing the check mark; it starts as the pending row, so it is set from
     * construction on.
     */
    private StatusHolder _currentHolder;
    private final TextView _txtCancel;
    private final StatusHolder _denyHolder, _cancelHolder, _approveHolder, _applyHolder, _pendingHolder;
    private final Action2<StatusHolder, TimeOffStatusType> _action = new Action2<StatusHolder, TimeOffStatusType>()
    {
        @Override
        public void call(StatusHolder holder, TimeOffStatusType type)
        {
            // Tapping the row that is already selected does nothing: no callback, and the dialog
            // stays open.
            if (_currentHolder == holder)
            {
                return;
            }

            // The old row is unchecked before the new one is checked, so only one row shows the
            // mark.
            _currentHolder.setSelected(false);
            holder.setSelected(true);
            _currentHolder = holder;

            if (_selectAction != null)
            {
                _selectAction.call(type);
            }

            dismiss();
        }
    };

    public TimeOffStatusDialog(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.time_off_status_dialog);

        _txtCancel = (TextView) findViewById(R.id.txtCancel);

        _denyHolder = new StatusHolder(findViewById(R.id.denyView), TimeOffStatusType.Denied, context.getString(R.string.denied), R.drawable.bg_time_off_deny_round, _action);
        _applyHolder = new StatusHolder(findViewById(R.id.applyView), TimeOffStatusType.Applied, context.getString(R.string.Applied), R.drawable.bg_time_off_apply_round, _action);
        _cancelHolder = new StatusHolder(findViewById(R.id.cancelView), TimeOffStatusType.Canceled, context.getString(R.string.canceled), R.drawable.bg_time_off_cancel_round, _action);
        _approveHolder = new StatusHolder(findViewById(R.id.approveView), TimeOffStatusType.Approved, context.getString(R.string.approved), R.drawable.bg_time_off_approve_round, _action);

        View pendingView = findViewById(R.id.pendingView);
        pendingView.setBackground(null);
        _pendingHolder = new StatusHolder(pendingView, TimeOffStatusType.Pending, context.getString(R.string.pending), R.drawable.bg_time_off_pending_round, _action);

        _currentHolder = _pendingHolder;
        _currentHolder.setSelected(true);

        _txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Sized after the content is set: full width, with height wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setSelectAction(Action1<TimeOffStatusType> action)
    {
        _selectAction = action;
    }

    /**
     * Binds one status row: label text, a colour swatch from a drawable resource, and checked and
     * unchecked icons that are toggled as a pair.
     */
    private static class StatusHolder
    {
        private final TextView _txtText;
        private final View _colorView, _imgChecked, _imgUnChecked;
        private final TimeOffStatusType _type;
        private final Action2<StatusHolder, TimeOffStatusType> _action;

        public StatusHolder(View view, TimeOffStatusType type, String text, int bgColorResId, Action2<StatusHolder, TimeOffStatusType> action)
        {
            _type = type;
            _action = action;
            _txtText = (TextView) view.findViewById(R.id.txtText);
            _colorView = view.findViewById(R.id.colorView);
            _imgChecked = view.findViewById(R.id.imgChecked);
            _imgUnChecked = view.findViewById(R.id.imgUnChecked);
            _txtText.setText(text);
            _colorView.setBackgroundResource(bgColorResId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_action != null)
                    {
                        // Passes this holder and its type, so the shared handler can compare the
                        // row against the current one.
                        _action.call(StatusHolder.this, _type);
                    }
                }
            });
        }

        public void setSelected(boolean selected)
        {
            UIHelper.setVisibility(_imgChecked, selected);
            UIHelper.setVisibility(_imgUnChecked, !selected);
        }
    }
}
