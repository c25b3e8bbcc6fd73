/*
 * Describes one change to an observed list: what happened, at which position and to which items.
 * The collection constructor keeps the given reference under a raw cast to Collection<T>.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

import java.util.ArrayList;
import java.util.Collection;

public class ListChangedArgument<T> {
    public final Action action;
    public final int position;
    public final Collection<T> items;

    public ListChangedArgument(Action action, int position, Collection<?> items){
        this.action = action;
        this.position = position;
        this.items = (Collection)items;
    }

    public <D extends T> ListChangedArgument(Action action, int position, D item){
        this.action = action;
        this.position = position;
        items = new ArrayList<>();
        // A null item yields an empty list, never a null one.
        if(item != null)
            items.add(item);
    }

    public enum Action{
        RESET,
        ADD,
        CLEAR,
        REMOVE,
        UPDATE
    }
}
