/*
 * Holds one change event: the kind of change, the position it applies at, and the items involved;
 * the items list stays reassignable.
 */
package drataren.android.utils.rx.operator.changeSet;

import java.util.List;

import drataren.android.utils.structure.ChangedType;

public class ChangeInfo<T>{
    public final ChangedType action;
    public final int position;
    public List<T> items;

    public ChangeInfo(ChangedType action, int position, List<T> items){
        this.action = action;
        this.position = position;
        this.items = items;
    }
}
