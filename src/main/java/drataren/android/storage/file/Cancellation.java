/*
 * Flag and skip offset that write executors check while copying data.
 */
package drataren.android.storage.file;

public class Cancellation {
    public boolean isCancel;
    public long skip;
}
