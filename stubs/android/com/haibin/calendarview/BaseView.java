// Stand-in for CalendarView's shared day-grid drawing (paints, item size, hooks), under the fields' short names.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    /**
     * Colours and the 14sp text size are fixed here, where the library sets these paints from the
     * CalendarView's attributes.
     */
    protected Paint h = textPaint(0xFF333333);
    protected Paint i = textPaint(0xFFCCCCCC);
    protected Paint n = fillPaint(0xFFFF6600);
    protected Paint o = fillPaint(0xFFFFC21F);
    protected Paint p = textPaint(0xFF333333);
    protected Paint q = textPaint(0xFFFFFFFF);
    protected Paint r = textPaint(0xFFFF6600);
    protected int v;
    protected int w;
    protected float x;
    CalendarView calendarView;
    List<Calendar> days = new ArrayList<>();

    public BaseView(Context context) {
        super(context);
        // Row height is fixed at 56dp; the library reads it from the calendar's height attribute.
        v = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getContext().getResources().getDisplayMetrics()));
        return paint;
    }

    private Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    protected void d() {
    }

    abstract void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        w = width / 7;
        Paint.FontMetrics metrics = h.getFontMetrics();
        x = v / 2f - (metrics.ascent + metrics.descent) / 2;
        setMeasuredDimension(width, (days.size() + 6) / 7 * v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        d();
        for (int k = 0; k < days.size(); k++) {
            Calendar calendar = days.get(k);
            if (calendar.hasScheme() && calendar.schemeColor != 0) {
                n.setColor(calendar.schemeColor);
            }
            drawDay(canvas, calendar, k % 7 * w, k / 7 * v, calendar.hasScheme(), calendar.equals(calendarView.selected));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && w > 0) {
            int k = (int) (event.getY() / v) * 7 + (int) (event.getX() / w);
            if (k >= 0 && k < days.size()) {
                calendarView.onDayClick(days.get(k));
            }
            performClick();
        }
        return true;
    }
}
