/*
 * Returns a function that lists the favorite-feed items flagged isFavorite as UI models, newest
 * favorite first.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState

/**
 *  The favorite feed output provider
 */
@Suppress("FunctionName")
internal fun FavoriteFeedProvider():
    (FeedState, EmployeeState, PostRestrictModel, OrganizationState) -> Collection<FeedUIModel> =
{ feed, employee, restrict, org ->

    val models = mutableListOf<FeedUIModel>()

    feed.favoriteFeed.main.forEach { entry ->
        val item = entry.value

        if(item.isFavorite){
            val model = FeedUIModel(item, null)

            // Only models accepted by updateEmployee get restriction info and join the list.
            if(model.updateEmployee(employee.employeeMap, feed, org)){
                FeedHelper.updateRestriction(item.groupId, model, restrict)
                models.add(model)
            }
        }
    }

    models.sortWith { left, right ->
        val leftField = (left.feed.favoriteCreatedOn?: left.feed.createdOn).time
        // Items with no favoriteCreatedOn fall back to createdOn; for example, a post created at
        // 300 with no favorite time sorts before one favorited at 200.
        val rightField = (right.feed.favoriteCreatedOn?: right.feed.createdOn).time

        val compare = rightField.compareTo(leftField)

        if(compare == 0){
            // Equal times fall back to ids compared right against left, which gives descending id
            // order.
            StringHelper.compare(right.feed.id, left.feed.id)
        }
        else{
            compare
        }
    }

    models
}
