/*
 * Lists three kinds of load: LATEST, MORE and CHANGE.
 */
package drataren.workmates.shared.model;

public enum DetectLoadType {
    LATEST,
    MORE,
    CHANGE
}
