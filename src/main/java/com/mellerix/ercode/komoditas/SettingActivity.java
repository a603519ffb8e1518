/*
 * Settings screen with swipeable tabs: "Umum" and "Profile" for every user, plus "Toko" when the
 * session level is "member". onCreate builds menuTab first, because the pager adapter reads its
 * page count and titles from that list. setupView then creates one MaterialTab per page and keeps
 * the tabs and the pager in step both ways. The page selected on opening comes from the intent
 * extra "posisiMenuTab".
 */
package com.mellerix.ercode.komoditas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.fragments.pengaturan.ProfilFragment;
import com.mellerix.ercode.komoditas.fragments.pengaturan.TokoFragment;
import com.mellerix.ercode.komoditas.fragments.pengaturan.UmumFragment;
import com.mellerix.ercode.komoditas.helpers.RbHelper;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements MaterialTabListener {
    private ArrayList<String> menuTab;
    private ViewPagerAdapter adapter;
    private MaterialTabHost tabHost;
    private ViewPager pager;
    private ImageView ivBack;
    private TextView tvBreadcumb;
    /**
     * Zero-based page index. The default of 1 selects the Profile page, and onCreate replaces it
     * with the intent extra.
     */
    private int posisiTab=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        RbHelper.pre("posisi menu : "+posisiTab);
        actionBarAtas();
        // When the caller sends no "posisiMenuTab" extra, the screen opens on index 1, the Profile
        // tab.
        posisiTab = getIntent().getIntExtra("posisiMenuTab",1);
        RbHelper.pre("posisi menu2 : "+posisiTab);
        menuTab = new ArrayList<String>();
        menuTab.add("Umum");
        menuTab.add("Profile");
        // The Toko tab is added only when getIdLevel() equals "member" ignoring case. The list
        // must be complete before setupView, because the adapter's getCount and getPageTitle read
        // menuTab.
        if (sesi.getIdLevel().equalsIgnoreCase("member")){
            menuTab.add("Toko");
        }
        setupView();
    }

    private void setupView() {
        tabHost = (MaterialTabHost) this.findViewById(R.id.tabHost);
        pager = (ViewPager) this.findViewById(R.id.pager);
        // Swiping the pager selects the matching tab here, and onTabSelected does the reverse, so
        // both widgets show the same index.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // when user do a swipe the selected tab change
                tabHost.setSelectedNavigationItem(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // insert all tabs from pagerAdapter data
        for (int i = 0; i < adapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(adapter.getPageTitle(i))
                            .setTabListener(this)
            );

        }
        // Lowers an index past the end by one. For example, a non-member has two tabs, so
        // posisiTab 3 becomes 2.
        if (posisiTab>menuTab.size()){
            posisiTab = posisiTab-1;
        }
        pager.setCurrentItem(posisiTab);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                SettingActivity.this.onBackPressed();
            }
        });

    }

    @Override
    public void onTabSelected(MaterialTab tab){
        pager.setCurrentItem(tab.getPosition());
    }
    @Override
    public void onTabReselected(MaterialTab tab) {
    }
    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    /**
     * FragmentStatePagerAdapter builds each page's fragment on demand through getItem.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {

            // Index 0 is Umum and 1 is Profil; any other index gives Toko, which is reached only
            // when menuTab holds its third entry, since getCount returns menuTab.size().
            if (num == 0) {
                UmumFragment umumFragment = new UmumFragment();
                return umumFragment;
            } else if (num == 1) {
                ProfilFragment profilFragment = new ProfilFragment();
                return profilFragment;
            }else{
                TokoFragment tokoFragment = new TokoFragment();
                return tokoFragment;
            }
        }

        @Override
        public int getCount() {
            return menuTab.size();
        }

        @Override
        public CharSequence getPageTitle(int num) {
            return menuTab.get(num);
        }
    }


}
