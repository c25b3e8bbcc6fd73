/*
 * Binds the check-in button of the post composer. The icon shows whether the post has a check-in:
 * by opacity in transparent mode, otherwise by tint. When no check-in is set, a click starts
 * picking a place; the picked location is combined with the current map of people from
 * TempPeopleStore, and both are stored on the model. When a check-in is already set, a click
 * clears it and passes the same people map.
 */
package drataren.workmates.social.socialPost.ui;

import android.content.Context;
import android.view.View;

import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.checkin.ui.CheckInListActivity;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.models.SocialLocation;
import drataren.workmates.social.models.api.ApiSocialItem;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class CheckInViewHolder
{
    public CheckInViewHolder(final Context context, View imgCheckIn, final PostUIModel model, final boolean isTransparentMode)
    {
        AnvilHelper.mount(imgCheckIn, new Anvil.Renderable()
        {
            @Override
            public void view()
            {
                DSL.attr(new Anvil.AttrFunc<SocialLocation>()
                {
                    @Override
                    public void apply(View v, SocialLocation data, SocialLocation oldData)
                    {
                        // Views that are not TransformImage are left unchanged.
                        TransformImage transformImage = v instanceof TransformImage ? (TransformImage) v : null;
                        if (transformImage != null)
                        {
                            if (isTransparentMode)
                            {
                                // Transparent mode dims the icon to half opacity when there is no
                                // check-in, and never tints it.
                                transformImage.setAlpha(data == null ? 0.5f : 1f);
                            } else
                            {
                                Integer highlightColor = data == null ? null : model.iconHighlightColor;
                                transformImage.setTransformColor(highlightColor);
                            }
                        }
                    }
                }, model.entity.checkin);

                // Same rule as above, run again when the highlight color changes. It reads the
                // check-in from the model, because this function receives only the color.
                DSL.attr(new Anvil.AttrFunc<Integer>()
                {
                    @Override
                    public void apply(View v, Integer data, Integer oldData)
                    {
                        TransformImage transformImage = v instanceof TransformImage ? (TransformImage) v : null;
                        if (transformImage != null)
                        {
                            if (isTransparentMode)
                            {
                                transformImage.setAlpha(model.entity.checkin == null ? 0.5f : 1f);
                            } else
                            {
                                Integer highlightColor = model.entity.checkin == null ? null : data;
                                transformImage.setTransformColor(highlightColor);
                            }
                        }
                    }
                }, model.iconHighlightColor);

                DSL.onClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Closes the GIF search panel before any check-in handling.
                        model.visibleGifSearch = false;
                        TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
                        // Without a TempPeopleStore, the click does nothing more, though the GIF
                        // panel is already closed by then.
                        if (tempPeopleStore == null)
                            return;
                        ApiSocialItem entity = model.entity;
                        // A check-in with an empty name counts as none, so the click picks a new
                        // place instead of clearing it.
                        if (entity.checkin == null || StringHelper.isEmpty(entity.checkin.name))
                        {
                            // When NetworkMessageHelper.isShowOffline returns true, no picker is
                            // started.
                            if (NetworkMessageHelper.isShowOffline())
                                return;

                            // combineLatest emits only once both a picked location and a people
                            // map have arrived. first() takes that single pair and then
                            // unsubscribes from both.
                            Observable.combineLatest(CheckInListActivity.start(context), tempPeopleStore.obsTempPeople, new Func2<SocialLocation, Map<String, People>, Void>()
                            {
                                @Override
                                public Void call(SocialLocation socialLocation, Map<String, People> peopleMap)
                                {
                                    model.setCheckIn(socialLocation, peopleMap);
                                    // The return value is unused. The Void result is needed only
                                    // to satisfy Func2.
                                    return null;
                                }
                            }).first().subscribe();
                        } else
                        {
                            // Clearing takes one people map and stops listening, so later changes
                            // in the people store do not call setCheckIn again.
                            tempPeopleStore.obsTempPeople.first().subscribe(new Action1<Map<String, People>>()
                            {
                                @Override
                                public void call(Map<String, People> peopleMap)
                                {
                                    model.setCheckIn(null, peopleMap);
                                }
                            });
                        }


                    }
                });
            }
        });
    }
}
