package drataren.workmates.shared.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * One row of the debug screen: a failed API call (url, body, status code) or, with isApi false,
 * any other entry.
 */
public class DebugModel extends DetectableChangeEntity {
    public String url;
    public String data;
    public int responseCode;
    public boolean isApi = true;

    public DebugModel(String url, String data, int responseCode) {
        this.url = url;
        this.data = data;
        this.responseCode = responseCode;
    }
}
