/*
 * Wraps a list of GifData that starts empty rather than null.
 */
package drataren.workmates.chat.chatDetail.models;

import java.util.ArrayList;
import java.util.List;

public class GifResponseModel {
    public List<GifData> data;

    public GifResponseModel() {
        data = new ArrayList<>();
    }
}
