/*
 * Serializable pair of a restriction list and a permission bundle. Both constructor arguments
 * default to null, so it can be built with no arguments.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

import drataren.workmates.social.models.RestrictModel

class GhostWriterRestriction(var restrictions: List<RestrictModel>? = null,
                             var permissions: GhostWriterPermission? = null) : Serializable
