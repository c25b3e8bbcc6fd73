/*
 * Lets an activity take a photo or video with the camera, or pick images, videos or files from the
 * system document picker, and returns the results as RxJava observables. Public entry points check
 * or request the camera or media-read permission and then hand off to private runners. Each runner
 * registers a one-shot activity-result callback on the activity's lifecycle and then launches the
 * intent. When the result arrives, each chosen item is size-checked, copied into the TEMP
 * directory on a background thread, and given its MIME type, size, dimensions and video thumbnail,
 * with images re-encoded upright. The finished CameraActionResult is emitted on the main thread.
 * Permission denial emits a null item before completion.
 */
package drataren.workmates.shared.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Pair;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.permission.PermissionManager;
import drataren.android.framework.helper.LogHelper;
import drataren.android.framework.helper.ThreadHelper;
import drataren.workmates.R;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.CameraActionResult;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.Image.ImageHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action3;

public class CameraHelper {

    /**
     * Both request codes go through the same lifecycle result channel; each callback uses its code
     * to ignore results that belong to the other launch.
     */
    private static final int REQUEST_CHOOSE_PHOTO = 819;
    private static final int REQUEST_CAMERA = 809;

    /**
     * Picks which option list _showPhotoPicker shows and how it reads the tapped index.
     */
    public enum OptionType {
        SMALL,
        NORMAL,
        FULL,
        NORMAL_VIDEO
    }

    /**
     * Picks the size check in _validFileSize and the limit text in the size error: PHOTO_VIDEO
     * uses the video limit, OTHER the general file limit, and PHOTO is never rejected.
     */
    public enum SelectType {
        PHOTO,
        PHOTO_VIDEO,
        OTHER
    }

    /**
     * Item order in each array must match the index checks in _showPhotoPicker; for example FULL
     * treats index 2 as Edit and 3 as Remove, so reordering these strings changes which action is
     * emitted.
     */
    private static final String[] SMALL_OPTION_ITEMS = new String[]{"Edit", "Remove", "Cancel"};
    private static final String[] OPTION_ITEMS = new String[]{"Take Photo", "Choose from Library", "Cancel"};
    private static final String[] VIDEO_OPTION_ITEMS = new String[]{"Take Photo", "Take Video", "Choose Photo or Video", "Cancel"};
    private static final String[] FULL_OPTION_ITEMS = new String[]{"Take Photo", "Choose from Library", "Edit", "Remove", "Cancel"};

    /**
     * From API 33 (TIRAMISU) the granular image and video read permissions replace
     * READ_EXTERNAL_STORAGE, so the array handed to PermissionManager depends on the running SDK
     * level.
     */
    public static String[] getReadPermissions() {
        String[] legacyReadPermission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }
        return legacyReadPermission;
    }

    /**
     * Copies field by field, and derives isVideo from the MIME type rather than trusting any
     * stored flag; a null input gives null.
     */
    public static ApiFileInfo toApiFileInfo(SelectFileInfo file) {
        if (file == null) return null;
        ApiFileInfo apiFileInfo = new ApiFileInfo();
        apiFileInfo.path = file.path;
        apiFileInfo.name = file.name;
        apiFileInfo.width = file.width;
        apiFileInfo.height = file.height;
        apiFileInfo.mimeType = file.mimeType;
        apiFileInfo.hasScale = file.hasScale;
        apiFileInfo.thumbnail = file.thumbnail;
        apiFileInfo.extension = file.extension;
        apiFileInfo.fileSize = file.sizeInBytes;
        apiFileInfo.videoScaleSize = file.videoScaleSize;
        apiFileInfo.isVideo = ShareHelper.isVideo(file.mimeType);
        return apiFileInfo;
    }

    /**
     * Returns null when the copied file no longer exists on disk. The duration is stored in
     * milliseconds and converted to seconds, so 13000 becomes 13.0. Each call creates a new id.
     */
    public static ImageFileInfo toImageFileInfo(SelectFileInfo fileInfo) {
        if (fileInfo == null) return null;
        File file = new File(fileInfo.path);
        if (!file.exists()) return null;
        ImageFileInfo image = new ImageFileInfo();
        image.id = StringHelper.createUniqueString();
        image.durationInSecond = fileInfo.videoDuration / 1000.0d;
        image.videoScaleSize = fileInfo.videoScaleSize;
        image.fileSize = fileInfo.sizeInBytes;
        image.extension = fileInfo.extension;
        image.thumbnail = fileInfo.thumbnail;
        image.mimeType = fileInfo.mimeType;
        image.hasScale = fileInfo.hasScale;
        image.fileName = fileInfo.name;
        image.height = fileInfo.height;
        image.width = fileInfo.width;
        image.file = file;
        return image;
    }

    /**
     * Never returns null: a null input gives an empty list, and entries whose file is missing are
     * dropped rather than kept as nulls.
     */
    public static List<ImageFileInfo> toImageList(List<SelectFileInfo> fileInfos) {
        List<ImageFileInfo> imageFiles = new ArrayList<>();
        if (fileInfos == null) return imageFiles;
        for (SelectFileInfo fileInfo : fileInfos) {
            ImageFileInfo image = toImageFileInfo(fileInfo);
            if (image != null) imageFiles.add(image);
        }
        return imageFiles;
    }

    public static Observable<CameraActionResult> showPhotoPicker(ActivityBase activity) {
        return _showPhotoPicker(activity, OptionType.NORMAL, 1);
    }

    public static Observable<CameraActionResult> showFullPhotoPicker(ActivityBase activity) {
        return _showPhotoPicker(activity, OptionType.FULL, 1);
    }

    public static Observable<CameraActionResult> showSmallPhotoPicker(ActivityBase activity) {
        return _showPhotoPicker(activity, OptionType.SMALL, 1);
    }

    /**
     * Deferred: nothing is checked until subscription, and each subscription runs the permission
     * check and the camera launch again.
     */
    public static Observable<CameraActionResult> takePhoto(ActivityBase activity, boolean enableVideo) {
        return Observable.create(subscriber -> {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // When Android asks for a rationale, the explanation dialog is shown first and the
                // permission request only starts after OK is tapped.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
                    dialog.setMessage(activity.getString(R.string.Access_to_your_camera_is_required));
                    dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> _requestTakePhoto(activity, enableVideo, subscriber));
                    dialog.show();
                } else {
                    _requestTakePhoto(activity, enableVideo, subscriber);
                }
            } else {
                // Permission already held, so the camera is launched directly without a request
                // round-trip.
                _runTakePhoto(activity, enableVideo, subscriber);
            }
        });
    }

    /**
     * Converts the picker's result into a list the caller can use directly; Edit, Remove and null
     * results, and cancelled picks, all end up as an empty list.
     */
    public static Observable<List<ImageFileInfo>> addPhotos(ActivityBase activity, int limit, boolean allowVideo) {
        OptionType optionType = allowVideo ? OptionType.NORMAL_VIDEO : OptionType.NORMAL;
        return _showPhotoPicker(activity, optionType, limit)
                .map(cameraResult -> {
                    List<ImageFileInfo> imageFiles = new ArrayList<>();
                    // A null item comes from a denied permission in the request helpers.
                    if (cameraResult == null) return imageFiles;
                    boolean isApiCall;
                    // Detailed SelectFileInfo entries are preferred; the path-only branch below
                    // runs only when there are none, and it fills in just the id and file.
                    if (CollectionHelper.isEmpty(cameraResult.fileInfos)) {
                        isApiCall = false;
                    } else {
                        isApiCall = true;
                    }
                    if (isApiCall) {
                        for (SelectFileInfo fileInfo : cameraResult.fileInfos) {
                            File file = new File(fileInfo.path);
                            // Files that failed to copy or were removed since are skipped instead
                            // of failing the whole list.
                            if (!file.exists()) continue;
                            ImageFileInfo image = new ImageFileInfo();
                            image.id = StringHelper.createUniqueString();
                            image.durationInSecond = fileInfo.videoDuration / 1000.0d;
                            image.videoScaleSize = fileInfo.videoScaleSize;
                            image.extension = fileInfo.extension;
                            image.thumbnail = fileInfo.thumbnail;
                            image.hasScale = fileInfo.hasScale;
                            image.fileSize = fileInfo.sizeInBytes;
                            image.mimeType = fileInfo.mimeType;
                            image.fileName = fileInfo.name;
                            image.height = fileInfo.height;
                            image.width = fileInfo.width;
                            image.file = file;
                            imageFiles.add(image);
                        }
                    } else if (!CollectionHelper.isEmpty(cameraResult.filePaths)) {
                        for (String path : cameraResult.filePaths) {
                            File file = new File(path);
                            if (!file.exists()) continue;
                            ImageFileInfo image = new ImageFileInfo();
                            image.id = StringHelper.createUniqueString();
                            image.file = file;
                            imageFiles.add(image);
                        }
                    }
                    return imageFiles;
                });
    }

    /**
     * With video allowed, the picker accepts images and videos and size checks use the video
     * limit. Otherwise only images are offered and no size limit applies.
     */
    public static Observable<CameraActionResult> selectPhoto(ActivityBase activity, int limit, boolean allowVideo) {
        String[] mimeTypes;
        SelectType fileType;
        if (allowVideo) {
            mimeTypes = new String[]{"image/*", "video/*"};
            fileType = SelectType.PHOTO_VIDEO;
        } else {
            mimeTypes = new String[]{"image/*"};
            fileType = SelectType.PHOTO;
        }
        return selectPhoto(activity, limit, mimeTypes, fileType);
    }

    public static Observable<CameraActionResult> selectPhoto(ActivityBase activity, int limit, String[] mimeTypes, boolean allowVideo) {
        return selectPhoto(activity, limit, mimeTypes, allowVideo ? SelectType.PHOTO_VIDEO : SelectType.PHOTO);
    }

    /**
     * Mirrors takePhoto's permission flow, but checks the whole read-permission set from
     * getReadPermissions, which depends on the SDK level.
     */
    public static Observable<CameraActionResult> selectPhoto(ActivityBase activity, int limit, String[] mimeTypes, SelectType fileType) {
        return Observable.create(subscriber -> {
            String[] permissions = getReadPermissions();
            if (!PermissionManager.checkPermissions(activity, permissions)) {
                if (PermissionManager.checkRequestRationale(activity, permissions)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
                    dialog.setMessage(activity.getString(R.string.Access_to_your_photo_library_is_required));
                    dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> _requestSelectPhoto(activity, limit, mimeTypes, fileType, subscriber));
                    dialog.show();
                } else {
                    _requestSelectPhoto(activity, limit, mimeTypes, fileType, subscriber);
                }
            } else {
                _runSelectPhoto(activity, limit, mimeTypes, fileType, subscriber);
            }
        });
    }

    /**
     * The option array is chosen once, outside Observable.create, so every subscription shows the
     * same items for this type.
     */
    private static Observable<CameraActionResult> _showPhotoPicker(ActivityBase activity, OptionType type, int imageCountLimit) {
        final String[] option = type == OptionType.SMALL ? SMALL_OPTION_ITEMS : type == OptionType.FULL ? FULL_OPTION_ITEMS : type == OptionType.NORMAL_VIDEO ? VIDEO_OPTION_ITEMS : OPTION_ITEMS;
        // The dialog is built per subscription, and every tap path ends by forwarding to a nested
        // observable or by calling onCompleted, so the subscriber always gets a terminal event.
        return Observable.create(subscriber -> {
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme))
                    .setTitle(type == OptionType.NORMAL_VIDEO ? "Add Photo or Video" : "Add Photo")
                    .setItems(option, (dialog1, which) -> {
                        // SMALL: 0 emits Edit, 1 emits Remove, and 2 (Cancel) completes with no
                        // item.
                        if (type == OptionType.SMALL) {
                            dialog1.dismiss();
                            if (which == 0) {
                                subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Edit, ""));
                            } else if (which == 1) {
                                subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Remove, ""));
                            }
                            subscriber.onCompleted();
                        } else if (type == OptionType.NORMAL_VIDEO) {
                            Observable<CameraActionResult> observable;
                            if (which == 0) {
                                observable = takePhoto(activity, false);
                            } else if (which == 1) {
                                observable = takePhoto(activity, true);
                            } else if (which == 2) {
                                observable = selectPhoto(activity, imageCountLimit, true);
                            } else {
                                observable = null;
                            }
                            dialog1.dismiss();
                            if (observable != null) {
                                // Subscribing the outer subscriber to the nested observable makes
                                // its items and completion flow straight through to the picker's
                                // caller.
                                observable.subscribe(subscriber);
                            } else {
                                subscriber.onCompleted();
                            }
                        } else if (type == OptionType.NORMAL || type == OptionType.FULL) {
                            // Indices 0 and 1 are Take Photo and Choose from Library in both
                            // NORMAL and FULL, so they share this branch.
                            if (which < 2) {
                                Observable<CameraActionResult> observable = null;
                                if (which == 0) {
                                    observable = takePhoto(activity, false);
                                } else if (which == 1) {
                                    observable = selectPhoto(activity, imageCountLimit, false);
                                }
                                dialog1.dismiss();
                                if (observable != null) {
                                    observable.subscribe(subscriber);
                                } else {
                                    subscriber.onCompleted();
                                }
                            } else if (type == OptionType.FULL) {
                                dialog1.dismiss();
                                if (which == 2) {
                                    subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Edit, ""));
                                } else if (which == 3) {
                                    subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Remove, ""));
                                }
                                subscriber.onCompleted();
                            } else {
                                dialog1.dismiss();
                                subscriber.onCompleted();
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * A denied request emits a null item before completing, so subscribers must expect null from
     * selectPhoto and takePhoto.
     */
    private static void _requestSelectPhoto(ActivityBase activity, int limit, String[] mimeTypes, SelectType FileType, Subscriber<? super CameraActionResult> subscriber) {
        PermissionManager.runRequestPermissions(activity, getReadPermissions())
                .subscribe(isGranted -> {
                    if (!isGranted) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } else {
                        _runSelectPhoto(activity, limit, mimeTypes, FileType, subscriber);
                    }
                });
    }

    private static void _runSelectPhoto(ActivityBase activity,
                                        int limit,
                                        String[] mimeTypes,
                                        SelectType fileTYpe,
                                        Subscriber<? super CameraActionResult> subscriber) {
        // One-shot listener: it removes itself on the first result it sees, whatever the request
        // code, so a later result cannot reach a subscriber that has already finished.
        Action3 onActivityResult = new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent result) {
                activity.lifeCycle.removeOnActivityResult(this);
                // A missing intent, another request code or a non-positive limit completes with no
                // item. The result code itself is not checked here.
                if (result == null || requestCode != REQUEST_CHOOSE_PHOTO || limit <= 0) {
                    subscriber.onCompleted();
                    return;
                }
                Uri resultUri = result.getData();
                ClipData clipData = result.getClipData();
                ContentResolver content = activity.getContentResolver();

                List<Pair<SelectFileInfo, Uri>> files = new ArrayList<>();
                // Despite its name, this flag is true while every checked item is within the size
                // limit and false once one is rejected; it drives the error snackbar below.
                boolean isOverFileSize = true;
                // Single selections come back in getData and multiple selections in getClipData;
                // getData is checked first.
                if (resultUri != null) {
                    Pair<SelectFileInfo, Uri> file = _readFileInfo(resultUri, content);
                    // _readFileInfo returns a pair even when the query fails, so the size is then
                    // whatever the new SelectFileInfo holds.
                    long sizeInBytes = file != null ? file.getFirst().sizeInBytes : 0;
                    isOverFileSize = _validFileSize(sizeInBytes, fileTYpe);
                    if (isOverFileSize)
                        files.add(file);
                } else if (clipData != null) {
                    // The limit counts items examined, not items accepted. With a limit of 3 and
                    // five items picked, only the first three are read, and if one of them is too
                    // large, two are kept.
                    int maxSize = limit;
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        if (maxSize == 0) break;
                        maxSize--;
                        Uri itemUri = clipData.getItemAt(i).getUri();
                        Pair<SelectFileInfo, Uri> file = _readFileInfo(itemUri, content);
                        long sizeInBytes = file != null ? file.getFirst().sizeInBytes : 0;
                        boolean isOKFileSizePhoto = _validFileSize(sizeInBytes, fileTYpe);
                        if (isOKFileSizePhoto)
                            files.add(file);
                        else
                            isOverFileSize = isOKFileSizePhoto;
                    }
                }
                if (!isOverFileSize) {
                    // Fills the size placeholder of the localized message: "100MB" for OTHER and
                    // "500MB" for photo or video selections.
                    String size = fileTYpe == SelectType.OTHER ? "100MB" : "500MB";
                    String message = activity.getString(R.string.Upload_failed_Please_upload_documents);
                    SnackBarMessage.showError(String.format(message, size));
                }
                // When nothing passes, an empty Choose_File result is still emitted so callers see
                // that a pick happened.
                if (files.isEmpty()) {
                    subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Choose_File, new ArrayList<>(), new ArrayList<>()));
                    subscriber.onCompleted();
                    return;
                }
                UIHelper.showProgress(activity);
                // Copying, decoding and any FFmpeg work happen off the main thread. The progress
                // indicator is shown before and hidden on the main thread after, and results are
                // emitted on the main thread.
                ThreadHelper.INSTANCE.runBackground(() -> {
                    boolean isSuccess = true;
                    List<String> photos = new ArrayList<>();
                    List<SelectFileInfo> fileInfos = new ArrayList<>();
                    for (Pair<SelectFileInfo, Uri> off : files) {
                        Uri itemUri = off.getSecond();
                        SelectFileInfo fileInfo = off.getFirst();
                        _processFileInfo(fileInfo, activity, itemUri, content);
                        // A null path means the copy into TEMP failed. That item is dropped and
                        // marked as a failure, and the other items are still returned.
                        if (fileInfo != null && fileInfo.path != null) {
                            fileInfos.add(fileInfo);
                            photos.add(fileInfo.path);
                        } else
                            isSuccess = false;
                    }
                    boolean finalIsSuccess = isSuccess;
                    ThreadHelper.INSTANCE.runMain(() -> {
                        // Called only when at least one item failed to copy.
                        if (!finalIsSuccess) NetworkMessageHelper.isShowOffline();
                        UIHelper.hideProgress();
                        subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Choose_File, photos, fileInfos));
                        subscriber.onCompleted();
                    });
                });
            }
        };

        Intent choosePhotoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Multiple selection is requested only for limits above 1, so a limit of 1 returns the
        // single item through getData.
        choosePhotoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        choosePhotoIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // The broad type plus EXTRA_MIME_TYPES lets ACTION_OPEN_DOCUMENT offer several MIME
        // families at once, such as images and videos together.
        choosePhotoIntent.setType("*/*");

        // The callback is registered before launching so that the result cannot arrive with no
        // listener.
        activity.lifeCycle.addOnActivityResult(onActivityResult);
        activity.startActivityForResult(choosePhotoIntent, REQUEST_CHOOSE_PHOTO);
    }

    private static void _requestTakePhoto(ActivityBase activity, boolean enableVideo, Subscriber<? super CameraActionResult> subscriber) {
        PermissionManager.runRequestPermissions(activity, Manifest.permission.CAMERA)
                .subscribe(isGranted -> {
                    if (!isGranted) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } else {
                        _runTakePhoto(activity, enableVideo, subscriber);
                    }
                });
    }

    private static void _runTakePhoto(ActivityBase activity, boolean enableVideo, Subscriber<? super CameraActionResult> subscriber) {
        try {
            // FileProvider.getUriForFile needs this authority to match a provider declared in the
            // app manifest, otherwise it throws and the catch below reports a generic error.
            String providerName = String.format("%s.fileprovider", "drataren.workmates");
            String currentDateTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // A timestamp name at second precision, with the extension matching the capture mode.
            String tempPictureName = currentDateTime + (enableVideo ? ".mp4" : ".jpg");
            // The empty TEMP file gives the camera app a target to write into through a content
            // URI it is allowed to access.
            Uri tempPictureUri = FileProvider.getUriForFile(activity, providerName, FileHelper.createEmptyFile(FileHelper.Directory.TEMP, tempPictureName));
            String intent = enableVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
            Intent takePictureIntent = new Intent(intent);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempPictureUri);
            // Putting the output URI into the ClipData as well lets the read and write grant flags
            // apply to it, since the camera app receives the URI through an extra.
            takePictureIntent.setClipData(ClipData.newRawUri(null, tempPictureUri));

            Action3 onActivityResult = new Action3<Integer, Integer, Intent>() {
                @Override
                public void call(Integer requestCode, Integer resultCode, Intent data) {
                    activity.lifeCycle.removeOnActivityResult(this);
                    // Only a successful capture is processed. A cancelled capture or a result for
                    // another request completes with no item.
                    if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
                        ContentResolver content = activity.getContentResolver();
                        // Photos map to PHOTO, which _validFileSize never rejects, so only
                        // recorded videos can fail the size check here; for the same reason the
                        // message below always shows "500MB".
                        SelectType type = enableVideo ? SelectType.PHOTO_VIDEO : SelectType.PHOTO;
                        Pair<SelectFileInfo, Uri> fileInfo = _readFileInfo(tempPictureUri, content);
                        long sizeInBytes = fileInfo != null ? fileInfo.getFirst().sizeInBytes : 0;
                        boolean isOKFileSize = _validFileSize(sizeInBytes, type);
                        if (!isOKFileSize) {
                            String size = type == SelectType.OTHER ? "100MB" : "500MB";
                            String message = activity.getString(R.string.Upload_failed_Please_upload_documents);
                            SnackBarMessage.showError(String.format(message, size));
                            // An empty Choose_File result, rather than Take_Photo, signals a
                            // rejected capture.
                            subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Choose_File, new ArrayList<>(), new ArrayList<>()));
                            subscriber.onCompleted();
                            return;
                        }
                        UIHelper.showProgress(activity);
                        ThreadHelper.INSTANCE.runBackground(() -> {
                            SelectFileInfo fileInfo1 = fileInfo.getFirst();
                            List<String> photos = new ArrayList<>();
                            List<SelectFileInfo> fileInfos = new ArrayList<>();
                            // The captured file is processed like a picked one: copied to a fresh
                            // TEMP name, typed, measured and thumbnailed.
                            _processFileInfo(fileInfo1, activity, tempPictureUri, content);
                            if (fileInfo1 != null && fileInfo1.path != null) {
                                fileInfos.add(fileInfo1);
                                photos.add(fileInfo1.path);
                            }
                            ThreadHelper.INSTANCE.runMain(() -> {
                                UIHelper.hideProgress();
                                subscriber.onNext(new CameraActionResult(CameraActionResult.CameraAction.Take_Photo, photos, fileInfos));
                                subscriber.onCompleted();
                            });
                        });
                    } else {
                        subscriber.onCompleted();
                    }
                }
            };
            activity.lifeCycle.addOnActivityResult(onActivityResult);
            activity.startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        } catch (Throwable e) {
            SnackBarMessage.showGenericError();
            subscriber.onCompleted();
        }
    }

    /**
     * Reads the display name and byte size from the provider. Any failure, such as a null cursor
     * or a missing column, is caught, leaving the fields as far as they were filled, and a pair is
     * still returned.
     */
    private static Pair<SelectFileInfo, Uri> _readFileInfo(Uri uri, ContentResolver content) {
        SelectFileInfo fileInfo = new SelectFileInfo();
        Cursor cursor = null;
        try {
            cursor = content.query(uri, null, null, null, null);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            fileInfo.name = cursor.getString(nameIndex);
            // The size column is read as a long, so sizes above the int range are kept.
            fileInfo.sizeInBytes = cursor.getLong(sizeIndex);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        }
        return new Pair<>(fileInfo, uri);
    }

    /**
     * Returns the path of a TEMP copy decoded with 800 by 800 passed as the size bounds and turned
     * upright from its EXIF orientation. It falls back to the original path when EXIF can't be
     * read or saving throws, and returns null when the path is empty or the image can't be
     * decoded.
     */
    private static String _processOrientation(String imagePath, String fileName) {
        if (StringHelper.isEmpty(imagePath)) return null;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null)
            return imagePath;
        // Only the three pure rotation tags are handled; any other orientation value, including
        // flips, leaves the angle at 0 and the image is saved as decoded.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        Bitmap bitmap = ImageHelper.decodeFile(imagePath, 800, 800);
        if (bitmap == null) return null;
        Bitmap rotatedBitmap = null;
        FileHelper.Directory directory = FileHelper.Directory.TEMP;
        try {
            if (rotationAngle > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                // Filtering is enabled for smoother resampling. Width and height swap for 90 and
                // 270 degrees.
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                FileHelper.saveImage(directory, fileName, rotatedBitmap);
                // The unrotated bitmap is recycled once its rotated copy exists, and the reference
                // then moves to the copy so that only one bitmap is saved and freed below.
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
            FileHelper.saveImage(directory, fileName, bitmap);
            if (bitmap != null)
                bitmap.recycle();
            // The returned path is built from the TEMP directory and the caller's new name, not
            // from the input path.
            return String.format("%s/%s", FileHelper.getDirectory(directory).getAbsolutePath(), fileName);
        } catch (Throwable e) {
            e.printStackTrace();
            return imagePath;
        }
    }

    /**
     * file URIs use their last path segment. Any other scheme asks the provider for its display
     * name and falls back to an empty string on failure.
     */
    private static String _getFileName(Uri uri, ContentResolver content) {
        String result;
        if (uri.getScheme().equals("file")) {
            result = uri.getLastPathSegment();
        } else {
            try (Cursor cursor = content.query(uri, null, null, null, null)) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                result = cursor.getString(nameIndex);
            } catch (Throwable e) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Fills in fileInfo in place: it copies the content into TEMP under a new unique name, then
     * sets the MIME type, extension, duration, thumbnail, dimensions and the on-disk size. A null
     * info or URI leaves it untouched.
     */
    private static void _processFileInfo(SelectFileInfo fileInfo, ActivityBase activity, Uri fileUri, ContentResolver content) {
        if (fileInfo == null || fileUri == null) return;
        String name = StringHelper.createUniqueString();
        boolean isImage = false;
        String type;
        MediaMetadataRetriever retriever = null;
        long duration = 0;
        boolean isVideo = false;
        int width = 0, height = 0;
        Bitmap thumbnail = null;
        try {
            retriever = new MediaMetadataRetriever();
            // Video metadata comes from MediaMetadataRetriever first. A missing value makes
            // parsing throw, and the catch logs it and keeps what was set before that point.
            retriever.setDataSource(activity, fileUri);
            String mediaVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            isVideo = StringHelper.equalsIgnoreCase(mediaVideo, "yes");
            if (isVideo) {
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                // Dimensions are swapped for portrait recordings; for example 1920x1080 with
                // rotation 90 is stored as 1080x1920.
                if (rotation == 90 || rotation == 270) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
                thumbnail = retriever.getFrameAtTime();
            }
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        } finally {

            try {
                // Released in finally so native resources are freed even when extraction threw.
                if (retriever != null) retriever.release();
            } catch (Throwable e) {
                LogHelper.INSTANCE.error(e);
            }
        }

        fileInfo.videoDuration = duration;
        fileInfo.name = _getFileName(fileUri, content);
        // content URIs take their extension from the provider's MIME type, and other URIs take it
        // from the file path.
        if (fileUri.getScheme().equals("content")) {
            type = content.getType(fileUri);
            fileInfo.extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        } else {
            String uri = Uri.fromFile(new File(fileUri.getPath())).toString();
            fileInfo.extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        }
        // The MIME type is derived again from the extension, so an unknown extension leaves the
        // type null and the file is treated as neither image nor video below.
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileInfo.extension);

        if (thumbnail != null) {
            String thumbnailName = StringHelper.createUniqueString() + ".jpg";
            FileHelper.saveImage(FileHelper.Directory.TEMP, thumbnailName, thumbnail);
            // 640 is passed with the upright dimensions to get the scaled video size.
            fileInfo.videoScaleSize = ShareHelper.getVideoScaleSize(640, width, height);
            // The thumbnail goes through _getFilePath as an image, so its stored path is the
            // re-encoded upright copy.
            fileInfo.thumbnail = _getFilePath(thumbnailName, true);
        }

        try {
            // If this copy fails, _getFilePath finds no file, path stays null, and the method
            // returns early below.
            FileHelper.saveImage(FileHelper.Directory.TEMP, name, content.openInputStream(fileUri), null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // FFmpeg is the fallback only when the MIME type says video but the retriever produced no
        // frame.
        if (ShareHelper.isVideo(type) && thumbnail == null) {
            String thumbnailName = StringHelper.createUniqueString() + ".jpg";
            File originVideo = FileHelper.loadFile(FileHelper.Directory.TEMP, name);
            File videoThumbnail = FileHelper.createEmptyFile(FileHelper.Directory.TEMP, thumbnailName);
            // -y overwrites the empty placeholder file, and -vframes 1 writes only the first frame
            // as the thumbnail.
            int rc = FFmpeg.execute("-y -i " + originVideo.getPath() + " -vframes 1 " + videoThumbnail.getPath());
            int probeRc = FFprobe.execute(originVideo.getPath() + " -v quiet -show_entries format=duration -of default=noprint_wrappers=1:nokey=1");
            if (rc == Config.RETURN_CODE_SUCCESS && probeRc == Config.RETURN_CODE_SUCCESS) {
                // getLastCommandOutput returns the FFprobe output, which is the duration in
                // seconds; it is rounded to whole seconds and stored as milliseconds, so "12.6"
                // becomes 13000.
                String output = Config.getLastCommandOutput();
                fileInfo.thumbnail = _getFilePath(thumbnailName, true);
                if (output != null) {
                    fileInfo.videoDuration = (long) (Math.round(StringHelper.parseDouble(output.replace("\n", ""), 0.0d)) * 1000d);
                }
                // For videos the dimensions are taken from the thumbnail image, and these are used
                // below because the saved file isn't an image.
                ImageHelper.DecodeSize resolution = ImageHelper.decodeSize(fileInfo.thumbnail);
                if (resolution != null) {
                    width = resolution.width;
                    height = resolution.height;
                }
            }
        }

        isImage = type != null && type.toLowerCase().startsWith("image");
        // For images, the stored path is the upright re-encoded copy from _processOrientation, not
        // the raw copy.
        fileInfo.path = _getFilePath(name, isImage);
        fileInfo.mimeType = type;
        // Still images are relabelled as jpg with a new unique display name, replacing the name
        // read from the source.
        if (!isVideo && isImage) {
            fileInfo.extension = "jpg";
            fileInfo.mimeType = "image/jpg";
            fileInfo.name = StringHelper.createUniqueString() + ".jpg";
        }
        if (fileInfo.path == null) return;

        File saveFile = new File(fileInfo.path);
        // The size is taken from the file actually saved, replacing the provider-reported size
        // used earlier for the limit check.
        if (saveFile.exists()) {
            if (isImage) {
                ImageHelper.DecodeSize resolution = ImageHelper.decodeSize(fileInfo.path);
                if (resolution != null) {
                    fileInfo.width = resolution.width;
                    fileInfo.height = resolution.height;
                }
            } else {
                fileInfo.width = width;
                fileInfo.height = height;
            }
            fileInfo.sizeInBytes = saveFile.length();
        }
    }

    /**
     * Returns null when the file isn't in TEMP. For images it returns the path of a newly named
     * upright copy instead, which may also be null if decoding fails.
     */
    private static String _getFilePath(String fileName, boolean isImage) {
        File tempFile = new File(FileHelper.getDirectory(FileHelper.Directory.TEMP), fileName);
        String path = null;
        if (tempFile.exists())
            path = tempFile.getAbsolutePath();
        if (path != null && isImage)
            path = _processOrientation(path, StringHelper.createUniqueString());
        return path;
    }

    /**
     * A null type is rejected, and PHOTO is always accepted because the switch has no case for it.
     */
    private static boolean _validFileSize(long fileSizeInBytes, SelectType type) {
        if (type == null) return false;
        boolean isValidFileSize = true;
        switch (type) {
            case PHOTO_VIDEO: {
                isValidFileSize = drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.validVideoSize(fileSizeInBytes);
            }
            break;
            case OTHER: {
                isValidFileSize = drataren.workmates.kotlin.share.helper.ShareHelper.INSTANCE.validFileSize(fileSizeInBytes);
            }
            break;
        }
        return isValidFileSize;
    }

}
