// Stand-in for LuseenBottomNavigation's click listener: told the index of the tapped tab.
package com.luseen.luseenbottomnavigation.BottomNavigation;

public interface OnBottomNavigationItemClickListener {
    void onNavigationItemClick(int index);
}
