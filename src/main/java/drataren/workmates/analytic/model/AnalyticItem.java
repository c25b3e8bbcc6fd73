/*
 * Immutable category and action pair that AnalyticAction serializes to JSON as the body of a
 * metric post.
 */
package drataren.workmates.analytic.model;

import java.io.Serializable;

public class AnalyticItem implements Serializable {
    public final String category;
    public final String action;

    public AnalyticItem(String category, String action) {
        this.category = category;
        this.action = action;
    }
}
