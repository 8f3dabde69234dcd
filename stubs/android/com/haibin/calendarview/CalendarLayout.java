// Stand-in for CalendarView's CalendarLayout: folds the calendar between month and week (c isExpand, d expand, e shrink).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private CalendarView find(ViewGroup group) {
        for (int k = 0; k < group.getChildCount(); k++) {
            View child = group.getChildAt(k);
            CalendarView found = child instanceof CalendarView ? (CalendarView) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean c() {
        CalendarView calendarView = find(this);
        return calendarView == null || !calendarView.isWeekShown();
    }

    /**
     * Swaps the views at once, where the library's CalendarLayout animates the fold.
     */
    public void d() {
        CalendarView calendarView = find(this);
        if (calendarView != null) {
            calendarView.showWeek(false);
        }
    }

    public void e() {
        CalendarView calendarView = find(this);
        if (calendarView != null) {
            calendarView.showWeek(true);
        }
    }
}
