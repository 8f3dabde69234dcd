// Stand-in for ScrollableLayout's OnFlingOverListener: told the rest of a fling once the header is gone.
package ru.noties.scrollable;

public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
