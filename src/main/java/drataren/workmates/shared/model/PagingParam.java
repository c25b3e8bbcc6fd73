/*
 * Page size and index for a paged request; setPagingParam copies both values from value, which
 * must not be null.
 */
package drataren.workmates.shared.model;

public class PagingParam {
    public int pageSize;
    public int pageIndex;

    public PagingParam() {
    }

    public PagingParam(int pageSize, int pageIndex) {
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    public void setPagingParam(PagingParam value) {
        this.pageSize = value.pageSize;
        this.pageIndex = value.pageIndex;
    }
}
