package ru.dorrarex.inc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line under every row of a RecyclerView except the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint();
    private int mHeight;

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Drawn over the bottom edge of the row, so the rows keep their size.
            int bottom = child.getBottom() + params.bottomMargin;
            c.drawRect(left, bottom - mHeight, right, bottom, mPaint);
        }
    }
}
