/*
 * Carries one tab's title and its selected and unselected icon values, set once in the constructor
 * and returned unchanged by the tab interface's getters.
 */
package com.ixdemex.shangtaojin.common.entity;

/**
 * One tab of the main CommonTabLayout.
 */
public class TabEntity implements com.flyco.tablayout.a.a_2 {
    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
