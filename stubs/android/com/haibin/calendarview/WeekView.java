// Stand-in for CalendarView's WeekView: draws one week row through the hooks a subclass overrides (short names).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public class WeekView extends BaseView {
    public WeekView(Context context) {
        super(context);
    }

    /**
     * Unlike the library's abstract WeekView, these hooks have default bodies drawing a plain row.
     */
    protected void a(Canvas canvas, Calendar calendar, int x) {
    }

    protected void a(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        canvas.drawText(String.valueOf(calendar.getDay()), x + w / 2f, this.x,
                isSelected ? q : calendar.isCurrentDay() ? r : calendar.isCurrentMonth() ? h : i);
    }

    protected boolean a(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + w / 2f, v / 2f, Math.min(w, v) / 3f, o);
        return true;
    }

    @Override
    void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        boolean drawScheme = !isSelected || a(canvas, calendar, x, hasScheme);
        if (hasScheme && drawScheme) {
            a(canvas, calendar, x);
        }
        a(canvas, calendar, x, hasScheme, isSelected);
    }
}
