/*
 * Reserves one header height above each item whose header id differs from the previous position,
 * then paints the header views over the list in onDrawOver. Header views are never attached to the
 * RecyclerView: one ViewHolder per id is created through the adapter, cached, rebound to the
 * position and measured by hand before each use. The first attached child always draws its header,
 * which makes the pinned one. DoubleHeaderDecoration shares measure.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first item of each header id, and keeps the current one pinned to the
 * top of the list until the next header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter _adapter;
    /**
     * One holder per header id; no entry is removed.
     */
    private final Map<Long, RecyclerView.ViewHolder> _headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        _adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            // The height comes from a freshly measured view, so the reserved gap matches what
            // onDrawOver paints.
            outRect.top = getHeader(parent, position).itemView.getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Past the first child, only items that start a group draw a header; the first child
            // draws its header whatever its position.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !hasHeader(position))) continue;

            View header = getHeader(parent, position).itemView;
            int height = header.getHeight();
            // An unpinned header sits just above its item, in the gap that getItemOffsets
            // reserved.
            int top = child.getTop() - height;
            if (i == 0) {
                // The first visible item's header stays pinned at the top until the next header
                // pushes it up.
                top = Math.max(0, top);
                int next = nextHeaderTop(parent, i, _adapter.getHeaderId(position));
                // Example: with height 50 and the next group's item top at 130, top is at most 30,
                // so the pinned header slides up as that item rises. When next is -1, no later
                // group is attached and nothing pushes it.
                if (next >= 0) top = Math.min(top, next - 2 * height);
            }
            canvas.save();
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Returns the top of the first later attached child with a different header id, or -1 if there
     * is none.
     */
    private int nextHeaderTop(RecyclerView parent, int index, long headerId) {
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && _adapter.getHeaderId(position) != headerId) {
                return child.getTop();
            }
        }
        return -1;
    }

    private boolean hasHeader(int position) {
        return position == 0 || _adapter.getHeaderId(position - 1) != _adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = _adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = _headers.get(key);
        if (holder == null) {
            holder = _adapter.onCreateHeaderViewHolder(parent);
            _headers.put(key, holder);
        }
        _adapter.onBindHeaderViewHolder(holder, position);
        measure(parent, holder.itemView);
        return holder;
    }

    /**
     * Measures and lays out a detached view. Width is exactly the list width less its horizontal
     * padding for MATCH_PARENT (the default when there are no params), and height is unconstrained
     * for WRAP_CONTENT. Without the layout call, getHeight would stay 0.
     */
    static void measure(RecyclerView parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
