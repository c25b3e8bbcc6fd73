/*
 * Bottom-sheet dialog with one request option and a cancel label. Cancel dismisses the sheet, and
 * the request option runs the action given to setRequestAction. setRequestText sets the option's
 * text, and dismissing after a request is left to that action.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import drataren.workmates.R;
import drataren.workmates.shared.ui.view.ItemActionView;

import rx.functions.Action0;

public class RequestDialog extends BottomSheetDialog
{
    private final ItemActionView _cancelRequestView;
    private final TextView _txtCancel;

    private Action0 _requestAction;


    public RequestDialog(Context context)
    {
        // The sheet uses the app's bottom-sheet theme passed to the constructor.
        super(context, R.style.WmBottomSheetDialogTheme);

        setContentView(R.layout.request_action_dialog);

        _txtCancel = findViewById(R.id.txtCancel);
        _cancelRequestView = findViewById(R.id.cancelRequestView);

        _txtCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _cancelRequestView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // With no action set, tapping the request option does nothing and the sheet stays
                // open.
                if(_requestAction != null) {
                    _requestAction.call();
                }
            }
        });
    }


    public void setRequestText(String requestText)
    {
        _cancelRequestView.setText(requestText);
    }


    public void setRequestAction(Action0 requestAction)
    {
        _requestAction = requestAction;
    }
}
