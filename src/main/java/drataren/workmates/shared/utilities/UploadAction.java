/*
 * An RxJava Action1 receiving Integer values, with a public cancel flag.
 */
package drataren.workmates.shared.utilities;

import rx.functions.Action1;

public abstract class UploadAction implements Action1<Integer> {
    public boolean isCancel;
}
