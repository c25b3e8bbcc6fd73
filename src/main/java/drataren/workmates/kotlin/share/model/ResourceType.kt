/*
 * Four resource kinds: folder, video, image, and a general Other.
 */
package drataren.workmates.kotlin.share.model

enum class ResourceType {
    Folder,
    Video,
    Image,
    Other
}
