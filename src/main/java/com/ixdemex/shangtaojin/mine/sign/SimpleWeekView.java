/*
 * Draws the day cells of a single week row for the haibin calendar library, with the same icon,
 * dot, circle and text rules as the month view. Each cell's top is fixed at 0, so every vertical
 * position is measured from the row's top edge. Its d() sets only the circle radius from w and v
 * and leaves the style of n untouched.
 */
package com.ixdemex.shangtaojin.mine.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;

public class SimpleWeekView extends WeekView {
    private int radius;

    private Paint dotPaint = new Paint();
    private float dotRadius;
    private int dotOffset;

    public SimpleWeekView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, o);
        dotRadius = DimensionUtils.dpToPx(3);
        dotOffset = DimensionUtils.dpToPx(2);

        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(0xFFFF6600);
    }

    private void drawSchemeIcon(Canvas canvas, int x, int y, String scheme) {
        Bitmap bitmap;
        // Scheme "1" selects sign_unopen_icon and any other value sign_open_icon; every caller
        // passes only "1" or "2", and the bitmap is decoded on every draw.
        if ("1".equals(scheme)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sign_unopen_icon);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sign_open_icon);
        }
        // Shifts by half the spare space: with w at 100 and a bitmap 40 px wide, x moves 30 px
        // right; y starts from 0 and uses v the same way.
        x += (w - bitmap.getWidth()) / 2;
        y += (v - bitmap.getHeight()) / 2;
        canvas.drawBitmap(bitmap, x, y, n);
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x) {
        if ("1".equals(calendar.getScheme()) || "2".equals(calendar.getScheme())) {
            drawSchemeIcon(canvas, x, 0, calendar.getScheme());
        } else {
            // The dot's center is twice dotOffset above the row bottom at v, at x + w / 2.
            canvas.drawCircle(x + w / 2, 0 + v - dotOffset * 2, dotRadius, dotPaint);
        }
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + w / 2;
        // this.x is the inherited field, not the parameter x; adding 0.0f turns it into a float
        // baseline.
        float baseLineY = this.x + 0.0f;

        // Paint order matches the month view: selected, then current day, then current month, then
        // the rest, with p here and h in the unschemed branch.
        if (hasScheme) {
            if ("1".equals(calendar.getScheme()) || "2".equals(calendar.getScheme())) {
                drawSchemeIcon(canvas, x, 0, calendar.getScheme());
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLineY, isSelected ?
                        q : calendar.isCurrentDay() ? r : calendar.isCurrentMonth() ?
                        p : i);
            }
        } else {
            if (isSelected) {
                if ("1".equals(calendar.getScheme()) || "2".equals(calendar.getScheme())) {
                    drawSchemeIcon(canvas, x, 0, calendar.getScheme());
                } else {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLineY, q);
                }
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLineY, calendar.isCurrentDay() ? r :
                        calendar.isCurrentMonth() ? h : i);
            }
        }
    }

    @Override
    protected boolean a(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        if ("1".equals(calendar.getScheme()) || "2".equals(calendar.getScheme())) {
            drawSchemeIcon(canvas, x, 0, calendar.getScheme());
        } else {
            canvas.drawCircle(x + w / 2, 0 + v / 2, radius, o);
        }
        return true;
    }

    @Override
    protected void d() {
        // Integer division comes first: a minimum of 48 gives 9, then 18. Unlike the month view, n
        // keeps its existing style.
        radius = Math.min(w, v) / 5 * 2;
    }
}
