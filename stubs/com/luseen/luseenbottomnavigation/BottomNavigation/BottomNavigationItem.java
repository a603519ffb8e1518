// Stand-in for LuseenBottomNavigation's BottomNavigationItem: a tab's title and icon (the colour is for a coloured background, not used here).
package com.luseen.luseenbottomnavigation.BottomNavigation;

public class BottomNavigationItem {
    private final String title;
    private final int imageResource;

    public BottomNavigationItem(String title, int color, int imageResource) {
        this.title = title;
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResource() {
        return imageResource;
    }
}
