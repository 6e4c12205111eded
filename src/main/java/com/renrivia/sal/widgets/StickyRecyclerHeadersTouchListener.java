/*
 * Feeds every touch the list sees to a GestureDetector while a listener is set. On a single tap it
 * asks the decoration which drawn header rectangle holds the point, plays the click sound and
 * reports the header's view, adapter position and id. Taps outside every drawn header are left to
 * the rows.
 */
package com.renrivia.sal.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells its listener when a header that the decoration drew is tapped.
 */
public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector tapDetector;
    private OnHeaderClickListener listener;

    public interface OnHeaderClickListener {
        void onHeaderClick(View header, int position, long headerId);
    }

    public StickyRecyclerHeadersTouchListener(final RecyclerView recyclerView,
                                              final StickyRecyclerHeadersDecoration decoration) {
        tapDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Event coordinates are relative to the list, the same space the decoration
                // recorded its rectangles in.
                int position = decoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
                if (position == -1)
                    return false;
                recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                listener.onHeaderClick(decoration.getHeaderView(recyclerView, position), position,
                        decoration.getAdapter().getHeaderId(position));
                return true;
            }
        });
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Returning true on the tap's up event makes the list intercept it, so the row under the
        // header does not also get the tap.
        return listener != null && tapDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
