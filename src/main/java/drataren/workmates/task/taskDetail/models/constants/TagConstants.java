/*
 * Two string tag constants, one for uploading and one for upload errors.
 */
package drataren.workmates.task.taskDetail.models.constants;

public class TagConstants {
    public static final String UPLOAD_TAG="UPLOADING";
    public static final String ERROR_UPLOAD_TAG="ERROR_UPLOADING";
}
