/*
 * Holds one rendered text, used for both the title and the content of ToyotaModel.
 */
package drataren.workmates.introduction.model.toyota;

import java.io.Serializable;

public class ToyotaTextModel implements Serializable {
    public String rendered;
}
