/*
 * getItemOffsets leaves a gap above the first row of each run, as tall as that run's header, and
 * onDrawOver paints the headers into those gaps, pins the one for the top child and records each
 * painted rectangle. findHeaderPositionUnder reads those rectangles so a touch listener can map a
 * tap to a header. Header views are built once per header id and then reused, so invalidateHeaders
 * has to be called when their content changes.
 */
package com.renrivia.sal.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the adapter's header above the first row of each run of rows that share a header id, and
 * keeps the topmost header stuck to the list's top until the next one pushes it up. A header id
 * below 0 has no header.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter adapter;
    /**
     * Laid-out header views keyed by header id; each view is bound once, with the first position
     * asked for under that id.
     */
    private final LongSparseArray<View> headers = new LongSparseArray<>();
    /**
     * Where each header was last drawn, by adapter position, for the touch listener.
     */
    private final SparseArray<Rect> drawn = new SparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    public StickyRecyclerHeadersAdapter getAdapter() {
        return adapter;
    }

    private boolean startsRun(int position) {
        long id = adapter.getHeaderId(position);
        // Example: with header ids 5, 5, 7, positions 0 and 2 start runs and position 1 does not;
        // a position whose id is negative never starts one.
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    @SuppressWarnings("unchecked")
    public View getHeaderView(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View header = headers.get(id);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // Headers take exactly the list's inner width and their own height, and are laid out
            // at 0,0 so drawing needs only a canvas translation.
            int width = View.MeasureSpec.makeMeasureSpec(
                    parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(ViewGroup.getChildMeasureSpec(width, 0, lp.width),
                    ViewGroup.getChildMeasureSpec(height, 0, lp.height));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, header);
        }
        return header;
    }

    public void invalidateHeaders() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = position != RecyclerView.NO_POSITION && startsRun(position) ? getHeaderView(parent, position).getHeight() : 0;
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Cleared on every pass so that rectangles from an earlier frame cannot match a tap.
        drawn.clear();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The top child gets a header even in the middle of a run, which is what makes it
            // sticky; later children get one only where a run starts.
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0 || (i > 0 && !startsRun(position)))
                continue;
            View header = getHeaderView(parent, position);
            // A run's first row has its header in the gap above it; in the middle of a run, the
            // top child's header starts at the child's top and the clamp below pins it.
            int top = child.getTop() - (startsRun(position) ? header.getHeight() : 0);
            if (i == 0) {
                top = Math.max(parent.getPaddingTop(), top);
                // the next run's header pushes this one up
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && startsRun(nextPosition)) {
                        int nextTop = next.getTop() - getHeaderView(parent, nextPosition).getHeight();
                        // Example: header height 40, next run's row top 70 and its header height
                        // 40 give nextTop 30 and top at most -10, so this header slides 10 px off
                        // the top.
                        top = Math.min(top, nextTop - header.getHeight());
                        break;
                    }
                }
            }
            int left = parent.getPaddingLeft();
            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
            drawn.put(position, new Rect(left, top, left + header.getWidth(), top + header.getHeight()));
        }
    }

    /**
     * The adapter position of the header drawn at x, y, or -1.
     */
    public int findHeaderPositionUnder(int x, int y) {
        for (int i = 0; i < drawn.size(); i++) {
            if (drawn.valueAt(i).contains(x, y))
                return drawn.keyAt(i);
        }
        return -1;
    }
}
