/*
 * Builds the title, message and button texts for a confirmation dialog from Android string
 * resources, chosen by the DialogType given to the constructor. The remove-file dialog formats the
 * file name into its message; the go-back dialog sets no title.
 */
package drataren.workmates.task.taskDetail.models;

import android.content.Context;

import drataren.workmates.R;
import drataren.workmates.task.taskDetail.models.constants.DialogType;

public class DialogData {
    public String txtTitle;
    public String txtMessage;
    public String txtNo;
    public String txtYes;
    private Context _context;

    /**
     * Passes an empty file name, which only the RemoveFile text would use.
     */
    public DialogData(Context context, DialogType type) {
        this._context= context;
        this._initDialog(type, "");
    }
    public DialogData(Context context, DialogType type, String fileName) {
        this._context= context;
        this._initDialog(type, fileName);
    }
    private void _initDialog(DialogType type, String fileName) {
        switch (type){
            case GoBack: {
                this._setGoBackData();
            } break;
            case RemoveFile: {
                this._setRemoveData(fileName);
            } break;
            // Any other type leaves all four texts null.
            default: {
            }
        }
    }
    private void _setRemoveData(String fileName) {
        this.txtTitle = this._context.getResources().getString(R.string.task_dialog_delete_title);
        this.txtMessage = String.format(this._context.getResources().getString(R.string.task_dialog_delete_message), fileName);
        this.txtNo = this._context.getResources().getString(R.string.task_dialog_delete_btnNo);
        this.txtYes = this._context.getResources().getString(R.string.task_dialog_delete_btnYes);
    }
    private void _setGoBackData() {
        // txtTitle stays null for the go-back dialog.
        this.txtMessage = this._context.getResources().getString(R.string.task_dialog_goBack_message);
        this.txtNo = this._context.getResources().getString(R.string.task_dialog_goBack_btnBack);
        this.txtYes = this._context.getResources().getString(R.string.task_dialog_goBack_btnCancel);
    }
}
