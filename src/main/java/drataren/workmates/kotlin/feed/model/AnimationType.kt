/*
 * Four animal-named animation variants, whose ordinals follow declaration order.
 */
package drataren.workmates.kotlin.feed.model

enum class AnimationType {
    RedPanda,
    Shark,
    Lion,
    Quokka
}
