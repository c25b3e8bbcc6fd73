/*
 * Binds a DebugModel to three text views of a row; the views are looked up once in onInitialize
 * and reused for every bind.
 */
package drataren.workmates.shared.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.model.DebugModel;

public class DebugViewHolder extends RecyclerViewHolder<DebugModel> {

    private TextView _txtUrl;
    private TextView _txtCode;
    private TextView _txtData;

    public DebugViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _txtUrl = (TextView) findViewById(R.id.txtUrl);
        _txtCode = (TextView) findViewById(R.id.txtCode);
        _txtData = (TextView) findViewById(R.id.txtData);
    }

    @Override
    public void onBindData(DebugModel item) {
        // API entries get labelled lines, with "NULL" shown for a missing url or data. For
        // example, responseCode 404 and a null url give "Code: 404" and "URL: NULL". Other entries
        // pass the raw url and data to setText as they are.
        if (item.isApi) {
            _txtCode.setText(String.format("Code: %s",String.valueOf(item.responseCode)));
            _txtUrl.setText(String.format("URL: %s", item.url == null? "NULL" : item.url));
            _txtData.setText(String.format("Data: %s", item.data != null? item.data : "NULL"));
        }
        else {
            _txtUrl.setText(item.url);
            _txtData.setText(item.data);
            _txtCode.setText(String.valueOf(item.responseCode));
        }
    }
}
