// Stand-in for CalendarView's MonthView: draws a month grid through the hooks a subclass overrides (short names).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public class MonthView extends BaseView {
    public MonthView(Context context) {
        super(context);
    }

    /**
     * Unlike the library's abstract MonthView, these hooks have default bodies, so the stub draws
     * a plain grid without a subclass.
     */
    protected void a(Canvas canvas, Calendar calendar, int x, int y) {
    }

    protected void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        canvas.drawText(String.valueOf(calendar.getDay()), x + w / 2f, this.x + y,
                isSelected ? q : calendar.isCurrentDay() ? r : calendar.isCurrentMonth() ? h : i);
    }

    protected boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + w / 2f, y + v / 2f, Math.min(w, v) / 3f, o);
        return true;
    }

    protected void b(int x, int y) {
    }

    @Override
    void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        b(x, y);
        boolean drawScheme = !isSelected || a(canvas, calendar, x, y, hasScheme);
        if (hasScheme && drawScheme) {
            a(canvas, calendar, x, y);
        }
        a(canvas, calendar, x, y, hasScheme, isSelected);
    }
}
