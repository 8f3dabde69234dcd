// Stand-in for ScrollableLayout's CanScrollVerticallyDelegate under the caller's short name; b(int) is the extra method TaskListFragment overrides.
package ru.noties.scrollable;

public interface a_2 {
    boolean a(int direction);

    void b(int position);
}
