package drataren.workmates.kotlin.share.model

/**
 * List message type
 */
enum class MessageType {
    /**
     * Declaration order sets the ordinals: NONE 0, KUDOS 1, MESSAGE 2.
     */
    NONE,
    KUDOS,
    MESSAGE
}
