/*
 * Lays out and paints two levels of section headers from the header and sub-header ids the adapter
 * gives per position. getItemOffsets reserves space above an item where an id changes from the
 * previous position, and onDrawOver paints the header views into that space. The first attached
 * child repaints its headers pinned to the top, and the next group's first item pushes them up.
 * Each map caches one holder per id, which is rebound and measured on every lookup.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Two header levels: a header above the first item of each header id, and a sub-header at the
 * first item of each sub-header id. With renderInline the sub-header is drawn over the start of
 * its item instead of above it. The first visible item's headers stay pinned at the top.
 */
public class DoubleHeaderDecoration extends RecyclerView.ItemDecoration {
    private final DoubleHeaderAdapter _adapter;
    private final boolean _renderInline;
    /**
     * Keyed by id; this class never removes entries, so each map grows with the number of distinct
     * ids seen.
     */
    private final Map<Long, RecyclerView.ViewHolder> _headers = new HashMap<>();
    private final Map<Long, RecyclerView.ViewHolder> _subHeaders = new HashMap<>();

    public DoubleHeaderDecoration(DoubleHeaderAdapter adapter, boolean renderInline) {
        _adapter = adapter;
        _renderInline = renderInline;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int top = 0;
        // Heights are read after getHeader measures the view; with renderInline the sub-header
        // adds no space because it overlaps the start of its item.
        if (hasHeader(position)) top += getHeader(parent, position).itemView.getHeight();
        if (!_renderInline && hasSubHeader(position)) top += getSubHeader(parent, position).itemView.getHeight();
        outRect.top = top;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            // The first attached child draws both headers even when its position does not start a
            // group, which is what keeps them pinned.
            boolean first = i == 0;

            // The sub-header is looked up for every child because its height places the header
            // above it.
            View subHeader = getSubHeader(parent, position).itemView;
            // A non-inline sub-header sits in the space above the child; an inline one starts at
            // the child's top.
            int subTop = _renderInline ? child.getTop() : child.getTop() - subHeader.getHeight();
            int headerBottom = subTop;
            if (first || hasHeader(position)) {
                View header = getHeader(parent, position).itemView;
                int top = subTop - header.getHeight();
                if (first) {
                    // Pinned by clamping to the top edge, then pushed up as the next group nears.
                    // Example: a header height of 40 and the next differing item's top at 90 cap
                    // top at 10.
                    top = Math.max(0, top);
                    int next = nextTop(parent, i, _adapter.getHeaderId(position), false);
                    if (next >= 0) top = Math.min(top, next - 2 * header.getHeight());
                }
                draw(canvas, header, child.getLeft(), top);
                headerBottom = top + header.getHeight();
            }
            if (first || hasSubHeader(position)) {
                if (first) {
                    // The pinned sub-header never rises above the header's bottom. With
                    // renderInline it is pushed by one height rather than two, because the next
                    // sub-header then begins at its item's top instead of above it.
                    subTop = Math.max(headerBottom, subTop);
                    int next = nextTop(parent, i, _adapter.getSubHeaderId(position), true);
                    if (next >= 0) subTop = Math.min(subTop, next - (_renderInline ? 1 : 2) * subHeader.getHeight());
                }
                draw(canvas, subHeader, child.getLeft(), subTop);
            }
        }
    }

    /**
     * The header view is laid out at 0,0 but never attached, so the canvas is translated to the
     * target spot; save and restore keep the shift out of later drawing.
     */
    private void draw(Canvas canvas, View view, int left, int top) {
        canvas.save();
        canvas.translate(left, top);
        view.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns the top of the first later child whose header or sub-header id, chosen by sub,
     * differs from id, or -1 when all later attached children share it.
     */
    private int nextTop(RecyclerView parent, int index, long id, boolean sub) {
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            long childId = sub ? _adapter.getSubHeaderId(position) : _adapter.getHeaderId(position);
            if (childId != id) return child.getTop();
        }
        return -1;
    }

    /**
     * A position starts a group when its id differs from the previous position's; position 0
     * always does.
     */
    private boolean hasHeader(int position) {
        return position == 0 || _adapter.getHeaderId(position - 1) != _adapter.getHeaderId(position);
    }

    private boolean hasSubHeader(int position) {
        return position == 0 || _adapter.getSubHeaderId(position - 1) != _adapter.getSubHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = _adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = _headers.get(key);
        if (holder == null) {
            holder = _adapter.onCreateHeaderHolder(parent);
            _headers.put(key, holder);
        }
        // Rebinding on every call lets one cached holder per id show the position asked for, and
        // measuring gives getHeight a real value before it is used.
        _adapter.onBindHeaderHolder(holder, position);
        StickyHeaderDecoration.measure(parent, holder.itemView);
        return holder;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getSubHeader(RecyclerView parent, int position) {
        long key = _adapter.getSubHeaderId(position);
        RecyclerView.ViewHolder holder = _subHeaders.get(key);
        if (holder == null) {
            holder = _adapter.onCreateSubHeaderHolder(parent);
            _subHeaders.put(key, holder);
        }
        _adapter.onBindSubHeaderHolder(holder, position);
        StickyHeaderDecoration.measure(parent, holder.itemView);
        return holder;
    }
}
