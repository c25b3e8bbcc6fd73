/*
 * Fetches one page of GIFs from the Tenor API and passes it to GiphyStore. backgroundExecutor
 * builds the request URL, calls the API without a token and turns each result holding both gif and
 * tinygif media into a GifData. The tinygif media fills the fixed-width image and the gif media
 * fills the original. One GiphyDataResult is emitted, empty when the response is null or has no
 * results, and then the observable completes; applyChangeOnBackground hands the list to the store.
 */
package drataren.workmates.shared.store;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.chat.chatDetail.models.GiphyDataResult;
import drataren.workmates.chat.chatDetail.models.TenorFormatModel;
import drataren.workmates.chat.chatDetail.models.TenorGifModel;
import drataren.workmates.chat.chatDetail.models.TenorResponseModel;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class SyncGiphyDataAction extends AsyncActionBase<GiphyStore.State, GiphyDataResult> {

    protected final String searchKey;
    protected final int offset;
    /**
     * Sent as the limit parameter on every request.
     */
    private final int DATA_LIMIT = 50;
    /**
     * This key, or an empty key, requests the featured list instead of a search.
     */
    private final String DEFAULT_KEY = "trending";

    public SyncGiphyDataAction(String searchKey, int offset) {
        this.searchKey = searchKey;
        this.offset = offset;
    }

    @Override
    protected Observable<GiphyDataResult> backgroundExecutor() {

        return Observable.create(subscriber -> {
            TenorResponseModel dataFromApi = NetworkHelper.getWithoutToken(TenorResponseModel.class, _buildUrl(), new TenorResponseModel());

            if (dataFromApi != null && !CollectionHelper.isEmpty(dataFromApi.results)) {
                List<GifData> gifDataList = new ArrayList<>();

                for (TenorFormatModel format : dataFromApi.results) {

                    // Results without media formats or without either gif or tinygif are skipped,
                    // so the list can be shorter than the limit.
                    if (format.mediaFormats == null) {
                        continue;
                    }

                    TenorGifModel gifData = format.mediaFormats.gif;
                    TenorGifModel tinyGifData = format.mediaFormats.tinyGif;

                    if (gifData == null || tinyGifData == null) {
                        continue;
                    }

                    GifData gif = new GifData();
                    GifData.GifImageData original = gif.images.original;
                    GifData.GifImageData fixedWidth = gif.images.fixedWidth;
                    if (fixedWidth != null) {
                        fixedWidth.url = tinyGifData.url;
                        // Index 0 becomes width and index 1 height, truncated by intValue: [220.0,
                        // 124.0] gives 220 by 124. Fewer than two entries leave the size
                        // unchanged.
                        if (tinyGifData.dims != null && tinyGifData.dims.size() > 1) {
                            fixedWidth.width = tinyGifData.dims.get(0).intValue();
                            fixedWidth.height = tinyGifData.dims.get(1).intValue();
                        }
                    }

                    if (original != null) {
                        original.url = gifData.url;
                        if (gifData.dims != null && gifData.dims.size() > 1) {
                            original.width = gifData.dims.get(0).intValue();
                            original.height = gifData.dims.get(1).intValue();
                        }
                    }

                    gif.id = format.id;
                    gifDataList.add(gif);
                }

                subscriber.onNext(new GiphyDataResult(searchKey, gifDataList));
            } else {
                subscriber.onNext(new GiphyDataResult(searchKey, new ArrayList<>()));
            }
            subscriber.onCompleted();

        });
    }

    @Override
    protected void applyChangeOnBackground(GiphyStore.State state, GiphyDataResult result) {
        if (result != null) {
            // The action's own searchKey is passed on, and a null result changes nothing.
            state.addGiphyData(searchKey, result.datas);
        }
    }

    @Override
    protected StoreBase<GiphyStore.State> getStore() {
        return StoreFactory.get(GiphyStore.class);
    }

    private String _buildUrl() {
        // The base URL from config must end so that an endpoint name can be appended directly. Key
        // "cats" with offset 50 builds base +
        // search?key=K&media_filter=gif,tinygif&limit=50&q=cats&pos=50.
        boolean isDefault = _isDefaultSearch(searchKey);
        StringBuilder builder = new StringBuilder(ConfigHelper.INSTANCE.getTenorUrl());

        if (isDefault) {
            builder.append("featured");
        } else {
            builder.append("search");
        }

        // media_filter asks only for the gif and tinygif formats that backgroundExecutor reads.
        builder.append("?key=").append(ConfigHelper.INSTANCE.getTenorAPIKey()).append("&media_filter=gif,tinygif&limit=").append(DATA_LIMIT);

        if (!isDefault) {
            // Uri.encode percent-escapes the query, so "happy cat" becomes happy%20cat.
            builder.append("&q=").append(Uri.encode(searchKey));
        }

        // A later page (offset above 0) starts at Tenor's position pos; the first page sends none.
        if (offset > 0) {
            builder.append("&pos=").append(offset);
        }

        return builder.toString();
    }

    private boolean _isDefaultSearch(String key) {
        return StringHelper.isEmpty(key) || StringHelper.equals(key, DEFAULT_KEY);
    }
}
