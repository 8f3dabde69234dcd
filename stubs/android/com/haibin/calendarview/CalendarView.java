// Stand-in for CalendarView's CalendarView: the current month (or the selected week) with scheme marks and its listeners (short names).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private BaseView monthView;
    private BaseView weekView;
    private Map<String, Calendar> schemes = new HashMap<>();
    Calendar selected;
    private a_2 yearChangeListener;
    private e selectListener;
    private j interceptListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthView = create(context, attrs, "month_view", new MonthView(context));
        weekView = create(context, attrs, "week_view", new WeekView(context));
        addView(monthView);
        addView(weekView);
        weekView.setVisibility(GONE);
        selected = day(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH));
        update();
    }

    private BaseView create(Context context, AttributeSet attrs, String name, BaseView fallback) {
        for (int k = 0; attrs != null && k < attrs.getAttributeCount(); k++) {
            if (name.equals(attrs.getAttributeName(k))) {
                try {
                    fallback = (BaseView) Class.forName(attrs.getAttributeValue(k)).getConstructor(Context.class).newInstance(context);
                } catch (Exception ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
        }
        fallback.calendarView = this;
        return fallback;
    }

    private Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = new Calendar();
        calendar.year = year;
        calendar.month = month;
        calendar.day = dayOfMonth;
        calendar.currentMonth = year == getCurYear() && month == getCurMonth();
        calendar.currentDay = calendar.currentMonth && dayOfMonth == today.get(java.util.Calendar.DAY_OF_MONTH);
        Calendar scheme = schemes.get(calendar.toString());
        if (scheme != null) {
            calendar.scheme = scheme.scheme;
            calendar.schemeColor = scheme.schemeColor;
        }
        return calendar;
    }

    private List<Calendar> days(java.util.Calendar start, int count) {
        List<Calendar> days = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            days.add(day(start.get(java.util.Calendar.YEAR), start.get(java.util.Calendar.MONTH) + 1, start.get(java.util.Calendar.DAY_OF_MONTH)));
            start.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Only today's month is ever built, so there is no paging between months as in the library.
     */
    private void update() {
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.clear();
        start.set(getCurYear(), getCurMonth() - 1, 1);
        int lead = start.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int cells = (lead + start.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        start.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        monthView.days = days(start, cells);
        start.clear();
        start.set(selected.year, selected.month - 1, selected.day);
        start.add(java.util.Calendar.DAY_OF_MONTH, 1 - start.get(java.util.Calendar.DAY_OF_WEEK));
        weekView.days = days(start, 7);
        monthView.requestLayout();
        monthView.invalidate();
        weekView.requestLayout();
        weekView.invalidate();
    }

    void onDayClick(Calendar calendar) {
        if (interceptListener != null && interceptListener.a(calendar)) {
            interceptListener.b(calendar, true);
            return;
        }
        selected = calendar;
        update();
        if (selectListener != null) {
            selectListener.a(calendar, true);
        }
    }

    void showWeek(boolean week) {
        monthView.setVisibility(week ? GONE : VISIBLE);
        weekView.setVisibility(week ? VISIBLE : GONE);
    }

    boolean isWeekShown() {
        return weekView.getVisibility() == VISIBLE;
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        selected = day(selected.year, selected.month, selected.day);
        update();
    }

    /**
     * Stored but never called: the stub shows only the current month, while the library calls this
     * when paging crosses into another year.
     */
    public void setOnYearChangeListener(a_2 listener) {
        yearChangeListener = listener;
    }

    public void setOnCalendarSelectListener(e listener) {
        selectListener = listener;
    }

    public void setOnCalendarInterceptListener(j listener) {
        interceptListener = listener;
    }

    public interface a_2 {
        void a(int year);
    }

    public interface e {
        void a(Calendar calendar, boolean isClick);

        void b(Calendar calendar);
    }

    public interface j {
        boolean a(Calendar calendar);

        void b(Calendar calendar, boolean isClick);
    }
}
