/*
 * Holds a model of type M, readable through model().
 */
package drataren.android.redux.actions;

public class ReadyState<M> {
    protected M model;

    public ReadyState(M model) {
        this.model = model;
    }

    public M model() {
        return model;
    }
}
