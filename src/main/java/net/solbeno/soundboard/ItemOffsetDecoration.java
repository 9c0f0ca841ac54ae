/*
 * Spaces items in a RecyclerView grid evenly: horizontal insets are shared out by span column so,
 * before truncation to int, each gap between columns and both outer edges equal the spacing, plus
 * half the spacing above and below each item. Works only with a GridLayoutManager, since both
 * layout params and manager are cast to it.
 */
package net.solbeno.soundboard;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemSpacing;

    public ItemOffsetDecoration(float itemSpacing) {
        // Fractional pixels are truncated, e.g. 12.7 becomes 12.
        this.mItemSpacing = (int) itemSpacing;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemSpacingId) {
        this(context.getResources().getDimension(itemSpacingId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // Views without a layout position get no offsets set here.
        if (position < 0) {
            return;
        }

        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
        float spanUnitSize = lm.getSpanSizeLookup().getSpanSize(position);
        float unitsForFullWidth = lm.getSpanCount() / spanUnitSize;
        float unitsDone = lp.getSpanIndex() / spanUnitSize;

        // With 3 spans of size 1 and spacing 12, columns 0, 1, 2 get left/right 12/4, 8/8, 4/12:
        // each neighbouring pair sums to 12 and every item totals 16.
        float left = mItemSpacing * ((unitsForFullWidth - unitsDone) / unitsForFullWidth);
        float right = mItemSpacing * ((unitsDone + 1) / unitsForFullWidth);

        // Halves round down, so an odd spacing of 13 gives 6 per side and a 12 pixel gap between
        // rows.
        int top =  mItemSpacing / 2;
        int bottom =  mItemSpacing / 2;

        outRect.left = (int) left;
        outRect.right = (int) right;
        outRect.top = top;
        outRect.bottom = bottom;
    }

}
