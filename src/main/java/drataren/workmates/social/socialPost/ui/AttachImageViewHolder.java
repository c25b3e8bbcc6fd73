/*
 * Binds the photo/video attach button to the model's list of attached images. The icon is tinted
 * while at least one item is attached, and the button is disabled once the limit is reached. A
 * click closes the GIF search and opens a camera dialog; the chosen files are filtered by video
 * size before they are added to the model.
 */
package drataren.workmates.social.socialPost.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.dialog.CameraDialog;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import trikita.anvil.DSL;

public class AttachImageViewHolder {

    /**
     * Cap on attached items. It is used both to disable the button and as the dialog's selection
     * limit.
     */
    private static final int MAX_NUMBER_OF_UPLOAD_IMAGES = 10;

    public AttachImageViewHolder(ActivityBase activity, View imgAttacheImage, final PostUIModel model) {
        AnvilHelper.mount(imgAttacheImage, () -> {
            DSL.attr((v, data, oldData) -> {
                TransformImage transformImage = ((TransformImage) v);
                // Keyed on the attachment count, so this runs again each time an item is added or
                // removed.
                transformImage.setTransformColor(data > 0 ? model.iconHighlightColor : null);

                // 9 images leaves the button enabled and opaque. 10 or more disables it
                // and dims it to 0.5.
                transformImage.setEnabled(data != null && data < MAX_NUMBER_OF_UPLOAD_IMAGES);
                transformImage.setAlpha(data != null && data < MAX_NUMBER_OF_UPLOAD_IMAGES ? 1f : 0.5f);
            }, model.getAttachImages().size());

            DSL.attr((v, data, oldData) -> {
                // Reapplies the tint when the highlight color changes, using the current count.
                // Zero attachments means no tint.
                TransformImage transformImage = ((TransformImage) v);
                Integer highlightColor = model.getAttachImages().size() == 0 ? null : model.iconHighlightColor;
                transformImage.setTransformColor(highlightColor);
            }, model.iconHighlightColor);

            DSL.onClick(v -> {
                // Clearing visibleGifSearch closes the GIF search panel, which AttachmentDataView
                // shows only while this flag is true.
                model.visibleGifSearch = false;

                CameraDialog cameraDialog = new CameraDialog(activity, false, false, false);
                cameraDialog.setSelectType(CameraDialog.SelectType.PHOTO_VIDEO);
                cameraDialog.setSelectAction(selectFileInfoList -> {
                    // A null selection adds nothing and shows no error.
                    if (selectFileInfoList == null) return;

                    List<SelectFileInfo> actualFileList = new ArrayList<>();
                    boolean isValidSelectionList = true;

                    for (SelectFileInfo selectFileInfo : selectFileInfoList) {
                        // Only videos (items with a videoScaleSize) are size checked. Each failing
                        // video is dropped and the rest are kept. For example, picking two photos
                        // and one video that fails validVideoSize adds the two photos and shows
                        // one error.
                        if (selectFileInfo.videoScaleSize != null &&
                                !ShareHelper.INSTANCE.validVideoSize(selectFileInfo.sizeInBytes)) {
                            isValidSelectionList = false;
                        } else {
                            actualFileList.add(selectFileInfo);
                        }
                    }

                    // The error is shown at most once per selection, however many videos failed.
                    if (!isValidSelectionList) {
                        SnackBarMessage.showError(String.format(activity.getString(R.string.Upload_failed_Please_upload_documents), "500MB"));
                    }
                    model.addAttachImages(CameraHelper.toImageList(actualFileList));
                });
                cameraDialog.setMaxSelectSize(MAX_NUMBER_OF_UPLOAD_IMAGES);
                cameraDialog.show();
            });
        });
    }
}
