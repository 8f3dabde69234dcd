// Stand-in for the sticky-header decoration's adapter interface (short name): which view types are pinned headers.
package me.a.a.a;

public interface a_2 {
    boolean a(int itemViewType);
}
