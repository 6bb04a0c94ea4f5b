/*
 * Lays out children in rows from left to right, starting a new row when the next child would reach
 * the padded width, and sizes itself to fit those rows. onMeasure first measures every child at
 * its preferred size, then calls onLayout with the offered width so that onLayout fills in mWidth
 * and mHeight, which onMeasure reports. The real layout pass then repeats the same placement with
 * the final bounds.
 */
package pw.zalvitix.xftec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AutoWrapLinearLayout extends LinearLayout {
    private int mWidth;
    private int mHeight;
    static final String TAG = "AutoWrapLinearLayout";

    public AutoWrapLinearLayout(final Context context) {
        super(context);
    }

    public AutoWrapLinearLayout(final Context context, final AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Each child keeps its measured size, and its margins are read through
     * LinearLayout.LayoutParams, so a child with any other params type makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
                            final int r, final int b) {
        // mWidth and mHeight are computed here; onMeasure runs this too, with the width it is
        // offered, so the size it records is the one these rows take.
        mWidth = r - l;
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int layoutWidth = mWidth - paddingLeft - paddingRight;
        final int count = getChildCount();
        int currentWidth = 0;
        int currentHeight = 0;
        int itemHeightTotal = 0;
        int lastTop = 0;
        int lastBottom = 0;
        int lastHeight = 0;
        for (int i = 0; i != count; ++i) {
            final View child = getChildAt(i);
            final int itemWidth = child.getMeasuredWidth();
            final int itemHeight = child.getMeasuredHeight();
            final LayoutParams params = (LayoutParams) child.getLayoutParams();
            final int left = params.leftMargin;
            final int right = params.rightMargin;
            final int top = params.topMargin;
            final int bottom = params.bottomMargin;
            lastTop = top;
            lastBottom = bottom;
            lastHeight = itemHeight;
            // This is the running width of the current row, margins included. Because the wrap
            // test uses >=, a child that would exactly fill the row also wraps. Example: with a
            // width of 300 and children 100 wide with margins of 10 on each side, the totals are
            // 120, 240, then 360, so the third child starts a new row.
            currentWidth += itemWidth + left + right;
            // Wrap to a new row when the current one is full
            if (currentWidth >= layoutWidth) {
                currentWidth = itemWidth + left + right;
                // currentHeight holds the x-offset within the row and is reset for the new row.
                // The row's top grows by the height and vertical margins of the child that starts
                // the row.
                currentHeight = 0;
                itemHeightTotal += itemHeight + top + bottom;
            }
            final int start = paddingLeft + left + currentHeight;
            final int out = paddingTop + top + itemHeightTotal;
            child.layout(start, out, start + itemWidth, out + itemHeight);
            currentHeight += itemWidth + left + right;
        }
        // The height is the last row's top plus the last child's height and vertical margins, plus
        // padding. With no children it is only the padding.
        mHeight = itemHeightTotal + lastHeight + paddingTop + paddingBottom + lastTop + lastBottom;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // UNSPECIFIED specs let each child take its own preferred size, whatever this layout's
        // width is.
        final int widthParam = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        final int heightParam = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        final int count = getChildCount();
        for (int i = 0; i != count; ++i) {
            final View child = getChildAt(i);
            try {
                child.measure(widthParam, heightParam);
            } catch (NullPointerException ex) {
            }
        }
        // The rows are laid out at the offered width to learn their height. The recorded size is
        // clamped to the parent's specs by resolveSize.
        onLayout(false, 0, 0, MeasureSpec.getSize(widthMeasureSpec), 0);
        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
    }
}
