/*
 * Serializable holder for a single resource identifier string, null until it is set.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

public class Resource implements Serializable {

    public String resourceId;

}
