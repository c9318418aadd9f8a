/*
 * Computes the grid's column count from a fixed column width. setColumnWidth records a new
 * positive width and marks it changed. The next onLayoutChildren divides the usable space across
 * the scroll direction by that width, sets the span count and clears the flag, then lets
 * GridLayoutManager lay out as usual.
 */
package syon.com.orders;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {

    private int columnWidth;
    private boolean columnWidthChanged = true;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (columnWidthChanged && columnWidth > 0) {
            int totalSpace;
            if (getOrientation() == VERTICAL) {

                totalSpace = getWidth() - getPaddingRight();

                totalSpace = totalSpace - getPaddingLeft();

            } else {
                totalSpace = getHeight() - getPaddingTop();
                totalSpace = totalSpace - getPaddingBottom();
            }
            // For example, a width of 1080 with padding of 40 on each side leaves 1000, and 1000 /
            // 300 gives 3 spans; Math.max keeps at least one span when the space is smaller than
            // one column or is still 0.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }
    }
