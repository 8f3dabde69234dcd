// Stand-in for ScrollableLayout's OnFlingOverListener under the caller's short name.
package ru.noties.scrollable;

public interface i {
    void a(int y, long duration);
}
