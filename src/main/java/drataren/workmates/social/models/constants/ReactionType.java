/*
 * Six reaction kinds: ThumbsUp, Inspired, Excited, Happy, Sad and Angry.
 */
package drataren.workmates.social.models.constants;

public enum ReactionType {
    ThumbsUp,
    Inspired,
    Excited,
    Happy,
    Sad,
    Angry
}
