/*
 * Shows four transaction tabs as a MaterialTabHost over a ViewPager and keeps the two in step in
 * both directions. A swipe selects the matching tab through onPageSelected, and a tab tap moves
 * the pager through onTabSelected. The page to open first comes from the "posisiMenuTab" extra,
 * which defaults to the first tab.
 */
package com.mellerix.ercode.komoditas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.fragments.transaksi.CartFragment;
import com.mellerix.ercode.komoditas.fragments.transaksi.PembelianFragment;
import com.mellerix.ercode.komoditas.fragments.transaksi.PenjualanFragment;
import com.mellerix.ercode.komoditas.fragments.transaksi.WishlistFragment;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class TransaksiActivity extends BaseActivity implements MaterialTabListener {
    private MaterialTabHost tabHost;
    private ViewPager pager;
    private ViewPagerAdapter adapter;
    private ImageView ivBack;
    private int posisiTab = 0;
    /**
     * Tab titles in page order. Their length is the page count, so getItem's index branches must
     * stay aligned with this array.
     */
    private String[] menuTab = {"Cart", "Pembelian", "Penjualan", "Wishlist"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi);
        // Read before setupView, which uses it to open the requested page.
        posisiTab = getIntent().getIntExtra("posisiMenuTab", 0);
        actionBarAtas();
        setupView();
    }

    private void setupView() {
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Adds one tab per page in index order, so a tab's position equals its page index; both
        // onTabSelected and onPageSelected depend on that equality.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(adapter.getPageTitle(i))
                            .setTabListener(this));
        }
        // Done after the tabs exist: for a nonzero start index the page change fires
        // onPageSelected, which needs the tab at that index in order to highlight it.
        pager.setCurrentItem(posisiTab);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });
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

    /**
     * FragmentStatePagerAdapter creates a page's fragment through getItem when it is needed and
     * may destroy pages that are off screen, keeping only their saved state.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {
            // Indexes 0 to 2 map to cart, purchases and sales; any other index, including 3, gets
            // the wishlist.
            if (num == 0) {
                return new CartFragment();
            } else if (num == 1) {
                return new PembelianFragment();
            } else if (num == 2) {
                return new PenjualanFragment();
            } else {
                return new WishlistFragment();
            }
        }

        @Override
        public int getCount() {
            return menuTab.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuTab[position];
        }
    }
}
