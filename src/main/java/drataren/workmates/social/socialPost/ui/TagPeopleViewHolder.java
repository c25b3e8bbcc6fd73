/*
 * Binds the tag-people icon of a post and runs the employee picker used to choose tagged people.
 * The constructor registers an activity-result callback on the host's lifecycle and mounts Anvil
 * bindings that show the icon as selected while the post has tagged employees. A tap stores the
 * current selection, the disabled ids and the excluded ids in FilterEmployeeFragment's companion,
 * then launches GeneralActivity with EMPLOYEE DataParams. On an OK result, the callback reads the
 * selected ids back from the same companion, resets them and stores them on the model.
 */
package drataren.workmates.social.socialPost.ui;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import trikita.anvil.DSL;

public class TagPeopleViewHolder {
    public TagPeopleViewHolder(ActivityBase base, View root, PostUIModel model, boolean hasAlpha) {
        DatabindLifeCycle lifeCycle = base.lifeCycle;
        // Without a lifecycle, no result callback is registered, and picks made in the picker
        // never reach the model.
        if (lifeCycle != null) {
            lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
                // All three checks must pass: data is present, the result is OK, and the request
                // code is the one ActivityHelper uses for data requests. Any other result on the
                // host is ignored.
                if ((data != null)
                        && (resultCode == Activity.RESULT_OK)
                        && (requestCode == ActivityHelper.INSTANCE.requestData())) {

                    DataParams parent = null;
                    Serializable eventData = data.getSerializableExtra(ActivityHelper.INSTANCE.dataParams());
                    // A missing extra, or one of another type, leaves parent null, so the model
                    // stays unchanged.
                    if (eventData instanceof DataParams) {
                        parent = (DataParams) eventData;
                    }

                    if ((parent != null) && (parent.getType() == DataParamType.EMPLOYEE)) {
                        // The picked ids come from the companion's shared state, not from the
                        // result intent.
                        ArrayList<String> ids = FilterEmployeeFragment.Companion.getSelectedIds();
                        // Clears the shared lists after reading them so that a later launch does
                        // not start from stale ids.
                        FilterEmployeeFragment.Companion.setIds(null, null, null);
                        model.setTagIds(ids, true);
                    }
                }
            });
        }

        AnvilHelper.mount(root, () -> {
            // Re-runs when taggedEmployees changes. An empty tag list counts as unselected and
            // gives alpha 0.5f in alpha mode.
            DSL.attr((view, selected, old) -> {
                TransformImage trans = view instanceof TransformImage ? (TransformImage) view : null;
                if (trans != null) {
                    boolean isSelected = !CollectionHelper.isEmpty(selected);
                    if (hasAlpha) {
                        trans.setAlpha(isSelected ? 1f : 0.5f);
                    } else {
                        trans.setTransformColor(isSelected ? Integer.valueOf(model.iconHighlightColor) : null);
                    }
                }
            }, model.entity.taggedEmployees);

            // Outside alpha mode, re-tints from the current tag list whenever the highlight color
            // changes. The cast is unchecked, so root must be a TransformImage.
            DSL.attr((view, selected, old) -> {
                TransformImage trans = (TransformImage) view;
                if (!hasAlpha) {
                    trans.setTransformColor(!CollectionHelper.isEmpty(model.entity.taggedEmployees) ? Integer.valueOf(model.iconHighlightColor) : null);
                }

            }, model.iconHighlightColor);

            DSL.onClick(v -> {
                // Hides the GIF search before the picker opens.
                model.visibleGifSearch = false;
                ArrayList<String> excluded = new ArrayList<>();
                ArrayList<String> selected = new ArrayList<>();

                // A selectable EMPLOYEE picker, limited to the post's locations, divisions,
                // channel and departments.
                DataParams params = new DataParams(DataParamType.EMPLOYEE);
                params.setSelection(true);
                params.setShowAction(false);

                params.setLocationIds(model.locationIds);
                params.setDivisionIds(model.divisionIds);
                params.setChannelId(model.entity.groupId);
                params.setDepartmentIds(model.departmentIds);

                // The current tags become the picker's initial selection, so removing a tag there
                // removes it from the post.
                if (model.entity.taggedEmployees != null) {
                    selected.addAll(model.entity.taggedEmployees);
                }
                // The current user's id is always in the excluded list, so a user cannot tag
                // themselves.
                excluded.add(AuthenticationStore.getUserId());
                // Ids in memberMap become the disabled list. When the map is null or empty, null
                // is passed instead of an empty list.
                ArrayList<String> disabledIds = ((model.memberMap != null) && !model.memberMap.isEmpty()) ? new ArrayList<>(model.memberMap.keySet()) : null;

                // The companion's shared state carries these lists instead of params, so they are
                // set before the launch.
                FilterEmployeeFragment.Companion.setIds(selected, disabledIds, excluded);
                GeneralActivity.Companion.startActivityForResult(base, params);
            });
        });
    }
}
