/*
 * Pairs a search key with the GIF list returned for it.
 */
package drataren.workmates.chat.chatDetail.models;

import java.util.List;

public class GiphyDataResult {
    public String searchKey;

    public List<GifData> datas;

    public GiphyDataResult(String searchKey, List<GifData> gifData) {
        datas = gifData;
        this.searchKey = searchKey;
    }
}
