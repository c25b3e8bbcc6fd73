/*
 * Serializable policy record; the strings and publishedDate start null, and version starts at 0.
 */
package drataren.workmates.setting.models;

import java.io.Serializable;
import java.util.Date;

public class PolicyModel implements Serializable {

    public String id;
    public String name;
    public String content;
    public Date publishedDate;
    public int version;
}
