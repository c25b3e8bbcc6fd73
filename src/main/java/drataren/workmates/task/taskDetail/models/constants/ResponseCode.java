/*
 * Integer result codes. UploadDocumentAction uses 400 for size and format both failing, 401 for
 * format alone, and 402 for size alone.
 */
package drataren.workmates.task.taskDetail.models.constants;

public class ResponseCode {
    public static final int SUCCESS= 200;
    public static final int COMMON_ERROR_CODE= 400;
    public static final int FORMAT_CODE= 401;
    public static final int FILE_SIZE_CODE= 402;
    public static final int MAXIMUM_FILE_OVER= 403;
    public static final int TIME_OUT_ERROR= 504;
}
