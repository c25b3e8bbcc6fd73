/*
 * Immutable pairing of a search key with the GifData collection it returned; the collection
 * reference is kept as passed, not copied.
 */
package drataren.workmates.shared.model;

import java.util.Collection;

import drataren.workmates.chat.chatDetail.models.GifData;

public class GiphyResult {
    public final String searchKey;
    public final Collection<GifData> data;

    public GiphyResult(String searchKey, Collection<GifData> data) {
        this.searchKey = searchKey;
        this.data = data;
    }
}
