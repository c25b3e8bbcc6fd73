/*
 * Serializable data holder pairing a name with a code string.
 */
package drataren.workmates.recruit.model;

import java.io.Serializable;

public class AppModel implements Serializable {
    public String name;
    public String code;
}
