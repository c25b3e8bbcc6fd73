/*
 * Serializable holder for the rendered excerpt text that SyncToyotaNewsAction copies into
 * NewsModel.description.
 */
package drataren.workmates.introduction.model.toyota;

import java.io.Serializable;

public class ToyotaExerptModel implements Serializable {
    public String rendered;
}
