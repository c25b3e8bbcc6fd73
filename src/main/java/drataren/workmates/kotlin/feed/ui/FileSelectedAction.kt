/*
 * Adds the first selected file to the fragment as a picture, converted to API file info and keyed
 * by a new unique local id.
 */
package drataren.workmates.kotlin.feed.ui

import drataren.android.framework.function.IAction1
import drataren.workmates.shared.model.SelectFileInfo
import drataren.workmates.shared.utilities.CameraHelper
import drataren.workmates.shared.utilities.StringHelper

internal class FileSelectedAction(private val fragment: FeedDetailFragment) : IAction1<List<SelectFileInfo>?> {

    override fun call(t: List<SelectFileInfo>?) {
        // Null or empty selections are ignored.
        if (t.isNullOrEmpty()) return
        val localId = StringHelper.createUniqueString()
        val apiInfo = CameraHelper.toApiFileInfo(t[0])
        fragment.addPictures(localId, apiInfo)
    }

}
