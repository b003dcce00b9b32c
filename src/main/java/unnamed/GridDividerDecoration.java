/*
 * Draws grid divider lines dividerSize pixels thick to the right of and below each item in a
 * RecyclerView. getItemOffsets sets that space aside; it asks getSpanCount, isLastRow and
 * isLastColumn whether to drop the bottom or right gap at the edges of the grid. onDraw then
 * paints a horizontal strip under each child now laid out and, when verticalEnabled is set, a
 * vertical strip to its right. Each strip uses dividerDrawable when it is set and then the paint.
 * When verticalEnabled is false, isLastColumn reports true for every item, so no right gap is set
 * aside except in the last row.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    // 分割线尺寸
    public int dividerSize = 2;
    // 画笔
    public Paint dividerPaint;
    // 绘制图
    public Drawable dividerDrawable;
    // 竖分割线开关
    public boolean verticalEnabled = true;

    /**
     * Vertical dividers stay on with this constructor.
     */
    public GridDividerDecoration(Context context, int size, int color) {
        this.dividerSize = size;

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    public GridDividerDecoration(Context context, int size, int color, boolean enableVertical) {
        this.dividerSize = size;

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
        // Passing false turns off the vertical strips and makes every item count as the last
        // column.
        this.verticalEnabled = enableVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // The adapter's total item count is used, not the number of children on screen, because
        // the last row depends on the whole data set.
        int childCount = parent.getAdapter().getItemCount();
        // The last-row test comes first, so a cell that is in both the last row and the last
        // column still gets a right gap.
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {// 如果是最后一行，则不需要绘制底部
            // Only a right gap is set. For example, with 7 items and 3 spans, position 6 gets (0,
            // 0, size, 0).
            outRect.set(0, 0, dividerSize, 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {// 如果是最后一列，则不需要绘制右边
            // Only a bottom gap is set. With 3 spans, position 2 gets (0, 0, 0, size).
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Horizontal strips come first, then vertical ones, and both loop over the children now
        // laid out.
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        // 绘制横分割线
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - layoutParams.leftMargin;
            // The strip is made dividerSize longer on the right so that it also fills the corner
            // where it meets the vertical strip.
            int right = child.getRight() + layoutParams.rightMargin + dividerSize;
            // The strip starts just below the child's bottom margin, inside the bottom offset set
            // aside by getItemOffsets.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + dividerSize;

            // If both a drawable and a paint are set, the drawable is drawn first and the paint
            // rectangle covers it.
            if (dividerDrawable != null) {
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        // 绘制竖分割线
        if (!verticalEnabled) {
            return;
        }
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getTop() - layoutParams.topMargin;
            int bottom = child.getBottom() + layoutParams.bottomMargin;
            // The strip starts at the outer edge of the right margin, is dividerSize wide, and
            // spans the child's height plus its top and bottom margins.
            int left = child.getRight() + layoutParams.rightMargin;
            int right = left + dividerSize;
            if (dividerDrawable != null) {
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    // 获取列数
    public final int getSpanCount(RecyclerView parent) {
        // The value 3 is used when the layout manager is neither kind of grid, for example a
        // LinearLayoutManager.
        int spanCount = 3;
        // 列数
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    // 是否为最后一列
    public final boolean isLastColumn(RecyclerView parent, int position, int spanCount, int childCount) {
        if (!verticalEnabled) {
            return true;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Positions run across each row, so with 4 spans positions 3, 7 and 11 end a row.
            if ((position + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((position + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                // In horizontal staggered grids the roles swap. The last position is rounded down to whole
                // groups: 8 items and 3 spans gives 6, so positions 6 and 7 count as the last
                // column.
                childCount = (childCount - 1) / spanCount * spanCount;
                if (position >= childCount) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            }
        }
        return false;
    }

    // 是否为最后一行
    public final boolean isLastRow(RecyclerView parent, int position, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The rounding gives the first position of the last row. With 0 items, (0 - 1) / spanCount
        // truncates to 0, so every position counts as the last row.
        if (layoutManager instanceof GridLayoutManager) {
            // The last row starts at the last position rounded down to whole rows. 7 items and 3
            // spans give 6, so position 6 is the last row; 6 items give 3.
            childCount = (childCount - 1) / spanCount * spanCount;
            if (position >= childCount) {// 如果是最后一行，则不需要绘制底部
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // A vertical staggered grid uses the same rounding as GridLayoutManager.
                childCount = (childCount - 1) / spanCount * spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (position >= childCount) {
                    return true;
                }
            } else {// StaggeredGridLayoutManager 且横向滚动
                // 如果是最后一行，则不需要绘制底部
                if ((position + 1) % spanCount == 0) {
                    // In a horizontal staggered grid, every spanCount-th item closes a column at
                    // the bottom edge; with 3 spans these are positions 2, 5 and 8.
                    return true;
                }
            }
        }
        return false;
    }

}
