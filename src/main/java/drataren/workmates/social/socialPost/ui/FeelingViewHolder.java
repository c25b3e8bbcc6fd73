/*
 * Binds a feeling icon through Anvil so that its look follows the post model's feeling state, and
 * opens a feeling picker when it is tapped. In alpha mode the icon is shown at half opacity while
 * no feeling is set. Otherwise it is tinted with the model's highlight color only while a feeling
 * is set. A tap first hides the GIF search and then lets an optional click action consume it. If
 * the action does not consume it, the tap waits for the picked feeling and the latest people map
 * from TempPeopleStore, and writes both into the model once.
 */
package drataren.workmates.social.socialPost.ui;

import android.content.Context;
import android.view.View;

import java.util.Map;

import drataren.android.framework.function.IFunction0;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.social.felling.ui.FeelingListActivity;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import rx.Observable;
import rx.functions.Func2;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class FeelingViewHolder {
    /**
     * Optional hook checked before the picker opens. Returning true skips the default handling,
     * and null means there is no hook.
     */
    private IFunction0<Boolean> _clickAction;

    public FeelingViewHolder(Context context, View root, PostUIModel model, boolean hasAlpha) {
        AnvilHelper.mount(root, new Anvil.Renderable() {
            @Override
            public void view() {
                // Re-runs when model.hasFeeling() changes. A view that is not a TransformImage is
                // ignored here.
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean selected, Boolean old) {
                        TransformImage trans = view instanceof TransformImage ? (TransformImage) view : null;
                        if (trans != null) {
                            if (hasAlpha) {
                                // For example, with no feeling set the icon gets alpha 0.5f.
                                trans.setAlpha(selected ? 1f : 0.5f);
                            } else {
                                trans.setTransformColor(selected ? Integer.valueOf(model.iconHighlightColor) : null);
                            }
                        }
                    }
                }, model.hasFeeling());

                // Re-tints from the current feeling state whenever the highlight color changes, in
                // alpha mode too. The cast is unchecked, so root must be a TransformImage.
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View view, Integer selected, Integer old) {
                        TransformImage trans = (TransformImage) view;
                        trans.setTransformColor(model.hasFeeling() ? Integer.valueOf(model.iconHighlightColor) : null);
                    }
                }, model.iconHighlightColor);

                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs before the hook, so the GIF search is hidden even when the hook
                        // consumes the tap.
                        model.visibleGifSearch = false;
                        if (_clickAction != null && _clickAction.call()) {
                            return;
                        }

                        TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
                        // When no TempPeopleStore is registered, the tap ends here and no picker
                        // is opened.
                        if (peopleStore == null) {
                            return;
                        }

                        // combineLatest pairs the picked feeling with the people map only once
                        // both have emitted. first() then takes that single pair, so setFeeling
                        // runs at most once per tap.
                        Observable.combineLatest(FeelingListActivity.start(context, model.entity.feelingType), peopleStore.obsTempPeople,
                                new Func2<String, Map<String, People>, Void>() {
                                    @Override
                                    public Void call(String feeling, Map<String, People> peopleMap) {
                                        model.setFeeling(feeling, peopleMap);
                                        return null;
                                    }
                                }).first().subscribe();
                    }
                });
            }
        });
    }

    public void setClickAction(IFunction0<Boolean> action){
        _clickAction = action;
    }
}
