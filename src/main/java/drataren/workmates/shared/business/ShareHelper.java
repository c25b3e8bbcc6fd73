/*
 * Static helpers for paged lists and media. Paging runs calPagingModel to build the request,
 * updateDetectState to merge the response into a new DetectState, then updatePagingFilter and
 * hasMoreItems to build and page the shown list. Other helpers convert filter keys to and from
 * comma strings, launch the share chooser, format durations, transcode videos to MP4 with FFmpeg
 * at an even scale size, and open the web file chooser once read permissions are granted.
 */
package drataren.workmates.shared.business;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.WebChromeClient;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.permission.PermissionManager;
import drataren.android.framework.function.IAction0;
import drataren.android.framework.helper.LogHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ChangedResult;
import drataren.workmates.shared.model.DetectPageModel;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;

import rx.functions.Func0;
import rx.functions.Func1;

public class ShareHelper {

    /**
     * Removes items whose id is in deleted, then merges added and then updated into the set. A
     * null set or null changes returns the set unchanged.
     */
    private static <T extends EntityBase<String>> ImmutableSet<T> updateDetect(ImmutableSet<T> old, ChangedResult<T> changes) {
        ImmutableSet<T> data = old;
        if (data != null && changes != null) {
            if (!CollectionHelper.isEmpty(changes.deleted)) {
                Collection<T> removeData = new ArrayList<>();
                for (T i : data) {
                    if (changes.deleted.contains(i.getId())) {
                        removeData.add(i);
                    }
                }
                data = data.removeAll(removeData);
            }
            data = data.addOrUpdate(changes.added);
            data = data.addOrUpdate(changes.updated);
        }
        return data;
    }

    public static List<String> getListByComma(String text) {
        // Null stays null; split drops trailing empty strings, so "a,b," gives [a, b], and the
        // returned list is fixed-size.
        if (text == null) return null;
        return Arrays.asList(text.split(","));
    }

    public static String getFilterMenuText(String title, int count) {
        // A positive count is appended, e.g. Status with 3 gives "Status (3)"; zero or less
        // returns the title alone.
        if (count >= 1) {
            return String.format("%s (%s)", title, String.valueOf(count));
        }
        return title;
    }

    /**
     * True when some non-null field contains every non-null word. Fields are lowercased but words
     * are not, so callers pass lowercase words. Null arrays or all-null fields give true; the
     * result is the last tested field's, so a null field after a failing one leaves it false.
     */
    public static boolean searchByWords(String[] searchWords, String... desFields) {
        boolean result = true;
        if (desFields != null && searchWords != null) {
            for (String des : desFields) {
                if (des == null) continue;
                String tmp = des.toLowerCase();
                for (String word : searchWords) {
                    if (word == null) continue;
                    result = tmp.contains(word);
                    if (!result) break;
                }
                if (result) break;
            }
        }
        return result;
    }

    /**
     * A null state returns an empty model. Search data and its date are used only when the filter
     * is a search with the same code the state was built for.
     */
    public static <T> DetectPageModel calPagingModel(LoadType loadType, int pageSize, PageFilterValue filter, DetectState<T> state) {
        DetectPageModel model = new DetectPageModel();
        if (state == null) return model;

        if (loadType == LoadType.LoadMore) {
            ImmutableSet<T> lists = filter.isSearch() && filter.code == state.code ? state.searchData : state.mainData;
            int count = lists != null ? lists.size() : 0;
            // The next page index is the count of pages already loaded, e.g. 45 items with
            // pageSize 20 gives ceil(2.25) = 3.
            model.pageIndex = (int) Math.ceil((double) count / (double) pageSize);
        }
        // Latest loads keep the model's default date; the others send the last sync date converted
        // to UTC.
        if (loadType != LoadType.Latest) {
            model.lastDate = filter.isSearch() && filter.code == state.code ? state.lastSearchDate : state.lastDate;
            model.lastDate = DateTimeHelper.localToUtc(model.lastDate);
        }
        return model;
    }

    /**
     * Builds a new state and leaves the given one as it was; state and apiResult are read without
     * null checks. Normal mode replaces the main list and clears search data and its paging;
     * search mode updates only the search fields and carries over the main list, its date and
     * hasMore.
     */
    public static <T extends EntityBase<String>> DetectState<T> updateDetectState(DetectResult<T> apiResult, DetectState<T> state, LoadType loadType, long code, boolean isSearchMode) {
        ImmutableSet<T> data = null;
        boolean itemsLeft = true;
        Date lastUpdatedOn = null;

        Date lastDate = state.lastDate;
        boolean hasMore = state.hasMore;
        ImmutableSet<T> mainData = state.mainData;
        ImmutableSet<T> searchData = state.searchData;

        if (!isSearchMode) {
            // Items merge into the existing list only on a continuing load; a reset flag, a Latest
            // load or no prior data start a fresh set.
            data = !apiResult.shouldReset && loadType != LoadType.Latest && mainData != null
                    ? mainData.addOrUpdate(apiResult.items) : new ImmutableSet<>(apiResult.items);
            hasMore = apiResult.itemsLeft;
            lastDate = apiResult.lastUpdatedOn;
            itemsLeft = true;
            lastUpdatedOn = null;
            searchData = null;
            mainData = updateDetect(data, apiResult.changes);
        } else {
            data = !apiResult.shouldReset && loadType != LoadType.Latest && searchData != null
                    && code == state.code ? searchData.addOrUpdate(apiResult.items) : new ImmutableSet<>(apiResult.items);
            itemsLeft = apiResult.itemsLeft;
            lastUpdatedOn = apiResult.lastUpdatedOn;
            searchData = updateDetect(data, apiResult.changes);
        }

        DetectState<T> newState = new DetectState<>();
        newState.lastSearchDate = lastUpdatedOn;
        newState.hasSearchMore = itemsLeft;
        newState.searchData = searchData;
        newState.lastDate = lastDate;
        newState.hasMore = hasMore;
        newState.mainData = mainData;
        newState.code = code;
        return newState;
    }

    /**
     * In search mode, adds the search results whose model is non-null and passes pagingFilter,
     * then the main items that pass it and whose ids were not already added. Outside search mode
     * every main item with a non-null model is added and pagingFilter is not called.
     */
    public static <T extends EntityBase<String>, R> void updatePagingFilter(Collection<R> baseItems, DetectState<T> state, PageFilterValue filter, Func1<T, R> createObject, Func1<R, Boolean> pagingFilter) {
        if(state == null) return;
        boolean isSearch = filter.isSearch();
        List<String> ids = new ArrayList<>();
        if (isSearch && state.searchData != null) {
            for (T obj : state.searchData) {
                R model = createObject.call(obj);
                if (model != null && pagingFilter.call(model)) {
                    baseItems.add(model);
                    ids.add(obj.getId());
                }
            }
        }
        if (state.mainData != null) {
            for (T obj : state.mainData) {
                R model = createObject.call(obj);
                if (model == null || (isSearch && (ids.contains(obj.getId()) || !pagingFilter.call(model)))) continue;
                baseItems.add(model);
            }
        }
    }

    public static <T> boolean hasMoreItems(DetectState<T> state, PageFilterValue filter) {
        // A null state means nothing is loaded yet, so more is assumed; likewise a search whose
        // code differs from the state's.
        if(state == null) return true;
        if (filter.isSearch()) {
            return state.code != filter.code || state.hasSearchMore;
        }
        return state.hasMore;
    }

    /**
     * Joins filter keys with commas, the reverse of getListByComma, e.g. keys a and b give "a,b";
     * null or empty gives null.
     */
    public static String getFilterString(List<FilterDialog.Filter> filters) {
        if (CollectionHelper.isEmpty(filters)) return null;
        StringBuilder ids = new StringBuilder();
        boolean separate = false;
        for (FilterDialog.Filter filter : filters) {
            if (separate) {
                ids.append(",");
            }
            ids.append(filter.key);
            separate = true;
        }
        return ids.toString();
    }

    /**
     * Opens the system chooser for plain text; a non-null PendingIntent supplies an IntentSender
     * that is told which target was chosen.
     */
    public static void share(Context context, String textToShare, Func0<PendingIntent> pendingIntent) {
        Intent share = new Intent();
        share.setType("text/plain");
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        IntentSender sender = null;
        PendingIntent pi = pendingIntent != null ? pendingIntent.call() : null;
        if (pi != null) {
            sender = pi.getIntentSender();
        }
        context.startActivity(Intent.createChooser(share, context.getString(R.string.Share), sender));
    }
    /**
     * Rounds to whole seconds and omits the hours when zero, e.g. 3725.4 gives 01:02:05 and 125
     * gives 02:05.
     */
    public static String getDurationText(Double totalTimes) {
        if (totalTimes == null) return null;
        long duration = Math.round(totalTimes);
        long seconds = duration % 60;
        long minutes = duration / 60 % 60;
        long hours = duration / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Returns true without work when the file has a resourceId or is not a video. Otherwise any
     * running FFmpeg job is cancelled and the file is re-encoded to H.264 MP4 in the temp
     * directory, scaled when videoScaleSize is set. On success the info points at the output and
     * keeps the original path in cropPath; on failure FFmpeg's output is logged and false
     * returned.
     */
    public static boolean convertVideo(ApiFileInfo apiFileInfo) {
        if (!StringHelper.isEmpty(apiFileInfo.resourceId)) return true;
        if (apiFileInfo != null && apiFileInfo.isVideo) {
            FFmpeg.cancel();
            String uniqueString = StringHelper.createUniqueString();
            String videoName = uniqueString + ".mp4";
            File output = FileHelper.createEmptyFile(FileHelper.Directory.TEMP, videoName);
            StringBuilder execute = new StringBuilder();
            execute.append("-y -i ").append(apiFileInfo.path).append(" -vcodec libx264 -pix_fmt yuv420p -preset ultrafast");
            if (!StringHelper.isEmpty(apiFileInfo.videoScaleSize)) {
                execute.append(" -s ").append(apiFileInfo.videoScaleSize);
            }
            execute.append(" -f mp4 ").append(output.getAbsolutePath());
            // FFmpeg.execute runs synchronously; a return code of 0 means success.
            int rc = FFmpeg.execute(execute.toString());
            if (rc == 0) {
                apiFileInfo.name = videoName;
                apiFileInfo.extension = "mp4";
                apiFileInfo.cropPath = apiFileInfo.path;
                apiFileInfo.mimeType = "video/mp4";
                apiFileInfo.fileSize = output.length();
                apiFileInfo.path = output.getAbsolutePath();
                return true;
            }
            Config.printLastCommandOutput(Log.INFO);
            return false;
        }
        return true;
    }

    /**
     * Scales the longer side to videoScaleMaxSize, keeping the ratio, and returns "w:h" for
     * FFmpeg's -s option, or null when no scaling applies. A square frame is scaled to the max
     * size even when smaller. E.g. max 500 with 1000x750 gives factor 0.5, then 500x375, then
     * "500:374".
     */
    public static String getVideoScaleSize(int videoScaleMaxSize, int width, int height) {
        int maxResize = videoScaleMaxSize;
        float resize = 1;
        if (width > height && width > maxResize) {
            resize = (float) maxResize / width;
        } else if (height > width && height > maxResize) {
            resize = (float) maxResize / height;
        } else if (width == height) {
            resize = (float) maxResize / width;
        }

        if (resize == 1) return null;
        width = (int) (width * resize);
        height = (int) (height * resize);
        // Odd sizes are rounded down to even, since yuv420p output needs even dimensions.
        if (width % 2 == 1) {
            width = width - 1;
        }
        if (height % 2 == 1) {
            height = height - 1;
        }
        //resize to fit MP4 video encoding
        return String.format("%s:%s", width, height);
    }
    public static String getApplicationId() {
        return "drataren.workmates";
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }
    /**
     * When read permissions are missing they are requested, after a rationale dialog if needed,
     * and true is returned without opening a chooser; the grant result is ignored here. Otherwise
     * the WebView's chooser intent is started for requestCode and onStart runs. False means no app
     * handles the intent or something threw, which is logged.
     */
    public static boolean openFileChooserOnWeb(ActivityBase activity, IAction0 onStart, int requestCode, WebChromeClient.FileChooserParams params) {
        try {
            String[] permissions = CameraHelper.getReadPermissions();
            if (!PermissionManager.checkPermissions(activity, permissions)) {
                if (PermissionManager.checkRequestRationale(activity, permissions)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
                    String message = activity.getString(R.string.Access_to_your_photo_library_is_required);
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> PermissionManager.runRequestPermissions(activity, permissions).subscribe(granted -> {
                    }, LogHelper.INSTANCE::error));
                    builder.show();
                } else {
                    PermissionManager.runRequestPermissions(activity, permissions)
                                            .subscribe(granted -> {
                            }, LogHelper.INSTANCE::error);
                }
                return true;
            }
            Intent intent = params.createIntent();
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, requestCode);
                if (onStart != null)
                    onStart.call();
                return true;
            } else {
                SnackBarMessage.showGenericError();
                return false;
            }
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
            return false;
        }
    }
}
