/*
 * Serializable thread participant; the constructor sets only the id, so the other fields stay null
 * or false.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;

public class Member implements Serializable {
    public String id;
    public String name;
    public String profileUrl;
    public boolean isRemoved;
    public boolean active;

    public Member(String id) {
        this.id = id;
    }
}
