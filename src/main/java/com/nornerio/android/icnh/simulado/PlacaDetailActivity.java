/*
 * Shows the placa entries one per page in a swipeable pager, with the action bar titled by the
 * group of the current entry and an optional banner ad below. onCreate first loads the list from
 * the JSON asset into the static mPlacas. The pager adapter and every page fragment read that list
 * by index, so the load has to happen before the adapter is built. The code passed in the
 * "item_id" extra picks the starting page, and each page change retitles the action bar. Ads are
 * set up only when the "IsAdsOn" preference is true, and the pause, resume and destroy callbacks
 * forward to the banner.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Grupos;
import com.nornerio.android.icnh.simulado.model.Placa;
import com.nornerio.android.icnh.simulado.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * An activity showing the details of each placa in a swipeable pager.
 */
public class PlacaDetailActivity extends AppCompatActivity {

    /**
     * Shared by this activity, SectionsPagerAdapter and PlaceholderFragment, all of which index
     * into it. It is set by PrepareData and left as it was when loading fails.
     */
    public static Placas mPlacas;
    private AdView adView;
    private LinearLayout banner;
    /**
     * Read from the "IsAdsOn" preference in onCreate, defaulting to true. When it is false, adView
     * is never created and onResume hides the banner.
     */
    private boolean mIsAdsOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placa_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must run before getItemPosition and before the adapter is created, because both read
        // mPlacas.
        PrepareData(getBaseContext());

        String placaId = getIntent().getStringExtra("item_id");
        // An unknown code yields position 0, so the pager then opens on the first entry.
        int placaIndex = getItemPosition(placaId);

        PlacaDetailActivity.SectionsPagerAdapter mSectionsPagerAdapter = new PlacaDetailActivity.SectionsPagerAdapter(getSupportFragmentManager());
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            // The page listener is attached only after setCurrentItem, so it never fires for the
            // starting page and its title has to be set here instead.
            actionbar.setTitle(mSectionsPagerAdapter.getPageTitle(placaIndex));
        }
        ViewPager mViewPager = findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one built, so a neighbour is ready before a
        // swipe reaches it.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(placaIndex);
        mViewPager.addOnPageChangeListener(onPageChangeListener(mSectionsPagerAdapter, actionbar));

        showSnackBarTip();

        SharedPreferences settings = getSharedPreferences("MySimuladoPrefs", MODE_PRIVATE);
        mIsAdsOn = settings.getBoolean("IsAdsOn", true);

        banner = findViewById(R.id.banner);
        initializeAds();
    }

    /**
     * Creates the AdView only when ads are on. loadBanner is posted to the banner view, so it runs
     * on the main thread after onCreate has returned rather than inside it. The initialization
     * callback does nothing.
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

        // Clears the container before adding, so the same AdView is never attached twice.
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
        // Converts the pixel width to dp for the adaptive size. For example, a 1080 px wide screen
        // at density 2.75 gives 392.7, which is truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {
        // adView is non-null in this branch because initializeAds always creates it when mIsAdsOn
        // is true. On each resume the AdView is detached and then re-added to the visible banner.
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

    @NonNull
    private ViewPager.OnPageChangeListener onPageChangeListener(final PlacaDetailActivity.SectionsPagerAdapter mSectionsPagerAdapter, final ActionBar actionbar) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position) {
                if (actionbar != null) {
                    actionbar.setTitle(mSectionsPagerAdapter.getPageTitle(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        };
    }

    /**
     * Linear search for an exact, case-sensitive match on the code. It returns the list position
     * of the first match, or 0 when nothing matches.
     */
    private int getItemPosition(String item_id) {
        int count = 0;
        for (Placa p : mPlacas.getPlacas()) {
            if (p.getCodigo().contentEquals(item_id)) {
                return count;
            }
            count++;
        }
        return 0;
    }

    /**
     * The snackbar stays on screen until its action is tapped. Tapping stores showDetalhesSnack =
     * false, so later openings of this screen skip it.
     */
    private void showSnackBarTip() {
        SharedPreferences settings = getSharedPreferences("MySimuladoPrefs", MODE_PRIVATE);
        boolean _showSnack = settings.getBoolean("showDetalhesSnack", true);
        if (_showSnack) {
            Snackbar _snackBar = Snackbar.make(findViewById(R.id.placaDetailsLayout), getResources().getString(R.string.details_snackbar_description), Snackbar.LENGTH_INDEFINITE);
            _snackBar.setAction(R.string.snackbar_button_description, view -> {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("showDetalhesSnack", false);
                editor.apply();
                _snackBar.dismiss();
            }).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow simply finishes this activity, returning to whatever started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses database_placas.json from the assets with Gson into the static mPlacas. Any exception
     * is printed and swallowed, which leaves mPlacas unchanged. The reader is closed in finally
     * whether or not parsing succeeded.
     */
    private void PrepareData(Context context) {
        Gson gson = new Gson();
        BufferedReader _bufferedReader = null;
        try {
            AssetManager am = context.getAssets();
            _bufferedReader = new BufferedReader(new InputStreamReader(am.open("database_placas.json")));
            mPlacas = gson.fromJson(_bufferedReader, Placas.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (_bufferedReader != null) {
                try {
                    _bufferedReader.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * One pager page, showing the entry of mPlacas at the index stored in its arguments.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_PLACA_INDEX = "";

        /**
         * The index is kept in the argument bundle, so a recreated fragment still finds its entry.
         */
        public static PlaceholderFragment newInstance(int placaIndex) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PLACA_INDEX, placaIndex);
            fragment.setArguments(args);
            return fragment;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.placa_detail, container, false);

            TextView txtTitle = rootView.findViewById(R.id.txtCodigo);
            TextView txtDescription = rootView.findViewById(R.id.txtDescricao);
            TextView txtMeaning = rootView.findViewById(R.id.txtSignificado);
            ImageView imgPlaca = rootView.findViewById(R.id.imgPlacaDetalhe);

            Bundle args = getArguments();
            Placa placa = mPlacas.getPlacas().get(args.getInt(ARG_PLACA_INDEX));
            // The code is displayed with underscores turned into dashes, so R_1 shows as R-1. Its
            // lowercase form, r_1, is used as the drawable field name.
            txtTitle.setText(placa.getCodigo().replace("_", "-"));
            txtDescription.setText(placa.getDescricao());
            txtMeaning.setText(placa.getSignificado());
            imgPlaca.setImageResource(getResId(placa.getCodigo().toLowerCase(), R.drawable.class));

            return rootView;
        }

        /**
         * Reads a static int field of the given R class by name through reflection; for a static
         * field, the object passed to getInt is ignored. It returns -1 when the field is missing
         * or cannot be read.
         */
        public int getResId(String resourceName, Class<?> c) {
            try {
                Field idField = c.getDeclaredField(resourceName);
                return idField.getInt(idField);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Creates page fragments on demand, one for each entry in mPlacas. As a
     * FragmentStatePagerAdapter, it saves the state of pages that move out of the offscreen window
     * and then releases them.
     */
    public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mPlacas.getPlacas().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Placa placa = mPlacas.getPlacas().get(position);
            // The group is stored as a string and parsed to an int before the Grupos lookup; for
            // example, "1" looks up group 1. When no group matches, the title is an empty string.
            Grupos _grupo = Grupos.getGrupo(Integer.parseInt(placa.getGrupo()));
            return _grupo != null ? _grupo.toString() : "";
        }
    }
}
