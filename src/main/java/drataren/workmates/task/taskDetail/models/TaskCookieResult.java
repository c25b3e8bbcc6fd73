/*
 * A serializable pair of a URL and a JSON string, both stored exactly as passed in.
 */
package drataren.workmates.task.taskDetail.models;

import java.io.Serializable;

public class TaskCookieResult implements Serializable {
    public String url;
    public String jsonString;
    public TaskCookieResult(String url, String jsonString) {
        this.url = url;
        this.jsonString = jsonString;
    }
}
