/*
 * Shows a two-tab screen, with Broadcast and Alert fragments, in which a MaterialTabHost and a
 * ViewPager keep each other in step. A swipe calls onPageSelected, which highlights the matching
 * tab, and a tab tap calls onTabSelected, which moves the pager. The tab count and titles both
 * come from menuTab through the adapter. The page to open first is read from the "posisiMenuTab"
 * intent extra, and the default is 0.
 */
package com.mellerix.ercode.komoditas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.fragments.penyuluh.AlertFragment;
import com.mellerix.ercode.komoditas.fragments.penyuluh.BroadcastFragment;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class PenyuluhActivity extends BaseActivity implements MaterialTabListener {
    private ImageView ivBack;
    private MaterialTabHost tabHost;
    private ViewPager pager;
    private ViewPagerAdapter adapter;
    /**
     * Starting page index, taken from the launching intent in onCreate before setupView uses it.
     */
    private int posisiTab = 0;
    private String[] menuTab = {"Broadcast", "Alert"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penyuluh);
        posisiTab = getIntent().getIntExtra("posisiMenuTab",0);
        actionBarAtas();
        drawerMenu();
        setupView();
    }

    private void setupView() {
        menuBawah(2);
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes rather than taps.
                tabHost.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // One tab is added per adapter page, so tab i and page i share the same index and title.
        for (int i=0; i < adapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(adapter.getPageTitle(i))
                            .setTabListener(this));
        }
        // Runs after the adapter and tabs exist; ViewPager clamps an index outside 0..count-1 into
        // that range.
        pager.setCurrentItem(posisiTab);
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {
            // Only index 0 gives BroadcastFragment, and every other index gives AlertFragment. A
            // new instance is built on each call, and FragmentStatePagerAdapter may destroy and
            // recreate pages as the user swipes.
            if(num == 0){
                BroadcastFragment fragment = new BroadcastFragment();
                return fragment;
            }else {
                AlertFragment fragment = new AlertFragment();
                return fragment;
            }

        }

        @Override
        public int getCount() {
            // With two titles in menuTab, the pager has exactly two pages.
            return menuTab.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuTab[position];
        }
    }
}
