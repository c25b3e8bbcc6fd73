/*
 * Serializable thread payload with member ids as plain strings.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;
import java.util.List;

public class ThreadModel implements Serializable {
    public int id;
    public List<String> members;
    public String content;
    public String name;
    public String contentData;
}
