package drataren.workmates.setting.store;

import java.util.Date;
import java.util.List;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.setting.store.actions.SyncFieldAction;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

/**
 * TenantStore information of tenant setting
 */
public class TenantStore extends FileStoreBase<TenantStore.State> {
    /**
     * dispatching rules of the store
     * Don't dispatch SyncFieldAction When SyncFieldAction is processing
     */
    @Override
    protected Rule[] createDispatchingRules() {
        // A single rule: a SyncFieldAction is not dispatched while another is processing.
        return new Rule[]{
                new CancelDispatchingRule(SyncFieldAction.class)
        };
    }

    /**
     * initialize state of store again after deserialize data from local
     */
    @Override
    protected void onInitState(Object data, Action0 completed) {
        // The saved data is a one-element array holding the field set; anything else leaves the
        // empty default.
        state = new State();
        Object[] arrObj = (data instanceof Object[]) ? (Object[]) data: new Object[]{};

        // Only the set type is checked, not its element type.
        state.fields = arrObj.length > 0 && arrObj[0] instanceof ImmutableSet<?> ? (ImmutableSet<FieldDetailModel>)arrObj[0] : state.fields;
        // Published before completed is called, so subscribers hold the restored fields by the
        // time the store reports ready.
        fieldSource.onNext(state.fields);
        completed.call();
    }

    /**
     * serialize data before save data to local
     */
    @Override
    protected Object onSave() {
        return new Object[]{
                state.fields
        };
    }

    /**
     * whether the fields changed since the given date
     */
    @Override
    protected boolean hasChanged(Date date) {
        // Change tracking is delegated to the set's own timestamp.
        return state.fields.hasChanged(date);
    }

    /**
     * Observable
     */
    private BehaviorSubject<ImmutableSet<FieldDetailModel>> fieldSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<FieldDetailModel>> obsField = fieldSource.asObservable();

    /**
     * to provide state of store to subscriber
     */
    public class State
    {
        /**
         * Starts as an empty set, so hasChanged and subscribers never see null.
         */
        ImmutableSet<FieldDetailModel> fields = new ImmutableSet<>(new FieldDetailModel[0]);

        public void updateFields(List<FieldDetailModel> items) {
            // A null or empty list is ignored, so this method never clears fields.
            if (CollectionHelper.isEmpty(items)) return;
            fields = new ImmutableSet<>(items);
            fieldSource.onNext(fields);
        }
    }
}
