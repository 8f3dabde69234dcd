/*
 * Draws each day cell of a month page for the haibin calendar library. Days whose scheme text is
 * "1" or "2" get a bitmap icon in place of the day number or marker. Other days get their number
 * in a paint chosen by state, and a dot or a circle. Three overridden drawing hooks choose between
 * icon, dot, circle and text, and d() recomputes the circle radius from w and v.
 */
package com.ixdemex.shangtaojin.mine.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.DimensionUtils;

public class SimpleMonthView extends MonthView {
    private int radius;

    private Paint dotPaint = new Paint();
    private float dotRadius;
    private int dotOffset;

    public SimpleMonthView(Context context) {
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
        // Scheme "1" selects sign_unopen_icon and any other value sign_open_icon, though every
        // caller passes only "1" or "2". The bitmap is decoded from resources on every call.
        if ("1".equals(scheme)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sign_unopen_icon);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sign_open_icon);
        }
        // Shifts by half the spare space: with w at 100 and a bitmap 40 px wide, x moves 30 px
        // right; y follows the same rule using v.
        x += (w - bitmap.getWidth()) / 2;
        y += (v - bitmap.getHeight()) / 2;
        canvas.drawBitmap(bitmap, x, y, n);
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, int y) {
        if ("1".equals(calendar.getScheme()) || "2".equals(calendar.getScheme())) {
            drawSchemeIcon(canvas, x, y, calendar.getScheme());
        } else {
            // The dot's center is twice dotOffset above y + v, at x + w / 2.
            canvas.drawCircle(x + w / 2, y + v - dotOffset * 2, dotRadius, dotPaint);
        }
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + w / 2;
        // this.x is the inherited field, not the parameter x, which gives the cell's left edge.
        float baseLineY = this.x + y;

        // Text paint is chosen in this order: selected, then current day, then current month, then
        // the rest. The unschemed branch below uses h where this one uses p.
        if (hasScheme) {
            if ("1".equals(calendar.getScheme()) || "2".equals(calendar.getScheme())) {
                drawSchemeIcon(canvas, x, y, calendar.getScheme());
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLineY, isSelected ?
                        q : calendar.isCurrentDay() ? r : calendar.isCurrentMonth() ?
                        p : i);
            }
        } else {
            if (isSelected) {
                if ("1".equals(calendar.getScheme()) || "2".equals(calendar.getScheme())) {
                    drawSchemeIcon(canvas, x, y, calendar.getScheme());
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
    protected boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        if ("1".equals(calendar.getScheme()) || "2".equals(calendar.getScheme())) {
            drawSchemeIcon(canvas, x, y, calendar.getScheme());
        } else {
            canvas.drawCircle(x + w / 2, y + v / 2, radius, o);
        }
        return true;
    }

    @Override
    protected void b(int x, int y) {
    }

    @Override
    protected void d() {
        // Integer math divides before it multiplies: a minimum of 48 gives 48 / 5 = 9, then 18,
        // not 19.2.
        radius = Math.min(w, v) / 5 * 2;
        n.setStyle(Paint.Style.FILL);
    }
}
