package drataren.workmates.kotlin.share.model

import java.io.Serializable

/**
 * Model for file permission
 */
class FilePermission : Serializable {

    /**
     * Client can delete this file base on permission
     */
    var canDelete: Boolean = false

    /**
     * Client can update this file base on permission
     */
    var canUpdate: Boolean = false

}
