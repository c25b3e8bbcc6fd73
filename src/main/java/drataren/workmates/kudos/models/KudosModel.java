/*
 * Serializable page of kudos, carrying the total count separately from the list.
 */
package drataren.workmates.kudos.models;

import java.io.Serializable;
import java.util.List;

public class KudosModel implements Serializable {

    public int totalCount;
    public List<Kudos> kudos;
}
