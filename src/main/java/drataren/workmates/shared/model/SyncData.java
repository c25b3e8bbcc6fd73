/*
 * Serializable generic wrapper that pairs a data value with an isSync flag, both fixed at
 * construction. total stays mutable and starts as null.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

public class SyncData<T> implements Serializable {
    public final boolean isSync;
    public final T data;
    public Integer total;

    public SyncData(T data, boolean isSync) {
        this.data = data;
        this.isSync = isSync;
    }
}
