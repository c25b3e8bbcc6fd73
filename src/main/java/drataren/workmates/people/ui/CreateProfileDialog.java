/*
 * Shows a modal confirmation dialog with Quit and Cancel buttons and records which one closed it,
 * so a dismiss listener can read the choice through isQuitDialog. Because the dialog is not
 * cancelable, the back key and outside taps cannot dismiss it, and _isQuit is always set by a
 * button before dismiss runs.
 */
package drataren.workmates.people.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import drataren.workmates.R;

public class CreateProfileDialog extends Dialog {
    private Button _btnCancel, _btnQuit;
    private boolean _isQuit;

    public CreateProfileDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_profile_dialog);
        setCancelable(false);

        _btnQuit = findViewById(R.id.btnQuit);
        _btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss, so any dismiss listener already sees the choice.
                _isQuit = true;
                dismiss();
            }
        });

        _btnCancel = findViewById(R.id.btnCancel);
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _isQuit = false;
                dismiss();
            }
        });
    }

    public boolean isQuitDialog() {
        return _isQuit;
    }
}
