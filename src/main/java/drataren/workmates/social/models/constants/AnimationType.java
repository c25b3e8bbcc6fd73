/*
 * Four animation kinds, held in the animation field of birthday and anniversary social items.
 */
package drataren.workmates.social.models.constants;

public enum AnimationType {
    RedPanda,
    Shark,
    Lion,
    Quokka
}
