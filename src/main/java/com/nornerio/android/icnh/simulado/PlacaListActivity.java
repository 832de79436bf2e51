/*
 * Lists the placa entries in tabs: one PlacaListFragment for each of the groups REGULAMENTACAO,
 * ADVERTENCIA and AUXILIARES, followed by a PropagandaFragment tab. A TabLayout is bound to the
 * ViewPager and takes its labels from the adapter. The screen also shows a tip snackbar until its
 * action is tapped. It carries the same optional adaptive banner ad as the detail screen, switched
 * by the "IsAdsOn" preference and driven by the lifecycle callbacks.
 */
package com.nornerio.android.icnh.simulado;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.simulado.model.Grupos;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity showing the placas in tabs, one per group.
 */
public class PlacaListActivity extends AppCompatActivity {

    private AdView adView;
    private LinearLayout banner;
    private boolean mIsAdsOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_placa_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.placas_de_transito));
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Fills the adapter with every page before the tabs are linked below. The tab labels come
        // from the adapter's getPageTitle.
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        showSnackBarTip();

        SharedPreferences settings = getSharedPreferences("MySimuladoPrefs", MODE_PRIVATE);
        mIsAdsOn = settings.getBoolean("IsAdsOn", true);

        banner = findViewById(R.id.banner);
        initializeAds();
    }

    /**
     * Does nothing when ads are off, leaving adView null. Otherwise loadBanner is posted to the
     * banner view so that it runs after onCreate has finished.
     */
    private void initializeAds() {
        if (!mIsAdsOn)
            return;
        adView = new AdView(this);
        MobileAds.initialize(this, initializationStatus -> {
        });
        adView.setAdUnitId(getResources().getString(R.string.id_banner));
        banner.post(this::loadBanner);
    }

    private void loadBanner() {
        // Set an AdListener on the AdView to respond to lifecycle events for the ads shown in the view.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        // Clears the container first, so the AdView is attached only once.
        banner.removeAllViews();
        banner.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the adaptive banner height.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp; for example, 720 px at density 2.0 gives an ad width of 360 dp.
        int adWidth = (int) (widthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {
        // adView exists here because initializeAds creates it whenever mIsAdsOn is true. The
        // banner is shown, and the AdView is re-attached on each resume.
        if (mIsAdsOn) {
            adView.resume();
            if (banner != null) {
                banner.setVisibility(View.VISIBLE);
                banner.removeAllViews();
                banner.addView(adView);
            }
        } else {
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * The snackbar is built every time but shown only while showListSnack is true. Tapping its
     * action stores false, so it does not appear on later visits.
     */
    private void showSnackBarTip() {
        Snackbar snackBar = Snackbar.make(findViewById(R.id.placaListLayout), getResources().getString(R.string.main_snackbar_description), Snackbar.LENGTH_INDEFINITE);
        final SharedPreferences settings = getSharedPreferences("MySimuladoPrefs", MODE_PRIVATE);
        boolean showSnack = settings.getBoolean("showListSnack", true);
        if (showSnack) {
            snackBar.setAction(R.string.snackbar_button_description, view -> {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("showListSnack", false);
                editor.apply();
                snackBar.dismiss();

            }).show();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        PlacaListActivity.ViewPagerAdapter adapter = new PlacaListActivity.ViewPagerAdapter(getSupportFragmentManager());

        // The tab order follows this array. Each fragment receives its group's int value under
        // "ARG_GRUPO", and the upper-cased group name becomes its tab title.
        Grupos[] groups = new Grupos[]{Grupos.REGULAMENTACAO, Grupos.ADVERTENCIA, Grupos.AUXILIARES};
        for (Grupos grupo : groups) {
            Bundle args = new Bundle();

            PlacaListFragment placasFrag = new PlacaListFragment();
            args.putInt("ARG_GRUPO", grupo.getValue());
            placasFrag.setArguments(args);

            adapter.addFragment(placasFrag, grupo.toString().toUpperCase());
        }
        // Added after the loop, so it is always the last of the four tabs.
        PropagandaFragment p = new PropagandaFragment();
        adapter.addFragment(p, getString(R.string.outras_placas));
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled here, and it closes this screen. Every other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the pre-built fragments and their titles in two parallel lists, indexed by page
     * position. Each page must be added through addFragment before the adapter is given to the
     * ViewPager.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, which keeps each title at the same index as its
         * fragment.
         */
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
