/*
 * Base for filter values that carry a transient code and an abstract isSearch test.
 */
package drataren.workmates.shared.model;

public abstract class PageFilterValue {
    public transient long code;

    public abstract boolean isSearch();
}
